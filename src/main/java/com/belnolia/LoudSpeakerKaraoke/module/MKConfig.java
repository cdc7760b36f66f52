/*
 * Thin static front over a native configuration handle (a JNIService named "config"): each method
 * becomes an exec command string with one parameter and returns its integer result. Reading a
 * string takes two steps, exec "getstrvalue" and then fetch the "value" event parameter. Setters
 * first stage option and value with setCmdPara and then exec with a null parameter.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import com.belnolia.LoudSpeakerKaraoke.jni.JNIService;

public class MKConfig 
{
	private static String m_name = "config";
	public static JNIService m_hdle = new JNIService(m_name);
	
	private static String m_cmdSave = "save";
	private static String m_cmdLoad = "load";
	private static String m_cmdUnload = "unload";
	
	private static String m_cmdGetValue = "getvalue";
	private static String m_cmdGetMaxValue = "getmaxvalue";
	private static String m_cmdGetMinValue = "getminvalue";
	private static String m_cmdGetStrValue = "getstrvalue";
	
	
	private static String m_cmdSetValue = "setvalue";
	private static String m_cmdSetStrValue = "setstrvalue";
	
	private static String m_paraSave = "1";
	private static String m_paraNoSave = "0";
	
	private static String m_paraValue = "value";
	
	public static String m_valueOn = "on";
	public static String m_valueOff = "off";
	
	public static int save()
	{
		return m_hdle.exec(m_cmdSave, "");
	}
	
	public static int load(String filePath)
	{
		return m_hdle.exec(m_cmdLoad, filePath);
	}
	
	public static int unload(boolean save)
	{
		// "1" asks the native side to save before unloading, "0" discards the changes.
		if(save == true)
		{
			return m_hdle.exec(m_cmdUnload, m_paraSave);
		}
		else
		{
			return m_hdle.exec(m_cmdUnload, m_paraNoSave);
		}
	}
	
	public static int getValue(String option)
	{
		return m_hdle.exec(m_cmdGetValue, option);
	}
	
	public static int getMaxValue(String option)
	{
		return m_hdle.exec(m_cmdGetMaxValue, option);
	}
	
	public static int getMinValue(String option)
	{
		return m_hdle.exec(m_cmdGetMinValue, option);
	}
	
	public static String getStringValue(String option)
	{
		String ret = null;
		// Only a result of 0 counts as success; any other result makes this return null.
		if(m_hdle.exec(m_cmdGetStrValue, option) == 0)
		{
			ret = m_hdle.getEventParaValue(m_cmdGetStrValue, m_paraValue);
		}
		
		return ret;
	}
	
	public static boolean checkIntValue(String option, int value)
	{
		// Compares the raw exec result, which is the value getValue returns.
		return getValue(option) == value;
	}

	public static boolean checkStringValue(String option, String value)
	{
		String ret = getStringValue(option);
		if(ret != null)
		{
			// A failed read gives false instead of throwing; value itself must not be null.
			return value.equals(ret);
		}
		else
		{
			return false;
		}		
	}
	
	public static int setValue(String option, int value)
	{
		// The staged option and value are what exec uses, so exec gets null as its own parameter.
		m_hdle.setCmdPara(m_cmdSetValue, option, String.valueOf(value));
		return m_hdle.exec(m_cmdSetValue, null);
	}
	
	public static int setStringValue(String option, String value)
	{
		m_hdle.setCmdPara(m_cmdSetStrValue, option, value);
		return m_hdle.exec(m_cmdSetStrValue, null);
	}
}
