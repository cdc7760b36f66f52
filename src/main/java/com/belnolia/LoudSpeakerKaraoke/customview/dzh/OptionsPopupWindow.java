/*
 * Shows a popup menu of up to four text options with dividers between them and reports which one
 * is picked. The content comes from the pop_dialog layout, whose four buttons and three divider
 * views are cached in arrays during construction. A caller sets the option texts with setItemText,
 * registers an OnItemClickListener, and calls show with an anchor view. A click dismisses the
 * window and reports the option's index, while focus moves only change which option is drawn in
 * the larger font.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnolia.LoudSpeakerKaraoke.R;

/**
 * 自定义带选项的弹出窗口
 */
public class OptionsPopupWindow {
	private Context context;
	private int popWidth;
	private int textSizeBigged;//放大的字号
	private int textSizeNormal;//正常的字号
	
	private View popView;//显示内容视图
	private PopupWindow popWindow;
	/**
	 * Index i holds the option reported as position i; lines[i] is the divider after btns[i].
	 */
	private TextView[] btns = new TextView[4];
	private View[] lines = new View[3];
	private OnItemClickListener onItemClickListener;
	
	public OptionsPopupWindow(Context context){
		this.context = context;
		init();
	}
	
	/**
	 * The boolean is not read; this builds the same window as the single-argument constructor.
	 */
	public OptionsPopupWindow(Context context, boolean hide1){
		this.context = context;
		init();
	}
	
	//初始化数据
	private void init(){
		popWidth = (int) context.getResources().getDimension(R.dimen.px308);
		textSizeBigged = (int) context.getResources().getDimension(R.dimen.px44);
		textSizeNormal = (int) context.getResources().getDimension(R.dimen.px36);
		
		popView = LayoutInflater.from(context).inflate(R.layout.pop_dialog, null);
		// Width is fixed at popWidth; height follows the content and is measured again in show.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(popWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		popView.setLayoutParams(lp);
		
		popWindow = new PicPopupWindow(context);
		btns[0] = (TextView) popView.findViewById(R.id.btn1);
		btns[1] = (TextView) popView.findViewById(R.id.btn2);
		btns[2] = (TextView) popView.findViewById(R.id.btn3);
		btns[3] = (TextView) popView.findViewById(R.id.btn4);
		lines[0] =  popView.findViewById(R.id.line1);
		lines[1] =  popView.findViewById(R.id.line2);
		lines[2] =  popView.findViewById(R.id.line3);
		
		// 设置按钮监听
        btns[0].setOnClickListener(itemsOnClick);
        btns[1].setOnClickListener(itemsOnClick);
        btns[2].setOnClickListener(itemsOnClick);
        btns[3].setOnClickListener(itemsOnClick);
        
        btns[0].setOnFocusChangeListener(onFocusChangeListener);
        btns[1].setOnFocusChangeListener(onFocusChangeListener);
        btns[2].setOnFocusChangeListener(onFocusChangeListener);
        btns[3].setOnFocusChangeListener(onFocusChangeListener);

		// Lets the popup take key focus, so the options can be moved through and focused with a
		// D-pad.
		popWindow.setFocusable(true);
		popWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#00000000")));
		popWindow.setOutsideTouchable(true);
	}
	
	/**
	 * 选项按钮的焦点变化事件
	 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				// Every button is reset first, so only the newly focused option stays enlarged;
				// losing focus on its own changes nothing.
				for(int i=0; i<btns.length; i++){//将所有按钮恢复原状
					btns[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
				}
				switch (v.getId()) {//将获得焦点按钮字号变大
				case R.id.btn1:
					btns[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBigged);
					break;
				case R.id.btn2:
					btns[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBigged);
					break;
				case R.id.btn3:
					btns[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBigged);
					break;
				case R.id.btn4:
					btns[3].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBigged);
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * 选项按钮点击监听
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The window is dismissed before the listener runs, and also when no listener is set.
			popWindow.dismiss();
			if(onItemClickListener != null){
				// Maps view ids to indexes 0 to 3, matching the order of btns.
				switch (v.getId()) {
				case R.id.btn1:
					onItemClickListener.onItemClicked(0);
					break;
				case R.id.btn2:
					onItemClickListener.onItemClicked(1);
					break;
				case R.id.btn3:
					onItemClickListener.onItemClicked(2);
					break;
				case R.id.btn4:
					onItemClickListener.onItemClicked(3);
					break;

				default:
					break;
				}
			}
		}
	};
	
	/**
	 * 设置选项按钮的文本
	 * @param texts 每个按钮的文本，数量在1-4个
	 */
	public void setItemText(String... texts){
		//先将所有按钮和分割线恢复为不可视状态
		for(int i=0;i<4;i++){
			// Hiding everything first means a shorter list set after a longer one leaves no stale
			// buttons showing.
			btns[i].setVisibility(View.GONE);
		}
		for(int i=0;i<3;i++){
			lines[i].setVisibility(View.GONE);
		}
		// Precondition: at most four texts, since btns has four slots; with no texts, everything
		// stays hidden.
		for(int i=0;i<texts.length;i++){
			btns[i].setVisibility(View.VISIBLE);
			btns[i].setText(texts[i]);//设置文本
		}
		for(int i=0;i<texts.length-1;i++){
			lines[i].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示弹出窗口（相对于某个控件）
	 * @param anchor
	 */
	public void show(View anchor){
		// measure(0, 0) passes unspecified specs, which gives popView's natural height for
		// setHeight.
		popView.measure(0, 0);
		popWindow.setWidth(popWidth);
		popWindow.setHeight(popView.getMeasuredHeight());
		popWindow.setContentView(popView);
		// The x offset centres the popup under the anchor: an anchor 400 px wide and a popup 308
		// px wide give 200 − 154 = 46.
		popWindow.showAsDropDown(anchor, anchor.getMeasuredWidth()/2-popView.getMeasuredWidth()/2, (int) context.getResources().getDimension(R.dimen.px5));    
		// Casts context to Activity, so the window must be created with an Activity context.
		popWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), 
				Gravity.BOTTOM, 
				0,
				0);
		popWindow.update();
		// Slides the content down from one content height above to its resting place over 200 ms.
		TranslateAnimation enterAnimation = new TranslateAnimation(0, 0, -popView.getMeasuredHeight(), 0);
		enterAnimation.setDuration(200);//动画播放周期 毫秒
		popView.startAnimation(enterAnimation);
	}
	
	
	/**
	 * 自定义的PopupWindow
	 */
	class PicPopupWindow extends PopupWindow {
		public PicPopupWindow(Context con) {
			super(con);
		}
	}
	
	/**
	 * 某个选项点击监听器
	 */
	public interface OnItemClickListener{
		/**
		 * 选项被点击时被调用
		 * @param position 点击的选项索引（从0开始）
		 */
		public void onItemClicked(int position);
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}

}
