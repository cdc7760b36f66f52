/*
 * Keeps a process-wide table of online phones keyed by IP address, held in one static HashMap that
 * every static method here reads or changes.
 */
package com.belnolia.servercase.service;

import com.belnolia.servercase.domain.PhoneInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhoneLineService {
	/**
	 * 用于存储phone设备在线的copy
	 */
	private static Map<String, PhoneInfo> m_PhoneMap = new HashMap<String, PhoneInfo>();

	public static void addPhone(PhoneInfo pi) {
		// A second phone with the same IP replaces the first, so the count never exceeds the
		// number of distinct IPs.
		m_PhoneMap.put(pi.getIp(), pi);
	}

	public static int getPhoneCount() {
		return m_PhoneMap.size();
	}

	public static void removePhone(String ip) {
		m_PhoneMap.remove(ip);
	}

	public static PhoneInfo getPhone(String ip) {
		return m_PhoneMap.get(ip);
	}

	/**
	 * Builds a new list on each call, so changing the list leaves the table alone; its order
	 * follows the HashMap and is not defined.
	 */
	public static List<PhoneInfo> getPhoneList() {
		List<PhoneInfo> list = new ArrayList<PhoneInfo>();
		Iterator<Map.Entry<String, PhoneInfo>> iter = m_PhoneMap.entrySet().iterator();
		while (iter.hasNext()) {
			list.add(iter.next().getValue());
		}
		return list;
	}

}
