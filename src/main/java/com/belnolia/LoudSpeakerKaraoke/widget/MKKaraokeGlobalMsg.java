/*
 * String constants: MK_MSG_* key names for user, background, playback and recording settings, and
 * the fixed values for play type, play command and song path type. The class has no methods or
 * state.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

public class MKKaraokeGlobalMsg {
	/**
	 * Key names for the current user name and background.
	 */
	public final static String m_msg_cur_username         = "MK_MSG_CUR_USERNAME";
	public final static String m_msg_cur_bg         = "MK_MSG_CUR_BG";
	
	/**
	 * Key names for the current playback settings: type, command, source kind, paths, index, name
	 * and share index.
	 */
	public final static String m_msg_cur_playtype         = "MK_MSG_CUR_PLAYTYPE";
	public final static String m_msg_cur_playcmd         = "MK_MSG_CUR_PLAYCMD";
	public final static String m_msg_cur_songpathtype         = "MK_MSG_CUR_SONGPATHTYPE";
	public final static String m_msg_cur_songpath         = "MK_MSG_CUR_SONGPATH";
	public final static String m_msg_cur_songcachepath         = "MK_MSG_CUR_SONGCACHEPATH";
	public final static String m_msg_cur_playindex         = "MK_MSG_CUR_PLAYINDEX";
	public final static String m_msg_cur_playname         = "MK_MSG_CUR_PLAYNAME";
	public final static String m_msg_cur_playshareindex         = "MK_MSG_CUR_PLAYSHAREINDEX";
	
	/**
	 * Key names for recording settings: path, index, duet, echo, reverb, tone and the
	 * accompaniment and vocal volumes.
	 */
	public final static String m_msg_cur_recpath = "MK_MSG_CUR_RECPATH";
	public final static String m_msg_cur_recindex         = "MK_MSG_CUR_RECINDEX";
	public final static String m_msg_cur_recduet         = "MK_MSG_CUR_RECDUET";
	public final static String m_msg_cur_rececho         = "MK_MSG_CUR_RECECHO";
	public final static String m_msg_cur_recreverb         = "MK_MSG_CUR_RECREVERB";
	public final static String m_msg_cur_rectone         = "MK_MSG_CUR_RECTONE";
	public final static String m_msg_cur_recaccomvol         = "MK_MSG_CUR_RECACCOMVOL";
	public final static String m_msg_cur_recvocalvol         = "MK_MSG_CUR_RECVOCALVOL";
	
	/**
	 * The PLAYTYPE_, PLAYCMD_ and SONGPATHTYPE_ prefixes match the playtype, playcmd and
	 * songpathtype key names above.
	 */
	public final static String PLAYTYPE_MUS         = "normal";
	public final static String PLAYTYPE_REC         = "playrec";
	public final static String PLAYTYPE_TOGETHER         = "together";
	
	public final static String PLAYCMD_PLAY         = "play";
	
	public final static String SONGPATHTYPE_NET         = "net";
	public final static String SONGPATHTYPE_LOCAL         = "local";

}
