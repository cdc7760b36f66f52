/*
 * Shows a vertical list of title strings and highlights the selected row with larger, recolored
 * text, plus a border background while the list has focus. setTipString rebuilds the list of maps
 * that the inner adapter reads. The adapter is also the list's focus and item-selection listener:
 * getView resets every row to the unfocused style, onItemSelected restyles the picked row and
 * remembers it, and onFocusChange adds or removes the border on that remembered row. clearStyle
 * strips the highlight and sets a flag so the next focus gain restores it. Each setViewStyle call
 * reports the position to the optional OnMItemChanged listener.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MKLeftIndicator extends MKFocusLastPositionListView {

    private final String  TAG = "LeftIndicator";
    private Context m_Context;
    /**
     * The adapter holds this same list object, so clearing or adding here changes its data
     * directly. Each map keeps the title under LEFT_TITLE, and getView adds the row's text view
     * under INSIDE_TITLE.
     */
    private List<Map<String, Object>> m_TipsList = new ArrayList<>();
    private CommonLeftAdapter m_Adapter;

    public MKLeftIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_Context = context;
        init();
    }

    public MKLeftIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Context = context;
        init();
    }

    public MKLeftIndicator(Context context) {
        super(context);
        m_Context = context;
        init();
    }

    private void init() {
        // Color 0 is fully transparent, so neither divider nor selector draws anything and only
        // the adapter's per-row styling is visible.
        setDivider(new ColorDrawable(0));
        setSelector(new ColorDrawable(0));
        m_Adapter = new CommonLeftAdapter(m_Context, m_TipsList);
        setAdapter(m_Adapter);
        // The adapter must exist before it is registered, because it serves as both the focus
        // listener and the selection listener.
        setOnFocusChangeListener(m_Adapter);
        setOnItemSelectedListener(m_Adapter);
    }

    /**
     * Each string becomes one row, in order, and duplicates are kept. With no arguments the list
     * ends up empty.
     */
    public void setTipString(String... list) {
        m_TipsList.clear();
        for (String s : list) {
            Map<String, Object> map = new HashMap<>();
            map.put(CommonLeftAdapter.LEFT_TITLE, s);
            m_TipsList.add(map);
        }

        if (m_Adapter != null) {
            // The same list object is passed back, so this call amounts to a data-changed
            // notification that redraws the rows.
            m_Adapter.notifyChange(m_TipsList);
        }
    }

    public void clearStyle() {
        if (m_Adapter != null) {
            m_Adapter.clearStyle();
        }
    }

    private class CommonLeftAdapter extends BaseAdapter
            implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

        private LayoutInflater m_Inflater;
        private static final int FOCUS_BACKGROUND = R.drawable.yellow_border_view;
        private List<Map<String, Object>> m_List;
        private int m_ResId = R.layout.common_listview_item;
        private MKTextView m_LastFocusView;
        /**
         * Position of the last selected row, kept so onFocusChange can reapply its style after
         * clearStyle.
         */
        public int m_LastFocusPostion;
        /**
         * Set by clearStyle and consumed by the next focus gain, which restyles the remembered row
         * once.
         */
        private boolean m_IsClearedStyle;
        public static final String INSIDE_TITLE = "inside_title";
        public static final String LEFT_TITLE = "left_title";
        private int m_UnfocusTextColor = Color.WHITE;
        private int m_FocusTextColor = 0xfffedc23;
        /**
         * Mirrors the list's focus; setViewStyle adds the border only while this is true.
         */
        private boolean m_HasFocus;
        private int m_UnfocusTextSize;
        private int m_FocusTextSize;

        public CommonLeftAdapter(Context context, List<Map<String, Object>> list) {
            m_List = list;
            m_Inflater = LayoutInflater.from(context);
            // Sizes are read as pixel offsets, which is why every setTextSize call uses
            // COMPLEX_UNIT_PX.
            m_UnfocusTextSize = context.getResources().getDimensionPixelOffset(R.dimen.px44);
            m_FocusTextSize = context.getResources().getDimensionPixelOffset(R.dimen.px50);
        }

        @Override
        public int getCount() {
            return m_List.size();
        }

        @Override
        public Object getItem(int position) {
            return m_List.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void notifyChange(List<Map<String, Object>> list) {
            this.m_List = list;
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Cache holder = null;
            MKTextView tv;
            if (convertView == null) {

                convertView = m_Inflater.inflate(m_ResId, null);
                tv = (MKTextView) convertView.findViewById(R.id.textView);
                holder = new Cache();
                holder.leftTextView = tv;

                convertView.setTag(holder);
            } else {
                holder = (Cache) convertView.getTag();
                tv = holder.leftTextView;
            }
            // A recycled convertView may still carry the selected text style, so text size and
            // color are reset before the title is bound.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_UnfocusTextSize);
            tv.setTextColor(m_UnfocusTextColor);
            Map<String, Object> map = m_List.get(position);

            String title = (String) map.get(LEFT_TITLE);
            tv.setText(title);
            tv.setTag(position);
            // The map ends up pointing at whichever view last rendered this position.
            map.put(INSIDE_TITLE, tv);
            return convertView;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            m_HasFocus = hasFocus;
            if (hasFocus) {
                // 获得焦点
                MyLog.i(TAG, "CommonLeftAdapter focus");
                if (m_LastFocusView != null) {
                    m_LastFocusView.setBackgroundResource(FOCUS_BACKGROUND);
                    // setViewStyle first resets m_LastFocusView, which here is the same view, and
                    // then reapplies the focused size, color and border. It also fires itemChanged
                    // again with the same position.
                    if (m_IsClearedStyle) {
                        setViewStyle(m_LastFocusPostion, m_LastFocusView);
                        m_IsClearedStyle = false;
                    }
                }
            } else {
                // 失去焦点
                MyLog.i(TAG, "CommonLeftAdapter unfocus");
                if (m_LastFocusView != null) {
                    // Only the border is removed. The text keeps its focused size and color, so
                    // the selection stays visible while another view has focus.
                    m_LastFocusView.setBackgroundDrawable(null);
                }
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            MyLog.i(TAG, "CommonLeftAdapter onItemSelected position=" + position);
            MKTextView focusView = (MKTextView) view.findViewById(R.id.textView);
            setViewStyle(position, focusView);
            m_LastFocusPostion = position;
            m_LastFocusView = focusView;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        /**
         * Always returns true, and the shown callers ignore the result.
         */
        private boolean setViewStyle(int position, MKTextView view) {
            if (m_LastFocusView != null) {
                m_LastFocusView.setTextColor(m_UnfocusTextColor);
                m_LastFocusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_UnfocusTextSize);
                m_LastFocusView.setBackgroundDrawable(null);

            }
            view.setTextColor(m_FocusTextColor);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_FocusTextSize);
            if (m_HasFocus) {
                view.setBackgroundResource(FOCUS_BACKGROUND);
            }

            // onMItemChanged is the outer view's field, so the callback fires even when the style
            // is only being restored.
            if (onMItemChanged != null) {
                onMItemChanged.itemChanged(position);
            }
            return true;
        }

        /**
         * Does nothing before any row has been selected, so the restore flag stays false in that
         * case.
         */
        public void clearStyle() {
            if (m_LastFocusView != null) {
                m_LastFocusView.setTextColor(m_UnfocusTextColor);
                m_LastFocusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_UnfocusTextSize);
                m_LastFocusView.setBackgroundDrawable(null);
                m_IsClearedStyle = true;
            }
        }

        /**
         * View holder stored as the row view's tag, so recycled rows skip findViewById.
         */
        private final class Cache {
            public MKTextView leftTextView;
        }
    }

    /**
     * Optional; when null, selections are styled but not reported.
     */
    private OnMItemChanged onMItemChanged;

    public void setOnMItemChanged(OnMItemChanged onMItemChanged) {
        this.onMItemChanged = onMItemChanged;
    }

    public interface OnMItemChanged {
        void itemChanged(int position);
    }
}
