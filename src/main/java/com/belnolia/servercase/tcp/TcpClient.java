/*
 * Pushes a local file to one or more phones over TCP, opening one connection per phone and writing
 * the raw bytes with no header. sendFile queues a task on a single-thread pool and returns at
 * once. When the task runs, it stores its Handler in the shared static m_CallBackHandler and then
 * calls _sendFile. _sendFile posts a MSG_TYPE_SENDFILEOVER message carrying type 72 and the file
 * path for each phone that received the whole file.
 */
package com.belnolia.servercase.tcp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnolia.servercase.domain.PhoneInfo;
import com.belnolia.servercase.udp.domain.UdpMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description 主要用于SERVER与平板设备之间的传文件
 */
public class TcpClient {
	private static final String TAG = "TcpClient";

	/**
	 * With one thread, queued sends run one at a time in order, so no other task can swap
	 * m_CallBackHandler while a send is in progress.
	 */
	private static final int LOADING_THREADS = 1;
	private  static ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS);

	private static Handler m_CallBackHandler;

	private static TcpClient m_Instance = null;

	public static TcpClient getInstance() {
		if (m_Instance == null)
			m_Instance = new TcpClient();
		return m_Instance;
	}

	public void sendFile(List<PhoneInfo> ips, String file, Handler handle) {
		TcpClientThread task = new TcpClientThread(ips, file);
		task.handler = handle;
		threadPool.execute(task);
	}

	/**
	 * A null list sends nothing. An error for one phone is printed and the loop moves on to the
	 * next phone, so a phone whose send fails gets no completion message.
	 */
	private void _sendFile(List<PhoneInfo> ips, String file) {
		if (ips != null) {
			for (PhoneInfo ip : ips) {
				Log.d(TAG, "sendFile: file=" + file + ", ip=" + ip);
				Socket s = null;
				BufferedInputStream is = null;
				try {
					s = new Socket(ip.getIp(), ip.getTcpPort());
					File f = new File(file);
					is = new BufferedInputStream(new FileInputStream(f));
					// Closing this stream after the copy also closes the socket output, which
					// makes the receiver's read return -1 and ends its copy loop.
					final BufferedOutputStream os = new BufferedOutputStream(s.getOutputStream());

					byte[] temp = new byte[4096];
					int len = 0;
					for (;;) {
						len = is.read(temp);
						if (len == -1)
							break;
						os.write(temp, 0, len);
					}
					is.close();
					os.flush();
					os.close();
					s.close();
					// 72: 文件已发送到平板
					UdpMessage receiveMsg = new UdpMessage("", "", 72, file, 0, 0);
					Message msg = Message.obtain();
					msg.what = UdpMessage.MSG_TYPE_SENDFILEOVER;
					msg.obj = receiveMsg;
					m_CallBackHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (is != null)
							is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (s != null)
							s.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private class TcpClientThread implements Runnable {
		private String file;
		private List<PhoneInfo> ips;
		private Handler handler;

		public TcpClientThread(List<PhoneInfo> ips, String file) {
			this.file = file;
			this.ips = ips;
		}

		@Override
		public void run() {
			// This must be set before _sendFile runs, because _sendFile reads the static field and
			// not this task's own handler.
			m_CallBackHandler = handler;
			_sendFile(ips, file);
		}
	}
}
