/*
 * Drives the home-page banner carousel for key-and-focus navigation. It gathers the MKBannerButton
 * children of each page inside an MKScrollContainer into m_BannerButtons, attaches one shared
 * MKBannerButtonListener for clicks, focus changes and keys, and tells MKIndexPage how many pages
 * remain. The same list object is handed to that listener at construction, so the clear-and-refill
 * in the init methods changes the list it holds. layoutBanners enlarges the focused button and its
 * nearest neighbours and shifts the rest outward. tranAnimation records each button's end state as
 * the start of its next animation. An init method must run before anything indexes pages.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKBannerButton;
import com.belnolia.LoudSpeakerKaraoke.customview.MKIndexFocusView;
import com.belnolia.LoudSpeakerKaraoke.customview.MKIndexPage;
import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.customview.MKScrollContainer;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.listenter.MKBannerButtonListener;
import com.belnolia.LoudSpeakerKaraoke.util.PlaySoundPool;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 这玩意有三重功效 一是banner焦点的显示与移动 二是banner的页码指示器的显示与移动 三是banner页码的移动 且处理banner内部的点击响应
 *
 */
public class IndexBanner {
    private static final String TAG = "IndexBanner";
    /**
     * Target scales for the focused button, its direct neighbours and the buttons two positions
     * away; layoutBanners gives every other button 1.0.
     */
    private static final float m_MaxScale = 1.5f;
    private static final float m_MediumScale = 1.3f;
    private static final float m_MinScale = 1.1f;
    /**
     * Scale pivot for tranAnimation, as fractions of the view: the horizontal centre and the
     * bottom edge, so buttons grow upward and evenly to both sides.
     */
    private static float m_InitX = 0.5f;
    private static float m_InitY = 1.0f;
    private static final int m_Duration = 150;

    private Context m_Context;
    // 选中事件的接口
    private MKBannerButtonListener.OnKeyDownFocusPermittedListener m_Listener;
    private PlaySoundPool m_Music;
    private MKScrollContainer m_ScrollContainer;
    private MKIndexFocusView m_BannerBorderView;
    private MKIndexPage m_BannerPage;
    /**
     * The outer index is the page position after empty pages are dropped; the inner index is the
     * button position within that page.
     */
    private List<List<MKBannerButton>> m_BannerButtons;
    private MKBannerButtonListener m_BannerListener;



    private final int FAC_WIDTH;
    private final int TOTAL_WIDTH;
    /**
     * Computed lazily on the first layoutBanners call as width * FAC_WIDTH / TOTAL_WIDTH in
     * integer math, e.g. 200 * 153 / 267 = 114. It stays 0, and is computed again, while the
     * button still reports a width of 0.
     */
    private int m_facWidth;

    public IndexBanner(Context context, MKScrollContainer scroll,
                       MKIndexFocusView borderView, MKIndexPage bannerPage) {
        m_Context = context;
        m_BannerButtons = new ArrayList<List<MKBannerButton>>();
        // The sound pool is fetched only when the configured ChannelNum differs from this value;
        // otherwise m_Music stays null and the listener receives null.
        if (!"KK26".equals(MKConfig.getStringValue("ChannelNum"))) {
            m_Music = PlaySoundPool.getInstance(m_Context);
        }
        m_BannerListener = new MKBannerButtonListener(context, this, scroll, m_Music, m_BannerButtons);
        m_ScrollContainer = scroll;
        m_BannerBorderView = borderView;
        m_BannerPage = bannerPage;

        FAC_WIDTH = this.m_Context.getResources().getDimensionPixelOffset(R.dimen.px153);
        TOTAL_WIDTH = this.m_Context.getResources().getDimensionPixelOffset(R.dimen.px267);


    }

    public MKBannerButtonListener getBannerButtonListener() {
        return m_BannerListener;
    }

