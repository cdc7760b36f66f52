/*
 * Supplies singer name-and-picture cells to a grid from a list of SingerEntity items. Instead of
 * recycling the view the grid passes in, it keeps its own list with one view per position, seeded
 * in the constructor with plain placeholder Views. getView grows that list up to the requested
 * position and inflates singer_grid_item into any slot that does not yet hold a FrameLayout. It
 * then binds the singer's name and image URL on every call, so a position keeps the same view
 * across calls.
 */
package com.belnolia.LoudSpeakerKaraoke.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.model.SingerEntity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.ArrayList;
import java.util.List;

public class SingerGridAdapter extends ArrayListAdapter {

    private Context m_Context;
    private GridView gridView;
    private final String TAG = "SingerGridAdapter";
    /**
     * Views indexed by adapter position; getConvertViews hands out this same list rather than a
     * copy.
     */
    private List<View> convertViews = new ArrayList<View>();

    @Override
    public SingerEntity getItem(int position) {
        return (SingerEntity) dataList.get(position);
    }

    public SingerGridAdapter(Context context, List<SingerEntity> dataList) {
        super(dataList);
        m_Context = context;

        Log.i(TAG, "SingerGridAdapter-构造器");
        // Fills the first 12 slots with plain placeholder Views; getView adds more slots as
        // needed.
        for (int i = 0; i < 12; i++) {
            View view = new View(m_Context);
            convertViews.add(view);
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    public List<View> getConvertViews() {
        return convertViews;
    }

    @Override
    public View getView(int position, View convertView1, ViewGroup parent) {

        Log.e(TAG, "getView-position:" + position);

        View convertView;
        // Pads with placeholders so the set call below stays in bounds, e.g. size 12 and position
        // 15 adds four, giving size 16.
        while (convertViews.size() <= position) {
            convertViews.add(new View(m_Context));
        }
        // Only a FrameLayout slot counts as already inflated; placeholders and any other View are
        // replaced by a fresh inflation.
        if (convertViews.get(position) instanceof FrameLayout) {
            convertView = convertViews.get(position);
        } else {
            convertView = LayoutInflater.from(m_Context).inflate(R.layout.singer_grid_item, null);
            convertViews.set(position, convertView);
        }
        MKTextView tv_singerName = (MKTextView) convertView.findViewById(R.id.name);
        MKNetImageView iv_singerHeader = (MKNetImageView) convertView.findViewById(R.id.image);
        SingerEntity singerEntity = (SingerEntity) getData(position);
        tv_singerName.setText(singerEntity.getSingerName());
        iv_singerHeader.setLoadHandler(null);
        iv_singerHeader.setLoaded(false);
        iv_singerHeader.setImageFromNetUrl(singerEntity.getImageUrl(), "", null, null);

        return convertView;
    }

}
