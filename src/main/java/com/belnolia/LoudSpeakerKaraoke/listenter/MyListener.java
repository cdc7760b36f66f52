/*
 * Message ids and a reload delay shared by listeners, plus two notification callbacks: one takes
 * only a type, the other also carries an object and a description.
 */
package com.belnolia.LoudSpeakerKaraoke.listenter;

public interface MyListener {
	public final static int MSG_ID_ERROR_CODE = 1;
	public final static int MSG_ID_ERROR_STRING = 2;
	public final static int MSG_ID_DATA_READY = 10;
	public final static int MSG_ID_SHOW_INFO = 20;
	/**
	 * Ten seconds, in milliseconds.
	 */
	public final static int DELAY_TO_RELOAD = 10*1000;
	public final static int MSG_ID_RELOAD = 31;
	public final static int MSG_ID_MEDIACODEC_STOP = 20000;

	public abstract void onMsgNotify(int type);

	public abstract void onMsgNotify(int type, Object object, String sDesc);

}
