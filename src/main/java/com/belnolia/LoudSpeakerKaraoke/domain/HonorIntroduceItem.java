/*
 * Carries one honor's introduction: two indexes, a description, a name and a list of nested
 * entries, each holding an index, a picture address with its MD5 string, a name and a tip. Both
 * classes only store constructor arguments; the outer one exposes them through getters and
 * setters, the nested one through public fields.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

import java.util.List;

public class HonorIntroduceItem {

    private int m_DataIndex;
    private int m_HonorIndex;
    private String m_HonorDescribe;
    private String m_HonorName;
	private List<HonorItem> m_MetItems;
	
    /**
     * The list is stored by reference and may be null or empty; nothing here checks it.
     */
    public HonorIntroduceItem(int m_DataIndex, int m_HonorIndex,
            String m_HonorDescribe, String m_HonorName, List<HonorItem> m_MetItems) {
        super();
        this.m_DataIndex = m_DataIndex;
        this.m_HonorIndex = m_HonorIndex;
        this.m_HonorDescribe = m_HonorDescribe;
        this.m_HonorName = m_HonorName;
        this.m_MetItems = m_MetItems;
    }

    public int getM_DataIndex() {
        return m_DataIndex;
    }

    public void setM_DataIndex(int m_DataIndex) {
        this.m_DataIndex = m_DataIndex;
    }

    public int getM_HonorIndex() {
        return m_HonorIndex;
    }

    public void setM_HonorIndex(int m_HonorIndex) {
        this.m_HonorIndex = m_HonorIndex;
    }

    public String getM_HonorDescribe() {
        return m_HonorDescribe;
    }

    public void setM_HonorDescribe(String m_HonorDescribe) {
        this.m_HonorDescribe = m_HonorDescribe;
    }

    public String getM_HonorName() {
        return m_HonorName;
    }

    public void setM_HonorName(String m_HonorName) {
        this.m_HonorName = m_HonorName;
    }

    public List<HonorItem> getM_MetItems() {
        return m_MetItems;
    }

    public void setM_MetItems(List<HonorItem> m_MetItems) {
        this.m_MetItems = m_MetItems;
    }

    /**
     * Declared separately from the same-named nested class in MetalIntroduceItem, so despite
     * identical fields the two are distinct types and a list of one cannot be passed where the
     * other is expected.
     */
    public static class HonorItem {
		public int m_HonorIndex;
		public String m_HonorPicUrl;
		public String m_HonorPicMd5;
		public String m_HonorName;
		public String m_HonorTip;
		public HonorItem(int m_HonorIndex, String m_HonorPicUrl,
				String m_HonorPicMd5, String m_HonorName,
				String m_HonorTip) {
			super();
			this.m_HonorIndex = m_HonorIndex;
			this.m_HonorPicUrl = m_HonorPicUrl;
			this.m_HonorPicMd5 = m_HonorPicMd5;
			this.m_HonorName = m_HonorName;
			this.m_HonorTip = m_HonorTip;
		}
		
	}
	
}
