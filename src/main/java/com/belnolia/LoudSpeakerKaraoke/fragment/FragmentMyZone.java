/*
 * Runs the "my zone" screen, which shows a user ID card above a grid of banners. onActivityCreated
 * wires the views, starts a BannerQuery that reports back through onMsgNotify, reads the current
 * user from MKLogin and registers for later user updates, then schedules banner polling. Both
 * onMsgNotify overloads turn callbacks into Messages for m_Handler, which shows error toasts and,
 * on a banner_info data-ready result, marks banners as loaded and pushes the list into the
 * adapter. m_GetInfoHandler redraws the ID card and re-reads banners every 10 s until they load,
 * and onDestroy cancels that polling.
 */
package com.belnolia.LoudSpeakerKaraoke.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.ActivityMyData;
import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.adapter.MySpaceBannerAdapter;
import com.belnolia.LoudSpeakerKaraoke.customview.MKMySpaceBanner;
import com.belnolia.LoudSpeakerKaraoke.customview.MKRectangleBordView;
import com.belnolia.LoudSpeakerKaraoke.customview.MKUserIdcardView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.SpecialViewPager;
import com.belnolia.LoudSpeakerKaraoke.dataservice.BannerQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.domain.UserItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MKBannerButtonListener;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MKLogin;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKGridView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyZone extends FragmentBase implements MyListener, View.OnFocusChangeListener, View.OnClickListener, MySpaceBannerAdapter.OnMySpaceBannerItemClick{
    
    private final String TAG = "FragmentMyZone";
    private View rootView;
    
    /**
     * Holds the banners shown by m_Adapter. If the query has none yet, initBanner fills it with
     * six empty placeholders.
     */
    private List<Banner> m_Banners;
    private MKGridView m_BannerGridView;
    private MKUserIdcardView m_UserIdCardCustomView;
    private MySpaceBannerAdapter m_Adapter;
    private MKMySpaceBanner m_FocusBackgroudView;
    private MKRectangleBordView m_FocusBorderView;
    /**
     * Passed to the BannerQuery and compared in m_Handler, so only results tagged with it count as
     * banner data.
     */
    private static final String BANNER_TOKEN = "banner_info";// token
    private BannerQuery m_BannerQuery;
    /**
     * Set to true only in m_Handler when banner data arrives. Once true, the next MSG_GET_BANNER
     * stops rescheduling itself.
     */
    private boolean m_IsGetBanner = false;
    /**
     * Public static field assigned in onActivityCreated, so it points at the most recently created
     * instance. onDestroy does not clear it.
     */
    public static FragmentMyZone m_This;
    private static final int DELAY_GET_BANNER = 10000;
    private MKLogin m_Login;
    /**
     * Updated by onActivityCreated, the login listener and reflushLogin. While it is null,
     * MSG_GET_USERINFO leaves the card unchanged.
     */
    private UserItem m_User;

    private static final int MSG_GET_USERINFO = 1;
    private static final int MSG_GET_BANNER = 2;
    /**
     * Every message here is posted from this class, so ID card redraws and banner polling are
     * queued instead of running inside callbacks.
     */
    private MKHandler m_GetInfoHandler = new MKHandler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_GET_USERINFO:
                MyLog.i(TAG, "reload userinfo in FragmentMyZone");
                if (m_User != null) {
                    m_UserIdCardCustomView.InitUserIdcard(m_User, false);
                }
                break;
            case MSG_GET_BANNER:
                // Polls every DELAY_GET_BANNER ms (10 s) by re-reading the query's banners and
                // rescheduling itself. Polling stops after m_Handler sets m_IsGetBanner on a
                // banner_info result, or when the fragment is destroyed.
                if (!m_IsGetBanner) {
                    // This only reassigns the field. The adapter is refreshed only by m_Handler
                    // when the data-ready message arrives.
                    m_Banners = m_BannerQuery.getBanners();
                    m_GetInfoHandler.sendEmptyMessageDelayed(MSG_GET_BANNER, DELAY_GET_BANNER);
                    MyLog.i(TAG, "reload banner in FragmentMyZone");
                } else {
                    MyLog.i(TAG, "banner load success in FragmentMyZone");
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * Receives messages from both onMsgNotify overloads. Only the three-argument overload attaches
     * a token bundle, so the int overload's messages have a null token and never match the banner
     * branch.
     */
    private MKHandler m_Handler = new MKHandler() {
        public void handleMessage(android.os.Message msg) {
            Bundle data = msg.getData();
            String token = data.getString("token");
            switch (msg.what) {
            case MSG_ID_ERROR_CODE:
                // For messages from the int overload, obj holds the low 24-bit payload. A blank
                // error text produces no toast.
                String errorString = UrlControl.GetErrorString(msg.obj.toString(), getActivity());
                if (errorString.trim().length() > 0) {
                    MKToast.makeText(getActivity(), errorString.trim(), Toast.LENGTH_SHORT).show();
                }
                break;
            case MSG_ID_ERROR_STRING:
                Log.e(TAG, msg.obj.toString());
                break;
            case MSG_ID_DATA_READY:
                // Calling equals on the constant avoids a NullPointerException when no token was
                // supplied.
                if (BANNER_TOKEN.equals(token)) {
                    MyLog.i(TAG, "banner数据加载完成");
                    m_IsGetBanner = true;
                    m_Banners = m_BannerQuery.getBanners();
                    m_Adapter.notifyChanged(m_Banners);
                }
                break;
            default:
                break;
            }
        };
    };

    public FragmentMyZone() {

    }

    @Override
    public void onDestroy() {
        // Cancels the pending poll so that MSG_GET_BANNER does not keep rescheduling itself after
        // the fragment is destroyed.
        m_GetInfoHandler.removeMessages(MSG_GET_BANNER);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_my_zone, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs rootView from onCreateView, so this must run after the view has been inflated.
        m_This = FragmentMyZone.this;
        m_BannerGridView = (MKGridView) rootView.findViewById(R.id.myspace_banner_gridview);
        m_UserIdCardCustomView = (MKUserIdcardView) rootView.findViewById(R.id.myspace_user_card);
        m_FocusBorderView = (MKRectangleBordView) rootView.findViewById(R.id.myspace_focus_borderview);
        m_FocusBackgroudView = (MKMySpaceBanner) rootView.findViewById(R.id.myspace_focus_background);
        m_FocusBackgroudView.setNeedLayout(true);
        // This fragment is the query's MyListener, so its results reach onMsgNotify tagged with
        // BANNER_TOKEN.
        m_BannerQuery = new BannerQuery(getActivity(), this, 2, 100, BANNER_TOKEN);
        // May be null before any data exists. initBanner substitutes placeholders in that case.
        m_Banners = m_BannerQuery.getBanners();
        m_Login = MKLogin.getInstance(getActivity());
        m_User = m_Login.getUserItem(false);
        m_GetInfoHandler.sendEmptyMessage(MSG_GET_USERINFO);
        // The listener hands the new user to the handler instead of touching the card directly.
        m_Login.setListener("myzone", new MKLogin.MKLoginListener() {

            @Override
            public void onUserInfoGet(UserItem u) {
                m_User = u;
                m_GetInfoHandler.sendEmptyMessage(MSG_GET_USERINFO);
            }
        });
        // Must come after the focus views are found, because the adapter is given both of them.
        initBanner();
        m_UserIdCardCustomView.setOnFocusChangeListener(this);
        m_UserIdCardCustomView.setOnClickListener(this);
        // The first poll happens 10 s after setup. Each poll reschedules itself until
        // m_IsGetBanner is set.
        m_GetInfoHandler.sendEmptyMessageDelayed(MSG_GET_BANNER, DELAY_GET_BANNER);
    }

    private void initBanner() {
        // Six empty Banner objects give the grid cells to lay out and focus before real data
        // arrives.
        if (m_Banners == null) {
            m_Banners = new ArrayList<Banner>();
            m_Banners.add(new Banner());
            m_Banners.add(new Banner());
            m_Banners.add(new Banner());
            m_Banners.add(new Banner());
            m_Banners.add(new Banner());
            m_Banners.add(new Banner());
        }
        m_Adapter = new MySpaceBannerAdapter(getActivity(), m_Banners);
        m_Adapter.setBorderView(m_FocusBorderView);
        m_Adapter.setFocusView(m_FocusBackgroudView);
        m_Adapter.setBannerGridView(m_BannerGridView);
        m_BannerGridView.setAdapter(m_Adapter);
        // The adapter itself handles focus, selection and clicks on the grid. It calls back into
        // mySpaceBannerItemClicked through the listener set below.
        m_BannerGridView.setOnFocusChangeListener(m_Adapter);
        m_BannerGridView.setOnItemSelectedListener(m_Adapter);
        m_BannerGridView.setOnItemClickListener(m_Adapter);
        m_Adapter.setOnMySpaceBannerItemClickListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // When a view gains focus, the border moves onto the ID card. When it loses focus, the
        // border stops animating and is hidden.
        if (hasFocus) {
            SpecialViewPager.setNeedRequestView(view, "myspace", false);
            switch (view.getId()) {
            case R.id.myspace_user_card:
                m_FocusBorderView.changeFocus(view, 1f, 200);
                break;
            }
        } else {
            m_FocusBorderView.clearAnimation();
            m_FocusBorderView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View arg0) {
        // The ID card is the only view registered with this click listener here. Clicking it opens
        // ActivityMyData with the static user id.
        if (arg0 instanceof MKUserIdcardView) {
            Intent myData = new Intent(getActivity(), ActivityMyData.class);
            myData.putExtra("userId", UserUtil.m_UserId);
            startActivity(myData);
        }
    }

    @Override
    public void onMsgNotify(int msg) {
        // Unpacks one int: the top byte is the message type and the low 24 bits are the payload.
        // For example, 0x02000005 gives message 2 and what 5.
        int what = msg & 0xFFFFFF;
        int message = (msg & 0xFF000000) >> 24;
        try {
            Message msgSend = new Message();
            msgSend.what = message;
            msgSend.obj = what;
            m_Handler.sendMessage(msgSend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMsgNotify(int message, Object obj, String token) {
        try {
            Message msgSend = new Message();
            Bundle data = new Bundle();
            data.putString("token", token);

            msgSend.what = message;
            msgSend.obj = obj;
            msgSend.setData(data);
            m_Handler.sendMessage(msgSend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports D-pad left and right as handled by returning true. Every other key returns false.
     */
    public boolean onMKeyDown(int keyCode, KeyEvent event) {
        boolean isRecvd = false;
        Log.i(TAG, "onMKeyDown");
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Log.i(TAG, "MKButton:KEYCODE_DPAD_RIGHT");
            isRecvd = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            Log.i(TAG, "MKButton:KEYCODE_DPAD_LEFT");
            isRecvd = true;
        }
        return isRecvd;
    }

    @Override
    public void mySpaceBannerItemClicked(Banner banner) {
        MKBannerButtonListener.doBannerClickedTask(banner, getActivity(), null);
    }

    @Override
    public void getFocus() {
        super.getFocus();
        m_BannerGridView.requestFocus();
    }
    
    /**
     * Shows a placeholder card at once, then reads the user from MKLogin with true and redraws the
     * card through the handler. It uses m_Login, so it must not be called before
     * onActivityCreated.
     */
    public void reflushLogin(){
    	MyLog.d(TAG, "----->FragmentMyZone reflushLogin");
    	UserItem userItem = new UserItem();
    	userItem.setM_UserName("加载中...");
    	m_UserIdCardCustomView.InitUserIdcard(userItem, false);
    	m_User = m_Login.getUserItem(true);
    	m_GetInfoHandler.sendEmptyMessage(MSG_GET_USERINFO);
    }
    
}
