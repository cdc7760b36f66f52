/*
 * Shows a fixed-size popup with a version label and confirm and cancel buttons, placed near the
 * top of the hosting Activity's window. The constructor does all setup through init, so
 * setVersionName and the listener setters can be called before show. A button click reports to the
 * OnBtnClickListener and then dismisses; with no listener set, a click does nothing, not even
 * dismiss. Closing through the popup's dismiss method goes through PicPopupWindow, which notifies
 * the OnMDismissListener after the window has closed.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

public class MKNewUpdatePop {
	
	public interface OnBtnClickListener{
		
		public void onConfirmClicked();
		
		public void onCancelClicked();
		
	}
	
	private Context context;
	
	private PopupWindow popWindow;
	
	private View popView;
	
	private View confirmView;
	
	private View cancelView;
	
	private int popWidth;
	
	private int popHeight;
	
	private int textSizeBigged;
	
	private int textSizeNormal;
	
	private MKTextView tv_versionName;
	
	private OnBtnClickListener onBtnClickListener;
	
	private OnMDismissListener onMDismissListener;
	
	public interface OnMDismissListener{
		
		abstract void onDismiss();
		
	}
	
	/**
	 * Inner, non-static class, so dismiss reads the outer onMDismissListener at the moment of
	 * closing; a listener set after construction still takes effect.
	 */
	public class  PicPopupWindow extends PopupWindow {
		
		public PicPopupWindow(Context context) {
			super(context);
		}

		@Override
		public void dismiss() {
			super.dismiss();
			if(onMDismissListener != null){
				onMDismissListener.onDismiss();
			}
		}
	}
	
	public MKNewUpdatePop(Context context){
		
		this.context = context;
		
		init();
		
	}

	private void init() {
		
		// Sizes come from dimension resources and are truncated to whole pixels.
		popWidth = (int) context.getResources().getDimension(R.dimen.px824);
		popHeight = (int) context.getResources().getDimension(R.dimen.px430);
		
		textSizeBigged = (int) context.getResources().getDimension(R.dimen.px44);
		textSizeNormal = (int) context.getResources().getDimension(R.dimen.px36);
		
		// Inflated with a null root, so the window size comes from popWidth and popHeight set
		// below rather than from the layout's own root size.
		popView = LayoutInflater.from(context).inflate(R.layout.update_pop_new_update, null);
		
		cancelView = popView.findViewById(R.id.cancel);
		confirmView = popView.findViewById(R.id.confirm);
		
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it still sees the popup showing.
				if(onBtnClickListener != null){
					onBtnClickListener.onCancelClicked();
					dismiss();
				}
			}
		});
		
		confirmView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onBtnClickListener != null){
					onBtnClickListener.onConfirmClicked();
					dismiss();
				}
			}
		});
		
		tv_versionName = (MKTextView) popView.findViewById(R.id.versionName);
		
		popWindow = new PicPopupWindow(context);
		
		popWindow.setWidth(popWidth);
		popWindow.setHeight(popHeight);
		// Focusable lets the popup take key input, such as back, while it is shown.
		popWindow.setFocusable(true);
		popWindow.setBackgroundDrawable(null);
		popWindow.setOutsideTouchable(false);// 弹出窗口外不可点击
		
	}

	public void setOnMDismissListener(OnMDismissListener onMDismissListener){
		this.onMDismissListener = onMDismissListener; 
	}
	
	public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener){
		this.onBtnClickListener = onBtnClickListener;
	}
	
	public void setVersionName(String versionName){
		tv_versionName.setText(versionName);
	}
	
	public void dismiss(){
		popWindow.dismiss();
	}
	
	public void show(){

		popWindow.setContentView(popView);

		// The context passed to the constructor must be an Activity, or this cast throws
		// ClassCastException.
		Window window = ((Activity)context).getWindow();

		View popParent = window.getDecorView(); // 获取Activity的根View,

		// 设置PopupWindow显示在Activity的根View的顶部水平居中
		popWindow.showAtLocation(popParent, Gravity.TOP
				| Gravity.CENTER_HORIZONTAL, 0,
				(int) context.getResources().getDimension(R.dimen.px253));

		// Applies the window settings to the popup that has just been shown.
		popWindow.update();

	}
	
}
