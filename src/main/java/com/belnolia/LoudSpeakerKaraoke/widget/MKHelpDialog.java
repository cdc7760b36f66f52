/*
 * Shows the help_dialog layout in a full-screen dialog with the image_alpha_00 background.
 * createMenu must run first because onMenuOpened reads the context and view it stores. The dialog
 * is built on the first open and reused afterwards.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belnolia.LoudSpeakerKaraoke.R;

public class MKHelpDialog {

	private View m_menuView;

	private Context m_context;

	public void createMenu(Context context) {
		m_context = context;
		m_menuView = View.inflate(context, R.layout.help_dialog, null);
	}

	/**
	 * Returns true whenever the dialog has been built, even if it was not showing.
	 */
	public boolean onMenuClosed() {
		boolean is_close = false;

		if (m_menuDialog != null) {
			m_menuDialog.dismiss();
			is_close = true;
		}
		return is_close;
	}

	private MKDialog m_menuDialog;

	/**
	 * Returns true only when this call put the dialog on screen, and false if it was already
	 * showing. Touching outside does not cancel it.
	 */
	public boolean onMenuOpened() {
		boolean is_close = false;
		if (m_menuDialog == null) {

			m_menuDialog = new MKDialog(m_context, R.style.menu_option);
			m_menuDialog.setCanceledOnTouchOutside(false);
			m_menuDialog.setContentView(m_menuView);

			Window dialogWindow = m_menuDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(lp);
			dialogWindow
					.setBackgroundDrawableResource(R.drawable.image_alpha_00);
		}

		if (m_menuDialog != null && !m_menuDialog.isShowing()) {
			m_menuDialog.show();
			is_close = true;
		}
		return is_close;
	}

}
