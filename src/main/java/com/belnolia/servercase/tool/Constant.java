/*
 * Holds port numbers: the four mutable ports are assigned at runtime, and the rest are fixed.
 */
package com.belnolia.servercase.tool;

public class Constant {
	// 以下为WIFI KTV项目的端口
	public static int UDP_SEND_PORT;
	public static int UDP_RECEIVE_PORT;
	public static int UDP_SERVER_PORT;
	/**
	 * TcpServer.createServer stores the port it actually binds here.
	 */
	public static int TCP_SERVER_PORT;

	public static final int TCP_MOBILE_PORT = 2223;
	public static final int TCP_TV_PORT = 2222;

	public static final int SEND_PORT = 2424;
	public static final int TV_RECEIVE_PORT = 2425;
	public static final int PHONE_RECEIVE_PORT = 2426;
}
