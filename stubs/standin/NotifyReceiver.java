/*
 * Stand-in for a server that takes the update notices of MessageLdapUpdate: a SOAP 1.1 receiver on
 * the JDK's HTTP server, on localhost at the port it is given. It answers a modifyNotify request
 * with true and any other request with a SOAP fault.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NotifyReceiver {
	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", NotifyReceiver::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) {
		String body;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Node operation = envelope.getElementsByTagNameNS(SOAP_ENV, "Body").item(0).getFirstChild();
			while (operation != null && operation.getNodeType() != Node.ELEMENT_NODE) {
				operation = operation.getNextSibling();
			}
			if (operation == null || !"modifyNotify".equals(operation.getLocalName())) {
				throw new IllegalArgumentException("no such operation: " + (operation == null ? null : operation.getLocalName()));
			}
			System.out.println("modifyNotify from " + exchange.getRemoteAddress() + " for " + operation.getNamespaceURI());
			body = "<ns:modifyNotifyResponse xmlns:ns=\"" + operation.getNamespaceURI() + "\">"
					+ "<modifyNotifyReturn xsi:type=\"xsd:boolean\">true</modifyNotifyReturn></ns:modifyNotifyResponse>";
		} catch (Exception e) {
			status = 500;
			body = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + e.getMessage()
					.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soapenv:Fault>";
		}
		byte[] response = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV
				+ "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		try {
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, response.length);
			OutputStream os = exchange.getResponseBody();
			os.write(response);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		start(port);
		System.out.println("update-notice receiver on port " + port);
	}
}
