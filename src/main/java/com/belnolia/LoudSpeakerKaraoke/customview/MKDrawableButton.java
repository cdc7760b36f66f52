/*
 * A button-like layout that shows a bitmap next to a text label, with the bitmap above, right of,
 * below or left of the text. Values come from XML attributes in the styled constructors or later
 * from the setters. Each change stores the values in fields and calls initView, which discards the
 * old children and builds a fresh, centered inner LinearLayout. That layout holds an image view
 * and a text view in the order and orientation the position demands. The gap between image and
 * text is a margin on whichever child comes second.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.util.ImageUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

/**
 * 无焦点   按钮上面有图片和文字
 *
 */
public class MKDrawableButton extends LinearLayout {
    /**
     * These are the accepted positions. Any other value reaches the default branch of initView, so
     * neither image nor text is added.
     */
    public static final int DRAWTOP=1;
    public static final int DRAWRIGHT=2;
    public static final int DRAWBOTTOM=3;
    public static final int DRAWLEFT=4;
    private LinearLayout m_ButtonView;
    private Context m_Context;
    private MKImageView m_DrawableView;
    private MKTextView m_ButtonTextView;
    private int m_DrawableWidth;
    private int m_DrawableHeight;
    /**
     * Opaque white in ARGB. No setter changes it, so every label uses this color.
     */
    private int m_TextColor=0xffffffff;
    private int m_TextSize;
    private Bitmap m_BitmapDrawable;
    private int m_DrawablePosition=4; //放在左边
    private int m_DrawableToTextOffset;
    private String m_Text;
    
    /**
     * This constructor reads no attributes, so width, height, offset and text size stay 0, the
     * bitmap and text stay null, and the position stays DRAWLEFT.
     */
    public MKDrawableButton(Context context) {
        super(context);
        m_Context=context;
        initView();
    }

    public MKDrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }
    
    public MKDrawableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        m_Context=context;
        // Attributes are read by their index within the MKDrawableButton styleable: 0 position, 1
        // width, 2 height, 3 image-to-text offset, 4 image resource, 5 text size, 6 text. These
        // indices have to match the order in which the styleable declares its attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MKDrawableButton);
        // If width, height or offset is unset, it falls back to the px1 dimension. Text size falls
        // back to px36 below.
        m_DrawableWidth = a.getDimensionPixelOffset(1, context.getResources().getDimensionPixelOffset(R.dimen.px1));
        m_DrawableHeight = a.getDimensionPixelOffset(2, context.getResources().getDimensionPixelOffset(R.dimen.px1));
        m_DrawableToTextOffset = a.getDimensionPixelOffset(3, context.getResources().getDimensionPixelOffset(R.dimen.px1));

        m_TextSize = a.getDimensionPixelOffset(5, context.getResources().getDimensionPixelOffset(R.dimen.px36));
        m_Text = a.getString(6);
        m_DrawablePosition = a.getInteger(0, DRAWLEFT);

        // With no image attribute, keyboard_icon_trash is loaded as the default bitmap.
        int drawableRes = a.getResourceId(4, R.drawable.keyboard_icon_trash);
        m_BitmapDrawable = ImageUtil.readBitmapFromNativ(context, drawableRes);
        // The TypedArray is recycled only after every value has been copied into fields, because
        // it must not be read after recycling.
        a.recycle();
        initView();
    }
    
    private void initView(){
        // Clearing first lets the setters call initView repeatedly without stacking old copies of
        // the content.
        removeAllViews();
        LinearLayout buttonBgLayout=new LinearLayout(m_Context);
        buttonBgLayout.setGravity(Gravity.CENTER);
        LayoutParams layParamas=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        buttonBgLayout.setLayoutParams(layParamas);
        
        MKNetImageView bitmapDrawable=new MKNetImageView(m_Context);
        // Both param objects exist before the switch, so each case can put the offset on the child
        // that comes second. For example, DRAWRIGHT with an offset of 10 gives the image a 10px
        // left margin after the text.
        LayoutParams imageLayParamas = new LayoutParams(m_DrawableWidth, m_DrawableHeight);
        bitmapDrawable.setImageBitmap(m_BitmapDrawable);
        
        MKTextView buttonText = new MKTextView(m_Context);
        buttonText.setTextColor(m_TextColor);
        buttonText.setText(m_Text);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_TextSize);
        LayoutParams textLayParamas = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        // Top and left add the image first; right and bottom add the text first. Top and bottom
        // stack vertically, and left and right sit side by side horizontally.
        switch (m_DrawablePosition) {
        case DRAWTOP:
            buttonBgLayout.setOrientation(LinearLayout.VERTICAL);
            textLayParamas.topMargin=m_DrawableToTextOffset;
            buttonBgLayout.addView(bitmapDrawable);
            buttonBgLayout.addView(buttonText);
            break;
        case DRAWRIGHT:
            buttonBgLayout.setOrientation(LinearLayout.HORIZONTAL);
            imageLayParamas.leftMargin=m_DrawableToTextOffset;
            buttonBgLayout.addView(buttonText);
            buttonBgLayout.addView(bitmapDrawable);
            break;
        case DRAWBOTTOM:
            buttonBgLayout.setOrientation(LinearLayout.VERTICAL);
            imageLayParamas.topMargin=m_DrawableToTextOffset;
            buttonBgLayout.addView(buttonText);
            buttonBgLayout.addView(bitmapDrawable);
            break;
        case DRAWLEFT:
            buttonBgLayout.setOrientation(LinearLayout.HORIZONTAL);
            textLayParamas.leftMargin=m_DrawableToTextOffset;
            buttonBgLayout.addView(bitmapDrawable);
            buttonBgLayout.addView(buttonText);
            break;
        default:
            break;
        }
        // Params are attached after the switch so the margins set in it are included. The children
        // were already added, and setLayoutParams still applies to them.
        bitmapDrawable.setLayoutParams(imageLayParamas);
        buttonText.setLayoutParams(textLayParamas);
        addView(buttonBgLayout);
    }
    
    /**
     * Loads the bitmap for the resource id through ImageUtil, then delegates to the Bitmap
     * overload, which stores the values and rebuilds the views.
     */
    public void setDrawableResource(int resId, int drawableWidth, int drawableHeight, int drawablePosition, int drawableToTextOffset){
        Bitmap bitmapDrawable = ImageUtil.readBitmapFromNativ(m_Context, resId);
        setDrawableResource(bitmapDrawable, drawableWidth, drawableHeight, drawablePosition, drawableToTextOffset);
    }
    
    /**
     * Stores the values and rebuilds the child views.
     */
    public void setDrawableResource(Bitmap bitmapDrawable, int drawableWidth, int drawableHeight, int drawablePosition, int drawableToTextOffset){
        m_BitmapDrawable=bitmapDrawable;
        m_DrawableWidth=drawableWidth;
        m_DrawableHeight=drawableHeight;
        m_DrawablePosition=drawablePosition;
        m_DrawableToTextOffset=drawableToTextOffset;
        initView();
    }
    
    /**
     * Stores size and text and rebuilds the child views.
     */
    public void setButtonTextSize(int textSize, String text){
        // textSize is taken as raw pixels, because initView applies it with COMPLEX_UNIT_PX.
        m_TextSize = textSize;
        m_Text=text;
        initView();
    }
}
