/*
 * A base activity that gives each screen a bottom button menu, a reusable loading dialog and a
 * common window setup. The constructor builds a handler, and onCreate passes it to the
 * MKButtonMenu it creates. When the menu reports a click, the handler closes the menu, maps the
 * clicked view id to a screen class and starts that screen. onKeyDown forwards the MENU key to the
 * same menu. showProgress and hideProgress share one cached dialog that createLoadingDialog
 * builds.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnolia.LoudSpeakerKaraoke.widget.MKButtonMenu;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;

public class BaseFragmentActivity extends FragmentActivity{
	protected final int MAX_REQUEST_COUNT = 3; 	//依据任务完成情况此值或需调大点

	/**
	 * Built in the constructor, so it already exists when onCreate hands it to createMenu.
	 */
	protected MKHandler mHandler;
	/**
	 * Stays null until onCreate runs, which is why the handler checks it before closing the menu.
	 */
	public MKButtonMenu m_MenuButton;
	
	public BaseFragmentActivity(){
		mHandler =new MKHandler() {
			@Override
			public void handleMessage(Message msg) {
				Intent intent = null;
				int selectID;
				// The bundle is read before msg.what is checked, so every message sent to this
				// handler must carry a Bundle in obj.
				Bundle bundle = (Bundle)msg.obj;
				selectID = bundle.getInt("view_id");
				
				// Only what == 10 can launch a screen; any other value leaves intent null.
				switch(msg.what){
					// view clicked
					case 10 :
					// if view is lower-menu , get and start activity of the menu selected
						if(null != m_MenuButton)
							m_MenuButton.onMenuClosed();
						// Any view id other than these four menu ids leaves intent null, so
						// nothing is started.
						switch(selectID){
							case R.id.menu_song_search:			// menu song search selected
							{
								intent = new Intent(BaseFragmentActivity.this, ActivitySongSearch.class);
								break;
							}
							case R.id.menu_voice_search:		// menu voice search selected
							{
								intent = new Intent(BaseFragmentActivity.this, ActivityVoiceSearch.class);
								break;
							}
							case R.id.menu_already:			// menu already song selected
							{
								intent = new Intent(BaseFragmentActivity.this, ActivityOwnSong.class);
								break;
							}
							case R.id.menu_upload_list:			// menu myupload song list selected
							{
								intent = new Intent(BaseFragmentActivity.this, ActivityOwnUploadList.class);
								break;
							}
							default:
								break;
						}
						break;
					default : 
						break;
				}
				
				if(null != intent){
					// The target screen starts with NEW_TASK and is kept out of the recent-apps
					// list.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent);
				}
			};
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// create MKButtonMenu instance to implement button menu function
		m_MenuButton = new MKButtonMenu();
		m_MenuButton.createMenu(BaseFragmentActivity.this, mHandler);

		// Keeps the screen on and locks it to landscape. The skin id may be 0 for an unknown skin
		// setting, which clears the background.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		getWindow().getDecorView().setBackgroundResource(IMKConfigInterface.getActivitySkin());
	}
	
	/**
	 * Caches the dialog across showProgress calls. loadingImage points at the image in the layout
	 * that was inflated last.
	 */
	private Dialog loadingDialog;
	private ImageView loadingImage;
	/**
	 * Each call inflates a new layout, points loadingImage at its image and returns a new Dialog.
	 */
	public Dialog createLoadingDialog(String msg) {
		// get loading layout
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialog_view = inflater.inflate(R.layout.loading_dialog, null);
		loadingImage = (ImageView) dialog_view.findViewById(R.id.img);
		TextView tipTextView = (TextView) dialog_view
				.findViewById(R.id.tipTextView);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		// 使用ImageView显示动画
		loadingImage.startAnimation(animation);// 开始动画
		// loading描述文字
		tipTextView.setText(msg);

		// create dialog according loading layout
		Dialog loadingDialog = new Dialog(this, R.style.loading_dialog); // 创建自定义样式的Dialog

		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setContentView(dialog_view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT)); // 设置布局
		return loadingDialog;
	}
	
	/**
	 * msg only takes effect on the first call, which builds the dialog. Later calls reuse the
	 * cached dialog and keep its first text.
	 */
	public void showProgress(String msg){
		if(loadingDialog==null){
			loadingDialog = createLoadingDialog(msg);
		}
		loadingDialog.show();
		
		// A new animation is started on every show, including when a dismissed dialog is shown
		// again.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		loadingImage.startAnimation(animation);
	}
	
	public void showProgress(){
		if(loadingDialog==null){
			loadingDialog = createLoadingDialog("");
		}
		loadingDialog.show();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		loadingImage.startAnimation(animation);
	}
	
	/**
	 * Dismisses but keeps the instance for the next showProgress. Does nothing if no dialog was
	 * ever built.
	 */
	public void hideProgress(){
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
	    	case KeyEvent.KEYCODE_MENU:
			// calling dialog button menu act as slider menu
	    		m_MenuButton.onKeyDown(keyCode, event, 17895697);
			break;
  
		}
		// super is still called, so the MENU key is not consumed here.
		return super.onKeyDown(keyCode, event);
	}
}
