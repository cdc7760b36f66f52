/*
 * Shows a background picture taken from the "url" intent extra above a phone-number form.
 * Submitting a non-blank number shows a progress indicator and passes the number to
 * PhoneQuery.addPhone. Results come back through the two onMsgNotify callbacks, which wrap them in
 * a Message for m_Handler. The handler then hides the indicator and shows a toast.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.dataservice.PhoneQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.widget.MKButton;
import com.belnolia.LoudSpeakerKaraoke.widget.MKEditText;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.squareup.picasso.Picasso;

public class ActivityDescribe extends BaseActivity implements MyListener {
	private static final String TAG = "ActivityDescribe";
	private PhoneQuery m_Query;
	private String m_ImageUrl;
	private MKButton m_SubmitButton;
	private MKEditText m_PhoneNumberView;
	private MKImageView m_BackgroundView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_describe);
		
		// Read before initViews, which loads this value into the background view with Picasso.
		m_ImageUrl = getIntent().getStringExtra("url");
		initQuery();
		initViews();
	}
	
	private void initQuery() {
		// Created before initViews, so m_Query is already set by the time the submit listener can
		// run.
		m_Query = new PhoneQuery(this, this, 1, 0, "", 0, "");
	}
	
	private void initViews() {
		m_BackgroundView = (MKImageView)findViewById(R.id.phoneBackground);
		Picasso.with(this).load(m_ImageUrl).into(m_BackgroundView);
		
		m_PhoneNumberView = (MKEditText)findViewById(R.id.phoneView);
		m_SubmitButton = (MKButton)findViewById(R.id.phoneSubmit);
		m_SubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so that a number made only of spaces counts as empty and shows the
				// prompt toast instead of sending a request.
				String phoneNumber = m_PhoneNumberView.getText().toString().trim();
				if ("".equals(phoneNumber)) {
					MKToast.makeText_2(ActivityDescribe.this, "请填写手机号码", 
							Toast.LENGTH_SHORT).show();
				} else if (m_Query != null) {
					showProgress("正在提交中...");
					m_Query.addPhone(phoneNumber, "");
				}
			}
		});
	}
	
	/**
	 * Built with the no-argument constructor on the thread that constructs the activity, so
	 * handleMessage runs on that thread's looper. Only these four message types are acted on, and
	 * each of them hides the progress indicator shown on submit.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_ERROR_CODE: {
				hideProgress();
				// msg.obj is the Integer reason split off in onMsgNotify(int). No toast appears
				// when the text looked up for it is blank.
				String errorStr = UrlControl.GetErrorString(msg.obj.toString());
				if (errorStr.trim().length() > 0) {
					MKToast.makeText_2(ActivityDescribe.this, errorStr.trim(),
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case MSG_ID_ERROR_STRING:
				hideProgress();
				MKToast.makeText_2(ActivityDescribe.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_DATA_READY:
				MKToast.makeText_2(ActivityDescribe.this, "操作成功",
						Toast.LENGTH_SHORT).show();
				hideProgress();
				break;
			case MSG_ID_RELOAD:
				hideProgress();
				MKToast.makeText_2(ActivityDescribe.this, "网络错误，请重试！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	@Override
	public void onMsgNotify(int info) {
		Log.i(TAG, String.format("onMsgNotify %d", info));
		// low 24 bits carry the reason, the high byte the message type
		int reason = info & 0x00FFFFFF;
		// The shift is arithmetic, so a set top bit gives a negative what: 0x02000007 yields what
		// 2 and reason 7, while 0x80000001 yields what -128 and reason 1.
		int what = (info & 0xFF000000) >> 24;
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = reason;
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
