/*
 * Singleton that sends UdpMessage objects as UDP datagrams, each on a short-lived thread. Each
 * send looks up the receiving phone in PhoneLineService. Apple phones get a JSON object of six
 * string fields; others get the Java-serialized message. A source port is picked once, kept in
 * Constant.UDP_SEND_PORT, and bound by a fresh socket on every send.
 */
package com.belnolia.servercase.udp;

import android.util.Log;

import com.belnolia.servercase.domain.PhoneInfo;
import com.belnolia.servercase.service.PhoneLineService;
import com.belnolia.servercase.tool.Constant;
import com.belnolia.servercase.tool.JsonParser;
import com.belnolia.servercase.tool.Tools;
import com.belnolia.servercase.udp.domain.UdpMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpSend {
	
	private static final String TAG = "UdpSend";
	
	private static UdpSend m_UdpSend;
	
	private UdpSend() {
	}
	
	public static UdpSend getInstance(){
		if (m_UdpSend == null) {
			m_UdpSend = new UdpSend();
		}
		return m_UdpSend;
	}
	
	/**
	 * Each send runs on its own thread, so the order in which messages go out is not fixed. The
	 * sends share one port, so they go out one at a time.
	 */
	public void sendMsg(final UdpMessage msg , final int receivePort){
        new Send(msg, receivePort).start();
    }
	
	private synchronized void _sendMsg(UdpMessage msg , int receivePort) {
		try{
			//寻找可用端口
			if (Constant.UDP_SEND_PORT==0) {
				Constant.UDP_SEND_PORT = Tools.checkPort();
			}
			if (Constant.UDP_SEND_PORT==-1) {//未找到可用端口直接返回,不发数据
				return;
			}
			byte[] data;
			PhoneInfo info = PhoneLineService.getPhone(msg.getReceiveIp());
			if (info != null && info.isApple()) {
				// Modifies the caller's message: its sendIp becomes this device's address before
				// the JSON is built.
				msg.setSendIp(Tools.getLocalHostIp());
				String keys[] = {"sendIp", "udpPort", "tcpPort", "receiveIp", "msgType", "body"};
				String values[] = {msg.getSendIp()+"", msg.getUdpPort()+"", msg.getTcpPort()+"", msg.getReceiveIp(), msg.getMsgType()+"", msg.getBody()};
				String json = JsonParser.parseToJsonObject(keys, values);
				data = json.getBytes();
			}
			else{
				data = Tools.toByteArray(msg);
			}
			// Removal happens after encoding and before sending, so this message still goes to
			// that phone.
			if (info != null && info.isRemove()) {
				PhoneLineService.removePhone(info.getIp());
			}
			Log.i(TAG, "send msg port = "+Constant.UDP_SEND_PORT);
			DatagramSocket ds = new DatagramSocket(Constant.UDP_SEND_PORT);
			try {
				DatagramPacket dp = new DatagramPacket(data, data.length,InetAddress.getByName(msg.getReceiveIp()),receivePort);
				dp.setData(data);
				ds.send(dp);
			} finally {
				ds.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private class Send extends Thread{
		private UdpMessage msg;
		private int receivePort;
		public Send(UdpMessage msg, int receivePort){
			this.msg = msg;
			this.receivePort = receivePort;
		}
		@Override
		public void run() {
			_sendMsg(msg, receivePort);
		}
	}

}
