/*
 * Declares native entry points keyed by an integer handle and keeps a Java-side registry mapping
 * handles and service names to their JNIService objects and callbacks. Loading the class loads the
 * native library, calls onload with the package path, and then creates the empty registry.
 * eventCallback and userUpdate take a handle, search the registry and dispatch to the registered
 * Java callback, returning -1 when nothing matches. The reg methods fill the registry and are
 * reached through JNIService.
 */
package com.belnolia.LoudSpeakerKaraoke.jni;

import android.util.Log;

import java.util.ArrayList;

public class JNIServiceLib {
	/**
	 * Registered services in insertion order; every lookup is a linear scan, and nothing here
	 * removes entries.
	 */
	static ArrayList<JNIServiceReg> serviceList;

	public static native int onload(String pathPrefix);

	public native static int create(String serviceName);

	public native static int destroy(int hdle);

	public native static int setUserUpdate(int hdle);

	/**
	 * Turns on native delivery of eventName for the handle; regEventCallback calls it after
	 * storing the Java callback.
	 */
	public native static int setEventCallback(int hdle, String eventName);

	public native static int exec(int hdle, String cmd, String para);

	public native static int sync(int hdle, String cmd, String para);

	public native static int queryEvent(int hdle, String event);

	public native static int pushEvent(int hdle, String event, int result);

	public native static int fireEvent(int hdle, String event);

	public native static int clearEvents(int hdle);

	public native static int setCmdPara(int hdle, String cmd, String para, String value);

	public native static String getCmdParaValue(int hdle, String cmd, String para);

	public native static String getCmdParaValueAt(int hdle, String cmd, int pos);

	public native static int getCmdParaCount(int hdle, String cmd);

	public native static int removeCmdPara(int hdle, String cmd, String para);

	public native static int clearCmdPara(int hdle, String cmd);

	public native static int setEventPara(int hdle, String event, String para, String value);

	public native static String getEventParaValue(int hdle, String event, String para);

	public native static String getEventParaValueAt(int hdle, String event, int pos);

	public native static int getEventParaCount(int hdle, String event);

	public native static int removeEventPara(int hdle, String event, String para);

	public native static int clearEventPara(int hdle, String event);

	public native static int setPrint(int hdle);

	public native static int setThread(int hdle, int onoff);

	public native static int update(int hdle, int timeElapsed);

	static
	{
		// The library must be loaded before onload runs, because onload is itself native.
		System.loadLibrary("JNIServiceLib");
		onload("com/belnolia/LoudSpeakerKaraoke/");
		serviceList = new ArrayList<JNIServiceReg>();
	}

	/**
	 * Finds the first entry with this handle, then the first event entry with this name and a
	 * non-null callback, and returns that callback's result. A handle with no such event yields
	 * -1. When two entries share a handle, the later one is checked only if the earlier has no
	 * match.
	 */
	public static int eventCallback(int hdle, int result, String eventName) {
		for (JNIServiceReg sv : serviceList) {
			if (sv.handle == hdle) {
				for (JNIEventCallbackReg ev : sv.eventList) {
					if (ev.eventName.equals(eventName) && ev.cb != null) {
						return ev.cb.eventCallback(eventName, result);
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Calls the update callback of the first entry with this handle, or returns -1 when no entry
	 * matches. The entry's usrUpd stays null until regUserUpdate has run for the service name.
	 */
	public static int userUpdate(int hdle, int timeElapsed) {
		for (JNIServiceReg sv : serviceList) {
			if (sv.handle == hdle) {
				return sv.usrUpd.userUpdate(sv.handle, timeElapsed);
			}
		}

		return -1;
	}

	/**
	 * Keeps service names unique in the registry: a duplicate name is logged and rejected with -1,
	 * and the first handle and object are kept.
	 */
	public static int regService(int hdle, String serviceName, JNIService cls) {
		for (JNIServiceReg sv : serviceList) {
			if (sv.serviceName.equals(serviceName)) {
				Log.w("JNIService", String.format("JNIServiceLib.regService Failed, already registed, name : %s", serviceName));
				return -1;
			}
		}

		JNIServiceReg cur = new JNIServiceReg(hdle, serviceName, cls);
		serviceList.add(cur);
		return 0;
	}

	/**
	 * Returns the object of the first entry with this name, or null; a warning is logged on each
	 * successful lookup.
	 */
	public static JNIService findService(String serviceName) {
		for (JNIServiceReg sv : serviceList) {
			if (sv.serviceName.equals(serviceName)) {
				Log.w("JNIService", String.format("JNIServiceLib.regService Failed, already registed, name : %s", serviceName));
				return sv.cls;
			}
		}

		return null;
	}

	/**
	 * Replaces the named service's update callback; an unregistered name gets a warning and -1.
	 */
	public static int regUserUpdate(String serviceName, JNIServiceUserUpdate cb) {
		for (JNIServiceReg sv : serviceList) {
			if (sv.serviceName.equals(serviceName)) {
				sv.usrUpd = cb;
				return 0;
			}
		}

		Log.w("JNIService", String.format("JNIServiceLib.regUserUpdate Failed, no service, name : %s", serviceName));
		return -1;
	}

	/**
	 * An existing event entry has its callback replaced, so this method keeps at most one entry
	 * per event name; otherwise a new entry is appended. Both paths enable native delivery for the
	 * handle and return 0. An unknown service name returns -1 without logging.
	 */
	public static int regEventCallback(String serviceName, String eventName, JNIServiceCallback cb) {
		for (JNIServiceReg sv : serviceList) {
			if (sv.serviceName.equals(serviceName)) {
				for (JNIEventCallbackReg ev : sv.eventList) {
					if (ev.eventName.equals(eventName)) {
						ev.cb = cb;
						setEventCallback(sv.handle, eventName);
						return 0;
					}
				}

				JNIEventCallbackReg cur = new JNIEventCallbackReg(eventName, cb);
				sv.eventList.add(cur);
				setEventCallback(sv.handle, eventName);
				return 0;
			}
		}

		return -1;
	}

}
