/*
 * Shared constants: song category codes numbered in a row from 0, action name strings, and numeric
 * limits.
 */
package com.belnolia.utils;

public class MKConstants {
	//General song type
	public static final int NEW_SONG_TYPE = 0;
	/**
	 * Each type is the previous one plus one, so NEW is 0, HOT is 2 and LOCAL is 8; inserting a
	 * type renumbers all later ones.
	 */
	public static final int RECOMEND_SONG_TYPE = NEW_SONG_TYPE + 1;
	public static final int HOT_SONG_TYPE = RECOMEND_SONG_TYPE + 1;
	public static final int HISTORY_SONG_TYPE = HOT_SONG_TYPE + 1;
	public static final int CHILDREN_SONG_TYPE = HISTORY_SONG_TYPE + 1;
	//累卡内部类型
	public static final int OPERA_SONG_TYPE = CHILDREN_SONG_TYPE + 1;
	public static final int REVOLUTION_SONG_TYPE = OPERA_SONG_TYPE + 1;
	public static final int FOLK_SONG_TYPE = REVOLUTION_SONG_TYPE + 1;
	public static final int LOCAL_SONG_TYPE = FOLK_SONG_TYPE + 1;
	//custom action
	public static final String AREADY_VIEW_REFRESH_ACTION = "aready.view.refresh.action";
	public static final String REFRESH_OWN_SONG_ACTION = "own.song.refresh.action";
	public static final String PATH_SELECT_REFRESH_ACTION = "path.select.refresh.action";
	public static final String PATH_SELECT_FINISH_ACTION = "path.select.finish.action";
    //kkedev插件安装
    public static final String KKEDEV_PLUGIN = "path.kkedev.plugin";
    //kkedev插件卸载
    public static final String KKEDEV_PLUGOUT = "path.kkedev.plugout";
    //USB storage state change
    public static final String USB_STORAGE_CHANGE = "path.usb.storagechange.action";

	//constants
	public static final String CATEGORY_TYPE = "SONG_CATEGORY_TYPE";
    public static final int INPUT_LATENCY = 200;
    /**
     * Local song ids run from 1,000,000 to 99,999,999, and both bounds fit in an int.
     */
    public static final int LOCALSONG_ID_MIN = 1000000;
    public static final int LOCALSONG_ID_MAX = 99999999;
}