    /**
     * 初始化下精选的按钮
     */
    public void initDefaultBanner() {
        // 清空原数据
        m_BannerButtons.clear();
        // Each child of the scroll container is treated as one page, and each child of a page is
        // cast to MKBannerButton, so any other view type there throws ClassCastException.
        int scrollCount = m_ScrollContainer.getChildCount();
        int buttonCount;
        int i, j;
        ViewGroup layout;
        MKBannerButton button;
        for (i = 0; i < scrollCount; i++) {
            layout = (ViewGroup) m_ScrollContainer.getChildAt(i);
            buttonCount = layout.getChildCount();
            m_BannerButtons.add(new ArrayList<MKBannerButton>());
            for (j = 0; j < buttonCount; j++) {
                button = (MKBannerButton) layout.getChildAt(j);
                // 如果按钮不可见就不用那玩意了
                if (View.GONE == button.getVisibility()) {
                    continue;
                }
                // 存储按钮信息

                button.setBtnIndex(j);
                button.setScrollIndex(i);

                m_BannerButtons.get(i).add(button);
                button.setOnClickListener(m_BannerListener);
                button.setOnFocusChangeListener(m_BannerListener);
                button.setOnKeyListener(m_BannerListener);

            }
        }
        // 清除为空的页
        for (i = m_BannerButtons.size() - 1; i >= 0; i--) {
            // Walking backward keeps the lower indexes valid while entries are removed; a page
            // with no visible buttons disappears, so the later pages move down one position.
            if (m_BannerButtons.get(i).size() == 0) {
                m_BannerButtons.remove(i);
            }
        }
        // 初始化page
        m_BannerPage.initPage(m_BannerButtons.size());

    }

    public void initBanners(List<Banner> banners) {
        // Runs against the list from the previous fill, before it is cleared. On a mismatch it
        // focuses the last button of the container's current page in that old list.
        setCanFocus(m_ScrollContainer.getCurrentPage());

        // 清空原数据
        m_BannerButtons.clear();
        Banner banner;
        MKBannerButton button;
        String urlPath;
        int bannerCount = banners.size();// 焦点总数
        int scrollCount = m_ScrollContainer.getChildCount();// 页面总数
        int buttonCount;// 每页中的焦点的总数
        int i, j;

        ViewGroup layout;
        // j counts banners across all pages while k restarts on each page, so banners fill the
        // pages in order. For example, 5 banners over 3 pages of 4 buttons give pages of 4, 1 and
        // 0 buttons; the empty third page is removed and initPage receives 2.
        for (i = 0, j = 0; i < scrollCount; i++) {
            layout = (ViewGroup) m_ScrollContainer.getChildAt(i);
            // 每页开始添加List<Button>
            m_BannerButtons.add(new ArrayList<MKBannerButton>());
            buttonCount = layout.getChildCount();
            for (int k = 0; k < buttonCount; k++) {
                button = (MKBannerButton) layout.getChildAt(k);
                // Once the banners run out, every remaining button is hidden. The visible buttons
                // are therefore always the first children of a page, and k equals their list
                // position.
                if (j < bannerCount) {
                    banner = banners.get(j);
                    button.setVisibility(View.VISIBLE);

                    urlPath = banner.getImgUrl();
                    // A null or empty image URL shows the local loading drawable; otherwise the
                    // remote image is resized to the px391 by px375 dimensions, with that drawable
                    // as the placeholder.
                    if (urlPath == null || "".equals(urlPath)) {
                        Picasso.with(m_Context).load(R.drawable.index_banner_loading).into(button);
                    } else {
                        Picasso.with(m_Context).load(urlPath).resizeDimen(R.dimen.px391, R.dimen.px375).placeholder(R.drawable.index_banner_loading).into(button);
                    }
                    // 设置Index
                    button.setBtnIndex(k);
                    button.setScrollIndex(i);
                    // 设置数据
                    button.setBanner(banner);
                    // 缓存入列表
                    m_BannerButtons.get(i).add(button);

                    // 设置响应事件
                    button.setOnClickListener(m_BannerListener);
                    button.setOnFocusChangeListener(m_BannerListener);
                    button.setOnKeyListener(m_BannerListener);
                    j++;
                } else {
                    button.setVisibility(View.GONE);
                }
            }
        }
        // 清除为空的页
        for (i = m_BannerButtons.size() - 1; i >= 0; i--) {
            if (m_BannerButtons.get(i).size() == 0) {
                m_BannerButtons.remove(i);
            }
        }
        // 初始化page
        m_BannerPage.initPage(m_BannerButtons.size());
    }


