package com.belnolia.LoudSpeakerKaraoke.module;

/**
 * 音频操作类
 *
 */
public class SongService {

    /**
     * 请求列表类型：节目单
     */
    public final static int REQ_LIST_PROG = 1;

    /**
     * 请求列表类型：录制列表
     */
    public final static int REQ_LIST_REC_SONG = 2;

    /**
     * 请求列表类型：视频列表
     */
    public final static int REQ_LIST_REC_VIDEO = 3;

    /**
     * 请求列表类型：点歌历史记录
     */
    public final static int REQ_LIST_HISTORY = 4;

    /**
     * 请求列表类型：我的歌曲
     */
    public final static int REQ_LIST_MY_SONG = 5;

    /**
     * 请求路径类型：歌曲本地路径
     */
    public final static int REQ_PATH_SONGPATH = 1;

    /**
     * 请求路径类型：录歌临时保存路径
     */
    public final static int REQ_PATH_ADD_REC = 2;

    /**
     * 请求路径类型：根据录歌列表获取索引获取合成的录歌文件路径
     */
    public final static int REQ_PATH_RECPATH_BY_INDEX = 3;

    /**
     * 请求路径类型：根据录歌列表获取索引获取录歌文件路径
     */
    public final static int REQ_PATH_RECMP3PATH_BY_INDEX = 4;

    /**
     * 请求路径类型：获取合成背景视频文件路径
     */
    public final static int REQ_PATH_BGVPATH = 5;

    /**
     * 请求命令类型：请求添加节目单
     */
    public static int REQ_CMD_ADD = 1;

    /**
     * 请求命令类型：请求删除节目单
     */
    public static int REQ_CMD_DELETE = 2;

    /**
     * 请求命令类型：请求置顶节目单
     */
    public static int REQ_CMD_TOP = 3;

    /**
     * 请求命令类型：请求上传保存到歌曲列表
     */
    public static int REQ_CMD_UPLOAD = 4;

    /**
     * 请求命令类型：设置最大长度限制
     */
    public static int REQ_CMD_SET_MAX = 5;

    /**
     * 请求命令类型：删除所有数据
     */
    public static int REQ_CMD_DELETE_ALL = 6;

    /**
     * 请求命令类型：获取数据个数
     */
    public static int REQ_CMD_GETCOUNT = 10;

    /**
     * 请求命令类型：插播
     */
    public static int REQ_CMD_ADD_TOP = 11;

    /**
     * m_UpdateRecSongInfo
     * 更新录歌记录，从录歌界面返回时调用
     * @param songIndex   	歌曲索引
     * @param recIndex   	录歌索引
     * @param score   		录歌分数
     * @param time   		录歌时间
     * @param duration   	录歌长度
     * @param accomVol 	伴奏音量
     * @param vocalVol 	人声音量
     * @param echo 		回声
     * @param reverb 		混响
     * @param tone 		音调
     * @param percent 		百分比
     * @param startduet 	合唱标志
     */
    public static int m_UpdateRecSongInfo(int songIndex, int recIndex, int score, long time, long duration, int accomVol, int vocalVol, int echo, int reverb, int tone, int percent, int startduet )
    {
        // time and duration keep only their low 32 bits, e.g. 4294967396L becomes 100.
        return MKLocalDB.updateRecordSongInf( songIndex,  recIndex,  score,  (int)time,  (int)duration,  accomVol, vocalVol,
                echo, reverb,  tone,  percent,  startduet);
    };

    /**
     * 选中歌曲，获取歌曲的本地路径
     * <p/>
     * param nSongIndex:关键字中的歌曲索引（结构请看上面的关键字），文件名虽然是"Song_"开头，但是也包含录声后的文件
     *
     * @param type       请求路径类型
     * @param nSongIndex 关键字中的歌曲索引（结构请看上面的关键字），文件名虽然是"Song_"开头，但是也包含录声后的文件
     * @return 有值则为文件的本地绝对路径，否则（包括为空）是不存在的文件
     */
    public static String getSongFilePath(int type, int nSongIndex, int duetFlag) {
        // Recording-only arguments are zero or empty; only type, index and duet flag matter for a
        // plain path lookup.
        return MKLocalDB.getFilePath(type, nSongIndex, duetFlag, 0, 0, "", "", "", "");
    }

    /**
     * 选中歌曲账号， 获取原唱用于录歌的临时文件存放路径
     * <p/>
     * param nSongIndex:关键字中的歌曲索引
     * param nCameraFlag:是否包含摄像头标志，预留
     * param nDuetFrom:合唱源标志，预留
     * param songName:歌曲名字
     * param singername:歌手名字
     * param username:录歌的主唱人名字
     * param acommPath:伴唱录制文件名
     *
     * @param nSongIndex   关键字中的歌曲索引
     * @param nCameraFlag  是否包含摄像头标志，预留
     * @param nDuetFrom    合唱源标志，预留
     * @param songName     歌曲名字
     * @param singername   歌手名字
     * @param username     录歌的主唱人名字
     * @param acommPath    伴唱录制文件名
     * @return 有值则为文件的本地绝对路径，否则（包括为空）是不存在的文件
     */
    public static String m_AddRecordSong(int nSongIndex, int nCameraFlag, int nDuetFrom, String songName, String singername, String username, String acommPath) {
        // The duet flag is always 0 here; nDuetFrom carries the duet source instead.
        return MKLocalDB.getFilePath(REQ_PATH_ADD_REC, nSongIndex, 0, nCameraFlag, nDuetFrom, songName, singername, username, acommPath);
    }

