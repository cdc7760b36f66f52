/*
 * Shows a horizontal row of page indicator images, one per page, with exactly one drawn in the
 * selected style. initPage rebuilds the row and must run before setPageSelected has any effect.
 * Tapping an indicator first reports the old and new index to the registered listener, then moves
 * the highlight through setPageSelected. m_NowPage and m_NowIndex both hold the current selection
 * and are updated together.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;

import java.util.ArrayList;
import java.util.List;

public class MKIndexPage extends LinearLayout {

    private static final String TAG = "BannerPageView";

    private Context m_Context;

    /**
     * Index reported as the old page to the listener on the next tap.
     */
    private int m_NowPage;

    /**
     * Index that initPage re-highlights when it rebuilds the row.
     */
    private int m_NowIndex;

    private IndexPageListener m_Listener;

    private List<ImageView> m_Pages;

    private final int MARGIN_LEFT;

    private final int MARGIN_TOP;

    private final int PAGEWIDTH;

    private final int PAGEHEIGHT;

    private final static int PAGE = R.drawable.index_pic_rectangle_clarity;

    private final static int PAGE_SELECTED = R.drawable.index_pic_rectangle;

    public MKIndexPage(Context context) {
        this(context, null);
    }

    public MKIndexPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MKIndexPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_Context = context;
        // Pixel sizes are read once here, so every later initPage call reuses them.
        MARGIN_LEFT = context.getResources().getDimensionPixelOffset(R.dimen.px15);
        MARGIN_TOP = context.getResources().getDimensionPixelOffset(R.dimen.px70);
        PAGEWIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px50);
        PAGEHEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.px24);
    }


    public void initPage(int pageSize) {
        removeAllViews();
        // Replaces whatever layout params the parent assigned, so each rebuild re-centres the row
        // and pushes it down by MARGIN_TOP.
        LayoutParams bannerParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        bannerParams.gravity = Gravity.CENTER_HORIZONTAL;
        bannerParams.topMargin = MARGIN_TOP;
        setLayoutParams(bannerParams);
        m_Pages = new ArrayList<>();
        for (int i = 0; i < pageSize; i++) {
            ImageView iv = new ImageView(m_Context);
            LayoutParams params = new LayoutParams(PAGEWIDTH, PAGEHEIGHT);
            params.leftMargin = MARGIN_LEFT;
            iv.setLayoutParams(params);
            iv.setImageResource(PAGE);
            iv.setClickable(true);
            // The tag carries the indicator's index, so the click handler can tell which one was
            // tapped.
            iv.setTag(Integer.valueOf(i));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int page = (Integer) v.getTag();
                    if (m_Listener != null) {
                        MyLog.d(TAG, "---->index page clicked: page=" + page);
                        // m_NowPage is read before setPageSelected changes it. With page 2
                        // selected, tapping indicator 0 reports onPageChanged(2, 0) and then
                        // highlights 0.
                        m_Listener.onPageChanged(m_NowPage, page);
                    }
                    setPageSelected(page);
                }
            });
            m_Pages.add(iv);
            addView(iv);
        }
        // m_NowIndex must be below pageSize here. The earlier selection keeps its highlight after
        // a rebuild.
        m_Pages.get(m_NowIndex).setImageResource(PAGE_SELECTED);
    }

    public void setPageSelected(int pageIndex) {
        if (m_Pages != null) {
            int pageSize = m_Pages.size();
            // Out-of-range indexes are clamped, not rejected. With 3 pages, 5 becomes 2 and -1
            // becomes 0.
            if (pageIndex > (pageSize - 1)) {
                MyLog.i(TAG, "下标超过了页数");
                pageIndex = pageSize - 1;
            } else if (pageIndex < 0) {
                MyLog.i(TAG, "下标小于0");
                pageIndex = 0;
            }
            m_NowPage = pageIndex;
            // Every indicator is reset, so any earlier highlight is cleared.
            for (int i = 0; i < pageSize; i++) {
                ImageView iv = m_Pages.get(i);
                if (i == pageIndex)
                    iv.setImageResource(PAGE_SELECTED);
                else
                    iv.setImageResource(PAGE);
            }
            m_NowIndex = pageIndex;
        } else {
            // Before initPage there are no indicators, so the call only logs.
            MyLog.i(TAG, "还没有初始化page页");
        }
    }

    public void setListener(IndexPageListener listener) {
        m_Listener = listener;
    }

    public  interface IndexPageListener {
        public void onPageChanged(int oldPage, int newPage);
    }
}