    public void initAd(MKBannerButton button, List<Banner> ads) {
        // The listeners are attached even when ads is null or empty, and no key listener is set
        // here, unlike for the banner buttons.
        button.setOnFocusChangeListener(m_BannerListener);
        button.setOnClickListener(m_BannerListener);


        if (ads != null && ads.size() > 0) {
            // Only the first ad is shown; any further entries are ignored.
            Banner banner = ads.get(0);
            String urlString = banner.getImgUrl();
            if (urlString == null || "".equals(urlString)) {
                Picasso.with(m_Context).load(R.drawable.index_ad_loading).into(button);
            } else {
                Picasso.with(m_Context).load(urlString).resizeDimen(R.dimen.px410, R.dimen.px180).placeholder(R.drawable.index_ad_loading).into(button);
            }
            button.setBanner(banner);
        }
    }

    /**
     * 从page跳到另一个page
     *
     * @param lastPage
     *            上一页
     * @param page
     *            目标页
     */
    public void goToPage(final int lastPage, final int page) {
        // 不需要提前显示边框 否则会出乱子
        m_BannerBorderView.setVisibility(View.GONE);
        // The direction comes only from comparing the indexes, and each call moves one page; equal
        // indexes take the previous-page branch.
        if (lastPage < page) {
            m_ScrollContainer.scrollToNextPage();
        } else {
            m_ScrollContainer.scrollToPrePage();
        }
        // 跳转页前先把原页焦点图响应取消
        allToNormal(lastPage);
        // 跳转页后把滚动时的焦点图绘制到正确的位置
        m_ScrollContainer.scrollOver = new MKScrollContainer.IScrollOver() {

            @Override
            public void run() {
                List<MKBannerButton> list = m_BannerButtons.get(page);
                if (lastPage < page) {
                    list.get(0).requestFocus();
                } else {
                    list.get(list.size() - 1).requestFocus();
                }
                m_BannerPage.setPageSelected(page);
            }
        };

    }

    /**
     * 把该页所有焦点图还原为原始大小和位置
     */
    public void allToNormal(int i) {

        // Targets scale 1 and zero shift; tranAnimation starts from each button's recorded state,
        // so a button already at rest animates in place.
        List<MKBannerButton> buttons = m_BannerButtons.get(i);
        for (MKBannerButton button : buttons) {
            button.setScaleEndXx(1.0f);
            button.setScaleEndYy(1.0f);
            button.setTranEndXx(0.0f);
            button.setTranEndYy(0.0f);
            tranAnimation(button, m_Duration);
        }
    }

