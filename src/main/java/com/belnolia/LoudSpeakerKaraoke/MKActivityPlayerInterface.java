/*
 * Collects the constants used around the player: Bundle keys, stop-type codes, handler message
 * codes, vocal states, refresh intervals, and the command, event and state name strings. It also
 * keeps the current vocal status in the static curvocalstatus. Each vocal method updates that
 * field, stores the matching on or off string under the vocal key through
 * MKConfigManager.saveFunc, and passes that same string to MKPlayer.setVocal. getCurPlayStatus
 * reads MKPlayer.getPlayState and caches the result in a private field. Every member is static, so
 * the vocal status is one value shared by the whole process.
 */
package com.belnolia.LoudSpeakerKaraoke;

import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;

public class MKActivityPlayerInterface {
	 /**
	  * Current vocal state, meant to hold one of the music_vocal_* values; it starts at 1, which
	  * is music_vocal_off, so the first sendCmdVocalChange switches vocals on. setVocal(int) can
	  * store any int here.
	  */
	 static public int curvocalstatus=1;
	 /**
	  * Key strings for values passed in a Bundle; the stop-type key pairs with the
	  * bundle_stoptype_int_id_* codes 0 to 3 below.
	  */
	 public final static String bundle_progress_int_id = "progress_id";
	 public final static String bundle_stoptype_int_id = "stoptype_id";
	 public final static String bundle_view_int_id     = "view_id";
	 
	 public final static int bundle_stoptype_int_id_repeat   = 0;
	 public final static int bundle_stoptype_int_id_skip     = 1;
	 public final static int bundle_stoptype_int_id_back     = 2;
	 public final static int bundle_stoptype_int_id_naturestop =3;


	 /**
	  * Every msg_ constant in this class has its own value: 1 to 14 here, then 99, 1001 to 1003,
	  * 2000 to 2005 and 3001.
	  */
	 public final static int msg_reflash_ui = 1;
	 public final static int msg_init_ui = 2;
	 public final static int msg_play_song = 3;
	 public final static int msg_play_rec = 4;
	 public final static int msg_stop_song = 5;
	 public final static int msg_init_ui_toplayer = 6;
	 public final static int msg_get_totaltime = 7;
	 public final static int msg_reflash_playbackbar = 9;
	 public final static int msg_play_nextsong = 10;
	 public final static int msg_play_started = 11;
	 public final static int msg_playrec_delay = 12;
	 public final static int msg_playmv_err = 13;
	 public final static int msg_song_downloaded = 14;
	  
	 /**
	  * Menu interaction codes, kept in the 1000s, apart from the player codes above.
	  */
	 public final static int msg_onclick_bottom_menu = 1001;
	 public final static int msg_onclick_tunning_menu = 1002;
	 public final static int msg_seekchange_tunning_menu = 1003;
	 public final static int msg_stop_activity = 99;
	 
	 /**
	  * Image-related codes, kept in the 2000s.
	  */
	 public final static int msg_image_playerrender = 2000;
	 public final static int msg_image_play = 2001;
	 public final static int msg_image_stop = 2002;
	 public final static int msg_image_downloaded = 2003;
	 public final static int msg_image_play_no_path = 2004;
	 public final static int msg_image_add = 2005;
	 
	 public final static int msg_mediacodec_stop = 3001;
	 /**
	  * setVocal(int) sends the on string only for music_vocal_on, so idle, off and follow all send
	  * off. sendCmdVocalChange treats every state other than on as off, so from follow it switches
	  * to on.
	  */
	 public final static int music_vocal_idle=-1;
	 public final static int music_vocal_on=0;
	 public final static int music_vocal_off=1;
	 public final static int music_vocal_follow=2;
	 
	 /**
	  * Refresh intervals, all in the same units; the long function interval is 2.5 times the
	  * normal one and equals the UI interval.
	  */
	 public final static int m_ui_reflash_interval = 500;
	 public final static int m_func_reflash_interval = 200;
	 public final static int m_func_reflash_interval_long = 500;

	 
	 /**
	  * Command name strings. Each command here, apart from the two changeaudioif option values,
	  * has a PLY_EVENT_ constant with the same text further down.
	  */
	 public final static String PLY_CMD_INIT       ="init";
	 public final static String PLY_CMD_PLAY       ="play";
	 public final static String PLY_CMD_STOP       ="stop";
	 public final static String PLY_CMD_PAUSE      ="pause";
	 public final static String PLY_CMD_RESUME     ="resume";
	 public final static String PLY_CMD_DEINIT     ="deinit";
	 public final static String PLY_CMD_GETSTATE   ="getstate";
    
     public final static String PLY_CMD_GETTOTALTIME="gettotaltime";
     public final static String PLY_CMD_GETSCORE    ="getscore";
     public final static String PLY_CMD_SETSCORE    ="setscore";
     
     public final static String PLY_CMD_GETPLAYTIME ="getplaytime";
     public final static String PLY_CMD_GETLYRIC    ="getlyric";
     public final static String PLY_CMD_SETLYRIC    ="setlyric";

     
     public final static String PLY_CMD_SETVOL      ="setvol";
     public final static String PLY_CMD_GETVOL      ="getvol";
     

