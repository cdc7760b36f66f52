/*
 * Shows one page of songs from a SongQuery in a list, with a number and two buttons per row. The
 * adapter holds the current page index and the songs of that page. The constructor loads the
 * starting page; the page-step methods move the index and call notifyDataSetChanged, and that
 * override reloads the page from the query before telling the list to redraw. Button clicks and a
 * missing page are reported back through the query's myControlUART with MSG_ID_SHOW_INFO.
 */
package com.belnolia.LoudSpeakerKaraoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SongQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.SongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;

import java.util.List;

public class TestSongListAdapter extends BaseAdapter {
    private Context m_Context;
    private LayoutInflater m_Inflater;
    private SongQuery m_Query = null;
    private List<Object> m_SongList = null;
    private SongItem m_SongItem = null;
    private int m_PageIndex = 0;
    private int m_PageSize = 0;

    public TestSongListAdapter(Context context, SongQuery query, int curPageIndex) {
        m_Context = context;
        m_Query = query;
        m_PageSize = m_Query.GetPageSize();
        m_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_PageIndex = curPageIndex;
        // Pulls an index at or past the end back to the last page, e.g. 7 with 5 pages becomes 4.
        if (m_PageIndex >= m_Query.GetPageCount()) m_PageIndex = m_Query.GetPageCount() - 1;
        m_SongList = m_Query.getOnePage(m_PageIndex);
    }

    /**
     * Steps back one page unless already on page 0 and returns the resulting index; the reload
     * itself happens in notifyDataSetChanged.
     */
    public int m_ProvPage() {
        if (m_PageIndex > 0) {
            m_PageIndex--;
            notifyDataSetChanged();
        }
        return m_PageIndex;
    }

    /**
     * Steps forward unless already on the last page (page count minus one) and returns the
     * resulting index.
     */
    public int m_NextPage() {
        if (m_PageIndex < m_Query.GetPageCount() - 1) {
            m_PageIndex++;
            notifyDataSetChanged();
        }
        return m_PageIndex;
    }

    public int m_GetPageCount() {
        return m_Query.GetPageCount();
    }

    @Override
    public void notifyDataSetChanged() {
        if (m_SongList != null)
        	m_SongList.clear();
        // With no pages, the index and the cleared list are left as they are; otherwise the index
        // is clamped into 0..pageCount-1 before the page is fetched again.
        int pageCount = m_Query.GetPageCount();
        if (pageCount > 0) {
            if (m_PageIndex >= m_Query.GetPageCount())
            	m_PageIndex = m_Query.GetPageCount() - 1;
            if (m_PageIndex < 0)
            	m_PageIndex = 0;
            m_SongList = m_Query.getOnePage(m_PageIndex);
            // When the query returns no page, a loading message is sent through the query instead.
            if (m_SongList == null) {
            	m_Query.myControlUART(MyListener.MSG_ID_SHOW_INFO, "loading");
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count comes from the query for the current page, not from the size of
        // m_SongList.
        return m_Query.GetCurPageItemCount(m_PageIndex);
    }

    @Override
    public Object getItem(int position) {
        m_SongItem = (SongItem) m_SongList.get(position);
        return m_SongItem;
    }

    @Override
    public long getItemId(int position) {
        // Index across all pages, e.g. page 2 with page size 20 and position 5 gives 45.
        return m_PageIndex * m_PageSize + position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final NewSongItemViewHolder holder;
        if (m_SongList != null) {
            m_SongItem = (SongItem) m_SongList.get(pos);
        } else {
        	m_SongItem = null;
        }

        if (convertView == null) {
            convertView = m_Inflater.inflate(R.layout.new_song_list_item, null);
            holder = new NewSongItemViewHolder();
            holder.num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.songName = (TextView) convertView.findViewById(R.id.tv_songName);
            holder.prog = (ImageButton) convertView.findViewById(R.id.ib_prog);
            holder.play = (ImageButton) convertView.findViewById(R.id.ib_play);
            convertView.setTag(holder);
        } else {
            holder = (NewSongItemViewHolder) convertView.getTag();
        }
        if (m_SongItem == null) {
            holder.num.setText("");
            holder.songName.setText("");
        } else {
            // Rows are numbered from 1 within the page. The click messages join the position and
            // the digit 1, so position 3 sends "prog 31" or "play 31".
            holder.num.setText(pos+1 + "");
            holder.songName.setText(m_SongItem.getM_SongName());
            holder.prog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                	m_Query.myControlUART(MyListener.MSG_ID_SHOW_INFO, "prog " + pos + "1");

                }

            });
            holder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                	m_Query.myControlUART(MyListener.MSG_ID_SHOW_INFO, "play "+pos+"1");

                }

            });
        }
        return convertView;
    }

    public final class NewSongItemViewHolder {
        public TextView num;
        public TextView songName;
        public ImageButton prog;
        public ImageButton play;
    }

}
