/*
 * Builds and drives a bottom option bar for the karaoke player. createMenu inflates nine buttons,
 * gives each a scaled left icon, registers each with a scale animation group, and starts a 500 ms
 * loop on mHandler that keeps the vocal and play/pause icons in step with playback. onMenuOpened
 * wraps the view in a dialog on first use and, on every open, shows or hides buttons from two bit
 * masks. Key handling is split between onKeyDown, called by the hosting activity, and the dialog's
 * own key listener; they share menuDialogAvoidFlag so one menu key press does not both open and
 * close the bar. createMenu must run before any open call, and uninit ends the loop and drops all
 * references.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belnolia.LoudSpeakerKaraoke.ActivityPlayer;
import com.belnolia.LoudSpeakerKaraoke.ActivityPlayerKK;
import com.belnolia.LoudSpeakerKaraoke.KaraokeRenderer;
import com.belnolia.LoudSpeakerKaraoke.MKActivityPlayerInterface;
import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.utils.MKLog;

public class MKPlayerBottomMenu implements View.OnClickListener {
	/**
	 * Receives every button click after the menu has updated its focus animation.
	 */
	public interface MKPlayerBottomMenuListener {
		public void onPlayerBottomButtonClicked(View button);
	}
	
	/**
	 * Period in milliseconds of the icon refresh loop run by mHandler.
	 */
	public final int m_ui_reflash_interval 			= 500;
	public final int m_func_reflash_interval 		= 200;
	public final int m_func_reflash_interval_long 	= 500;

	private String TAG = "MKPlayerBottomMenu";
	
	private Context m_context;
	private ActivityPlayer m_contextap;
	private ActivityPlayerKK m_contextkk;
	private Drawable m_last_vocal_drawable = null;
	private Drawable m_last_play_drawable = null;
	
	private MKPlayerBottomMenuListener m_listener;
	private MKDialog m_menuDialog;
	private View m_menuView;
	
	public MKScaleAnimationGroup mScaleAnimationGroup = null;
	/**
	 * Scale values passed for every button to mScaleAnimationGroup in createMenu.
	 */
	private float m_scalex = 1.2f;
	private float m_scaley = 1.2f;
	
	/**
	 * Set by createMenu: 1 gives a narrower dialog anchored bottom-left, and any other value gives
	 * a full-width dialog centred at the bottom.
	 */
	private int m_menutype = 0;
	
	private int m_MenuDelayTime;
	private MKHandler m_MenuHandler;
	
	/**
	 * Masks for the extype argument: 0x10 shows the step-back button and 0x01 the step-forward
	 * button, so 0x11 shows both and 0x00 shows neither.
	 */
	public static final int m_ex_type = 0x11;
	public static final int m_ex_none_type = 0x00; 
	
	/**
	 * Masks for the type argument. Each flag is written in hex with a single 1 digit, so each
	 * occupies its own bit; for example 0x100 is bit 8. m_all_type sets every item bit except
	 * record, and m_tamll_type sets all seven.
	 */
	public static final int m_all_type 			= 0x1111110;
	public static final int m_tamll_type 		= 0x1111111;
	
    public static final int m_record_type 		= 0x00001;
    public static final int m_repeat_type 		= 0x00010; 
    public static final int m_vocal_type 		= 0x00100;
    public static final int m_playpause_type 	= 0x01000;
    public static final int m_skipsong_type 	= 0x10000;
    public static final int m_tunning_type 		= 0x100000;
    public static final int m_proglist_type 	= 0x1000000;
    
    public static final int m_stepback_type 	= 0x10; 
    public static final int m_stepforward_type 	= 0x01;
    
    /**
     * Both combine repeat, play/pause and tuning: 0x10 | 0x1000 | 0x100000 = 0x101010.
     */
    public static final int m_rec_type 		= m_repeat_type | m_playpause_type | m_tunning_type;
    public static final int m_singtogether_type = m_repeat_type | m_playpause_type | m_tunning_type;
    
    /**
     * Icon width in pixels and the icon's top offset, read from dimensions in createMenu and
     * reused whenever an icon is swapped.
     */
    private int m_menulabel;
	private int m_menulabeldelta;
    
	MKFocusLayout m_stepback_layout;
	MKFocusLayout m_stepforward_layout;
	MKFocusLayout m_record_layout;
	MKFocusLayout m_repeat_layout;
	MKFocusLayout m_vocal_layout;
	MKFocusLayout m_playpause_layout;
	MKFocusLayout m_skipsong_layout;
	MKFocusLayout m_tunning_layout;
	MKFocusLayout m_proglist_layout;
	
	MKBottomMenuItem m_stepback;
	MKBottomMenuItem m_stepforward;
	MKBottomMenuItem m_record;
    MKBottomMenuItem m_repeat;
    MKBottomMenuItem m_vocal;
    MKBottomMenuItem m_playpause;
    MKBottomMenuItem m_skipsong;
    MKBottomMenuItem m_tunning;
    MKBottomMenuItem m_proglist;
    
    /**
     * Runs the refresh loop. Each message 1 refreshes the icons and posts the next one after
     * m_ui_reflash_interval, so it repeats until uninit removes it. An exception from ReflashMenu
     * is printed and skips the repost, which ends the loop.
     */
    public MKHandler mHandler = new MKHandler(){
		public void handleMessage(Message msg){
			try{
				switch(msg.what){
				case 1:
					ReflashMenu();
					mHandler.sendEmptyMessageDelayed(1, m_ui_reflash_interval);
					break;
				default:
					break;
				}				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
    /**
     * Dismisses a showing dialog, removes mHandler's pending refresh messages and drops all
     * references.
     */
    public void uninit(){
    	// Stops the refresh loop first, so no queued message runs after the references below are
    	// cleared. After this the object needs createMenu again before it can be used.
    	mHandler.removeMessages(1);
    	m_listener = null;
		m_context = null;
		m_contextap = null;
		m_contextkk = null;
    	m_menuView = null;
		if(m_menuDialog != null && m_menuDialog.isShowing()){
			m_menuDialog.dismiss();
		}
		m_menuDialog = null;
		TAG = null;
		m_stepback = null;
		m_stepforward = null;
		m_record = null;
	    m_repeat = null;
	    m_vocal = null;
	    m_playpause = null;
	    m_skipsong = null;
	    m_tunning = null;
	    m_proglist = null;
		m_stepback_layout = null;
		m_stepforward_layout = null;
	    m_record_layout = null;
	    m_repeat_layout = null;
	    m_vocal_layout = null;
		m_playpause_layout = null;
		m_skipsong_layout = null;
		m_tunning_layout = null;
		m_proglist_layout = null;
		
		m_last_vocal_drawable = null;
		m_last_play_drawable = null;
		mScaleAnimationGroup = null;
		m_MenuHandler = null;
    }
    /**
     * Button whose focus animation last ran; reflashanimate uses it so the animation runs once per
     * focus change.
     */
    private MKBottomMenuItem lastFocus = null;
	public void setListener(MKPlayerBottomMenuListener listener){
		m_listener = listener;
	}
	
	/**
	 * Uses type 0, the full-width, bottom-centred layout.
	 */
	public void createMenu(Context context , MKHandler handler){
		createMenu(context, handler, 0);
	}
	/**
	 * Must run before onMenuOpened, setItemStatus or reflashanimate, which use the views found
	 * here. Items are registered with the animation group at indices 0 to 8 in this order: record,
	 * repeat, vocal, play/pause, skip, tuning, program list, step back, step forward.
	 * reflashanimate relies on the same indices.
	 */
	public void createMenu(Context context , MKHandler handler, int type){
		m_menutype = type;
		mScaleAnimationGroup = new MKScaleAnimationGroup(0);
		m_context = context;
		// Only an ActivityPlayer context supplies a renderer to ReflashMenu; with any other
		// context both fields stay null and the refresh does nothing.
		if(m_context instanceof ActivityPlayer){
			m_contextap = (ActivityPlayer) m_context;
			m_contextkk = null;
		}else if(m_context instanceof ActivityPlayerKK){
			m_contextkk = (ActivityPlayerKK) m_context;
			m_contextap = null;
		}
    	m_menulabel = (int) context.getResources().getDimension(R.dimen.px54);
		m_menulabeldelta = (int) context.getResources().getDimension(R.dimen.px4);
	    m_menuView = View.inflate(context, R.layout.activity_player_bottommenu, null);
	    
	    m_record 	= (MKBottomMenuItem) 	m_menuView.findViewById(R.id.record_button);
	    m_record_layout = (MKFocusLayout) 	m_menuView.findViewById(R.id.record_button_layout);
	    m_record.setOnClickListener(this);
	    Drawable tlabel = m_context.getResources().getDrawable(R.drawable.voice_record3);
		// Scales the icon to m_menulabel wide, keeping its aspect ratio with integer arithmetic,
		// and sets its top to m_menulabeldelta. For a 60 by 40 drawable and m_menulabel 54, the
		// bottom is 54*40/60 = 36. Each icon must report a non-zero minimum width, since that is
		// the divisor.
		tlabel.setBounds(0, m_menulabeldelta, m_menulabel,  m_menulabel * tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
		m_record.setCompoundDrawables(tlabel, null, null, null);
		mScaleAnimationGroup.Set(m_record, 0, m_scalex, m_scaley, 0, 0);
	    
	    m_repeat 	= (MKBottomMenuItem) 	m_menuView.findViewById(R.id.repeat_button);
	    m_repeat_layout = (MKFocusLayout) 	m_menuView.findViewById(R.id.repeat_button_layout);
	    m_repeat.setOnClickListener(this);
	    tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_replay);
		tlabel.setBounds(0, m_menulabeldelta, m_menulabel,  m_menulabel * tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
		m_repeat.setCompoundDrawables(tlabel, null, null, null);
		mScaleAnimationGroup.Set(m_repeat, 1, m_scalex, m_scaley, 0, 0);
	    
	    m_vocal		= (MKBottomMenuItem) 	m_menuView.findViewById(R.id.vocal_button);
	    m_vocal_layout = (MKFocusLayout) 	m_menuView.findViewById(R.id.vocal_button_layout);
	    m_vocal.setOnClickListener(this);
	    tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_vocal_off);
		tlabel.setBounds(0, m_menulabeldelta, m_menulabel,  m_menulabel * tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
		m_vocal.setCompoundDrawables(tlabel, null, null, null);
		mScaleAnimationGroup.Set(m_vocal, 2, m_scalex, m_scaley, 0, 0);

	    m_playpause = (MKBottomMenuItem) 	m_menuView.findViewById(R.id.playpause_button);
	    m_playpause_layout = (MKFocusLayout) 	m_menuView.findViewById(R.id.playpause_button_layout);
	    m_playpause.setOnClickListener(this);
	    tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_playpause_pause);
		tlabel.setBounds(0, m_menulabeldelta, m_menulabel,  m_menulabel * tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
		m_playpause.setCompoundDrawables(tlabel, null, null, null);
		mScaleAnimationGroup.Set(m_playpause, 3, m_scalex, m_scaley, 0, 0);
	    
	    m_skipsong 	= (MKBottomMenuItem) 	m_menuView.findViewById(R.id.skip_button);
	    m_skipsong_layout = (MKFocusLayout) 	m_menuView.findViewById(R.id.skip_button_layout);
	    m_skipsong.setOnClickListener(this);
	    tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_skip);
		tlabel.setBounds(0, m_menulabeldelta, m_menulabel,  m_menulabel * tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
		m_skipsong.setCompoundDrawables(tlabel, null, null, null);
		mScaleAnimationGroup.Set(m_skipsong, 4, m_scalex, m_scaley, 0, 0);
	    
	    m_tunning 	= (MKBottomMenuItem) 	m_menuView.findViewById(R.id.tunning_button);
	    m_tunning_layout = (MKFocusLayout) 	m_menuView.findViewById(R.id.tunning_button_layout);
	    m_tunning.setOnClickListener(this);
	    tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_tunning);
		tlabel.setBounds(0, m_menulabeldelta, m_menulabel,  m_menulabel * tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
		m_tunning.setCompoundDrawables(tlabel, null, null, null);
		mScaleAnimationGroup.Set(m_tunning, 5, m_scalex, m_scaley, 0, 0);
	    
	    m_proglist 	= (MKBottomMenuItem) 	m_menuView.findViewById(R.id.prog_button);
	    m_proglist_layout = (MKFocusLayout) 	m_menuView.findViewById(R.id.prog_button_layout);
	    m_proglist.setOnClickListener(this);
	    tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_prog);
		tlabel.setBounds(0, m_menulabeldelta, m_menulabel,  m_menulabel * tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
		m_proglist.setCompoundDrawables(tlabel, null, null, null);
		mScaleAnimationGroup.Set(m_proglist, 6, m_scalex, m_scaley, 0, 0);
	    
	    
	    m_stepback 	= (MKBottomMenuItem) 	m_menuView.findViewById(R.id.stepback_button);
	    m_stepback_layout = (MKFocusLayout) 	m_menuView.findViewById(R.id.stepback_button_layout);
	    m_stepback.setOnClickListener(this);
	    tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_stepback);
		tlabel.setBounds(0, m_menulabeldelta, m_menulabel,  m_menulabel * tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
		m_stepback.setCompoundDrawables(tlabel, null, null, null);
		mScaleAnimationGroup.Set(m_stepback, 7, m_scalex, m_scaley, 0, 0);
	    
	    m_stepforward	= (MKBottomMenuItem) 	m_menuView.findViewById(R.id.stepforward_button);
	    m_stepforward_layout = (MKFocusLayout) 	m_menuView.findViewById(R.id.stepforward_button_layout);
	    m_stepforward.setOnClickListener(this);
	    tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_stepforward);
		tlabel.setBounds(0, m_menulabeldelta, m_menulabel,  m_menulabel * tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
		m_stepforward.setCompoundDrawables(tlabel, null, null, null);
		mScaleAnimationGroup.Set(m_stepforward, 8, m_scalex, m_scaley, 0, 0);
	    
	    // Play/pause gets initial focus, and reflashanimate then animates whichever button holds
	    // focus.
	    m_playpause.requestFocus();
	    reflashanimate();
	    m_playpause_layout.setBackgroundResource(R.drawable.mkfocuslinearlayout_focus_bg);
	    // Starts the refresh loop, which runs whether or not the dialog is showing, since
	    // ReflashMenu never checks it.
	    mHandler.sendEmptyMessageDelayed(1, m_ui_reflash_interval);
	}
	/**
	 * Applies the masks to the nine buttons. A set bit makes a button visible, enabled and
	 * focusable; a clear bit only hides it with GONE, so it takes no space. Always returns true,
	 * so callers' checks on the result always pass.
	 */
	private boolean setItemStatus(int type ,int extype){
		
		if ( (extype & m_stepback_type) > 0){
			m_stepback_layout.setVisibility(View.VISIBLE);
			m_stepback_layout.setEnabled(true);
			m_stepback.setFocusable(true);
		}else{
			m_stepback_layout.setVisibility(View.GONE);
		}
		if ( (extype & m_stepforward_type) > 0){
			m_stepforward_layout.setVisibility(View.VISIBLE);
			m_stepforward_layout.setEnabled(true);
			m_stepforward.setFocusable(true);
		}else{
			m_stepforward_layout.setVisibility(View.GONE);
		}
		
		if ( (type & m_record_type) > 0){
			m_record_layout.setVisibility(View.VISIBLE);
			m_record_layout.setEnabled(true);
			m_record.setFocusable(true);
		}else{
			m_record_layout.setVisibility(View.GONE);
		}
		if( (type & m_repeat_type) > 0){
			m_repeat_layout.setVisibility(View.VISIBLE);
			m_repeat_layout.setEnabled(true);
			m_repeat.setFocusable(true);
		}else{
			m_repeat_layout.setVisibility(View.GONE);
		}
		if( (type & m_vocal_type) > 0){
			m_vocal_layout.setVisibility(View.VISIBLE);
			m_vocal_layout.setEnabled(true);
			m_vocal.setFocusable(true);
		}else{
			m_vocal_layout.setVisibility(View.GONE);
		}
		if( (type & m_playpause_type) > 0){
			m_playpause_layout.setVisibility(View.VISIBLE);
			m_playpause_layout.setEnabled(true);
			m_playpause.setFocusable(true);
		}else{
			m_playpause_layout.setVisibility(View.GONE);
		}
		
		if( (type & m_skipsong_type) > 0){
			m_skipsong_layout.setVisibility(View.VISIBLE);
			m_skipsong_layout.setEnabled(true);
			m_skipsong.setFocusable(true);
		}else{
			m_skipsong_layout.setVisibility(View.GONE);
		}
		if( (type & m_tunning_type) > 0){
			m_tunning_layout.setVisibility(View.VISIBLE);
			m_tunning_layout.setEnabled(true);
			m_tunning.setFocusable(true);
		}else{
			m_tunning_layout.setVisibility(View.GONE);
		}
		if( (type & m_proglist_type) > 0){
			m_proglist_layout.setVisibility(View.VISIBLE);
			m_proglist_layout.setEnabled(true);
			m_proglist.setFocusable(true);
		}else{
			m_proglist_layout.setVisibility(View.GONE);
		}
		
		return true;
	}
	/**
	 * True only while the dialog exists and is on screen.
	 */
	public boolean isDialogExist()
	{
		if (m_menuDialog !=null && m_menuDialog.isShowing())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Dismisses the dialog whenever it exists, showing or not, and reports true in that case; the
	 * dialog object is kept for the next open.
	 */
	public boolean onMenuClosed(){
		boolean tret = false;
		if(m_menuDialog != null){
			m_menuDialog.dismiss();
			tret = true;
		}
		return tret;
	}
	/**
	 * Called every m_ui_reflash_interval by mHandler. Acts only when the context is an
	 * ActivityPlayer whose renderer is set and KaraokeRenderer reports rendering; for
	 * ActivityPlayerKK the renderer stays null, so nothing changes.
	 */
	public void ReflashMenu(){
		KaraokeRenderer tKaraokeRenderer = null;
		if(m_contextap != null){
			tKaraokeRenderer = m_contextap.mkaraokerender;
		}else if(m_contextkk != null){
			tKaraokeRenderer = null;
		}
		if(tKaraokeRenderer != null){
			if(KaraokeRenderer.isRendering()){
				Drawable tlabel = null;
				// Picks the vocal icon from the vocal status; any status other than on or off
				// leaves the icon as it is.
				if(MKActivityPlayerInterface.getVocalStatus() == MKActivityPlayerInterface.music_vocal_off){
					tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_vocal_off);
				}else if(MKActivityPlayerInterface.getVocalStatus() == MKActivityPlayerInterface.music_vocal_on){
					tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_vocal_on);
				}else {
					MKActivityPlayerInterface.getVocalStatus();
				}
				if(tlabel != null){
					// The icon and its bounds are reapplied only when the drawable instance
					// differs from the one last applied.
					if(m_last_vocal_drawable == null || m_last_vocal_drawable != tlabel){
						tlabel.setBounds(0, m_menulabeldelta, m_menulabel,  m_menulabel * tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
				        m_vocal.setCompoundDrawables(tlabel, null, null, null);
				        m_last_vocal_drawable = tlabel;
					}
				}
				tlabel = null;
				String tname = null;
				// A playing status shows the pause icon and label, and a paused status shows the
				// play icon and label; any other status changes nothing.
				if(MKActivityPlayerInterface.getCurPlayStatus().equals("playing")){
					tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_playpause_pause);
					tname = m_context.getResources().getString(R.string.mkactivity_menuItem_playpause_pause);
				}else if(MKActivityPlayerInterface.getCurPlayStatus().equals("paused")){
					tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_playpause_play);
					tname = m_context.getResources().getString(R.string.mkactivity_menuItem_playpause_play);
				}
				if(tlabel != null){
					if(m_last_play_drawable == null || m_last_play_drawable != tlabel){
						if(tname != null){
							m_playpause.setText(tname);
						}
						tlabel.setBounds(0, m_menulabeldelta, m_menulabel,  m_menulabel * tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
						m_playpause.setCompoundDrawables(tlabel, null, null, null);
						m_last_play_drawable = tlabel;
					}
				}
			}
		}
	}
	/**
	 * Checks buttons in index order and runs FocusChange for the first one that has focus and is
	 * not lastFocus, using the index given in createMenu. If the focused button is already
	 * lastFocus nothing runs, so repeated calls animate once per focus move.
	 */
	public void reflashanimate(){
		if(m_record.hasFocus() && (lastFocus == null || lastFocus != m_record)){
			mScaleAnimationGroup.FocusChange(0);
			lastFocus = m_record;
		}else if(m_repeat.hasFocus() && (lastFocus == null || lastFocus != m_repeat)){
			mScaleAnimationGroup.FocusChange(1);
			lastFocus = m_repeat;
		}else if(m_vocal.hasFocus() && (lastFocus == null || lastFocus != m_vocal)){
			mScaleAnimationGroup.FocusChange(2);
			lastFocus = m_vocal;
		}else if(m_playpause.hasFocus() && (lastFocus == null || lastFocus != m_playpause)){
			mScaleAnimationGroup.FocusChange(3);
			lastFocus = m_playpause;
		}else if(m_skipsong.hasFocus() && (lastFocus == null || lastFocus != m_skipsong)){
			mScaleAnimationGroup.FocusChange(4);
			lastFocus = m_skipsong;
		}else if(m_tunning.hasFocus() && (lastFocus == null || lastFocus != m_tunning)){
			mScaleAnimationGroup.FocusChange(5);
			lastFocus = m_tunning;
		}else if(m_proglist.hasFocus() && (lastFocus == null || lastFocus != m_proglist)){
			mScaleAnimationGroup.FocusChange(6);
			lastFocus = m_proglist;
		}else if(m_stepback.hasFocus() && (lastFocus == null || lastFocus != m_stepback)){
			mScaleAnimationGroup.FocusChange(7);
			lastFocus = m_stepback;
		}else if(m_stepforward.hasFocus() && (lastFocus == null || lastFocus != m_stepforward)){
			mScaleAnimationGroup.FocusChange(8);
			lastFocus = m_stepforward;
		}
	}
	/**
	 * Builds the dialog on the first call and reuses it afterwards. Both branches apply the masks
	 * before show, so each open reflects the current type and extype. Always returns false.
	 */
	public boolean onMenuOpened(int type ,int extype){
		MKLog.w(TAG , " onMenuOpened type = " + type);
		if(m_menuDialog == null){
			if(setItemStatus(type,extype)){
				m_menuDialog = new MKDialog(m_context, R.style.menu_option);
				m_menuDialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
				    @Override
				    public boolean onKey(DialogInterface dialog, int keyCode,
				            KeyEvent event) {
				    	// A menu key release closes the dialog unless menuDialogAvoidFlag is 1.
				    	// onKeyDown sets that flag when the same key's press opened the menu, so
				    	// the release of that press is consumed once and resets the flag instead
				    	// of closing what was just opened.
				    	if(event.getAction() == KeyEvent.ACTION_UP){
				    		if(keyCode == KeyEvent.KEYCODE_MENU) {
				    			if (menuDialogAvoidFlag == 1) {
				    				menuDialogAvoidFlag = 0;
				    			} else {
				    				dialog.dismiss();
				    			}
				    		}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				    			MKLog.w(TAG, "openOptionsMenu onKey keyCode = " + keyCode);
				    			reflashanimate();
				    		}
				    	}
	                    // Each key press removes message 0 from m_MenuHandler and reposts it after
	                    // m_MenuDelayTime, so setMenuHandler must have been called before the
	                    // dialog gets a key press.
	                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	                    	m_MenuHandler.removeMessages(0);
	    					m_MenuHandler.sendEmptyMessageDelayed(0, m_MenuDelayTime);
	                    }
				        // Returning false leaves the key to the dialog's normal handling,
				        // including focus movement.
				        return false;
				    }    
				});
				m_menuDialog.setCanceledOnTouchOutside(true);
				m_menuDialog.setContentView(m_menuView);
				Window dialogWindow = m_menuDialog.getWindow();  
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// Type 1 gives a px1418-wide bar at the bottom-left, and other types a px1920-wide
				// bar centred at the bottom; the height is px120 either way.
				if(m_menutype == 1){
					lp.width = (int)m_context.getResources().getDimension(R.dimen.px1418);
					dialogWindow.setGravity(Gravity.LEFT|Gravity.BOTTOM);
				}else{
					lp.width = (int)m_context.getResources().getDimension(R.dimen.px1920);
					dialogWindow.setGravity(Gravity.BOTTOM);
				}
				 lp.height = (int)m_context.getResources().getDimension(R.dimen.px120); // 高度  
				 dialogWindow.setAttributes(lp);  
				dialogWindow.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.mkmenu_default_bg));
				if(setItemStatus(type,extype)){
					m_menuDialog.show();
				}
			}
		}else{
			if(setItemStatus(type,extype)){
				m_menuDialog.show();
			}
		}
		return false;
	}
	/**
	 * 1 while the dialog was opened by a menu key press and has not yet seen that key's release; 0
	 * otherwise.
	 */
	private int menuDialogAvoidFlag = 0;
	/**
	 * Meant for the activity's key-down handling. The menu key opens the bar when it is not
	 * showing and is always reported as handled. Back closes a showing bar and is reported as
	 * handled only then, so the activity handles back otherwise.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event,int type ,int extype){
		boolean tret = false;
		MKLog.w(TAG, "onKeyDown keyCode = " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU://pad menu
			MKLog.w(TAG, "openOptionsMenu onKeyDown KEYCODE_MENU");
			if(m_menuDialog == null || !m_menuDialog.isShowing()){
				menuDialogAvoidFlag = 1;
				onMenuOpened(type , extype);
			}
			tret = true;
			break;
		case KeyEvent.KEYCODE_BACK://back
			MKLog.w(TAG, "openOptionsMenu onKeyDown KEYCODE_BACK ");
			if(m_menuDialog != null && m_menuDialog.isShowing()){
				onMenuClosed();
				tret = true;
				MKLog.w(TAG, "openOptionsMenu onKeyDown Menu KEYCODE_BACK ");
			}
			break;
		
		}
		return tret;
	}
	/**
	 * Opening without a key press leaves no pending menu key release, so the flag is cleared and
	 * the next menu key release closes the dialog.
	 */
	public void openMenu(int type , int extype){
		if(m_menuDialog == null || !m_menuDialog.isShowing()){
			menuDialogAvoidFlag = 0;
			onMenuOpened(type , extype);
		}
	}
	/**
	 * Clearing lastFocus forces reflashanimate to replay the clicked button's animation. The
	 * listener runs before the dialog is dismissed for the program list and tuning buttons; other
	 * buttons leave it open.
	 */
	@Override
	public void onClick(View v) {
		 lastFocus = null;
		 reflashanimate();
    	if(m_listener != null){
    		m_listener.onPlayerBottomButtonClicked(v);
    	}
		 if(v.getId() == R.id.prog_button || v.getId() == R.id.tunning_button){
			 m_menuDialog.dismiss();
		 }
	}
	/**
	 * Same as the back key path of onKeyDown: dismisses only a showing dialog and returns true
	 * only then.
	 */
	public boolean closeMenu(){
		boolean tret = false;
		if(m_menuDialog != null && m_menuDialog.isShowing()){
			onMenuClosed();
			tret = true;
			MKLog.w(TAG, "openOptionsMenu onKeyDown Menu KEYCODE_BACK ");
		}
		return tret;
	}
	
	/**
	 * Supplies the handler and delay used by the dialog's key listener; the delay is in
	 * milliseconds, as passed to sendEmptyMessageDelayed.
	 */
	public void setMenuHandler(MKHandler handler , int delay){
		m_MenuHandler = handler;
		m_MenuDelayTime = delay;
	}
}
