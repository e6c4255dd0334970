package com.sylarix.ldap.control;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class LdapListener implements ServletContextListener {
	@Override
	public void contextDestroyed(ServletContextEvent arg0) {
	}

	@Override
	public void contextInitialized(ServletContextEvent arg0) {
		System.out.println("开始加载－－－－LdapListener!");
		LdapServiceRun serviceRun = new LdapServiceRun();
		// start() puts the endless polling on its own thread, so web application startup is not
		// held up.
		serviceRun.start();
		System.out.println("加载LdapListener－－－－－ 结束!");
	}
}
