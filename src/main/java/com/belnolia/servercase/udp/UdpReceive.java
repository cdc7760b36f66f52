/*
 * Runs a single background UDP listener that turns each incoming datagram into a UdpMessage and
 * posts it to an Android Handler. startServer starts the UdpServer thread once, and that thread
 * loops forever calling receiveMsg. receiveMsg opens the shared socket on first use, reads one
 * datagram, and decodes it as a serialized UdpMessage or, if that fails, as JSON through
 * JsonParser.parseApple. It then stamps the sender's address, and doMsg posts the result to the
 * stored Handler.
 */
package com.belnolia.servercase.udp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnolia.servercase.tool.Constant;
import com.belnolia.servercase.tool.JsonParser;
import com.belnolia.servercase.tool.Tools;
import com.belnolia.servercase.udp.domain.UdpMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UdpReceive {
	private static final String TAG = "UdpReceive";
	private Handler m_HandleReceiveListener;
	private static UdpReceive m_Instance = null;
	private boolean m_ServerStart;
	/** One socket, opened on the first receive, serves every datagram. */
	private DatagramSocket m_Socket;
	
	private UdpReceive() {
	}
	
	public static UdpReceive getInstance(Context context){
		if (m_Instance == null){
			m_Instance = new UdpReceive();
		}
		return m_Instance;
	}
	
	public void startServer(Handler handleReceiveListener, int port){
		// Only the first call takes effect; later calls keep the first handler and port.
		if (!m_ServerStart) {
			m_ServerStart = true;
			m_HandleReceiveListener = handleReceiveListener;
			new UdpServer(port).start();
		}
	}
	
	/**
	 * 收到消息进行处理
	 * 
	 * @param receiveMsg
	 */
	private void doMsg(UdpMessage receiveMsg) {
		Log.i(TAG, "receive msg :msgType=" + receiveMsg.getMsgType());
		if (m_HandleReceiveListener != null) {
			// The message is processed later on the Handler's looper thread rather than this
			// receive thread; with a null handler it is only logged.
			Message msg = Message.obtain();
			msg.what = receiveMsg.getMsgType();
			msg.obj = receiveMsg;
			m_HandleReceiveListener.sendMessage(msg);
		}
	}
	
	/**
	 * 收消息
	 * @param port UDP的端口号
	 * @return UdpMessage 消息
	 * @throws Exception 
	 */
	private UdpMessage receiveMsg(int port) throws Exception {
		// The free-port check runs until the socket is open; if the port is taken, the first free
		// port from the scan is used.
		if (m_Socket == null) {
			if (!Tools.checkPort(port)) { //端口不可用
				port = Tools.checkPort();
				if (port == -1)
					throw new Exception("no port can use");
			}
			Log.i(TAG, "----->updserver port = "+port);
			// Records the port actually bound.
			Constant.UDP_SERVER_PORT = port;
			m_Socket = new DatagramSocket(port);
		}
		DatagramSocket ds = m_Socket;
		// A datagram longer than 4096 bytes is cut to that size by the socket. The copy below
		// keeps only the bytes received, e.g. a 300-byte packet yields a 300-byte array.
		byte[] receiveDataTmp = new byte[4096];
		DatagramPacket dp = new DatagramPacket(receiveDataTmp, receiveDataTmp.length);
		ds.receive(dp);
		//把整个包数据拷贝从大数据中
		byte[] receiveData = new byte[dp.getLength()];
		System.arraycopy(receiveDataTmp, 0, receiveData, 0, receiveData.length);
		UdpMessage msg = null;
		try {
			msg = readMessage(receiveData);
		} catch (Exception e) {
			// Any decode failure, including a stream naming a class other than UdpMessage, falls
			// back to reading the bytes as text in the platform charset.
			String jsonData = new String(receiveData);
			msg = JsonParser.parseApple(jsonData);
		}
		String ip = "" + dp.getAddress();
		if (ip.charAt(0) == '/') {
			ip = ip.substring(1);
		}
		msg.setSendIp(ip);
		Log.d(TAG, "---->udp get message, type:" + msg.getMsgType() + ", ip:" + msg.getSendIp());
		return msg;
	}

	/**
	 * 将byte数组转化为UdpMessage，只接受UdpMessage类型
	 * @param data
	 * @return UdpMessage 消息
	 * @throws Exception
	 */
	private static UdpMessage readMessage(byte[] data) throws Exception {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Only UdpMessage may be resolved and proxy classes are refused, so readMessage
				// returns a UdpMessage or throws InvalidClassException.
				if (!UdpMessage.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("proxy class not expected");
			}
		};
		try {
			return (UdpMessage) ois.readObject();
		} finally {
			ois.close();
		}
	}

	/**
	 * 开启UDP已处理的服务
	 * 
	 */
	private class UdpServer extends Thread {
		private int port;
		public UdpServer(int port) {
			this.port = port;
			setName("UdpServer");
		}
		@Override
		public void run() {
			while (true) {
				try {
					// An exception from one receive, including the no-port case, is printed and
					// the loop tries again; the thread has no exit path.
					doMsg(receiveMsg(port));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
