/*
 * Displays one banner tile inflated from a layout: a background image, an MV flag, top and bottom
 * captions and an overlay image. initBannerData fills the tile from a Banner item. changeFocus
 * makes the tile copy another tile's image and data, moves it over that tile's position inside the
 * shared parent, and scales it up. After a move, onLayout keeps re-applying the stored bounds so
 * later layout passes do not pull the tile back. setNeedLayout(true) must be called first, because
 * changeFocus does nothing while needLayout is false.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.util.ImageUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MKKKCenterBanner extends RelativeLayout {
    private static final String TAG = "MKKKCenterBanner";

    private Context m_Context;

    private MKNetImageView m_ItemBackgroundImageView;

    private MKImageView m_ItemMvFlagImageView;
    private MKTextView m_ItemBottomTextView;
    private MKTextView m_ItemTopTextView;
    private MKNetImageView m_Mengban;

    private View m_ParentView;

    private int m_ParentLeft;

    private int m_ParentTop;

    /**
     * m_Left, m_Top, m_Right and m_Bottom are the bounds relative to the parent that setLocation
     * computes and onLayout enforces.
     */
    private int m_Left;

    private int m_Top;

    private int m_Right;

    private int m_Bottom;

    private final float M_SCALE_X = 0.5f;

    private final float M_SCALE_Y = 0.5f;

    private final String CACHE = null;

    private View lastView;

    private boolean needLayout;

    public MKKKCenterBanner(Context context) {
        super(context);
        init(context);
    }

    public MKKKCenterBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MKKKCenterBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        m_Context = context;
        // Inflating with this view as the root attaches the layout's children directly to this
        // tile.
        RelativeLayout bigView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.kkcenter_item, this);
        m_ItemBackgroundImageView = (MKNetImageView) bigView.findViewById(R.id.iv_kground_item);
        m_ItemMvFlagImageView = (MKImageView) bigView.findViewById(R.id.mv_flag);
        m_ItemBottomTextView = (MKTextView) bigView.findViewById(R.id.bottom_text);
        m_ItemTopTextView = (MKTextView) bigView.findViewById(R.id.top_text);
        m_Mengban =(MKNetImageView)bigView.findViewById(R.id.mengban);
    }

    /**
     * When isNeedSetImage is false, the background is left untouched. changeFocus relies on this
     * after copying a drawable.
     */
    public void initBannerData(Banner item, Callback callback, boolean isNeedSetImage) {
        if (isNeedSetImage) {
            setBannerBackground(item.getImgUrl(), callback);
        }
        setMvFlag(item.isM_IsMv());
        setTopText(item.getM_TipTop());
        setBottomText(item.getM_Tip());
        // Action 205 shows the overlay. Any other action hides it with INVISIBLE, which keeps its
        // space in the layout.
        if (item.getAction()==205) {
            m_Mengban.setVisibility(VISIBLE);
        }
        else{
            m_Mengban.setVisibility(INVISIBLE);
        }
    }

    /**
     * A loadingPicId of -1 means no placeholder bitmap is read. When it is read, the same bitmap
     * is passed for both image slots, along with the null CACHE.
     */
    public void setBannerBackground(String url, String md5, int loadingPicId) {
        if (url != null && !"".equals(url)) {
            Bitmap loadingBitmap = null;
            if (loadingPicId != -1)
                loadingBitmap = ImageUtil.readBitmapFromNativ(m_Context, loadingPicId);
            m_ItemBackgroundImageView.setImageFromNetUrl(url, md5, CACHE, loadingBitmap, loadingBitmap, null);
        } else {
            m_ItemBackgroundImageView.setImageResource(loadingPicId);
        }
    }

    /**
     * Picasso shows the placeholder while loading and reports the result to the callback. A null
     * or empty url leaves the current image in place.
     */
    public void setBannerBackground(String url, Callback callback) {
        if (m_ItemBackgroundImageView != null && url != null && !"".equals(url)) {
            Picasso.with(m_Context).load(url).placeholder(R.drawable.recta_loading).into(m_ItemBackgroundImageView, callback);
        }

    }

    public void setBannerBackground(int resId) {
        m_ItemBackgroundImageView.setImageResource(resId);
    }

    public void setMvFlag(boolean flag) {
        if (flag) {
            m_ItemMvFlagImageView.setVisibility(VISIBLE);
        } else {
            m_ItemMvFlagImageView.setVisibility(INVISIBLE);
        }
    }

    public void setTopText(String text) {
        if (text != null && !"".equals(text)) {
            m_ItemTopTextView.setText(text);
            m_ItemTopTextView.setVisibility(VISIBLE);
        } else {
            m_ItemTopTextView.setVisibility(INVISIBLE);
        }
    }

    public void setBottomText(String text) {
        if (text != null && !"".equals(text)) {
            m_ItemBottomTextView.setText(text);
            m_ItemBottomTextView.setVisibility(VISIBLE);
        } else {
            m_ItemBottomTextView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns null when the background view was not found in the layout.
     */
    public Drawable getBannerBackgroud() {
        Drawable drawable = null;
        if (m_ItemBackgroundImageView != null) {
            drawable = m_ItemBackgroundImageView.getDrawable();
        }
        return drawable;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Calling layout with the stored bounds triggers another onLayout whose bounds now match,
        // so the correction stops after one extra pass.
        if (needLayout && (m_Left != left || m_Top != top || m_Right != right || m_Bottom != bottom))
            layout(m_Left, m_Top, m_Right, m_Bottom);
    }

    public void setNeedLayout(boolean needLayout) {
        this.needLayout = needLayout;
    }

    /**
     * 改变控件到拨动View的位置
     *
     * @param toView
     *         要改变位置的控件
     */
    public void changeFocus(MKKKCenterBanner toView, Banner item, float scaleSize, int duration) {
        // Returns early unless moving is enabled and a target exists.
        if (!needLayout || toView == null) return;
        if (m_ItemBackgroundImageView != null) {
            // The drawable is copied from the target instead of reloaded, which is why
            // initBannerData below is called with isNeedSetImage set to false.
            m_ItemBackgroundImageView.setImageDrawable(toView.getBannerBackgroud());
        }
        initBannerData(item, null, false);

        // Fills this tile's background with a fixed colour behind the copied content.
        this.setBackgroundColor(Color.parseColor("#ff201d1d"));
        setLocation(toView);

        //设置缩放
        final ScaleAnimation scale = new ScaleAnimation(1f, scaleSize, 1f, scaleSize, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The pivot is the tile's centre. With scaleSize 1.2 and duration 300, the tile grows 20%
        // around its middle over 300 ms.
        scale.setDuration(duration);
        //设置动画参数
        scale.setFillAfter(true);
        startAnimation(scale);
    }

    private void setLocation(View toTiew) {
        // The parent's screen position is read when no parent is cached or the cached left is
        // nonzero. Otherwise the stored parent offsets are reused.
        if (m_ParentView == null || m_ParentLeft != 0) {
            m_ParentView = (View) getParent();
            ViewLocation location = findLocationWithView(m_ParentView);
            m_ParentLeft = location.x;
            m_ParentTop = location.y;
        }
        // The tile is hidden while it jumps, then shown again at its new place.
        this.setVisibility(INVISIBLE);
        ViewLocation location = findLocationWithView(toTiew);
        // Screen coordinates minus the parent's give a position inside the parent. With the parent
        // at (100,50) and a 200×120 target at (340,210), the bounds become (240,160,440,280).
        m_Left = location.x - m_ParentLeft;
        m_Top = location.y - m_ParentTop;
        m_Right = m_Left + toTiew.getWidth();
        m_Bottom = m_Top + toTiew.getHeight();
        // Bringing the tile to the front draws it above its siblings, including the tile it
        // covers.
        MKKKCenterBanner.this.bringToFront();
        MKKKCenterBanner.this.layout(m_Left, m_Top, m_Right, m_Bottom);
        this.setVisibility(VISIBLE);
        lastView = toTiew;
    }


    /**
     * 查找View对应的坐标
     */
    private ViewLocation findLocationWithView(View view) {
        int[] location = new int[2];
        //获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        view.getLocationOnScreen(location);
        return new ViewLocation(location[0], location[1]);
    }


    /**
     * Plain holder for an x,y screen position returned by findLocationWithView.
     */
    private class ViewLocation {
        public int x;
        public int y;

        public ViewLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
