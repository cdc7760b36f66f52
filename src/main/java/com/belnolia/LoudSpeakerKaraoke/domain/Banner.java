/*
 * Describes one banner: a jump action code from BannerAction, an image given either as a built-in
 * drawable or as a network URL with MD5 and a fallback drawable, tip texts, an MV flag, a scale
 * flag (true by default) and action parameters. The constructors take a small image flag and turn
 * it into a drawable resource id through getImageId. setImgId and setOnFail store whatever id they
 * get without translation.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner 实体
 */
public class Banner {
    
    /**
     * Log tag used when getImageId meets an unknown flag.
     */
    private static final String TAG = "Banner";
    
    /**
     * The action codes are compile-time constants, so they are read as
     * Banner.BannerAction.ACTION_... without an instance even though the class is not static. They
     * occupy separate ranges (1 to 18, 101 to 105, 201 to 206, 301 and 302, 401), and no two share
     * a value.
     */
    public class BannerAction {
        /**
         * 显示歌手排行
         */
        public static final int ACTION_SINGER = 1;
        /**
         * 显示推荐界面
         */
        public static final int ACTION_COMMENDATORY = 2;
        /**
         * 显示搜索界面
         */
        public static final int ACTION_SEARCH = 3;
        /**
         * 显示最近播放界面
         */
        public static final int ACTION_ORDER_HISTORY = 4;
        /**
         * 显示点唱经典界面
         */
        public static final int ACTION_SHARE_CLASSIC = 5;
        /**
         * 显示最新歌曲界面
         */
        public static final int ACTION_NEW_SONG = 6;
        /**
         * 显示新歌热唱界面
         */
        public static final int ACTION_HOT_SONG = 7;
        /**
         * 显示录音列表界面
         */
        public static final int ACTION_RECORD = 8;
        /**
         * 显示点唱节目单
         */
        public static final int ACTION_PROG = 9;
        /**
         * 显示顶歌大赛
         */
        public static final int ACTION_SHARE_COMPETITION = 10;
        /**
         * 显示儿童歌曲
         */
        public static final int ACTION_CHILDREN = 11;
        /**
         * 显示粤剧粤曲
         */
        public static final int ACTION_OPERA = 12;
        /**
         * 显示革命歌曲
         */
        public static final int ACTION_REVOLUTION = 13;
        /**
         * 显示民谣
         */
        public static final int ACTION_FOLK = 14;
        /**
         * 显示视频界面
         */
        public static final int ACTION_VIDEO = 15;
        /**
         * 显示古典界面
         */
        public static final int ACTION_CLASSICAL = 16;
        /**
         * 显示对唱界面
         */
        public static final int ACTION_DUET = 17;
        /**
         * 显示地方歌曲界面
         */
        public static final int ACTION_LOCAL = 18;
        
