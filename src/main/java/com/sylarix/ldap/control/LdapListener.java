/*
 * Starts the sync thread when the web application starts. On shutdown it sets the thread's stop
 * flag and interrupts it, so the sleep between rounds ends early and the thread exits.
 */
package com.sylarix.ldap.control;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class LdapListener implements ServletContextListener {
	LdapServiceRun serviceRun;

	@Override
	public void contextDestroyed(ServletContextEvent arg0) {
		// 停止同步线程，线程在本轮结束后关闭ldap连接
		if (serviceRun != null) {
			serviceRun.stopped = true;
			serviceRun.interrupt();
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent arg0) {
		System.out.println("开始加载－－－－LdapListener!");
		serviceRun = new LdapServiceRun();
		serviceRun.start();
		System.out.println("加载LdapListener－－－－－ 结束!");
	}
}
