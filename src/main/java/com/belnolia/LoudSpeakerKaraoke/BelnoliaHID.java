/*
 * Drives a USB HID control channel to a karaoke device, keeping the connection, request and
 * sequence counter in static fields shared by every caller. detectBelnoliaHIDDev finds the device
 * by vendor and product id, initBelnoliaHIDDev opens it and binds a UsbRequest to an interrupt IN
 * endpoint, and freeBelnoliaHIDDev releases both; writeDev and readDev fail while no connection is
 * open. Each command is a 64-byte report with the command in byte 0, a parameter id in byte 1, a
 * value or status in byte 2 and the sequence number m_sn in byte 3. Pairing runs on its own thread
 * and reports back through m_Handler to the registered JNIServiceCallback.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.app.Activity;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.jni.JNIServiceCallback;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class BelnoliaHID {
	/**
	 * Parameter ids placed in byte 1 of a HID_SETPARAMETER report.
	 */
	final static byte HID_ECHO = 0x40;
	final static byte HID_MICVOL = 0x41;
	final static byte HID_SPKVOL = 0x42;
	
	/**
	 * Pairing states the device returns in byte 2 of a HID_GETPAIRSTATE reply; they are written as
	 * negative numbers because Java bytes are signed.
	 */
	final static byte KK_P_PAIRING  = -128;   //0x80
	final static byte KK_P_PAIRED_ONE = -127; //0x81
	final static byte KK_P_PAIRED_OK  = -126; //0x82
	final static byte KK_P_PAIR_TIMEOUT = -125;//0x83
	
	
	final static byte HID_PAIRSTART = 0x50;
	final static byte HID_PAIRSTOP = 0x51;
	final static byte HID_GETPAIRSTATE = 0x52;

	final static byte HID_GETPARAMETER = 0x31;
	final static byte HID_SETPARAMETER = 0x30;
	final static byte HID_GETVERSION = 0x33;
	final static byte HID_PARACHG = 0x32;
	final static byte HID_SWI2UDISC = 0x60;
	
	final static byte P_Idel = 0;
	final static byte P_Start = 1;
	final static byte P_WaitConect  = 2;
	final static byte P_SendReturn = 3;
	final static byte P_WaitAck = 4;
	final static byte P_CodeWrite = 5;
	final static byte P_PairDone = 6;
	final static byte P_MaxSupport = 7;
	/**
	 * Wrapping 8-bit sequence number. Replies are matched with the signed difference (byte)(reply
	 * - m_sn): with m_sn at -128 just after wrapping, a stale reply tagged 127 gives (byte)255 =
	 * -1 and is skipped.
	 */
	static byte m_sn = 0;
	
	static Activity m_container = null;
	static UsbDeviceConnection m_UsbConnection = null;
	static UsbManager m_UsbManager = null;
	static UsbRequest m_UsbRequest = null;
	private static JNIServiceCallback m_Callback;
	/**
	 * Volatile because cancelPair sets it from the caller's thread while the pairing thread polls
	 * it.
	 */
	private static volatile boolean m_IsCancelPair = false;
	private static boolean m_uac2udisc = false;
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that first
	 * loads this class. what 0 means the final HID_PAIRSTOP write failed; what 1 carries the
	 * pairing result (0, 1 or 2) in obj.
	 */
	private static Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (m_Callback != null) {
					m_Callback.eventCallback("pair", 0);
				}
				break;
			case 1:
				if (m_Callback != null) {
					m_Callback.eventCallback("pair", (Integer) msg.obj);
				}
				break;
			}
		};
	};	
	public static void init() {

    }
    public static void deInit() {
    	
    }
    
    public static void setEventCallBack(JNIServiceCallback callback) {
		m_Callback = callback;
	}    

	/**
	 * Returns on the first interrupt IN endpoint whose interface can be opened and claimed. A
	 * failed claim closes the connection and the scan moves on to the next endpoint. It returns
	 * false if no endpoint qualifies or permission is missing.
	 */
	public static boolean initBelnoliaHIDDev(UsbManager m_Manager, UsbDevice device) {
		UsbInterface usbInf;
		UsbEndpoint ep;
		int totalInterface = device.getInterfaceCount();
		if (totalInterface > 0) {
			for (int i = 0; i < totalInterface; i++) {
				usbInf = device.getInterface(i);
				if (usbInf.getEndpointCount() > 0) {
					{
						final UsbInterface iface = usbInf;	
						int totalEndpoint = iface.getEndpointCount(); 
						for(int j=0; j<totalEndpoint; j++) {
							ep = iface.getEndpoint(j);
							Log.i("HID:",String.valueOf(ep.getType()));
							if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {					
								// Direction 0 is USB_DIR_OUT, so OUT endpoints are skipped and
								// only IN (0x80) endpoints go on to be opened.
								if (ep.getDirection() == 0) {
									continue;
								} else {
									if (ep.getDirection() == 0x80) {
										Log.i("HID", "IN ENDPOINT");
									}
								}
							} else {
								continue;
							}

				            if (m_Manager.hasPermission(device)) {
								m_UsbConnection = m_Manager.openDevice(device);
								if (m_UsbConnection != null) {
									// force = true detaches any kernel driver bound to the
									// interface so this app can own it.
									if (m_UsbConnection.claimInterface(iface, true))
									{
										Log.i("HID","找到接口");
										m_UsbRequest = new UsbRequest();
										m_UsbRequest.initialize(m_UsbConnection, ep);
										Log.i("HID", "usb audio plugin");
										return true;
									} else {
										m_UsbConnection.close();
										m_UsbConnection = null;
									}
								}


				            } else {
			                    Log.i("HID", "没有权限");
				            }
						}
					}
				}
			}
		}
        return false;
	}
	/**
	 * Returns true only if a connection was actually open; calling it twice is harmless because
	 * both fields are nulled.
	 */
	public static boolean freeBelnoliaHIDDev(UsbManager m_Manager) {
		boolean ret = false;
		if (m_UsbRequest != null) {
			m_UsbRequest.close();
		}
		m_UsbRequest = null;
		if (m_UsbConnection != null) {
			m_UsbConnection.close();
			ret = true;
		}
		m_UsbConnection = null;
		Log.i("HID", "usb audio plugout");
		
		return ret;
	}
	/**
	 * Copies sendbuf into a zero-padded 64-byte report, so the device always receives the full
	 * report length. Any non-negative transfer count counts as success; the call blocks for up to
	 * 5000 ms.
	 */
	public static boolean writeDev(byte[] sendbuf) {
        // HID SET_REPORT(0x09), wValue 0x0200, wIndex 0x03
        byte[] Sendbytes = new byte[64];
        int len = sendbuf.length;
		if (m_UsbConnection == null) {
			Log.e("HID", "Device is not Connected");
			return false;
		} else if (len > Sendbytes.length) {
			Log.e("HID", "Send buffer length is overflow, "
					+ sendbuf.length);
			return false;
		} else {
			for(byte n = 0; n < len; n++)
				Sendbytes[n] = sendbuf[n];
		}
        int val1 = 512;
        int val2 = 3;
		// 0x21 is a host-to-device, class-type request addressed to an interface.
		int bytesWritten = m_UsbConnection.controlTransfer(0x21, 9, val1, val2, Sendbytes, Sendbytes.length, 5000);
	    if (bytesWritten != -1) {
	    	return true;
	    }
	    return false;
	}
	/**
	 * Blocks until the queued interrupt read completes, then copies the first readbuf.length bytes
	 * of the 64-byte report. The return value reflects only whether queueing succeeded.
	 */
	public static boolean readDev(byte[] readbuf) {
		boolean ok = false;
		int len = readbuf.length;
		if (m_UsbConnection == null) {
			Log.e("HID", "Device is not Connected");
			return false;
		} else if (len > 64) {
			Log.e("HID", "readbuf buffer length is overflow, "
					+ readbuf.length);
			return false;
		}
        ByteBuffer Receivebytes = ByteBuffer.allocate(64);
        ok = m_UsbRequest.queue(Receivebytes, Receivebytes.capacity());
        // requestWait returns whichever request finished; with a single request queued, that is
        // m_UsbRequest.
        if (m_UsbConnection.requestWait() == m_UsbRequest) {
            Log.i("HID", "received correct request data");
        }
        Receivebytes.position(0);
        Receivebytes.get(readbuf);
        
		return ok;
    }  
	/**
	 * Returns 0 at once; the outcome arrives later as a "pair" event. Only byte 2 of a reply
	 * tagged with a current sequence number decides the result.
	 */
	public static int pair() {
		m_IsCancelPair = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] Sendbytes = new byte[64];
				int ret = 0;
				Sendbytes[0] = HID_PAIRSTART;
				Sendbytes[3] = m_sn;
				m_sn ++;
				if (BelnoliaHID.writeDev(Sendbytes)) {
			        // Polls HID_GETPAIRSTATE every 200 ms, at most 100 times (about 20 s plus
			        // transfer time). The sequence number stays fixed during polling, so each
			        // reply carrying it is accepted.
			        int count = 0;
			        // poll the pairing state up to 100 times
			        while(true) {
			        	Sendbytes[0] = HID_GETPAIRSTATE;
			        	Sendbytes[3] = m_sn;
			        	if (BelnoliaHID.writeDev(Sendbytes) && BelnoliaHID.readDev(Sendbytes)) {
			        		// Drains replies older than the current sequence number until a
			        		// current one arrives or a read fails.
			        		while ((byte)(Sendbytes[3] - m_sn) < 0 && BelnoliaHID.readDev(Sendbytes))
			        			;
				        	if ((byte)(Sendbytes[3] - m_sn) >= 0 && Sendbytes[0] == HID_GETPAIRSTATE) {
				        		if (Sendbytes[2] == KK_P_PAIRED_ONE) {
				        			Log.i("HID", "PAIR ONE");
							        ret = 1;
				        		}
				        		if (Sendbytes[2] == KK_P_PAIRED_OK) {
					        		Log.i("HID","PAIR TWO");
					        		m_sn++;
							        ret = 2;
					        		break;
					        	}
				        	}
				        	Log.w("HID", "Sendbytes[0]=" + Sendbytes[0]);
				        	Log.w("HID", "Sendbytes[2]=" + Sendbytes[2]);
			        	} 
			        	// Cancelling returns without sending HID_PAIRSTOP or posting an event,
			        	// because cancelPair sends the stop itself.
			        	if (m_IsCancelPair) {
			        		return;
			        	}
			        	
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			        	count ++;
			        	if (count == 100) {
			        		break;
			        	}
			        }
				}
				// Reached after PAIRED_OK, after 100 polls, or when HID_PAIRSTART could not be
				// written; in that last case ret is still 0.
				Sendbytes[0] = HID_PAIRSTOP;
				Sendbytes[3] = m_sn;
				m_sn ++;
				if (!BelnoliaHID.writeDev(Sendbytes)) {
					m_Handler.sendEmptyMessage(0);
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = Integer.valueOf(ret);
					m_Handler.sendMessage(msg);
				}
			}
		}).start();
		
		return 0;
	}
	/**
	 * Sets the flag before writing so the polling thread exits after its current iteration.
	 * Returns -1 if the stop report could not be sent.
	 */
	public static int cancelPair() {
		m_IsCancelPair = true;
		
		byte[] Sendbytes = new byte[64];
		Sendbytes[0] = HID_PAIRSTOP;
		Sendbytes[3] = m_sn;
		m_sn ++;
		if (!BelnoliaHID.writeDev(Sendbytes)) {
			return -1;
		}
		return 0;
	}
	public static String getHIDSN() {
		String SN="";
		
		return SN;
	}
	public static boolean isConnected() {
		return (m_UsbConnection == null) ? false : true;
	}
	/**
	 * Returns the 60 bytes after the 4-byte header as chars, each byte cast on its own, or "" when
	 * no matching reply arrives. m_sn advances once on either path.
	 */
	public static String getHIDVersion() {
		String ver;
		byte[] Sendbytes = new byte[64];
		
		Sendbytes[0] = HID_GETVERSION;
		Sendbytes[3] = m_sn;
		if (BelnoliaHID.writeDev(Sendbytes) && BelnoliaHID.readDev(Sendbytes)) {
			while ((byte)(Sendbytes[3] - m_sn) < 0 && BelnoliaHID.readDev(Sendbytes))
    			;
    		if ((byte)(Sendbytes[3] - m_sn) < 0 || Sendbytes[0] != HID_GETVERSION) {
    		} else {
    			Log.i("HID", "GETVERSION OK");
    			m_sn ++;
    			
    			// version text follows the 4-byte header
    			char[] str = new char[60];
    			
    			for(byte n = 0; n<60; n++)
    				str[n] = (char)Sendbytes[n+4];
    	        ver = String.copyValueOf(str,0,60);
    			return ver;
    		}
		}
		m_sn ++;
		return "";
	}
	/**
	 * Sends HID_SETPARAMETER with the echo id and val, without waiting for a reply. Returns 0 if
	 * the write succeeded and -1 otherwise.
	 */
	public static int setEchoVol(byte val) {
		byte[] Sendbytes = new byte[64];
		Sendbytes[0] = HID_SETPARAMETER;
		Sendbytes[1] = HID_ECHO;
		Sendbytes[2] = val;
		Sendbytes[3] = m_sn;
		m_sn ++;
		if (BelnoliaHID.writeDev(Sendbytes)) {
			return 0;
		}
		return -1;
	}
	public static int setMICVol(byte val) {
		byte[] Sendbytes = new byte[64];
		Sendbytes[0] = HID_SETPARAMETER;
		Sendbytes[1] = HID_MICVOL;
		Sendbytes[2] = val;
		Sendbytes[3] = m_sn;
		m_sn ++;
		if (BelnoliaHID.writeDev(Sendbytes)) {
			return 0;
		}
		return -1;
	}
	
	public static int setSpeakerVol(byte val) {
		byte[] Sendbytes = new byte[64];
		Sendbytes[0] = HID_SETPARAMETER;
		Sendbytes[1] = HID_SPKVOL;
		Sendbytes[2] = val;
		Sendbytes[3] = m_sn;
		m_sn ++;
		if (BelnoliaHID.writeDev(Sendbytes)) {
			return 0;
		}
		return -1;
	}
	/**
	 * m_uac2udisc records only that the switch report was sent; switchToUAC clears it without
	 * talking to the device.
	 */
	public static int switchToUDisc() {
		byte[] Sendbytes = new byte[64];
		Sendbytes[0] = HID_SWI2UDISC;
		Sendbytes[1] = 6;
		Sendbytes[2] = -120;
		Sendbytes[3] = m_sn;
		m_sn ++;
		if (BelnoliaHID.writeDev(Sendbytes)) {
			m_uac2udisc = true;
			return 0;
		}
		return -1;
	}
	public static void switchToUAC() {
		m_uac2udisc = false;
	}
	public static boolean isUacToUDisc() {
		return m_uac2udisc;
	}
	public static boolean isBelnoliaHIDDev(UsbDevice device) {
		if (device.getVendorId() == 0x0d8c
				&& device.getProductId() == 0x0103) {
			return true;
		}
		return false;
	}
	/**
	 * Returns the first device in the UsbManager list that matches isBelnoliaHIDDev, or null if
	 * none does.
	 */
	public static UsbDevice detectBelnoliaHIDDev(UsbManager mUsbManager) {
		UsbDevice device;
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		
		if (deviceList != null) {
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				device = deviceIterator.next();
				if (device != null) {
					if (isBelnoliaHIDDev(device)) {
						Log.d("HID", "Find BELNOLIA HID DEVICE");
						return device;
					}
				}
			}
		}
		return null;
	}

}
