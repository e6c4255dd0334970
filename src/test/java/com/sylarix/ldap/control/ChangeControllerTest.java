package com.sylarix.ldap.control;

import static org.junit.Assert.assertTrue;

import com.sylarix.ldap.TestSupport;
import com.sylarix.ldap.log.SylarixLog;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.io.StringWriter;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class ChangeControllerTest {

	@Test
	public void logsTheFirstPassThenEachRoundsChanges() throws Exception {
		TestSupport.directory();
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		SylarixLog.log.addAppender(appender);
		try {
			// The constructor does the watching, so it serves as the thread's body; the thread is
			// a daemon so it cannot keep the JVM alive after the tests.
			Thread watcher = new Thread(ChangeController::new);
			watcher.setDaemon(true);
			watcher.start();
			awaitLog(log, "启动控制器....完毕");
			assertTrue(log.toString().contains(">>>======CN=admin,OU=Head"));
			assertTrue(log.toString().contains(">>>======OU=Sales,OU=Head"));
			awaitLog(log, "开始休眠");

			// mail comes back with no values; the attributes after it must still be read.
			TestSupport.directory().getConnection().modify("CN=alice,OU=Sales,OU=Head,DC=corp,DC=example",
					new Modification(ModificationType.DELETE, "mail"), new Modification(ModificationType.REPLACE, "sn", "watched"));
			watcher.interrupt();
			awaitLog(log, "   watched");
		} finally {
			SylarixLog.log.removeAppender(appender);
		}
	}

	/**
	 * Polls the captured log every 100 ms up to 300 times, about 30 seconds, then asserts with the
	 * awaited line as message.
	 */
	private static void awaitLog(StringWriter log, String line) throws InterruptedException {
		for (int i = 0; i < 300 && !log.toString().contains(line); i++) {
			Thread.sleep(100);
		}
		assertTrue(line, log.toString().contains(line));
	}
}