        /**
         * 显示跳转到显唱我的区域 -- 我的录音
         */
        public static final int ACTION_MY_SHARESONG = 101;
        /**
         * 显示跳转到显唱的区域 -- 约唱我的/待我选中
         */
        public static final int ACTION_MY_TOBEDUET = 102;
        /**
         * 显示跳转到显唱的区域 -- 显拍通知
         */
        public static final int ACTION_MY_NOTIFY = 103;
        /**
         * 显示跳转到显唱的区域 -- 我的关注
         */
        public static final int ACTION_MY_FOLLOWS = 104;
        /**
         * 显示跳转到显唱的区域 -- 我的收藏
         */
        public static final int ACTION_MY_COLLECTION = 105;
        /**
         * 显示跳转到网络的链接
         */
        public static final int ACTION_NET_URL = 301;
        public static final int ACTION_PHONE_VIEW = 302;
        /**
         * 显示跳转到比赛界面
         */
        public static final int ACTION_CMP_VIEW = 401;
        /**
         * 跳转到首页
         */
        public static final int ACTION_SHARESONG = 205;
        /**
         * 跳转到预约点唱-推荐
         */
        public static final int ACTION_SHARESONG_LIST = 201;
        /**
         * 跳转到预约点唱-排行榜
         */
        public static final int ACTION_SHARESONG_TOPLIST = 202;
        /**
         * 跳转到预约点唱-男女歌手
         */
        public static final int ACTION_SHARESONG_RANK = 203;
        /**
         * 跳转到预约点唱-经典
         */
        public static final int ACTION_SHARESONG_CLASSICAL = 204;
        /**
         * 跳转到播放
         */
        public static final int ACTION_SHARESONG_PLAY = 206;
        
    }
    /**
     * banner 跳转指令
     */
    private int m_Action;
    /**
     * banner 内置图片ID
     */
    private int m_ImgId;
    /**
     * 网络获取图片地址
     */
    private String m_ImgUrl;
    /**
     * 网络获取图片的MD5码
     */
    private String m_ImgMd5;
    /**
     * 动作上的参数
     */
    private List<Object> m_ActionParaList;
    /**
     * 是否需要拉伸显示到宽高
     */
    private boolean m_IsNeedScale = true;
    /**
     * 图片加载失败时显示的图片
     */
    private int m_OnFailPicId;
    /**
     * banner的提示语
     */
    private String m_Tip;
    /**
     * 是否是Mv
     */
    private boolean m_IsMv;
    
    /**
     * 新增的标题
     */
    private String m_TipTop;
    
    /**
     * Leaves every field at its Java default except m_IsNeedScale, which stays true. m_ImgId is
     * then 0, not the -1 that getImageId returns for an unknown flag.
     */
    public Banner() {
    }
    /**
     * banner构造方法
     * @param action -- 跳转意图
     * @param imgId -- 图片标志
     */
    public Banner(int action, int imgId) {
        this.m_Action = action;
        // imgId here is an image flag from 0 to 17, not a resource id. It is translated, and an
        // unknown flag stores -1.
        this.m_ImgId = getImageId(imgId);
    }
    /**
     * banner构造方法
     * @param action -- 跳转意图
     * @param imgId -- 图片标志
     * @param tip -- 提示
     */
    public Banner(int action, int imgId, String tip) {
        this.m_Action = action;
        this.m_ImgId = getImageId(imgId);
        this.m_Tip = tip;
    }
    /**
     * banner构造方法
     * @param action
     * @param imgUrl
     * @param md5
     * @param onFail
     */
    public Banner(int action, String imgUrl, String md5, int onFail, String tip) {
        // Network-image banner: m_ImgId stays 0, and onFail is a flag translated like the image
        // flags, so onFail 4 gives the loading drawable.
        this.m_Action = action;
        this.m_ImgUrl = imgUrl;
        this.m_ImgMd5 = md5;
        this.m_OnFailPicId = getImageId(onFail);
        this.m_Tip = tip;
    }
    
