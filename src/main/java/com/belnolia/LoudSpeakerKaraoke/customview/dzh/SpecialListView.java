/*
 * Extends ListView so that D-pad up and down at the edge of a page ask a listener to turn the page
 * instead of moving the selection. The host sets the page size with setSizePerPage and keeps
 * selectedPosition current through setSelectedPosition, because onKeyDown reads only that field
 * and not the list's own selection. Keys that don't turn a page fall through to ListView.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;

public class SpecialListView extends ListView {
	
	private final String TAG = "SpecialListView";
	private int sizePerPage;//每页显示数量
	private int selectedPosition;
	
	private OnTurnPageListener onTurnPageListener;

	public SpecialListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpecialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpecialListView(Context context) {
		super(context);
	}
	
	public void setSizePerPage(int sizePerPage){
		this.sizePerPage=sizePerPage;
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
							Rect previouslyFocusedRect) {
		// Read before super runs, so the row that was selected before focus left can be put back
		// when focus returns.
		int lastSelectItem=getSelectedItemPosition();
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if(gainFocus){
			setSelection(lastSelectItem);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		if(event.getAction()==KeyEvent.ACTION_DOWN) {
			if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN) {
				// With sizePerPage 8, only selectedPosition 7 turns the page, because the test is
				// equality and not modulo.
				if((selectedPosition+1)==sizePerPage && onTurnPageListener!=null) {
					handled=true;
					onTurnPageListener.turnNextPage();
				}
			}else if(keyCode==KeyEvent.KEYCODE_DPAD_UP) {
				// sizePerPage must be nonzero here or the modulo throws. With 8, positions 0, 8
				// and 16 count as the top of a page.
				if(selectedPosition%sizePerPage==0){
					Log.i(TAG, "UP selectedPosition:"+selectedPosition);
					if (onTurnPageListener!=null) {
						handled=true;
						onTurnPageListener.turnPrePage();
					}else {
						// Posted so it runs after super.onKeyDown has moved the selection, which
						// leaves row 0 selected.
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								setSelection(0);
							}
						});
					}
				}
			}
		}
		if(!handled){
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	public int getSelectedPosition(){
		return selectedPosition;
	}
	
	public void setSelectedPosition(int selected){
		this.selectedPosition=selected;
	}
	
	public void setOnTurnPageListener(OnTurnPageListener listener){
		this.onTurnPageListener=listener;
	}
	
	public interface OnTurnPageListener {
		public void turnPrePage();
		public void turnNextPage();
	}
}
