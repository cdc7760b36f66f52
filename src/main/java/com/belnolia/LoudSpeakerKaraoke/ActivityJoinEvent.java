/*
 * Shows a small centered dialog listing the open ranking events, with a first row for not entering
 * any, and uploads the song just recorded according to the row picked. A RankQuery tagged "RANK"
 * loads one page of events. Its callbacks come through onMsgNotify, are turned into Messages that
 * carry the tag in their data Bundle, and m_Handler rebuilds the list only for that tag. Picking a
 * row checks the recording against the event rules using the "uploadpara" extra, builds a
 * RecSongUploader from that same extra and queues it, then closes the dialog.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.adapter.JoinEventAdapter;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RankQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RecSongUploader;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RecSongUploaderList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.RankItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择要参加的比赛并上传录音
 * 
 */
public class ActivityJoinEvent extends BaseActivity implements MyListener {
	protected static final String TAG = "ActivityJoinEvent";
	/**
	 * Events from the last loaded page; rankItems[i] is shown at list position i + 1, because
	 * dataList puts the "不参赛" row first.
	 */
	private List<RankItem> rankItems = new ArrayList<RankItem>();
	/**
	 * Adapter data: the string row at index 0, followed by every RankItem in rankItems order.
	 */
	private List<Object> dataList = new ArrayList<Object>();
	private RankQuery m_RankQuery;
	private List<Object> m_RankList;
	private JoinEventAdapter joinEventAdapter;
	private ListView listView;
	/**
	 * The two views highlighted by the previous onItemSelected call, returned to normal style when
	 * another row is selected.
	 */
	private View lastSelectedCancelView;
	private MKTextView lastSelectedTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_event);
		// 设置窗口大小
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Sets a fixed dialog size from dimension resources and centers it; the decor view
		// background is then made transparent.
		lp.width = (int) getResources().getDimension(R.dimen.px824);
		dialogWindow.setGravity(Gravity.CENTER);
		lp.height = (int) getResources().getDimension(R.dimen.px753);
		dialogWindow.setAttributes(lp);
		getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		initViews();
		initRankQuery();
	}

	private void initAdapter() {
		joinEventAdapter = new JoinEventAdapter(this, dataList);
		listView.setAdapter(joinEventAdapter);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		listView.setSelector(R.color.transparent);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 (not entering) skips every rule check below.
				if (position > 0) {
					Bundle bundle = getIntent().getBundleExtra("uploadpara");
					// A duet recording, whether it starts a duet or joins one, cannot enter any
					// event.
					if (bundle.getInt("isStartDuet") == 1 || bundle.getInt("isDuet") == 1) {
						MKToast.makeText_2(ActivityJoinEvent.this, "合唱歌曲不允许参赛", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (bundle.getInt("isMTV") == 1) {
						MKToast.makeText_2(ActivityJoinEvent.this, "本地MV歌曲不允许参赛",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (position > 0) {
						RankItem rankItem = rankItems.get(position - 1);
						// Only events with a nonzero type and a limit flag of 1 restrict songs;
						// for those, the recording's songIndex must be among the event's song ids.
						// Example: with ids [12, 40], songIndex 40 passes and 41 is rejected.
						if (rankItem.getM_RankType() != 0 && rankItem.getM_IsLimit() == 1) {
							if (!rankItem.getM_SongIds().contains(bundle.getInt("songIndex"))) {
								MKToast.makeText_2(ActivityJoinEvent.this, "请使用指定歌曲参加比赛",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
				}
				boolean queued = false;
				if (position == 0) {
					// Row 0 uploads without entering an event (isCanSai 0, type 0, id 0); any
					// other row enters the event at rankItems[position - 1].
					queued = uploadSong(0, 0, 0);
				} else if (position > 0) {
					RankItem rankItem = rankItems.get(position - 1);
					queued = uploadSong(1, rankItem.getM_RankType(), rankItem.getM_RankId());
				}
				if (queued) {
					MKToast.makeText_2(ActivityJoinEvent.this, "已经加入上传队列，请到上传列表查看进度",
							Toast.LENGTH_SHORT).show();
				}
				// The dialog closes whether or not the upload started; the queued toast appears
				// only when it did start.
				finish();
			}
		});
		
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The row layout must contain views with ids block and text. The new row gets the
				// selected background and larger text, and the previous row is set back to
				// cancel_bg and the smaller size.
				View cancel = view.findViewById(R.id.block);
				MKTextView textView = (MKTextView) view.findViewById(R.id.text);
				cancel.requestFocus();
				cancel.setBackgroundResource(R.drawable.cancel_sel_bg);
				textView.setTextSize((int) getResources().getDimension(R.dimen.px44));
				if (lastSelectedCancelView != null && lastSelectedTextView != null) {
					lastSelectedCancelView.setBackgroundResource(R.drawable.cancel_bg);
					lastSelectedTextView.setTextSize((int) getResources().getDimension(
							R.dimen.px36));
				}
				lastSelectedCancelView = cancel;
				lastSelectedTextView = textView;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void initRankQuery() {
		// Loads page 0 with nine events; the "RANK" tag comes back as strParam, and m_Handler
		// checks it.
		m_RankQuery = new RankQuery(this, this, 2, 9, "RANK");
		m_RankList = m_RankQuery.getOnePage(0);
		// When no page is returned yet, a loading notice is requested through the query; the list
		// fills when getRankData runs on MSG_ID_DATA_READY.
		if (m_RankList == null) {
			m_RankQuery.myControlUART(MyListener.MSG_ID_SHOW_INFO, "loading");
		}
	}

	private void getRankData() {
		// A null page leaves the list unchanged; otherwise both lists are rebuilt and a new
		// adapter is set on the ListView.
		m_RankList = m_RankQuery.getOnePage(0);
		if (m_RankList != null) {
			rankItems.clear();
			for (int i = 0; i < m_RankList.size(); i++) {
				rankItems.add((RankItem) m_RankList.get(i));
			}
			dataList.clear();
			dataList.add("不参赛");
			for (int i = 0; i < rankItems.size(); i++) {
				dataList.add(rankItems.get(i));
			}
			initAdapter();
		}
	}

	// Error重新加载
	private static final int MSG_ERROR_RELOAD = 31;

	@Override
	protected void onDestroy() {
		// Drops queued messages and delayed reloads so none is handled after the activity is gone.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** 消息处理定义 **/
	private Handler m_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages from the single-int onMsgNotify carry no data, so getData returns an empty
			// Bundle and value is null; the tag-checked cases then do nothing for them.
			Bundle data = msg.getData();
			String value = data.getString("TOKEN");
			switch (msg.what) {
			case MSG_ID_ERROR_CODE:
				// The numeric error code in msg.obj is converted to text by UrlControl; a blank
				// result shows no toast.
				String err = UrlControl.GetErrorString(msg.obj.toString());
				if (err.trim().length() > 0) {
					MKToast.makeText_2(ActivityJoinEvent.this, err.trim(), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case MSG_ID_DATA_READY:
				if ("RANK".equals(value)) {
					getRankData();
				}
				break;
			case MSG_ERROR_RELOAD:
				if ("RANK".equals(value)) {
					errorReload();
					// After errorReload, the event page is read again once DELAY_TO_RELOAD has
					// passed; onDestroy removes the runnable if it is still pending.
					m_Handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getRankData();
						}
					}, DELAY_TO_RELOAD);
				}
				break;
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityJoinEvent.this, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	public void onMsgNotify(int nMsg) {
		Log.i(TAG, String.format("onMsgNotify %d", nMsg));
		// The top byte becomes the message id and the low 24 bits the payload. Example: 0x1F000002
		// gives what 31 and obj 2. Because >> keeps the sign, a top byte of 0x80 or above produces
		// a negative id.
		int info = nMsg & 0x00FFFFFF;
		int obj = (nMsg & 0xFF000000) >> 24;
		try {
			Message message = new Message();
			message.what = obj;
			message.obj = info;
			m_Handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int key, Object param, String strParam) {
		// Puts the query tag into the message's data Bundle under "TOKEN" so the handler can tell
		// which query the message came from.
		Bundle data = new Bundle();
		data.putString("TOKEN", strParam);
		try {
			Message message = new Message();
			message.what = key;
			message.obj = param;
			message.setData(data);
			m_Handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean uploadSong(int isCanSai, int cmpType, int cmpId) {
		RecSongUploader recSongUploader = new RecSongUploader();
		recSongUploader.setContext(getApplicationContext());
		Bundle bundle = getIntent().getBundleExtra("uploadpara");
		// RecSongUploader对象配置参数
		int echo = bundle.getInt("echo");
		// 伴奏音量
		int accomVol = bundle.getInt("accomVol");
		// 混响
		int reverb = bundle.getInt("reverb");
		// Most settings come from the "uploadpara" extra, but rhythm and tempo are read from the
		// current MKConfig values.
		int rhythm = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_RHYTHM);
		// 音调
		int tone = bundle.getInt("tone");
		// 节奏
		int tempo = MKConfig.getValue(MKConfigManager.PLY_CMD_SETVOL_TEMPO);
		// 人声音量
		int vocalVol = bundle.getInt("vocalVol");
		// 歌曲名称
		String songName = bundle.getString("songName");
		// 歌手名称
		String singer = bundle.getString("singerName");
		// 专辑名称
		String album = "KKE";
		// 歌曲ID
		int songIndex = bundle.getInt("songIndex");
		// 伴奏文件
		String accomFile = bundle.getString("filePath");
		// 录音文件
		String recWithoutAccomFile = bundle.getString("recPath");
		// 待输出文件
		String outFile = bundle.getString("outFile");
		// 上传URL
		String upLoadUrl = "http://www.upload-host.example/app/index.php?m=Qiniu&a=getUploadToken";
		String nickName = bundle.getString("nickName");
		int isMTV = bundle.getInt("isMTV");
		int isCamera = bundle.getInt("isCamera");
		int score = bundle.getInt("score");
		// isCanSai is 1 when entering an event and 0 otherwise; buTui is always sent as 0.
		int isCanSai2 = isCanSai;
		int buTui = 0;
		int parent = bundle.getInt("parent");
		int isDuet = bundle.getInt("isDuet");
		int isStartDuet = bundle.getInt("isStartDuet");

		// 配置RecSongUploader
		recSongUploader.setVol(echo, accomVol, reverb, rhythm, tone, tempo, vocalVol);
		recSongUploader.setEncoder(songName, singer, album, songIndex, accomFile,
				recWithoutAccomFile, outFile);
		recSongUploader.setHttpPost(nickName, upLoadUrl, isMTV, isCamera, score, isCanSai2, buTui,
				parent, isDuet, isStartDuet, cmpType, cmpId, "");
		// Only an uploader whose start() returns true is added to the shared RecSongUploaderList;
		// the returned flag decides whether the click handler shows the queued toast.
		if (recSongUploader.start()) {
			RecSongUploaderList.add(recSongUploader);
			return true;
		} else {
			return false;
		}
	}
}
