/*
 * Handles click, focus and key events for banner buttons laid out in pages of a scroll container.
 * A click opens the screen or starts the playback chosen by the banner's action code. When a
 * button gains focus, its page is laid out if IndexBanner allows focus there. Losing focus
 * schedules a 30 ms delayed page reset, and a new focus within that time cancels it. Left and
 * right at the edge of a page move to the neighbouring page, down goes to an optional listener,
 * and every key-down is consumed while the container is still scrolling.
 */
package com.belnolia.LoudSpeakerKaraoke.listenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.belnolia.LoudSpeakerKaraoke.ActivityAttention;
import com.belnolia.LoudSpeakerKaraoke.ActivityCampaign;
import com.belnolia.LoudSpeakerKaraoke.ActivityChorus;
import com.belnolia.LoudSpeakerKaraoke.ActivityChorusLaunched;
import com.belnolia.LoudSpeakerKaraoke.ActivityClassicRecommend;
import com.belnolia.LoudSpeakerKaraoke.ActivityDescribe;
import com.belnolia.LoudSpeakerKaraoke.ActivityInProgressEventDetail;
import com.belnolia.LoudSpeakerKaraoke.ActivityMyCollect;
import com.belnolia.LoudSpeakerKaraoke.ActivityMyNotice;
import com.belnolia.LoudSpeakerKaraoke.ActivityMyRecord;
import com.belnolia.LoudSpeakerKaraoke.ActivityMyWork;
import com.belnolia.LoudSpeakerKaraoke.ActivityNetSongCategory;
import com.belnolia.LoudSpeakerKaraoke.ActivityNewestUpload;
import com.belnolia.LoudSpeakerKaraoke.ActivityOwnSong;
import com.belnolia.LoudSpeakerKaraoke.ActivityRankList;
import com.belnolia.LoudSpeakerKaraoke.ActivitySongBySinger;
import com.belnolia.LoudSpeakerKaraoke.ActivitySongCategory;
import com.belnolia.LoudSpeakerKaraoke.ActivitySongSearch;
import com.belnolia.LoudSpeakerKaraoke.ActivityWebView;
import com.belnolia.LoudSpeakerKaraoke.IMKConfigInterface;
import com.belnolia.LoudSpeakerKaraoke.IMKPlayerInterface;
import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKBannerButton;
import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.customview.MKScrollContainer;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.module.IndexBanner;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.util.PlaySoundPool;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;

import java.util.List;
import java.util.Map;

