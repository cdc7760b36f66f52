package com.belnolia.BelnoliaStandard;

import android.view.KeyEvent;

public class BelnoliaShortKey {
	
	/**
	 * ConvertKeyCodeToCUI yields only Null, Up, Down, Left, Right, Enter, Menu, Exit and Home. It
	 * never returns the other values.
	 */
	public enum ShortKey
	{
		mKey_Null,				//无快捷键按下
		mKey_Up,				//上箭头键
		mKey_Down,				//下箭头键
		mKey_Left,				//左箭头键
		mKey_Exit,				//退出键
		mKey_Right,				//右箭头键
		mKey_Enter,				//回车键
		mKey_Home,				//主界面键
		mKey_Menu,				//菜单键
		
		mKey_DeasilTouch,		//顺时针触摸操作
		mKey_WiddershinsTouch,	//逆时针触摸操作
		mKey_Num_0, 			// 数字键0
		mKey_Num_1, 			// 数字键1
		mKey_Num_2, 			// 数字键2
		mKey_Num_3, 			// 数字键3
		mKey_Num_4, 			// 数字键4
		mKey_Num_5, 			// 数字键5
		mKey_Num_6, 			// 数字键6
		mKey_Num_7, 			// 数字键7
		mKey_Num_8, 			// 数字键8
		mKey_Num_9, 			// 数字键9
		mKey_Backspace,			// 退格键
		mKey_Switch,			// 重复/回拨键
		mKey_VolumeUp,			// 音量加
		mKey_VolumeDown,		// 音量减
		mKey_PageUp,			// 翻页上
		mKey_PageDown,			// 翻页下
		mKey_Backward, 			// 快退键
		mKey_Forward, 			// 快进键
		mKey_PlayPause, 		// 播放暂停
		mKey_Stop, 				// 停止播放
		mKey_Mute, 				// 静音
		mKey_Unmute, 			// 取消静音
		mKey_Karaoke, 			// 点歌
		mKey_Related, 			// 伴奏原唱,简谱歌谱，原唱伴唱
		mKey_Prog,				// 频道预设
		mKey_Favor, 			// 收藏
		mKey_SoundSettings, 	// 音效设置
		mKey_FuncSettings, 		// 功能设置
		mKey_Vocal, 			// 人声
		mKey_Record, 			// 录音
		mKey_ProgList, 			// 节目单
		mKey_Prior, 			// 上一曲，切歌
		mKey_Delete,			//删除键
		mKey_Score,				// 评分
		mKey_VideoMode,			//视频模式
		mKey_AudioMode,			//音频模式
		mKey_ShowMode,			//歌词显示模式
		mKey_Source,			//切源键
		mKey_Share				//分享键
	};

	public static BelnoliaShortKey.ShortKey ConvertKeyCodeToCUI(int aKeyCode, KeyEvent _event)
	{
		// Any key code not listed below stays mKey_Null.
		BelnoliaShortKey.ShortKey mKey = BelnoliaShortKey.ShortKey.mKey_Null;
		{
			switch (aKeyCode)
			{
				case KeyEvent.KEYCODE_DPAD_UP: mKey = BelnoliaShortKey.ShortKey.mKey_Up;break; 
				case KeyEvent.KEYCODE_DPAD_DOWN: mKey = BelnoliaShortKey.ShortKey.mKey_Down;break;
				case KeyEvent.KEYCODE_DPAD_LEFT: mKey = BelnoliaShortKey.ShortKey.mKey_Left;break;
				case KeyEvent.KEYCODE_DPAD_RIGHT: mKey = BelnoliaShortKey.ShortKey.mKey_Right;break;  
				// Center and Enter both count as Enter.
				case KeyEvent.KEYCODE_DPAD_CENTER: mKey = BelnoliaShortKey.ShortKey.mKey_Enter;break;  
				case KeyEvent.KEYCODE_ENTER: mKey = BelnoliaShortKey.ShortKey.mKey_Enter;break;  
				case KeyEvent.KEYCODE_MENU: mKey = BelnoliaShortKey.ShortKey.mKey_Menu;break;  
				// Back and the B key both map to Exit.
				case KeyEvent.KEYCODE_BACK: mKey = BelnoliaShortKey.ShortKey.mKey_Exit;break;  
				case KeyEvent.KEYCODE_B: mKey = BelnoliaShortKey.ShortKey.mKey_Exit;break; 
				// Home, left Ctrl and Move Home all map to Home.
				case KeyEvent.KEYCODE_HOME: mKey = BelnoliaShortKey.ShortKey.mKey_Home;break;
				case KeyEvent.KEYCODE_CTRL_LEFT: mKey = BelnoliaShortKey.ShortKey.mKey_Home;break;
				case KeyEvent.KEYCODE_MOVE_HOME: mKey = BelnoliaShortKey.ShortKey.mKey_Home;break;
			}
		}
		return mKey;
	}

}
