/*
 * Shows a numeric level as a row of icons, counted like a mixed-radix number. Each 64 levels give
 * one super-sun icon, each further 16 one sun, each further 4 one moon, and every level left over
 * one star. initLevelView clears the row, gets the four counts from getIconCount and adds the
 * icons from largest to smallest. getIconView builds each icon with the same fixed size and left
 * margin.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.util.ImageUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;

import java.util.HashMap;
import java.util.Map;

public class MKUserLevelView extends LinearLayout {
    
    /**
     * Level thresholds for each icon tier; each is four times the one below, so every tier's
     * remainder is less than the next threshold.
     */
    private final int SUPER_SUN_GRADE = 64;
    
    private final int SUN_GRADE = 16;
    
    private final int MOON_GRADE = 4;
    
    private final int SUPER_SUN_ICON = R.drawable.level_icon_super;
    
    private final int SUN_ICON = R.drawable.level_icon_sun;
    
    private final int MOON_ICON = R.drawable.level_icon_moon;
    
    private final int STAR_ICON = R.drawable.level_icon_star;
    
    private Context m_Context;
    
    private final int ICON_WIDTH;
    
    private final int ICON_HEIGHT;
    
    private final int MARGIN_LEFT;
    
    public MKUserLevelView(Context context) {
        this(context, null, 0);
    }
    
    public MKUserLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MKUserLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_Context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ICON_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px31);
        ICON_HEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.px26);
        MARGIN_LEFT = context.getResources().getDimensionPixelOffset(R.dimen.px5);
        // The negative left padding cancels the first icon's left margin, so the row starts flush
        // with the view's edge.
        setPadding(-MARGIN_LEFT, 0, 0, 0);
    }
    
    /**
     * 初始化等级view
     * @param level
     */
    public void initLevelView(int level) {
        // Clears earlier icons so that repeated calls replace the row instead of extending it.
        removeAllViews();
        MKImageView iconView;
        Map<String, Integer> map = getIconCount(level);
        // getIconCount always puts all four keys, so these lookups never return null when unboxed.
        int times = map.get("super");
        for (int i = 0; i < times; i++) {
            iconView = getIconView(SUPER_SUN_ICON);
            addView(iconView);
        }
        times = map.get("sun");
        for (int i = 0; i < times; i++) {
            iconView = getIconView(SUN_ICON);
            addView(iconView);
        }
        times = map.get("moon");
        for (int i = 0; i < times; i++) {
            iconView = getIconView(MOON_ICON);
            addView(iconView);
        }
        times = map.get("star");
        for (int i = 0; i < times; i++) {
            iconView = getIconView(STAR_ICON);
            addView(iconView);
        }
    }
    
    /**
     * 根据资源id生成等级图标
     * 
     * @param srcId 资源id
     * @return
     */
    private MKImageView getIconView(int srcId) {
        MKImageView iconView2 = new MKImageView(m_Context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ICON_WIDTH, ICON_HEIGHT);
        params.leftMargin = MARGIN_LEFT;
        iconView2.setLayoutParams(params);
        iconView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView2.setImageBitmap(ImageUtil.readBitmapFromNativ(m_Context, srcId));
        return iconView2;
    }
    
    /**
     * 获得图标数量
     * 
     * @param level
     * @return
     */
    private Map<String, Integer> getIconCount(int level) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        // Example: level 87 gives 87/64 = 1 super-sun; the remainder 23 gives 1 sun; the remainder
        // 7 gives 1 moon; 3 stars are left, so six icons in all. Level 0 gives no icons. A
        // negative level yields counts of zero or less, because Java division truncates toward
        // zero, so the loops add nothing.
        int superSun = level / SUPER_SUN_GRADE;
        
        int sun = (level - superSun * SUPER_SUN_GRADE) / SUN_GRADE;
        
        int moon = (level - superSun * SUPER_SUN_GRADE - sun * SUN_GRADE) / MOON_GRADE;
        
        int star = level - superSun * SUPER_SUN_GRADE - sun * SUN_GRADE - moon * MOON_GRADE;
        
        map.put("super", superSun);
        map.put("sun", sun);
        map.put("moon", moon);
        map.put("star", star);
        
        return map;
    }
}
