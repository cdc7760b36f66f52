/*
 * Holds static layout sizes for the home banner area, scaled from base values laid out for a
 * 1920-pixel-wide screen. init reads the display metrics and multiplies the base constants by
 * BILI, the width ratio. It must run before any scaled field is read, since those fields are 0
 * until then. Height-like values are scaled by the width ratio too, so they keep the proportions
 * of the base layout rather than fitting the screen height.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.belnolia.LoudSpeakerKaraoke.customview.MKBannerButton;
import com.belnolia.LoudSpeakerKaraoke.customview.MKIndexFocusView;

import java.util.List;

public final class BannerVars {
	private static final String TAG = "CommonVar";
	public static int SCREENHEIGHT;
	public static int SCREENWIDTH;
	// 首页精选banner图的宽度
	private static final int BANNERBACKIMAGEWIDTH = 267;
	private static final int BANNERBACKIMAGEHEIGHT = 257;
	public static int bannerHeight;
	public static int bannerWidth;
	// 首页banner图真实内容框宽度
	private static final int DEFAULT_ACT_WIDTH = 153;
	public static int bannerActWidth;
	// 首页banner图左边的部分
	private static final int DEFAULT_BANNERLEFT_WIDTH = 58;
	public static float bannerLeftWidth;
	// 首页banner图的marginLeft
	private static final int DEFAUTL_MARGINLEFT = -108;
	public static int bannerMarginLeft;
	// 首页banner图边部选中右移的translate
	private static final int DEFAULT_SIDE_SPACE = 82;
	public static int sideBannerSpace;
	// 首页banner图的height
	private static final int SCROLLHEIGHT = 461;
	public static int scrollHeight;
	// 首页tobanner指示点的distance
	private static final int PAGETOBANNER = 88;
	public static int pageToBanner;
	// 首页指示点的height
	private static final int PAGEHEIGHT = 6;
	public static int pageHeight;
	// 首页指示点间的margin
	private static final int PAGEMARGINLEFT = 6;
	public static int pageMarginLeft;
	// 首页指示点的width
	private static final int PAGEWIDTH = 38;
	public static int pageWidth;
	// 首页广告位的宽
	private static final int ADWIDTH = 410;
	public static int adWidth;
	// 首页广告位的上边距
	private static final int ADMARGINTOP = 16;
	public static int adMarginTop;
	// 首页广告位的高
	private static final int ADHEIGHT = 180;
	public static int adHeight;
	// 焦点图宽度
	public static final int FOCUSIMAGEWIDTH = 241;
	// 焦点图高度
	public static final int FOCUSIMAGEHEIGHT = 307;
	// 焦点图在item中的Y偏移量
	public static final int TOFOCUSBOTTOM = 34;

    /**
     * init does not assign these four offsets, and it does not scale the public FOCUSIMAGE and
     * TOFOCUSBOTTOM constants.
     */
    public static int toFocusTop;
    public static int toFocusLeft;
    public static int toAdFocusTop;
    public static int toAdFocusLeft;

    /**
     * Screen width divided by 1920; each scaled field is its base value times this ratio.
     */
    public static float BILI;

    // 系统滚动容器
	public static List<RelativeLayout> mScrollLayout;
	// 系统按钮
	public static List<List<MKBannerButton>> scrolls;
	// 全局焦点
	public static MKIndexFocusView mBorderView;

	public static void init(Context context, int bannerCount) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();

        SCREENWIDTH = dm.widthPixels;
        SCREENHEIGHT = dm.heightPixels;
        // The float cast makes this a real division. With a 960-pixel-wide screen BILI is 0.5, so
        // bannerWidth becomes (int) 133.5 = 133 and bannerHeight becomes (int) 128.5 = 128,
        // because the cast truncates.
        BILI = (float) SCREENWIDTH / 1920;
        bannerWidth = (int) (BANNERBACKIMAGEWIDTH * BILI);
        bannerHeight = (int) (BANNERBACKIMAGEHEIGHT * BILI);
        bannerActWidth = (int) (DEFAULT_ACT_WIDTH * BILI);
        // Kept as a float, unlike the other scaled sizes, so no fraction is dropped.
        bannerLeftWidth = DEFAULT_BANNERLEFT_WIDTH * BILI;
        // The base value is negative; the int cast truncates toward zero, so at a BILI of 0.5 this
        // gives -54.
        bannerMarginLeft = (int) (DEFAUTL_MARGINLEFT * BILI);
        sideBannerSpace = (int) (DEFAULT_SIDE_SPACE * BILI);
        scrollHeight = (int) (SCROLLHEIGHT * BILI);
        pageToBanner = (int) (PAGETOBANNER * BILI);
        pageMarginLeft = (int) (PAGEMARGINLEFT * BILI);
        pageWidth = (int) (PAGEWIDTH * BILI);
        pageHeight = (int) (PAGEHEIGHT * BILI);
        adWidth = (int) (ADWIDTH * BILI);
        adHeight = (int) (ADHEIGHT * BILI);
        adMarginTop = (int) (ADMARGINTOP * BILI);
	}

}
