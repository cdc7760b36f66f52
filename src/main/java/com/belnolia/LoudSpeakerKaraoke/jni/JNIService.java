/*
 * Wraps one native service handle. The constructor creates the native service and registers this
 * object in the static registry under its name. Most other methods forward to a native call on the
 * stored handle. Callback registration instead goes through the registry by service name, so it
 * succeeds only after create has registered the service. After destroy the handle is zero, and
 * later forwarding calls pass that zero to native code.
 */
package com.belnolia.LoudSpeakerKaraoke.jni;

import android.util.Log;

public class JNIService
{
	public JNIService(String name)
	{
		create(name);
	}

	/**
	 * Native handle returned by create; zero means creation failed or destroy has run.
	 */
	private int jnihdle;
	private String serviceName;

	/**
	 * Looks up an already registered service by name; returns null when none is registered.
	 */
	public static JNIService findClass(String name)
	{
		return JNIServiceLib.findService(name);
	}

	/**
	 * On a zero handle the service is only logged, not registered, so later callback registration
	 * under this name returns -1. A non-zero handle whose name is already registered is not added
	 * again: regService logs and returns -1, but that result is ignored here.
	 */
	public int create(String name)
	{
		serviceName = name;
		jnihdle = JNIServiceLib.create(name);

		if (jnihdle == 0)
			Log.w("JNIService", String.format("JNIServiceLib.init Failed, name : %s", name));
		else
			JNIServiceLib.regService(jnihdle, serviceName, this);

		return jnihdle;
	}

	/**
	 * The handle is cleared after the native destroy, but the registry entry in JNIServiceLib
	 * keeps the old handle and name, so the name stays registered.
	 */
	public int destroy()
	{
		int ret = JNIServiceLib.destroy(jnihdle);
		jnihdle = 0;
		return ret;
	}

	/**
	 * Stores cb in the registry under this service's name and the event name, replacing any
	 * earlier callback for that event, and turns on native delivery of the event.
	 */
	public int setEventCallback(String eventName, JNIServiceCallback cb)
	{
		return JNIServiceLib.regEventCallback(serviceName, eventName, cb);
	}

	/**
	 * Sets the single per-service update callback that JNIServiceLib.userUpdate calls; a later
	 * call replaces it.
	 */
	public int setUserUpdate(JNIServiceUserUpdate cb)
	{
		return JNIServiceLib.regUserUpdate(serviceName, cb);
	}

	public int exec(String cmd, String para)
	{
		return JNIServiceLib.exec(jnihdle, cmd, para);
	}

	public int sync(String cmd, String para)
	{
		return JNIServiceLib.sync(jnihdle, cmd, para);
	}

	public int queryEvent(String event)
	{
		return JNIServiceLib.queryEvent(jnihdle, event);
	}

	public int pushEvent(String event, int result)
	{
		return JNIServiceLib.pushEvent(jnihdle, event, result);
	}

	public int fireEvent(String event)
	{
		return JNIServiceLib.fireEvent(jnihdle, event);
	}

	public int clearEvents()
	{
		return JNIServiceLib.clearEvents(jnihdle);
	}

	public int setCmdPara(String cmd, String para, String value)
	{
		return JNIServiceLib.setCmdPara(jnihdle, cmd, para, value);
	}

	public String getCmdParaValue(String cmd, String para)
	{
		return JNIServiceLib.getCmdParaValue(jnihdle, cmd, para);
	}

	public String getCmdParaValueAt(String cmd, int pos)
	{
		return JNIServiceLib.getCmdParaValueAt(jnihdle, cmd, pos);
	}

	public int getCmdParaCount(String cmd)
	{
		return JNIServiceLib.getCmdParaCount(jnihdle, cmd);
	}

	public int removeCmdPara(String cmd, String para)
	{
		return JNIServiceLib.removeCmdPara(jnihdle, cmd, para);
	}

	public int clearCmdPara(String cmd)
	{
		return JNIServiceLib.clearCmdPara(jnihdle, cmd);
	}

	public int setEventPara(String event, String para, String value)
	{
		return JNIServiceLib.setEventPara(jnihdle, event, para, value);
	}

	public String getEventParaValue(String event, String para)
	{
		return JNIServiceLib.getEventParaValue(jnihdle, event, para);
	}

	public String getEventParaValueAt(String event, int pos)
	{
		return JNIServiceLib.getEventParaValueAt(jnihdle, event, pos);
	}

	public int getEventParaCount(String event)
	{
		return JNIServiceLib.getEventParaCount(jnihdle, event);
	}

	public int removeEventPara(String event, String para)
	{
		return JNIServiceLib.removeEventPara(jnihdle, event, para);
	}

	public int clearEventPara(String event)
	{
		return JNIServiceLib.clearEventPara(jnihdle, event);
	}

	public int setThread(int onoff)
	{
		return JNIServiceLib.setThread(jnihdle, onoff);
	}

	public int update(int timeElapsed)
	{
		return JNIServiceLib.update(jnihdle, timeElapsed);
	}
}