    /**
     * 根据图片标志来返回资源id
     * @param imgFlag
     * @return
     */
    private int getImageId(int imgFlag) {
        // -1 is returned for any flag outside 0 to 17, after an error log.
        int imgId = -1;
        
        switch (imgFlag) {
            case 0:
                imgId = R.drawable.index_pic_pink_singer;
                break;
            case 1:
                imgId = R.drawable.index_pic_recommend;
                break;
            case 2:
                imgId = R.drawable.index_pic_search;
                break;
            case 3:
                imgId = R.drawable.index_pic_history;
                break;
            case 4:
                // Flags 4 and 5 both yield the same loading drawable.
                imgId = R.drawable.index_banner_loading;
                break;
            case 5:
                imgId = R.drawable.index_banner_loading;
                break;
            case 6:
                imgId = R.drawable.index_pic_new;
                break;
            case 7:
                imgId = R.drawable.index_pic_hot;
                break;
            case 8:
                imgId = R.drawable.index_pic_yellow_transcribe;
                break;
            case 9:
                imgId = R.drawable.index_pic_already;
                break;
            case 10:
                imgId = R.drawable.index_pic_child;
                break;
            case 11:
                imgId = R.drawable.index_pic_beijing_opera;
                break;
            case 12:
                imgId = R.drawable.index_pic_song;
                break;
            case 13:
                imgId = R.drawable.index_pic_ballad;
                break;
            case 14:
                imgId = R.drawable.index_pic_movie;
                break;
            case 15:
                imgId = R.drawable.index_pic_sutra;
                break;
            case 16:
                imgId = R.drawable.index_pic_chorus;
                break;
            case 17:
                imgId = R.drawable.index_pic_locality;
                break;
            default:
                MyLog.e(TAG, "根据图片标志没有找到对应的图片资源");
                break;
        }
        
        return imgId;
        
    }
    /**
     * 返回banner跳转调转指令
     * @return
     */
    public int getAction() {
        return m_Action;
    }
    /**
     * 设置banner跳转指令
     * @param action -- 等同{@link Banner.BannerAction}常量
     */
    public void setAction(int action) {
        // Not checked against BannerAction; any int is stored.
        this.m_Action = action;
    }
    /**
     * 获取资源图片id
     * @return
     */
    public int getImgId() {
        return m_ImgId;
    }
    /**
     * 设置资源图片id
     * @param imgId
     */
    public void setImgId(int imgId) {
        // Stores a ready drawable id as given; unlike the constructors, it does not go through
        // getImageId.
        this.m_ImgId = imgId;
    }
    /**
     * 获取位图的url地址
     * @return
     */
    public String getImgUrl() {
        return m_ImgUrl;
    }
    /**
     * 设置位图的url地址
     * @param imgUrl
     */
    public void setImgUrl(String imgUrl) {
        this.m_ImgUrl = imgUrl;
    }
    /**
     * 获取位图文件的md5值
     * @return
     */
    public String getImgMd5() {
        return m_ImgMd5;
    }
    /**
     * 设置位图文件的md5值
     * @param imgMd5
     */
    public void setImgMd5(String imgMd5) {
        this.m_ImgMd5 = imgMd5;
    }
    /**
     * 是否需要拉伸到宽高
     * @return
     */
    public boolean isNeedScale() {
        return m_IsNeedScale;
    }
    /**
     * 设置是否需要拉伸到宽高
     * @param isNeedScale
     */
    public void setNeedScale(boolean isNeedScale) {
        this.m_IsNeedScale = isNeedScale;
    }
    /**
     * 加载图片失败时显示的图片
     * @return
     */
    public int getOnFail() {
        return m_OnFailPicId;
    }
    /**
     * 设置加载失败时显示的图片
     * @param onFail
     */
    public void setOnFail(int onFail) {
        // Also takes a resource id directly, not an image flag.
        this.m_OnFailPicId = onFail;
    }
    
    /**
     * 获取Action动作上的参数（不同的动作，可以有不同的参数）
     * @return
     */
    public List<Object> getActionPara() {
        // Returns the stored list itself, so callers share it. It is null until setActionPara is
        // called.
        return m_ActionParaList;
    }
    /**
     * 设置Action动作上的参数（不同的动作，可以有不同的参数）
     * @param actionPara
     */
    public void setActionPara(List<Object> actionPara) {
        // Copies the given list, so later changes to the caller's list do not reach the banner. A
        // null argument makes the ArrayList constructor throw NullPointerException.
        this.m_ActionParaList = new ArrayList<Object>(actionPara);
    }
    public String getM_Tip() {
        return m_Tip;
    }
    public void setM_Tip(String tip) {
        this.m_Tip = tip;
    }
    public boolean isM_IsMv() {
        return m_IsMv;
    }
    public void setM_IsMv(boolean isMv) {
        this.m_IsMv = isMv;
    }
    
    public String getM_TipTop() {
        return m_TipTop;
    }
    public void setM_TipTop(String tipTop) {
        this.m_TipTop = tipTop;
    }
    
}
