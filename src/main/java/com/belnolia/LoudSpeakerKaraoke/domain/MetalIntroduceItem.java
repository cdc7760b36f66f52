/*
 * Same layout as HonorIntroduceItem but for metal entries: two indexes, a description, a name and
 * a list of nested picture entries, all set in the constructor and exposed through getters and
 * setters.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

import java.util.List;

public class MetalIntroduceItem {

    private int m_DataIndex;
    private int m_MetalIndex;
    private String m_MetalDescribe;
    private String m_MetalName;
	private List<HonorItem> m_MetItems;
	
	/**
	 * Stores the given list reference directly, so changes the caller makes to it show through
	 * getM_MetItems.
	 */
	public MetalIntroduceItem(int m_DataIndex, int m_MetalIndex, String m_MetalDescribe, String m_MetalName, List<HonorItem> m_MetItems) {
		super();
		this.m_DataIndex = m_DataIndex;
		this.m_MetalIndex = m_MetalIndex;
		this.m_MetalDescribe = m_MetalDescribe;
		this.m_MetalName = m_MetalName;
		this.m_MetItems = m_MetItems;
	}
	
	public int getM_DataIndex() {
        return m_DataIndex;
    }

    public void setM_DataIndex(int m_DataIndex) {
        this.m_DataIndex = m_DataIndex;
    }

    public int getM_MetalIndex() {
		return m_MetalIndex;
	}

	public void setM_MetalIndex(int m_MetalIndex) {
		this.m_MetalIndex = m_MetalIndex;
	}

	public String getM_MetalDescribe() {
		return m_MetalDescribe;
	}

	public void setM_MetalDescribe(String m_MetalDescribe) {
		this.m_MetalDescribe = m_MetalDescribe;
	}

	public String getM_MetalName() {
		return m_MetalName;
	}

	public void setM_MetalName(String m_MetalName) {
		this.m_MetalName = m_MetalName;
	}

	public List<HonorItem> getM_MetItems() {
		return m_MetItems;
	}

	public void setM_MetItems(List<HonorItem> m_MetItems) {
		this.m_MetItems = m_MetItems;
	}

	/**
	 * Its fields are public and mutable, so any holder of an entry can change it in place; this is
	 * not the HonorIntroduceItem type of the same name.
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
