/*
 * Wraps one native service handle for a song database, exposing static calls to load it, run
 * queries, read records, song details and file paths, edit the song and device lists, save
 * recording settings and import local songs. Each call stages named parameters for a command with
 * setCmdPara, runs it with exec, and only then reads string results back from that command's event
 * parameters, so the order stage, exec, read matters. A shared m_loaded flag, set by loadLocalDb
 * and cleared by unloadLocalDb, decides whether most query and update calls reach the service or
 * return a fixed default. The last three methods change database files on disk directly through
 * MUtils.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import com.belnolia.LoudSpeakerKaraoke.jni.JNIService;
import com.belnolia.utils.MUtils;

public class MKLocalDB{
	private static final String TAG = "MKLocalDB";
	private static String m_name = "localdb";
	
	/**
	 * Single shared handle, created when the class loads; it is public, so code elsewhere can send
	 * commands on it too.
	 */
	public static JNIService m_hdle = new JNIService(m_name);
	/**
	 * Gate for the query and update methods: while false they return their default (0, "" or -1)
	 * without touching the handle.
	 */
	private static boolean m_loaded = false;

	//commands
	private static String m_cmdInit = "init";
	private static String m_cmdDeinit = "deinit";
	private static String m_cmdLoad = "load";
	private static String m_cmdUnload = "unload";
	private static String m_cmdQuery = "query";
	private static String m_cmdUpdate = "update";							//歌曲顺序更新
	private static String m_cmdUpdateRec = "updaterec";   //记录歌曲信息更新
	private static String m_cmdReqPage = "reqpage";						//请求一页歌曲
	private static String m_cmdGetReqRec = "getreqrec";				//请求某首歌曲
	private static String m_cmdGetSongInf = "getsonginf";			//获取歌曲信息（重唱、下载、回放等）
	private static String m_cmdGetFilePath = "getfilepath";		//获取文件路径（歌曲文件、导唱、歌词、歌手图片等）
	private static String m_cmdGetVersion = "getversion";
	private static String m_cmdUpdateDev = "updateDev";
	private static String m_cmdDetectLocalSong = "detectlocalsong";
	private static String m_cmdUpdateLocalSong = "updatelocalsong";
	
	//parameters
	private static String m_ParaType = "type";
	private static String m_ParaCmd = "cmd";
	private static String m_ParaSubType = "subtype";
	private static String m_ParaFirstWord = "firstword";
	private static String m_ParaParam = "param";
	private static String m_ParaStart = "start";	
	private static String m_ParaCount = "count";
	private static String m_ParaIndex = "index";
	private static String m_ParaValue = "value";
	private static String m_ParaPath = "path";
	private static String m_ParaSongIndex = "songindex";
	private static String m_ParaRecIndex = "recindex";
	private static String m_ParaRandom = "random";
	private static String m_ParaSongName = "songname";
	private static String m_ParaSingerName = "singername";
	private static String m_ParaScore = "score";
	private static String m_ParaTime = "time"; 
	private static String m_ParaDuration = "duration";
	private static String m_ParaDevPath = "devPath";
	private static String m_ParaDetectDir = "detectdir";
	private static String m_ParaDevId = "devid";
	private static String m_ParaSrcDir = "srcdir";
	private static String m_ParaLstFile = "lstfile";
	private static String m_ParaNameFile = "namefile";
	private static String m_ParaIndexFile = "indexfile";
	private static String m_ParaChkFile = "chkfile";
	private static String m_ParaDBFile = "dbfile";
	private static String m_ParaSrcDBDir = "srcdbdir";
	private static String m_ParaDstDBDir = "dstdbdir";
	private static String m_ParaSrcCnt = "srccnt";
	private static String m_ParaIntelligent = "intelligent";
	
	
    private static String m_ParaAccomVol = "accomvol";//原唱和伴唱分别进行音量调节
    private static String m_ParaVocalVol = "vocalvol";
    private static String m_ParaEcho = "echo";
    private static String m_ParaReverb = "reverb";
    private static String m_ParaTone = "tone";
    private static String m_ParaPercent = "percent";
    private static String m_ParaStartDuet = "startduet";//开始对唱标志
	
	private static String m_ParaIntPara1 = "para1";
	private static String m_ParaIntPara2 = "para2";
	private static String m_ParaIntPara3 = "para3";
	private static String m_ParaIntPara4 = "para4";
	private static String m_ParaStrPara1 = "spara1";
	private static String m_ParaStrPara2 = "spara2";
	private static String m_ParaStrPara3 = "spara3";
	private static String m_ParaStrPara4 = "spara4";
	
	
	/**
	 * Sends a null argument; like deinit, it runs whether or not a database is loaded.
	 */
	public static int init()
	{
		return m_hdle.exec(m_cmdInit,null);
	}
	
	public static int deinit()
	{
		return m_hdle.exec(m_cmdDeinit,null);
	}
	
	public static int loadLocalDb(String DbPath)
	{
        // m_loaded is set only when ret is 0. From then on the query methods below send their
        // commands instead of returning defaults.
        int ret = m_hdle.exec(m_cmdLoad,DbPath);
        m_loaded = (ret == 0);
        // getVersion runs even after a failed load; its value is only logged, and ret is returned
        // unchanged.
        String ver = getVersion();
        MyLog.i(TAG,"loadLocalDb end version: " + ver);
        return ret;
	}
	
	public static int unloadLocalDb()
	{
		// The flag is cleared before the unload command is sent, so queries stop reaching the
		// service even if unload returns an error.
		m_loaded = false;
		return m_hdle.exec(m_cmdUnload,null);
	}
	
	/**
	 * Returns exec's int for the query command as is, or 0 without querying when no database is
	 * loaded.
	 */
	public static int initDbQuery(int type,int subType,String firstWord,int param)
	{
		if(m_loaded){
		    m_hdle.setCmdPara(m_cmdQuery, m_ParaType, String.valueOf(type));
		    m_hdle.setCmdPara(m_cmdQuery, m_ParaSubType, String.valueOf(subType));
		    m_hdle.setCmdPara(m_cmdQuery, m_ParaFirstWord, firstWord);
		    m_hdle.setCmdPara(m_cmdQuery, m_ParaParam, String.valueOf(param));

		    return m_hdle.exec(m_cmdQuery, null);
		}
		return 0;
	}
	
	/**
	 * Requests count records starting at start under the reqpage command; for example start 20
	 * with count 10 asks for records 20 through 29.
	 */
	public static int initDbQueryRecord(int type,int start,int count)
	{
		if(m_loaded){
		    m_hdle.setCmdPara(m_cmdReqPage, m_ParaType, String.valueOf(type));
		    m_hdle.setCmdPara(m_cmdReqPage, m_ParaStart, String.valueOf(start));
		    m_hdle.setCmdPara(m_cmdReqPage, m_ParaCount, String.valueOf(count));

		    return m_hdle.exec(m_cmdReqPage, null);
		}
		return 0;
	}
	
	/**
	 * Runs regardless of m_loaded; a non-zero exec result or a missing value falls back to the
	 * string "0", so the result is never null.
	 */
	public static String getVersion()
	{
        String ver = null;
        int ret = m_hdle.exec(m_cmdGetVersion,null);
        if(ret == 0){
        	ver = m_hdle.getEventParaValue(m_cmdGetVersion, m_ParaValue);
        }
        if(ver == null) {
            ver = "0";
        }
        return ver;
	}
	
	/**
	 * Sends getreqrec with param 0, which makes exec's int the field value itself, so the value
	 * and any status share one int; 0 when no database is loaded.
	 */
	public static int getDbQueryInt(int type,int subType,int index)
	{
        int val = 0;
		if(m_loaded){
		    m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaType, String.valueOf(type));
		    m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaSubType, String.valueOf(subType));
		    m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaIndex, String.valueOf(index));
		    m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaParam, String.valueOf(0));
            val = m_hdle.exec(m_cmdGetReqRec, null);
		}
		return val;
	}
	
	/**
	 * Same getreqrec command with param 1: the int is then only a status, and on 0 the text is
	 * read from the "value" parameter. Returns "" when not loaded or exec fails; unlike
	 * getVersion, a null read value is passed through unchanged.
	 */
	public static String getDbQueryString(int type,int subType,int index)
	{
		String str = "";
		if(m_loaded){
		    m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaType, String.valueOf(type));
		    m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaSubType, String.valueOf(subType));
		    m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaIndex, String.valueOf(index));
		    m_hdle.setCmdPara(m_cmdGetReqRec, m_ParaParam, String.valueOf(1));
            int ret = m_hdle.exec(m_cmdGetReqRec, null);
            if(ret == 0){
            	str = m_hdle.getEventParaValue(m_cmdGetReqRec, m_ParaValue);
            }		    
		}
		return str;
	}
	
	/**
	 * Integer form of getsonginf: param 0 makes exec's return the answer itself, and 0 comes back
	 * when no database is loaded.
	 */
	public static int getSongInfoInt(int type,int songIndex)
	{
		int val = 0;
		if(m_loaded){
			m_hdle.setCmdPara(m_cmdGetSongInf, m_ParaType, String.valueOf(type));
			m_hdle.setCmdPara(m_cmdGetSongInf, m_ParaSongIndex, String.valueOf(songIndex));
			m_hdle.setCmdPara(m_cmdGetSongInf, m_ParaParam, String.valueOf(0));
			
			val = m_hdle.exec(m_cmdGetSongInf, null);
		}
		return val;
	}

	/**
	 * String form of getsonginf: param 1, then on exec result 0 the text is read from "value"; ""
	 * otherwise.
	 */
	public static String getSongInfoString(int type,int songIndex)
	{
		String str = "";
		if(m_loaded){
			m_hdle.setCmdPara(m_cmdGetSongInf, m_ParaType, String.valueOf(type));
			m_hdle.setCmdPara(m_cmdGetSongInf, m_ParaSongIndex, String.valueOf(songIndex));
			m_hdle.setCmdPara(m_cmdGetSongInf, m_ParaParam, String.valueOf(1));
			int ret = m_hdle.exec(m_cmdGetSongInf, null);
			if(ret == 0){
				str = m_hdle.getEventParaValue(m_cmdGetSongInf, m_ParaValue);
			}
		}
		return str;
	}
	
	/**
	 * Stages the type plus four int and four string parameters, then reads the answer from "path"
	 * rather than "value"; an unloaded database or any non-zero exec result gives "". String
	 * arguments are staged as given, null included.
	 */
	public static String getFilePath(int type,int para1,int para2,int para3,int para4,String spara1,String spara2,String spara3,String spara4)
	{
		if(m_loaded){            
		    m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaType, String.valueOf(type));
		    m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaIntPara1, String.valueOf(para1));
		    m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaIntPara2, String.valueOf(para2));
		    m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaIntPara3, String.valueOf(para3));
		    m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaIntPara4, String.valueOf(para4));
		    m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaStrPara1, spara1);
		    m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaStrPara2, spara2);
		    m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaStrPara3, spara3);
		    m_hdle.setCmdPara(m_cmdGetFilePath, m_ParaStrPara4, spara4);

		    int ret = m_hdle.exec(m_cmdGetFilePath, null);
	        if(ret == 0){
	            return m_hdle.getEventParaValue(m_cmdGetFilePath, m_ParaPath);
	        }
		}
		return "";
	}
	
	/**
	 * Returns -1, not 0, when no database is loaded; otherwise exec's result for updateDev with
	 * the command code and device path.
	 */
	public static int devListCmd(int cmd,String path)
	{
		int ret = -1;
		if(m_loaded){
			m_hdle.setCmdPara(m_cmdUpdateDev,m_ParaCmd, String.valueOf(cmd));
			m_hdle.setCmdPara(m_cmdUpdateDev,m_ParaDevPath, path);
			ret = m_hdle.exec(m_cmdUpdateDev, null);
		}
		return ret;
	}
	
	/**
	 * Sends the update command with type, command code, song index, the random flag as a plain
	 * int, song name and singer name; -1 when not loaded.
	 */
	public static int songListCmd(int type,int cmd,int songIndex,int random,String songName,String singerName)
	{
		int ret = -1;
		if(m_loaded){
			m_hdle.setCmdPara(m_cmdUpdate, m_ParaType, String.valueOf(type));
			m_hdle.setCmdPara(m_cmdUpdate, m_ParaCmd, String.valueOf(cmd));
			m_hdle.setCmdPara(m_cmdUpdate, m_ParaSongIndex, String.valueOf(songIndex));
			m_hdle.setCmdPara(m_cmdUpdate, m_ParaRandom, String.valueOf(random));//表示是否随机播放
			m_hdle.setCmdPara(m_cmdUpdate, m_ParaSongName, songName);
			m_hdle.setCmdPara(m_cmdUpdate, m_ParaSingerName, singerName);
			ret = m_hdle.exec(m_cmdUpdate, null);            
		}
		return ret;
	}
	
	/*
	 * @para songNo              歌曲编号
	 * @para recIdx              录制索引
	 * @para score				     得分
	 * @para time                保存歌曲当前time
	 * @para duration            保存歌曲duration
	 * @para accomVol            原唱音量
	 * @para vocalVol            伴唱音量
	 * @para echo                回声
	 * @para reverb              环绕
	 * @para tone                音调
	 * @para percent             导唱程度
	 * @para startduet           开始对唱
	 * @return: 非0表示错误                                                      
	 */
	public static int updateRecordSongInf(int songNo,int recIdx,int score,int time,int duration,int accomVol,int vocalVol,
			                              int echo,int reverb,int tone,int percent,int startduet)
	{
		// When no database is loaded, 0 is returned without sending anything; otherwise all twelve
		// values go out as strings under updaterec.
		int ret = 0;
		if(m_loaded){
			m_hdle.setCmdPara(m_cmdUpdateRec,m_ParaSongIndex, String.valueOf(songNo));
			m_hdle.setCmdPara(m_cmdUpdateRec,m_ParaRecIndex, String.valueOf(recIdx));
			m_hdle.setCmdPara(m_cmdUpdateRec,m_ParaScore, String.valueOf(score));
			m_hdle.setCmdPara(m_cmdUpdateRec,m_ParaTime, String.valueOf(time));
			m_hdle.setCmdPara(m_cmdUpdateRec,m_ParaDuration, String.valueOf(duration));
			m_hdle.setCmdPara(m_cmdUpdateRec,m_ParaAccomVol, String.valueOf(accomVol));
			m_hdle.setCmdPara(m_cmdUpdateRec,m_ParaVocalVol, String.valueOf(vocalVol));
			m_hdle.setCmdPara(m_cmdUpdateRec,m_ParaEcho, String.valueOf(echo));
			m_hdle.setCmdPara(m_cmdUpdateRec,m_ParaReverb, String.valueOf(reverb));
			m_hdle.setCmdPara(m_cmdUpdateRec,m_ParaTone, String.valueOf(tone));
			m_hdle.setCmdPara(m_cmdUpdateRec,m_ParaPercent, String.valueOf(percent));
			m_hdle.setCmdPara(m_cmdUpdateRec,m_ParaStartDuet, String.valueOf(startduet));
			ret = m_hdle.exec(m_cmdUpdateRec, null);
		}
		return ret;
	}
	
	/**
	 * Does not check m_loaded. The list, name and index file names are fixed, and autoSinger is
	 * sent as the "intelligent" parameter.
	 */
	public static int detectLocalSong(String srcDBDir,String detectDir,int autoSinger)
	{
		m_hdle.setCmdPara(m_cmdDetectLocalSong, m_ParaSrcDBDir, srcDBDir);           //源数据的目录
		m_hdle.setCmdPara(m_cmdDetectLocalSong, m_ParaDetectDir, detectDir);         //检测的目录
		m_hdle.setCmdPara(m_cmdDetectLocalSong, m_ParaLstFile, "SONGLIST.BIN");
		m_hdle.setCmdPara(m_cmdDetectLocalSong, m_ParaNameFile, "SONGNAME.BIN");
		m_hdle.setCmdPara(m_cmdDetectLocalSong, m_ParaIndexFile, "SONGINDEX.BIN");
		m_hdle.setCmdPara(m_cmdDetectLocalSong, m_ParaIntelligent, String.valueOf(autoSinger));

		return m_hdle.exec(m_cmdDetectLocalSong, null);
	}
	
	/**
	 * Also ignores m_loaded. Each source directory goes under a numbered key and srccnt says how
	 * many were sent: for {"/a/", "/b/"} the keys are srcdir0 and srcdir1 with srccnt 2. An empty
	 * array returns 0 with no command sent; a null array throws NullPointerException at the length
	 * check.
	 */
	public static int updateLocalSong(String srcDBDir,String dstDBDir,String srcDir[])
	{
		int ret = 0;
		if( srcDir.length != 0)
		{
			m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaSrcDBDir, srcDBDir);//源数据的目录
			m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaDstDBDir, dstDBDir);//导入数据要放入的目录
			for(int i = 0; i < srcDir.length; i++)
			{
				m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaSrcDir + String.valueOf(i), srcDir[i]);//#i个源文件
			}
			m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaSrcCnt, String.valueOf(srcDir.length));
			m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaLstFile, "SONGLIST.BIN");
			m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaNameFile, "SONGNAME.BIN");
			m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaChkFile, "SONGLIST.CHK");
			m_hdle.setCmdPara(m_cmdUpdateLocalSong, m_ParaDBFile, "skym.db");

			ret = m_hdle.exec(m_cmdUpdateLocalSong, null);
		}
		return ret;						
	}
	
	/**
	 * 将合并库覆盖到原始DB
	 * */
	public static boolean flushLocalSongDB(String srcDBDir, String dstDBDir){
    	boolean ret = false;
    	
    	// Paths are joined by plain concatenation, so both directory strings must end with a
    	// separator: "/data/db/" gives "/data/db/skym.db", while "/data/db" gives
    	// "/data/dbskym.db".
    	String oldDB = dstDBDir + "skym.db";
    	String newDB = srcDBDir + "skymBig.db";
    	
    	//如果两个文件相同则无需替换
		if(MUtils.isFileContentEqual(oldDB, newDB)){
			// Identical content means there is nothing to replace, reported as false.
			ret = false;
		}else{
			
			// Copies between the merged skym.db and skymBig.db, then deletes the two cache buffers
			// in srcDBDir so none built from the earlier file remains; true is returned after
			// these steps.
			MUtils.copyFile(dstDBDir + "skym.db", srcDBDir + "skymBig.db");
			String filepath = srcDBDir + "song_info_buf.bin";
			//删除字符串索引缓存文件
			MUtils.deleteFile(filepath);		    		
			MUtils.deleteFile(srcDBDir + "singer_info_buf.bin");
			ret = true;
		}

		return ret;
    }
	
	/**
	 * 从备份中恢复原始DB
	 * */
	public static boolean recoverOriginalDB(String srcDBDir, String dstDBDir){
    	boolean ret = false;
    	
    	// Recovery here means removing skymBig.db and its two cache buffers from srcDBDir; when
    	// skymBig.db is absent, false is returned and the cache files are left alone.
    	String filepath = srcDBDir + "skymBig.db";
    	MyLog.i(TAG, "recoverOriginalDB start");
    	
    	if(MUtils.isFileExist(filepath)){
    		MUtils.deleteFile(filepath);
    		MUtils.deleteFile(srcDBDir + "song_info_buf.bin");
    		MUtils.deleteFile(srcDBDir + "singer_info_buf.bin");
    		ret = true;
    	}
    	return ret;    	
    }
	
	/**
	 * 清空合成库
	 * */
	public static boolean cleanMergedDB(String srcDBDir){
    	boolean ret = false;
    	
    	String filepath = srcDBDir + "skym.db";    	
    	
    	// The list, check and name files are deleted only when skym.db exists; if skym.db is
    	// already gone they stay even if present.
    	if(MUtils.isFileExist(filepath)){
    		MyLog.i(TAG, "cleanMergedDB cleaned");
    		MUtils.deleteFile(filepath);   		
    		MUtils.deleteFile(srcDBDir + "SONGLIST.BIN");
    		MUtils.deleteFile(srcDBDir + "SONGLIST.CHK");
    		MUtils.deleteFile(srcDBDir + "SONGNAME.BIN");
    		ret = true;
    	}
    	
    	return ret;    	
    }
}
