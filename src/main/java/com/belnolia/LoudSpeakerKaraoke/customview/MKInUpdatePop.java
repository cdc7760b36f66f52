/*
 * Wraps a PopupWindow that shows update download progress, with a cancel button and a
 * background-download button. The constructor inflates the content view, sizes the window from
 * dimension resources and connects both buttons to the OnBtnClickListener. show places the window
 * near the top of the activity's decor view, and setProgress updates the bar and the percentage
 * text. Every dismissal passes through PicPopupWindow so that the OnMDismissListener hears of it.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

public class MKInUpdatePop {

	private Context context;
	/**
	 * Overrides dismiss so that OnMDismissListener fires on every close, whether it comes from the
	 * buttons, from this class's dismiss or from the window itself.
	 */
	class PicPopupWindow extends PopupWindow {
		public PicPopupWindow(Context context) {
			super(context);
		}

		@Override
		public void dismiss() {
			super.dismiss();
			if (onMDismissListener != null) {
				onMDismissListener.onDismiss();
			}
		}
	}

	private int popWidth;
	private int popHeight;
	private PopupWindow popWindow;
	private View popView;

	private View cancelView;
	private ProgressBar progressBar;
	private MKTextView tv_progress;

	private int textSizeBigged;
	private int textSizeNormal;

	private TextView[] btns = new TextView[4];
	private View[] lines = new View[3];
	private int showType = -1;

	private View bgDownloadView;

	public MKInUpdatePop(Context _context){
		this.context = _context;
		init();
	}

	public MKInUpdatePop(Context _context, int type) {
		this.context = _context;
		this.showType = type;
		init();
	}

	private void init() {
		popWidth = (int) context.getResources().getDimension(R.dimen.px824);
		popHeight = (int) context.getResources().getDimension(R.dimen.px430);

		textSizeBigged = (int) context.getResources().getDimension(R.dimen.px44);
		textSizeNormal = (int) context.getResources().getDimension(R.dimen.px36);

		popView = LayoutInflater.from(context).inflate(R.layout.update_pop_in_update, null);
		cancelView = popView.findViewById(R.id.cancel);
		bgDownloadView = popView.findViewById(R.id.bgDownload);
		// Hidden at start; nothing in this class makes it visible.
		bgDownloadView.setVisibility(View.GONE);
		bgDownloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a registered listener the click is ignored and the popup stays open.
				if (onBtnClickListener != null) {
					onBtnClickListener.onBgDownloadClicked();
					dismiss();
				}
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBtnClickListener != null) {
					onBtnClickListener.onCancelClicked();
					dismiss();
				}
			}
		});
		progressBar = (ProgressBar) popView.findViewById(R.id.progressBar);
		tv_progress = (MKTextView) popView.findViewById(R.id.percent);

		popWindow = new PicPopupWindow(context);
		popWindow.setWidth(popWidth);
		popWindow.setHeight(popHeight);
		// 设置可以获取焦点
		popWindow.setFocusable(true);
		popWindow.setBackgroundDrawable(null);
		popWindow.setOutsideTouchable(false);
	}

	public void setProgress(int progress){
		progressBar.setProgress(progress);
		// Shows the same value as text, so 42 becomes "42%"; how full the bar looks depends on the
		// bar's own maximum.
		tv_progress.setText(progress + "%");

	}

	private OnBtnClickListener onBtnClickListener;

	public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
		this.onBtnClickListener = onBtnClickListener;
	}

	public interface OnBtnClickListener {
		void onCancelClicked();

		void onBgDownloadClicked();
	}

	public void dismiss() {
		popWindow.dismiss();
	}

	private OnMDismissListener onMDismissListener;
	public interface OnMDismissListener {
		void onDismiss();
	}
	public void setOnMDismissListener(OnMDismissListener dismissListener) {
		this.onMDismissListener = dismissListener;
	}

	/**
	 * context must be an Activity, because the anchor is its window's decor view; the popup is
	 * centred horizontally and moved down by the px253 dimension.
	 */
	public void show () {
		popWindow.setContentView(popView);
		popWindow.showAtLocation(((Activity)context).getWindow().getDecorView(),
				Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, (int)context.getResources().getDimension(R.dimen.px253));
		popWindow.update();
	}
}
