/*
 * Starts player screens by building lists of label/value pairs (MKActivityInfo) and passing them
 * to the activity manager from MKActivityEntry, together with a FormID constant for the target
 * screen. The short entry points delegate. The first three call PlayNetSong, whose isKK argument
 * chooses the KK player, the random-listen screen or the normal player. PlayMyRecSong forwards
 * unchanged to PlayRecSong. Numbers are sent as decimal strings built with "" + value. The label
 * strings are the contract with the receiving screen, so a renamed label must be renamed there
 * too.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.app.Activity;

import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;

import java.util.ArrayList;

public class IMKPlayerInterface {

	/**
	 * Sends null for the recording and cache paths; PlayNetSong still adds those labels with null
	 * values.
	 */
	public static void PlayKKSelectSong(int mainID, Activity parentActivity, String urlpath, int playindex, int sharindex){
		PlayNetSong(mainID, parentActivity, urlpath, null, null, 1, playindex,sharindex);	//isKK = 1, kk listen
	}
	
	
	/**
	 * No song path is given: the SONGPATH entry holds null and both indexes are 0.
	 */
	public static void PlayRandomListen(int mainID, Activity parentActivity){
		PlayNetSong(mainID, parentActivity, null,null, null, 2, 0,0);	//isKK = 2, rand listen
	}

	/**
	 * Despite the name, this sends play type "normal" to the plain player with both indexes at -1.
	 * The overload below sends "together" instead.
	 */
	public static void PlayMyTogetherSong(int mainID, Activity parentActivity, String songpath){
		PlayNetSong(mainID, parentActivity, songpath,null, null, 0, -1,-1);	//isKK = 0, local&net song
	}
	
	/**
	 * Pure pass-through to PlayRecSong with the same argument order.
	 */
	public static void PlayMyRecSong(int mainID, Activity parentActivity,  int songIndex, int recIndex, int accomVol, int vocalVol, int echo, int reverb, 
			int tone, String songpath, String recpath, int duetFrom){
		PlayRecSong(mainID, parentActivity, songIndex, recIndex, accomVol,  vocalVol,  echo,  reverb,tone,songpath, recpath, duetFrom);
	}
	/**
	 * Builds seven entries: play type "together", command "play", song index, song name, share URL
	 * as the song path, share index and user name. No SONGPATHTYPE entry is sent. songName and
	 * userName pass through as given, so they may be null.
	 */
	public static void PlayMyTogetherSong(int mainID, Activity parentActivity, int songIndex, String songName, int sharesongIndex, String sharesongUrl, String userName){
		ArrayList<MKActivityManager.MKActivityInfo> m_activityInfoList = new ArrayList<MKActivityManager.MKActivityInfo>();
	
		MKActivityManager.MKActivityInfo activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_PLAYTYPE";
		activityInfo.info_string = "together";

		m_activityInfoList.add(activityInfo);
		
		MKActivityManager.MKActivityInfo activityInfo1 = new MKActivityManager.MKActivityInfo();	
		activityInfo1.label = "MK_MSG_CUR_PLAYCMD";
		activityInfo1.info_string = "play";

		m_activityInfoList.add(activityInfo1);
		
		MKActivityManager.MKActivityInfo activityInfo2 = new MKActivityManager.MKActivityInfo();	
		activityInfo2.label = "MK_MSG_CUR_PLAYINDEX";
		activityInfo2.info_string = "" + songIndex;

		m_activityInfoList.add(activityInfo2);
		MKActivityManager.MKActivityInfo activityInfo3 = new MKActivityManager.MKActivityInfo();	
		activityInfo3.label = "MK_MSG_CUR_PLAYNAME";
		activityInfo3.info_string = songName;

		m_activityInfoList.add(activityInfo3);
		
		
		MKActivityManager.MKActivityInfo activityInfo4 = new MKActivityManager.MKActivityInfo();	
		activityInfo4.label = "MK_MSG_CUR_SONGPATH";
		activityInfo4.info_string = sharesongUrl;

		m_activityInfoList.add(activityInfo4);
		
		MKActivityManager.MKActivityInfo activityInfo5 = new MKActivityManager.MKActivityInfo();	
		activityInfo5.label = "MK_MSG_CUR_PLAYSHAREINDEX";
		activityInfo5.info_string = "" +sharesongIndex;

		m_activityInfoList.add(activityInfo5);
		
		MKActivityManager.MKActivityInfo activityInfo6 = new MKActivityManager.MKActivityInfo();	
		activityInfo6.label = "MK_MSG_CUR_USERNAME";
		activityInfo6.info_string = userName;

		m_activityInfoList.add(activityInfo6);
		
		// Always opens the normal player form.
		MKActivityEntry.getActivityManagerMethod().startActivity(parentActivity, mainID, MKActivityManager.FormID_MKActivityPlayer, m_activityInfoList); 
	}
	/**
	 * Sends only the play type and command, with no path, name or index.
	 */
	public static void PlayNextSong(int mainID, Activity parentActivity){
		ArrayList<MKActivityManager.MKActivityInfo> m_activityInfoList = new ArrayList<MKActivityManager.MKActivityInfo>();
	
		MKActivityManager.MKActivityInfo activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_PLAYTYPE";
		activityInfo.info_string = "normal";

		m_activityInfoList.add(activityInfo);
		
		MKActivityManager.MKActivityInfo activityInfo1 = new MKActivityManager.MKActivityInfo();	
		activityInfo1.label = "MK_MSG_CUR_PLAYCMD";
		activityInfo1.info_string = "play";

		m_activityInfoList.add(activityInfo1);
		
		MKActivityEntry.getActivityManagerMethod().startActivity(parentActivity, mainID, MKActivityManager.FormID_MKActivityPlayer, m_activityInfoList); 
	}
	/**
	 * The play type comes from the caller. The RECPATH entry is added only when recpath is
	 * non-null, so the list holds 5 or 6 entries.
	 */
	public static void PlayLocalSong(int mainID, Activity parentActivity, String songpath, String recpath, String type){
		ArrayList<MKActivityManager.MKActivityInfo> m_activityInfoList = new ArrayList<MKActivityManager.MKActivityInfo>();
		m_activityInfoList.clear();
		MKActivityManager.MKActivityInfo activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_SONGPATH";
		activityInfo.info_string = songpath;
	
		m_activityInfoList.add(activityInfo);
		
		if(recpath!=null){
			MKActivityManager.MKActivityInfo activityInfo1 = new MKActivityManager.MKActivityInfo();	
			activityInfo1.label = "MK_MSG_CUR_RECPATH";
			activityInfo1.info_string = recpath;
		
			m_activityInfoList.add(activityInfo1);
		}
		// A new MKActivityInfo must be created before setting the next label. Reusing the old
		// object would change the entry already added to the list.
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_PLAYTYPE";
		activityInfo.info_string = type;
	
		m_activityInfoList.add(activityInfo);
		
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_SONGPATHTYPE";
		activityInfo.info_string = "local";
	
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_PLAYCMD";
		activityInfo.info_string = "play";

		m_activityInfoList.add(activityInfo);
		
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_PLAYNAME";
		// The song name goes out as an empty string, not null.
		activityInfo.info_string = "";
	
		m_activityInfoList.add(activityInfo);
		
		
		MKActivityEntry.getActivityManagerMethod().startActivity(parentActivity, mainID, MKActivityManager.FormID_MKActivityPlayer, m_activityInfoList); 
	}
	/**
	 * Always sends 14 entries, including RECPATH even when recpath is null. The mixer values go
	 * out as decimal strings. For example, echo 5 becomes "5" and tone -2 becomes "-2".
	 */
	public static void PlayRecSong(int mainID, Activity parentActivity,  int songindex, int recIndex, int accomVol, int vocalVol, int echo, int reverb, 
			int tone, String songpath, String recpath, int duetFrom){
		ArrayList<MKActivityManager.MKActivityInfo> m_activityInfoList = new ArrayList<MKActivityManager.MKActivityInfo>();
		
		m_activityInfoList.clear();
		MKActivityManager.MKActivityInfo activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_SONGPATH";
		activityInfo.info_string = songpath;
	
		m_activityInfoList.add(activityInfo);		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_RECPATH";
		activityInfo.info_string = recpath;
		
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_PLAYTYPE";
		// Marks this as playback of a recording rather than a plain song.
		activityInfo.info_string = "playrec";
	
		m_activityInfoList.add(activityInfo);		
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_SONGPATHTYPE";
		activityInfo.info_string = "local";
	
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_PLAYCMD";
		activityInfo.info_string = "play";

		m_activityInfoList.add(activityInfo);		
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_PLAYNAME";
		activityInfo.info_string = "";
	
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_PLAYINDEX";
		activityInfo.info_string = ""+songindex;
	
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_RECINDEX";
		activityInfo.info_string = ""+recIndex;
	
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_RECACCOMVOL";
		activityInfo.info_string = ""+accomVol;
	
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_RECVOCALVOL";
		activityInfo.info_string = ""+vocalVol;
	
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_RECECHO";
		activityInfo.info_string = ""+echo;
	
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_RECREVERB";
		activityInfo.info_string = ""+reverb;
	
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_RECTONE";
		activityInfo.info_string = ""+tone;
	
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_RECDUET";
		activityInfo.info_string = ""+duetFrom;
	
		m_activityInfoList.add(activityInfo);
		
		MKActivityEntry.getActivityManagerMethod().startActivity(parentActivity, mainID, MKActivityManager.FormID_MKActivityPlayer, m_activityInfoList); 
	}
	/**
	 * Always sends 9 entries, with play type "normal" and path type "net". The recording and cache
	 * path entries are present even when their values are null.
	 */
	public static void PlayNetSong(int mainID, Activity parentActivity, 
			String urlpath, String recpath, String savesongcache, int isKK, int songindex, int shareindex){
		ArrayList<MKActivityManager.MKActivityInfo> m_activityInfoList = new ArrayList<MKActivityManager.MKActivityInfo>();
		
		m_activityInfoList.clear();
		MKActivityManager.MKActivityInfo activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_SONGPATH";
		activityInfo.info_string = urlpath;
	
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_RECPATH";
		activityInfo.info_string = recpath;
		
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_SONGCACHEPATH";
		activityInfo.info_string = savesongcache;
		
		m_activityInfoList.add(activityInfo);
		
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_PLAYTYPE";
		activityInfo.info_string = "normal";
	
		m_activityInfoList.add(activityInfo);
		
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_SONGPATHTYPE";
		activityInfo.info_string = "net";
	
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_PLAYCMD";
		activityInfo.info_string = "play";

		m_activityInfoList.add(activityInfo);
		
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_PLAYNAME";
		activityInfo.info_string = "";
	
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_PLAYINDEX";
		activityInfo.info_string = ""+songindex;
	
		m_activityInfoList.add(activityInfo);
		
		activityInfo = new MKActivityManager.MKActivityInfo();	
		activityInfo.label = "MK_MSG_CUR_PLAYSHAREINDEX";
		activityInfo.info_string = ""+shareindex;
	
		m_activityInfoList.add(activityInfo);
		// isKK 1 opens the KK player and 2 opens the random-listen screen. Any other value, such
		// as 0 or -1, opens the normal player.
		if(isKK ==1)
			MKActivityEntry.getActivityManagerMethod().startActivity(parentActivity, mainID, MKActivityManager.FormID_MKActivityPlayerKK, m_activityInfoList); 
		else if(isKK == 2)
			MKActivityEntry.getActivityManagerMethod().startActivity(parentActivity, mainID, MKActivityManager.FormID_ActivityRandomListen, m_activityInfoList); 
		else
			MKActivityEntry.getActivityManagerMethod().startActivity(parentActivity, mainID, MKActivityManager.FormID_MKActivityPlayer, m_activityInfoList); 
	}
	
}
