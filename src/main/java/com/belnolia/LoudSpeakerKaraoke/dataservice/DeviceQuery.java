/*
 * Lists the stored devices from the local database as Device objects holding path, song total and
 * updated-song count.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.Device;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKLocalDB;

import java.util.ArrayList;
import java.util.List;

public class DeviceQuery extends MKDbListQuery {
	private static final String TAG = "DeviceQuery";
	
	public DeviceQuery(Context context, MyListener listener, int type, int subType, String firstword, int pageSize, String token) {
		// The type argument is ignored; the device-list query type is always used, and the row
		// count is taken once here.
		super(context, listener, MKDBLIST_QUERY_TYPE_DEVLIST, subType, firstword, pageSize, token);
		m_itemTotal = MKLocalDB.initDbQuery(m_Type, 0, "", 0);
	}
	
	@Override
	public List<Object> getOnePage(int page) {
		int ItemIndex;
		List<Object> mList = new ArrayList<Object>();
		
		Log.i(TAG, "m_PageSize = " + m_PageSize + ", count = " + m_itemTotal);
		// page is not read: rows always start at index 0, so at most min(m_PageSize, m_itemTotal)
		// devices come back, e.g. 3 when the page size is 10 and 3 rows exist.
		for (int i = 0; i < m_PageSize && i < m_itemTotal; i++) {
			ItemIndex = i;
			int songupdated = MKLocalDB.getDbQueryInt(m_Type, QUERYDB_DEV_LOCALSONGUPDATED, ItemIndex);
			int songtotal = MKLocalDB.getDbQueryInt(m_Type, QUERYDB_DEV_LOCALSONGTOTAL, ItemIndex);
			String mPath = MKLocalDB.getDbQueryString(m_Type, QUERYDB_DEV_PATH, ItemIndex);
			mList.add(new Device(mPath, songtotal, songupdated, ItemIndex));			
		}
		
		return mList;
	}
	
}
