/*
 * Starts activities by integer form ID and packs the caller's form ID and labelled extras into the
 * intent's Bundle. registerform pairs form IDs with activity classes in two parallel static lists.
 * choiceClass looks a form ID up in those lists, so a form must be registered before it is
 * started; otherwise the intent has no target class. The lists are static but the constructor
 * replaces them, so creating a new manager drops all earlier registrations. m_LastActivityId
 * belongs to each instance; it blocks a second start of a player form, and both back methods reset
 * it.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.belnolia.utils.MKLog;

import java.util.ArrayList;

public class MKActivityManager {
	private final static String TAG = "MKActivityManager";
	/**
	 * Key of the MKUserActivityInfo list that tells the receiver which labels were sent and what
	 * type each one has.
	 */
	public final static String muserinfo_label = "USER_LABEL";                 //接口参数标签
	/**
	 * Key of the source form ID; backToLastActivity reads it back from the current intent.
	 */
	private final static String mlast_activity_label = "LAST_ACTVITY";         //跳转页面备注LEBEL标签
	public static int FormID_MKActivityPlayer = 0;                           //播放试唱页面
	public static int FormID_MKActivitySetting = 1;                          //首页手机设置
	public static int FormID_ActivityMain = 2;                          //首页
	public static int FormID_MKActivityPlayerKK = 3;                           //播放试唱页面
	
	public static int FormID_ActivityOwnSongHalf = 4;                          //自动展开已唱歌曲
	public static int FormID_ActivityOwnSong = 5;                          //历史页面
	public static int FormID_ActivitySongSearch = 6;                          //页面
	public static int FormID_ActivitySongList = 7;                          //点歌页面
	public static int FormID_ActivityMyRecord = 8;                          //历史页面
	public static int FormID_ActivityRandomListen = 9;                          //随便听听页面
	public static int FormID_ActivityMyNotice = 10;                          //消息中心页面
	public static int FormID_ActivityUsbDetect = 11;                          //U 盘识别页面
	public static int FormID_MKActivityAudioProcessHalf = 30;                          //头戴式
	public static int FormID_ActivityInProgressEventDetail = 20;                          //进行中话题详情页面
	public static int FormID_ActivityHistoryEventDetail = 21;                          //已完结话题详情页面
	public static int FormID_ActivityNewestUpload = 22;                          //最近上传
	public static int FormID_ActivityWorks = 23;                          //作品
	public static int FormID_ActivityRankList = 24;                          //热播榜
	public static int FormID_ActivityChorus = 25;                          //合唱
	public static int FormID_ActivityMyWork = 26;                          //我的作品
	public static int FormID_ActivityMyCollect = 27;                          //我的收藏
	public static int FormID_ActivityChorusLaunched = 28;                          //我的合唱发起
	public static int FormID_ActivityClassicRecommend = 29;                          //经典推荐上传页面
	/**
	 * IDs 53 to 60 form a contiguous range turned into SONG_CATEGORY_TYPE 0 to 7; 61 lies outside
	 * that range and gets no category extra.
	 */
	public static int FormID_ActivitySongCategory_new = 53;//最近新歌
	public static int FormID_ActivitySongCategory_recommand = 54;//经典推荐
	public static int FormID_ActivitySongCategory_hot = 55;//最近热播
	public static int FormID_ActivitySongCategory_history = 56;//历史经典
	public static int FormID_ActivitySongCategory_child = 57;//儿歌启蒙
	public static int FormID_ActivitySongCategory_opera = 58;//戏剧专区
	public static int FormID_ActivitySongCategory_revolution = 59;//建国60周年
	public static int FormID_ActivitySongCategory_folk = 60;//民族风情
	public static int FormID_ActivitySongCategory_local = 61;//本地歌单
	public static int FormID_ActivityCmpSing = 71;//比赛演唱
	public static int FormID_ActivityCmpSharesongList = 72;//比赛分享演唱列表
	public static int FormID_ActivityNetSearch = 73;//网络歌曲搜索
	/**
	 * Destination of the last guarded startActivity call; -1 means none, so the next player start
	 * is allowed.
	 */
	private int m_LastActivityId = -1;
	/**
	 * One extra to pass; startActivity uses only the first non-null payload, checked in the order
	 * string, parcelable, then parcelable array.
	 */
	public static class MKActivityInfo{
		/**
		 * 参数标签、目前可选的标签muserinfo_label = "USER_LABEL"
		 */
		public String label;
		/**
		 * 文字
		 */
		public String info_string;
		/**
		 * 存储实现Parcelable的实例, 用于读写Parcel容器的数据。
		 */
		public Parcelable info_parcelable;
		/**
		 * 实现Parcelable对象的数组,用于读写Parcel容器的数据。
		 */
		public Parcelable[] info_parcelablearray;
	};
	public MKActivityManager(){
		mlayoutid = new ArrayList<Integer>();
		mlayoutid.clear();
		mclassid = new ArrayList<Class>();
		mclassid.clear();
	}
	/**
	 * Example: FormID 55 gives 55 - 53 = 2 as SONG_CATEGORY_TYPE; 61 or 30 leave the intent
	 * unchanged.
	 */
	public void AddExtraConvertForCatology(int FormID, Intent tIntent){
		if(FormID >= FormID_ActivitySongCategory_new && FormID <= FormID_ActivitySongCategory_folk){
			int MKConstantsid = FormID - FormID_ActivitySongCategory_new;
			tIntent.putExtra("SONG_CATEGORY_TYPE", MKConstantsid);
		}
	}
	/**
	 * Always saves the source ID and keeps the default transition animation; it skips the
	 * repeat-player check and leaves m_LastActivityId untouched.
	 */
	public void jumpActivity(Activity a, int src_id, int des_id, ArrayList<MKActivityInfo> info){
		startActivity(a, src_id, des_id, info, 1, true);
	}
	public void startActivity(Activity a, int src_id, int des_id, ArrayList<MKActivityInfo> info){
		// A second start of the same player form in a row is only logged; any other destination,
		// or a back call in between, lets it through.
		if(des_id == m_LastActivityId && (des_id == FormID_MKActivityPlayer || des_id == FormID_MKActivityPlayerKK)){
			MKLog.w("MKActivityManager", "startActivity error, des_id=" + des_id + " src_id=" + src_id);
		}else{
			m_LastActivityId = des_id;
			startActivity(a, src_id, des_id, info, 1, false);
		}
	}
	/**
	 * savelastform 1 stores src_id under LAST_ACTVITY; isjump false turns off the transition
	 * animation.
	 */
	public void startActivity(Activity a, int src_id, int des_id, ArrayList<MKActivityInfo> info, int savelastform, boolean isjump){
		Intent tIntent = new Intent();
		AddExtraConvertForCatology(des_id, tIntent);
		// If des_id is not registered, no component is set.
		choiceClass(a, tIntent, des_id);
		
  		Bundle bundle = new Bundle();
		if(savelastform==1) {
  			bundle.putInt(mlast_activity_label, src_id);
		}
		MKLog.w("MKActivityManager", "startActivity 00000");
		// With null info no USER_LABEL list is added, so receivers must handle its absence.
		if(info!=null){
			MKLog.w("MKActivityManager", "startActivity 11111");
			ArrayList<MKUserActivityInfo> tall = new ArrayList<MKUserActivityInfo>();
			for(MKActivityInfo tinfo : info) {
				// Entries with a null label, or with every payload null, are dropped and also left
				// out of the type list.
				if(tinfo.label == null){
					continue;
				}
				if(tinfo.info_string != null){
					bundle.putString(tinfo.label, tinfo.info_string);
					MKUserActivityInfo t = new MKUserActivityInfo();
					t.setlabel(tinfo.label);
					t.setinfotype(MKUserActivityInfo.userinfostring);
					tall.add(t);
				}else if(tinfo.info_parcelable != null){
					bundle.putParcelable(tinfo.label, tinfo.info_parcelable);
					MKUserActivityInfo t = new MKUserActivityInfo();
					t.setlabel(tinfo.label);
					t.setinfotype(MKUserActivityInfo.userinfoparcelable);
					tall.add(t);
				}else if(tinfo.info_parcelablearray != null){
					bundle.putParcelableArray(tinfo.label, tinfo.info_parcelablearray);
					MKUserActivityInfo t = new MKUserActivityInfo();
					t.setlabel(tinfo.label);
					t.setinfotype(MKUserActivityInfo.userinfoparcelablearray);
					tall.add(t);
				}
			}
			MKLog.w("MKActivityManager", "startActivity 55555 tall = " + tall);
			// Lets the receiver learn which keys hold which type without knowing them ahead of
			// time.
			bundle.putParcelableArrayList(muserinfo_label, tall); 
		}
		tIntent.putExtras(bundle);
		// The same intent is also broadcast right after the activity is started.
		a.startActivity(tIntent);
		a.sendBroadcast(tIntent);
		if(isjump == false){
			a.overridePendingTransition(0, 0);
		}
	}
	/**
	 * Reads the source form ID saved by startActivity; if LAST_ACTVITY is missing getInt yields 0,
	 * which is FormID_MKActivityPlayer. The intent's extras must be non-null or getExtras().getInt
	 * fails. The current activity is finished with no animation, so the screen below it on the
	 * back stack shows again.
	 */
	public void backToLastActivity(Activity a, int src_id){
		m_LastActivityId = -1;
		MKLog.debug("backToLastActivity 00000");
		int m_last_activity_id = a.getIntent().getExtras().getInt(mlast_activity_label);
		Intent tIntent = new Intent(Intent.ACTION_PICK);
		AddExtraConvertForCatology(m_last_activity_id, tIntent);
		choiceClass(a, tIntent, m_last_activity_id);
		MKLog.debug("backToLastActivity 11111 m_last_activity_id = " + m_last_activity_id);
		try {
			MKLog.debug("backToLastActivity 22222");
			a.finish();
			a.overridePendingTransition(0, 0);
			m_last_activity_id=src_id;
			MKLog.debug("backToLastActivity 33333");
		} catch (ActivityNotFoundException e) {
			MKLog.e("MKActivityManager", "backToLastActivity not use m_last_activity_id = " + m_last_activity_id);
			e.printStackTrace();
		}
	}
	/**
	 * Clears the repeat guard, finishes the caller, then starts the given intent.
	 */
	public void backToActivity(Activity a, int src_id, Intent intent){
		m_LastActivityId = -1;
		MKLog.debug("backToActivity 00000");
		a.finish();
		a.startActivity(intent);
	}
	
	/**
	 * Index i of both lists forms one pair; if an ID is registered twice, the earlier class wins
	 * because choiceClass stops at the first match.
	 */
	public void registerform(int layoutid, Class classid){
		mlayoutid.add(layoutid);
		mclassid.add(classid);
	}
	
	private static ArrayList<Integer> mlayoutid;
	private static ArrayList<Class> mclassid;
		
	private void choiceClass(Activity a, Intent tIntent, int id){
		// Linear scan; an unmatched id leaves tIntent untouched.
		for(int i=0; i<mlayoutid.size(); i++){
			if(id == mlayoutid.get(i)){
				tIntent.setClass(a, mclassid.get(i));
				break;
			}
		}
	}
	
	
	/**
	 * Parcelable record of one extra's label and payload type (0 string, 1 parcelable, 2
	 * parcelable array), sent in the USER_LABEL list.
	 */
	public static class MKUserActivityInfo implements Parcelable{
		/**
		 * 文字类型
		 */
		public final static int userinfostring = 0;
		/**
		 * Parcelable类型
		 */
		public final static int userinfoparcelable = 1;
		/**
		 * Parcelable数组类型
		 */
		public final static int userinfoparcelablearray = 2;
		/**
		 * 参数标签
		 */
		String label;
		/**
		 * 参数类型
		 */
		int type;
		public void setlabel(String tisfocus){
			label = tisfocus;
		}
		public String getlabel(){
			return label;
		}
		public void setinfotype(int tisfocus){
			type = tisfocus;
		}
		public int getinfotype(){
			return type;
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Write order must match the read order in createFromParcel: label first, then type.
			dest.writeString(label);
			dest.writeInt(type);
		}
		public static final Parcelable.Creator<MKUserActivityInfo> CREATOR = new Parcelable.Creator<MKUserActivityInfo>() {
			@Override
			public MKUserActivityInfo[] newArray(int size) {
				return new MKUserActivityInfo[size];
			}
			@Override
			public MKUserActivityInfo createFromParcel(Parcel source) {
				MKUserActivityInfo mBook = new MKUserActivityInfo();
				mBook.label = source.readString();
				mBook.type = source.readInt();
				return mBook;
			}
		};
	}
}
