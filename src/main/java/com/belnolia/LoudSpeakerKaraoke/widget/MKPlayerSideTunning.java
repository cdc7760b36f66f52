/*
 * Shows a panel of seven vertical seek bars in a dialog and forwards bar clicks and progress
 * changes to one registered listener. createMenu must run first: it inflates the layout, wires
 * this object as click and seek listener on every bar, registers each label with a text animation
 * group under indexes 0 to 6, loads stored values and starts a 500 ms refresh loop on the private
 * handler. onMenuOpened builds the dialog lazily, shows only the bars whose bits are set in the
 * type mask and arms a 5 second auto-close that each key event restarts. Left or right key
 * releases post a message that runs reflashanimate to restyle the focused label, and uninit stops
 * the handler messages and drops every reference.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.belnolia.LoudSpeakerKaraoke.MKConfigManager;
import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.utils.MKLog;

public class MKPlayerSideTunning implements View.OnClickListener,SeekBar.OnSeekBarChangeListener
{
	
	/**
	 * Each item owns one hex digit of the type mask passed to onMenuOpened and setItemStatus; bits
	 * are combined with OR, e.g. m_accompany_type | m_mic_type = 0x11 shows just those two bars.
	 */
	public static final int m_accompany_type= 0x01;	
	public static final int m_mic_type		= 0x10;
	public static final int m_echo_type 	= 0x100;
	public static final int m_speed_type 	= 0x1000;
	public static final int m_tone_type 	= 0x10000;
	public static final int m_sound_type 	= 0x100000;
	public static final int m_voice_type 	= 0x1000000;
	/**
	 * 0x1100111 sets the accompany, mic, echo, sound and voice bits and leaves speed and tone
	 * clear.
	 */
	public static final int m_rec_type 	    = 0x1100111;
	/**
	 * 0x11111 covers accompany, mic, echo, speed and tone only; the sound and voice bits are not
	 * included.
	 */
	public static final int m_all_type	    = 0x11111;

	public static final String bundle_seekfocusdirect_int_id = "seekfocusdirect_id";
	/**
	 * Public what-code handled by mHandler; the value 100 keeps it apart from the private codes 1
	 * and 5.
	 */
	public static final int msg_seekfocuschange_tunning_menu = 100;
	public MKPlayerSideTunning(){};
	/**
	 * Single receiver for forwarded events; null until setListener, and while null, clicks and
	 * progress changes are dropped.
	 */
	private MKPlayerTunningListener m_listener = null;
	public interface MKPlayerTunningListener
	{
    	/**
    	 * 菜单Item位置发生改变事件
    	 * @param seekBar 发生位置改变的SeekBar
    	 * @param progress 当前滑动位置
    	 * @param fromUser 是否是用户人为改变
    	 */
		void onTunningItemPosChanged(SeekBar seekBar, int progress, boolean fromUser);
		/**
		 * 菜单Item点击事件
		 * @param view 当前点击处的 {@link android.view.View}
		 */
		void onTunningItemClicked(View view);		
	}	
	/**
	 * Dismisses a showing dialog before its reference is cleared, then removes all three handler
	 * message kinds, which stops the self-repeating refresh loop. After this, createMenu must run
	 * again before any other method, since the bars and labels are null.
	 */
	public void uninit()
	{
		m_listener = null;
		
		m_context = null;
		m_menuView = null;
		if (m_menuDialog != null && m_menuDialog.isShowing())
			m_menuDialog.dismiss();
		m_menuDialog = null;
		TAG = null;
		
		m_accompanyLayout = null;
		m_micLayout = null;
		m_echoLayout = null;
		m_speedLayout = null;
		m_toneLayout = null;
		m_soundLayout = null;
		m_voiceLayout = null;
		
		m_accompany = null;
		m_mic = null;
		m_echo = null;
		m_speed = null;
		m_tone = null;
		m_sound = null;
		m_voice = null;
		
		m_accompany_label = null;
		m_mic_label = null;
		m_echo_label = null;
		m_speed_label = null;
		m_tone_label = null;
		m_sound_label = null;
		m_voice_label = null;
		
		if (mMKColorAnimationGroup != null) {
			mMKColorAnimationGroup.Clear();
		}
		mMKColorAnimationGroup = null;
		mHandler.removeMessages(msg_reflash_ui);
		mHandler.removeMessages(msg_close_tunning_menu);
		mHandler.removeMessages(msg_seekfocuschange_tunning_menu);
	}
	public void onClick(View v) 
	{
		if (m_listener != null)
		{
			m_listener.onTunningItemClicked(v);
		}		
	}	
	/**
	 * Fires for user drags and for the programmatic setProgress calls in createMenu and
	 * setProgress alike; fromUser lets the listener tell them apart.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (m_listener != null)
		{
			m_listener.onTunningItemPosChanged(seekBar,progress,fromUser);
		}		
	}	
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}	
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
	}
	    
	public void setListener(MKPlayerTunningListener listener)
	{
	    m_listener = listener;
	}	
	       
	private String TAG = "MKBottomMenu";	
	private final int msg_reflash_ui 				= 1;
	private final int msg_close_tunning_menu        = 5;
    private final int CLOSE_MENU_TIME = 5000;
    /**
     * Pixel sizes read from dimension resources in createMenu.
     */
    private int m_focus_textsize,m_unfocus_textsize,m_delta_MKSeekBarVertical;
    /**
     * Color resource ids, not resolved color values; they are passed as-is to the animation group.
     */
    private int m_focus_color,m_unfocus_color;
    private Context m_context;
    private View m_menuView;
    
    private View m_accompanyLayout;
    private View m_micLayout;
    private View m_echoLayout;
    private View m_speedLayout;
    private View m_toneLayout;
    private View m_soundLayout;
    private View m_voiceLayout;
    
    MKSeekBarVertical m_accompany;
    MKSeekBarVertical m_mic;
    MKSeekBarVertical m_echo ;
    MKSeekBarVertical m_speed;
    MKSeekBarVertical m_tone;
    MKSeekBarVertical m_sound;
    MKSeekBarVertical m_voice;
    MKTextView        m_accompany_label;
    MKTextView        m_mic_label;
    MKTextView        m_echo_label;
    MKTextView        m_speed_label;
    MKTextView        m_tone_label;
    MKTextView        m_sound_label;
    MKTextView        m_voice_label;
    /**
     * Restyles labels by index; indexes 0 to 6 are assigned in createMenu in the same order in
     * which reflashanimate checks focus.
     */
    private MKTextAnimationGroup mMKColorAnimationGroup=null;
    	private MKHandler mHandler = new MKHandler() 
	{
		// Any exception from a case is printed and swallowed, so one failed pass does not end the
		// handler's processing.
		public void handleMessage(Message msg) 
		{
			try
			{
				switch (msg.what) 
				{
				case msg_reflash_ui:
					ReflashMenu();
					// Reposts itself, so once createMenu starts it the refresh repeats every 500
					// ms until uninit removes the message.
					mHandler.sendEmptyMessageDelayed(msg_reflash_ui, 500);
					break;
				case msg_close_tunning_menu:
					onMenuClosed();
					break;
				case msg_seekfocuschange_tunning_menu:
					reflashanimate();
					break;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};  
	/**
	 * Must precede onMenuOpened, setProgress and reflashanimate, which dereference the views set
	 * here.
	 */
	public void createMenu( Context context,MKHandler mainhandler) 
    {
		 mMKColorAnimationGroup = new MKTextAnimationGroup();
		 m_context = context;
		 m_focus_textsize = (int)m_context.getResources().getDimension(R.dimen.px40);
		 m_unfocus_textsize = (int)m_context.getResources().getDimension(R.dimen.px30);
		 m_focus_color = R.color.leftviewtextfocus;
		 m_unfocus_color = R.color.leftviewtextunfocus;
		 m_delta_MKSeekBarVertical = (int) m_context.getResources().getDimension(R.dimen.px17);
	    m_menuView = View.inflate(context, R.layout.activity_player_tunning, null);

        m_accompanyLayout = m_menuView.findViewById(R.id.accompany_button_layout);
        m_accompany = (MKSeekBarVertical) m_menuView.findViewById(R.id.accompany_tunning);
        m_accompany.setOnClickListener(this);
        m_accompany.setOnSeekBarChangeListener(this);
        m_accompany_label = (MKTextView) m_menuView.findViewById(R.id.accompany_tunning_label);
        // Index 0 links this label to FocusChange(0) in reflashanimate; the other labels follow
        // with 1 through 6.
        mMKColorAnimationGroup.Set(m_accompany_label, 0, m_focus_textsize, m_unfocus_textsize, m_focus_color, m_unfocus_color);
        int vol = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM);
        m_accompany.setProgress(vol);
        
        m_micLayout = m_menuView.findViewById(R.id.mic_button_layout);
        m_mic = (MKSeekBarVertical) m_menuView.findViewById(R.id.mic_tunning);
        m_mic.setOnClickListener(this);
        m_mic.setOnSeekBarChangeListener(this);
        m_mic_label = (MKTextView) m_menuView.findViewById(R.id.mic_tunning_label);
        mMKColorAnimationGroup.Set(m_mic_label, 1, m_focus_textsize, m_unfocus_textsize, m_focus_color, m_unfocus_color);
        vol = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICL);
        m_mic.setProgress(vol);
        
        m_echoLayout = m_menuView.findViewById(R.id.echo_button_layout);
        m_echo = (MKSeekBarVertical) m_menuView.findViewById(R.id.echo_tunning);
        m_echo.setOnClickListener(this);
        m_echo.setOnSeekBarChangeListener(this);
        m_echo_label = (MKTextView) m_menuView.findViewById(R.id.echo_tunning_label);
        mMKColorAnimationGroup.Set(m_echo_label, 2, m_focus_textsize, m_unfocus_textsize, m_focus_color, m_unfocus_color);
        vol = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ECHO);
        m_echo.setProgress(vol);
        
        m_speedLayout = m_menuView.findViewById(R.id.speed_button_layout);
        m_speed = (MKSeekBarVertical) m_menuView.findViewById(R.id.speed_tunning);
        m_speed.setOnClickListener(this);
        m_speed.setOnSeekBarChangeListener(this);
        m_speed_label = (MKTextView) m_menuView.findViewById(R.id.speed_tunning_label);
        mMKColorAnimationGroup.Set(m_speed_label, 3, m_focus_textsize, m_unfocus_textsize, m_focus_color, m_unfocus_color);
        vol = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_TEMPO);
        // The speed bar is inverted: a stored value of 30 shows as progress 70, matching
        // setProgress.
        m_speed.setProgress(100-vol);
        
        m_toneLayout = m_menuView.findViewById(R.id.tone_button_layout);
        m_tone = (MKSeekBarVertical) m_menuView.findViewById(R.id.tone_tunning);
        m_tone.setOnClickListener(this);
        m_tone.setOnSeekBarChangeListener(this);
        m_tone_label = (MKTextView) m_menuView.findViewById(R.id.tone_tunning_label);
        mMKColorAnimationGroup.Set(m_tone_label, 4, m_focus_textsize, m_unfocus_textsize, m_focus_color, m_unfocus_color);
        vol = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_TONE);
        m_tone.setProgress(vol);
        
        m_soundLayout = m_menuView.findViewById(R.id.sound_button_layout);
        m_sound = (MKSeekBarVertical) m_menuView.findViewById(R.id.sound_tunning);
        m_sound.setOnClickListener(this);
        m_sound.setOnSeekBarChangeListener(this);
        m_sound_label = (MKTextView) m_menuView.findViewById(R.id.sound_tunning_label);
        mMKColorAnimationGroup.Set(m_sound_label, 5, m_focus_textsize, m_unfocus_textsize, m_focus_color, m_unfocus_color);
        vol = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_REVERB);
        m_sound.setProgress(vol);
        
        m_voiceLayout = m_menuView.findViewById(R.id.voice_button_layout);
        m_voice = (MKSeekBarVertical) m_menuView.findViewById(R.id.voice_tunning);
        m_voice.setOnClickListener(this);
        m_voice.setOnSeekBarChangeListener(this);
        m_voice_label = (MKTextView) m_menuView.findViewById(R.id.voice_tunning_label);
        mMKColorAnimationGroup.Set(m_voice_label, 6, m_focus_textsize, m_unfocus_textsize, m_focus_color, m_unfocus_color);      
        vol = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_TONE);
        m_voice.setProgress(vol);      
        // Applies the initial focus styling for whichever bar holds focus right after inflation.
        reflashanimate();

        mHandler.sendEmptyMessageDelayed(msg_reflash_ui, 500);       
    }
	
	/**
	 * Routes a value to a bar by comparing type with config keys; any key other than the five
	 * tested, including those used for sound and voice, falls through and changes nothing. A null
	 * type throws from equals.
	 */
	public void setProgress(String type,int vol)
	{
        if(type.equals(MKConfigManager.PLY_CMD_SETVOL_ACCOM))
        {
	        m_accompany.setProgress(vol);
        }
        else if(type.equals(MKConfigManager.PLY_CMD_SETVOL_MICL))
        {
            m_mic.setProgress(vol);
        }
        else if(type.equals(MKConfigManager.PLY_CMD_SETVOL_ECHO))
        {
            m_echo.setProgress(vol);
        }
        else if(type.equals(MKConfigManager.PLY_CMD_SETVOL_TEMPO))
        {
            // Inverted as in createMenu: vol 100 sets progress 0.
            m_speed.setProgress(100-vol);
        }
        else if(type.equals(MKConfigManager.PLY_CMD_SETVOL_TONE))
        {
            m_tone.setProgress(vol);
        }
	}
	
	/**
	 * Tests each item bit with (type & mask) > 0; cleared items are made unfocusable and GONE so
	 * key navigation skips them. Always returns true, so callers that branch on it always take the
	 * show path.
	 */
	private boolean setItemStatus(int type)
	{
		  if((type & m_accompany_type )>0)
          {
           	m_accompany.setFocusable(true);
           	m_accompanyLayout.setVisibility(View.VISIBLE);
          }
          else
          {
          	m_accompany.setFocusable(false);
          	m_accompanyLayout.setVisibility(View.GONE);
          }
		  
		  if((type & m_mic_type )>0)
          {
           	m_mic.setFocusable(true);
           	m_micLayout.setVisibility(View.VISIBLE);
          }
          else
          {
          	m_mic.setFocusable(false);
          	m_micLayout.setVisibility(View.GONE);
          }
		  
		  if((type & m_echo_type )>0)
          {
           	m_echo.setFocusable(true);
           	m_echoLayout.setVisibility(View.VISIBLE);
          }
          else
          {
          	m_echo.setFocusable(false);
          	m_echoLayout.setVisibility(View.GONE);
          }
		  
		  if((type & m_speed_type )>0)
          {
           	m_speed.setFocusable(true);
           	m_speedLayout.setVisibility(View.VISIBLE);
          }
          else
          {
          	m_speed.setFocusable(false);
          	m_speedLayout.setVisibility(View.GONE);
          }
		  
		  if((type & m_tone_type )>0)
          {
           	m_tone.setFocusable(true);
           	m_toneLayout.setVisibility(View.VISIBLE);
          }
          else
          {
          	m_tone.setFocusable(false);
          	m_toneLayout.setVisibility(View.GONE);
          }
		  
		  if((type & m_sound_type )>0)
          {
           	m_sound.setFocusable(true);
           	m_soundLayout.setVisibility(View.VISIBLE);
          }
          else
          {
          	m_sound.setFocusable(false);
          	m_soundLayout.setVisibility(View.GONE);
          }
		  
		  if((type & m_voice_type )>0)
          {
           	m_voice.setFocusable(true);
           	m_voiceLayout.setVisibility(View.VISIBLE);
          }
          else
          {
          	m_voice.setFocusable(false);
          	m_voiceLayout.setVisibility(View.GONE);
          }
		  return true;
	}

	/**
	 * 该函数被调用时菜单隐藏
	 * @return 菜单对话框是否存在并已关闭
	 */
    public boolean onMenuClosed()
    {
    	 // The dialog is kept after dismiss so the next onMenuOpened reuses it; returns true
    	 // whenever it exists, even if it was already hidden.
    	 if (m_menuDialog != null)
    	 {
    		 m_menuDialog.dismiss();
    		 return true;
    	 }
    	 return false;
    }
    /**
     * 刷新菜单，当前无操作
     */
    public  void ReflashMenu()
    {      
    }
    private MKSeekBarVertical lastFocus = null;
    /**
     * Walks the bars in fixed order and restyles only the first one that has focus and differs
     * from lastFocus, then records it. If no bar has focus, or the focused bar has not changed,
     * nothing happens, so repeated calls do no extra animation work.
     */
    public  void reflashanimate()
    {     
         if (m_accompany.hasFocus() && (lastFocus==null || lastFocus!=m_accompany))
         {
             mMKColorAnimationGroup.FocusChange(0);    
             lastFocus = m_accompany;
         }
         else if(m_mic.hasFocus() && (lastFocus==null || lastFocus!=m_mic))
         {
             mMKColorAnimationGroup.FocusChange(1);   
             lastFocus = m_mic;
         }         
         else if(m_echo.hasFocus() && (lastFocus==null || lastFocus!=m_echo))
         {
        	mMKColorAnimationGroup.FocusChange(2);   
        	lastFocus = m_echo;
         }
         else if(m_speed.hasFocus() && (lastFocus==null || lastFocus!=m_speed))
         {
        	mMKColorAnimationGroup.FocusChange(3);   
        	lastFocus = m_speed;
         }
         else if(m_tone.hasFocus() && (lastFocus==null || lastFocus!=m_tone))
         {
        	mMKColorAnimationGroup.FocusChange(4);   
        	lastFocus = m_tone;
         }
         else if(m_sound.hasFocus() && (lastFocus==null || lastFocus!=m_sound))
         {
        	 mMKColorAnimationGroup.FocusChange(5);    
        	 lastFocus = m_sound;
         }
         else if(m_voice.hasFocus() && (lastFocus==null || lastFocus!=m_voice))
         {
        	 mMKColorAnimationGroup.FocusChange(6);    
        	 lastFocus = m_voice;
         }
    }    
    
	private MKDialog m_menuDialog;
	
	/**
	 * 	判断当前的调音菜单是否已经被打开                                                                        
	 * @return 当前菜单是否已经是打开状态
	 */
	public boolean IsMenuOpened() 
	{
		// False until onMenuOpened has built the dialog.
		return m_menuDialog != null ? m_menuDialog.isShowing() : false;
	}
	
	/**
	 * Set by onKeyDown when a MENU key press opens the menu, so the dialog's key listener swallows
	 * that press's key-up instead of closing the dialog it just opened.
	 */
	private int menuDialogAvoidFlag = 0;//为1时对话框忽略下一次菜单键抬起
	/**
	 * 该函数被调用时打开显示【菜单】按钮
	 * @param type 【菜单】按钮类型
	 * @return 始终返回 false
	 */
    public boolean onMenuOpened(int type)
    {
    	MKLog.w(TAG," onMenuOpened type = " + type );
    	// The first call builds, positions and styles the dialog; later calls only update the
    	// visible items and show it again.
    	if( m_menuDialog == null )
    	{
    		setItemStatus(type);
    		m_menuDialog = new MKDialog(m_context, R.style.menu_option);
    		m_menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// A MENU release closes the menu, except right after onKeyDown opened it: then
					// the flag is cleared and this release is ignored.
					if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU ){
						if(menuDialogAvoidFlag == 1)
							menuDialogAvoidFlag = 0;
						else
							dialog.dismiss();
					}else if( event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT )){
						MKLog.w(TAG,"Tunning openOptionsMenu onKey keyCode = " + keyCode );
						// Left or right releases queue a focus-styling pass; reflashanimate only
						// restyles when the focused bar differs from the last one it styled.
						mHandler.sendEmptyMessage(msg_seekfocuschange_tunning_menu);
					}
					// Any key event in the dialog restarts the 5 second auto-close; returning
					// false leaves the dialog's normal key handling in place.
					resetCloseMenuTime();
					return false;
				}
			});
    		m_menuDialog.setCanceledOnTouchOutside(true);
    		m_menuDialog.setContentView(m_menuView);
    		Window dialogWindow = m_menuDialog.getWindow();
    		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    		// Window offset and size come from dimension resources.
    		lp.x = (int) m_context.getResources().getDimension(R.dimen.px1150);
    		lp.y = (int) m_context.getResources().getDimension(R.dimen.px2); 
    		lp.width = (int) m_context.getResources().getDimension(R.dimen.px720);
    		lp.height = (int) m_context.getResources().getDimension(R.dimen.px510);
    		dialogWindow.setAttributes(lp);		
    		dialogWindow.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.mktunning_default_bg));
    		
            if(setItemStatus(type))
            {
            	m_menuDialog.show();
            	resetCloseMenuTime();
            }
    	
    	}
    	else
    	{
    		if(setItemStatus(type))
    		{
    			m_menuDialog.show();
    		}
    		resetCloseMenuTime();
    	}
		return false;   	
    }
    
	/**
	 * 该函数被调用时获取键盘按键键值事件
	 * @param keycode 该参数用于标识用户按下的键盘按键键值
	 * @param event 按键事件，未使用
	 * @param type 当前【菜单】的按钮类型
	 * @return 是否处理了该按键
	 */
    public boolean onKeyDown(int keycode, android.view.KeyEvent event, int type)
    {
    	boolean flag = false;
    	MKLog.w(TAG,"onKeyDown keyCode = " + keycode);
        switch (keycode) 
        {
        case android.view.KeyEvent.KEYCODE_MENU:
        	MKLog.w(TAG,"openOptionsMenu onKeyDown KEYCODE_MENU");
        	// Opens only when the menu is not already showing; the key is reported handled either
        	// way, so the caller never acts on MENU itself.
        	if( m_menuDialog == null || !m_menuDialog.isShowing() ){
            	menuDialogAvoidFlag = 1;
        		onMenuOpened(type);
        	}
        	flag = true;
            break;
		case KeyEvent.KEYCODE_BACK:
			MKLog.w(TAG,"openOptionsMenu onKeyDown KEYCODE_BACK ");
			// BACK is consumed only while the menu is showing; otherwise flag stays false and the
			// caller handles it.
			if (m_menuDialog != null && m_menuDialog.isShowing()) {
				onMenuClosed();
				MKLog.w(TAG,"openOptionsMenu onKeyDown Menu KEYCODE_BACK ");
				flag = true;
			}
			break;
        }	
        return flag;
    }
    
    private void resetCloseMenuTime()
    {
    	// Removing first keeps one pending close at a time, so the menu closes 5000 ms after the
    	// last activity rather than after the first.
    	mHandler.removeMessages(msg_close_tunning_menu);
    	mHandler.sendEmptyMessageDelayed(msg_close_tunning_menu, CLOSE_MENU_TIME);
    }    
}
