/*
 * One registry entry holding a service's handle, name and object, its per-event callbacks, and its
 * optional update callback, which starts null.
 */
package com.belnolia.LoudSpeakerKaraoke.jni;

import java.util.ArrayList;

public class JNIServiceReg{
	JNIService cls;
	int handle;
	String serviceName;
	ArrayList<JNIEventCallbackReg> eventList;
	JNIServiceUserUpdate usrUpd;

	public JNIServiceReg(int hdle, String name, JNIService csv) {
		cls = csv;
		handle = hdle;
		serviceName = name;
		eventList = new ArrayList<JNIEventCallbackReg>();
		usrUpd = null;
	}
}
