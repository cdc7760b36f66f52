/*
 * Gives the player screen one object for song lookups and song bookkeeping. It combines a
 * SongQuery, a SongInfoQuery and static SongService calls. The next song to sing is always the
 * first item of page 0 of the song query. m_GetNextSongAddErase takes that item and deletes it
 * from the programmed list. It then adds the item to history, tells the UDP service that both
 * lists changed, and rebuilds both helper queries. The other methods forward their arguments to
 * SongService or SongInfoQuery and return the result, except where noted.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.content.Intent;

import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKUdpService;
import com.belnolia.LoudSpeakerKaraoke.module.SongService;

import java.util.List;

public class PlayerQuery
{
	private MyListener m_Listener;
	private Context m_Context;
	private SongQuery m_SongQuery = null;
	private SongInfoQuery m_SongInfoQuery = null; 
	
	public PlayerQuery(Context context, MyListener listener)
	{
		// m_GetNextSongAddErase rebuilds both helpers with these same arguments, so the two places
		// must be kept in step.
		m_SongQuery = new SongQuery(context, listener, 1, "", 1, 0, "");
		m_SongInfoQuery = new SongInfoQuery(context, listener, "");
		m_Context = context;
		m_Listener = listener;
	}

	public String m_GetSongName(int songIndex)
	{
		// The song name comes from a static SongInfoQuery method, while the score and user getters
		// below go through the instance.
		return SongInfoQuery.GetSongName(songIndex);
	}
	
	public int m_GetSongHighestScore(int songIndex)
	{
		return m_SongInfoQuery.GetSongHighestScore(songIndex);
	}

	public String m_GetSongHighestUserName(int songIndex)
	{
		return m_SongInfoQuery.GetSongHighestUserName(songIndex);
	}

	public int m_GetSongHighestUserId(int songIndex)
	{
		return m_SongInfoQuery.GetSongHighestUserId(songIndex);
	}
	
	public String m_GetNextSongName() //获取下一首要唱的歌曲
	{
		String m_SongName = null;
		// If the first page is null or empty, the result is null, so callers must handle the case
		// where there is no next song.
		List<Object> oList = m_SongQuery.getOnePage(0);
		if ((oList != null) && (oList.size() > 0))
		{
			SongItem si = (SongItem) oList.get(0);
			m_SongName = si.getM_SongName();
		}
		return m_SongName;
	}

	public int m_GetNextSongIndex() //获取下一首要唱的歌曲
	{
		List<Object> oList = m_SongQuery.getOnePage(0);
		if ((oList != null) && (oList.size() > 0))
		{
			SongItem si = (SongItem) oList.get(0);
			return si.getM_SongIndex();
		}
		// 0 is the value returned when there is no next song.
		return 0;
	}
	
	public SongItem m_GetNextSongAddErase()
	{
		SongItem result = null;
		List<Object> oList = m_SongQuery.getOnePage(0);
		if ((oList != null) && (oList.size() > 0))
		{
			result = (SongItem) oList.get(0);
			// The item is removed using both its index and its random value, then recorded in
			// history with its name and singer.
			SongService.m_DeleteProgSong(result.getM_SongIndex(), result.getM_Radom());
			SongService.m_AddHistorySong(result.getM_SongIndex(), result.getM_SongName(), result.getM_SingerName());
			// Both list-change notifications pass null.
			MKUdpService.getUdpService().orderSongListChanged(null);
			MKUdpService.getUdpService().historySongListChanged(null);
			// Replacing both helpers drops any state the old instances held, so the next lookup
			// starts from new query objects.
			m_SongQuery = new SongQuery(m_Context, m_Listener, 1, "", 1, 0, "");
			m_SongInfoQuery = new SongInfoQuery(m_Context, m_Listener, "");
		}
		return result;
	}

	public String m_AddRecordSong(
			int songIndex, int cameraFlag, int duetFrom, 
			String SongName, String SingerName,
			String userName, String acommPath)
	{
		return SongService.m_AddRecordSong(songIndex, cameraFlag, duetFrom, SongName, SingerName, userName, acommPath);
	}
	
	public int m_AddMyPlayedSong(int songIndex, String songName, String singerName)
	{
		return SongService.m_AddHistorySong(songIndex, songName, singerName);
	}
	
	public int m_AddMySong(int songIndex, int duetFlag)
	{
		return SongService.m_AddMySong(songIndex, duetFlag);
	}
	
	public int m_UpdateRecordSongInfo
	(int songIndex, int recIndex, int score, 
			long time, long duration, int accomVol, 
			int vocalVol, int echo, int reverb, 
			int tone, int percent, int startduet)
	{
		// The service's result is not used; this method always returns 0.
		SongService.m_UpdateRecSongInfo(songIndex, recIndex, score, 
				time, duration, accomVol, vocalVol, echo, 
				reverb, tone, percent, startduet);
		
		return 0;
	}

	
	public int m_DeleteLastRecordSong()
	{
		 // Deletes with index 0, then broadcasts "own.song.refresh.action" so that receivers can
		 // refresh their song list.
		 SongService.m_DeleteRecordSong(0);
		 //删除最后一个后，通知刷新列表
		  m_Context.sendBroadcast(new Intent("own.song.refresh.action")); 
		return 0;
	}
	
	public String m_GetSongPath(int songIndex, int duetFlag)
	{		
		String result = SongService.getSongFilePath(1, 
				songIndex, duetFlag);
		return result;
	}
	
	public String m_GetBeatData(boolean getNew, int songIndex, int score, String token)
	{
		// Asks for the beat kind of song info, passing getNew, the score and the token through
		// unchanged.
		return m_SongInfoQuery.GetBeatString(getNew, SongInfoQuery.SONGINFO_QUERY_BEAT, songIndex, score, token);
	}
}