     public final static String PLY_CMD_SETMIC      ="setmic";
     public final static String PLY_CMD_SETMUTE     ="setmute";
     public final static String PLY_CMD_SETVOCAL    ="setvocal";
     public final static String PLY_CMD_SETSTAFF    ="setstaff";
     
     /**
      * The two strings after this command are the option values defined for it.
      */
     public final static String PLY_CMD_CHANGEAUDIF    ="changeaudioif";
     public final static String PLY_CMD_CHANGEAUDIF_DEFAULT    ="default";
     public final static String PLY_CMD_CHANGEAUDIF_KKEDEV     ="kkedev";
     
     public final static String PLY_CMD_GETDERIVE    ="getderive";
     public final static String PLY_CMD_DERIVEREC    ="deriverec";
     public final static String PLY_CMD_PLAYEFFECTMUSIC    ="playeffectmusic";
     public final static String PLY_CMD_ENABLEEFFECTMUSIC    ="enableeffectmusic";
     public final static String PLY_CMD_SEEKTIME    ="seektime";
     public final static String PLY_CMD_AUTOSEEK    ="autoseek";
     public final static String PLY_CMD_VOICERECORD    ="voicerecord";
     public final static String PLY_CMD_TESTLATENCY    ="testlatency";
     public final static String PLY_CMD_SETEQTYPE    ="seteqtype";
     public final static String PLY_CMD_GETEQTYPE    ="geteqtype";
     public final static String PLY_CMD_SETEQFREQ    ="seteqfreq";
     public final static String PLY_CMD_GETEQFREQ    ="geteqfreq";
     public final static String PLY_CMD_SETFILETYPE    ="setfiletype";
     
     public final static String PLY_CMD_ENABLEEXTMIDI    ="enableextmidi";
     public final static String PLY_CMD_PLAYMIDICHEER   = "playmidicheer";
     public final static String PLY_CMD_RESETEXTMIDI   = "resetextmidi";
     public final static String PLY_CMD_SETENCODE  = "setencode";
     public final static String PLY_CMD_DEINITAUDIO  = "deinitaudio";
     public final static String PLY_CMD_INITAUDIO  = "initaudio";                  
     public final static String KK_EVNET_PAIR     ="pair";       

     /**
      * Event name strings, each with the same text as the command of matching suffix above.
      */
     public final static String PLY_EVENT_INIT     ="init";
     public final static String PLY_EVENT_PLAY     ="play";
     public final static String PLY_EVENT_STOP     ="stop";
     public final static String PLY_EVENT_DEINIT           ="deinit";
     public final static String PLY_EVENT_SETMIC           ="setmic";
     public final static String PLY_EVENT_PAUSE    ="pause";
     public final static String PLY_EVENT_RESUME   ="resume";
     public final static String PLY_EVENT_SETMUTE  ="setmute";
     public final static String PLY_EVENT_SETVOL   ="setvol";
     public final static String PLY_EVENT_SETSTAFF ="setstaff";
     public final static String PLY_EVENT_SETVOCAL ="setvocal";
     public final static String PLY_EVENT_GETVOL   = "getvol";
     public final static String PLY_EVENT_GETDERIVE        = "getderive";
     public final static String PLY_EVENT_DERIVEREC        = "deriverec";
     public final static String PLY_EVENT_AUTOSEEK         = "autoseek";
     public final static String PLY_EVENT_SEEKTIME         = "seektime";
     public final static String PLY_EVENT_PLAYEFFECTMUSIC  = "playeffectmusic";
     public final static String PLY_EVENT_ENABLEEFFECTMUSIC= "enableeffectmusic";
     public final static String PLY_EVENT_TESTLATENCY      = "testlatency";
     public final static String PLY_EVENT_VOICERECORD      = "voicerecord";
     public final static String PLY_EVENT_SETEQFREQ        = "seteqfreq";
     public final static String PLY_EVENT_GETEQFREQ        = "geteqfreq";
     public final static String PLY_EVENT_SETEQTYPE        = "seteqtype";
     public final static String PLY_EVENT_GETEQTYPE        = "geteqtype";
     public final static String PLY_EVENT_SETSCORE         = "setscore";
     public final static String PLY_EVENT_GETSCORE         = "getscore";
     public final static String PLY_EVENT_GETTOTALTIME     = "gettotaltime";
     public final static String PLY_EVENT_GETPLAYTIME      = "getplaytime";
     public final static String PLY_EVENT_RESETEXTMIDI     = "resetextmidi";
     public final static String PLY_EVENT_ENABLEEXTMIDI     = "enableextmidi";
     public final static String PLY_EVENT_SETENCODE     = "setencode";
     public final static String PLY_EVENT_INITAUDIO     = "initaudio";
     public final static String PLY_EVENT_DEINITAUDIO     = "deinitaudio";

