/*
 * Carries five app-wide settings. The constructor fills all of them at once, each has a getter and
 * setter, and toString prints them on one line for logging.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

/**
 * App相关的限制信息
 */
public class AppLimit {
    /**
     * 是否需要更新
     */
    private int update;
    /**
     * 最大存储歌曲数
     */
    private int limit;
    /**
     * 轮询时间间隔
     */
    private int time;
    private int playad;
    
    /**
     * 频道
     */
    private String channel;

    /**
     * Values are stored as given, with no range checks.
     */
    public AppLimit(int update, int limit, int time, int playad, String channel) {
        this.update = update;
        this.limit = limit;
        this.time = time;
        this.playad = playad;
        this.channel = channel;
    }
    

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
    
    public String getChannel() {
        return channel;
    }


    public void setChannel(String channel) {
        this.channel = channel;
    }

    
    public int getPlayad() {
        return playad;
    }

    public void setPlayad(int playad) {
        this.playad = playad;
    }


    @Override
    public String toString() {
        // Fields print in the order update, limit, time, channel, playad, which differs from their
        // declaration order. update uses "=" while the rest use ":".
        return "AppLimit:" +
                "update=" + update +
                ", limit:" + limit +
                ", time:" + time +
                ", channel:" + channel +
                ", playad:" + playad
                ;
    }

}
