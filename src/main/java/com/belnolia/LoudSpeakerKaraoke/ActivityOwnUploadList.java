/*
 * Shows the upload entries in RecSongUploaderList in a centered, fixed-size window with a count
 * and a cancel button per row. The button's highlighted style follows selection and focus. A
 * BelnoliaTimer created with 1000 calls BelnoliaTimerCallBack, which posts a message to mHandler
 * 500 ms later. That handler removes entries at 100 percent, updates the count and adapter, and
 * restores the selection and highlight. Clicking a row cancels the upload at that position. The
 * timer is released in onDestroy.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnolia.LoudSpeakerKaraoke.adapter.UploadSongAdapter;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RecSongUploaderList;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.BelnoliaStandard.BelnoliaTimer;
import com.belnolia.BelnoliaStandard.BelnoliaTimerListener;

public class ActivityOwnUploadList extends BaseActivity implements BelnoliaTimerListener {
	protected static final String TAG = "ActivityOwnUploadList";
	private ListView listView;
	private UploadSongAdapter uploadSongAdapter;
	/**
	 * The cancel view and label of the row currently drawn highlighted, kept so the next selection
	 * or a focus loss can revert them.
	 */
	private View lastSelectedCancelView;
	private MKTextView lastSelectedTextView;
	/**
	 * The last selected row, reapplied when focus returns and after each refresh.
	 */
	private int lastFocusPostion;
	private MKTextView count;
	/**
	 * The only message code the handler acts on.
	 */
	private final int msg_reflash_percent = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_own_upload_list);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		lp.width = (int) getResources().getDimension(R.dimen.px824);
		dialogWindow.setGravity(Gravity.CENTER);
		lp.height = (int) getResources().getDimension(R.dimen.px751);
		dialogWindow.setAttributes(lp);
		getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		initViews();
		showData();
		// Created after showData, so the adapter already exists when the first refresh message is
		// handled.
		refreshTimer = new BelnoliaTimer(this, 1000);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		listView.setSelector(R.color.transparent);
		listView.setFocusable(true);
		listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					listView.setSelection(lastFocusPostion);
					// If nothing has been highlighted yet, the first visible child's cancel views
					// are used; with no children, nothing is highlighted.
					if (lastSelectedCancelView == null) {
						if (listView.getChildCount() > 0) {
							View view = listView.getChildAt(0);
							lastSelectedCancelView = view.findViewById(R.id.cancel);
							lastSelectedTextView = (MKTextView) view.findViewById(R.id.cancelText);
						}
					}
					if (lastSelectedCancelView != null) {
						lastSelectedCancelView.setBackgroundResource(R.drawable.cancel_sel_bg);
						// Highlighted rows use the px44 text size with cancel_sel_bg; normal rows
						// use px36 with cancel_bg.
						lastSelectedTextView.setTextSize((int)getResources().getDimension(R.dimen.px44));
					}
				} else {
					if (lastSelectedCancelView != null && lastSelectedTextView!=null) {
						lastSelectedCancelView.setBackgroundResource(R.drawable.cancel_bg);
						lastSelectedTextView.setTextSize((int)getResources().getDimension(R.dimen.px36));
					}
				}				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				MyLog.i(TAG, "upload listview clicked , position="+position);
				// The list position is used directly as the RecSongUploaderList index.
				cancelUpload(position);
			}
		});
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				MyLog.i(TAG, "upload listview itemchanged , position="+position);
				lastFocusPostion=position;
				// Highlights the new row, reverts the previous one, then records the new one as
				// last selected.
				View cancelView = view.findViewById(R.id.cancel);
				MKTextView tv_cancel=(MKTextView) view.findViewById(R.id.cancelText);
				cancelView.setBackgroundResource(R.drawable.cancel_sel_bg);
				tv_cancel.setTextSize((int)getResources().getDimension(R.dimen.px44));
				if(lastSelectedCancelView != null && lastSelectedTextView!=null){
					lastSelectedCancelView.setBackgroundResource(R.drawable.cancel_bg);
					lastSelectedTextView.setTextSize((int)getResources().getDimension(R.dimen.px36));
				}
				lastSelectedCancelView=cancelView;
				lastSelectedTextView=tv_cancel;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		count = (MKTextView) findViewById(R.id.count);
	}
	
	private void showData(){
		// Builds the adapter from RecSongUploaderList.getUploaders(); later refreshes call
		// notifyDataSetChanged on this adapter.
		uploadSongAdapter = new UploadSongAdapter(this, RecSongUploaderList.getUploaders());
		listView.setAdapter(uploadSongAdapter);
		count.setText(String.valueOf(RecSongUploaderList.size()));
	}
	
	private void cancelUpload(int location){
		RecSongUploaderList.cancel(location);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		refreshTimer.BelnoliaTimerUninit();
	}
	
	@Override
	public void BelnoliaTimerCallBack(int FixRate) {
		Message msg = Message.obtain();
		msg.what = msg_reflash_percent;
		// Each timer tick posts a refresh that runs 500 ms later on mHandler.
		mHandler.sendMessageDelayed(msg, 500);
	}

	@SuppressLint("HandlerLeak") 
	private MKHandler mHandler = new MKHandler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case msg_reflash_percent:
					// 删除已经完成了的。
					for(int i=0;i<RecSongUploaderList.size();i++){
						if(RecSongUploaderList.getPercent(i) == 100){
							RecSongUploaderList.remove(i);
							// Steps back after a removal so the entry that moved into slot i is
							// also checked. Example: percents [100, 100, 40] become [100, 40] and
							// then [40], and 40 is kept.
							i--;
						}
					}
					count.setText(String.valueOf(RecSongUploaderList.size()));
					uploadSongAdapter.notifyDataSetChanged();
					// Restores the previous selection after the adapter redraws.
					listView.setSelection(lastFocusPostion);
					if (lastSelectedCancelView == null) {
						if (listView.getChildCount() > 0) {
							View view = listView.getChildAt(0);
							lastSelectedCancelView = view.findViewById(R.id.cancel);
							lastSelectedTextView = (MKTextView) view.findViewById(R.id.cancelText);
						}
					}
					// The highlight is applied again only while the list has focus, so an
					// unfocused list stays unhighlighted.
					if (lastSelectedCancelView != null && listView.hasFocus()) {
						lastSelectedCancelView.setBackgroundResource(R.drawable.cancel_sel_bg);
						lastSelectedTextView.setTextSize((int)getResources().getDimension(R.dimen.px44));
					}
					
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};// mHandler
	BelnoliaTimer refreshTimer;
}
