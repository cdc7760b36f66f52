/*
 * Runs a remote-control settings screen. A left menu of nine entries picks which panel inside the
 * right-hand FrameLayout is visible, and the lists, grid and buttons in those panels change stored
 * options. Every adapter is built with a string tag and hands that tag back through onItemClick,
 * onItemSelected and onFocusChange, and the fragment branches on it. Key events from every view
 * are funnelled into onKeyDown, which moves focus between the left menu and the panels. Song
 * import and database refresh run on worker threads and report back through mHandler. Player and
 * device events arrive through eventCallback, and feedback upload results arrive through
 * onMsgNotify and m_Handler. onActivityCreated must run first, because it looks up the views and
 * builds the adapters that every other method uses.
 */
package com.belnolia.LoudSpeakerKaraoke.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.ActivityMain;
import com.belnolia.LoudSpeakerKaraoke.IMKConfigInterface;
import com.belnolia.LoudSpeakerKaraoke.IMKSystem;
import com.belnolia.LoudSpeakerKaraoke.JavaAudioLib;
import com.belnolia.LoudSpeakerKaraoke.MKActivityEntry;
import com.belnolia.LoudSpeakerKaraoke.MKActivityPlayerInterface;
import com.belnolia.LoudSpeakerKaraoke.MKConfigManager;
import com.belnolia.LoudSpeakerKaraoke.BelnoliaHID;
import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKFeedBack;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.SettingsLeftListView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.ShieldDownKeyGridView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.ShieldRightKeyListView;
import com.belnolia.LoudSpeakerKaraoke.dataservice.DeviceQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.FeedBackQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.Device;
import com.belnolia.LoudSpeakerKaraoke.jni.JNIServiceCallback;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;
import com.belnolia.LoudSpeakerKaraoke.module.MKLocalDB;
import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;
import com.belnolia.LoudSpeakerKaraoke.module.MKRecEncoder;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.module.SongService;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.LoudSpeakerKaraoke.util.FileUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKAudiooptimize;
import com.belnolia.LoudSpeakerKaraoke.widget.MKButton;
import com.belnolia.LoudSpeakerKaraoke.widget.MKGridView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImportSongTip;
import com.belnolia.LoudSpeakerKaraoke.widget.MKListView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKLoading;
import com.belnolia.LoudSpeakerKaraoke.widget.MKSettingLeftAdapter;
import com.belnolia.LoudSpeakerKaraoke.widget.MKSettingLeftAdapterListener;
import com.belnolia.LoudSpeakerKaraoke.widget.MKSettingRightAdapter;
import com.belnolia.LoudSpeakerKaraoke.widget.MKSettingRightAdapterListener;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.belnolia.LoudSpeakerKaraoke.widget.MKWirelessPairMenu;
import com.belnolia.BelnoliaStandard.BelnoliaStorage;
import com.belnolia.utils.MKLog;
import com.belnolia.utils.MKMath;
import com.belnolia.utils.MKStringOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the adapter listener interfaces, the JNI event callback and MyListener, so one
 * instance receives list events from every settings adapter, results from MKPlayer and MKKKEDev,
 * and notifications from the feedback query.
 */
