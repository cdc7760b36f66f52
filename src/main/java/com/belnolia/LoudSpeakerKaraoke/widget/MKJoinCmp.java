/*
 * Builds a centred two-item popup whose buttons each dismiss the dialog and then pass
 * SELECT_RECORD_TOKEN or GOTOMAIN_TOKEN to the registered listener. createMenu inflates the layout
 * and must run before onMenuOpened, which creates the dialog window on first use and shows it on
 * every call. Both items sit in a scale animation group at indices 0 and 1. reflashanimate plays
 * the focus animation for the item that newly holds focus after an up or down key release.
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
import com.belnolia.utils.MKLog;

public class MKJoinCmp {

	private String TAG = "MKJoinCmp";
	private Context	m_context;
	private MKDialog m_menuDialog;
	private View m_menuView;
	public static final int SELECT_RECORD_TOKEN = 1;
	public static final int GOTOMAIN_TOKEN = 2;
	private MKBottomMenuItem m_SelectRecord, m_GoToMain;
	public MKScaleAnimationGroup mScaleAnimationGroup = null;
	private float m_scalex = 1.1f;
	private float m_scaley = 1.1f;
	private int	  menuDialogAvoidFlag = 0;
	private MKBottomMenuItem lastFocus = null;
	private OnJoinCmpMenuClicked onJoinCmpMenuClickedListener;

	public interface OnJoinCmpMenuClicked {
		void onClicked(int menuId);
	}

	public void createMenu(Context context) {
		mScaleAnimationGroup = new MKScaleAnimationGroup(0);
		m_context = context;
		m_menuView = View.inflate(context, R.layout.popmenu_joincmp, null);
		m_SelectRecord = (MKBottomMenuItem) m_menuView.findViewById(R.id.select_record);
		m_SelectRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the popup is already
				// closing when the listener receives the token.
				onMenuClosed();
				if (null != onJoinCmpMenuClickedListener) {
					onJoinCmpMenuClickedListener.onClicked(SELECT_RECORD_TOKEN);
				}
			}
		});
		mScaleAnimationGroup.Set(m_SelectRecord, 0, m_scalex, m_scaley, 0, 0);
		m_GoToMain = (MKBottomMenuItem) m_menuView.findViewById(R.id.gotomain);
		m_GoToMain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onMenuClosed();
				if (null != onJoinCmpMenuClickedListener) {
					onJoinCmpMenuClickedListener.onClicked(GOTOMAIN_TOKEN);
				}
			}
		});
		mScaleAnimationGroup.Set(m_GoToMain, 1, m_scalex, m_scaley, 0, 0);
		// lastFocus is cleared only here, not on dismiss, so reopening with focus on the same item
		// as before does not replay its animation.
		lastFocus = null;
	}

	public void reflashanimate() {
		// The animation index must match the one given to Set: 0 for SelectRecord, 1 for GoToMain.
		if (m_SelectRecord.hasFocus() && ((lastFocus == null) || (lastFocus != m_SelectRecord))) {
			mScaleAnimationGroup.FocusChange(0);
			lastFocus = m_SelectRecord;
		} else if (m_GoToMain.hasFocus() && ((lastFocus == null) || (lastFocus != m_GoToMain))) {
			mScaleAnimationGroup.FocusChange(1);
			lastFocus = m_GoToMain;
		}
	}

	public boolean onMenuClosed() {
		boolean ret = false;
		if (m_menuDialog != null) {
			m_menuDialog.dismiss();
			ret = true;
		}
		return ret;
	}
	
	public boolean isDialogExist() 
	{
		return null != m_menuDialog && m_menuDialog.isShowing();
	}

	public boolean onMenuOpened() {
		if (m_menuDialog == null) {
			m_menuDialog = new MKDialog(m_context, R.style.menu_option);
			m_menuDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (event.getAction() == KeyEvent.ACTION_UP
									&& (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
								MKLog.w(TAG, "openOptionsMenu onKey keyCode = " + keyCode);
								reflashanimate();
							}
							// Returning false leaves the key to the dialog's normal handling.
							return false;
						}
					});
			m_menuDialog.setCanceledOnTouchOutside(true);
			m_menuDialog.setContentView(m_menuView);
			Window dialogWindow = m_menuDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.width = (int) m_context.getResources().getDimension(
					R.dimen.px790);
			lp.height = (int) m_context.getResources().getDimension(
					R.dimen.px478);
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.mkmenu_default_bg));
		}
		// show() runs even if the dialog is already visible, and reflashanimate then animates the
		// focused item if it differs from lastFocus.
		m_menuDialog.show(); 
		this.reflashanimate();
		return false; 
	}
	
	public void setOnJoinCmpMenuClickedListener(OnJoinCmpMenuClicked l)
	{
		onJoinCmpMenuClickedListener = l;
	}
}
