/*
 * Splits a string into fixed-length chunks and stacks them as rows, optionally appending an icon
 * after the last row's text. Callers set text, size, color, icon and widths through the setters,
 * then call initContent. initContent clears old children, builds the icon view, has calcSize split
 * the text into m_TextList, and then creates one horizontal row per chunk. Characters per row are
 * estimated as the available width divided by the text size, so each character is treated as being
 * one text-size wide.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.util.ImageUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.ArrayList;
import java.util.List;

public class MKMultiIconTextView extends LinearLayout {

    /**
     * 每行文字大小
     */
    private int m_TextSize = 10;
    /**
     * 文字颜色
     */
    private int m_TextColor;
    /**
     * 文字内容
     */
    private String m_TextContent;
    /**
     * 显示图标
     */
    private Bitmap m_IconBitmap;
    /**
     * 图标宽度
     */
    private int m_IconWidth;
    /**
     * 图标高度
     */
    private int m_IconHeight;
    /**
     * 最大宽度
     */
    private int m_MaxWidth;
    /**
     * 每行之间的间距
     */
    private int m_LineMargin;
    /**
     * 每行最高容纳字符数
     */
    private int m_MaxTextCount;
    /**
     * Filled by calcSize and read by createContentViews, so it is only valid after calcSize has
     * run.
     */
    private List<String> m_TextList;
    private Context     m_Context;
    private MKNetImageView m_ShowIconView;

    public MKMultiIconTextView(Context context) {
        super(context);
        init(context);
    }

    public MKMultiIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MKMultiIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        m_Context = context;
        setOrientation(VERTICAL);
        // The width is seeded only if layout params already exist during construction. Otherwise
        // m_MaxWidth stays 0 until setM_MaxWidth is called.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            m_MaxWidth = params.width;
        }
    }

    /**
     * With null content the view is left empty. The icon must be created before
     * createContentViews, which adds m_ShowIconView to the last row.
     */
    public void initContent(boolean showIcon) {
        removeAllViews();
        if (m_TextContent == null) {
            return;
        }
        if (showIcon) {
            createIconView();
        }
        calcSize();
        createContentViews(showIcon);
    }

    private void createContentViews(boolean showIcon) {
        int listSize = m_TextList.size();
        for (int i = 0; i < listSize; i++) {
            String content = m_TextList.get(i);
            LinearLayout lineLayout = new LinearLayout(m_Context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Every row except the first gets the line margin above it.
            if (i != 0) {
                layoutParams.topMargin = m_LineMargin;
            }
            lineLayout.setLayoutParams(layoutParams);
            lineLayout.setGravity(Gravity.CENTER_VERTICAL);
            lineLayout.setOrientation(HORIZONTAL);
            MKTextView textView = new MKTextView(m_Context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_TextSize);
            textView.setTextColor(m_TextColor);
            textView.setText(content);
            lineLayout.addView(textView);

            // 如果是最后一行，显示图标
            if (i == listSize - 1 && showIcon) {
                lineLayout.addView(m_ShowIconView);
            }
            addView(lineLayout);
        }
    }

    /**
     * 计算出需要几行文字
     */
    private void calcSize() {
        // Worked example: max width 300, icon width 50 and text size 20 give (300 - 50 - 10) / 20
        // = 12 characters per row. A 30-character text gives 30 / 12 = 2 with remainder 6, so 3
        // rows.
        m_MaxTextCount = (m_MaxWidth - m_IconWidth - 10) / m_TextSize;
        int textCount = m_TextContent.length();
        // An empty string gives 0 rows, so no row is created and the icon is never added.
        int rowCount = textCount / m_MaxTextCount;
        if (textCount % m_MaxTextCount != 0) {
            rowCount++;
        }

        // 对文字进行分组
        m_TextList = new ArrayList<String>();
        for (int i = 0; i < rowCount; i++) {
            int indexStart = i * m_MaxTextCount;
            int indexEnd = (i + 1) * m_MaxTextCount;
            // The last row ends at the text length, so a shorter final chunk is not overrun; for
            // 30 characters and 12 per row the rows are [0,12), [12,24) and [24,30).
            if (i == rowCount - 1) {
                indexEnd = textCount;
            }
            m_TextList.add(m_TextContent.substring(indexStart, indexEnd));
        }
    }

    /**
     * 创建图标
     */
    private void createIconView() {
        // A new icon view is created on each call, sized to the icon width and height, with a left
        // margin taken from a dimension resource.
        m_ShowIconView = new MKNetImageView(m_Context);
        LayoutParams layoutParams = new LayoutParams(m_IconWidth, m_IconHeight);
        layoutParams.leftMargin = m_Context.getResources().getDimensionPixelOffset(R.dimen.px10);
        m_ShowIconView.setLayoutParams(layoutParams);
        m_ShowIconView.setImageBitmap(m_IconBitmap);
    }

    public int getM_TextSize() {
        return m_TextSize;
    }

    /**
     * Zero is ignored, so calcSize never divides by a text size of 0.
     */
    public void setM_TextSize(int m_TextSize) {
        if (m_TextSize != 0) {
            this.m_TextSize = m_TextSize;
        }
    }

    public int getM_TextColor() {
        return m_TextColor;
    }

    public void setM_TextColor(int m_TextColor) {
        this.m_TextColor = m_TextColor;
    }

    public String getM_TextContent() {
        return m_TextContent;
    }

    public void setM_TextContent(String m_TextContent) {
        this.m_TextContent = m_TextContent;
    }

    public Bitmap getM_IconBitmap() {
        return m_IconBitmap;
    }

    public void setM_IconBitmap(Bitmap m_IconBitmap) {
        this.m_IconBitmap = m_IconBitmap;
    }

    public void setIconBitmap(int resId) {
        // Replaces any bitmap set through setM_IconBitmap. Like the other setters, it takes effect
        // only on the next initContent.
        m_IconBitmap = ImageUtil.readBitmapFromNativ(m_Context, resId);
    }

    public int getM_IconWidth() {
        return m_IconWidth;
    }

    public void setM_IconWidth(int m_IconWidth) {
        this.m_IconWidth = m_IconWidth;
    }

    public int getM_IconHeight() {
        return m_IconHeight;
    }

    public void setM_IconHeight(int m_IconHeight) {
        this.m_IconHeight = m_IconHeight;
    }

    public int getM_MaxWidth() {
        return m_MaxWidth;
    }

    public void setM_MaxWidth(int m_MaxWidth) {
        this.m_MaxWidth = m_MaxWidth;
    }

    public int getM_LineMargin() {
        return m_LineMargin;
    }

    public void setM_LineMargin(int m_LineMargin) {
        this.m_LineMargin = m_LineMargin;
    }
}