    /**
     * 删除选中的歌曲
     * <p/>
     * param index:列表里面的索引
     *
     * @param index 列表里面的索引
     * @return 0:成功  负数：无效编号   正数：要删除的歌曲未找到
     */
    public static int m_DeleteRecordSong(int index) {
        // index is a position in the recording list, not a song number.
        return MKLocalDB.songListCmd(REQ_LIST_REC_SONG, REQ_CMD_DELETE, index, 0, "", "");
    }

    /**
     * 添加一首节目单歌曲到列表
     * <p/>
     * param SongIndex:MID的编号
     * param flag:预留
     * param SongName:歌名
     * param SingerName:歌手
     *
     * @param SongIndex  MID的编号
     * @param flag       预留
     * @param SongName   歌名
     * @param SingerName 歌手
     * @return 0:成功  负数：无效编号   正数：插入后的总个数
     */
    public static int m_AddProgSong(int SongIndex, int flag, String SongName, String SingerName) {
        return MKLocalDB.songListCmd(REQ_LIST_PROG, REQ_CMD_ADD, SongIndex, flag, SongName, SingerName);
    }

    /**
     * 插播节目单歌曲到列表
     * <p/>
     * param SongIndex:MID的编号
     * param flag:预留
     * param SongName:歌名
     * param SingerName:歌手
     *
     * @param SongIndex  MID的编号
     * @param flag       预留
     * @param SongName   歌名
     * @param SingerName 歌手
     * @return 0:成功  负数：无效编号   正数：插入后的总个数
     */
    public static int m_AddProgSongTop(int SongIndex, int flag, String SongName, String SingerName) {
        // Same as m_AddProgSong except the command, which inserts at the head of the list.
        return MKLocalDB.songListCmd(REQ_LIST_PROG, REQ_CMD_ADD_TOP, SongIndex, flag, SongName, SingerName);
    }

    /**
     * 从节目单列表中删除歌曲
     * <p/>
     * param SongIndex:MID的编号
     * param flag: 类型 1：节目单
     *
     * @param SongIndex MID的编号
     * @param flag      类型 1：节目单
     * @return 0:成功  负数：无效编号   正数：要删除的歌曲未找到
     */
    public static int m_DeleteProgSong(int SongIndex, int flag) {
        // The flag is passed through unchanged, unlike the fixed 0 in m_AddHistorySong.
        return MKLocalDB.songListCmd(REQ_LIST_PROG, REQ_CMD_DELETE, SongIndex, flag, "", "");
    }

    /**
     * 从节目单列表中置顶歌曲(即歌曲从列表中删除后，再次添加到列表头)
     * <p/>
     * param SongIndex:MID的编号
     * param flag: 预留
     *
     * @param SongIndex MID的编号
     * @param flag      预留
     * @return 0:成功  负数：无效编号   正数：要删除的歌曲未找到
     */
    public static int m_TopProgSong(int SongIndex, int flag) {
        return MKLocalDB.songListCmd(REQ_LIST_PROG, REQ_CMD_TOP, SongIndex, flag, "", "");
    }


    /**
     * 添加历史记录歌曲
     * <p/>
     * param SongIndex:MID的编号
     * param SongName:歌名
     * param SingerName:歌手
     *
     * @param SongIndex  MID的编号
     * @param SongName   歌名
     * @param SingerName 歌手
     * @return 0:成功  负数：无效编号   正数：插入后的总个数
     */
    public static int m_AddHistorySong(int SongIndex, String SongName, String SingerName) {
        return MKLocalDB.songListCmd(REQ_LIST_HISTORY, REQ_CMD_ADD, SongIndex, 0, SongName, SingerName);
    }

    /**
     * 获取当前节目单歌曲的数量
     *
     * @return 返回节目单歌曲的数量
     */
    public static int m_GetProgSongCount() {
        // The count is the return value; the index and name arguments are unused placeholders.
        return MKLocalDB.songListCmd(REQ_LIST_PROG, REQ_CMD_GETCOUNT, 0, 0, "", "");
    }

    /**
     * 添加我的歌曲(只存储文件路径,没有存储歌名歌手)
     */
    public static int m_AddMySong(int nSongIndex, int nDuetFlag) {
        // Names are empty, so only the index and duet flag identify the entry.
        return MKLocalDB.songListCmd(REQ_LIST_MY_SONG, REQ_CMD_ADD, nSongIndex, nDuetFlag, "", "");
    }

    /**
     * 设置我的歌曲的最大长度
     *
     * @param nMax 最大个数
     * @return 0:成功 负数:设置失败
     */
    public static int m_SetMySongMax(int nMax) {
        // The limit goes in the slot used elsewhere for the song index.
        return MKLocalDB.songListCmd(REQ_LIST_MY_SONG, REQ_CMD_SET_MAX, nMax, 0, "", "");
    }

    /**
     * 删除所有我的歌曲的数据
     *
     * @return 0:成功 负数:删除失败
     */
    public static int m_DeleteMySongAll() {
        return MKLocalDB.songListCmd(REQ_LIST_MY_SONG, REQ_CMD_DELETE_ALL, 0, 0, "", "");
    }
}
