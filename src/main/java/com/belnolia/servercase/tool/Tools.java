/*
 * Small device and network helpers. They find the first non-loopback IPv4 address and build a .255
 * broadcast address from it, read the device model from Build by reflection, turn objects into
 * bytes and back with Java serialization, and probe for free ports. Both checkPort methods lock
 * the class, and the scanning overload calls the single-port probe for each candidate, so
 * concurrent scans and probes run one at a time.
 */
package com.belnolia.servercase.tool;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Enumeration;

public class Tools {
	
	private static final String TAG = "Tools";

	/**
	 * 获取当前设备的IP地址
	 * @return
	 */
	public static String getLocalHostIp() {
    	// Stays empty when no address qualifies or the interface list cannot be read, so callers
    	// get "" rather than null.
    	String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				// 得到每一个网络接口绑定的所有ip
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					// The first match in interface enumeration order wins, so a device with
					// several IPv4 interfaces yields whichever the system lists first.
					if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
						return ip.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.e(TAG, "获取本地ip地址失败");
			e.printStackTrace();
		}
		return ipaddress;
    }
	/**
	 * 获取广播地址
	 * @return
	 */
	public static String getBroadCastIP() {
		return getLocalHostIp().substring(0, getLocalHostIp().lastIndexOf(".") + 1) + "255";
	}
	/**
	 * 获取机型
	 * @return
	 */
	public static String getMachineInfo() {
		String model = "";
		try {
			Field field = Build.class.getField("MODEL");
			// MODEL is static, so the Build instance passed to get is ignored; any reflection
			// failure leaves the empty string.
			model =(String) field.get(new Build());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
	/**
	 * 将对象转化为byte数组
	 * @param obj
	 * @return
	 */
	public static byte[] toByteArray(Object obj) {
		byte[] bytes = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			// A non-serializable object throws NotSerializableException, an IOException, so the
			// method then returns null.
			bytes = bos.toByteArray();
			oos.close();
			bos.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return bytes;
	}

	/**
	 * 将byte数组转化为对象
	 * @param bytes
	 * @return
	 */
	public static Object toObject(byte[] bytes) throws Exception {
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			bais = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bais);
			return ois.readObject();
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new Exception(ex);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new Exception(e);
		}finally {
			if (bais != null){
				bais.close();
			}
			if (ois != null) {
				ois.close();
			}
		}
	}
	
	/**
	 * 检查端口是否可用
	 * @param port
	 * @return
	 */
	public synchronized static boolean checkPort(int port) {
		try {
			// A port counts as free only if a UDP and a TCP socket can bind it right now (the TCP
			// server checks its port here too); closing at once releases it for the caller.
			DatagramSocket s = new DatagramSocket(port);
			s.close();
			new ServerSocket(port).close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 寻找可用端口，从1025到65534
	 * @return
	 */
	public synchronized static int checkPort() {
		// Returns the lowest port from 1025 up whose UDP and TCP binds both succeed; -1 means
		// every port up to 65534 was taken.
		for (int i = 1025; i < 65535; i++) {
			if (checkPort(i))
				return i;
		}
		return -1;
	}

}