    public void adAnimation(final MKNetImageView btn, float startX, float endX, float startY,
                            float endY) {
        m_BannerBorderView.setVisibility(View.INVISIBLE);

        // The pivot is the horizontal centre and the top edge, so the ad grows downward and evenly
        // to both sides.
        ScaleAnimation ad = new ScaleAnimation(startX, endX, startY, endY,Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0);
        ad.setDuration(m_Duration);
        ad.setFillAfter(true);
        btn.startAnimation(ad);
        // The border follows only when the ad grows (endX greater than startX); a shrink leaves it
        // invisible.
        if (!(endX <= startX)) {
            ad.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_BannerBorderView.runTranslateAnimation(btn);
                }
            });
        }
    }

    /**
     * 隐藏边框焦点图
     */
    public void hideBannerBorderView() {
        m_BannerBorderView.setVisibility(View.GONE);
    }

    /**
     * 当前焦点是否在精选焦点图上
     *
     * @return 当前焦点是否在精选焦点图上(是：true,否：false)
     */
    public boolean findBannerHasFocus() {

        // findFocus returns the focused view inside the container's hierarchy, or null, so any
        // focused descendant counts as true.
        View v = m_ScrollContainer.findFocus();
        if (v == null) {
            return false;
        } else {
            MyLog.i(TAG, v.toString());
            return true;
        }
    }

    /**
     * 使得banners按照一种风格进行焦点转移
     */
    public void layoutBanners(int btnIndex, int scrollIndex) {
        // Hidden while the buttons move; tranAnimation hands the focused button to
        // runTranslateAnimation once that button's animation ends.
        m_BannerBorderView.setVisibility(View.INVISIBLE);
        // scrollIndex must be a valid page position and btnIndex a valid position within that
        // page, otherwise get throws.
        List<MKBannerButton> buttons = m_BannerButtons.get(scrollIndex);
        int btnSize = buttons.size();
        float scaleEndXx;
        float scaleEndYy;
        float endTranX;
        float endTranY;
        MKBannerButton btn;
        float oldTran = 0;
        float tmpOldTran = 0;
        float tmpTran = 0;
        float newTran = 0;
        // Left pass, working from the focused button outward. Scaling about the centre makes a
        // button grow by half its extra width on each side, so each neighbour shifts by the
        // overhang accumulated so far plus half its own growth, measured on m_facWidth. With
        // m_facWidth 100 and width 200, the focused button adds 25. The next button to the left
        // shifts -(25+15)/200 = -0.2, the one after -(55+5)/200 = -0.3, and all farther ones
        // -65/200 = -0.325 of their width.
        for (int i = btnIndex; i >= 0; i--) {
            btn = buttons.get(i);
            if (m_facWidth == 0) {
                m_facWidth = btn.getWidth() * FAC_WIDTH / TOTAL_WIDTH;
            }
            if (i == btnIndex) {
                scaleEndXx = m_MaxScale;
                scaleEndYy = m_MaxScale;

                // 当前焦点图本身不平移，只累加其放大后单侧多出的宽度
                tmpTran = m_facWidth * (m_MaxScale - 1) / 2;
                oldTran += tmpTran;
                endTranX = 0.0f;
                endTranY = 0.0f;
            } else if (i == btnIndex - 1) {
                scaleEndXx = m_MediumScale;
                scaleEndYy = m_MediumScale;

                tmpTran = m_facWidth * (m_MediumScale - 1);
                tmpOldTran = oldTran;
                oldTran += tmpTran;
                // 应该移动焦点图的移动量/焦点图的宽度
                endTranX = -(tmpOldTran + tmpTran / 2) / btn.getWidth();
                endTranY = 0.0f;
            } else if (i == btnIndex - 2) {
                scaleEndXx = m_MinScale;
                scaleEndYy = m_MinScale;

                tmpTran = m_facWidth * (m_MinScale - 1);
                tmpOldTran = oldTran;
                oldTran += tmpTran;
                // 应该移动焦点图的移动量/焦点图的宽度
                endTranX = -(tmpOldTran + tmpTran / 2) / btn.getWidth();
                endTranY = 0.0f;
            } else {
                scaleEndXx = 1.0f;
                scaleEndYy = 1.0f;

                newTran = oldTran / btn.getWidth();
                endTranX = -newTran;
                endTranY = 0.0f;
            }

            btn.setScaleEndXx(scaleEndXx);
            btn.setScaleEndYy(scaleEndYy);
            btn.setTranEndXx(endTranX);
            btn.setTranEndYy(endTranY);
            tranAnimation(btn, m_Duration);
        }
        // Reset so the right pass starts again from the focused button's own overhang.
        oldTran = 0;
        tmpOldTran = 0;
        tmpTran = 0;
        newTran = 0;
        // 右半边
        for (int i = btnIndex; i < btnSize; i++) {
            scaleEndXx = 0;
            scaleEndYy = 0;
            endTranX = 0;
            endTranY = 0;
            btn = buttons.get(i);
            if (i == btnIndex) {
                // 当前焦点只累加偏移量，不在此重新做动画
                tmpTran = m_facWidth * (m_MaxScale - 1) / 2;
                oldTran += tmpTran;
            } else if (i == btnIndex + 1) {

                scaleEndXx = m_MediumScale;
                scaleEndYy = m_MediumScale;

                tmpTran = m_facWidth * (m_MediumScale - 1);
                tmpOldTran = oldTran;
                oldTran += tmpTran;
                // 应该移动焦点图的移动量/焦点图的宽度
                endTranX = (tmpOldTran + tmpTran / 2) / btn.getWidth();
                endTranY = 0.0f;
            } else if (i == btnIndex + 2) {
                scaleEndXx = m_MinScale;
                scaleEndYy = m_MinScale;

                tmpTran = m_facWidth * (m_MinScale - 1);
                tmpOldTran = oldTran;
                oldTran += tmpTran;
                // 应该移动焦点图的移动量/焦点图的宽度
                endTranX = (tmpOldTran + tmpTran / 2) / btn.getWidth();
                endTranY = 0.0f;
            } else {
                scaleEndXx = 1.0f;
                scaleEndYy = 1.0f;

                newTran = oldTran / btn.getWidth();
                endTranX = newTran;
                endTranY = 0.0f;
            }
            if (i != btnIndex) {
                btn.setScaleEndXx(scaleEndXx);
                btn.setScaleEndYy(scaleEndYy);
                btn.setTranEndXx(endTranX);
                btn.setTranEndYy(endTranY);
                tranAnimation(btn, m_Duration);
            }

        }
    }

    /**
     * 新的动画效果，融合了平移，缩放的融合显示 传入btn,新的xy缩放加平移和之前的xy缩放加平移
     */
    private void tranAnimation(View v, int duration) {
        final MKBannerButton btn = (MKBannerButton) v;
        AnimationSet animSet = new AnimationSet(true);
        // RELATIVE_TO_SELF makes the stored shifts fractions of the button's own size, which
        // matches what layoutBanners computes.
        TranslateAnimation tran = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, btn.getTranXx(),
                Animation.RELATIVE_TO_SELF, btn.getTranEndXx(),
                Animation.RELATIVE_TO_SELF, btn.getTranYy(),
                Animation.RELATIVE_TO_SELF, btn.getTranEndYy());

        ScaleAnimation scale = new ScaleAnimation(btn.getScaleXx(),
                btn.getScaleEndXx(), btn.getScaleYy(), btn.getScaleEndYy(),
                Animation.RELATIVE_TO_SELF, m_InitX,
                Animation.RELATIVE_TO_SELF, m_InitY);

        animSet.addAnimation(scale);
        animSet.addAnimation(tran);
        animSet.setDuration(duration);
        // fillAfter keeps the end transform drawn after the animation, because the view's layout
        // position itself never changes.
        animSet.setFillAfter(true);
        btn.startAnimation(animSet);
        // 记录位移量
        btn.setTranXx(btn.getTranEndXx());
        btn.setTranYy(btn.getTranEndYy());
        // 记录当前缩放比例
        btn.setScaleXx(btn.getScaleEndXx());
        btn.setScaleYy(btn.getScaleEndYy());
        // Exact float comparison works because the end scale is assigned from this same constant;
        // only the focused button triggers the border move when its animation ends.
        if (btn.getScaleEndXx() == m_MaxScale) {
            animSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_BannerBorderView.runTranslateAnimation(btn);

                }
            });
        }
    }

    /**
     * 判断传入页是否为当前滚动页，不是则把焦点移到当前滚动页的最后一个焦点图
     *
     * @param nowPage
     *            当前页索引，从0开始
     * @return 传入页是否为当前滚动页
     */
    public boolean setCanFocus(int nowPage) {
        MKBannerButton btn;
        int correctPage = m_ScrollContainer.getCurrentPage();
        // 如果对上的话返回true
        if (nowPage == correctPage) {
            return true;
        } else {
            // 页面也得到矫正
            List<MKBannerButton> list = m_BannerButtons.get(correctPage);
            // On a mismatch, focus is pulled to the last button of the container's current page,
            // which must exist and be non-empty in m_BannerButtons.
            btn = list.get(list.size() - 1);
            btn.requestFocus();
            return false;
        }
    }

    public void requestFocus(int position) {
        if (m_BannerButtons == null || m_BannerButtons.size() == 0) {
            return;
        }
        // Only the first page is searched. A position at or past its size does nothing, while a
        // negative position passes the check and makes get throw.
        List<MKBannerButton> list = m_BannerButtons.get(0);
        if(list == null || list.size() <= position) {
            return;
        }
        list.get(position).requestFocus();
    }
}
