/*
 * Shows ongoing campaigns as banners, three to a screen, inside a horizontally scrolling
 * container, with arrows shown only where a screen exists before or after the current one.
 * initData asks the RankQuery for page 0. A null result shows progress, and the MSG_ID_DATA_READY
 * message later reruns initData through the handler. When a banner gains focus, its first tip
 * fills the title and content views; clicking a banner opens the detail activity. m_NowPage drives
 * the arrow visibility and must move in step with the container's own page scrolling.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.MKCampaignGoingBanner;
import com.belnolia.LoudSpeakerKaraoke.customview.MKScrollContainer;
import com.belnolia.LoudSpeakerKaraoke.dataservice.RankQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.RankItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKButton;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动页面
 */
public class ActivityCampaign extends BaseActivity implements View.OnClickListener, MyListener,
        MKCampaignGoingBanner.OnCampaignFocusChanged, MKCampaignGoingBanner.OnPageChange {
    private static final String TAG = "ActivityCampaign";

    /**
     * 显示历史活动的入口
     */
    private MKButton   m_ShowHistoryButton;
    /**
     * 标题文字
     */
    private MKTextView m_TitleView;
    /**
     * 内容文字
     */
    private MKTextView m_ContentView;

    /**
     * 当前所在页面
     */
    private int m_NowPage;

    /**
     * 上一页的按钮
     */
    private MKImageView m_PreImageView;
    /**
     * 下一页的按钮
     */
    private MKImageView m_NextImageView;

    /**
     * Loaded in initPage. Started on an arrow when it becomes visible and cleared when the arrow
     * is hidden.
     */
    private Animation m_Alpha;

    /**
     * 滚动控件
     */
    private MKScrollContainer m_CampaignScroll;
    /**
     * 每一屏的布局
     */
    private List<LinearLayout> m_Layouts;

    /**
     * Pixel size taken from dimension resources in onCreate and given to every banner's layout
     * params.
     */
    private int m_BannerWidth;
    private int m_BannerHeight;

    /**
     * 拉取数据的句柄
     */
    private RankQuery m_RankQuery;

    /**
     * Raw page 0 result of the query: null means not yet available. Each element is cast to
     * RankItem when screens are built.
     */
    private List<Object> m_RankItems;

    /**
     * Created on the thread that builds the activity. The onMsgNotify overloads post here, so
     * every branch runs on that thread and may touch views.
     */
    private Handler m_Handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_DATA_READY:
                    initData();
                    break;

                // On a reload request, errorReload runs at once and initData runs again after
                // DELAY_TO_RELOAD. onDestroy drops the delayed runnable if the activity goes away
                // first.
                case MSG_ID_RELOAD:
                    errorReload();
                    m_Handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            initData();
                        }
                    }, DELAY_TO_RELOAD);
                    break;
                case MSG_ID_ERROR_CODE:
                    // The message payload is turned into text by toString and mapped to an error
                    // string; a toast appears only when the trimmed result is non-empty.
                    String error = UrlControl.GetErrorString(msg.obj.toString());
                    if (error.trim().length() > 0) MKToast.makeText_2(ActivityCampaign.this, error.trim(), Toast.LENGTH_SHORT)
                                                          .show();
                    break;
                case MSG_ID_ERROR_STRING:
                    // Error strings are only logged on this screen and never shown to the user.
                    Log.e(TAG, msg.obj.toString());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * initData runs before initPage, and the history button's listener is set last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign);
        m_PreImageView = (MKImageView) findViewById(R.id.campaign_left_pre);
        m_NextImageView = (MKImageView) findViewById(R.id.campaign_right_next);
        m_CampaignScroll = (MKScrollContainer) findViewById(R.id.sc_campaign_scroll);
        // The container's width is capped at the screen width read from the utility's size map.
        int maxWidth = CommonUtil.getScreenSize(this).get("width");
        m_CampaignScroll.setMaxWidth(maxWidth);
        m_ShowHistoryButton = (MKButton) findViewById(R.id.bt_show_history);
        m_TitleView = (MKTextView) findViewById(R.id.campaign_title);
        m_ContentView = (MKTextView) findViewById(R.id.campaign_content);
        m_RankQuery = new RankQuery(this, this, 2, 100, "");
        m_BannerWidth = getResources().getDimensionPixelOffset(R.dimen.px368);
        m_BannerHeight = getResources().getDimensionPixelOffset(R.dimen.px530);
        initData();
        initPage();
        m_ShowHistoryButton.setOnClickListener(this);
    }

    private void initPage() {
        m_Alpha = AnimationUtils.loadAnimation(this, R.anim.box_alpha);
        setPageViewVisibility();
    }

    /**
     * 设置箭头的显示与否
     */
    private void setPageViewVisibility() {
        // m_Layouts stays null until a non-empty result has been turned into screens, so the
        // arrows keep their layout state before that.
        if (m_Layouts != null) {
            MyLog.i(TAG, "\u5f53\u524d\u9875\uff1a" + m_NowPage);
            // Example with 7 items, which gives 3 screens: page 0 shows only the next arrow, page
            // 1 shows both, and page 2 shows only the previous arrow.
            if (m_NowPage > 0) {
                m_PreImageView.startAnimation(m_Alpha);
                m_PreImageView.setVisibility(View.VISIBLE);
            } else {
                m_PreImageView.clearAnimation();
                m_PreImageView.setVisibility(View.INVISIBLE);
            }
            if (m_NowPage < m_Layouts.size() - 1) {
                m_NextImageView.startAnimation(m_Alpha);
                m_NextImageView.setVisibility(View.VISIBLE);
            } else {
                m_NextImageView.clearAnimation();
                m_NextImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 滚到下一页
     */
    private void toNextPage() {
        // m_NowPage is incremented without a range check, so this must only be called when a
        // following screen exists.
        m_NowPage++;
        m_CampaignScroll.scrollToNextPage();
        setPageViewVisibility();
    }

    /**
     * 滚到前一页
     */
    private void toPrePage() {
        // Decremented without a lower bound, so it must only be called when a previous screen
        // exists.
        m_NowPage--;
        m_CampaignScroll.scrollToPrePage();
        setPageViewVisibility();
    }

    /**
     * 拉取数据
     */
    private void initData() {
        // Only page 0 is ever requested, so every campaign shown comes from that single page.
        m_RankItems = m_RankQuery.getOnePage(0);
        if (m_RankItems == null) {
            showProgress();
        } else {
            hideProgress();
            // A later run builds the screens again, so the ones of an earlier run go first.
            m_CampaignScroll.removeAllViews();
            int itemPerPage = 3;// 每页活动框数目的设定
            int leftMargin_Dimen = getResources().getDimensionPixelOffset(R.dimen.px140);
            // An empty result gets one centered screen holding a tip text, and m_Layouts is not
            // rebuilt.
            if (m_RankItems.size() == 0) {
                LinearLayout oneScreen = new LinearLayout(this);
                ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                oneScreen.setLayoutParams(viewParams);
                oneScreen.setGravity(Gravity.CENTER);
                int tipTextSize = getResources().getDimensionPixelOffset(R.dimen.px32);
                MKTextView tipInfo = new MKTextView(this);
                tipInfo.setText(R.string.campaign_no_going_tip);
                tipInfo.setTextSize(tipTextSize);
                tipInfo.setTextColor(getResources().getColor(R.color.campaign_no_going_tip));
                oneScreen.addView(tipInfo);
                m_CampaignScroll.addView(oneScreen);
            } else {
                m_Layouts = new ArrayList<LinearLayout>();
                // A new screen starts at each index that is a multiple of itemPerPage. For
                // example, 7 items open screens at i = 0, 3 and 6, holding 3, 3 and 1 banners.
                for (int i = 0, len = m_RankItems.size(); i < len; i++) {
                    RankItem rankItem = (RankItem) m_RankItems.get(i);
                    if (i % itemPerPage == 0) {
                        // 需要新的一屏
                        LinearLayout oneScreen = new LinearLayout(this);
                        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        oneScreen.setLayoutParams(viewParams);
                        oneScreen.setGravity(Gravity.CENTER);
                        m_Layouts.add(oneScreen);
                    }
                    MKCampaignGoingBanner banner = new MKCampaignGoingBanner(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m_BannerWidth, m_BannerHeight);
                    banner.setLayoutParams(params);
                    // The check runs after the new screen has been added, so a size above 1 means
                    // this is the first banner of the second or a later screen. Only that banner
                    // gets the previous flag.
                    if (i % itemPerPage == 0) {
                        // 首个
                        if (m_Layouts.size() > 1) {
                            // 非首屏的第一个。要设置前面有东西
                            banner.setPreFlag(true);
                        }
                    } else {
                        // Only banners after the first on a screen get the left margin, so the
                        // gaps fall between banners.
                        params.leftMargin = leftMargin_Dimen;
                    }
                    // The next flag goes to a screen's last slot only when more items follow. With
                    // 6 items, i = 2 gets it, but i = 5 does not, because 6 - 1 > 5 is false.
                    if (i % itemPerPage == itemPerPage - 1 && m_RankItems.size() - 1 > i) {
                        // 当前屏的最后一个。要判断是否后面是否还有一个
                        banner.setNextFlag(true);
                    }
                    banner.setFocusable(true);
                    banner.setOnCampaignFocusChangedListener(this);
                    banner.setOnPageChangeListener(this);
                    banner.setOnClickListener(this);
                    banner.setM_RankItem(rankItem);
                    // Each banner is appended to the most recently created screen.
                    m_Layouts.get(m_Layouts.size() - 1).addView(banner);
                }
                // Screens are added in index order, so a screen's position in the container
                // matches the value m_NowPage takes for it.
                for (LinearLayout l : m_Layouts) {
                    m_CampaignScroll.addView(l);
                }
                setPageViewVisibility();
            }
        }
    }

    /**
     * Only gaining focus updates the texts. The title comes from the first tip, and each content
     * line is followed by a newline, including the last. A missing item or an empty tip list
     * leaves the previous texts in place.
     */
    @Override
    public void doTask(boolean hasFocus, MKCampaignGoingBanner banner) {
        if (hasFocus) {
            RankItem item = banner.getM_RankItem();
            if (item != null) {
                List<RankItem.RankTip> rankTips = item.getM_RankTip();
                if (rankTips != null && rankTips.size() > 0) {
                    RankItem.RankTip tip = rankTips.get(0);
                    m_TitleView.setText(tip.m_Title);
                    StringBuilder builder = new StringBuilder();
                    for (String t : tip.m_Content) {
                        builder.append(t).append("\n");
                    }
                    m_ContentView.setText(builder);
                }
            }
        }
    }

    @Override
    public void goToNext() {
        toNextPage();
    }

    @Override
    public void goToPre() {
        toPrePage();
    }

    /**
     * The history button is matched by id and banners by type. A banner's item fields travel
     * inside one Bundle stored under the extra key "bundle".
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_show_history) {
            startActivity(new Intent(this, ActivityHistoryEventList.class));
        } else if (v instanceof MKCampaignGoingBanner) {
            RankItem item = ((MKCampaignGoingBanner) v).getM_RankItem();
            Intent i = new Intent(this, ActivityInProgressEventDetail.class);
            Bundle b = new Bundle();
            b.putInt("RankType", item.getM_RankType());
            b.putInt("RankId", item.getM_RankId());
            b.putInt("TotalPeople", item.getM_UserTotal());
            b.putString("PicUrl", item.getM_SmallPicUrl());
            b.putLong("EndTime", item.getM_EndTime());
            i.putExtra("bundle", b);
            startActivity(i);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages and delayed retries are dropped before the activity is torn down.
        m_Handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * The top 8 bits of n carry the message id and the low 24 bits carry the value. For example,
     * 0x05000012 gives id 5 and value 18. Because >> keeps the sign, a top byte of 0x80 or more
     * yields a negative id.
     */
    @Override
    public void onMsgNotify(int n) {

        MyLog.i(TAG, String.format("onMsgNotify %d", n));

        int value = 0;
        int mask = 0xFF000000;
        int id = 0;
        //通过位运算取得ID和value
        id = (mask & n) >> 24;
        value = n & 0x00FFFFFF;

        try {
            Message msg = new Message();
            msg.what = id;
            // The value is boxed as an Integer, so handler branches that call toString see its
            // decimal form.
            msg.obj = value;
            m_Handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards what and value to the handler unchanged, after logging both.
     */
    @Override
    public void onMsgNotify(int what, Object value, String requestString) {

        MyLog.i(TAG, "onMsgNotify,  what = " + what + ", obj = " + value);

        try {
            Message msg = new Message();
            msg.what = what;
            msg.obj = value;
            m_Handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
