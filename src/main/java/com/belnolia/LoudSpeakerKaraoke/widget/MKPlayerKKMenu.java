/*
 * Builds and runs a full-screen menu dialog for the karaoke player: playback buttons,
 * social-action buttons, a singer-info panel with fans and stats, and a progress bar with the play
 * time. createMenu inflates the layout and wires every button, so it must run before any other
 * method touches the views. openMenu and onMenuOpened create the dialog once and reuse it, showing
 * only the buttons whose bits are set in the type and extype masks. A handler message that
 * re-posts itself calls ReflashMenu every 500 ms to swap icons and update progress, while
 * reflashanimate drives focus scaling through indices 0 to 14 registered with
 * mScaleAnimationGroup. Clicks, opening and closing are reported through MKPlayerKKMenuListener.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.belnolia.LoudSpeakerKaraoke.ActivityPlayer;
import com.belnolia.LoudSpeakerKaraoke.ActivityPlayerKK;
import com.belnolia.LoudSpeakerKaraoke.KaraokeRenderer;
import com.belnolia.LoudSpeakerKaraoke.MKActivityPlayerInterface;
import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.customview.MKUserLevelView;
import com.belnolia.LoudSpeakerKaraoke.domain.UserItem;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.utils.MKLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MKPlayerKKMenu implements View.OnClickListener
{
    /**
     * Passing this as extype hides both step buttons, because no extype bit matches it.
     */
    public static final int m_ex_none_type = 0;
    /**
     * Combines the two extype bits, 0x10 from m_stepback_type and 0x01 from m_stepforward_type, so
     * it shows both the fast-back and the fast-forward buttons.
     */
    public static final int m_ex_type = 0x00000011;       //是否支持拥有快进,快退功能
    /**
     * Each type flag is the low bit of its own hex digit, so OR-ing the seven flags below gives
     * exactly this value, and setItemStatus shows every main button.
     */
    public static final int m_all_type         = 0x01111111;
    /**
     * The type flags are tested with "& flag > 0" in setItemStatus. For example, type 0x00001001
     * shows only the record and play/pause buttons.
     */
    public static final int m_record_type      = 0x00000001;
    public static final int m_repeat_type      = 0x00000010;
    public static final int m_vocal_type       = 0x00000100;
    public static final int m_playpause_type   = 0x00001000;
    public static final int m_skipsong_type    = 0x00010000;
    public static final int m_tunning_type     = 0x00100000;
    public static final int m_proglist_type    = 0x01000000;
    
    /**
     * The step flags are read only from the separate extype mask, so their values may coincide
     * with type flags without conflict.
     */
    public static final int m_stepback_type    = 0x00000010;       //支持拥有快退功能
    public static final int m_stepforward_type = 0x00000001;       //支持拥有快进功能    
    

    /**
     * Keys that select which field setParam writes. Values 0 to 4 go through the four-argument
     * setParam, and USERPHOTO and USERLEVEL go through the three-argument one.
     */
    public int INTERFOLLOWED                         = 0;//是否关注
    public int FANSNUM                               = 1;//粉丝数目
    public int FLOWERSNUM                            = 2;//鲜花数目
    public int EXPNUM                                = 3;//经验数目
    public int USERNAME                              = 4;//用户名
    public int USERPHOTO                             = 5;//用户照片
    public int USERLEVEL                             = 6;//用户等级
    
    private MKPlayerKKMenuListener m_listener = null;
    
    /**
     * Delay in milliseconds for message 0 on m_MenuHandler, which the dialog's key listener
     * re-posts on every key press.
     */
    private int m_MenuDelayTime;
    private MKHandler m_MenuHandler;
    private Context m_context = null;
    public int m_hint_show_deltax = 0;
    public int m_hint_show_deltay = 0;
    
    
    /**
     * Icon width in pixels, taken from the px52 dimension. Each icon's height is scaled from this
     * width to keep the drawable's aspect ratio.
     */
    private int m_menulabel = 0;
    /**
     * Top offset of each icon's bounds, taken from the px4 dimension.
     */
    private int m_menulabeldelta = 0;

    private String TAG = "MKPlayerKKMenu";
    
    /**
     * The four "recent visitor" name slots, in display order. setGeiLiFans fills them by index
     * together with the matching image views below.
     */
    private List<MKTextView> m_GeiLiFansTextViews = new ArrayList<MKTextView>();
    private List<MKImageView> m_GeiLiFansTImageViews = new ArrayList<MKImageView>();


    private View m_menuView;
    private MKDialog m_menuDialog;

    
    MKBottomMenuItem m_record;
    MKBottomMenuItem m_repeat;
    MKBottomMenuItem m_vocal;
    MKBottomMenuItem m_playpause;
    MKBottomMenuItem m_skipsong;
    MKBottomMenuItem m_tunning;
    MKBottomMenuItem m_proglist;
    MKBottomMenuItem m_stepback;
    MKBottomMenuItem m_stepforward;
    
    MKBottomMenuItem m_collect;
    MKBottomMenuItem m_comment;
    MKBottomMenuItem m_share;
    MKBottomMenuItem m_sendflower;
    MKBottomMenuItem m_vote;
    MKBottomMenuItem m_ordersong;
    
    
    MKFocusLayout m_record_layout;
    MKFocusLayout m_repeat_layout;
    MKFocusLayout m_vocal_layout;
    MKFocusLayout m_playpause_layout;
    MKFocusLayout m_skipsong_layout;
    MKFocusLayout m_tunning_layout;
    MKFocusLayout m_proglist_layout;
    MKFocusLayout m_stepback_layout;
    MKFocusLayout m_stepforward_layout;
    

    
    
    /**
     * The icons last applied to the vocal and play/pause buttons. ReflashMenu compares against
     * them by reference and reapplies an icon only when a different Drawable object comes back.
     */
    private Drawable m_last_vocal_drawable = null;
    private Drawable m_last_play_drawable = null;
    /**
     * Holds scale animations for the 15 buttons under indices 0 to 14. createMenu registers the
     * indices and reflashanimate must use the same ones.
     */
    public MKScaleAnimationGroup mScaleAnimationGroup = null;
    private float m_scalex = 1.1f;
    private float m_scaley = 1.1f;
    

    
    private ArrayList<MKTextView.MKTextViewInfo> m_array = new ArrayList<MKTextView.MKTextViewInfo>();
    
    MKTextView m_my_level_label;            //用户名
    private MKNetImageView m_UserPhotoImageView;   //用户头像
    private MKUserLevelView m_UserLevelView;       //用户等级

    MKTextView m_good_fans_text_a;         //最近来访
    MKTextView m_good_fans_text_b;
    MKTextView m_good_fans_text_c;
    MKTextView m_good_fans_text_d;

    MKTextView m_my_info_fans_label_value; //粉丝数
    MKTextView m_my_info_flower_label_value; //我的鲜花
    MKTextView m_my_info_exp_label_value;   //经验值
    
    private MKFocusButton m_care_her_button;        //关注TA按钮
    private MKFocusButton m_her_zone_button;        //进入TA主页按钮
    
    /**
     * Follow state shown by the care button. It is read by getButtonChange and written by
     * setButtonChange and by setParam(INTERFOLLOWED, ...).
     */
    private boolean m_cur_careher_flag = true;     //用户前一关注状态
    
    /**
     * Only one of these two is non-null after createMenu, depending on which player activity
     * created the menu. Only m_contextap supplies a renderer to ReflashMenu.
     */
    private ActivityPlayerKK m_contextkk = null;
    private ActivityPlayer m_contextap = null;
    
    private ProgressBar m_Progressbar;
    private MKTextView m_PlayTimeView;
    /**
     * Message 1 refreshes the menu and then re-posts itself 500 ms later, so one post from
     * createMenu starts a loop that repeats every half second.
     */
    public MKHandler mHandler = new MKHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                switch (msg.what)
                {
                    case 1:
                        // ReflashMenu runs before the re-post, so if it throws, the catch below is
                        // reached and the 500 ms cycle stops.
                        ReflashMenu();
                        mHandler.sendEmptyMessageDelayed(1, 500);
                        break;
                    default:
                        break;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };


    /**
     * The button whose focus animation was last started, or null. reflashanimate uses it to avoid
     * restarting the same animation.
     */
    private MKBottomMenuItem lastFocus = null;

    /**
     * Casts the stored context, so createMenu must have received an Activity, or this throws
     * ClassCastException.
     */
    public Activity getActivity()
    {
        return (Activity)m_context;
    }
    
    public void setListener(MKPlayerKKMenuListener listener)
    {
        m_listener = listener;
    }
    
    /**
     * Must be called once before opening the menu, because it inflates m_menuView and looks up
     * every view the other methods use. The handler argument is not stored here; setMenuHandler
     * supplies the handler used for key timeouts.
     */
    public void createMenu(Context context, MKHandler handler)
    {
        mScaleAnimationGroup = new MKScaleAnimationGroup(0);
        this.m_context = context;
        // Stored as a negative pixel offset from the px251 dimension.
        m_hint_show_deltax = -(int)getActivity().getResources().getDimension(R.dimen.px251);
        m_hint_show_deltay = 0;
        
        // A context that is neither player activity leaves both references null, so ReflashMenu
        // then skips the icon updates and only refreshes progress.
        if(m_context instanceof ActivityPlayer)
        {
            m_contextap = (ActivityPlayer)m_context;
            m_contextkk = null;
        }
        else if(m_context instanceof ActivityPlayerKK)
        {
            m_contextkk = (ActivityPlayerKK)m_context;
            m_contextap = null;
        }
        
        
        
        m_menulabel = (int)context.getResources().getDimension(R.dimen.px52);
        m_menulabeldelta = (int)context.getResources().getDimension(R.dimen.px4);
        
        // Inflated without a parent. The view becomes the dialog's content only later, in
        // onMenuOpened.
        m_menuView = View.inflate(context, R.layout.activity_playerkk_info, null);
        
        m_UserPhotoImageView = (MKNetImageView) m_menuView.findViewById(R.id.my_photo_view);
        m_UserLevelView = (MKUserLevelView) m_menuView.findViewById(R.id.my_level_view);
        m_my_level_label = (MKTextView) m_menuView.findViewById(R.id.my_level_text_lable);
        // Placeholder text until setParam(USERNAME, ...) supplies the name.
        m_my_level_label.setText("加载中...");
        
        m_good_fans_text_a = (MKTextView) m_menuView.findViewById(R.id.good_fans_text_a);
        // Placeholder for each visitor slot. It stays until setGeiLiFans fills that slot.
        m_good_fans_text_a.setText("暂无");
        m_good_fans_text_b = (MKTextView) m_menuView.findViewById(R.id.good_fans_text_b);
        m_good_fans_text_b.setText("暂无");
        m_good_fans_text_c = (MKTextView) m_menuView.findViewById(R.id.good_fans_text_c);
        m_good_fans_text_c.setText("暂无");
        m_good_fans_text_d = (MKTextView) m_menuView.findViewById(R.id.good_fans_text_d);
        m_good_fans_text_d.setText("暂无");
        m_GeiLiFansTextViews.add(m_good_fans_text_a);
        m_GeiLiFansTextViews.add(m_good_fans_text_b);
        m_GeiLiFansTextViews.add(m_good_fans_text_c);
        m_GeiLiFansTextViews.add(m_good_fans_text_d);
        
        m_GeiLiFansTImageViews.add((MKImageView)m_menuView.findViewById(R.id.good_fans_view_a));
        m_GeiLiFansTImageViews.add((MKImageView)m_menuView.findViewById(R.id.good_fans_view_b));
        m_GeiLiFansTImageViews.add((MKImageView)m_menuView.findViewById(R.id.good_fans_view_c));
        m_GeiLiFansTImageViews.add((MKImageView)m_menuView.findViewById(R.id.good_fans_view_d));
        
        
        m_my_info_fans_label_value = (MKTextView) m_menuView.findViewById(R.id.my_info_fans_label_value);
        m_my_info_fans_label_value.setText("");
        
        m_my_info_flower_label_value = (MKTextView) m_menuView.findViewById(R.id.my_info_flower_label_value);
        m_my_info_flower_label_value.setText("");
        
        m_my_info_exp_label_value = (MKTextView) m_menuView.findViewById(R.id.my_info_exp_label_value);
        m_my_info_exp_label_value.setText("");

        m_record = (MKBottomMenuItem) m_menuView.findViewById(R.id.record_button);
        m_record_layout =(MKFocusLayout) m_menuView.findViewById(R.id.record_button_layout);
        m_record.setOnClickListener(this);
        Drawable tlabel;
    	tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_record);
    	// setBounds takes left, top, right and bottom, so the icon is m_menulabel wide, and its
    	// bottom is the width scaled by the drawable's height-to-width ratio. For example, 52 px
    	// wide with an intrinsic size of 40x30 gives a bottom of 52*30/40 = 39.
    	tlabel.setBounds(0, m_menulabeldelta, m_menulabel, m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
    	m_record.setCompoundDrawables(tlabel, null, null, null);
    	// Registers this button under index 0. reflashanimate calls FocusChange(0) when the button
    	// gains focus, so the indices 0 to 14 used here must match those in reflashanimate.
    	mScaleAnimationGroup.Set(m_record, 0, m_scalex, m_scaley, 0, 0);
    	
        m_repeat = (MKBottomMenuItem) m_menuView.findViewById(R.id.repeat_button);
        m_repeat_layout =(MKFocusLayout) m_menuView.findViewById(R.id.repeat_button_layout);
        m_repeat.setOnClickListener(this);
    	tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_replay);
    	tlabel.setBounds(0, m_menulabeldelta, m_menulabel,  m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
    	m_repeat.setCompoundDrawables(tlabel, null, null, null);
    	mScaleAnimationGroup.Set(m_repeat, 1, m_scalex, m_scaley, 0, 0);
    	
        m_vocal = (MKBottomMenuItem) m_menuView.findViewById(R.id.vocal_button);
        m_vocal_layout =(MKFocusLayout) m_menuView.findViewById(R.id.vocal_button_layout);
        m_vocal.setOnClickListener(this);
        // Starts with the vocal-off icon. ReflashMenu replaces it once the renderer reports a
        // vocal status.
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_vocal_off);
        tlabel.setBounds(0, m_menulabeldelta, m_menulabel, m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
        m_vocal.setCompoundDrawables(tlabel, null, null, null);
        mScaleAnimationGroup.Set(m_vocal, 2, m_scalex, m_scaley, 0, 0);
        
        m_playpause = (MKBottomMenuItem) m_menuView.findViewById(R.id.playpause_button);
        m_playpause_layout =(MKFocusLayout) m_menuView.findViewById(R.id.playpause_button_layout);
        m_playpause.setOnClickListener(this);
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_playpause_pause);
        tlabel.setBounds(0, m_menulabeldelta, m_menulabel, m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
        m_playpause.setCompoundDrawables(tlabel, null, null, null);
        mScaleAnimationGroup.Set(m_playpause, 3, m_scalex, m_scaley, 0, 0);
        
		m_skipsong = (MKBottomMenuItem) m_menuView.findViewById(R.id.skip_button);
        m_skipsong_layout =(MKFocusLayout) m_menuView.findViewById(R.id.skip_button_layout);
        m_skipsong.setOnClickListener(this);
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_skip);
        tlabel.setBounds(0, m_menulabeldelta, m_menulabel,m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
        m_skipsong.setCompoundDrawables(tlabel, null, null, null);
        mScaleAnimationGroup.Set(m_skipsong, 4, m_scalex, m_scaley, 0, 0);
    
        m_tunning = (MKBottomMenuItem) m_menuView.findViewById(R.id.tunning_button);
        m_tunning_layout =(MKFocusLayout) m_menuView.findViewById(R.id.tunning_button_layout);
        m_tunning.setOnClickListener(this);
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_tunning);
        tlabel.setBounds(0, m_menulabeldelta, m_menulabel, m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
        m_tunning.setCompoundDrawables(tlabel, null, null, null);
        mScaleAnimationGroup.Set(m_tunning, 5, m_scalex, m_scaley, 0, 0);
        
        m_proglist = (MKBottomMenuItem) m_menuView.findViewById(R.id.prog_button);
        m_proglist_layout =(MKFocusLayout) m_menuView.findViewById(R.id.prog_button_layout);
        m_proglist.setOnClickListener(this);
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_prog);
        tlabel.setBounds(0, m_menulabeldelta, m_menulabel, m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
        m_proglist.setCompoundDrawables(tlabel, null, null, null);
        mScaleAnimationGroup.Set(m_proglist, 6, m_scalex, m_scaley, 0, 0);
        
        m_stepback = (MKBottomMenuItem) m_menuView.findViewById(R.id.stepback_button);
        m_stepback_layout =(MKFocusLayout) m_menuView.findViewById(R.id.stepback_button_layout);
        m_stepback.setOnClickListener(this);
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_stepback);
        tlabel.setBounds(0, m_menulabeldelta,m_menulabel,  m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
        m_stepback.setCompoundDrawables(tlabel, null, null, null);
        mScaleAnimationGroup.Set(m_stepback, 7, m_scalex, m_scaley, 0, 0);

        m_stepforward = (MKBottomMenuItem) m_menuView.findViewById(R.id.stepforward_button);
        m_stepforward_layout =(MKFocusLayout) m_menuView.findViewById(R.id.stepforward_button_layout);
        m_stepforward.setOnClickListener(this);
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_stepforward);
        tlabel.setBounds(0, m_menulabeldelta, m_menulabel, m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
        m_stepforward.setCompoundDrawables(tlabel, null, null, null);
        mScaleAnimationGroup.Set(m_stepforward, 8, m_scalex, m_scaley, 0, 0);
        
        m_care_her_button = (MKFocusButton) m_menuView.findViewById(R.id.care_her_button);
        m_care_her_button.setOnClickListener(this);
        
        m_her_zone_button = (MKFocusButton) m_menuView.findViewById(R.id.her_zone_button);
        m_her_zone_button.setOnClickListener(this);
        
        m_collect = (MKBottomMenuItem) m_menuView.findViewById(R.id.collect_button);
        m_collect.setOnClickListener(this);
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_collect);
        tlabel.setBounds(0, m_menulabeldelta, m_menulabel, m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
        // The lower row of buttons, from collect to ordersong, puts its icon above the text (the
        // top slot), whereas the playback row puts it on the left.
        m_collect.setCompoundDrawables(null, tlabel, null, null);
        mScaleAnimationGroup.Set(m_collect, 9, m_scalex, m_scaley, 0, 0);
        
        m_comment = (MKBottomMenuItem) m_menuView.findViewById(R.id.comment_button);
        m_comment.setOnClickListener(this);
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_comment);
        tlabel.setBounds(0, m_menulabeldelta, m_menulabel, m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
        m_comment.setCompoundDrawables(null, tlabel, null, null);
        mScaleAnimationGroup.Set(m_comment, 10, m_scalex, m_scaley, 0, 0);
        
        m_share = (MKBottomMenuItem) m_menuView.findViewById(R.id.share_button);
        m_share.setOnClickListener(this);
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_share);
        tlabel.setBounds(0, m_menulabeldelta, m_menulabel, m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
        m_share.setCompoundDrawables(null, tlabel, null, null);
        mScaleAnimationGroup.Set(m_share, 11, m_scalex, m_scaley, 0, 0);
        
        m_sendflower = (MKBottomMenuItem) m_menuView.findViewById(R.id.sendflower_button);
        m_sendflower.setOnClickListener(this);
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_sendflower);
        tlabel.setBounds(0, m_menulabeldelta, m_menulabel, m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
        m_sendflower.setCompoundDrawables(null, tlabel, null, null);
        mScaleAnimationGroup.Set(m_sendflower, 12, m_scalex, m_scaley, 0, 0);
        
        m_vote = (MKBottomMenuItem) m_menuView.findViewById(R.id.vote_button);
        m_vote.setOnClickListener(this);
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_vote);
        tlabel.setBounds(0, m_menulabeldelta, m_menulabel, m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
        m_vote.setCompoundDrawables(null, tlabel, null, null);
        mScaleAnimationGroup.Set(m_vote, 13, m_scalex, m_scaley, 0, 0);
        
        m_ordersong = (MKBottomMenuItem) m_menuView.findViewById(R.id.ordersong_button);
        m_ordersong.setOnClickListener(this);
        tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_ordersong);
        tlabel.setBounds(0, m_menulabeldelta, m_menulabel, m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
        m_ordersong.setCompoundDrawables(null, tlabel, null, null);
        mScaleAnimationGroup.Set(m_ordersong, 14, m_scalex, m_scaley, 0, 0);
        
        // Starts the self-repeating refresh loop in mHandler.
        mHandler.sendEmptyMessageDelayed(1, 500);
        
        // Play/pause gets initial focus. reflashanimate then starts its scale animation (index 3),
        // and its layout gets the focused background.
        m_playpause.requestFocus();
        reflashanimate();
        m_playpause_layout.setBackgroundResource(R.drawable.mkfocuslinearlayout_focus_bg);
        m_Progressbar = (ProgressBar) m_menuView.findViewById(R.id.progressBar);
        m_PlayTimeView = (MKTextView) m_menuView.findViewById(R.id.play_time);
    }
    
    /**
     * Returns the stored follow state for the care button. Any other id gives false.
     */
    public boolean getButtonChange(int id)
    {
        if(id == R.id.care_her_button)
        {
            return m_cur_careher_flag;
        }
        
        return false;
    }
    
    /**
     * The view is looked up for any id, but only the care button changes. flag false shows the
     * "care her" text and true shows the "not care" text, and the flag is stored for
     * getButtonChange.
     */
    public void setButtonChange(int id, boolean flag) 
    {
        MKFocusButton t = (MKFocusButton) m_menuView.findViewById(id);
        if(id == R.id.care_her_button)
        {
            if(flag == false)
            {
                t.setText(R.string.kkplayer_care_her_button);
            }
            else
            {
                t.setText(R.string.kkplayer_notcare_her_button);
            }
            
            m_cur_careher_flag = flag;
            
        }
        
    }

    /**
     * Shows and enables each button whose bit is set in its mask and sets the rest to GONE. Hidden
     * buttons are not disabled or made unfocusable here, and a later call that sets the bit
     * re-enables them. Every path returns true.
     */
    private boolean setItemStatus(int type,int extype)
    {
        // Only the step buttons are driven by extype; all other buttons are driven by type.
        if((extype & m_stepback_type) > 0)
        {
        	m_stepback_layout.setVisibility(View.VISIBLE);
        	m_stepback_layout.setEnabled(true);
        	m_stepback.setFocusable(true);
        }
        else
        {
        	m_stepback_layout.setVisibility(View.GONE);
        }
        
        if((extype & m_stepforward_type) > 0)
        {
        	m_stepforward_layout.setVisibility(View.VISIBLE);
        	m_stepforward_layout.setEnabled(true);
        	m_stepforward.setFocusable(true);
        }
        else
        {
        	m_stepforward_layout.setVisibility(View.GONE);
        }
        //是否有录音键
        if((type & m_record_type) > 0)
        {
        	m_record_layout.setVisibility(View.VISIBLE);
        	m_record_layout.setEnabled(true);
        	m_record.setFocusable(true);
        }
        else
        {
        	m_record_layout.setVisibility(View.GONE);
        }
        //是否有重唱键
        if((type & m_repeat_type) > 0)
        {
        	m_repeat_layout.setVisibility(View.VISIBLE);
        	m_repeat_layout.setEnabled(true);
        	m_repeat.setFocusable(true);
        }
        else
        {
        	m_repeat_layout.setVisibility(View.GONE);
        }
        //是否有原唱/伴唱键
        if((type & m_vocal_type) > 0)
        {
        	m_vocal_layout.setVisibility(View.VISIBLE);
        	m_vocal_layout.setEnabled(true);
        	m_vocal.setFocusable(true);
        }
        else
        {
        	m_vocal_layout.setVisibility(View.GONE);
        }
        //是否有播放/暂停键
        if((type & m_playpause_type) > 0)
        {
        	m_playpause_layout.setVisibility(View.VISIBLE);
        	m_playpause_layout.setEnabled(true);
        	m_playpause.setFocusable(true);
        }
        else
        {
        	m_playpause_layout.setVisibility(View.GONE);
        }
        //是否有跳过键
        if((m_skipsong_type & type) > 0)
        {
        	m_skipsong_layout.setVisibility(View.VISIBLE);
        	m_skipsong_layout.setEnabled(true);
        	m_skipsong.setFocusable(true);
        }
        else
        {
        	m_skipsong_layout.setVisibility(View.GONE);
        }
        //是否有调音键
        if((m_tunning_type & type) > 0)
        {
        	m_tunning_layout.setVisibility(View.VISIBLE);
        	m_tunning_layout.setEnabled(true);
        	m_tunning.setFocusable(true);
        }
        else
        {
        	m_tunning_layout.setVisibility(View.GONE);
        }
        //是否有节目单
        if((m_proglist_type & type) > 0)
        {
        	m_proglist_layout.setVisibility(View.VISIBLE);
        	m_proglist_layout.setEnabled(true);
        	m_proglist.setFocusable(true);
        }
        else
        {
        	m_proglist_layout.setVisibility(View.GONE);
        }
        return true;
    }
   
    /**
     * Dismisses the dialog and notifies the listener whenever a dialog has been created, even if
     * it is not showing. Returns false only before the first open.
     */
    public boolean onMenuClosed()
    {
        if (m_menuDialog != null)
        {
            m_menuDialog.dismiss();
            if(m_listener != null)
            {
                m_listener.onPlayerKKMenuClose();
            }
            
            return true;
        }
        
        return false;
    }
    
    
    /**
     * Runs on the main thread every 500 ms through mHandler. It updates the vocal and play/pause
     * icons only while a renderer exists and is rendering, and it updates the progress bar
     * whenever a time listener is set.
     */
    public void ReflashMenu()
    {
    	KaraokeRenderer tKaraokeRenderer = null;
    	if(m_contextap != null)
    	{
    		tKaraokeRenderer = m_contextap.mkaraokerender;
    	}
    	else if(m_contextkk != null)
    	{
    		// The ActivityPlayerKK path never gets a renderer, so the icon updates below run only
    		// for ActivityPlayer.
    		tKaraokeRenderer = null;
    	}
        
        // isRendering is static, so the renderer reference acts only as a gate that this is the
        // ActivityPlayer path.
        if ((tKaraokeRenderer != null) && (KaraokeRenderer.isRendering()==true))
        {
            //切换原唱/伴唱按钮
            
            Drawable tlabel = null;
            if(MKActivityPlayerInterface.getVocalStatus()==MKActivityPlayerInterface.music_vocal_off)
            {
            	tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_vocal_off);
            }
            else if(MKActivityPlayerInterface.getVocalStatus()==MKActivityPlayerInterface.music_vocal_on)
            {
            	tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_vocal_on);
            }
            else
            {
            	MKActivityPlayerInterface.getVocalStatus();
            }
            // A status other than on or off leaves tlabel null, and the current vocal icon stays
            // unchanged.
            if(tlabel != null)
            {
            	if(m_last_vocal_drawable == null || m_last_vocal_drawable != tlabel)
            	{
                	tlabel.setBounds(0, m_menulabeldelta, m_menulabel, m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
                	m_vocal.setCompoundDrawables(tlabel, null, null, null);
                	m_last_vocal_drawable = tlabel;
            	}
            }
            //切换播放 暂停按钮
            tlabel = null;
            String tname = null;
            // Only the "playing" and "paused" statuses change the button. If getCurPlayStatus
            // returns null, the equals call throws and the handler's catch ends the refresh loop.
            if( MKActivityPlayerInterface.getCurPlayStatus().equals("playing"))
            {
            	// While playing, the button shows the pause icon and text, and while paused it
            	// shows play, so it always offers the opposite action.
            	tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_playpause_pause);
                tname= m_context.getResources().getString(R.string.mkactivity_menuItem_playpause_pause);
            	
            }
            else if( MKActivityPlayerInterface.getCurPlayStatus().equals("paused"))
            {
            	tlabel = m_context.getResources().getDrawable(R.drawable.mkplayer_menuitem_playpause_play);
            	tname = m_context.getResources().getString(R.string.mkactivity_menuItem_playpause_play);
            }
            if(tlabel!= null)
            {
            	if(m_last_play_drawable == null || m_last_play_drawable != tlabel)
            	{
                	if(tname != null)
                			{
                		         // The label changes together with the icon, so text and icon
                		         // switch in the same refresh.
                		         m_playpause.setText(tname);
                			}
                	tlabel.setBounds(0, m_menulabeldelta, m_menulabel, m_menulabel*tlabel.getMinimumHeight()/tlabel.getMinimumWidth());
                	m_playpause.setCompoundDrawables(tlabel, null, null, null);
                	m_last_play_drawable = tlabel;
            	}
            }
        }
        
        if(m_PlayerTimeListener != null)
        {
        	//进度条
        	long totalTime = m_PlayerTimeListener.getTotalTime();
        	long currTime = m_PlayerTimeListener.getCurrentTime();
        	// Clamps an overrun so the bar never exceeds its maximum. For example, total 185000
        	// and current 190000 make the progress 185000.
        	if(currTime > totalTime)
        	{
        		currTime = totalTime;
        	}
        	// Both values are cast to int for the bar, so they must fit in an int.
        	m_Progressbar.setMax((int) totalTime);
        	m_Progressbar.setProgress((int) currTime);
        	
        	//时间显示
        	String totalTimeString = CommonUtil.secondToFormat((int) (totalTime/1000));
    		String currentTimeString = CommonUtil.secondToFormat((int) (currTime/1000));
    		m_PlayTimeView.setText(currentTimeString+"/"+totalTimeString); 
        }
        
        
    }
    
    /**
     * This calls FocusChange only when the focused item differs from lastFocus. If the same item
     * still has focus, nothing changes. If none of these items has focus, FocusChange(-1) is
     * called and lastFocus is cleared.
     */
    public void reflashanimate()
    {
        //当前焦点且焦点有变化
        if(m_record.hasFocus() && (lastFocus == null || lastFocus != m_record))
        {
            mScaleAnimationGroup.FocusChange(0);
            lastFocus = m_record;
        }
        else if(m_repeat.hasFocus() && (lastFocus == null|| lastFocus != m_repeat))
        {
            mScaleAnimationGroup.FocusChange(1);
            lastFocus = m_repeat;
        }
        else if(m_vocal.hasFocus() && (lastFocus == null|| lastFocus != m_vocal))
        {
            mScaleAnimationGroup.FocusChange(2);
            lastFocus = m_vocal;
        }
        else if(m_playpause.hasFocus() && (lastFocus == null|| lastFocus != m_playpause))
        {
            mScaleAnimationGroup.FocusChange(3);
            lastFocus = m_playpause;
        }
        else if(m_skipsong.hasFocus() && (lastFocus == null|| lastFocus != m_skipsong))
        {
            mScaleAnimationGroup.FocusChange(4);
            lastFocus = m_skipsong;
        }
        else if(m_tunning.hasFocus() && (lastFocus == null|| lastFocus != m_tunning))
        {
            mScaleAnimationGroup.FocusChange(5);
            lastFocus = m_tunning;
        }
        else if(m_proglist.hasFocus() && (lastFocus == null|| lastFocus != m_proglist))
        {
            mScaleAnimationGroup.FocusChange(6);
            lastFocus = m_proglist;
        }
        else if(m_stepback.hasFocus() && (lastFocus == null|| lastFocus != m_stepback))
        {
            mScaleAnimationGroup.FocusChange(7);
            lastFocus = m_stepback;
        }
        else if(m_stepforward.hasFocus() && (lastFocus == null|| lastFocus != m_stepforward))
        {
            mScaleAnimationGroup.FocusChange(8);
            lastFocus = m_stepforward;
        }
        else if(m_collect.hasFocus() && (lastFocus == null|| lastFocus != m_collect))
        {
            mScaleAnimationGroup.FocusChange(9);
            lastFocus = m_collect;
        }
        else if(m_comment.hasFocus() && (lastFocus == null|| lastFocus != m_comment))
        {
            mScaleAnimationGroup.FocusChange(10);
            lastFocus = m_comment;
        }
        else if(m_share.hasFocus() && (lastFocus == null|| lastFocus != m_share))
        {
            mScaleAnimationGroup.FocusChange(11);
            lastFocus = m_share;
        }
        else if(m_sendflower.hasFocus() && (lastFocus == null|| lastFocus != m_sendflower))
        {
            mScaleAnimationGroup.FocusChange(12);
            lastFocus = m_sendflower;
        }
        else if(m_vote.hasFocus() && (lastFocus == null|| lastFocus != m_vote))
        {
            mScaleAnimationGroup.FocusChange(13);
            lastFocus = m_vote;
        }
        else if(m_ordersong.hasFocus() && (lastFocus == null|| lastFocus != m_ordersong))
        {
            mScaleAnimationGroup.FocusChange(14);
            lastFocus = m_ordersong;
        }
        else if(lastFocus == null || !lastFocus.hasFocus())
        {
            mScaleAnimationGroup.FocusChange(-1);
            lastFocus = null;
        }
    }
    
    /**
     * Set to 1 when the menu is opened by a MENU key down (see onKeyDown). The matching MENU key
     * up then reaches the dialog, and this flag makes the listener ignore that one key up instead
     * of closing the menu it just opened.
     */
    private int menuDialogAvoidFlag = 0;
    
    /**
     * Creates the dialog on the first call and reuses it afterwards. Each call re-applies the
     * button masks, shows the dialog and notifies the listener. It always returns false.
     */
    public boolean onMenuOpened(int type,int extype)
    {
    	if (m_menuDialog==null)
    	{
    		setItemStatus(type, extype);
    		
    		m_menuDialog = new MKDialog(m_context,R.style.menu_option); 
            m_menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event)
                {
                    // MENU key up closes the dialog unless menuDialogAvoidFlag is 1. In that case
                    // it only clears the flag, so a later MENU press closes the menu.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU)
                    {   
                        MKLog.debug("openOptionsMenu onKey KEYCODE_MENU menuDialogAvoidFlag = " + menuDialogAvoidFlag);
                        if(menuDialogAvoidFlag == 1)
                        {
                            menuDialogAvoidFlag = 0;
                        }
                        else
                        {
                            MKLog.debug("openOptionsMenu onKey 1");
                            dialog.dismiss();
                            if(m_listener != null)
                            {
                                m_listener.onPlayerKKMenuClose();
                            }
                        }
                    }
                    else if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        MKLog.debug("openOptionsMenu onKey KEYCODE_BACK");
                        if(m_listener != null)
                        {
                            m_listener.onPlayerKKMenuClose();
                        }
                    }
                    else if(event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN))
                    {
                        MKLog.w(TAG,"openOptionsMenu onKey keyCode = " + keyCode);
                        reflashanimate();
                    }
                    
                    // Every key press restarts message 0 on m_MenuHandler with m_MenuDelayTime.
                    // setMenuHandler must therefore be called before the dialog receives keys, or
                    // m_MenuHandler is null here.
                    if(event.getAction()==KeyEvent.ACTION_DOWN)
                    {
                        m_MenuHandler.removeMessages(0);
                        m_MenuHandler.sendEmptyMessageDelayed(0, m_MenuDelayTime);
                    }
                    
                    MKLog.debug("openOptionsMenu onKey keyCode = " + keyCode);
                    MKLog.debug("openOptionsMenu onKey event.getAction() = " + event.getAction());
                    // Never consumes the key, so focus navigation, clicks and the dialog's default
                    // key handling still happen.
                    return false;
                }
            });
            m_menuDialog.setCanceledOnTouchOutside(true);
            m_menuDialog.setContentView(m_menuView);
            Window dialogWindow = m_menuDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);

            // Sizes the window to the px1920 by px1080 dimensions, centred, with a transparent
            // background, so the inflated layout defines everything that is visible.
            lp.width = (int) m_context.getResources().getDimension(R.dimen.px1920);
            lp.height =(int) m_context.getResources().getDimension(R.dimen.px1080);
            dialogWindow.setAttributes(lp);

            dialogWindow.setBackgroundDrawable(m_context.getResources().getDrawable(R.color.transparent));
            // setItemStatus returns true on every path, so the dialog is always shown at this
            // point.
            if (setItemStatus(type, extype) == true)
            {
            	m_menuDialog.show();
                if(m_listener != null)
                {
                    m_listener.onPlayerKKMenuOpen();
                }
            }

            
    	}
    	else
    	{
    		if (setItemStatus(type, extype) == true)
            {
            	m_menuDialog.show();
                if(m_listener != null)
                {
                    m_listener.onPlayerKKMenuOpen();
                }
            }
    	}
    	return false;
    }
    
    /**
     * True only when the dialog exists and is currently visible.
     */
    public boolean isDialogExist()
    {
        
        if (m_menuDialog != null && m_menuDialog.isShowing())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Meant to be forwarded from the activity's key handling. BACK is consumed only when it closes
     * a visible menu. MENU always opens the menu with the avoid flag set and returns true, even if
     * the menu is already showing, in which case openMenu does nothing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event,int type,int extype)
    {
    	MKLog.debug("Menu onKeyDown keyCode = "+keyCode);
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                
                MKLog.debug("openOptionsMenu onKeyDown KEYCODE_BACK ");
                if(m_menuDialog != null && m_menuDialog.isShowing())
                {
                    onMenuClosed();
                    MKLog.w(TAG,"openOptionsMenu onKeyDown Menu KEYCODE_BACK ");
                    break;
                }
                return false;
            }
            case KeyEvent.KEYCODE_MENU:
            {
                MKLog.debug("openOptionsMenu onKeyDown KEYCODE_MENU");
                openMenu(type,extype,1); 
                break;
            }
            default:
                return false;
        }
        
        return true;
    }
    
    
    /**
     * The boolean-only form passes a null string, so it is meant for INTERFOLLOWED. With a text
     * key it would set null text.
     */
    public void setParam(int i,boolean bflag)
    {
        setParam(i,bflag,0,null);
    }
    
    public void setParam(int i,int iflag)
    {
        // The number is shown through its decimal string. For example, setParam(FANSNUM, 12) sets
        // the fans label to "12".
        setParam(i,false,iflag,String.valueOf(iflag));
    }
    
    public void setParam(int i,String sflag)
    {
        setParam(i,false,-1,sflag);
    }
    
    /**
     * Dispatches on the field key. INTERFOLLOWED only stores the flag and does not change the care
     * button's text; setButtonChange does that. Keys outside 0 to 4 are ignored.
     */
    public void setParam(int i,boolean bflag,int iflag,String sflag)
    {           
        if(i == INTERFOLLOWED)
        {
            m_cur_careher_flag = bflag;
        }
        else if(i == FANSNUM)
        {
            m_my_info_fans_label_value.setText(sflag);
        }
        else if(i == FLOWERSNUM)
        {
            m_my_info_flower_label_value.setText(sflag);
        }
        else if(i == EXPNUM)
        {
            m_my_info_exp_label_value.setText(sflag);
        }
        else if(i == USERNAME)
        {
            m_my_level_label.setText(sflag);
        }
        
    }
    
    /*
     * 其他 参数对象 解析......
     */
    public void setParam(int i,String iflag,String sflag)
    {
        if(i == USERPHOTO)
        {
            m_UserPhotoImageView.setImageFromNetUrl(iflag, sflag, null, null);
        }
        else if(i == USERLEVEL)
        {
            // iflag must be a decimal integer, or parseInt throws NumberFormatException.
            m_UserLevelView.initLevelView(Integer.parseInt(iflag));
        }
    }

    
    /**
     * Fills the slots in order, up to the smaller of users.size() and the four slots. Every
     * element must be a UserItem or the cast throws. Slots past the end of the list keep their
     * previous text and image.
     */
    public void setGeiLiFans(List<Object> users){
        int max1 = users.size();
        int max2 = m_GeiLiFansTextViews.size();
        
        for(int i = 0;i < max1 && i < max2;i++){
            UserItem userItem = (UserItem) users.get(i);
            m_GeiLiFansTextViews.get(i).setText(userItem.getM_UserName());
            // An empty photo URL skips the load, so the slot's image view keeps whatever it showed
            // before.
            if(!"".equals(userItem.getM_PhotoUrl()))
            {
            	Picasso.with(m_context)
        		.load(userItem.getM_PhotoUrl())
        		.resizeDimen(R.dimen.px90,R.dimen.px90)
        		.placeholder(R.drawable.recta_loading)
        		.into(m_GeiLiFansTImageViews.get(i));
            }
        }
        
    }
    
    /**
     * Provides the handler and the delay used by the dialog's key listener. It must be called
     * before the open dialog receives key presses.
     */
    public void setMenuHandler(MKHandler handler,int delay)
    {
        m_MenuHandler = handler;
        m_MenuDelayTime = delay;
    }
    
    /**
     * Does nothing while the dialog is visible, so the avoid flag is only overwritten when a new
     * opening actually happens.
     */
    public void openMenu(int type,int extype,int menuDialogFlag)
    {
        if(m_menuDialog == null || m_menuDialog.isShowing() == false)
        {
            menuDialogAvoidFlag = menuDialogFlag;
            onMenuOpened(type,extype);
        }
    }
    
    /**
     * Returns true only when a visible dialog was closed, which also notifies the listener.
     */
    public boolean closeMenu()
    {
        if(m_menuDialog != null)
        {
            if(m_menuDialog.isShowing() == false)
            {
                //do nothing
                return false;
            }
            else
            {
                onMenuClosed();
                MKLog.w(TAG,"openOptionsMenu onKeyDown Menu KEYCODE_BACK ");
                return true;
            }
        }
        
        return false;
    }
    
    
    /**
     * Hides the dialog without calling onPlayerKKMenuClose, unlike onMenuClosed and closeMenu.
     */
    public void dismissDialog()
    {
        if(m_menuDialog != null)
        {
            m_menuDialog.dismiss();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Clearing lastFocus makes reflashanimate re-run FocusChange for the focused button, even
        // if it has not changed.
        lastFocus = null;
        reflashanimate();
        if(m_listener != null)
        {
            // The listener receives the clicked view first. The menu then closes only for the ids
            // below.
            m_listener.onPlayerKKMenuButtonClicked(v);
        }
        
        //显示某些Menu则需要关闭，PlayerKK
        if(v.getId() == R.id.share_button || v.getId() == R.id.comment_button || v.getId() == R.id.tunning_button || v.getId() == R.id.prog_button)
        {
            m_menuDialog.dismiss();
            if(m_listener != null)
            {
                m_listener.onPlayerKKMenuClose();
            }
        }
    }
    
    /**
     * Supplies the progress values read by ReflashMenu every 500 ms. Both values must use the same
     * unit, which ReflashMenu divides by 1000 for display.
     */
    public interface PlayerTimeListener
    {
    	long getCurrentTime();
    	long getTotalTime();
    }
    
    public void setPlayerTimeListener(PlayerTimeListener l)
    {
    	m_PlayerTimeListener = l;
    }
    
    private PlayerTimeListener m_PlayerTimeListener;
    
    /**
     * Callbacks to the owner. onPlayerKKMenuOpen fires on every show, and onPlayerKKMenuClose
     * fires on MENU or BACK key up, on onMenuClosed and on the closing clicks.
     */
    public interface MKPlayerKKMenuListener
    {
        public void onPlayerKKMenuButtonClicked(View v);
        
        public void onPlayerKKMenuClose();
        public void onPlayerKKMenuOpen();
    }

}
