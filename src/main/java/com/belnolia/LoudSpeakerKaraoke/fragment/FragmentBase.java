/*
 * Base fragment that gives subclasses a shared request-limit constant, an empty getFocus hook to
 * override, and a key interface whose result says whether the event was consumed.
 */
package com.belnolia.LoudSpeakerKaraoke.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public class FragmentBase extends Fragment {

	protected final int MAX_REQUEST_COUNT = 3;

	/**
	 * 用于fragment获取焦点
	 */
	public void getFocus() {

	}

	/***
	 * Fragment需要实现的接口
	 * 
	 */
	public interface OnFragmentKeyListener {
		/***
		 * 按键响应
		 * 
		 * @return true：表示Fragment处理该事件，false:表示Fragment不处理该事件。
		 */
		public boolean onKeyDwon(int keyCode, KeyEvent event);

	}

}
