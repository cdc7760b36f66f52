/*
 * Shows a user's profile card with honors and, when the channel is "KK26", lets the user bind an
 * account through TmallLogin. onCreate takes the user id from the intent, builds a UserInfoQuery
 * with this activity as listener, and fills the card with initUser. Callbacks that reach
 * onMsgNotify are posted to m_Handler, which runs initUser again on MSG_ID_DATA_READY and retries
 * it after DELAY_TO_RELOAD on MSG_ID_RELOAD. Spinner selection and focus on the ID card drive the
 * honor description panel, and lastPosition carries the selected index between the two listeners.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.MKHonorDescribeView;
import com.belnolia.LoudSpeakerKaraoke.customview.MKUserIdcardView;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UserInfoQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.Honor;
import com.belnolia.LoudSpeakerKaraoke.domain.UserItem;
import com.belnolia.LoudSpeakerKaraoke.fragment.FragmentMyZone;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.module.TmallLogin;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKButton;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.belnolia.utils.MKNetConnect;

public class ActivityMyData extends BaseActivity implements MyListener,
		AdapterView.OnItemSelectedListener, View.OnFocusChangeListener, View.OnClickListener {
	private static final String TAG = "ActivityMyData";
	private UserInfoQuery m_UserQuery;
	private long m_UserId;
	private UserItem m_User;
	private MKUserIdcardView m_ProfileUserCardView;
	private LinearLayout m_QrCodeView;
	private MKButton m_LookHonorCoinButton;
	/**
	 * Index of the honor last selected in the card's spinner, starting at 0; onFocusChange reads
	 * it to refill the panel when focus comes back.
	 */
	private int lastPosition;
	private MKHonorDescribeView m_HonorInfo;
	private MKButton m_TmallLoginButton;
	private MKTextView m_TmallAccountView;
	/**
	 * Set to false when tmallLogin starts a login and back to true in either callback.
	 */
	private boolean m_TmallLoginEnd = true;

	/**
	 * Created with no Looper argument, so it handles messages on the thread that built the
	 * activity; callbacks through onMsgNotify reach the views only through here.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_ERROR_CODE:
				// msg.obj holds the error code and is turned into text with toString; blank error
				// text produces no toast.
				String errorStr = UrlControl.GetErrorString(msg.obj.toString());
				if (errorStr.trim().length() > 0)
					MKToast.makeText_2(ActivityMyData.this, errorStr.trim(),
							Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_ERROR_STRING:
				Log.e(TAG, msg.obj.toString());
				break;
			case MSG_ID_DATA_READY:
				MyLog.i(TAG, "我的资料数据加载完成");
				initUser();
				break;
			case MSG_ID_RELOAD:
				errorReload();
				// initUser runs again after DELAY_TO_RELOAD unless onDestroy has removed the
				// runnable first.
				m_Handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initUser();
					}
				}, DELAY_TO_RELOAD);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		m_ProfileUserCardView = (MKUserIdcardView) findViewById(R.id.profile_usercard);
		m_QrCodeView = (LinearLayout) findViewById(R.id.profile_qr_code);
		m_LookHonorCoinButton = (MKButton) findViewById(R.id.profile_honor_coin);
		m_HonorInfo = (MKHonorDescribeView) findViewById(R.id.profile_honor_describe);
		m_TmallLoginButton = (MKButton) findViewById(R.id.profile_honor_tmalllogin);
		m_TmallAccountView = (MKTextView) findViewById(R.id.profile_honor_tmallaccount);
		
		// The login button and account text are shown and wired only for this channel value, and
		// then the button takes the first focus; other channels keep the layout's own visibility.
		if ("KK26".equals(MKConfig.getStringValue("ChannelNum"))) {
			m_TmallLoginButton.setVisibility(View.VISIBLE);
			m_TmallAccountView.setVisibility(View.VISIBLE);
			m_TmallLoginButton.setOnClickListener(this);
			m_TmallLoginButton.requestFocus();
		}
		Intent intent = getIntent();
		// With no userId extra, the profile shown is the current user's.
		m_UserId = intent.getLongExtra("userId", UserUtil.m_UserId);
		m_UserQuery = new UserInfoQuery(ActivityMyData.this,
				ActivityMyData.this, "");
		m_User = m_UserQuery.getUserInfo(m_UserId);
		m_QrCodeView.setOnClickListener(this);
		m_LookHonorCoinButton.setOnClickListener(this);
		m_ProfileUserCardView.SetSelectedListener(this);
		m_ProfileUserCardView.SetFocusChangeListener(this);
		initUser();
	}

	/**
	 * When getUserInfo returns null nothing on screen changes; the handler calls this again on
	 * data-ready and after a reload delay.
	 */
	private void initUser() {
		m_User = m_UserQuery.getUserInfo(m_UserId);
		if (m_User != null) {
			m_ProfileUserCardView.InitUserIdcard(m_User, true);
			// A null or empty account name both show the not-bound text.
			if(m_User.getM_Tmall()!=null && !"".equals(m_User.getM_Tmall())){
				m_TmallAccountView.setText("已绑定:"+m_User.getM_Tmall());
			}else{
				m_TmallAccountView.setText("当前未绑定账号");
			}
			
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Kept so that onFocusChange shows the same honor when the card regains focus.
		lastPosition = position;
		Honor honor = m_ProfileUserCardView.GetHonorByPosition(position);
		m_HonorInfo.initHonorData(honor);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The panel is visible only while the card has focus, and it is refilled from lastPosition
		// each time focus arrives.
		if (hasFocus == true) {
			Honor honor = m_ProfileUserCardView.GetHonorByPosition(lastPosition);
			m_HonorInfo.initHonorData(honor);
			m_HonorInfo.setVisibility(View.VISIBLE);
		}else{
			m_HonorInfo.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_honor_tmalllogin:
			tmallLogin();
			break;
		case R.id.profile_honor_coin:
			Intent intent = new Intent(ActivityMyData.this,
					ActivityHonorCoinExplain.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages and retry runnables are dropped before the activity is torn down.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onMsgNotify(int n) {
		MyLog.i(TAG, String.format("onMsgNotify %d", n));

		// The low 24 bits are the error code and the top byte is the message id; for example, n =
		// 0x03000005 gives CommandID 3 and errorCode 5.
		int errorCode = (0x00ffffff & n);
		int CommandID = (0xff000000 & n) >> 24;

		try {
			Message msg = new Message();
			msg.what = CommandID;
			msg.obj = errorCode;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int what, Object obj, String token) {
		MyLog.i(TAG, "onMsgNotify,  what = " + what + ", obj = " + obj);
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			m_Handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void tmallLogin() {
		// With no network only a toast is shown, and the login flag is left unchanged.
		if (!MKNetConnect.isNetWorkAvailable(this)) {
			MKToast.makeText_2(this,
					getString(R.string.mkactivity_net_error),
					Toast.LENGTH_LONG).show();
			return;
		}
		m_TmallLoginEnd = false;
		MKToast.makeText_2(this, "开始使用淘宝账号登陆...", Toast.LENGTH_SHORT).show();
		// The login gets the current user id as a string, the channel uuid and the device name.
		final TmallLogin login = new TmallLogin(this, UserUtil.m_UserId + "",
				IMKSystem.mUserUtil.getChannelUuid(), UserUtil.m_DeviceName);
		login.login(new TmallLogin.TmallLoginListener() {
			@Override
			public void onSuccess(String userid, String pwd, String token) {
				if (userid != null && !"".equals(userid)) {
					if(userid.equals(UserUtil.m_UserId)){
						MKToast.makeText_2(ActivityMyData.this, "登陆成功", Toast.LENGTH_SHORT).show();
					}else{
						// A placeholder user fills the card while the returned account's data
						// loads.
						UserItem user = new UserItem();
						user.setM_UserName("加载中...");
						user.setM_Origen("加载中...");
						user.setM_Age("0");
						user.setM_Level(0);
						m_ProfileUserCardView.InitUserIdcard(user, true);
						MyLog.i(TAG, "--->tmall login success: userid="
								+ userid);
						// The id, password and token are stored, and m_WritedUid called, only when
						// the returned id differs from the current one; the page then follows the
						// new id.
						if (UserUtil.m_UserId != Long.parseLong(userid)) {
							m_UserId = Long.parseLong(userid);
							IMKSystem.mUserUtil
									.setUserId(Long.parseLong(userid));
							IMKSystem.mUserUtil.setUserPwd(pwd);
							IMKSystem.mUserUtil.setUserToken(token);
							// 使用新的uid登录
							IMKSystem.mUserUtil.m_WritedUid();
						}
						UserUtil.m_OtherIsLogin = true;
						// m_User is fetched again for m_UserId, which may have just changed.
						m_User = m_UserQuery.m_GetUserItem(m_UserId, 1);
						// Other screens refresh their login state through static m_This
						// references, and each is skipped when null.
						if (ActivityMain.m_This != null) {
							ActivityMain.m_This.reflushLogin(true);
						}
						if (FragmentMyZone.m_This != null) {
							FragmentMyZone.m_This.reflushLogin();
						}
					}
				}else{
					MKToast.makeText_2(ActivityMyData.this, "登陆成功", Toast.LENGTH_SHORT).show();
				}
				// Success and error both end by clearing the in-progress flag and releasing the
				// login object.
				m_TmallLoginEnd = true;
				login.release();
			}

			@Override
			public void onError(String errorCode) {
				MKToast.makeText_2(ActivityMyData.this, "登陆失败!错误代码:"+errorCode,
						Toast.LENGTH_SHORT).show();
				m_TmallLoginEnd = true;
				login.release();
			}
		});
	}
}
