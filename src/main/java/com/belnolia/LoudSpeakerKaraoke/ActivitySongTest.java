/*
 * Shows a paged song list that a SongQuery feeds through TestSongListAdapter. D-pad up and down
 * change the page and show "page/count" in a text view, and clicking a row starts the player
 * screen for that song. Results from the query side come back through the two MyListener
 * onMsgNotify callbacks. These wrap each result in a Message and post it to m_Handler, so toasts,
 * logging and adapter refreshes run on the thread that created the activity. The query must exist
 * before the adapter, since the adapter is constructed with it.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.adapter.TestSongListAdapter;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.SongService;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;

public class ActivitySongTest extends Activity implements MyListener {
	String TAG = "ActivitySongTest";
	private final int LIST_PAGE_SIZE = 10;

	private ListView m_SongListView;
	private TestSongListAdapter m_SongListAdapter;
	private TextView m_PageView;

	/**
	 * Handed to the adapter constructor as its page argument and not changed by this class.
	 */
	private int m_curPageIndex = 30;
	private int m_singerIndex = 489;
	private SongQuery m_Query = null;

	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_song);
		// Built before the adapter, which receives this query in its constructor, and this
		// activity is passed in twice.
		m_Query = new SongQuery(this, this, 3, "", LIST_PAGE_SIZE, 0, "");
		m_SongListView = (ListView) findViewById(R.id.lv_songList);
		m_SongListAdapter = new TestSongListAdapter(this, m_Query,
				m_curPageIndex);
		m_SongListView.setAdapter(m_SongListAdapter);

		m_PageView = (TextView) this.findViewById(R.id.tv_page);
		m_SongListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Rows whose view carries no tag are ignored, so a click only launches the player
				// when the adapter has set its view holder on the row.
				TestSongListAdapter.NewSongItemViewHolder holder = (TestSongListAdapter.NewSongItemViewHolder) view
						.getTag();
				if (holder != null) {
					final SongItem songItem = (SongItem) m_SongListAdapter
							.getItem(position);

					// Four label and value pairs are handed to the player. The song path and
					// recording path come from getSongFilePath for the selected song index, with
					// first argument 1 and 2 respectively. The play type is "normal" and the
					// command is "play".
					ArrayList<MKActivityManager.MKActivityInfo> activityInfos = new ArrayList<MKActivityManager.MKActivityInfo>();
					activityInfos.clear();

					MKActivityManager.MKActivityInfo mi = new MKActivityManager.MKActivityInfo();
					mi.label = "MK_MSG_CUR_SONGPATH";
					mi.info_string = SongService.getSongFilePath(1,
							songItem.getM_SongIndex(), 0);
					activityInfos.add(mi);

					mi = new MKActivityManager.MKActivityInfo();
					mi.label = "MK_MSG_CUR_RECPATH";
					mi.info_string = SongService.getSongFilePath(2,
							songItem.getM_SongIndex(), 0);
					activityInfos.add(mi);

					mi = new MKActivityManager.MKActivityInfo();
					mi.label = "MK_MSG_CUR_PLAYTYPE";
					mi.info_string = "normal";
					activityInfos.add(mi);

					mi = new MKActivityManager.MKActivityInfo();
					mi.label = "MK_MSG_CUR_PLAYCMD";
					mi.info_string = "play";
					activityInfos.add(mi);
					// Starts the player through the manager from MKActivityEntry, passing this
					// screen's layout and the player id together with the info list.
					MKActivityEntry.getActivityManagerMethod().startActivity(
							getActivity(), R.layout.activity_new_song,
							R.id.activity_player, activityInfos);
				}

			}
		});
		m_SongListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Reuses the listener path, so each selection change ends up as a short toast in
				// the MSG_ID_SHOW_INFO branch of m_Handler.
				onMsgNotify(MSG_ID_SHOW_INFO, "select position = " + position, "");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The key is still passed to super after paging, so this method returns whatever the
		// default handling returns rather than consuming the event.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			m_ProvPage();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			m_NextPage();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The adapter returns a zero-based page index and the label shows it one-based. For example,
	 * index 0 of 5 pages displays "1/5".
	 */
	private void m_ProvPage() {
		int pageID = m_SongListAdapter.m_ProvPage();
		int pageCnt = m_SongListAdapter.m_GetPageCount();

		StringBuilder sb = new StringBuilder();
		sb.append(pageID + 1);
		sb.append("/");
		sb.append(pageCnt);
		m_PageView.setText(sb.toString());
	}

	/**
	 * Unlike m_ProvPage, the page count is read before the adapter moves to the next page.
	 */
	private void m_NextPage() {
		int pageCnt = m_SongListAdapter.m_GetPageCount();
		int pageID = m_SongListAdapter.m_NextPage();

		StringBuilder sb = new StringBuilder();
		sb.append(pageID + 1);
		sb.append("/");
		sb.append(pageCnt);
		m_PageView.setText(sb.toString());
	}

	/**
	 * Dispatches on msg.what. Every branch except MSG_ID_DATA_READY calls msg.obj.toString(), so a
	 * message posted with a null obj throws NullPointerException there.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_ERROR_CODE:
				// The code is turned into text by UrlControl, and text that is blank after
				// trimming shows no toast.
				String errMsg = UrlControl.GetErrorString(msg.obj.toString());
				if (errMsg.trim().length() > 0) {
					MKToast
							.makeText_2(ActivitySongTest.this,
									errMsg.trim(),
									Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_ID_ERROR_STRING:
				Log.e(TAG, msg.obj.toString());
				break;
			case MSG_ID_DATA_READY:
				m_SongListAdapter.notifyDataSetChanged();
				break;
			case MSG_ID_SHOW_INFO:
				MKToast.makeText_2(ActivitySongTest.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onMsgNotify(int arg) {
		Log.i(TAG, String.format("onMsgNotify %d", arg));
		// The packed argument keeps the message type in the top 8 bits and the data in the low 24.
		// For example, 0x02000005 gives type 2 and data 5. The shift is signed, so a top bit of 1
		// yields a negative type: 0x80000001 gives -128, which matches no case and is dropped by
		// the default branch.
		int data = arg & 0x00FFFFFF;
		int msgType = (arg & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = msgType;
			// Data is boxed to an Integer, so the handler's toString() sees its decimal text.
			msg.obj = data;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
