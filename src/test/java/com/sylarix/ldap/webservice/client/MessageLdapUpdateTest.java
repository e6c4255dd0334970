package com.sylarix.ldap.webservice.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import standin.NotifyReceiver;

public class MessageLdapUpdateTest {

	@Test
	public void returnsTheReceiversAnswerAndFalseWhenNoneListens() throws Exception {
		// Port 0 lets the system pick a free port, read back for the URL.
		HttpServer receiver = NotifyReceiver.start(0);
		String url = "http://localhost:" + receiver.getAddress().getPort() + "/axis/HelloClient.jws";
		MessageLdapUpdate message = new MessageLdapUpdate();
		assertTrue(message.isReceiveMessage(url));
		receiver.stop(0);
		assertFalse(message.isReceiveMessage(url));
	}
}
