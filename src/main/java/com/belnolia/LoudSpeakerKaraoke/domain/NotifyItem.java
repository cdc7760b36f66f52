/*
 * Holds one notification record: its kind, ids, owner fields, sender, time, read flag and text
 * content. The constants list the kinds a notification's type may take, numbered one through ten.
 * The constructor's parameter order differs from the field order, which matters whenever calls to
 * it are edited.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

public class NotifyItem {
    public static final int NOTIFYTYPE_SYSTEM = 1; // 系统通知
    public static final int NOTIFYTYPE_FLOWER = 2; // 收花
    public static final int NOTIFYTYPE_COMMENT = 3; // 评论
    public static final int NOTIFYTYPE_MSG = 4; // 私信
    public static final int NOTIFYTYPE_RECOMMENT = 5; // 名声值，评论，预留
    public static final int NOTIFYTYPE_REMSG = 6; // 名声值，私信，预留
    public static final int NOTIFYTYPE_VOTE = 7; // 点睛(评分)
    public static final int NOTIFYTYPE_FAVOR = 8; // 点赞
    public static final int NOTIFYTYPE_FOLLOWED = 9; // 关注
    public static final int NOTIFYTYPE_NEWSHARESONG = 10; // 好友新分享歌曲,只有NotifyId

	private int m_DataIndex;
    /**
     * Meant to hold one of the NOTIFYTYPE constants, but any int is accepted unchecked.
     */
    private int m_NotifyType;
    private int m_NotifyId;
    private int m_Owner;
    private int m_SubOwner;
    private int m_Time;
    private String m_Content;
    /**
     * Kept as an int rather than a boolean; nothing here limits which values it may take.
     */
    private int m_Readed;
    private int m_FromUserId;
	
    /**
     * Parameters run index, type, id, time, read flag, owner, sub-owner, sender, content; time and
     * the read flag come before the owners though the fields declare owners first, and with this
     * many int arguments a swapped pair still compiles and lands in the wrong field.
     */
    public NotifyItem(int m_DataIndex, int m_NotifyType, int m_NotifyId,
            int m_Time, int m_Readed, int m_Owner, int m_SubOwner, int m_FromUserId,
            String m_Content) {
        super();
        this.m_DataIndex = m_DataIndex;
        this.m_NotifyType = m_NotifyType;
        this.m_NotifyId = m_NotifyId;
        this.m_Time = m_Time;
        this.m_Readed = m_Readed;
        this.m_Owner = m_Owner;
        this.m_SubOwner = m_SubOwner;
        this.m_FromUserId = m_FromUserId;
        this.m_Content = m_Content;
    }
	
    public int getM_NotifyType() {
        return m_NotifyType;
    }
    public void setM_NotifyType(int m_NotifyType) {
        this.m_NotifyType = m_NotifyType;
    }
    public int getM_NotifyId() {
        return m_NotifyId;
    }
    public void setM_NotifyId(int m_NotifyId) {
        this.m_NotifyId = m_NotifyId;
    }
    public int getM_Time() {
        return m_Time;
    }
    public void setM_Time(int m_Time) {
        this.m_Time = m_Time;
    }
    public int getM_Readed() {
        return m_Readed;
    }
    public void setM_Readed(int m_Readed) {
        this.m_Readed = m_Readed;
    }
    public int getM_Owner() {
        return m_Owner;
    }
    public void setM_Owner(int m_Owner) {
        this.m_Owner = m_Owner;
    }
    public int getM_SubOwner() {
        return m_SubOwner;
    }
    public void setM_SubOwner(int m_SubOwner) {
        this.m_SubOwner = m_SubOwner;
    }
    public int getM_FromUserId() {
        return m_FromUserId;
    }
    public void setM_FromUserId(int m_FromUserId) {
        this.m_FromUserId = m_FromUserId;
    }
    public String getM_Content() {
        return m_Content;
    }
    public void setM_Content(String m_Content) {
        this.m_Content = m_Content;
    }

    public int getM_DataIndex() {
        return m_DataIndex;
    }

    public void setM_DataIndex(int m_DataIndex) {
        this.m_DataIndex = m_DataIndex;
    }
    

}
