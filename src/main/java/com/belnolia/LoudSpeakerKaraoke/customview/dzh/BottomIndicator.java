/*
 * A bottom tab bar: a four-column grid of text tabs with a thin yellow line beneath it. The inner
 * BottomItemAdapter serves as the grid's adapter and as all of its listeners. It tracks the last
 * selected position and tab view, colours the selected tab yellow and the others white, and, while
 * the grid has focus, slides the line under the selected tab with translate. When focus leaves,
 * the line is hidden. Each real change of selection, by select or click, is reported through
 * changeViewPager. D-pad up is reported through MOnKeyListener, and left on the first tab or right
 * on the last tab is consumed so focus stays in the bar.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKFocusLastPostionGridView;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.ArrayList;
import java.util.List;

//未选中项白色，选中项黄色；获得焦点时显示横线
public class BottomIndicator extends LinearLayout {
    private int itemsWidth;
    private int lineHeight;
    /**
     * One slot per tab, filled by getView at the tab's position, so it must be at least as long as
     * the list of tabs (four).
     */
    private MKTextView[] radioButtons = new MKTextView[4];
    private Context m_Context;
    private LinearLayout ll_item;
    private LinearLayout ll_line;
    private int textSize;
    private int textColorUnsel;
    private int textColorSel;
    private final String TAG = "BottomIndicator";
    /**
     * Mirrors the grid's focus state; positionChanged reads it to decide whether the line should
     * slide.
     */
    private boolean m_hasFocus;
    private ImageView iv_line;
    private List<Integer> indexs = new ArrayList<>();
    private MKFocusLastPostionGridView gridView;

    public BottomIndicator(Context context) {
        super(context);
        m_Context = context;
        init();
    }

    public BottomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Context = context;
        init();
    }

    public BottomIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_Context = context;
        init();
    }

    private View createItemLayout() {
        ll_item = new LinearLayout(getContext());
        LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll_item.setLayoutParams(lParams);
        ll_item.setGravity(Gravity.CENTER_HORIZONTAL);
        return ll_item;
    }

    public MKTextView[] getRadioButtons() {
        return radioButtons;
    }

    private View createLine() {
        ll_line = new LinearLayout(getContext());
        LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
        ll_line.setLayoutParams(lParams);

        iv_line = new ImageView(getContext());
        iv_line.setBackgroundColor(getResources().getColor(R.color.main_yellow));
        ll_line.addView(iv_line);
        return ll_line;
    }

    private void init() {
        lineHeight = (int) getResources().getDimension(R.dimen.px6);
        // Fixed width given to the grid; the four columns share it.
        itemsWidth = (int) getResources().getDimension(R.dimen.px1220);
        textSize = (int) getResources().getDimension(R.dimen.px36);
        textColorUnsel = getResources().getColor(R.color.white);
        textColorSel = getResources().getColor(R.color.main_yellow);

        indexs.add(0);
        genarate();
    }

    private void genarate() {
        setOrientation(LinearLayout.VERTICAL);
        List<String> blocks = new ArrayList<String>();
        blocks.add("首页");
        blocks.add("K客汇");
        blocks.add("我的地盘");
        blocks.add("设置");
        // Must run before createItems, because createItems adds the grid to ll_item, which is
        // created here.
        createItemLayout();
        createItems(blocks);
        addView(ll_item);
        // The line row goes below the tabs, and its height is lineHeight (the px6 dimension).
        addView(createLine());
    }

    private void createItems(List<String> blocks) {
        gridView = new MKFocusLastPostionGridView(m_Context);
        LayoutParams params = new LayoutParams(itemsWidth, LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setGravity(Gravity.CENTER);
        gridView.setFocusable(true);
        ll_item.addView(gridView);
        // One column per tab puts all four tabs in a single row.
        gridView.setNumColumns(blocks.size());

        // A transparent selector hides the grid's default highlight, so the text colour and the
        // line are the only selection cues.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        BottomItemAdapter adapter = new BottomItemAdapter(blocks);
        gridView.setAdapter(adapter);
        gridView.setOnFocusChangeListener(adapter);
        gridView.setOnItemSelectedListener(adapter);
        gridView.setOnKeyListener(adapter);
        gridView.setOnItemClickListener(adapter);
    }

    /**
     * Both screen X positions are used as the start and end offsets of the animation, measured
     * from the line's own laid-out position, and fillAfter keeps the line at the end offset. For
     * example, moving from a tab at screen x 300 to one at 600 slides the line from offset 300 to
     * 600 over 200 ms. Passing the same view twice places the line without visible motion. The
     * line's width is then set to the target tab's width, at lineHeight tall.
     */
    private void translate(final View floatView, View fromView, View toView) {
        int[] location1 = new int[2];
        fromView.getLocationOnScreen(location1);
        int[] location2 = new int[2];
        toView.getLocationOnScreen(location2);

        TranslateAnimation animation = new TranslateAnimation(location1[0], location2[0], 0, 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        floatView.startAnimation(animation);
        LayoutParams lp_Changed = new LayoutParams(toView.getWidth(), lineHeight);
        floatView.setLayoutParams(lp_Changed);
    }

    /**
     * Focus is requested before the selection is set. A changed selection then reaches
     * positionChanged through onItemSelected, which recolours the tabs, moves the line and
     * notifies the listener.
     */
    public void setSelected(int pos) {
        gridView.requestFocus();
        gridView.setSelection(pos);
    }

    public void requestFocusPage() {
        if (gridView != null) {
            gridView.requestFocus();
        }
    }

    public boolean isFocus() {
        // gridView is created during construction, so it is set by the time any public method
        // runs.
        return gridView.isFocused();
    }

    private class BottomItemAdapter extends BaseAdapter implements OnFocusChangeListener, AdapterView.OnItemSelectedListener, OnKeyListener, AdapterView.OnItemClickListener {

        private List<String> m_Items;
        /**
         * Starts at 0, so the first tab counts as selected before any selection event arrives.
         */
        private int m_lastPostion;
        private MKTextView m_LastFocusView;

        public BottomItemAdapter(List<String> items) {
            m_Items = items;
        }

        @Override
        public int getCount() {
            return m_Items.size();
        }

        @Override
        public Object getItem(int position) {
            return m_Items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MKTextView tv;
            // A new text view is built on every call, ignoring convertView, and it replaces the
            // entry in radioButtons, so the array holds the most recently created view for each
            // tab.
            tv = new MKTextView(m_Context);
            AbsListView.LayoutParams tv_lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(tv_lp);
            tv.setTextColor(textColorUnsel);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setText(m_Items.get(position));
            tv.setTag(position);
            radioButtons[position] = tv;
            MyLog.i(TAG, "getview position:" + position);
            return tv;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            positionChanged(position, view);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            m_hasFocus = hasFocus;

            // On gaining focus the line is placed under the remembered tab. If no tab has been
            // remembered yet, the grid child at m_lastPostion (initially 0) becomes the remembered
            // tab and is coloured as selected, because positionChanged skips position 0 while
            // m_lastPostion is still 0.
            if (hasFocus) {
                ll_line.setVisibility(VISIBLE);
                if (m_LastFocusView != null) {
                    translate(iv_line, m_LastFocusView, m_LastFocusView);
                } else {
                    MKTextView toView = (MKTextView) gridView.getChildAt(m_lastPostion);
                    m_LastFocusView = toView;
                    translate(iv_line, toView, toView);
                    toView.setTextColor(textColorSel);
                }

            } else {
                // INVISIBLE rather than GONE keeps the line row's height, so the tabs do not shift
                // when focus leaves.
                ll_line.setVisibility(INVISIBLE);
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are handled; key-up and repeat handling are left to the grid's
            // defaults.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (mOnKeyListener != null) {
                            mOnKeyListener.onKeyUp(m_lastPostion);
                            // Up is consumed only on tabs 2 and 3, and only when a listener is
                            // set. On tabs 0 and 1, or without a listener, returning false lets
                            // the normal focus search move focus upward.
                            if (m_lastPostion == 2 || m_lastPostion == 3) {
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left on the first tab and right on the last (index 3) are consumed, so
                        // focus does not leave the bar sideways.
                        if (m_lastPostion == 0) {
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (m_lastPostion == 3) {
                            return true;
                        }
                        break;
                }
            }

            return false;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            positionChanged(position, view);
        }

        private void positionChanged(int position, View view) {
            MyLog.i(TAG, "BottomIndicatior location:" + position);
            // Acts only when the position actually changes. For example, going from 1 to 2: tab 1
            // turns white, tab 2 turns yellow, the line slides from tab 1 to tab 2 if the grid has
            // focus, position 2 is recorded, and changeViewPager(2) is called. Repeating 2 does
            // nothing.
            if (m_lastPostion != position) {
                MKTextView v = (MKTextView) view;
                if (m_LastFocusView != null)
                    m_LastFocusView.setTextColor(textColorUnsel);
                v.setTextColor(textColorSel);
                // The line slides only while the grid has focus and a previous tab is known;
                // otherwise onFocusChange places it later, when focus arrives.
                if (m_hasFocus && m_LastFocusView != null) {
                    translate(iv_line, m_LastFocusView, view);
                }
                m_lastPostion = position;
                m_LastFocusView = v;
                if (onItemChangedToChangeViewPagerListener != null) {
                    onItemChangedToChangeViewPagerListener.changeViewPager(position);
                }
            }
        }
    }

    private OnItemChangedToChangeViewPagerListener onItemChangedToChangeViewPagerListener;

    public void setOnItemChangedToChangeViewPagerListener(OnItemChangedToChangeViewPagerListener l) {
        onItemChangedToChangeViewPagerListener = l;
    }

    public interface OnItemChangedToChangeViewPagerListener {
        void changeViewPager(int position);
    }

    private MOnKeyListener mOnKeyListener;

    public void setMOnKeyListener(MOnKeyListener l) {
        mOnKeyListener = l;
    }

    public interface MOnKeyListener {
        void onKeyUp(int position);
    }

}
