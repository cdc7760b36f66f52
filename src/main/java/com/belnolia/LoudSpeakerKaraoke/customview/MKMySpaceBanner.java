/*
 * Shows a banner tile with a background image and a caption, and can also serve as a floating
 * focus overlay. When needLayout is set, changeFocus copies another banner's image and caption,
 * places itself over that banner using screen positions measured relative to its own parent,
 * brings itself to front and plays a scale animation. onLayout then forces those saved bounds back
 * whenever a later layout pass moves it. Background images come from a resource id, from Picasso
 * with a placeholder, or from MKNetImageView's URL loader.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.domain.Banner;
import com.belnolia.LoudSpeakerKaraoke.util.ImageUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * 我的空间推荐作品view
 */
public class MKMySpaceBanner extends RelativeLayout {
    private static final  String TAG = "MKMySpaceBanner";
    /**
     * 背景图
     */
    private MKNetImageView  m_BackgroundImageView;
    /**
     * 底部文字
     */
    private MKTextView      m_BottomTextView;
    private Context         m_Context;
    /**
     * Always null, which makes MKNetImageView fall back to its default cache path.
     */
    private final String    CATCH_PATH;
    /**
     * Bounds in parent coordinates, computed by setLocation and reapplied by onLayout.
     */
    private int                 m_Left;
    private int                 m_Top;
    private int                 m_Right;
    private int                 m_Bottom;
    /**
     * Gates both changeFocus and the onLayout override; only setNeedLayout changes it.
     */
    private boolean             needLayout;
    /**
     * Cached screen position of the parent, subtracted from the target's screen position.
     */
    private int                 m_ParentLeft;
    private int                 m_ParentTop;
    private View                m_ParentView;
    /**
     * 该view对应的数据对象
     */
    private Banner m_Banner;

    private class ViewLocation {
        public int x;
        public int y;

        public ViewLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public MKMySpaceBanner(Context context) {
        this(context, null);
    }

    public MKMySpaceBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MKMySpaceBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_Context = context;
        // With this view as root, inflate attaches the layout's children and returns this view
        // itself, so the lookups search this view's own children.
        RelativeLayout big_view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.myspace_banner_item, this);
        m_BackgroundImageView = (MKNetImageView) big_view.findViewById(R.id.myspace_banner_background);
        m_BottomTextView = (MKTextView) big_view.findViewById(R.id.myspace_banner_text);
        CATCH_PATH = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // layout() triggers onLayout again with the saved bounds, so the comparison is false on
        // that pass and the reapplying stops after one round.
        if (needLayout && (m_Left != l || m_Top != t || m_Right != r || m_Bottom != b)) {
            layout(m_Left, m_Top, m_Right, m_Bottom);
        }
    }

    private void setLocation(View toView) {
        if (toView != null) {
            // 获取父view在屏幕上的位置
            if (m_ParentView == null || m_ParentLeft != 0) {
                m_ParentView = (View) getParent();
                ViewLocation parentLocation = findLocationWithView(m_ParentView);
                m_ParentLeft = parentLocation.x;
                m_ParentTop = parentLocation.y;
            }

            // The view is hidden while it is moved and brought to front, then shown again.
            setVisibility(INVISIBLE);
            ViewLocation location = findLocationWithView(toView);
            // Example: target at screen position (400, 300) and parent at (100, 50) gives left 300
            // and top 250; right and bottom add the target's width and height.
            m_Left = location.x - m_ParentLeft;
            m_Top = location.y - m_ParentTop;
            m_Right = m_Left + toView.getWidth();
            m_Bottom = m_Top + toView.getHeight();

            bringToFront();
            layout(m_Left, m_Top, m_Right, m_Bottom);

            setVisibility(VISIBLE);
        }
    }

    /**
     * Does nothing unless needLayout is set and a target is given. The target's drawable is reused
     * as is, and setData is called with isNeedSetImage false, so only the caption is refreshed.
     * The scale runs from 1 to scaleSize around the center over time milliseconds, and fillAfter
     * keeps the scaled size.
     */
    public void changeFocus(MKMySpaceBanner view, Banner banner, float scaleSize, int time) {
        if (needLayout && view != null) {
            if (m_BackgroundImageView != null) {
                m_BackgroundImageView.setImageDrawable(view.getBannerBackground());
            }
            setBackgroundColor(Color.parseColor("#ff201d1d"));
            setData(banner, null, false);
            setLocation(view);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, scaleSize, 1f, scaleSize, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(time);
            scaleAnimation.setFillAfter(true);
            startAnimation(scaleAnimation);
        }
    }

    /**
     * banner is dereferenced without a null check. The callback matters only when the image is
     * loaded.
     */
    public void setData(Banner banner, Callback callback, boolean isNeedSetImage) {
        if (isNeedSetImage) {
            setBannerBackground(banner.getImgUrl(), callback);
        }
        setBottomText(banner.getM_Tip());
    }

    public void setBottomText(String text) {
        if (m_BottomTextView != null) {
            m_BottomTextView.setText(text);
        }
    }

    /**
     * A loadingPic of -1 means no placeholder; otherwise the same bitmap is shown while loading
     * and on failure.
     */
    public void setBannerBackground(String url, String md5, int loadingPic) {
        if (m_BackgroundImageView != null) {
            Bitmap bitmap = null;
            if (loadingPic != -1) {
                bitmap = ImageUtil.readBitmapFromNativ(m_Context, loadingPic);
            }
            m_BackgroundImageView.setImageFromNetUrl(url, md5, CATCH_PATH, bitmap, bitmap, null);
        }
    }

    public void setBannerBackground(String url, Callback callback) {
        // A null or empty URL leaves the current image unchanged. Picasso shows a placeholder,
        // resizes to the px277 dimension on both sides, and then calls the callback.
        if (m_BackgroundImageView != null && url != null && !"".equals(url)) {
        Picasso.with(m_Context)
                .load(url)
                .placeholder(R.drawable.recta_loading)
                .resizeDimen(R.dimen.px277, R.dimen.px277)
                    .into(m_BackgroundImageView,callback);
        }
    }

    public void setBannerBackground(int bgId) {
        if (m_BackgroundImageView != null) {
            Bitmap bitmap = ImageUtil.readBitmapFromNativ(m_Context, bgId);
            m_BackgroundImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns null when there is no image view or no image has been set.
     */
    public Drawable getBannerBackground() {
        Drawable drawable = null;
        if (m_BackgroundImageView != null) {
            drawable = m_BackgroundImageView.getDrawable();
        }
        return drawable;
    }

    public boolean isNeedLayout() {
        return needLayout;
    }

    public void setNeedLayout(boolean needLayout) {
        this.needLayout = needLayout;
    }

    public Banner getM_Banner() {
        return m_Banner;
    }

    /**
     * Only stored here; setData does not update it.
     */
    public void setM_Banner(Banner m_Banner) {
        this.m_Banner = m_Banner;
    }

    private ViewLocation findLocationWithView(View view) {
        // getLocationOnScreen fills the array with x then y in screen pixels.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new ViewLocation(location[0], location[1]);
    }
}
