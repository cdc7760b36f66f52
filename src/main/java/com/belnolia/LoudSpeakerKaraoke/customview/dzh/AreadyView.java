/*
 * A vertical tile, inflated from a layout resource, that shows an image, a label and a song count.
 * The count is read from getTotalCount when the view is built. It is read again each time a
 * broadcast with the action "aready.view.refresh.action" arrives while the view is attached, and
 * each refresh briefly pulses the count text with a scale animation. Clicking the tile's first
 * child starts ActivityOwnSongHalf. The receiver is registered in onAttachedToWindow and
 * unregistered in onDetachedFromWindow, so the two calls must stay paired through the view's
 * attach and detach lifecycle.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.ActivityOwnSongHalf;
import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SongQuery;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

public class AreadyView extends LinearLayout {
    private MKImageView m_Image;
    private MKTextView m_TextCount;
    private MKTextView m_Text;
    private Context m_Context;
    private View rootView;
    private View focusView;
    private int textSizeNormal;
    private int textSizeBiged;

    public AreadyView(Context context) {
        super(context);
        m_Context = context;
        init();
    }

    public AreadyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Context = context;
        init();
    }

    public AreadyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_Context = context;
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter("aready.view.refresh.action");
        // Registering on attach means refreshes are only received while the view is in a window;
        // the matching unregister is in onDetachedFromWindow.
        m_Context.registerReceiver(countRefreshBrocastReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        m_Context.unregisterReceiver(countRefreshBrocastReceiver);

    }

    /**
     * Each broadcast runs a fresh count query, writes the result as a decimal string and plays the
     * pulse, so rapid broadcasts each restart the animation.
     */
    BroadcastReceiver countRefreshBrocastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            m_TextCount.setText(getTotalCount() + "");
            animateToScale(m_TextCount);
        }
    };

    /**
     * The 40 below becomes 40/100f = 0.4, so the view grows from scale 1 to 1.4 around its centre
     * over 300 ms. Because fillAfter is false, it snaps back to normal size when the animation
     * ends.
     */
    private void animateToScale(View view) {
        int toScaleWidth = 40;
        int toScaleHeight = 40;

        ScaleAnimation animation = new ScaleAnimation(1, 1 + (toScaleWidth / 100f), 1, 1 + (toScaleHeight / 100f), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setDuration(300);
        animation.setFillAfter(false);
        view.startAnimation(animation);
    }

    /**
     * Builds a new SongQuery with fixed arguments on every call and returns its GetItemCount(). It
     * runs once at construction and once per refresh broadcast.
     */
    public int getTotalCount() {
        SongQuery query = new SongQuery(m_Context, null, 1, "", 9, 0, "");
        return query.GetItemCount();
    }

    private void init() {
        textSizeBiged = (int) getResources().getDimension(R.dimen.px36);
        textSizeNormal = (int) getResources().getDimension(R.dimen.px26);
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as the root attaches the layout's views as children of this
        // LinearLayout, which is why getChildAt(0) below finds them.
        LayoutInflater.from(m_Context).inflate(R.layout.aready_view, this);
        m_Image = (MKImageView) findViewById(R.id.image);
        m_Text = (MKTextView) findViewById(R.id.text);
        m_TextCount = (MKTextView) findViewById(R.id.textCount);
        m_TextCount.setText(getTotalCount() + "");
        // The click handler sits on the first child after inflation rather than on this view
        // itself.
        getChildAt(0).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.i("111111", "rootView-onClick");
                Intent i_OwnSong = new Intent(m_Context, ActivityOwnSongHalf.class);
                m_Context.startActivity(i_OwnSong);
            }
        });
    }

    private void setPicResource(int resId) {
        m_Image.setImageResource(resId);
    }

    private void setTextContent(String str) {
        m_Text.setText(str);
    }

    private void setTextCount(String str) {
        m_TextCount.setText(str);
    }
}
