/*
 * Holds one storage device's path, its song count, a loaded flag and a data index, each with a
 * getter and setter.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

/**
 * 设备信息
 */
public class Device {
    /**
     * 设备路径
     */
    private String devPath;
    /**
     * 设备中的歌曲总数
     */  
    private int songTotal;
    /**
     * 该设备的歌曲是否已经全部加载到APP中
     */
    private int updated;
    /**
     * 设备的数据索引值
     */
    private int dataIndex;
    
    /**
     * Leaves devPath null and the three ints at 0 until the setters run.
     */
    public Device() {
        
    }
    public Device(String devPath, int songTotal, int updated, int dataIndex) {
        this.devPath = devPath;
        this.songTotal = songTotal;
        // updated is an int rather than a boolean, and no range is enforced, so any value can be
        // stored.
        this.updated = updated;
        this.dataIndex = dataIndex;
    }
    
    
    public String getDevPath() {
        return devPath;
    }

    public void setDevPath(String devPath) {
        this.devPath = devPath;
    }

    public int getSongTotal() {
        return songTotal;
    }

    public void setSongTotal(int songTotal) {
        this.songTotal = songTotal;
    }

    public int getUpdated() {
        return updated;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }

    public int getDataIndex() {
        return dataIndex;
    }
    
    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }
    
}