public class FragmentSettings extends FragmentBase implements
		MKSettingLeftAdapterListener, MKSettingRightAdapterListener, JNIServiceCallback, MyListener {
	/**
	 * Static so that the static helpers such as isCurSavePath can use it in log lines.
	 */
	private static String TAG = "FragmentSetting";
	private Context m_contextapp;
	
	/**
	 * Focus returns to this menu whenever back or left leaves a panel. The row that is selected
	 * there decides which panel DPAD_RIGHT enters.
	 */
	private SettingsLeftListView m_leftlistview;
	private MKButton m_audiooptimizebutton;
	/**
	 * These right-hand views are found in the activity's hierarchy in onActivityCreated. Each one
	 * is laid over the others in the same FrameLayout, and showselectRightView decides which of
	 * them can be seen.
	 */
	private ShieldRightKeyListView m_rightlistview_advanceset;
	private ShieldRightKeyListView m_rightlistview_bufferset;
	private ShieldRightKeyListView m_rightlistview_bufferset_save;
	private ShieldRightKeyListView m_rightlistview_localimport;
	private MKButton m_boxcheckbutton;
	private ShieldDownKeyGridView m_rightgridview_skinchange;
	private ShieldRightKeyListView m_rightlistview_boxinfo;

	/**
	 * One adapter per list or grid. Each adapter is also installed as that view's selection,
	 * click, long-click and focus listener, and it forwards events here with its tag.
	 */
	private MKSettingLeftAdapter m_adapter;
	private MKSettingRightAdapter m_rightadapter_advanceset;
	private MKSettingRightAdapter m_rightadapter_bufferset;
	private MKSettingRightAdapter m_rightadapter_bufferset_save;
	private MKSettingRightAdapter m_rightadapter_localimport;
	private MKSettingRightAdapter m_rightadapter_boxinfo;
	private MKSettingRightAdapter m_rightadapter_skinchange;
	
	/**
	 * Tags that are handed to the adapters, or passed straight to onItemClick by the two buttons.
	 * The dispatch methods compare incoming tags against these strings, so a tag has to match
	 * exactly for its branch to run.
	 */
	private final String m_leftlistinfo = "leftlist";
	private final String m_audiooptimizebutton_label = "audiooptimize";
	private final String m_rightlist_advanceset = "advanceset";
	private final String m_rightlist_bufferset = "bufferset";
	private final String m_rightlist_bufferset_save = "bufferset_save";
	private final String m_rightlist_localimport = "localimport";
	private final String m_boxcheckbutton_label = "boxcheck";
	private final String m_rightlist_skinchange = "skinchange";
	private final String m_rightlist_boxinfo = "boxinfo";
	private final String m_right_usercallback = "usercallback";
	private final String m_right_about = "about";
	
	private MKAudiooptimize m_Audiooptimize = null;
	/**
	 * Set to the number of left menu rows, which is nine. DPAD_RIGHT from the left menu only acts
	 * when the list has that many child views, meaning every row has been laid out, so getcurpos
	 * can be trusted.
	 */
	private int leftlist_size;

	private MKWirelessPairMenu m_WirelessPairMenu = null;
	private MKImportSongTip m_LocalImportMenu = null;

	/**
	 * Rows of the advanced-settings list, kept so that row 6 can have its value refreshed when the
	 * panel is shown. Row 6 exists only for one channel value.
	 */
	private List<Map<String, Object>> m_AdvanceData;

	/**
	 * Becomes true only at the very end of onActivityCreated. hasActivityCreate lets callers check
	 * that the views and adapters exist before they use them.
	 */
	private boolean m_hasActivityCreate = false;
	/**
	 * True between onStart and onStop. onDestroy checks it so that stopTMAudio is called there
	 * only when onStop did not already call it.
	 */
	private boolean m_activityStarted = false;
	
	/**
	 * Reused by pairSuccessOne and pairSuccessTwo. Each of them clears it before adding its three
	 * coloured text parts.
	 */
	private ArrayList<MKTextView.MKTextViewInfo> m_array = new ArrayList<MKTextView.MKTextViewInfo>();

	/**
	 * Reused for every F1 press. The list is cleared before the single info entry is added again,
	 * so it never holds more than one entry.
	 */
	MKActivityManager.MKActivityInfo m_activityInfoChild = new MKActivityManager.MKActivityInfo();
	ArrayList<MKActivityManager.MKActivityInfo> m_activityInfoList = new ArrayList<MKActivityManager.MKActivityInfo>();
	/**
	 * Id of the view whose key event last passed through onKeyDown. The buffer-list branch reads
	 * it to tell that the previous key came from the save-path list.
	 */
	private int mlastviewid = -1;

	public boolean hasActivityCreate() {
		return m_hasActivityCreate;
	}

	/**
	 * Found lazily the first time the about panel is shown, then kept and refilled on every later
	 * showing.
	 */
	private MKTextView tv_kKeVersionName;
	private MKTextView tv_BoxVersion;
	private MKTextView tv_BoxSn;
	private MKTextView tv_KKEChannel;

	private ViewGroup loadinglayout;
	private View rootView;
	private ViewGroup rootLayout;

	private static MKLoading mLoadingView;
	private View skinchangeView;	
	ViewTreeObserver viewTreeObserver;
	/**
	 * Guards the skin grid's global-layout listener, so that the first-layout positioning runs
	 * only once even if a later layout pass fires before the listener has been removed.
	 */
	int firstflag = 0;
	
	/**
	 * Delay in milliseconds between re-posts of msg_reflash_dev.
	 */
	public static final int DELAY_TO_REFLASH = 2000;

	/**
	 * Only inflates the layout and keeps references to it. Wiring is done in onActivityCreated,
	 * after the activity hierarchy that holds these ids exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container is stored but the inflated view is not attached to it, because
		// attachToRoot is false; the fragment manager does the attaching.
		rootLayout = container;
		rootView = inflater.inflate(R.layout.fragment_setting, container,
				false);
		loadinglayout = (ViewGroup) rootView.findViewById(R.id.loading_layout);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		MKLog.w("LOADING", "FragmentSetting ->\n onCreateView");

		// The application context is used for all resource lookups below. Row maps are keyed by
		// localized strings, so the same resource strings must be used again when the adapters
		// read the rows.
		m_contextapp = getActivity().getApplicationContext();

		// Looked up through the activity rather than rootView, so this only works after the
		// fragment view is attached, which onActivityCreated guarantees.
		m_leftlistview = (SettingsLeftListView) getActivity().findViewById(R.id.leftlistview);		
		
		List<Map<String, Object>> t_data;
		List<Map<String, Object>> t_data1;
		List<Map<String, Object>> t_data2;
		List<Map<String, Object>> t_data3;
		List<Map<String, Object>> t_data4;

		int[] to;
		int[] rto;
		String[] from;
		Map<String, Object> t_item;

		// 左侧菜单
		t_data = new ArrayList<Map<String, Object>>();
		
		// Each left row is a one-entry map keyed by the fragment_setting_title string. onItemClick
		// and onItemSelected later match rows by the displayed text, not by position, so the
		// display text must stay unique.
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.fragment_setting_audiooptimize));
		t_data.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.fragment_setting_advanceset));
		t_data.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.fragment_setting_bufferset));
		t_data.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.fragment_setting_localimport));
		t_data.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.fragment_setting_boxtest));
		t_data.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.fragment_setting_skinchange));
		t_data.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.fragment_setting_boxinfo));
		t_data.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.fragment_setting_customercallback));
		t_data.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(
				m_contextapp.getResources().getString(
						R.string.fragment_setting_title),
				m_contextapp.getResources().getString(
						R.string.fragment_setting_about));
		t_data.add(t_item);
		
		// Equals 9 with the rows above. Adding or removing a row changes this value and also the
		// position numbers that onKeyDown's DPAD_RIGHT branch and backToListView expect.
		leftlist_size = t_data.size();
		
		// from and to pair up by index: the title key fills R.id.text_view in each row layout.
		to = new int[] { R.id.text_view };
		from = new String[] { m_contextapp.getResources().getString(
				R.string.fragment_setting_title) };
		m_adapter = new MKSettingLeftAdapter(m_leftlistview, m_leftlistinfo,
				m_contextapp, t_data, R.layout.fragment_setting_leftlistview,
				from, to, R.id.text_view, R.id.left_list_id);
		// The adapter is registered for every kind of list event, and
		// setMKSettingLeftAdapterAdapterListener further down makes it call back into this
		// fragment with the leftlist tag.
		m_leftlistview.setAdapter(m_adapter);
		m_leftlistview.setOnItemSelectedListener(m_adapter);
		m_leftlistview.setOnItemClickListener(m_adapter);
		m_leftlistview.setOnItemLongClickListener(m_adapter);
		m_leftlistview.setOnFocusChangeListener(m_adapter);
		// Back pressed on the left menu leaves the settings page entirely by handing focus to the
		// main activity's page. Only ACTION_DOWN is handled, and every other key falls through to
		// the list's default handling.
		m_leftlistview.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_BACK:
						ActivityMain.m_This.pageGetFocus();
						handled = true;
						break;
					default:
						break;
					}
				}
				return handled;
			}
		});

		m_adapter.setMKSettingLeftAdapterAdapterListener(FragmentSettings.this);
		
		// 伴音优化按钮
		m_audiooptimizebutton = (MKButton) getActivity().findViewById(
				R.id.audio_button);
		
		// A click is sent through onItemClick with the button's tag, a null parent and position 0,
		// so the button goes through the same dispatch as list items and reaches
		// audiooptimizestart.
		m_audiooptimizebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MKLog.w(TAG, "Audio Optimize UI start");
				onItemClick(m_audiooptimizebutton_label, null, v, 0, 0);
			}
		});
		// Up, down and right are consumed so that focus cannot leave the button in those
		// directions. Back and left go through onKeyDown, which returns focus to the left menu.
		m_audiooptimizebutton.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_DPAD_LEFT:
						handled = onKeyDown(v, keyCode, event);
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
					case KeyEvent.KEYCODE_DPAD_DOWN:
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						handled = true;
						break;
					}
				}
				return handled;
			}

		});

		// 高级设置
		m_rightlistview_advanceset = (ShieldRightKeyListView) getActivity()
				.findViewById(R.id.rightlistview_advanceset);
		// Row order here fixes the positions that onItemClick maps to actions: 0 sound quality, 1
		// wireless pairing, 2 sweetening, 3 main-page sound, 4 MV decoding, 5 custom background,
		// and 6 TM output when that row exists.
		t_data1 = new ArrayList<Map<String, Object>>();
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.advanceset_defaultaudiolevel));
		t_item.put(
				m_contextapp.getResources().getString(
						R.string.switch_on_title),
				m_contextapp.getResources().getString(
						R.string.switch_standard));
		t_item.put(
				m_contextapp.getResources().getString(
						R.string.switch_off_title), m_contextapp
						.getResources().getString(R.string.switch_high));
		// switch_value holds the current state as a string. The adapter uses it to choose between
		// the on and off labels, and each getter below returns "1" or "0" for this purpose.
		t_item.put(m_contextapp.getResources().getString(
				R.string.switch_value), getdefaultSongQuality());
		t_data1.add(t_item);

		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.advanceset_wirelesspairconnect));
		// The pairing row has only a title with no switch keys, so it shows no on/off label and
		// works only as an action.
		t_data1.add(t_item);

		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.advanceset_sweetening));
		t_item.put(
				m_contextapp.getResources().getString(
						R.string.switch_on_title),
				m_contextapp.getResources().getString(R.string.switch_on));
		t_item.put(
				m_contextapp.getResources().getString(
						R.string.switch_off_title), m_contextapp.getResources()
						.getString(R.string.switch_off));
		t_item.put(m_contextapp.getResources().getString(
				R.string.switch_value), getaudiosweetening());
		t_data1.add(t_item);

		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.advanceset_mainpagesound));
		t_item.put(
				m_contextapp.getResources().getString(
						R.string.switch_on_title),
				m_contextapp.getResources().getString(R.string.switch_on));
		t_item.put(
				m_contextapp.getResources().getString(
						R.string.switch_off_title), m_contextapp.getResources()
						.getString(R.string.switch_off));
		t_item.put(m_contextapp.getResources().getString(
				R.string.switch_value), getmainsound());
		t_data1.add(t_item);
		
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.advanceset_mtvdecode));
		t_item.put(
				m_contextapp.getResources().getString(
						R.string.switch_on_title),
				m_contextapp.getResources().getString(R.string.switch_hard));
		t_item.put(
				m_contextapp.getResources().getString(
						R.string.switch_off_title), m_contextapp.getResources()
						.getString(R.string.switch_soft));
		// isHardDecode gives "1" for hardware decoding, which lines up with switch_hard being the
		// on label.
		t_item.put(m_contextapp.getResources().getString(
				R.string.switch_value), isHardDecode());
		t_data1.add(t_item);
		
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.advanceset_custombg));
		t_item.put(
				m_contextapp.getResources().getString(
						R.string.switch_on_title),
				m_contextapp.getResources().getString(R.string.switch_phone));
		t_item.put(
				m_contextapp.getResources().getString(
						R.string.switch_off_title), m_contextapp.getResources()
						.getString(R.string.switch_vedio));
		// isVideoBg gives "0" when the stored background is video, and switch_vedio is the off
		// label, so video shows as off and phone as on.
		t_item.put(m_contextapp.getResources().getString(
				R.string.switch_value), isVideoBg());
		t_data1.add(t_item);


		// Appended only for this channel value, which makes it row index 6. The size>=7 checks in
		// onItemClick and onItemSelected rely on the row being absent on other channels.
		if ("KK26".equals(MKConfig.getStringValue("ChannelNum"))) {
			t_item = new HashMap<String, Object>();
			t_item.put(m_contextapp.getResources().getString(
					R.string.fragment_setting_title), m_contextapp.getResources()
					.getString(R.string.advanceset_tmdefaultoutput));
			t_item.put(
					m_contextapp.getResources().getString(
							R.string.switch_on_title),
					m_contextapp.getResources().getString(R.string.switch_av));
			t_item.put(
					m_contextapp.getResources().getString(
							R.string.switch_off_title), m_contextapp.getResources()
							.getString(R.string.switch_hdmi));
			t_item.put(m_contextapp.getResources().getString(
					R.string.switch_value), isAVOutput());
			t_data1.add(t_item);
		}


		m_AdvanceData = t_data1;

		// switch_view appears twice because both the on and off labels bind to the same view, and
		// the adapter picks one of them using switch_value.
		to = new int[] { R.id.text_view, R.id.switch_view, R.id.switch_view };
		rto = new int[] { R.id.text_view };
		from = new String[] {
				m_contextapp.getResources().getString(
						R.string.fragment_setting_title),
				m_contextapp.getResources().getString(
						R.string.switch_on_title),
				m_contextapp.getResources().getString(
						R.string.switch_off_title) };
		// The extra rto array lists only the text view. Its use is inside MKSettingRightAdapter.
		m_rightadapter_advanceset = new MKSettingRightAdapter(
				m_rightlistview_advanceset, m_rightlist_advanceset,
				m_contextapp, m_AdvanceData,
				R.layout.fragment_setting_righttextswitchview, from, to, rto,
				R.id.right_text_switch_list);
		m_rightlistview_advanceset.setAdapter(m_rightadapter_advanceset);
		m_rightlistview_advanceset
				.setOnItemSelectedListener(m_rightadapter_advanceset);
		m_rightlistview_advanceset
				.setOnItemClickListener(m_rightadapter_advanceset);
		m_rightlistview_advanceset
				.setOnItemLongClickListener(m_rightadapter_advanceset);
		m_rightlistview_advanceset
				.setOnFocusChangeListener(m_rightadapter_advanceset);
		m_rightadapter_advanceset
				.setMKSettingRightAdapterAdapterListener(this);
		// Every key action, both down and up, is forwarded to onKeyDown unfiltered, so the
		// branches there see the release of a key as well as the press.
		m_rightlistview_advanceset.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				handled = onKeyDown(v, keyCode, event);
				return handled;
			}

		});
		
		// 缓存设置
		m_rightlistview_bufferset = (ShieldRightKeyListView) getActivity()
				.findViewById(R.id.rightlistview_bufferset);
		// Buffer rows 0 to 4 are modes, and a mode shows the check icon when getcurBufferMode(pos)
		// returns "1". Row 5 clears the buffer and row 6 reveals the save-path list. onItemClick
		// relies on exactly these positions.
		t_data2 = new ArrayList<Map<String, Object>>();
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.buffer_50));
		// confirm_on_title holds a drawable id and confirm_off_title holds 0, so the confirm view
		// shows the check image only for the row whose confirm_value is "1".
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_on_title), R.drawable.setting_icon_chosen01);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_off_title), 0);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_value), getcurBufferMode(0));
		t_data2.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.buffer_100));
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_on_title), R.drawable.setting_icon_chosen01);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_off_title), 0);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_value), getcurBufferMode(1));
		t_data2.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.buffer_200));
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_on_title), R.drawable.setting_icon_chosen01);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_off_title), 0);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_value), getcurBufferMode(2));
		t_data2.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.buffer_400));
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_on_title), R.drawable.setting_icon_chosen01);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_off_title), 0);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_value), getcurBufferMode(3));
		t_data2.add(t_item);
		
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.buffer_infinite));
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_on_title), R.drawable.setting_icon_chosen01);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_off_title), 0);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_value), getcurBufferMode(4));
		t_data2.add(t_item);
		
		// The clear and save-location rows have no confirm keys, so they never show a check mark.
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.buffer_clear));
		t_data2.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.buffer_select_song_pos));
		t_data2.add(t_item);
		
		// As with the switch rows, confirm_view is bound twice and the adapter chooses the image
		// from confirm_value.
		to = new int[] {R.id.text_view, R.id.confirm_view, R.id.confirm_view };
		rto = new int[] { R.id.text_view };
		from = new String[] {
				m_contextapp.getResources().getString(
						R.string.fragment_setting_title),
				m_contextapp.getResources().getString(
						R.string.confirm_on_title),
				m_contextapp.getResources().getString(
						R.string.confirm_off_title) };
		m_rightadapter_bufferset = new MKSettingRightAdapter(
				m_rightlistview_bufferset, m_rightlist_bufferset,
				m_contextapp, t_data2,
				R.layout.fragment_setting_righttextconfirmview, from, to, rto,
				R.id.right_text_confirm_list);
		m_rightlistview_bufferset.setAdapter(m_rightadapter_bufferset);
		m_rightlistview_bufferset
				.setOnItemSelectedListener(m_rightadapter_bufferset);
		m_rightlistview_bufferset
				.setOnItemClickListener(m_rightadapter_bufferset);
		m_rightlistview_bufferset
				.setOnItemLongClickListener(m_rightadapter_bufferset);
		m_rightlistview_bufferset
				.setOnFocusChangeListener(m_rightadapter_bufferset);
		m_rightlistview_bufferset.setRightKey(false);
		m_rightlistview_bufferset.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				handled = onKeyDown(v, keyCode, event);
				return handled;
			}

		});		
		// Listener registration comes after the key listener here, in the reverse order of the
		// other lists. The two setters are independent, so the order has no effect.
		m_rightadapter_bufferset
		.setMKSettingRightAdapterAdapterListener(this);
		
		
		// 缓存下载歌曲路径
		m_rightlistview_bufferset_save = (ShieldRightKeyListView) getActivity()
				.findViewById(R.id.rightlistview_bufferset_save);			
		// The save-path list gets its adapter later, in BelnoliaStorageDeviceEnd. Only its key
		// listener is set here.
		m_rightlistview_bufferset_save.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only presses are forwarded. Releases are not, which lets onKeyDown's buffer-list
				// branch see the release of the same key as a separate event and tell where it
				// came from through mlastviewid.
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return handled;
				handled = onKeyDown(v, keyCode, event);
				return handled;
			}			
		});
		

		// Box检测
		m_boxcheckbutton = (MKButton) getActivity().findViewById(
				R.id.boxcheck_button);
		// Works the same way as the audio-optimize button. The click reaches onItemClick with the
		// boxcheck tag, which runs boxcheckstart.
		m_boxcheckbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MKLog.w(TAG, "Box Check UI start");
				onItemClick(m_boxcheckbutton_label, null, v, 0, 0);
			}
		});
		// Up, down and right are consumed so the button keeps focus. Back and left return to the
		// left menu through onKeyDown's button branch.
		m_boxcheckbutton.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_DPAD_LEFT:
						handled = onKeyDown(v, keyCode, event);
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
					case KeyEvent.KEYCODE_DPAD_DOWN:
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						handled = true;
						break;
					}
				}
				return handled;
			}

		});

		// 本地导入
		m_rightlistview_localimport = (ShieldRightKeyListView) getActivity()
				.findViewById(R.id.rightlistview_localimport);

		// 皮肤切换
		m_rightgridview_skinchange = (ShieldDownKeyGridView) getActivity()
				.findViewById(R.id.rightgridview_skinchange);		
		
		// Three skin tiles. getskinmode does more than report state: when a tile matches the
		// stored skin it calls changeskin, so building this grid re-applies the saved skin to the
		// window background.
		t_data3 = new ArrayList<Map<String, Object>>();
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_image), R.drawable.setting_skin_1);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_on_title), R.drawable.setting_icon_chosen02);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_off_title), 0);
		// Grid rows carry an image key instead of a title, and the check icon is drawable
		// setting_icon_chosen02.
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_value), getskinmode(0));
		t_data3.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_image), R.drawable.setting_skin_2);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_on_title), R.drawable.setting_icon_chosen02);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_off_title), 0);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_value), getskinmode(1));
		t_data3.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_image), R.drawable.setting_skin_3);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_on_title), R.drawable.setting_icon_chosen02);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_off_title), 0);
		t_item.put(m_contextapp.getResources().getString(
				R.string.confirm_value), getskinmode(2));
		t_data3.add(t_item);

		// rto is null for the grid, unlike the lists, and the grid adapter is built through the
		// constructor that takes no view.
		to = new int[] { R.id.image_view, R.id.confirm_view, R.id.confirm_view };
		rto = null;
		from = new String[] {
				m_contextapp.getResources().getString(
						R.string.fragment_setting_image),
				m_contextapp.getResources().getString(
						R.string.confirm_on_title),
				m_contextapp.getResources().getString(
						R.string.confirm_off_title) };
		// This constructor gets no view argument. The grid is linked to the adapter only through
		// setAdapter and the listener calls that follow.
		m_rightadapter_skinchange = new MKSettingRightAdapter(m_rightlist_skinchange,
				m_contextapp, t_data3, R.layout.fragment_setting_righttextimageview_griduse,
				from, to, rto, R.id.right_text_image_list);
		m_rightgridview_skinchange.setAdapter(m_rightadapter_skinchange);
		m_rightgridview_skinchange
				.setOnItemSelectedListener(m_rightadapter_skinchange);
		m_rightgridview_skinchange
				.setOnItemClickListener(m_rightadapter_skinchange);
		m_rightgridview_skinchange
				.setOnItemLongClickListener(m_rightadapter_skinchange);
		m_rightgridview_skinchange
				.setOnFocusChangeListener(m_rightadapter_skinchange);
		m_rightadapter_skinchange
				.setMKSettingRightAdapterAdapterListener(this);		
		// All key actions go to onKeyDown, where the grid branch lets left and back leave only
		// from the first tile.
		m_rightgridview_skinchange.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return 	onKeyDown(v, keyCode, event);
			}
		});
		
		// Waits for the grid's first layout so its children exist. setInitGridViewPos checks
		// getChildAt(0) and does nothing before that point.
		viewTreeObserver = m_rightgridview_skinchange.getViewTreeObserver();
	     viewTreeObserver
	             .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	                 @Override
	                 public void onGlobalLayout() {
	                 	// firstflag flips to 1 before the listener is removed, so even a layout
	                 	// pass that arrives during removal does not repeat the positioning.
	                 	if(firstflag == 0)
	                 	{
	                 		firstflag = 1;
	                 		setInitGridViewPos(m_rightgridview_skinchange, 0, m_rightadapter_skinchange);
	             			m_rightgridview_skinchange.getViewTreeObserver()
	     	                 .removeGlobalOnLayoutListener(this);
	                 	}
	                 }
	             });
		
		// BOX信息
		m_rightlistview_boxinfo = (ShieldRightKeyListView) getActivity()
				.findViewById(R.id.rightlistview_boxinfo);	
		
		// Three info rows. Positions 0, 1 and 2 show the boxinfo_mini, boxinfo_box and
		// boxinfo_cable layouts in the selection and click handlers.
		t_data4 = new ArrayList<Map<String, Object>>();
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.boxinfo_kmini));
		t_data4.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.boxinfo_kbox));
		t_data4.add(t_item);
		t_item = new HashMap<String, Object>();
		t_item.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), m_contextapp.getResources()
				.getString(R.string.boxinfo_kcable));
		t_data4.add(t_item);

		to = new int[] { R.id.text_view };
		rto = new int[] { R.id.text_view };
		from = new String[] { m_contextapp.getResources().getString(
				R.string.fragment_setting_title) };
		// The short text row layout uses a single text view, so from, to and rto each hold just
		// the title.
		m_rightadapter_boxinfo = new MKSettingRightAdapter(m_rightlistview_boxinfo,
				m_rightlist_boxinfo, m_contextapp, t_data4,
				R.layout.fragment_setting_righttextview_short, from, to, rto,
				R.id.right_text_list);
		m_rightlistview_boxinfo.setAdapter(m_rightadapter_boxinfo);
		m_rightlistview_boxinfo.setOnItemSelectedListener(m_rightadapter_boxinfo);
		m_rightlistview_boxinfo.setOnItemClickListener(m_rightadapter_boxinfo);
		m_rightlistview_boxinfo
				.setOnItemLongClickListener(m_rightadapter_boxinfo);
		m_rightlistview_boxinfo.setOnFocusChangeListener(m_rightadapter_boxinfo);
		m_rightadapter_boxinfo.setMKSettingRightAdapterAdapterListener(this);
		m_rightlistview_boxinfo.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				handled = onKeyDown(v, keyCode, event);
				return handled;
			}

		});					
		
		// Results of the feedback upload come back through onMsgNotify, which forwards them to
		// m_Handler.
		m_FeedBackQuery = new FeedBackQuery(m_contextapp, FragmentSettings.this, FEEDBACK_TOKEN);
		// These three player events are sent to eventCallback. voicerecordmute and stop become
		// messages 9 and 8 on mHandler. onDestroy removes all three registrations.
		MKPlayer.setEventCallback("voicerecordmute", this);
		MKPlayer.setEventCallback("stop", this);
		MKPlayer.setEventCallback("play", this);
		// One file in the app cache directory is used for every feedback step. It is recorded,
		// measured, played back and uploaded from the same path, and each new recording goes to
		// this same path.
		m_VoiceRecordPath = getActivity().getCacheDir() .getAbsolutePath() + "/feedback.wav";

		m_FeedBack = (MKFeedBack)rootView.findViewById(R.id.usercallback_feedback);

		// Feedback panel callbacks. Recording, playback and upload all work on m_VoiceRecordPath,
		// and a nonzero m_VoiceRecordResult marks a recording in progress.
		m_FeedBack.setFeedBackListener(new MKFeedBack.FeedBackListener() {
			@Override
			public int getVoiceRecordLengh() {
				// Loads the recording into the player as a song with recording, staff, score and
				// lyrics turned off, only so that its length can be read. The total time is
				// divided by 1000 in integer arithmetic, so 3999 becomes 3.
				MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeSong);
				MKPlayer.setPlayPara("filepath",m_VoiceRecordPath);			
				MKPlayer.setPlayPara("recon", "off");         
				MKPlayer.setPlayPara("staffon", "off");          
				MKPlayer.setPlayPara("scoreon", "off");          
				MKPlayer.setPlayPara("lyricon", "off");          
				int time = MKPlayer.getTotalTime()/1000;	
				MyLog.i(TAG, "getVoiceRecordLengh: time=" + time);
				return time;
			}

			@Override
			public void sendFeedBack() {
				m_FeedBackQuery.feedBack(m_VoiceRecordPath);
			}

			@Override
			public void startRecord() {
				// Picks the capture rate. With device status 1 it uses 48000 or 32000 depending on
				// is48KSampleRate, on AliYun it uses the embedded input rate and channel count,
				// and otherwise it uses JavaAudioLib's input settings. The same rate is passed
				// twice and 2000 is passed as the last argument in every case.
				if (MKKKEDev.getStatus() == 1) {
					if (MKKKEDev.is48KSampleRate() == 1) {
						// The returned handle is kept. stopRecordFeedBack passes it to
						// stopVoiceRecord and treats 0 as no recording running.
						m_VoiceRecordResult =  MKPlayer.voiceRecord(m_VoiceRecordPath, 48000, 48000, 1, 2000);
					} else {
						m_VoiceRecordResult =  MKPlayer.voiceRecord(m_VoiceRecordPath, 32000, 32000, 1, 2000);
					}
				} else if (MKKKEDev.isAliYunOs()) {
					// The embedded parameters come back as strings. A value that is not a decimal
					// integer makes parseInt throw NumberFormatException, and no recording is
					// started.
					int inrate = Integer.parseInt(MKPlayer.getEmbeddedAudioPara(MKPlayer.m_paraInRate));
					int inchannel = Integer.parseInt(MKPlayer.getEmbeddedAudioPara(MKPlayer.m_paraInChannels));
					m_VoiceRecordResult =  MKPlayer.voiceRecord(m_VoiceRecordPath, inrate, inrate, inchannel, 2000);
				} else {
					m_VoiceRecordResult =  MKPlayer.voiceRecord(m_VoiceRecordPath, JavaAudioLib.m_InSampleRate,  JavaAudioLib.m_InSampleRate,  JavaAudioLib.m_InChannels, 2000);
				}

			}

			@Override
			public void stopRecord() {
				stopRecordFeedBack();				
			}

			@Override
			public void back() {
				m_leftlistview.requestFocus();
				stopRecordFeedBack();
			}

			@Override
			public void startPlay() {
				// Sets up the player for the recording, with the same parameters as for measuring
				// plus a fixed song name and index. The vocal setting is restored and tone and
				// tempo are saved and applied at 50 before playback starts.
				MKPlayer.setPlayPara(MKPlayer.m_paraPlayMode, MKPlayer.m_playModeSong);
				MKPlayer.setPlayPara("filepath",m_VoiceRecordPath);			
				MKPlayer.setPlayPara("savepath","");	
				MKPlayer.setPlayPara("recon", "off");         
				MKPlayer.setPlayPara("staffon", "off");          
				MKPlayer.setPlayPara("scoreon", "off");          
				MKPlayer.setPlayPara("lyricon", "off");   
				MKPlayer.setPlayPara("songname", "ENGLISH SONG");  
				MKPlayer.setPlayPara("songindex", "999999");
				
				String value = MKConfigManager.loadFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL);
				MKActivityPlayerInterface.setVocal(value);
								
				// saveVol stores the value and returns the value to apply, and that return value
				// is what goes to setVol, so the stored value and the applied value cannot differ.
				int val = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TONE, 50, true);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TONE, val);
				
				val = MKConfigManager.saveVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, 50, true);
				MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO, val);
				
				
				// Re-selects the current audio interface with 0 as the second argument, and hides
				// every player view, the staff and the lyrics before play starts.
				MKPlayer.changeAudioIF(MKPlayer.getAudioIF(), 0);	
				MKPlayer.setViewVisible(MKPlayer.VIEW_NONE);
				MKPlayer.enableStaff(false);
				MKPlayer.enableLyric(false);
				MKPlayer.play();
			}

			@Override
			public void stopPlay() {
				// The player is stopped and the panel is told that playback ended. The "stop"
				// event callback can also reach m_FeedBack.stopPlay through
				// msg_stop_play_feedback.
				MKPlayer.stop();
				m_FeedBack.stopPlay();
			}

			@Override
			public void cancelSendFeedBack() {				
			}
		});
		
		m_hasActivityCreate = true;
		
		// For this channel value, the second picture and third text line of each of the three box
		// info panels are hidden. INVISIBLE keeps their space in the layout.
		if ("KK25".equals(MKConfig.getStringValue("ChannelNum"))) {
			rootView.findViewById(R.id.boxinfo_mini_pic2).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.boxinfo_mini_text3).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.boxinfo_box_pic2).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.boxinfo_box_text3).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.boxinfo_cable_pic2).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.boxinfo_cable_text3).setVisibility(View.INVISIBLE);
		}

		// Builds the local-import list from the current device query. It may also start the
		// background database update through updateDb.
		LocalDeviceInit();

		MKLog.w("LOADING", "FragmentSetting ->\n onCreateView end");		
		// Selects the last left row at start-up: getCount()-1 is 8, the about entry.
		m_leftlistview.setSelection( m_adapter.getCount()-1);
	}

	public void setInitFocus() {
	}

	/**
	 * Central key handler for all settings views. It returns true when the key is consumed. Back
	 * and left move focus out of the focused panel, down adjusts the adapter's focus mode at the
	 * bottom of a list, right enters the panel for the current left row, and F1 opens the player
	 * activity. It stores v's id in mlastviewid on every path except the early return for left row
	 * 5.
	 */
	public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
		boolean ret = false;

		MKLog.w(TAG, "Fragment Settings onKeyDown keyCode = " + keyCode);
		switch (keyCode) {
		// 返回键、向左键
		case KeyEvent.KEYCODE_BACK: 		
		case KeyEvent.KEYCODE_DPAD_LEFT:
		{		
			MKLog.w(TAG, "onKeyDown List KEYCODE_DPAD_LEFT ");	
			MKLog.w(TAG, "onKeyDown List KEYCODE_DPAD_LEFT m_rightlistview_bufferset_save.hasFocus() " + m_rightlistview_bufferset_save.hasFocus());
			
			// Returning false here lets the left list's own key listener, or the activity, deal
			// with back and left. The left list's listener handles back itself before this method
			// is reached.
			if (m_leftlistview.hasFocus())
			{
				MKLog.w(TAG, "onKeyDown m_leftlistview KEYCODE_DPAD_LEFT");
				ret = false;
			}
			else if (m_rightlistview_bufferset_save.hasFocus())
			{
				// From the save-path list, focus goes back to buffer row 6, the save-location row.
				// backToListViewEx sets the adapter's one-time focus mode before selecting that
				// row.
				backToListViewEx(m_rightlistview_bufferset, 6, m_rightadapter_bufferset);
				ret = true;
			}
			else if (m_audiooptimizebutton.hasFocus())
			{
				// The position passed to backToListView only has to match an existing child of the
				// left list. Focus returns to whichever left row the list itself has selected.
				backToListView(m_leftlistview, m_audiooptimizebutton, 0);
				ret = true;
			}
			else if (m_rightlistview_advanceset.hasFocus())
			{
				backToListView(m_leftlistview, m_rightlistview_advanceset, 1);
				ret = true;
			}
			else if (m_rightlistview_bufferset.hasFocus())
			{
				// An event that reaches the buffer list straight after one from the save-path list
				// is consumed and does nothing, for example the release of the key that just moved
				// focus back here. This stops one key press from also leaving for the left menu.
				// mlastviewid is then set to this list's id, so the next left press leaves
				// normally.
				if (mlastviewid == m_rightlistview_bufferset_save.getId())
				{
					ret = true;
				}
				else	
				{
					backToListView(m_leftlistview, m_rightlistview_bufferset, 2);
					ret = true;
				}
			}
			else if (m_rightlistview_localimport.hasFocus()) 
			{
				backToListView(m_leftlistview, m_rightlistview_localimport, 3);
				ret = true;
			} 
			else if (m_boxcheckbutton.hasFocus()) 
			{
				backToListView(m_leftlistview, m_boxcheckbutton, 4);
				ret = true;
			}
			else if (m_rightgridview_skinchange.hasFocus()) 
			{
				// Back always leaves the grid. Left leaves only from the first tile, and from any
				// other tile false is returned so the grid can move left itself. childCount-1 is
				// passed only for the child-existence check.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					backToListView(m_leftlistview, m_rightgridview_skinchange, m_rightgridview_skinchange.getChildCount()-1);
					ret = true; 	
				}
				else 
				{
					// getChildAt(0) assumes the grid has at least one child, which holds once it
					// has been laid out with its three tiles.
					if (m_rightgridview_skinchange.getChildAt(0).hasFocus()) 
					{
						backToListView(m_leftlistview, m_rightgridview_skinchange, m_rightgridview_skinchange.getChildCount()-1);
						ret = true;
					} else { 
						ret = false;
					}
				}
			} 			
			else if (m_rightlistview_boxinfo.hasFocus()) 
			{
				backToListView(m_leftlistview, m_rightlistview_boxinfo, 6);
				ret = true;				
			}
			else {
				MKLog.w(TAG, "onKeyDown m_leftlistview KEYCODE_DPAD_LEFT not write code!!!");
				ret = false;
			}
			break;
		}

		// 向下键
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			Log.w(TAG, "onKeyDown List KEYCODE_DPAD_DOWN ");
			if (m_rightlistview_bufferset.hasFocus()) {
				// On the last visible row, for example row 6 when seven rows are visible, the
				// adapter is switched to the bottom-one focus mode.
				if ((m_rightlistview_bufferset.getChildCount()-1) == m_rightadapter_bufferset.curselectPos())
				{
					m_rightadapter_bufferset.setFocusModeBackToBottomOne();
					ret = false;
				} else {
					ret = false;
				}
			} else if (m_rightgridview_skinchange.hasFocus()) {
				// With the three skin tiles, selection 2 maps to setFocusModeBackToBottomOne,
				// selection 1 (childCount-2) to setFocusModeBackToSelectOne(2), and selection 0
				// (childCount-3) to setFocusModeBackToSelectOne(1).
				if ((m_rightgridview_skinchange.getChildCount()-1) == m_rightadapter_skinchange.curselectPos())
				{
					m_rightadapter_skinchange.setFocusModeBackToBottomOne();
					ret = false;
				}
				else if ((m_rightgridview_skinchange.getChildCount()-2) == m_rightadapter_skinchange.curselectPos())
				{
					m_rightadapter_skinchange.setFocusModeBackToSelectOne(2);
					ret = false;
				}
				else if ((m_rightgridview_skinchange.getChildCount()-3) == m_rightadapter_skinchange.curselectPos())
				{
					m_rightadapter_skinchange.setFocusModeBackToSelectOne(1);
					ret = false;
				}
				else {
					ret = false;
				}
			}
			break;
		}
		// 向右键
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			
			Log.w(TAG, "onKeyDown List KEYCODE_DPAD_RIGHT ");
			Log.w(TAG, "onKeyDown List m_leftlistview.getChildCount() " + m_leftlistview.getChildCount());
			Log.w(TAG, "onKeyDown List leftlist_size " + leftlist_size);
			Log.w(TAG, "onKeyDown List m_leftlistview.hasFocus() " + m_leftlistview.hasFocus());
			Log.w(TAG, "onKeyDown List m_rightlistview_bufferset.hasFocus() " + m_rightlistview_bufferset.hasFocus());
			// Right from the buffer list always opens the save-path list at row 0. It acts only on
			// the press, but returns true for both press and release so the list does not also
			// handle the key.
			if (m_rightlistview_bufferset.hasFocus())
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					setListViewPosEx(m_rightlistview_bufferset_save, 0, m_rightadapter_bufferset_save);				
				}
				ret = true;
			}
			else if ((m_leftlistview.hasFocus()) && (m_leftlistview.getChildCount() == leftlist_size)) {
				
				if (m_adapter.getcurpos() == 0) {
					ret = false;
				}
				else if (m_adapter.getcurpos() == 1)
				{				
					setListViewPos(m_rightlistview_advanceset, 0, m_rightadapter_advanceset);			
					ret = true;
				} else if (m_adapter.getcurpos() == 2) {
					setListViewPos(m_rightlistview_bufferset, 0, m_rightadapter_bufferset);
					ret = true;
				} else if (m_adapter.getcurpos() == 3)
				{
					setListViewPos(m_rightlistview_localimport, 0,
							m_rightadapter_localimport);
					ret = true;
				}
				else if (m_adapter.getcurpos() == 4) {
					ret = false;
				} else if (m_adapter.getcurpos() == 5) {
					// This returns directly instead of breaking, so mlastviewid keeps its previous
					// value for this key.
					return false;
				} else if (m_adapter.getcurpos() == 6) {
					setListViewPos(m_rightlistview_boxinfo, 0,
							m_rightadapter_boxinfo);
					ret = true;
				} else if (m_adapter.getcurpos() == 7) {
					ret = false;
				} else if (m_adapter.getcurpos() == 8) {
					Log.e(TAG, "m_adapter.getcurpos() == 8");
					ret = false;
				}
				else {
					// Any other left position only logs. Each line reads the focus of child 1
					// whatever i is, and the key is consumed.
					for (int i = 0; i < m_leftlistview.getChildCount();i++)
					{
						MKLog.w(TAG, "onKeyDown m_leftlistview KEYCODE_DPAD_RIGHT 3 m_leftlistview.getChildAt("+i+" ).hasFocus()" + m_leftlistview.getChildAt(1).hasFocus());
					}
					ret = true;
				}
			}
			else
				ret = false;
			break;
		}

		// F1 starts the player activity from the settings form on the press and passes the current
		// skin background drawable id as a string under MK_MSG_CUR_BG. Both the press and the
		// release are consumed.
		case KeyEvent.KEYCODE_F1: {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
			m_activityInfoList.clear();
			m_activityInfoChild.label = "MK_MSG_CUR_BG";
			// getskinbg returns a drawable resource id, or 0 for a skin position outside 0 to 5,
			// and the id is sent as decimal text.
			m_activityInfoChild.info_string = "" + getskinbg();
			m_activityInfoList.add(m_activityInfoChild);
			MKActivityEntry.getActivityManagerMethod().startActivity(
					getActivity(),
					MKActivityManager.FormID_MKActivitySetting,
					MKActivityManager.FormID_MKActivityPlayer,
					m_activityInfoList);
			}
			ret = true;
			break;
		}
		default:
			ret = false;
			break;
		}
		
		// Stored even when the key was not handled, so the buffer-list check above always compares
		// against the view that produced the previous event.
		mlastviewid = v.getId();		
		return ret;
	}

	/**
	 * Moves focus to BackTo without changing its selection. currentPosition is used only to
	 * require that BackTo has a child at that index, so focus does not move if the row is not laid
	 * out. Returns whether focus was requested; every caller here ignores the result.
	 */
	private boolean backToListView(MKListView BackTo, View BackFrom,
			int currentPosition) {
		boolean success = false;
		if ((BackTo != null) && (BackFrom != null)
				&& (BackTo.getChildAt(currentPosition) != null)) {
			Log.d(TAG, "backToListView to pos = " + currentPosition);		
			BackTo.requestFocus();
			success = true;
		}
		return success;
	}

	/**
	 * Unlike backToListView, this selects currentPosition, after first putting the adapter into
	 * its one-time focus mode, and only then requests focus. The selection change is made while
	 * that mode is active.
	 */
	private boolean backToListViewEx(MKListView BackTo, int currentPosition, MKSettingRightAdapter adapt) {
		boolean success = false;
		if ((BackTo != null) && (adapt != null)
				&& (BackTo.getChildAt(currentPosition) != null)) {
			adapt.setFocusModeOnce();
			BackTo.setSelection(currentPosition);
			BackTo.requestFocus();
			success = true;
		}
		return success;
	}
	
	/**
	 * Selects currentPosition and then focuses the list. Nothing happens while that row has no
	 * child view, for example on an empty local-import list.
	 */
	private boolean setListViewPos(MKListView BackTo, int currentPosition, MKSettingRightAdapter adapt) {
		boolean success = false;
		if ((BackTo != null) && (adapt != null)
				&& (BackTo.getChildAt(currentPosition) != null)) {
			BackTo.setSelection(currentPosition);
			BackTo.requestFocus();
			success = true;
		}
		return success;
	}

	/**
	 * Same steps and conditions as setListViewPos. Only the DPAD_RIGHT path into the save-path
	 * list uses it.
	 */
	private boolean setListViewPosEx(MKListView BackTo, int currentPosition, MKSettingRightAdapter adapt) {
		boolean success = false;
		if ((BackTo != null) && (adapt != null)
				&& (BackTo.getChildAt(currentPosition) != null)) {
			BackTo.setSelection(currentPosition);
			BackTo.requestFocus();
			success = true;
		}
		return success;
	}

	/**
	 * Selects the tile after currentPosition at once, then currentPosition 200 ms later. For
	 * position 0 it selects 1 and then 0. The Runnable is posted to the Looper of the thread
	 * calling this method, here the one running the global-layout callback.
	 */
	public boolean setInitGridViewPos(final MKGridView BackTo, final int currentPosition, MKSettingRightAdapter adapt) {
		boolean success = false;
		if ((BackTo != null) && (adapt != null)
				&& (BackTo.getChildAt(currentPosition) != null)) {
			BackTo.setSelection(currentPosition+1);
			// BackTo and currentPosition are final so the delayed Runnable can capture them.
			new Handler().postDelayed(new Runnable() {
				  @Override
				  public void run() {
					  BackTo.setSelection(currentPosition);
				  }
				 }, 200);
			success = true;
		}
		return success;
	}
	
	/**
	 * Unlike the methods above it has no null or child checks and always returns false.
	 */
	private boolean setGridViewPos(MKGridView BackTo, int currentPosition, MKSettingRightAdapter adapt) {

		BackTo.setSelection(currentPosition);
		BackTo.requestFocus();		
		return false;
	}


	/**
	 * startTMAudio here is paired with stopTMAudio in onStop. m_activityStarted records which of
	 * the two ran last.
	 */
	@Override
	public void onStart() {
		super.onStart();
		m_activityStarted = true;
		
		MKLog.w(null, "FragmentSetting  ->\n onStart");
		MKPlayer.startTMAudio();	
	}

	@Override
	public void onResume() {
		super.onResume();
		MKLog.w(null, "FragmentSetting  ->\n onResume");	
	}

	@Override
	public void onPause() {
		super.onPause();
		MKLog.w(null, "FragmentSetting  ->\n onPause");
	}

	/**
	 * Clearing m_activityStarted before stopping tells onDestroy that audio has already been
	 * stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		m_activityStarted = false;			
		MKPlayer.stopTMAudio();			
		MKLog.w(null, "FragmentSetting  ->\n onStop");
	}

	/**
	 * Stops audio again only if onStop did not run. It saves config and clears this fragment's
	 * callbacks on MKKKEDev, MKPlayer and BelnoliaHID.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (m_activityStarted) {
			MKPlayer.stopTMAudio();
		}
		MKLog.w(null, "FragmentSetting  ->\n onDestroy BEGIN");
		MKConfig.save();
		MKKKEDev.setEventCallback("pair", null);
		MKKKEDev.setEventCallback("testlatency", null);
		MKPlayer.setEventCallback("voicerecordmute", null);
		MKPlayer.setEventCallback("stop", null);
		MKPlayer.setEventCallback("play", null);
		MKPlayer.setEventCallback("testlatency", null);
		BelnoliaHID.setEventCallBack(null);
		MKLog.w(null, "FragmentSetting  ->\n onDestroy END");
	}

	/**
	 * Makes the child of R.id.frameright whose id equals selid visible and every other child
	 * INVISIBLE, so they keep their layout space. An id that matches no child hides every panel.
	 */
	private void showselectRightView(int selid)
	{
		FrameLayout fl = (FrameLayout) getActivity().findViewById(R.id.frameright);
		int count = fl.getChildCount();
		for(int i=0;i<count;i++){
	         View t = fl.getChildAt(i);
	         if(t.getId()==selid)
	         {
	        	 t.setVisibility(View.VISIBLE);
	         }else{
	        	 t.setVisibility(View.INVISIBLE);
	         }
	    }
		
		// The about panel's text is refreshed on each showing, so the version, serial and channel
		// values read here are current every time the panel appears.
		if (selid == R.id.aboutinfo) { // 关于
			if (tv_kKeVersionName == null)
				tv_kKeVersionName = (MKTextView) rootView
						.findViewById(R.id.version_kke);
			tv_kKeVersionName.setText(CommonUtil.getVersionName(getActivity()));

			if (tv_BoxVersion == null)
				tv_BoxVersion = (MKTextView) rootView
						.findViewById(R.id.version_box);
			tv_BoxVersion.setText(MKKKEDev.getVersion());

			if (tv_BoxSn == null) 
				tv_BoxSn = (MKTextView) rootView.findViewById(R.id.serial_box);
			tv_BoxSn.setText(MKKKEDev.getSN());

			if (tv_KKEChannel == null)
				tv_KKEChannel = (MKTextView) rootView
						.findViewById(R.id.serial_channel);
			tv_KKEChannel.setText(MKConfig.getStringValue("ChannelNum"));
		}
	}
	
	/**
	 * Every branch is empty and false is returned, so long presses are never consumed and the
	 * views fall back to their normal handling.
	 */
	@Override
	public boolean onItemLongClick(String tag, AdapterView<?> parent,
			View view, int position, long id) {

		if (tag.equals(m_leftlistinfo))
		{
		} else if (tag.equals(m_boxcheckbutton_label)) {

		} else if (tag.equals(m_audiooptimizebutton_label)) {

		} else if (tag.equals(m_rightlist_advanceset)) {

		} else if (tag.equals(m_rightlist_bufferset)) {

		} else if (tag.equals(m_rightlist_localimport)) {

		} else if (tag.equals(m_rightlist_skinchange)) {

		} else if (tag.equals(m_rightlist_boxinfo)) {

		}

		return false;

	}

	/**
	 * Two-stage dispatch. The first if-chain changes what is visible, and the second runs the
	 * action for the tag and position. A click on a left row therefore only switches panels, while
	 * a click in a panel changes a setting.
	 */
	@Override
	public void onItemClick(String tag, AdapterView<?> parent, View view,
			int position, long id) {
		if (tag.equals(m_leftlistinfo))
		{				
			// The left row is identified by its displayed text, compared with the same resource
			// strings used to build the rows.
			TextView text_view = (TextView) view.findViewById(R.id.text_view);
			String text = text_view.getText().toString();
			
			// 左侧数据改变，相应的显示右侧隐藏左侧
			if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_audiooptimize)))
			{
				MKLog.w(null, "FragmentSetting onItemSelected text = " + text);
				showselectRightView(R.id.audiooptimize);
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_advanceset)))
			{				
				// Refreshes row 6's value from the stored output setting before showing the panel,
				// so a change made elsewhere appears. The size check means nothing is touched on
				// channels without that row.
				if ("KK26".equals(MKConfig.getStringValue("ChannelNum"))) {
					if (m_AdvanceData != null && m_AdvanceData.size()>=7) {
						m_AdvanceData.get(6).put(getString(R.string.switch_value), isAVOutput());
						m_rightadapter_advanceset.notifyDataSetChanged();
					}
				}
				
				showselectRightView(R.id.advanceset);
					
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_bufferset)))
			{
				showselectRightView(R.id.bufferset);
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_localimport)))
			{
				showselectRightView(R.id.localimport);
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_boxtest)))
			{
				showselectRightView(R.id.boxcheck);
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_skinchange)))
			{
				showselectRightView(R.id.skinchange);
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_boxinfo)))
			{
				showselectRightView(R.id.boxinfo);
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_customercallback)))
			{				
				showselectRightView(R.id.usercallback);
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_about)))
			{
				showselectRightView(R.id.aboutinfo);
			}
		}
		else if (tag.equals(m_rightlist_advanceset))
		{
			MKTextView t = (MKTextView) getActivity().findViewById(
					R.id.advanceset_hint1);
			MKTextView t2 = (MKTextView) getActivity().findViewById(
					R.id.advanceset_hint2);
			// The two hint texts appear only for row 2, the sweetening switch, and are hidden for
			// every other row.
			if ((position == 2) ) {
				t.setVisibility(View.VISIBLE);
				t2.setVisibility(View.VISIBLE);
			}
			else
			{
				t.setVisibility(View.INVISIBLE);
				t2.setVisibility(View.INVISIBLE);
			}
		}
		else if (tag.equals(m_rightlist_boxinfo))
		{
			RelativeLayout t = (RelativeLayout) getActivity().findViewById(
					R.id.boxinfo_mini);
			RelativeLayout t1 = (RelativeLayout) getActivity().findViewById(
					R.id.boxinfo_box);
			RelativeLayout t2 = (RelativeLayout) getActivity().findViewById(
					R.id.boxinfo_cable);

			if (position == 0 ) {
				t.setVisibility(View.VISIBLE);
				t1.setVisibility(View.INVISIBLE);
				t2.setVisibility(View.INVISIBLE);
			}
			else if(position == 1){
				t.setVisibility(View.INVISIBLE);
				t1.setVisibility(View.VISIBLE);
				t2.setVisibility(View.INVISIBLE);
			}
			else if(position == 2){
				t.setVisibility(View.INVISIBLE);
				t1.setVisibility(View.INVISIBLE);
				t2.setVisibility(View.VISIBLE);
			}

		}
		else if (tag.equals(m_rightlist_bufferset_save))
		{
			
		}
		
		// The second chain performs the actions. The left list and box info tags match here with
		// empty bodies, so they cause no action after the visibility changes above.
		if (tag.equals(m_leftlistinfo)) {
			
			
		} else if (tag.equals(m_audiooptimizebutton_label)) {
			audiooptimizestart();
		} else if (tag.equals(m_rightlist_advanceset)) {
			// Positions follow the row order built in onActivityCreated. Row 6 exists only on the
			// channel that adds the TM output row, so the other channels never reach that branch.
			if (position == 0) {
				changedefaultSongQuality();

			} else if (position == 1) {
				wirelesspairstart();
			} else if (position == 2) {
				setaudiosweetening();
			} else if (position == 3) {
				setmainsound();
			} else if (position == 4) {
				setMvDecode();
			} else if (position == 5) {
				setCustomBg();
			}  else if (position == 6) {
				setTMOutPut();
			}
		} else if (tag.equals(m_rightlist_bufferset)) {
			// Positions 0 to 4 are stored directly as the songsavebuf mode, so the row index is
			// the stored value, for example row 3 stores 3.
			if ((position >= 0) && (position <= 4)) {
				setBufferType(position);								
			} 
			else if (position == 5)
			{
				clearBufferType();
			}
			else if (position == 6)
			{
				// Clicking the save-location row only reveals the save-path list. Focus moves
				// there through DPAD_RIGHT in onKeyDown.
				MKListView t = (MKListView) getActivity().findViewById(R.id.rightlistview_bufferset_save);
				t.setVisibility(View.VISIBLE);
			}
		}
		else if (tag.equals(m_rightlist_bufferset_save)) {			
			// The position is an index into m_buffersetsave_path, which has the same row order as
			// the save-path adapter's data.
			selectSongSavePath(position);
		}		
		else if (tag.equals(m_rightlist_localimport)) {
			importLocalSong(position);
		} else if (tag.equals(m_boxcheckbutton_label)) {
			boxcheckstart();
		} else if (tag.equals(m_rightlist_skinchange)) {
			changeskin(position);
		} else if (tag.equals(m_rightlist_boxinfo)) {

		} else if (tag.equals(m_right_usercallback)) {
		
		} else if (tag.equals(m_right_about)) {

		}

	}

	/**
	 * Repeats onItemClick's visibility chain, so moving the selection alone previews the matching
	 * panel. Actions run only on click.
	 */
	@Override
	public void onItemSelected(String tag, AdapterView<?> parent, View view,
			int position, long id) {
		if (tag.equals(m_leftlistinfo))
		{				
			TextView text_view = (TextView) view.findViewById(R.id.text_view);
			String text = text_view.getText().toString();
			
			// 左侧数据改变，相应的显示右侧隐藏左侧
			if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_audiooptimize)))
			{
				MKLog.w(null, "FragmentSetting onItemSelected text = " + text);
				showselectRightView(R.id.audiooptimize);
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_advanceset)))
			{
				if ("KK26".equals(MKConfig.getStringValue("ChannelNum"))) {
					if (m_AdvanceData != null && m_AdvanceData.size()>=7) {
						m_AdvanceData.get(6).put(getString(R.string.switch_value), isAVOutput());
						m_rightadapter_advanceset.notifyDataSetChanged();
					}
				}
				showselectRightView(R.id.advanceset);	
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_bufferset)))
			{
				showselectRightView(R.id.bufferset);
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_localimport)))
			{
				showselectRightView(R.id.localimport);
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_boxtest)))
			{
				showselectRightView(R.id.boxcheck);
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_skinchange)))
			{
				showselectRightView(R.id.skinchange);
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_boxinfo)))
			{
				showselectRightView(R.id.boxinfo);
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_customercallback)))
			{				
				showselectRightView(R.id.usercallback);
			}
			else if (text.equals(m_contextapp.getResources().getString(
					R.string.fragment_setting_about)))
			{
				showselectRightView(R.id.aboutinfo);
			}
		}
		else if (tag.equals(m_rightlist_advanceset))
		{
			MKTextView t = (MKTextView) getActivity().findViewById(
					R.id.advanceset_hint1);
			MKTextView t2 = (MKTextView) getActivity().findViewById(
					R.id.advanceset_hint2);
			if ((position == 2) ) {
				t.setVisibility(View.VISIBLE);
				t2.setVisibility(View.VISIBLE);
			}
			else
			{
				t.setVisibility(View.INVISIBLE);
				t2.setVisibility(View.INVISIBLE);
			}
		}
		else if (tag.equals(m_rightlist_bufferset))
		{
			// The save-path list is shown only while row 6 is selected and hidden for any other
			// buffer row.
			MKListView t = (MKListView) getActivity().findViewById(R.id.rightlistview_bufferset_save);
			if (position == 6)
			{
				t.setVisibility(View.VISIBLE);
			}
			else
			{
				t.setVisibility(View.INVISIBLE);
			}
		}
		else if (tag.equals(m_rightlist_boxinfo))
		{
			RelativeLayout t = (RelativeLayout) getActivity().findViewById(
					R.id.boxinfo_mini);
			RelativeLayout t1 = (RelativeLayout) getActivity().findViewById(
					R.id.boxinfo_box);
			RelativeLayout t2 = (RelativeLayout) getActivity().findViewById(
					R.id.boxinfo_cable);

			if (position == 0 ) {
				t.setVisibility(View.VISIBLE);
				t1.setVisibility(View.INVISIBLE);
				t2.setVisibility(View.INVISIBLE);
			}
			else if(position == 1){
				t.setVisibility(View.INVISIBLE);
				t1.setVisibility(View.VISIBLE);
				t2.setVisibility(View.INVISIBLE);
			}
			else if(position == 2){
				t.setVisibility(View.INVISIBLE);
				t1.setVisibility(View.INVISIBLE);
				t2.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onNothingSelected(String tag, AdapterView<?> parent) {

		if (tag.equals(m_leftlistinfo)) {

		} else if (tag.equals(m_boxcheckbutton_label)) {

		} else if (tag.equals(m_audiooptimizebutton_label)) {

		} else if (tag.equals(m_rightlist_advanceset)) {

		} else if (tag.equals(m_rightlist_bufferset)) {

		} else if (tag.equals(m_rightlist_localimport)) {

		} else if (tag.equals(m_rightlist_skinchange)) {

		} else if (tag.equals(m_rightlist_boxinfo)) {

		}
	}

	/**
	 * Keeps panel details in step with focus. Left-menu focus changes in either direction hide the
	 * save-path list, the advanced hints are hidden on both gain and loss, box info shows its
	 * first layout on gain and hides all three on loss, and the buffer list shows the save-path
	 * list again when it regains focus on row 6.
	 */
	@Override
	public void onFocusChange(String tag, View v, boolean hasFocus) {
		if (tag.equals(m_leftlistinfo)) {
			MKListView t = (MKListView) getActivity().findViewById(R.id.rightlistview_bufferset_save);
				t.setVisibility(View.INVISIBLE);
		} else if (tag.equals(m_boxcheckbutton_label)) {

		} else if (tag.equals(m_audiooptimizebutton_label)) {

			} else if (tag.equals(m_rightlist_advanceset))
		{
				MKTextView t = (MKTextView) getActivity().findViewById(
						R.id.advanceset_hint1);
				MKTextView t2 = (MKTextView) getActivity().findViewById(
						R.id.advanceset_hint2);
			t.setVisibility(View.INVISIBLE);
			t2.setVisibility(View.INVISIBLE);
		}
		 else if (tag.equals(m_rightlist_boxinfo) && (hasFocus == false ))
		{
		// Loss of focus hides all three box info layouts, so none stays visible once the user
		// leaves the list.
		RelativeLayout t = (RelativeLayout) getActivity().findViewById(
				R.id.boxinfo_mini);
		RelativeLayout t1 = (RelativeLayout) getActivity().findViewById(
				R.id.boxinfo_box);
RelativeLayout t2 = (RelativeLayout) getActivity().findViewById(
		R.id.boxinfo_cable);

		t.setVisibility(View.INVISIBLE);
		t1.setVisibility(View.INVISIBLE);
		t2.setVisibility(View.INVISIBLE);
		}
		 else if (tag.equals(m_rightlist_boxinfo) && (hasFocus == true ))
			{
			RelativeLayout t = (RelativeLayout) getActivity().findViewById(
					R.id.boxinfo_mini);
			RelativeLayout t1 = (RelativeLayout) getActivity().findViewById(
					R.id.boxinfo_box);
			RelativeLayout t2 = (RelativeLayout) getActivity().findViewById(
					R.id.boxinfo_cable);

			t.setVisibility(View.VISIBLE);
			t1.setVisibility(View.INVISIBLE);
			t2.setVisibility(View.INVISIBLE);
			}
		 else if (tag.equals(m_rightlist_bufferset))
		{
			// Only gaining focus matters here. Losing focus leaves the save-path list as it is,
			// because the left menu's own branch hides it.
			if (hasFocus == true)
			{
			if (m_rightlistview_bufferset.getSelectedItemPosition() == 6)
				{
					if (m_rightlistview_bufferset_save != null)
						m_rightlistview_bufferset_save.setVisibility(View.VISIBLE);
					
				}
			}
		}
	}

	/**
	 * Keeps the devices that can be offered for import. It drops the system root directory, any
	 * path under the app's data directory (the parent of its files directory), and the default
	 * song save path on external storage. Every element must be a Device, or the cast throws.
	 */
	private List<Object> filterAvailableDev(List<Object> devices) {
		List<Object> avilidDev = new ArrayList<Object>();
		// For a files directory of /data/data/<pkg>/files, this gives /data/data/<pkg>, so any
		// device path starting with it is skipped.
		String dataPath = m_contextapp.getFilesDir().getParent();
		
		for (Object obj: devices) {
			Device device = (Device) obj;
			String devPath = device.getDevPath();
			if (devPath.equals(Environment.getRootDirectory().getPath())) {
				continue;
			}
			if (devPath.startsWith(dataPath)) {
				continue;
			}
			// The default save location is excluded, so the directory the app saves songs into is
			// never offered as an import source.
			if (devPath.equals(Environment.getExternalStorageDirectory().getPath() + IMKSystem.SongSaveFirstPath)) {
				continue;
			}
			avilidDev.add(obj);
		}
		
		return avilidDev;
	}

	/**
	 * Builds a new DeviceQuery on each call and replaces m_DeviceQuery, then returns its page 0.
	 * The import worker thread also calls this.
	 */
	private List<Object> getDevices() {
		m_DeviceQuery = new DeviceQuery(getActivity(), null, 0, 0,
				"", 100, "");
		return m_DeviceQuery.getOnePage(0);
	}

	/**
	 * Holds the query from the latest getDevices call.
	 */
	private DeviceQuery m_DeviceQuery;

	/**
	 * Rows of the import list. LocalDeviceInit rebuilds them on every call, and each row keeps a
	 * data index that importLocalSong uses.
	 */
	private List<Map<String, Object>> t_data_localimport;
	private Map<String, Object> t_item_localimport;
	/**
	 * Unfiltered device list from the last getDevices call. importLocalSong indexes it with the
	 * dataIndex stored in a row, so that index refers to this list and not to the filtered rows.
	 */
	private List<Object> t_localimport_devices = new ArrayList<Object>();
	private List<Map<String, Object>> t_data_buffersetsave;
	private Map<String, Object> t_item_buffersetsave;
	private static final String FEEDBACK_TOKEN = "feedback_token";
	
	/**
	 * Rebuilds the import list from a fresh device query. Each available device becomes one row of
	 * three coloured text parts plus a status column, the database update is started unless an
	 * import is running, and the adapter is created on the first call and given the new rows on
	 * later calls.
	 */
	public void LocalDeviceInit() {		
		int[] to;
		int[] rto;
		String[] from;

		t_localimport_devices.clear();

		// 本地导入先去掉默认存储位置
		t_data_localimport = new ArrayList<Map<String, Object>>();
		// Replaces the list that was cleared above, so the clear affects only the previous list
		// object.
		t_localimport_devices = getDevices();
		// Filtering produces a new list, while t_localimport_devices keeps every device for index
		// lookups.
		List<Object> availableDevices = filterAvailableDev(t_localimport_devices);

		for (Object object : availableDevices)
		{
			Device device = (Device) object;
			String devPath = device.getDevPath();
			// The first part joins hint0, the last path segment from spiltFromEnd in parentheses,
			// a colon and hint1.
			String showinfo = m_contextapp.getResources().getString(
					R.string.localimport_hint0)
					+ "(" + MKStringOperate.spiltFromEnd(devPath, "/") + ")"
					+ ":"
					+ m_contextapp.getResources().getString(
							R.string.localimport_hint1);
			if (showinfo == null)
				continue;
			// The song count is padded with one space on each side and drawn in the focus colour
			// between two parts in the unfocused colour.
			String showinfo1 = " " + device.getSongTotal() + " ";

			String showinfo2 = m_contextapp.getResources().getString(
					R.string.localimport_hint2);

			ArrayList<MKTextView.MKTextViewInfo> textViewInfoList = new ArrayList<MKTextView.MKTextViewInfo>();

			MKTextView.MKTextViewInfo textViewInfo = new MKTextView.MKTextViewInfo(getActivity());
			textViewInfo.str = showinfo;
			textViewInfo.color = R.color.leftviewtextunfocus;
			textViewInfoList.add(textViewInfo);

			textViewInfo = new MKTextView.MKTextViewInfo(getActivity());
			textViewInfo.str = showinfo1;
			textViewInfo.color = R.color.leftviewtextfocus;
			textViewInfoList.add(textViewInfo);

			textViewInfo = new MKTextView.MKTextViewInfo(getActivity());
			textViewInfo.str = showinfo2;
			textViewInfo.color = R.color.leftviewtextunfocus;
			textViewInfoList.add(textViewInfo);

			t_item_localimport = new HashMap<String, Object>();

			t_item_localimport
					.put(m_contextapp.getResources().getString(
							R.string.fragment_setting_title), textViewInfoList);
			// Stores the device's data index as the row parameter, which startImport reads back to
			// find the Device.
			t_item_localimport.put(m_contextapp.getResources().getString(
					R.string.fragment_setting_param), device.getDataIndex());

			// Status column. Updated 0 puts 0 under the image key, 1 puts hint4 in the second
			// title, 2 puts hint3 there, and any other value adds nothing.
			if (device.getUpdated() == 0) {
				t_item_localimport.put(m_contextapp.getResources().getString(
						R.string.fragment_setting_image), 0);
			} else if (device.getUpdated() == 1) {
				t_item_localimport.put(m_contextapp.getResources().getString(
						R.string.fragment_setting_title1),
						m_contextapp.getResources().getString(
								R.string.localimport_hint4));
			} else if (device.getUpdated() == 2) {
				t_item_localimport.put(m_contextapp.getResources().getString(
						R.string.fragment_setting_title1),
						m_contextapp.getResources().getString(
								R.string.localimport_hint3));
			}
			t_data_localimport.add(t_item_localimport);
		}
		
		// The update is skipped while an import is running. The import handler calls this method
		// before clearing m_IsImport, so finishing an import does not start a second update at
		// once.
		if (!m_IsImport) {			
			updateDb(availableDevices);
		}
		
		// Once the adapter exists only the data is swapped, so the listeners and key handler are
		// installed just once.
		if (m_rightadapter_localimport != null)
		{
			m_rightadapter_localimport.notifyChanged(t_data_localimport);
		}
		else
		{
			// The second title and the image bind to their own views, so a row shows either the
			// status text or the image value depending on which key it has.
			to = new int[] { R.id.text_view, R.id.text_view1, R.id.image_view };
			rto = new int[] { R.id.text_view };
			from = new String[] {
					m_contextapp.getResources().getString(
							R.string.fragment_setting_title),
					m_contextapp.getResources().getString(
							R.string.fragment_setting_title1),
					m_contextapp.getResources().getString(
							R.string.fragment_setting_image) };
			m_rightadapter_localimport = new MKSettingRightAdapter(
					m_rightlistview_localimport, m_rightlist_localimport,
					m_contextapp, t_data_localimport,
					R.layout.fragment_setting_righttextimageview_long_import,
					from, to, rto, R.id.right_text_image_list_long_import);
			m_rightlistview_localimport.setAdapter(m_rightadapter_localimport);
			m_rightlistview_localimport
					.setOnItemSelectedListener(m_rightadapter_localimport);
			m_rightlistview_localimport
					.setOnItemClickListener(m_rightadapter_localimport);
			m_rightlistview_localimport
					.setOnItemLongClickListener(m_rightadapter_localimport);
			m_rightlistview_localimport
					.setOnFocusChangeListener(m_rightadapter_localimport);
			m_rightlistview_localimport.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return onKeyDown(v, keyCode, event);
				}
			});
			
			m_rightadapter_localimport
					.setMKSettingRightAdapterAdapterListener(this);
		}			
					
	}	
	/**
	 * Starts a storage enumeration by creating empty row and path lists. It must be called before
	 * BelnoliaStorageDeviceAdd, which appends to both, and BelnoliaStorageDeviceEnd finishes the
	 * pass.
	 */
	public void BelnoliaStorageDeviceStart() {
		t_data_buffersetsave = new ArrayList<Map<String, Object>>();
		m_buffersetsave_path = new ArrayList<String>();
	}	

	/**
	 * Finishes an enumeration so that exactly one row is marked as the save path, then creates or
	 * refreshes the save-path adapter. With rows marked 0,1,1 the first "1" row (1) is selected
	 * and row 2 is reset to "0". With no marked row, row 0 becomes the save path. If Start was
	 * never called the lists are null and only the adapter step runs.
	 */
	public void BelnoliaStorageDeviceEnd() {
		MKLog.w(TAG, "BelnoliaStorageDeviceEnd 00");
		int countSavepath = 0;
		if (t_data_buffersetsave != null)
		{
			if (t_data_buffersetsave.size() > 0)
			{
				MKLog.w(TAG, "BelnoliaStorageDeviceEnd 00 a" );
				int i = 0;
				// i counts rows alongside the for-each, because selectSongSavePath and set need
				// the index.
				for (Map<String, Object> t : t_data_buffersetsave) {
					MKLog.w(TAG, "BelnoliaStorageDeviceEnd 00 b" );
					if (((String) t.get(m_contextapp
							 .getResources().getString(R.string.confirm_value)))
							.equals("1")) {
						MKLog.w(TAG, "BelnoliaStorageDeviceEnd countSavepath  =" + countSavepath);
						// The first marked row is made current through selectSongSavePath, which
						// also deletes the marker files of all other paths. Later marked rows only
						// get their displayed value set to "0".
						if (++countSavepath > 1) {
							t_item_buffersetsave = new HashMap<String, Object>();
							t_item_buffersetsave = t_data_buffersetsave.get(i);
							// The row map is edited in place, and set writes the same object back
							// at index i. The list's size does not change, so the for-each
							// iteration is not disturbed.
							t_item_buffersetsave.put(m_contextapp	    							
		    							.getResources().getString(R.string.confirm_value), "0");
							// 遍历中替换元素，不改变列表结构
							t_data_buffersetsave.set(i, t_item_buffersetsave);
						} else if (countSavepath == 1) {
							selectSongSavePath(i);
						}
					} 	
					i++;
				}	
				// Nothing was marked, so row 0 is chosen as the default: its path becomes current,
				// and its row is marked "1" and put back at index 0.
				if (countSavepath == 0)
		    	{
					selectSongSavePath(0);
		    		t_item_buffersetsave = new HashMap<String, Object>();
	    			t_item_buffersetsave = t_data_buffersetsave.get(0);
	    			t_item_buffersetsave.put(m_contextapp	    							
	    							.getResources().getString(R.string.confirm_value), "1");
					t_data_buffersetsave.remove(0);
					t_data_buffersetsave.add(0, t_item_buffersetsave);
		    	}
			}			
		}
		MKLog.w(TAG, "BelnoliaStorageDeviceEnd 11" );
		MKLog.w(TAG, "BelnoliaStorageDeviceEnd 22" );
		
		// The adapter is built on the first pass only. Later passes just hand it the new row list.
		if (m_rightadapter_bufferset_save != null)
		{
			m_rightadapter_bufferset_save.notifyChanged(t_data_buffersetsave);
		} else {
			int to[] = new int[] { R.id.text_view, R.id.confirm_view,
					R.id.confirm_view };
			int rto[] = new int[] { R.id.text_view };
			String from[] = new String[] {
					m_contextapp.getResources().getString(
							R.string.fragment_setting_title),
					m_contextapp.getResources().getString(
							R.string.confirm_on_title),
					m_contextapp.getResources().getString(
							R.string.confirm_off_title) };

			m_rightadapter_bufferset_save = new MKSettingRightAdapter(
					m_rightlist_bufferset_save, m_contextapp, t_data_buffersetsave,
					R.layout.fragment_setting_righttextconfirmview_long, from,
					to, rto, R.id.right_text_confirm_list);
			m_rightlistview_bufferset_save.setAdapter(m_rightadapter_bufferset_save);
			m_rightlistview_bufferset_save
					.setOnItemSelectedListener(m_rightadapter_bufferset_save);
			m_rightlistview_bufferset_save
					.setOnItemClickListener(m_rightadapter_bufferset_save);
			m_rightlistview_bufferset_save
					.setOnItemLongClickListener(m_rightadapter_bufferset_save);
			m_rightlistview_bufferset_save
					.setOnFocusChangeListener(m_rightadapter_bufferset_save);
			m_rightadapter_bufferset_save
					.setMKSettingRightAdapterAdapterListener(this);
			MKLog.w(TAG, "BelnoliaStorageDeviceEnd 33" );
		}
		
	}

	/**
	 * Static, so the static getCurSavePath can read it. Entry i is the path of row i in
	 * t_data_buffersetsave. Both lists are only ever appended together in BelnoliaStorageDeviceAdd.
	 */
	private static ArrayList<String> m_buffersetsave_path;
	/**
	 * Appends one row and its path for a storage device found by the enumeration. The row has a
	 * label, a free/total size text and a check mark that is set when the device holds the
	 * save-path marker. The row and the path are added at the same index.
	 */
	public void BelnoliaStorageDeviceAdd(BelnoliaStorage.StorageInfo deviceInfo) {
		String showinfo = null;
		// Paths equal to the system root or the primary external storage get fixed labels. Any
		// other path is labelled hint0 followed by its last path segment.
		if (deviceInfo.path.equals(Environment.getRootDirectory().getPath())) {
			showinfo = m_contextapp.getResources().getString(
					R.string.localimport_hint0_root);
		} else if (deviceInfo.path.equals(Environment.getExternalStorageDirectory().getPath())) {
			showinfo = m_contextapp.getResources().getString(
					R.string.localimport_hint0_storage);
		} else {
			showinfo = m_contextapp.getResources().getString(
					R.string.localimport_hint0)
					+ MKStringOperate.spiltFromEnd(deviceInfo.path, "/");
		}
		// Both sizes are divided by one billion and formatted with MKMath.m2 before G is appended.
		// Free space is divided as a float.
		String showinfo1 = "(" + MKMath.m2(deviceInfo.availSpace / (1000.0f*1000.0f*1000.0f)) + "G/"
				+ MKMath.m2(deviceInfo.totalSpace / (1000*1000*1000)) + "G)";
		
		t_item_buffersetsave = new HashMap<String, Object>();
		t_item_buffersetsave.put(m_contextapp.getResources().getString(
				R.string.fragment_setting_title), showinfo + showinfo1);
		t_item_buffersetsave.put(m_contextapp.getResources().getString(
				R.string.confirm_on_title), R.drawable.setting_icon_chosen01);
		t_item_buffersetsave.put(m_contextapp.getResources().getString(
				R.string.confirm_off_title), 0);

		// The row starts checked only if the device already holds the Karaoke marker file.
		// BelnoliaStorageDeviceEnd then makes sure exactly one row is checked.
		String tCurSavePath = isCurSavePath(deviceInfo.path);
		t_item_buffersetsave.put(m_contextapp.getResources().getString(
				R.string.confirm_value), tCurSavePath);
		
		t_data_buffersetsave.add(t_item_buffersetsave);
		// Keeps m_buffersetsave_path in the same order as t_data_buffersetsave, so a row position
		// can be used directly as a path index.
		m_buffersetsave_path.add(deviceInfo.path);

	}

	/**
	 * Creates the audio-optimize menu on the first call and reuses it afterwards, then opens it.
	 * The result of the latency test arrives through eventCallback and is handled in msg_latency.
	 */
	public void audiooptimizestart() {
		
		MKLog.w(null, "audiooptimizestart aaaaa");
		if (m_Audiooptimize == null) {
			m_Audiooptimize = new MKAudiooptimize();
			m_Audiooptimize.createMenu(getActivity());
			m_Audiooptimize
					.setMKAudiooptimizeListener(new MKAudiooptimize.MKAudiooptimizeListener() {

						// The echo volume is set to 0 during the test. eventCallback restores the
						// stored echo volume when the testlatency result arrives.
						@Override
						public void doStartAudiooptimize() {
							MKPlayer
									.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO,
											0);
							MKPlayer.setEventCallback("testlatency",
									FragmentSettings.this);
							MKPlayer.testLatency(IMKSystem.ResPlayerAudioTestPath);
						}

						// Cancelling stops the player and removes the testlatency registration, so
						// a late result is not delivered to this fragment.
						@Override
						public void doStopAudiooptimize() {
							MyLog.d(TAG, "----->doStopAudiooptimize");
							MKPlayer.stop();
							MKPlayer.setEventCallback("testlatency", null);
						}
					});
		}

		m_Audiooptimize.onMenuOpened();
		m_Audiooptimize.startAudiooptimizeView();
	}

	/**
	 * What-codes for mHandler. Codes 8 and 9 for feedback stop are declared further down and are
	 * handled by the same switch.
	 */
	public final static int msg_latency = 1;	
	public final static int msg_pair = 2;
	public final static int msg_reflash_dev = 3;
	public final static int msg_import_success = 4;
	public final static int msg_import_error = 5;
	public final static int msg_flush_db = 6;
	public final static int msg_recover_db = 7;
	
	/**
	 * Receives results posted from callbacks and worker threads and performs the menu, toast,
	 * database and list updates for them. Any exception while handling a message is caught and
	 * printed, so one failing message does not stop the others.
	 */
	private MKHandler mHandler = new MKHandler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Message.obtain();
			int result = msg.arg1;		
			
			// The try covers the case where a menu is still null, for example a latency result
			// arriving before the optimize menu was created.
			try {
				switch (msg.what) 
				{		
					// 延迟测试回调
					case msg_latency:
					{
						// The menu is closed whatever the result, and only a positive result
						// counts as success.
						m_Audiooptimize.onMenuClosed();
						if (result > 0 ) {
							// The measured latency is applied to the player and to the recording
							// encoder, which gets the latency and a value 200 lower, for example
							// 350 and 150.
							int ret = MKPlayer.getLatency();
							MKPlayer.setLatency(ret);				
							MKRecEncoder.changeLatency(ret, ret-200);
							// The value is stored under the test-latency key when the device
							// status is positive, and under the plain latency key otherwise, then
							// saved immediately.
							if(MKKKEDev.getStatus() > 0)
								MKConfig.setValue(MKConfigManager.PLY_CMD_TESTLATENCY, ret);
							else
								MKConfig.setValue(MKConfigManager.PLY_CMD_LATENCY, ret);
							
							MKConfig.save();
							MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.audiooptimize_step_success), Toast.LENGTH_SHORT).show();
						} else {
							MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.audiooptimize_step_failed), Toast.LENGTH_SHORT).show();
						}
						break;
					}
						
					// 配对回调
					case msg_pair:
					{
						// Pairing is cancelled after every result so the device stops pairing.
						// Results 1 and 2 show their own success toast and anything else shows the
						// failure toast.
						m_WirelessPairMenu.onMenuClosed();
						MKKKEDev.cancelPair();				
						if (result == 1 ) {
							pairSuccessOne();					
						} else if (result == 2) {
							pairSuccessTwo();
						} else {
							MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.advanceset_wireless_failed), Toast.LENGTH_LONG).show();
						}
						break;
					}
					
					case msg_reflash_dev:
					{
						// Polling step: the import list is rebuilt only while an import runs.
						// removeMessages clears any duplicate before the single re-post, so one
						// poll stays pending every DELAY_TO_REFLASH ms until an import result case
						// removes it.
						if(m_IsImport)
						{
							LocalDeviceInit();
							mHandler.removeMessages(msg_reflash_dev);
						}			
						// The re-post happens on every run, so once started the poll keeps going
						// even when no import is active.
						mHandler.sendEmptyMessageDelayed(msg_reflash_dev, DELAY_TO_REFLASH);
						break;
					}
					case msg_flush_db:
					{
						IMKSystem.flushDb();
						break;
					}
					case msg_recover_db:
					{
						IMKSystem.recoverDb();
						break;
					}
					case msg_import_success:
					{
						// The poll is removed first so it cannot rebuild the list after the import
						// has finished.
						mHandler.removeMessages(msg_reflash_dev);
						LocalDeviceInit();
						m_LocalImportMenu.onMenuClosed();
						MKToast.makeText_2(m_contextapp, "导入成功!", Toast.LENGTH_SHORT).show();
						
						// A successful import flushes the database. The error case below skips
						// this step.
						IMKSystem.flushDb();
						
						// Cleared after LocalDeviceInit, so that call sees an import still running
						// and does not start updateDb.
						m_IsImport = false;
						
						break;
					}
					case msg_import_error:
					{
						// Same cleanup as the success case, without the database flush.
						mHandler.removeMessages(msg_reflash_dev);
						LocalDeviceInit();
						m_LocalImportMenu.onMenuClosed();
						MKToast.makeText_2(m_contextapp, "导入失败!", Toast.LENGTH_SHORT).show();			
						m_IsImport = false;
						
						break;
					}
					// Sent from eventCallback on the player's stop event, so the feedback panel
					// leaves its playing state.
					case msg_stop_play_feedback:
						m_FeedBack.stopPlay();
						break;
					case msg_stop_record_feedback:
						stopRecordFeedBack();
						break;					
					default: break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Results arrive here from MKPlayer, MKKKEDev and BelnoliaHID. Any UI work is posted to mHandler
	 * so that menus and toasts are touched only in its handleMessage. Pair and latency results
	 * wait 100 ms before being handled. Event names that no branch matches are dropped. The method
	 * always returns 0.
	 */
	@Override
	public int eventCallback(String eventName, int result) {
		Message message = Message.obtain();

		MKLog.w(null, "eventCallback eventName = " + eventName);
		MKLog.w(null, "eventCallback result = " + result);		
		// The pair and testlatency messages are delayed by 100 ms, while the feedback stop
		// messages are sent straight away.
		if(eventName.equals("pair"))
		{
			message.what = msg_pair;
			message.arg1 = result;						
			mHandler.sendMessageDelayed(message, 100);
		}
		else if (eventName.equals("testlatency"))
		{
			MKLog.w(null, "test latency result = " + result);
			// Restores the echo volume from the stored configuration, undoing the 0 set in
			// doStartAudiooptimize before the test ran.
			MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ECHO, MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ECHO));
			message.what = msg_latency;
			message.arg1 = result;			 
			mHandler.sendMessageDelayed(message, 100);
		}
		else if(eventName.equals("voicerecordmute")) {
			mHandler.sendEmptyMessage(msg_stop_record_feedback); 
		}
		else if(eventName.equals("stop")) {
			mHandler.sendEmptyMessage(msg_stop_play_feedback);
		}
		return 0;
	}

	// 歌曲品质，返回的是pos
	public static String getdefaultSongQuality() {
		
		// The stored position is turned into a string so it can serve directly as the row's
		// switch_value.
		String ret = "" + MKConfigManager
				.loadFuncPos(MKConfigManager.PLY_CMD_SOUNDQUALITY);

		return ret;
	}

	/**
	 * Toggles the stored quality position: 1 becomes 0, and any other value, such as 0 or 2,
	 * becomes 1.
	 */
	public void changedefaultSongQuality() {

		String type = "";
		// The comparison is done on the string form of the stored position.
		if ((MKConfigManager.loadFuncPos(MKConfigManager.PLY_CMD_SOUNDQUALITY)+"").equals("1"))
			type = "0";
		else
			type = "1";

		MKConfigManager.saveFuncPos(MKConfigManager.PLY_CMD_SOUNDQUALITY, Integer.valueOf(type));
	}

	/**
	 * Shows a no-device toast when the device status is 0. Otherwise it opens the pairing menu,
	 * which is created once on ActivityMain.m_This, and gives it a new button listener on each
	 * call.
	 */
	public void wirelesspairstart() {

		if (MKKKEDev.getStatus() == 0) {
			MKToast.makeText_2(
					m_contextapp,
					getResources().getString(
							R.string.advanceset_wireless_no_device),
					Toast.LENGTH_SHORT).show();
		} else {
			if (m_WirelessPairMenu == null) {
				m_WirelessPairMenu = new MKWirelessPairMenu();
				m_WirelessPairMenu.createMenu(ActivityMain.m_This);
			}

			m_WirelessPairMenu.onMenuOpened();
			// The listener is set after onMenuOpened and replaced each time the menu is opened.
			m_WirelessPairMenu
					.setMKMenuButtonListener(new MKWirelessPairMenu.MKMenuButtonListener() {

						@Override
						public void startPair() {
							// The pair result reaches eventCallback and then msg_pair. This
							// fragment is also registered as BelnoliaHID's callback, and onDestroy
							// removes both registrations.
							MKKKEDev.setEventCallback("pair",
									FragmentSettings.this);
							BelnoliaHID.setEventCallBack(FragmentSettings.this);
							MKKKEDev.pair();

						}

						@Override
						public void stopPair() {
							MKKKEDev.cancelPair();
						}
					});
		}
	}

	// 伴音美化，返回的是pos
	public static String getaudiosweetening() {
		
		// Returns the stored sweetening position as a string, for use as the row's switch_value.
		String ret = "" + MKConfigManager
				.loadFuncPos(MKConfigManager.PLY_CMD_VOICEPROCESS);	  	

		return ret;
	}
	/**
	 * Toggles like changedefaultSongQuality: stored 1 becomes 0 and anything else becomes 1. The
	 * new value is returned as a string.
	 */
	public String setaudiosweetening() {
		
		String type = "";
		if ((MKConfigManager.loadFuncPos(MKConfigManager.PLY_CMD_VOICEPROCESS)+"").equals("1"))
			type = "0";
		else
			type = "1";

		MKConfigManager.saveFuncPos(MKConfigManager.PLY_CMD_VOICEPROCESS, Integer.valueOf(type));
		return type;
	}

	// 主页声音 0--关 1--开 
	public String getmainsound() 
	{
		// Main-page sound comes from IMKConfigInterface as a boolean and is given as "1" when on.
		return IMKConfigInterface.getMainPageHasSound()?"1":"0";
	}

	public String setmainsound() {
		// The new value is the opposite of the current one, for example "0" when sound is on, and
		// it is saved under the main-page sound key.
		String type = IMKConfigInterface.getMainPageHasSound()?"0":"1";
	
			MKConfigManager.saveFuncPos(MKConfigManager.UI_CMD_MAINPAGESOUND, Integer.valueOf(type));
		
		return type;
	}
	
	/**
	 * "1" selects the switch_hard label, and "0" selects switch_soft.
	 */
	public String isHardDecode() {
		return IMKConfigInterface.isHardDecode() ? "1" : "0";
	}
	
	/**
	 * A stored TM output position of 0 means AV and returns "1", the on label switch_av. Any other
	 * stored position returns "0", shown as HDMI.
	 */
	public String isAVOutput(){
		int position =  MKConfigManager
				.loadFuncPos(MKConfigManager.UI_CMD_TMOUTPUT);
		return position== 0 ? "1" : "0";
	}
	
	public String isVideoBg() {
		return MKConfig.checkStringValue("Bgv", "video") ? "0" : "1";
	}

	/**
	 * Toggles TM output. When AV is current it stores 1 and calls setOutput(2), otherwise it
	 * stores 0 and calls setOutput(1). If TMAudioLib is null the position is still stored but no
	 * output is changed.
	 */
	public String setTMOutPut(){
		
		int position = 0;
		// The direction of the toggle is decided by the current stored value, read through
		// isAVOutput.
		if ("1".equals(isAVOutput())) {
			position = 1;
			if (MKKKEDev.TMAudioLib != null) {
				MKKKEDev.TMAudioLib.setOutput(2);
			}
		} else {
			if (MKKKEDev.TMAudioLib != null) {
				MKKKEDev.TMAudioLib.setOutput(1);
			}
		}
		
		// The stored position is the inverse of isAVOutput's result, so after this call isAVOutput
		// returns the opposite value.
		MKConfigManager.saveFuncPos(MKConfigManager.UI_CMD_TMOUTPUT, position);

		return position+"";
	}
	
	/**
	 * Toggles the stored hardware-decode flag. The toast shows the hint for the mode being
	 * switched to: the software hint when it was hardware, and the hardware hint otherwise.
	 */
	public String setMvDecode() {
		String type;
		if (IMKConfigInterface.isHardDecode()) {
			type = "0";
			MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.setup_swdecode_hint), Toast.LENGTH_LONG).show();
		} else {
			type = "1";
			MKToast.makeText_2(getActivity(), getActivity().getResources().getString(R.string.setup_hwdecode_hint), Toast.LENGTH_LONG).show();
		}
		MKConfigManager.saveFuncPos(MKConfigManager.UI_CMD_MVHARDDECODE, Integer.valueOf(type));
		return type;
	}
	
	/**
	 * Toggles the stored background between "video" and "images". The returned "0" or "1" matches
	 * what isVideoBg will return afterwards.
	 */
	public String setCustomBg() {
		String type;
		// Any stored value other than "video", including no value at all, is treated as images, so
		// the next setting becomes video.
		if (MKConfig.checkStringValue("Bgv", "video")) {
			type = "0";
			MKConfig.setStringValue("Bgv", "images");
		} else {
			type = "1";
			MKConfig.setStringValue("Bgv", "video");
		}
		
		return type;
	}
	
	private MKFeedBack m_FeedBack;
	public void recorduseraudiostart() {	
		
}

	// 判断当前缓存模式是否为pos
	public String getcurBufferMode(int pos) {

		// "1" marks the row whose index equals the stored songsavebuf position, so at most one of
		// the rows 0 to 4 shows the check.
		String ret = "0";
		
		int posselect = MKConfigManager
				.loadFuncPos("songsavebuf");
		if (pos == posselect) {
			ret = "1";
		} else {
			ret = "0";
		}	
		return ret;
	}

	// 设置缓存模式
	public void setBufferType(int pos) {
		// The mode is stored but the rows' confirm values are not rebuilt here.
		MKConfigManager.saveFuncPos("songsavebuf", pos);
	}

	/**
	 * Reads the count of songs saved to the buffer from the configuration.
	 */
	public static int getBufferSaveSong() {
		int ret = 0;
		ret = MKConfig.getValue(MKConfigManager.PLY_CMD_ADDBUFFSONGNUM) ;
		return ret;
	}

	/**
	 * Each call increments the counter and saves the configuration at once. clearBufferSaveSong
	 * resets it to 0.
	 */
	public static void addBufferSaveSong() {
		int ret = 0;
		ret = MKConfig.getValue(MKConfigManager.PLY_CMD_ADDBUFFSONGNUM);
		ret++;
		MKConfig.setValue(MKConfigManager.PLY_CMD_ADDBUFFSONGNUM, ret) ;
		MKConfig.save();
	}

	/**
	 * Empties the directory that holds the path SongService returns for these arguments. It
	 * then resets the counter to 0 and saves.
	 */
	public static void clearBufferSaveSong() {
		String filePath = SongService.getSongFilePath(1, 0, 0);
		File songPath = new File(filePath);
		// The directory that gets deleted is the parent of the song file path SongService builds
		// for arguments 1, 0, 0, not the file itself.
		File sonPhoneNumPath = new File(songPath.getParent());
		FileUtil.DeleteFile(sonPhoneNumPath);

		int ret = 0;
		MKConfig.setValue(MKConfigManager.PLY_CMD_ADDBUFFSONGNUM, ret) ;
		MKConfig.save();		
	}

	/**
	 * Clears the buffer through the static helper, then shows the completion toast. getActivity()
	 * must be non-null here.
	 */
	public void clearBufferType() {

		clearBufferSaveSong();	
		MKToast.makeText_2(
				getActivity(),
				getActivity().getResources().getString(
						R.string.buffer_clear_finish),
				Toast.LENGTH_LONG).show();
		
	}
	
	/**
	 * Returns the first enumerated path that holds the marker file, or null when none does or when
	 * no enumeration has created the list. It is static so code without an instance of this
	 * fragment can call it.
	 */
	public static String getCurSavePath() {
		if (m_buffersetsave_path != null) {
			// Paths are checked in enumeration order, so if several held markers the earliest one
			// would win.
			for (String path : m_buffersetsave_path) {
				String ret = null;
				ret = isCurSavePath(path);
				if (ret.equals("1")) {
					return path;
				}
			}
		} else {
			return null;
		}
		return null;
	}
	
	/**
	 * A path is current when its marker file exists. For /mnt/usb1 the file checked is
	 * /mnt/usb1/Karaoke/.multakconfig. The result is returned as "1" or "0" so it can be used
	 * directly as confirm_value.
	 */
	public static String isCurSavePath(String path) {
		String ret = "0";
		MKLog.w(TAG, "isCurSavePath = " + path);
		String nFilePath = path + "/Karaoke"+ "/.multakconfig";
		File belnoliaFile = new File(nFilePath);
		if (belnoliaFile.exists()) {
			ret = "1";
		} else {
			ret = "0";
		}
		return ret;
	}
	
	/**
	 * Makes the path at pos the save location and deletes the marker files under every other
	 * enumerated path, leaving only one marker. A pos that is not below the list size does
	 * nothing.
	 */
	public void selectSongSavePath(int pos) {
		if ((m_buffersetsave_path != null) && (pos < m_buffersetsave_path.size())) {
			String buffersetsave = m_buffersetsave_path.get(pos);
			MKLog.w(null, "selectSongSavePath buffersetsave = " + buffersetsave);
			if(buffersetsave != null){
				File file;
				// Paths are compared by string, so any duplicate entry of the chosen path is also
				// passed to setCurSavePath.
				for (String sp : m_buffersetsave_path) {
					if (sp.equals(buffersetsave)) {
							// Creates <path>/Karaoke when missing, writes the marker, runs devListCmd(4)
							// and makes the path IMKSystem.curStoragePath.
							IMKSystem.setCurSavePath(buffersetsave);
					} else {
							// Only the marker file is removed. Other files in that Karaoke folder
							// are left in place.
							file = new File(sp + "/Karaoke"+ "/.multakconfig");
							if (file.exists()) {
								file.delete();							
							}
					}
				}
			}
		}
	}
	
	// 判断是否为默认曲库路径
	public String isCurNewlocalPath(String path) {
		String ret = "0";
		MKLog.w(TAG, "isCurNewlocalPath = " + path);
		// Compares against the literal path string only, so an equivalent path written differently
		// returns "0".
		if (path.equals("/mnt/sdcard")) {
			ret = "1";
		} else {
			ret = "0";
		}	
		return ret;
	}
	
	/**
	 * Always returns "99".
	 */
	public String getimportLocalSongNum() {
		int num = 99;
		return Integer.toString(num);
	}
	
	/**
	 * Refused while an import or a background update runs. The import menu is built on the first
	 * call and reused after that; its listener is set on every call.
	 */
	public void importLocalSong(final int pos) {
		
		// The toast text asks the user to wait until the running import finishes before trying
		// again.
		if (m_IsImport || m_IsUpdate)
		{
			MKToast.makeText_2(m_contextapp, "正在导入中，请导入完成后再进行此操作", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The menu is built once, while the listener is replaced on every call so that it captures
		// this call's pos.
		if (m_LocalImportMenu == null) {
			m_LocalImportMenu = new MKImportSongTip();
			m_LocalImportMenu.createMenu(getActivity());
		}
			// Only startImport does any work, and it runs on the calling thread up to the point
			// where the worker is started.
			m_LocalImportMenu
					.setMKMenuButtonListener(new MKImportSongTip.MKMenuButtonListener() {

						@Override
						public void startImport() {
							// m_IsImport is set before the worker starts, so a second startImport,
							// or a later importLocalSong call, is refused while the worker runs.
							if (!m_IsImport) {
								m_IsImport = true;
								// The row's parameter is the index into t_localimport_devices,
								// read here before the worker starts.
								final int dataIndex = (Integer) ((Map) m_rightadapter_localimport
										.getItem(pos))
										.get(m_contextapp
												.getResources()
												.getString(
														R.string.fragment_setting_param));
								
								// The worker polls m_IsUpdate every 200 ms and starts only when no
								// database update is running, because both of them rewrite the
								// merged database.
								new Thread(new Runnable() {
									@Override
									public void run() {
										// 等数据库update完毕后再进行import
										while (m_IsUpdate) {
											try {
												Thread.sleep(200);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										
										int detectRs;
										// The Device is fetched by index from
										// t_localimport_devices as that list stands when the
										// worker reaches this line.
										final String devPathString = ((Device) t_localimport_devices.get(dataIndex)).getDevPath();
										MyLog.i(TAG, "importLocalSong: detect path = " + devPathString + "/");
										// Scans the chosen device for songs. detectRs is only
										// logged and does not change what happens next.
										detectRs = MKLocalDB.detectLocalSong(IMKSystem.ResFilePath + "/", devPathString + "/", 1);
										MyLog.i(TAG, "importLocalSong: detect result = " + detectRs);
										
										// 先删除之前的merged db
										MKLocalDB.cleanMergedDB(IMKSystem.MergedDBPath + "/");
										int result;
										// The device list is queried again after detection, so the
										// update uses fresh Updated values.
										List<Object> devices = getDevices();
										List<Object> availableDevices = filterAvailableDev(devices);
										List<String> devs = new ArrayList<String>();
										for (Object obj : availableDevices) {
											Device dev = (Device) obj;
											if (dev.getUpdated() == 2) {
												devs.add(dev.getDevPath() + "/");
												MyLog.i(TAG, "add devPath to array, path = " + dev.getDevPath() + "/");
											}
										}
										
										String[] devArray = new String[devs.size()];
										devs.toArray(devArray);
										MyLog.i(TAG, "importLocalSong: update devcount = " + devArray.length);
										// Rebuilds the merged database from every available device
										// whose Updated value is 2, the same rule updateDb uses.
										result = MKLocalDB.updateLocalSong(IMKSystem.ResFilePath + "/", IMKSystem.MergedDBPath + "/", devArray);
										MyLog.i(TAG, "importLocalSong: update result = " + result);
										// The result goes back to mHandler. Result 0 counts as
										// success, and anything else as an error, and either way
										// the import menu is closed and m_IsImport is cleared.
										if (result == 0) {
											mHandler.sendEmptyMessage(msg_import_success);
										} else {
											mHandler.sendEmptyMessage(msg_import_error);
										}
									}
								}).start();

							}
						}

						// Does nothing, so cancelling leaves any import that is already running
						// untouched.
						@Override
						public void cancelImport() {
						}
					});
		m_LocalImportMenu.onMenuOpened();
	}

	/**
	 * Runs the device check against the first storage path. A result of 0 or more stores state 1,
	 * -2 only shows its own toast and stores nothing, and any other negative result stores state
	 * 2.
	 */
	public void boxcheckstart() {
		int ret = MKKKEDev.check(IMKSystem.getFirstPath());
		// Zero counts as success as well.
		if (ret >= 0) {									
			MKConfig.setValue("BOXCHECKSTATE", 1);
			MKToast.makeText_2(
					getActivity(),
					getActivity().getResources().getString(
							R.string.boxcheck_success), Toast.LENGTH_SHORT)
					.show();
		} else if (ret == -2){
			// -2 leaves BOXCHECKSTATE as it was.
			MKToast.makeText_2(
					getActivity(),
					getActivity().getResources().getString(
							R.string.boxcheck_failed_2),
					Toast.LENGTH_SHORT).show();
		}
		else {
			// BOXCHECKSTATE is set but not saved here. MKConfig.save runs later, for example in
			// onDestroy.
			MKConfig.setValue("BOXCHECKSTATE", 2);
			MKToast.makeText_2(
					getActivity(),
					getActivity().getResources().getString(
							R.string.boxcheck_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns "1" when tpos is the stored skin. It also calls changeskin for that position, which
	 * stores it again and repaints the window background.
	 */
	public String getskinmode(int tpos) {
		int pos = MKConfigManager.loadFuncPos(MKConfigManager.UI_CMD_UISKINTYPE);
		
		String ret = "0";
		if (pos == tpos)
		{
			// Because of this call, building the skin grid in onActivityCreated applies the saved
			// skin to the window.
			changeskin(tpos);
			ret = "1";
		}
		else
		{
			ret = "0";
		}	
		return ret;
	}

	/**
	 * Maps the stored skin position to a background drawable: 0 and 5 give bg, 1 and 3 give bg2,
	 * and 2 and 4 give bg3. Any other position returns 0.
	 */
	public int getskinbg() {
		int pos = MKConfigManager.loadFuncPos(MKConfigManager.UI_CMD_UISKINTYPE);
		
		int ret = 0;
		// Position 3, for example, gives R.drawable.bg2.
		switch (pos) {
		case 0: {
			ret = R.drawable.bg;
			break;
		}
		case 1: {
			ret = R.drawable.bg2;
			break;
		}
		case 2: {
			ret = R.drawable.bg3;
			break;
		}
		case 3: {
			ret = R.drawable.bg2;
			break;
		}
		case 4: {
			ret = R.drawable.bg3;
			break;
		}
		case 5: {
			ret = R.drawable.bg;
			break;
		}
		}
		return ret;
	}
	
	/**
	 * Stores the position before asking IMKConfigInterface for the activity skin, so the
	 * background set on the decor view matches the new position.
	 */
	public void changeskin(int pos) {
		MKConfigManager.saveFuncPos(MKConfigManager.UI_CMD_UISKINTYPE, pos);
		// The window's decor view is repainted at once, which is how a skin change shows without
		// restarting the activity.
		getActivity().getWindow().getDecorView().setBackgroundResource(IMKConfigInterface.getActivitySkin());
	}

	public void sendrecorduser() {

	}

	/**
	 * Shows the one-device pairing toast: the success text, a reboot notice in the focus colour,
	 * and a usage note. Only the first string differs from pairSuccessTwo.
	 */
	private void pairSuccessOne() {

		m_array.clear();
		
		MKTextView.MKTextViewInfo tarray = new MKTextView.MKTextViewInfo(getActivity());
		tarray.str = getActivity().getResources().getString(R.string.advanceset_wireless_success_one);
		tarray.color = R.color.leftviewtextunfocus;
		m_array.add(tarray);
		MKTextView.MKTextViewInfo tarray1 = new MKTextView.MKTextViewInfo(getActivity());
		tarray1.str = getActivity().getResources().getString(R.string.advanceset_wireless_success_reboot);
		tarray1.color = R.color.leftviewtextfocus;
		m_array.add(tarray1);				
		tarray = new MKTextView.MKTextViewInfo(getActivity());
		tarray.str =  getActivity().getResources().getString(R.string.advanceset_wireless_success_use);
		tarray.color = R.color.leftviewtextunfocus;
		m_array.add(tarray);

		MKToast.makeText(
				getActivity(), m_array,null,
				Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Same three-part toast as pairSuccessOne, with the two-device success text first.
	 */
	private void pairSuccessTwo() {

		m_array.clear();
		
		MKTextView.MKTextViewInfo tarray = new MKTextView.MKTextViewInfo(getActivity());
		tarray.str = getActivity().getResources().getString(R.string.advanceset_wireless_success_two);
		tarray.color = R.color.leftviewtextunfocus;
		m_array.add(tarray);
		MKTextView.MKTextViewInfo tarray1 = new MKTextView.MKTextViewInfo(getActivity());
		tarray1.str = getActivity().getResources().getString(R.string.advanceset_wireless_success_reboot);
		tarray1.color = R.color.leftviewtextfocus;
		m_array.add(tarray1);				
		tarray = new MKTextView.MKTextViewInfo(getActivity());
		tarray.str =  getActivity().getResources().getString(R.string.advanceset_wireless_success_use);
		tarray.color = R.color.leftviewtextunfocus;
		m_array.add(tarray);

		MKToast.makeText(
				getActivity(), m_array,null,
				Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Starts a background rebuild of the merged database from the given devices, unless an update
	 * or import is already running. The outcome is posted to mHandler, and m_IsUpdate is cleared
	 * when the worker ends.
	 */
	private void updateDb(final List<Object> devices) {
		// Checked and set on the calling thread, before the worker exists, so two calls in a row
		// cannot start two workers.
		if (!m_IsUpdate && !m_IsImport) {
			m_IsUpdate = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<String> devs = new ArrayList<String>();
					for (Object obj : devices) {
						Device dev = (Device) obj;
						// Only devices whose Updated value is 2 are included, each path with a
						// trailing slash.
						if (dev.getUpdated() == 2) {
							devs.add(dev.getDevPath() + "/");
							MyLog.i(TAG, "add devPath to array in updateDb, path = " + dev.getDevPath() + "/");
						}
					}
					String[] devArray = new String[devs.size()];
					devs.toArray(devArray);
					MyLog.i(TAG, "updateDb: devCount = " + devArray.length);
					int updateRs = MKLocalDB.updateLocalSong(IMKSystem.ResFilePath + "/", IMKSystem.MergedDBPath + "/", devArray);
					// A successful update with no devices recovers the database, while one with
					// devices flushes it. Errors are only logged.
					if (updateRs == 0) {
						if (devArray.length == 0) {
							MyLog.i(TAG, "no device to update, to recoverdb");
							mHandler.sendEmptyMessage(msg_recover_db);
						} else {
							MyLog.i(TAG, "update success in updateDb, to flushDb");
							mHandler.sendEmptyMessage(msg_flush_db);
						}
					} else {
						MyLog.i(TAG, "update error in updateDb, result = " + updateRs);
					}
					// Reached on both success and failure, and it releases an import worker that
					// is waiting for the update to end.
					m_IsUpdate = false;
				}
			}).start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * Returns focus to the left menu when the page becomes active. It must not be called before
	 * onActivityCreated has set m_leftlistview.
	 */
	@Override
	public void getFocus() 
	{
		m_leftlistview.requestFocus();
	}

	

	/**
	 * Set in startImport and cleared in the import result handlers. The worker threads do not read
	 * it.
	 */
	private boolean m_IsImport;
	/**
	 * Volatile because the updateDb worker writes it while the import worker polls it in a loop.
	 */
	private volatile boolean m_IsUpdate;

// 关于反馈
	private int m_VoiceRecordResult = 0;
	/**
	 * Set in onActivityCreated to feedback.wav in the cache directory.
	 */
	private String m_VoiceRecordPath;
	/**
	 * Posted to mHandler by eventCallback for the player's stop and voicerecordmute events.
	 */
	public final static int msg_stop_play_feedback = 8;
	public final static int msg_stop_record_feedback = 9;
	/**
	 * Stops an active recording and tells the panel it has finished. m_VoiceRecordResult is reset
	 * to 0, so repeated calls from stopRecord, back and the mute event stop it only once.
	 */
	private void stopRecordFeedBack() {
		MyLog.i(TAG, "stopRecordFeedBack");
		// 0 means no recording is running.
		if (m_VoiceRecordResult != 0) {
			MKPlayer.stopVoiceRecord(m_VoiceRecordResult);
			m_VoiceRecordResult = 0;
			m_FeedBack.recordOver();
		}
	}
	
	/**
	 * Receives feedback upload results sent by the two onMsgNotify methods. Both error kinds
	 * report failure to the panel and data ready reports success, while any other code is ignored.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) {
			// An error code and an error string are both reported to the panel as a plain failure.
			// The payload in msg.obj is not read.
			case MSG_ID_ERROR_CODE:
				m_FeedBack.sendFeedBackResult(false);
				break;
			case MSG_ID_ERROR_STRING: 
				m_FeedBack.sendFeedBackResult(false);
				break;
			// Data ready is the only code that reports a successful upload.
			case MSG_ID_DATA_READY: 
				m_FeedBack.sendFeedBackResult(true);
				break;

			default:
				break;
			}
		};
	};

	private FeedBackQuery m_FeedBackQuery;

	/**
	 * Splits a packed code: the top 8 bits become msg.what and the low 24 bits become the payload
	 * in msg.obj. Because >> keeps the sign, a code with the top bit set gives a negative what, so
	 * 0x81000000 gives -127.
	 */
	@Override
	public void onMsgNotify(int notifyCode) {
		Log.i(TAG, String.format("onMsgNotify %d", notifyCode));
		// 0x02000010 gives payload 0x10, which is 16.
		int payload = notifyCode & 0x00FFFFFF;
		// The same 0x02000010 gives what 2.
		int msgWhat = (notifyCode & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = msgWhat;
			msg.obj = payload;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

	/**
	 * Forwards what and obj unchanged to m_Handler. The token is not used.
	 */
	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		Message msg = new Message();
		try {
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
}
