/*
 * Manages a centred dialog that first asks whether to import songs and then shows a progress bar
 * while the import runs. createMenu inflates the layout and wires three buttons, and it must run
 * before onMenuOpened. onMenuOpened builds the dialog window once and resets the view to the
 * prompt state each time it shows the dialog. Submit switches to the progress state and calls the
 * listener's startImport; Cancel only dismisses; Cancel-import and the Back key dismiss and call
 * cancelImport. Submit and Cancel get a focus scale animation at indices 0 and 1.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKProgressBar;
import com.belnolia.utils.MKLog;

public class MKImportSongTip {
	
	private String TAG = "MKImportSongTip";
	private Context	m_context;
	private MKDialog m_menuDialog;
	private View m_menuView;
	private MKBottomMenuItem m_Submit,m_Cancel,m_CancelImport;
	private View m_StartImportLayout,m_ImportingLayout;
	private MKProgressBar m_ProgressBar;
	private MKTextView    m_ShowProgressTip;
	public MKScaleAnimationGroup mScaleAnimationGroup = null; 
	private float m_scalex = 1.1f;
	private float m_scaley = 1.1f;
	private MKBottomMenuItem lastFocus = null;

	// MKMenuButtonListener
	private MKMenuButtonListener m_mMenuListener;

	public interface MKMenuButtonListener {
		void startImport();
		void cancelImport();
	}

	public void createMenu(Context context) 
	{
		mScaleAnimationGroup = new MKScaleAnimationGroup(0);
		m_context = context;
		m_menuView = View.inflate(context,R.layout.import_song_tip, null);
		m_Submit = (MKBottomMenuItem) m_menuView.findViewById(R.id.localimport_submit);
		// The index given here is the one reflashanimate passes to FocusChange when this button
		// gains focus.
		mScaleAnimationGroup.Set(m_Submit, 0,m_scalex, m_scaley, 0, 0);
		m_Submit.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				startImporting();
				if (null != m_mMenuListener) 
				{
					m_mMenuListener.startImport();
				}
			}
		});
		m_Cancel = (MKBottomMenuItem) m_menuView.findViewById(R.id.localimport_cancel);
		mScaleAnimationGroup.Set(m_Cancel, 1,m_scalex, m_scaley, 0, 0);
		m_Cancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				onMenuClosed();
			}
		});
		// This button is not added to the scale animation group, so it gets no focus animation.
		m_CancelImport = (MKBottomMenuItem) m_menuView.findViewById(R.id.localimport_cancel_import);
		m_CancelImport.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				onMenuClosed();
				if (null != m_mMenuListener) 
				{
					m_mMenuListener.cancelImport();
				}
			}
		});
		m_StartImportLayout = m_menuView.findViewById(R.id.import_tip_menu);
		m_ImportingLayout	= m_menuView.findViewById(R.id.localimport_going);
		m_ProgressBar = (MKProgressBar) m_menuView.findViewById(R.id.import_progress);
		m_ShowProgressTip = (MKTextView) m_menuView.findViewById(R.id.import_hint);
		m_ShowProgressTip.setText("导入中...");
	}
	
	public boolean onMenuClosed() 
	{
		boolean ret = false;
		if(m_menuDialog != null)
		{
			m_menuDialog.dismiss();
			ret = true;
		}
		return ret;
	}
	
	public boolean isDialogExist() 
	{
		return null != m_menuDialog && m_menuDialog.isShowing();
	}
	
	public void reflashanimate()
	{
		// Runs FocusChange only when focus has moved to a different button than the one last
		// recorded; with Submit focused and lastFocus already Submit, nothing happens.
		if(m_Submit.hasFocus()&&((lastFocus == null)||(lastFocus != m_Submit)))
	 	{
	 		mScaleAnimationGroup.FocusChange(0);
	 		lastFocus = m_Submit;
	 	}else if (m_Cancel.hasFocus()&&((lastFocus == null)||(lastFocus != m_Cancel))) {
	 		mScaleAnimationGroup.FocusChange(1);
	 		lastFocus = m_Cancel;
	 	}
	}
	public boolean onMenuOpened() 
	{
		if (m_menuDialog == null) 
		{
			m_menuDialog = new MKDialog(m_context, R.style.menu_option);
			m_menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) 
				{
					if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) 
					{
						MKLog.w(TAG, "openOptionsMenu onKey keyCode = " + keyCode);
						// Clearing lastFocus forces reflashanimate to animate whichever button has
						// focus after a left or right release, even if it is the same one as
						// before.
						lastFocus = null;
						reflashanimate();
					}
					// Returning false lets the dialog handle the key normally as well.
					return false;
				}
			});
			m_menuDialog.setCanceledOnTouchOutside(true);
			m_menuDialog.setContentView(m_menuView);
			Window dialogWindow = m_menuDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			// Size comes from dimension resources, and with CENTER gravity lp.x shifts the window
			// sideways from the centred position.
			lp.width = (int) m_context.getResources().getDimension(R.dimen.px788);
			lp.height = (int) m_context.getResources().getDimension(R.dimen.px437);
			lp.x = m_context.getResources().getDimensionPixelOffset(R.dimen.px200);
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.mkmenu_default_bg));
			if(!m_menuDialog.isShowing())
			{
				m_menuDialog.show();
				// Every fresh show stops the progress bar and shows the prompt layout, so a dialog
				// reopened after an import starts at the question again.
				startImport();
			}
		}else{
			if(!m_menuDialog.isShowing())
			{
				m_menuDialog.show();
				startImport();
			}
		}
		return false; // 返回 false
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event,int type) 
	{
		MKLog.w(TAG, "onKeyDown keyCode = " + keyCode);
		boolean bret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			MKLog.w(TAG, "openOptionsMenu onKeyDown KEYCODE_BACK ");
			// Consumes Back only while the dialog is showing; otherwise it returns false so the
			// caller can handle the key.
			if ((m_menuDialog != null) && m_menuDialog.isShowing()) {
				onMenuClosed();
				if (null != m_mMenuListener) {
					m_mMenuListener.cancelImport();
				}
				bret = true;
				MKLog.w(TAG, "openOptionsMenu onKeyDown Menu KEYCODE_BACK ");
			}
			break;
		}
		return bret;
	}
	private void startImport() 
	{
		m_ProgressBar.stopLoading();
		m_ImportingLayout.setVisibility(View.INVISIBLE);
		m_StartImportLayout.setVisibility(View.VISIBLE);
	}
	private void startImporting() 
	{
		m_StartImportLayout.setVisibility(View.INVISIBLE);
		m_ImportingLayout.setVisibility(View.VISIBLE);
		m_ProgressBar.startLoading();
	}
	public void setMKMenuButtonListener(MKMenuButtonListener l) 
	{
		m_mMenuListener = l;
	}
}
