/*
 * Receives files from phones over TCP and saves each connection's bytes as a new file named by the
 * current time in milliseconds. startServer starts a background thread once, and that thread runs
 * createServer. createServer chooses the port, stores it in Constant.TCP_SERVER_PORT, and accepts
 * connections in a loop. It reads each connection until the peer closes, then posts
 * MSG_TYPE_FILEOVER with type 71 and the saved path to the handler. closeServer clears the running
 * flag and closes the sockets, which ends the loop; the singleton holds the flag, the port choice
 * and the streams shared by the calling thread and the server thread.
 */
package com.belnolia.servercase.tcp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnolia.servercase.tool.Constant;
import com.belnolia.servercase.tool.Tools;
import com.belnolia.servercase.udp.domain.UdpMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpServer {
	private static final String TAG = "TcpServer";

	private BufferedInputStream m_biStream;
	private BufferedOutputStream m_boStream;
	/**
	 * closeServer writes this flag on the caller's thread while the accept loop reads it, and
	 * volatile makes the stop visible to the loop.
	 */
	private volatile boolean m_ServerStart = false;

	private Socket m_Socket;
	private ServerSocket m_ServerSocket = null;

	private Handler m_HandleReceiveListener;

	/**
	 * The port check runs only on the first start; later starts after closeServer bind the given
	 * port directly.
	 */
	private boolean m_IsFirstStartServer = true;

	private static TcpServer m_Instance = null;

	public static TcpServer getInstance() {
		if (m_Instance == null) {
			m_Instance = new TcpServer();
		}
		return m_Instance;
	}

	private TcpServer() {
	}

	/**
	 * A call made while the server is running is ignored, including its handler and path.
	 */
	public void startServer(int serverPort, String filePath, Handler handelr) {
		if (!m_ServerStart) {
			Log.d(TAG, "TcpServer start");
			m_HandleReceiveListener = handelr;
			m_ServerStart = true;
			new TcpServerThread(serverPort, filePath).start();
		}
	}

	private void createServer(int serverPort, String filePath) {
		if (m_IsFirstStartServer) {
			// If the requested port fails Tools.checkPort, the no-argument form supplies another
			// port. A result of -1 clears the flag, so startServer may be called again.
			if (!Tools.checkPort(serverPort)) {
				serverPort = Tools.checkPort();
				if (serverPort == -1) {
					m_ServerStart = false;
					return;
				}
			}
			m_IsFirstStartServer = false;
		}
		Constant.TCP_SERVER_PORT = serverPort;
		Log.i(TAG, "----->start tcp server port = " + serverPort);
		File file = null;

		try {
			m_ServerSocket = new ServerSocket(serverPort);
		} catch (IOException e) {
			Log.e(TAG, "new ServerSocket error");
			e.printStackTrace();
			// Clearing the flag lets a later startServer try again, and the null check below skips
			// the accept loop.
			m_ServerStart = false;
		}
		if (m_ServerSocket != null) {
			while (m_ServerStart) {
				try {
					// The name is taken before accept blocks, so it records when the wait began,
					// not when the upload arrived.
					String fileName = System.currentTimeMillis() + "";
					m_Socket = m_ServerSocket.accept();
					file = new File(filePath, fileName);
					if (!file.exists()) {
						file.getParentFile().mkdirs();
						file.createNewFile();
					}
					m_biStream = new BufferedInputStream(m_Socket.getInputStream());
					m_boStream = new BufferedOutputStream(new FileOutputStream(file));
					byte[] temp = new byte[4096];
					int length;
					for (;;) {
						length = m_biStream.read(temp);
						if (length == -1)
							break;
						m_boStream.write(temp, 0, length);
					}
					m_biStream.close();
					m_boStream.flush();
					m_boStream.close();
					m_biStream = null;
					m_boStream = null;

					// 71: 文件接收完成
					UdpMessage receiveMsg = new UdpMessage("", "", 71, filePath + "/" + fileName, 0, 0);
					Message msg = Message.obtain();
					msg.what = UdpMessage.MSG_TYPE_FILEOVER;
					msg.obj = receiveMsg;
					// The message goes out only after the whole stream has been written and
					// flushed, and before the socket is closed.
					m_HandleReceiveListener.sendMessage(msg);
					m_Socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This also runs after a successful transfer; by then the streams are already
					// null, so only the socket close happens again.
					closeTransfer();
				}

			}

		}
	}

	/**
	 * Copies the fields to locals and clears the stream fields first, so those fields never point
	 * at closed streams. m_Socket stays set, and closeServer may close it again.
	 */
	private void closeTransfer() {
		BufferedInputStream bi = m_biStream;
		BufferedOutputStream bo = m_boStream;
		Socket socket = m_Socket;
		m_biStream = null;
		m_boStream = null;
		try {
			if (bi != null) bi.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (bo != null) bo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closing m_ServerSocket makes a blocked accept throw. The loop's finally block runs, and the
	 * cleared flag then ends the loop.
	 */
	public void closeServer() {
		Log.d(TAG, "TcpServer close");
		m_ServerStart = false;
		if (m_Socket != null) {
			try {
				m_Socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_Socket = null;
		}
		if (m_ServerSocket != null) {
			try {
				m_ServerSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_ServerSocket = null;
		}
		if (m_biStream != null) {
			try {
				m_biStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_biStream = null;
		}

		if (m_boStream != null) {
			try {
				m_boStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_boStream = null;
		}
	}

	private class TcpServerThread extends Thread {
		private int serverPort;
		private String filePath;

		public TcpServerThread(int serverPort, String filePath) {
			this.serverPort = serverPort;
			this.filePath = filePath;
			setName("TcpServerThread");
		}

		@Override
		public void run() {
			createServer(serverPort, filePath);
		}
	}
}