public class MKBannerButtonListener implements View.OnClickListener,
		View.OnFocusChangeListener,View.OnKeyListener{

	private static final String TAG = "MKBannerButtonListener";

	private Context m_Context;
	private MKScrollContainer m_ScrollContainer;
	/**
	 * Buttons indexed as [page][button]; each button's scroll index and button index give its
	 * place here, and onKey reads page sizes from it.
	 */
	private List<List<MKBannerButton>> m_BannerButtons;
	private IndexBanner m_BannerUtil;
	private PlaySoundPool m_Music;
	
	/**
	 * Optional; while null, DPAD_DOWN is not consumed.
	 */
	private OnKeyDownFocusPermittedListener m_Listener;

	/**
	 * 所有按钮的二维集合不能为空
	 */
	public MKBannerButtonListener(Context context,IndexBanner util,MKScrollContainer scroll,PlaySoundPool music, List<List<MKBannerButton>> buttons) {
		m_ScrollContainer = scroll;
		m_Music = music;
		m_BannerUtil = util;
		m_BannerButtons = buttons;
		m_Context = context;
	}

	@Override
	public void onClick(View v) {
		// The view must be an MKBannerButton, or the cast throws ClassCastException.
		MKBannerButton button = (MKBannerButton) v;
		Banner banner = button.getBanner();
		doBannerClickedTask(banner, m_Context, null);
	}

	/**
	 * 对广告轮播图进行特殊处理。
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The ad view scales between 1.0 and 1.5 on both axes: up when it gains focus, and back
		// down when it loses focus, after the border is hidden.
		if (v.getId() == R.id.ad) {
			if (hasFocus) {
				switch (v.getId()) {
				case R.id.ad:
					m_BannerUtil.adAnimation((MKNetImageView) v, 1.0f, 1.5f, 1.0f, 1.5f);
					break;
				}
			} else {
				m_BannerUtil.hideBannerBorderView();
				switch (v.getId()) {
				case R.id.ad:
					m_BannerUtil.adAnimation((MKNetImageView) v, 1.5f, 1.0f, 1.5f, 1.0f);
					break;
				}
			}
		} else if (v instanceof MKBannerButton) {

			MKBannerButton nowBtn = (MKBannerButton) v;

			int scrollIndex = nowBtn.getScrollIndex();
			int btnIndex = nowBtn.getBtnIndex();

			if (hasFocus) {
				// Cancels a pending reset posted by the button that just lost focus, so the page
				// is not reset under the newly focused button.
				m_Handler.removeMessages(1);
				
				// Sound and layout happen only when IndexBanner accepts focus for this page.
				if(m_BannerUtil.setCanFocus(scrollIndex)){

					if (IMKConfigInterface.getMainPageHasSound()) {
						if (m_Music != null) {
							m_Music.playSound();
						}
					}
					m_BannerUtil.layoutBanners(btnIndex, scrollIndex);
				}
			} else {
				// The delayed message carries the button so the handler knows which page to reset;
				// if another button gains focus within 30 ms, the message is removed.
				Message message = m_Handler.obtainMessage(1, nowBtn);
				m_Handler.sendMessageDelayed(message,30);
				m_BannerUtil.hideBannerBorderView();
			}
		}

	}

	/**
	 * Runs the delayed reset posted on focus loss: message 1 hides the border and calls
	 * allToNormal for the button's page.
	 */
	private MKHandler m_Handler = new MKHandler(){

		@Override
		public void handleMessage(Message msg) {
			MKBannerButton button =(MKBannerButton)msg.obj;
			switch(msg.what){
				case 1:
					m_BannerUtil.hideBannerBorderView();
					m_BannerUtil.allToNormal(button.getScrollIndex());
					break;
			}
		}
		
	};

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down events are handled; other actions pass through unconsumed.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}

		MKBannerButton button = null;

		button = (MKBannerButton) v;
		// Paging and down keys are handled only while overFlag is set.
		if (m_ScrollContainer.overFlag) {
			int nowScrollIndex = button.getScrollIndex();

			MyLog.i(TAG, "当前scroll下标：" + nowScrollIndex);

			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// Right on the last button of a page moves to the next page. For example, with
				// pages of 4 and 3 buttons, button 3 of page 0 goes to page 1. On the last page
				// the key is left to default handling.
				int lastIndex = m_BannerButtons.get(nowScrollIndex).size() - 1;
				if (button.getBtnIndex() == lastIndex) {
					if(nowScrollIndex < m_BannerButtons.size() - 1){
						m_BannerUtil.goToPage(nowScrollIndex, nowScrollIndex + 1);
						return true;
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				// Left on the first button moves to the previous page; on page 0 the key is not
				// consumed.
				if (button.getBtnIndex() == 0) {
					if(nowScrollIndex > 0){
						m_BannerUtil.goToPage(nowScrollIndex, nowScrollIndex - 1);
						return true;
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				Log.i(TAG, "KEYCODE_DPAD_DOWN");
				// Down is consumed only when a listener is set.
				if(m_Listener != null){
					Log.i(TAG, "m_Listener.doTask()");
					m_Listener.doTask();
					return true;
				}
			}
		} else {
			// 滚动未结束时消费按键
			return true;
		}
		
		return false;
	}

	/**
	 * Maps banner.getAction() to a target. Most codes build an Intent, and several share an
	 * activity, differing only in the SONG_CATEGORY_TYPE extra. Codes 5, 205 and 206 start
	 * playback directly and return, and for these context is cast to Activity. Unknown codes and
	 * parameter lists that are too short leave the intent null, which is only logged.
	 */
	public static void doBannerClickedTask(Banner banner,Context context, Map<String, Object> params){
	
		Intent intent = null;
		List<Object> paramsList;
		switch(banner.getAction()){
			case 1:{
				intent = new Intent(context,ActivitySongBySinger.class);
				MyLog.i(TAG,"歌星点歌");
				break;
			}
			case 2:{
				intent = new Intent(context,ActivityNetSongCategory.class);
				intent.putExtra("SONG_CATEGORY_TYPE", 1);
				break;
			}
			case 3:{
				intent = new Intent(context,ActivitySongSearch.class);
				break;
			}
			case 4:{
				intent = new Intent(context, ActivitySongCategory.class);
				intent.putExtra("SONG_CATEGORY_TYPE", 3);
				break;
			}
			case 5:
			case 205:{
				List<Object> list = banner.getActionPara();
				// Parameters are song index, song id and media URL, in that order; any other size
				// falls through to the null-intent log.
				if (list.size() == 3) {
					int songIndex = (Integer) list.get(0);
					int songid = (Integer) list.get(1);
					String media_url = (String) list.get(2);
					IMKPlayerInterface.PlayKKSelectSong(
							MKActivityManager.FormID_ActivityMain,
							(Activity) context, media_url, songid, songIndex);
					return;
				}	
				break;
			}
			case 6:{
				intent = new Intent(context,ActivityNetSongCategory.class);
				intent.putExtra("SONG_CATEGORY_TYPE", 0);
				break;
			}
			case 7:{
				intent = new Intent(context,ActivityNetSongCategory.class);
				intent.putExtra("SONG_CATEGORY_TYPE", 2);
				break;
			}
			case 8:{
				intent = new Intent(context,ActivityMyRecord.class);
				break;
			}
			case 9:{
				intent = new Intent(context,ActivityOwnSong.class);
				break;
			}
			case 11:{
				intent = new Intent(context,ActivitySongCategory.class);
				intent.putExtra("SONG_CATEGORY_TYPE", 4);
				break;
			}
			case 12:{
				intent = new Intent(context,ActivitySongCategory.class);
				intent.putExtra("SONG_CATEGORY_TYPE", 5);
				break;
			}
			case 13:{
				intent = new Intent(context,ActivitySongCategory.class);
				intent.putExtra("SONG_CATEGORY_TYPE", 6);
				break;
			}
			case 14:{
				intent = new Intent(context,ActivitySongCategory.class);
				intent.putExtra("SONG_CATEGORY_TYPE", 7);
				break;
			}
			case 17:{
				intent = new Intent(context,ActivityChorus.class);
				break;
			}
			case 18:{
				intent = new Intent(context,ActivitySongCategory.class);
				intent.putExtra("SONG_CATEGORY_TYPE", 8);
				break;
			}
			case 101:{
				intent = new Intent(context,ActivityMyWork.class);
				break;
			}
			case 102:{
				intent = new Intent(context,ActivityChorusLaunched.class);
				break;
			}
			case 103:{
				intent = new Intent(context,ActivityMyNotice.class);
				break;
			}
			case 104:{
				intent = new Intent(context,ActivityAttention.class);
				intent.putExtra("TYPE", "SELF");
				break;
			}
			case 105:{
				intent = new Intent(context,ActivityMyCollect.class);
				break;
			}
			case 201:{
				intent = new Intent(context,ActivityNewestUpload.class);
				break;
			}
			case 202:{
				intent = new Intent(context,ActivityRankList.class);
				break;
			}
			case 203:{
				intent = new Intent(context,ActivityCampaign.class);
				break;
			}
			case 204:{
				intent = new Intent(context,ActivityClassicRecommend.class);
				break;
			}
			case 206:{
				IMKPlayerInterface.PlayRandomListen(
						MKActivityManager.FormID_ActivityMain,
						(Activity) context);
				return;
			}
			case 301:{
				paramsList = banner.getActionPara();
				
				// The first parameter is the URL; a null or empty list opens nothing.
				if(paramsList != null && paramsList.size() > 0){
					
					String urlString = (String)paramsList.get(0);
					
					intent = new Intent(context, ActivityWebView.class);
					intent.putExtra("url", urlString);
					
				}
				break;
			}
			case 302:{
				paramsList = banner.getActionPara();
				
				if(paramsList != null && paramsList.size() > 0){
					
					String urlString = (String)paramsList.get(0);
					
					intent = new Intent(context, ActivityDescribe.class);
					intent.putExtra("url", urlString);
					
				}
				break;
			}
			case 401:{		
				paramsList = banner.getActionPara();
				
				// Needs at least five parameters: rank type, rank id, total people, picture URL
				// and end time.
				if(paramsList != null && paramsList.size() > 4){
					
					intent = new Intent(context, ActivityInProgressEventDetail.class);
					
					Bundle bundle = new Bundle();
					bundle.putInt("RankType", (Integer)paramsList.get(0));
					bundle.putInt("RankId", (Integer)paramsList.get(1));
					bundle.putInt("TotalPeople", (Integer)paramsList.get(2));
					bundle.putString("PicUrl", (String)paramsList.get(3));
					// The end time arrives as an Integer and is unboxed and widened to long for
					// the bundle.
					bundle.putLong("EndTime", (Integer)paramsList.get(4));	
					intent.putExtra("bundle", bundle);	
				}
				break;
			}
			default:{
				break;
			}
		}

		if(intent == null){
			
			MyLog.i(TAG, "没有设置意图，没有找到对应的action");
		
		}else{
	        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context, and
	        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the opened screen out of the recent-tasks
	        // list.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
	                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);  
			context.startActivity(intent);
		}
	}
	
	/**
	 * Receives DPAD_DOWN key-downs from banners once scrolling has finished; the key is consumed
	 * whenever this is called.
	 */
	public interface OnKeyDownFocusPermittedListener{
		public void doTask();
	}
	
	public void setOnKeyDownFocusPermittedListener(OnKeyDownFocusPermittedListener listener){
		m_Listener = listener;
	}
	
	/**
	 * Replaces the sound played on focus; passing null turns it off.
	 */
	public void setMusic(PlaySoundPool psp){
		m_Music = psp;
	}
}