     /**
      * Of the event names from here to the latency name, only playmidicheer, setfiletype,
      * getlyric, setlyric and changeaudioif also exist as command text; the rest have no matching
      * command in this class.
      */
     public final static String PLY_EVENT_ERROR     = "error";
     public final static String PLY_EVENT_PLAYMIDICHEER     = "playmidicheer";
     public final static String PLY_EVENT_LYRICCHANGED= "lyricchanged";
     public final static String PLY_EVENT_STAFFSHOW     = "staffshow";
     public final static String PLY_EVENT_STAFFHIDE     = "staffhide";
     public final static String PLY_EVENT_TITLEINF_BEGIN     = "titleon";
     public final static String PLY_EVENT_TITLEINF_END     = "titleoff";
     public final static String PLY_EVENT_INTERLUDE_BEGIN     = "interludebegin";
     public final static String PLY_EVENT_INTERLUDE_END     = "interludeend";
     public final static String PLY_EVENT_SETFILETYPE     = "setfiletype";
     public final static String PLY_EVENT_GETLYRIC     = "getlyric";
     public final static String PLY_EVENT_SETLYRIC     = "setlyric";
     public final static String PLY_EVENT_CHANGEAUDIF     = "changeaudioif";
     
    
  
     public final static String PLY_EVENT_LYRICPERCENT ="lyricpercent";
     public final static String PLY_EVENT_LYRIC_LOADED ="lyricloaded";
     public final static String PLY_EVENT_SAVE_FILE    ="savefile";
     public final static String PLY_EVENT_VOICERECORDMUTE    ="voicerecordmute";
     public final static String PLY_EVENT_TESTLATENCY_LATENCY    ="latency";

     /**
      * The getstate event and the state name strings grouped under it. getCurPlayStatus returns
      * the string from MKPlayer.getPlayState unchanged, and callers can compare it with these.
      */
     public final static String PLY_EVENT_GETSTATE   ="getstate";
     public final static String PLY_EVENT_GETSTATE_STATE_PLAYING   ="playing";
     public final static String PLY_EVENT_GETSTATE_STATE_PAUSING   ="pausing";
     public final static String PLY_EVENT_GETSTATE_STATE_SEEKING   ="seeking";
     public final static String PLY_EVENT_GETSTATE_STATE_PARSING   ="parsing";
     public final static String PLY_EVENT_GETSTATE_STATE_STOPPING  ="stopping";
     public final static String PLY_EVENT_GETSTATE_STATE_STOPPED   ="stopped";
     public final static String PLY_EVENT_GETSTATE_STATE_PAUSED    ="paused";
     public final static String PLY_EVENT_GETSTATE_STATE_DUMMY     ="dummy";
     

   /**
    * Returns the cached field without asking the player.
    */
   static public  int getVocalStatus(){return curvocalstatus;};
   /**
    * Stores the state exactly as given, then sends on only when it equals music_vocal_on. For -1,
    * 1, 2 or any other int, the off string is saved and sent while curvocalstatus keeps the value
    * passed in. For example, setVocal(2) leaves 2 stored and tells the player off.
    */
   static public  int setVocal(int state){
	   curvocalstatus=state;
	   // With usexml true, saveFunc stores the string in MKConfig and returns it unchanged, so the
	   // player receives the same on or off text that was saved.
	   if(curvocalstatus==music_vocal_on)
	       MKPlayer.setVocal(MKConfigManager.saveFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL, MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_ON,true));  
	   else{
		   MKPlayer.setVocal(MKConfigManager.saveFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL, MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_OFF,true));
	   }
	   return curvocalstatus;
   }
   /**
    * Only the exact on string selects music_vocal_on; any other text, including auto, is treated
    * as off. A null argument throws NullPointerException at equals, before any state changes.
    */
   static public  int setVocal(String state){
	   if(state.equals(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_ON)){
		   curvocalstatus=music_vocal_on;
		   MKPlayer.setVocal(MKConfigManager.saveFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL, MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_ON,true));
	   }
	   else{
		   MKPlayer.setVocal(MKConfigManager.saveFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL, MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_OFF,true));
		   curvocalstatus=music_vocal_off;
	   }
	   return curvocalstatus;
   }
  /**
   * Toggles the state: on becomes off, and every other state, including idle and follow, becomes
   * on. From the initial 1, the first call returns 0 and sends on, and the second returns 1 and
   * sends off.
   */
  static  public int sendCmdVocalChange(){
	   if(curvocalstatus==music_vocal_on){
		   curvocalstatus=music_vocal_off;
		   MKPlayer.setVocal(MKConfigManager.saveFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL, MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_OFF,true));
	   }else{
		   curvocalstatus=music_vocal_on;
		   MKPlayer.setVocal(MKConfigManager.saveFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL, MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_ON,true));
	   } 
	   return curvocalstatus;
   }
   /**
    * Last state string read from the player; only getCurPlayStatus writes it, and nothing else
    * reads it.
    */
   private static String curplaystatus="";
	 /**
	  * Always queries MKPlayer.getPlayState, so the result is current and the cached copy is
	  * refreshed on each call.
	  */
	 public static String getCurPlayStatus(){
		 String t=MKPlayer.getPlayState();
		 curplaystatus=t;
		 return curplaystatus;
	 }
}
