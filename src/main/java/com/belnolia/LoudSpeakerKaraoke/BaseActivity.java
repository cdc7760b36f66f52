/*
 * Base class for the app's screens. onCreate builds the menu button, which reports its clicks to
 * mHandler, and sets the window background from the configured skin. mHandler opens the search,
 * song and upload screens chosen in the menu. A flag kept between onStart and onStop makes the two
 * error toasts appear only while the screen is started. A loading dialog is built on first use and
 * then shown and hidden again.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.widget.MKActivity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKButtonMenu;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

public class BaseActivity extends MKActivity {
	protected final int MAX_REQUEST_COUNT = 3;
	private Dialog loadingDialog;
	private ImageView loadingImage;
	/**
	 * True between onStart and onStop; errorReload and errorNoReload show their toast only while
	 * it is true.
	 */
	private boolean currentActivityIsStart = false;

	private int id;

	private MKButtonMenu m_MenuButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_MenuButton = new MKButtonMenu();
		// The menu reports clicks to mHandler; field initializers run before onCreate, so mHandler
		// already exists here.
		m_MenuButton.createMenu(this, mHandler);
		getWindow().getDecorView().setBackgroundResource(
				IMKConfigInterface.getActivitySkin());
	}

	@Override
	protected void onStart() {
		this.currentActivityIsStart = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		this.currentActivityIsStart = false;
		super.onStop();
	}

	/**
	 * Builds a new dialog on each call and points loadingImage at its image; the cached
	 * loadingDialog field is left unchanged.
	 */
	public Dialog createLoadingDialog(String msg) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.loading_dialog, null);
		loadingImage = (ImageView) layout.findViewById(R.id.img);
		TextView tipTextView = (TextView) layout.findViewById(R.id.tipTextView);
		Animation loadingAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		loadingImage.startAnimation(loadingAnimation);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}

	public void showProgress(String msg) {
		// The dialog is built on the first call only, so msg is used once; later calls show the
		// same dialog with its first text. The spin animation restarts each time the dialog is
		// shown.
		if (this.loadingDialog == null) {
			this.loadingDialog = this.createLoadingDialog(msg);
		}
		if (!this.loadingDialog.isShowing()) {
			this.loadingDialog.show();
			Animation loadingAnimation = AnimationUtils.loadAnimation(this,
					R.anim.loading_animation);
			loadingImage.startAnimation(loadingAnimation);
		}
	}
	
	public void showProgress() {
		if (this.loadingDialog == null) {
			this.loadingDialog = this.createLoadingDialog("");
		}
		if (!this.loadingDialog.isShowing()) {
			this.loadingDialog.show();
			Animation loadingAnimation = AnimationUtils.loadAnimation(this,
					R.anim.loading_animation);
			loadingImage.startAnimation(loadingAnimation);
		}
	}

	public void hideProgress() {
		// Does nothing when no dialog was built or it is already hidden.
		if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
			this.loadingDialog.dismiss();
		}
	}

	protected MKHandler mHandler = new MKHandler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message sent here must carry a Bundle with a view_id in obj. Only what 10 is
			// handled, and view ids other than the four menu items open nothing.
			Bundle bundle = (Bundle) msg.obj;
			Intent intent = null;

			int viewId = bundle.getInt("view_id");
			switch (msg.what) {
			case 10:
				if (m_MenuButton != null) {
					m_MenuButton.onMenuClosed();
				}
				switch (viewId) {
				case R.id.menu_song_search:
					intent = new Intent(BaseActivity.this,
							ActivitySongSearch.class);
					break;
				case R.id.menu_voice_search:
					intent = new Intent(BaseActivity.this,
							ActivityVoiceSearch.class);
					break;
				case R.id.menu_already:
					intent = new Intent(BaseActivity.this,
							ActivityOwnSongHalf.class);
					break;
				case R.id.menu_upload_list:
					intent = new Intent(BaseActivity.this,
							ActivityOwnUploadList.class);
					break;
				}
				break;
			}
			if (intent != null) {
				// Each screen is started in a new task and kept out of the recents list.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU: {
			// The three screens listed here do not forward the menu key to the menu button; in
			// every case the key still goes on to the superclass.
			if (this instanceof ActivityVoiceSearch
					|| this instanceof ActivityOwnSongHalf
					|| this instanceof ActivityOwnUploadList) {
				break;
			}
			this.m_MenuButton.onKeyDown(keyCode, event, 17895697);
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void errorReload() {
		if (this.currentActivityIsStart) {
			MKToast.makeText_2(this, "加载失败，稍后将重新加载~~",
					Toast.LENGTH_SHORT).show();
		}
	}
	public void errorNoReload() {
		if (this.currentActivityIsStart) {
			MKToast.makeText_2(this, "操作失败，请重试",
					Toast.LENGTH_SHORT).show();
		}
	}
}
