/*
 * Shows a centered, dialog-sized list of storage volumes from IMKSystem.m_BelnoliaStorageinfo,
 * each labelled by kind with its free and total space in gigabytes, so the user can pick where
 * songs are cached. initDevList builds the labels, and getShowData copies them into dataList and
 * binds a fresh JoinEventAdapter. A click stores the chosen path and closes the screen. Two
 * broadcast actions let other code close the screen or rebuild the list. Pressing back stores the
 * first volume's path before the default back handling runs.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.adapter.JoinEventAdapter;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.belnolia.BelnoliaStandard.BelnoliaStorage;
import com.belnolia.utils.MKMath;
import com.belnolia.utils.MKStringOperate;

import java.util.ArrayList;
import java.util.List;

public class ActivityRootPathSelect extends BaseActivity implements MyListener{
	
	protected static final String TAG = "ActivityRootPathSelect";
	
	private MKTextView tv_title;
	/**
	 * Row views styled as selected last time; they get their normal background and text size back
	 * when another row is selected.
	 */
	private View lastSelectedCancelView;
	private MKTextView lastSelectedTextView;
	/**
	 * One label per storage entry, in storage order; dataList is the copy the adapter reads.
	 */
	private List<Object> m_DevList = new ArrayList<Object>();
	private List<Object> dataList = new ArrayList<Object>();
	private JoinEventAdapter rootPathSelectAdapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_join_event);
		
		Window dialogWindow = getWindow();
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    // Sizes and centers the window like a dialog, with a transparent background.
	    lp.width = (int)getResources().getDimension(R.dimen.px824);
	    dialogWindow.setGravity(Gravity.CENTER);
	    lp.height = (int)getResources().getDimension(R.dimen.px753);
	    dialogWindow.setAttributes(lp);
	    this.getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		
		initViews();
		initDevList();
		getShowData();
		// The same receiver is registered once per action, and the single unregisterReceiver in
		// onDestroy removes both filters.
		registerReceiver(broadcastReceiver, new IntentFilter("path.select.finish.action"));
		registerReceiver(broadcastReceiver, new IntentFilter("path.select.refresh.action"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	};
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("path.select.finish.action")) 
				finish();
			else if (intent.getAction().equals("path.select.refresh.action")){	
				
				// Refresh rebuilds the labels and binds a new adapter through getShowData before
				// notifying it.
				initDevList();
				getShowData();
				
				rootPathSelectAdapter.notifyDataSetChanged();
			}
		}
	};

	private void initAdapter(){
		rootPathSelectAdapter = new JoinEventAdapter(this, dataList);
		listView .setAdapter(rootPathSelectAdapter);
	}
	
	private void initViews(){
		
		tv_title = (MKTextView) findViewById(R.id.tv_title);
		tv_title.setText("请选择歌曲缓存盘符");
		listView = (ListView) findViewById(R.id.listView);
		listView.setSelector(R.color.transparent);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes m_BelnoliaStorageinfo directly. This holds because
				// initDevList adds one row per entry, in the same order.
				IMKSystem.setCurSavePath(IMKSystem.m_BelnoliaStorageinfo.get(position).path);
				// The chosen path is stored and the storage info refreshed before the screen
				// closes.
				IMKSystem.reflashBelnoliaStorageInfo();
				ActivityRootPathSelect.this.finish();
			}
			
		});
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				View blockView = view.findViewById(R.id.block);
				MKTextView tv_text = (MKTextView) view.findViewById(R.id.text);
				
				// The new row is highlighted before the previous one is restored; on the first
				// selection there is no previous row to reset.
				blockView.requestFocus();
				blockView.setBackgroundResource(R.drawable.cancel_sel_bg);
				tv_text.setTextSize((int)getResources().getDimension(R.dimen.px44));
				
				if(lastSelectedCancelView != null && lastSelectedTextView != null){
					lastSelectedCancelView.setBackgroundResource(R.drawable.cancel_bg);
					lastSelectedTextView.setTextSize((int)getResources().getDimension(R.dimen.px36));
				}
				lastSelectedCancelView = blockView;
				lastSelectedTextView = tv_text;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	private void initDevList(){
        m_DevList.clear();
        String showinfo = "";
        for(BelnoliaStorage.StorageInfo devInfo:IMKSystem.m_BelnoliaStorageinfo){
        	// The system root and the primary external storage get fixed labels; other volumes get
        	// a generic label followed by MKStringOperate.spiltFromEnd of the path on "/".
        	if(devInfo.path.equals(Environment.getRootDirectory().getPath())){
        		showinfo = getResources().getString(R.string.localimport_hint0_root);
        	}else if(devInfo.path.equals(Environment.getExternalStorageDirectory().getPath())){
        		showinfo = getResources().getString(R.string.localimport_hint0_storage);
        	}else{
        		showinfo = getResources().getString(R.string.localimport_hint0) + MKStringOperate.spiltFromEnd(devInfo.path, "/");
        	}
        	// Free space is divided by 1073741824 (2^30) as a float, while total space uses
        	// integer ceiling division: 1610612736 bytes gives (1610612736 + 1073741823) /
        	// 1073741824 = 2, and exactly 1073741824 gives 1.
        	showinfo += "(" + MKMath.m2(((float)devInfo.availSpace/1073741824)) + "G/" + 
        			MKMath.m2((devInfo.totalSpace + 1073741824L - 1L) / 1073741824L) + "G)";
            m_DevList.add(showinfo);
        }
    }
	
	private void getShowData(){
        // dataList is refilled in place, and a new adapter is created on each call, so the list
        // shows the latest labels.
        dataList.clear();
        for(int i = 0; i< m_DevList.size(); i++){
        	dataList.add(m_DevList.get(i));
        }
        initAdapter();
    }
	
	@Override
	public void onMsgNotify(int value) {
		Log.i(TAG, String.format("onMsgNotify %d",value));
		// The top 8 bits become the message reason and the low 24 bits the content; 0x02000005
		// gives reason 2 and content 5.
		int content = value & 0x00FFFFFF;
		int reason = (value & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = reason;
			msg.obj = content;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void onMsgNotify(int reason, Object obj, String sToken) {
		Bundle bundle = new Bundle();
		bundle.putString("TOKEN", sToken);
		try {
			Message msg = new Message();
			msg.what = reason;
			msg.obj = obj;
			msg.setData(bundle);
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler m_Handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Only error messages are acted on here; every other reason is ignored.
			switch (msg.what) {
				case MSG_ID_ERROR_CODE:
					// The error code is turned into text, and a blank result shows no toast.
					String err = UrlControl.GetErrorString(msg.obj.toString());
					if(err.trim().length()>0){
						MKToast.makeText_2(ActivityRootPathSelect.this, err.trim(), Toast.LENGTH_SHORT).show();
					}
					break;
				case MSG_ID_ERROR_STRING:
					MKToast.makeText_2(ActivityRootPathSelect.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}

	};
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean Consumed = false;
		switch (keyCode) { 
		case KeyEvent.KEYCODE_MENU: 
			// The menu key is consumed, so nothing else handles it.
			Consumed = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			// When any volume exists, back first stores the first volume as the save path; there
			// is no break, so control falls into default and the normal back handling still runs.
			if(IMKSystem.m_BelnoliaStorageinfo.size()>0){
				IMKSystem.setCurSavePath(IMKSystem.m_BelnoliaStorageinfo.get(0).path);
				IMKSystem.reflashBelnoliaStorageInfo();
			}
		default: Consumed = super.onKeyDown(keyCode, event); 
		} 
		return Consumed;
	}
}
