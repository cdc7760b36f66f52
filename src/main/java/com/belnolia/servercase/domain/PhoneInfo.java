package com.belnolia.servercase.domain;

/**
 * A connected phone, keyed by its IP in PhoneLineService. time is the last time it was heard
 * from; remove marks it to be dropped after the next message sent to it.
 */
public class PhoneInfo {
	private String ip;
	private String devInfo;
	private long time;
	private int udpPort;
	private int tcpPort;
	private boolean isApple;
	private boolean remove;

	public PhoneInfo(String ip, String devInfo, long time, int udpPort, int tcpPort, boolean isApple) {
		this.ip = ip;
		this.devInfo = devInfo;
		this.time = time;
		this.udpPort = udpPort;
		this.tcpPort = tcpPort;
		this.isApple = isApple;
	}

	public String getIp() {
		return ip;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getUdpPort() {
		return udpPort;
	}

	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	public boolean isApple() {
		return isApple;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}
}
