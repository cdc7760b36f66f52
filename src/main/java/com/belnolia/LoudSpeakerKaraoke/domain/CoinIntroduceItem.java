/*
 * Holds one titled section of the coin rate description: an index, a title and the lines shown
 * under it.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

import java.util.List;

/**
 * 代币倍率说明的实体对象
 */
public class CoinIntroduceItem {
    /**
     * 数据下标
     */
    private int m_DataIndex;
    /**
     * 标题
     */
    private String m_Tile;
    /**
     * 标题下的行内容
     */
    private List<String> m_Contents;
    
    public CoinIntroduceItem(int index, String tile, List<String> contents) {
        this.m_DataIndex = index;
        this.m_Tile = tile;
        // The list is kept by reference, so the caller's later changes show here, and
        // getM_Contents returns that same list.
        this.m_Contents = contents;
    }
    
    public int getM_DataIndex() {
        return m_DataIndex;
    }
    public void setM_DataIndex(int index) {
        this.m_DataIndex = index;
    }
    public String getM_Tile() {
        return m_Tile;
    }

    public void setM_Tile(String tile) {
        this.m_Tile = tile;
    }

    public List<String> getM_Contents() {
        return m_Contents;
    }
    public void setM_Contents(List<String> contents) {
        this.m_Contents = contents;
    }
    
}
