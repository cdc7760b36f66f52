/*
 * Builds a four-item popup menu, shows it in a centered dialog and handles its keys and clicks.
 * createMenu must run first: it inflates the view, gives every item one click listener that
 * forwards clicks to the caller's handler, and registers the items with a scale animation group as
 * indexes 0 to 3. onKeyDown opens and closes the menu, onMenuOpened builds the dialog once and
 * reuses it, and a bit mask picks the visible items. mHandler runs a 500 ms refresh cycle only
 * while the dialog is showing.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belnolia.LoudSpeakerKaraoke.KaraokeRenderer;
import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.utils.MKLog;

public class MKButtonMenu {

	private String TAG = "MKButtonMenu";

	/**
	 * Each flag sits in its own hex digit, so flags combine with | and are tested with &;
	 * m_all_type has all four set.
	 */
	public static final int m_SongSearchType = 0x00000001;
	public static final int m_VoiceSearchType = 0x00000010;
	public static final int m_AlreadyType = 0x00000100;
	public static final int m_UploadType = 0x00001000;
	public static final int m_all_type = 0x01111111;

	private View m_menuView;
	
	private MKBottomMenuItem m_SongSearch;
	private MKBottomMenuItem m_VoiceSearch;
	private MKBottomMenuItem m_Already;
	private MKBottomMenuItem m_Upload;
	
	private Context m_context;
	public MKScaleAnimationGroup mScaleAnimationGroup = null;
	/**
	 * onMenuOpened reads m_context, m_menuView and m_mMenuListener, which are set here. Each item
	 * gets a square top icon m_IconWidth pixels wide and an animation index that matches the one
	 * reflashanimate passes to FocusChange.
	 */
	public void createMenu(Context context, MKHandler handler) {
		mScaleAnimationGroup = new MKScaleAnimationGroup(0);
		m_context = context;

		m_IconWidth = (int) context.getResources()
				.getDimension(R.dimen.px88);
		m_IconTop = (int) context.getResources().getDimension(R.dimen.px28);
		m_IconLeft = (int) context.getResources().getDimension(R.dimen.px55);

		m_mMenuListener = new MKMenuButtonListener(handler);
		m_menuView = View.inflate(context, R.layout.popup_menu, null);
		
		m_SongSearch = (MKBottomMenuItem) m_menuView.findViewById(R.id.menu_song_search);
		m_SongSearch.setOnClickListener(m_mMenuListener);
		Drawable tlabel = m_context.getResources().getDrawable(
				R.drawable.menu_icon_search);
		tlabel.setBounds(0, 0, m_IconWidth, m_IconWidth);
		m_SongSearch.setCompoundDrawables(null, tlabel, null, null);

		// m_scalex and m_scaley are field initializers, so they already hold 1.1 here even though
		// they are declared further down.
		mScaleAnimationGroup.Set(m_SongSearch, 0, m_scalex, m_scaley, 0, 0);
		
		m_VoiceSearch = (MKBottomMenuItem) m_menuView.findViewById(R.id.menu_voice_search);
		m_VoiceSearch.setOnClickListener(m_mMenuListener);
		tlabel = m_context.getResources().getDrawable(
				R.drawable.menu_icon_voice);
		tlabel.setBounds(0, 0, m_IconWidth, m_IconWidth);
		m_VoiceSearch.setCompoundDrawables(null, tlabel, null, null);

		mScaleAnimationGroup.Set(m_VoiceSearch, 1, m_scalex, m_scaley, 0, 0);
		
		m_Already = (MKBottomMenuItem) m_menuView.findViewById(R.id.menu_already);
		m_Already.setOnClickListener(m_mMenuListener);
		tlabel = m_context.getResources().getDrawable(
				R.drawable.menu_icon_already);
		tlabel.setBounds(0, 0, m_IconWidth, m_IconWidth);
		m_Already.setCompoundDrawables(null, tlabel, null, null);
		
		mScaleAnimationGroup.Set(m_Already, 2, m_scalex, m_scaley, 0, 0);
		
		m_Upload = (MKBottomMenuItem) m_menuView.findViewById(R.id.menu_upload_list);
		m_Upload.setOnClickListener(m_mMenuListener);
		tlabel = m_context.getResources().getDrawable(
				R.drawable.menu_icon_upload);
		tlabel.setBounds(0, 0, m_IconWidth, m_IconWidth);
		m_Upload.setCompoundDrawables(null, tlabel, null, null);
		
		mScaleAnimationGroup.Set(m_Upload, 3, m_scalex, m_scaley, 0, 0);
		
		// Starts the message-1 cycle. handleMessage re-posts it every 500 ms while the menu dialog
		// is showing, and opening the menu starts it again.
		mHandler.sendEmptyMessageDelayed(1, 500);
	}

	/**
	 * Shows, enables and makes focusable each item whose flag is in menu_status, and hides the
	 * rest with GONE. For example, 0x00000101 shows song search and already and hides voice search
	 * and upload. It always returns true, so callers that test it always show the dialog.
	 */
	private boolean setItemStatus(int menu_status) {
		if ((menu_status & m_SongSearchType) > 0) {
			m_SongSearch.setVisibility(View.VISIBLE);	
			m_SongSearch.setEnabled(true);	
			m_SongSearch.setFocusable(true);
		} else {
			m_SongSearch.setVisibility(View.GONE);
		}
		if ((menu_status & m_VoiceSearchType) > 0) {
			m_VoiceSearch.setVisibility(View.VISIBLE);	
			m_VoiceSearch.setEnabled(true);	
			m_VoiceSearch.setFocusable(true);
		} else {
			m_VoiceSearch.setVisibility(View.GONE);
		}
		if ((menu_status & m_AlreadyType) > 0) {
			m_Already.setVisibility(View.VISIBLE);	
			m_Already.setEnabled(true);	
			m_Already.setFocusable(true);
		} else {
			m_Already.setVisibility(View.GONE);
		}
		if ((menu_status & m_UploadType) > 0) {
			m_Upload.setVisibility(View.VISIBLE);	
			m_Upload.setEnabled(true);	
			m_Upload.setFocusable(true);
		} else {
			m_Upload.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * Dismisses whenever the dialog has been built, so it returns true even if the dialog was
	 * already hidden; the dialog is kept for reuse.
	 */
	public boolean onMenuClosed() {
		boolean is_close = false;

		if (m_menuDialog != null) {
			m_menuDialog.dismiss();
			is_close = true;
		}
		return is_close;
	}

	public boolean isDialogExist() {
		boolean isExist = false;
		if (m_menuDialog != null && m_menuDialog.isShowing())  {
			isExist = true;
		}
		return isExist;
	}

	// KEY_LEFT= 21, KEY_RIGHT		= 22

	// Message 1 refreshes the menu and re-posts itself every 500 ms
	public MKHandler mHandler = new MKHandler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				// The re-post needs a showing dialog, so the message createMenu posts before any
				// dialog exists ends its cycle after one refresh.
				case 1:
					ReflashMenu();
					if (m_menuDialog != null && m_menuDialog.isShowing())
						mHandler.sendEmptyMessageDelayed(1, 500);
					break;
				}
			} catch (Exception e) {
				// An exception from the refresh skips the re-post, which ends the cycle until the
				// menu is opened again.
				e.printStackTrace();
			}
		}
	};

	public void ReflashMenu() {
		
	}

	private MKMenuButtonListener m_mMenuListener;

	private int m_IconWidth = 0;
	private int m_IconTop = 0;
	private int m_IconLeft = 0;

	/**
	 * Turns each item click into a MSG_CLICKED (10) message on the handler passed to createMenu,
	 * with the clicked view's id stored in a Bundle under FIELD.
	 */
	public class MKMenuButtonListener implements View.OnClickListener {
		private MKHandler mHandler;

		public static final String FIELD = "view_id";

		public static final int MSG_CLICKED = 10;

		private Dialog menu;

		private int type;

		public MKMenuButtonListener(MKHandler tHandler) {
			mHandler = tHandler;
		}

		@Override
		public void onClick(View v) {
			MyLog.w(TAG, "MKMenuButtonListener v = " + v);
			
			Message message = Message.obtain();
			message.what = MSG_CLICKED;

			Bundle bundle = new Bundle();
			bundle.putInt(FIELD, v.getId());
			message.obj = bundle;
			mHandler.sendMessage(message);
		}

		public void setListenedMenu(Dialog menu, int type) {
			this.menu = menu;
			this.type = type;
		}
	}

	private MKDialog m_menuDialog;
	private MKBottomMenuItem lastFocus = null;
	/**
	 * The first call builds, sizes and styles the dialog, and later calls only reapply the mask
	 * and show it. Both paths remove any pending message 1 before posting a new one, so only one
	 * refresh cycle runs. It always returns false.
	 */
	public boolean onMenuOpened(int menu_status) {
		boolean is_close = false;
		MKLog.w(TAG, " onMenuOpened type = " + menu_status);
		if (m_menuDialog == null) {
			setItemStatus(menu_status);
			m_menuDialog = new MKDialog(m_context, R.style.menu_option);
			m_menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// onKeyDown sets menuDialogAvoidFlag before opening, and the release of that
					// same MENU press reaches this dialog. Clearing the flag swallows that
					// release; without it the press would close the menu it just opened. Any later
					// MENU release dismisses the dialog.
					if (event.getAction() == KeyEvent.ACTION_UP
							&& keyCode == KeyEvent.KEYCODE_MENU) {
						if(menuDialogAvoidFlag == 1)
						{
							menuDialogAvoidFlag = 0;
						}
						else
						{
							dialog.dismiss();
						}
					} 
					else if (event.getAction() == KeyEvent.ACTION_UP
							&& (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||  keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
						// This runs on the release of a left or right press, after focus has
						// moved, so reflashanimate sees the newly focused item.
						MKLog.w(TAG, "openOptionsMenu onKey keyCode = " + keyCode);
						reflashanimate();
					}
					
					// Returning false passes every key on to the dialog's default handling.
					return false;
				} 
			});

			m_mMenuListener.setListenedMenu(m_menuDialog, menu_status);
			
			m_menuDialog.setCanceledOnTouchOutside(true);
			m_menuDialog.setContentView(m_menuView);

			Window dialogWindow = m_menuDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			dialogWindow.setGravity(Gravity.CENTER);
			lp.width = (int) m_context.getResources().getDimension(
					R.dimen.px914);
			lp.height = (int) m_context.getResources().getDimension(
					R.dimen.px251);
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(m_context.getResources()
					.getDrawable(R.drawable.mkmenu_default_bg));

			if (setItemStatus(menu_status)) {
				m_menuDialog.show();
			}

		} else {
			m_mMenuListener.setListenedMenu(m_menuDialog, menu_status);
			if (setItemStatus(menu_status)) {
				m_menuDialog.show();
			}
		}
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, 500);
		return is_close;
	}

	/**
	 * Calls FocusChange with the focused item's index only when that item differs from lastFocus,
	 * so presses that leave focus where it is start no animation. For example, moving from song
	 * search to voice search calls FocusChange(1) once. If no item has focus, nothing changes.
	 */
	public void reflashanimate ()
	{
		if(m_SongSearch.hasFocus())
		{
			if(lastFocus == null || lastFocus != m_SongSearch)
			{
				mScaleAnimationGroup.FocusChange(0);
				lastFocus = m_SongSearch;
			}
		}else if(m_VoiceSearch.hasFocus())
		{
			if(lastFocus == null || lastFocus != m_VoiceSearch)
			{
				mScaleAnimationGroup.FocusChange(1);
				lastFocus = m_VoiceSearch;
			}
		}
		else if(m_Already.hasFocus())
		{
			if(lastFocus == null || lastFocus != m_Already)
			{
				mScaleAnimationGroup.FocusChange(2);
				lastFocus = m_Already;
			}
		}
		else if(m_Upload.hasFocus())
		{
			if(lastFocus == null || lastFocus != m_Upload)
			{
				mScaleAnimationGroup.FocusChange(3);
				lastFocus = m_Upload;
			}
		}
	}
	private float m_scalex = 1.1f;
	private float m_scaley = 1.1f;
	/**
	 * Set to 1 by onKeyDown just before it opens the menu; cleared by the dialog's key listener on
	 * the next MENU release.
	 */
	private int menuDialogAvoidFlag = 0;																   // onKeyDown KEYCODE_MENU
	/**
	 * Returns false for BACK when no menu is showing and for every key other than BACK and MENU. A
	 * MENU press counts as handled even when the renderer is busy or the menu is already showing,
	 * and in those cases nothing opens.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event, int menu_status) {
		boolean is_open = false;
		MKLog.w(TAG, "onKeyDown keyCode = " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			MKLog.w(TAG, "openOptionsMenu onKeyDown KEYCODE_BACK ");
			if (m_menuDialog != null)
			{
				if(m_menuDialog.isShowing())
				{
					onMenuClosed();
				}
				else
				{
					return is_open;
				}
				MKLog.w(TAG, "openOptionsMenu onKeyDown Menu KEYCODE_BACK ");
			}
			else
			{
				return is_open;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if (KaraokeRenderer.isRenderIdle()) 
			{
				MKLog.w(TAG, "openOptionsMenu onKeyDown KEYCODE_MENU");
				if (m_menuDialog != null)
				{
					if(m_menuDialog.isShowing())
					{
						break;
					}
							
				}
				
				menuDialogAvoidFlag = 1;
				onMenuOpened(menu_status);
			} 
			break;
		default:
			return is_open;
		}
		is_open = true;
		return is_open;
	}
	

}
