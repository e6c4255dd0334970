/*
 * Asks remote Axis services whether they received a notification by invoking their no-argument
 * modifyNotify operation and reading the Boolean reply. The operation name is qualified by the
 * endpoint URL itself. main polls two local endpoints in turn.
 */
package com.sylarix.ldap.webservice.client;

import java.net.URL;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

public class MessageLdapUpdate{
	/**
	 * 判断已部署serivice的服务器是否接收到message消息
	 * 并将结果返回
	 */
	public boolean isReceiveMessage(String url){
		// Stays false when anything in the call throws, so a failed call and a negative reply look
		// the same to the caller.
		boolean isMessage=false;
		try {
			Service service = new Service();
			Call call = null;
			//实例化call
			call = (Call)service.createCall();
			//设置服务的名称
			call.setOperationName(new QName(url,
			"modifyNotify"));
			//设置服务的地址
			call.setTargetEndpointAddress(new URL(url));
			//调用服务，无参数
			isMessage=((Boolean)call.invoke(new Object[]{})).booleanValue();

			System.out.println("return value is: " + isMessage);
		}catch (Exception e) {
			e.printStackTrace();
		}

		return isMessage;
	}

	public static void main(String[] args) {
		
		// 两个服务器在同一台机器上
		MessageLdapUpdate message=new MessageLdapUpdate();
		String url1="http://localhost:8080/axis/HelloClient.jws";
		String url2="http://localhost:9080/axis/HelloClient.jws";
		String[] urls=new String[2];
		urls[0]=url1;
		urls[1]=url2;
		
		//向所有服务器发送是否接收到message消息的测试
		for(int i=0;i<urls.length;i++){
			System.out.println(message.isReceiveMessage(urls[i]));
		}
	}
}
