/*
 * Carries one message between devices: sender and receiver addresses, an integer type code, a
 * string body, and the sender's UDP and TCP ports. It travels as Java serialization for most peers
 * and as JSON for Apple peers, and receivers dispatch on msgType. Type constants are grouped by
 * tens per feature: connection, sync, playback, volume, song ordering, online users, on-screen
 * effects, files, duplicates and history. All listed values are distinct.
 */
package com.belnolia.servercase.udp.domain;

import java.io.Serializable;

public class UdpMessage implements Serializable{
	/**
	 * Sender and receiver must share this value. A mismatch makes deserialization fail, which on
	 * the receive side sends the datagram to the JSON fallback.
	 */
	private static final long serialVersionUID = 4107937899593170225L;
	
	/**
	 * Receivers overwrite this with the datagram's source address and JSON sends overwrite it with
	 * the local address, so the value a sender sets is not what arrives.
	 */
	private String sendIp;
	/**
	 * UdpSend uses this both as the destination host and as the key for the phone lookup.
	 */
	private String receiveIp;
	/**
	 * Becomes Message.what on the receiving side, so handlers switch on the constants below; a new
	 * code must not reuse an existing value.
	 */
	private int msgType;
	private String body;
	private int udpPort;
	private int tcpPort;
	/** 是否是苹果系统特殊处理*/
	private boolean isApple = false;
	
	public static final int MSG_TYPE_DBFILE = 0; //服务器存在的数据库
	// 连接
	public static final int MSG_TYPE_ASK_CONNECT = 1; //询问是否可以连接
	public static final int MSG_TYPE_ALLOW_CONNECT = 2; //允许连接
	public static final int MSG_TYPE_NOT_ALLOW_CONNECT = 3; //不允许连接
	// 同步
	public static final int MSG_TYPE_ASK_SYNC = 11; //询问是否可以同步
	public static final int MSG_TYPE_ALLOW_SYNC = 12; //允许同步
	public static final int MSG_TYPE_NOT_ALLOW_SYNC = 13; //不允许同步
	// 播放
	public static final int MSG_TYPE_PLAY_PAUSE = 21; //播放暂停
	public static final int MSG_TYPE_PLAY_NEXT = 22; //播放下一首
	public static final int MSG_TYPE_CHANGE_SINGER = 23; //切换演唱者
	public static final int MSG_TYPE_REPEAT_SING = 24; //重唱
	public static final int MSG_TYPE_TOP_ORDER = 25; //置顶
	public static final int MSG_TYPE_PLAY_SONG = 26; //播放已点歌曲
	// 控制
	public static final int MSG_TYPE_CHANGE_MIC_VOL = 31; //调节麦克风音量
	public static final int MSG_TYPE_CHANGE_ACCOMPANY_VOL = 32; //调节伴奏音量
	public static final int MSG_TYPE_CHANGE_ECHO_VOL = 33; //调节回音 
	// 点歌
	public static final int MSG_TYPE_ORDER_SONG = 41; //扫码点歌
	public static final int MSG_TYPE_GET_ORDER_SONG_LIST = 42; //手机端获取已点歌曲列表
	public static final int MSG_TYPE_ORDER_SONG_LIST = 43; //手机端展示已点歌曲
	public static final int MSG_TYPE_ORDER_SONG_LIST_CHANGE = 44; //手机端播放完毕
	public static final int MSG_TYPE_DELETE_ORDER_SONG = 45; //手机端删除点歌
	public static final int MSG_TYPE_ORDER_SONG_COUNT = 46; //手机端获取已点歌曲总数
	public static final int MSG_TYPE_GET_ORDER_SONG_COUNT = 47; //手机端返回已点歌曲总数
	// 在线
	public static final int MSG_TYPE_ASK_ONLINE = 51; //询问在线人数和用户
	public static final int MSG_TYPE_ONLINE = 52; //手机端返回在线人数和用户昵称
	public static final int MSG_TYPE_UPDATE_OBLINE = 53; //手机端刷新在线信息
	public static final int MSG_TYPE_DISCONNECT = 54; //手机端主动断开
	// 弹幕
	public static final int MSG_TYPE_APPLAUSE = 61; //手机端发送掌声弹幕
	public static final int MSG_TYPE_FLOWER = 62; //手机端发送鲜花弹幕
	public static final int MSG_TYPE_DRAW = 63; //手机端涂鸦弹幕
	//文件
	public static final int MSG_TYPE_FILEOVER = 71; //用于和本地的上一首切歌路由
	/**
	 * Only the numeric values matter on the wire; here 73 is declared before 72.
	 */
	public static final int MSG_TYPE_LOADOLDDB = 73; //指令下载以前的数据库文件
	public static final int MSG_TYPE_SENDFILEOVER = 72; //下载完以前的数据库文件通知端上
	
	public static final int MSG_TYPE_DELETE_DUPLICATESONG = 81;//删除重复歌曲，包括历史和正在演唱的，且弹出此歌曲，不保存
	
	public static final int MSG_TYPE_GET_HISTORY_SONG_LIST = 91; //手机端获取历史已点列表
	public static final int MSG_TYPE_HISTORY_SONG_LIST = 92; //手机端展示历史已点歌曲
	public static final int MSG_TYPE_HISTORY_SONG_LIST_CHANGE = 93;

	
	public UdpMessage() {
	}

	/**
	 * msgType, udpPort and tcpPort are all ints, so swapping any two of them compiles without
	 * error. Order is sendIp, receiveIp, msgType, body, udpPort, tcpPort.
	 */
	public UdpMessage(String sendIp,String receiveIp, int msgType,String body,int udpPort,int tcpPort) {
		this.sendIp = sendIp;
		this.receiveIp = receiveIp;
		this.msgType = msgType;
		this.body = body;
		this.udpPort = udpPort;
		this.tcpPort = tcpPort;
	}
	public String getSendIp() {
		return sendIp;
	}
	public void setSendIp(String sendIp) {
		this.sendIp = sendIp;
	}
	public String getReceiveIp() {
		return receiveIp;
	}
	public void setReceiveIp(String receiveIp) {
		this.receiveIp = receiveIp;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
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
	public void setApple(boolean isApple) {
		this.isApple = isApple;
	}
	
	
}
