/*
 * Drives a centred dialog for audio optimization that has two states: the initial prompt (status
 * 1) and the running view with a loading bar (status 2). createMenu must run first, because it
 * inflates the view and stores the context. onMenuOpened builds the dialog once, then shows it and
 * resets it to the initial state. The dialog button switches to the running state and calls
 * doStartAudiooptimize. Cancelling the dialog calls doStopAudiooptimize.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKProgressBar;

public class MKAudiooptimize implements View.OnClickListener{
	private final static String TAG = "MKAudiooptimize";
	public static interface MKAudiooptimizeListener{
		void doStartAudiooptimize();
		void doStopAudiooptimize();
	}
	private MKDialog m_menuDialog;
	private View m_menuView;
	private View m_InitView;
	private View m_StartAudiooptimizeView;
	private MKProgressBar m_ProgressBar;
	private Context m_context;
	private MKAudiooptimizeListener m_Listener;
	/**
	 * 1 means the initial view is shown and 2 means the optimizing view is shown.
	 */
	private int m_Status = 1;//当前状态（初始化和开始）
	public void createMenu(final Context context){
		m_context = context;
		m_menuView = View.inflate(context, R.layout.audiooptimize_dialog, null);
		m_menuView.findViewById(R.id.audiooptimize_button).setOnClickListener(this);
		m_InitView = m_menuView.findViewById(R.id.init_view);
		m_StartAudiooptimizeView = m_menuView.findViewById(R.id.audiooptimize_start);
		m_ProgressBar = (MKProgressBar)m_menuView.findViewById(R.id.audiooptimize_loading);
	}
	
	/**
	 * dismiss does not fire the cancel listener, so closing this way does not call
	 * doStopAudiooptimize.
	 */
	public boolean onMenuClosed(){
		if (m_menuDialog!=null) {
			m_menuDialog.dismiss();
			return true;
		}
		return false;
	}

	public boolean onMenuOpened(){
		// Built on first open and then reused, so size and listeners are set only once.
		if (m_menuDialog==null) {
			m_menuDialog = new MKDialog(m_context, R.style.menu_option);
			m_menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(m_Listener!=null){
						m_Listener.doStopAudiooptimize();
					}
				}
			});
			// With outside touches disabled, cancel comes from the back key.
			m_menuDialog.setCanceledOnTouchOutside(false);
			m_menuDialog.setContentView(m_menuView);
			Window dialogWindow = m_menuDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			// Width and height come from dimension resources, not from the layout.
			lp.width = (int)m_context.getResources().getDimension(R.dimen.px788);
			lp.height = (int)m_context.getResources().getDimension(R.dimen.px437);
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.mkmenu_default_bg));
		}
		
		if (m_menuDialog!=null) {
			// If the dialog is already showing, returns false and leaves the current state as it
			// is.
			if (!m_menuDialog.isShowing()) {
				m_menuDialog.show();
				startInitView();
				return true;
			}
		}
		return false;
	}
	
	public void startInitView(){
		m_ProgressBar.stopLoading();
		m_StartAudiooptimizeView.setVisibility(View.INVISIBLE);
		m_InitView.setVisibility(View.VISIBLE);
		m_Status = 1;
	}
	
	public void startAudiooptimizeView(){
		// The listener is told before the view switches; with no listener set, only the view
		// changes.
		if(m_Listener!=null){
			m_Listener.doStartAudiooptimize();
		}
		m_InitView.setVisibility(View.INVISIBLE);
		m_StartAudiooptimizeView.setVisibility(View.VISIBLE);
		m_ProgressBar.startLoading();
		m_Status = 2;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audiooptimize_button:
			startAudiooptimizeView();
			break;

		default:
			break;
		}
	}
	
	public void setMKAudiooptimizeListener(MKAudiooptimizeListener l){
		m_Listener = l;
	}
}
