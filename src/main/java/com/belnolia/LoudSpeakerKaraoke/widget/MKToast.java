/*
 * Builds custom toasts from inflated layouts holding text, an image, or both, always centred with
 * optional offsets. Every factory reuses one static MKToast, created with the first Context
 * passed, and replaces its view, gravity and duration. A later call therefore changes a toast that
 * was already returned. The short overloads forward to the full forms with null info or zero
 * offsets.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView.MKTextViewInfo;

import java.util.ArrayList;

public class MKToast extends Toast {
	  /**
	   * Shared by all factories and never reset, so it keeps the context it was first built with.
	   */
	  private static MKToast m_Toast = null;
	  public MKToast(Context context) {
	    super(context);
	    }
	    /**
	     * Hides Toast.makeText for calls made through MKToast and returns the shared custom toast
	     * instead.
	     */
	    public static Toast makeText(Context context, CharSequence s, int d) {
	    return makeText_2(context, s, d);
	    }
	    public static MKToast makeText_2(Context context, CharSequence text, int duration) {
	    	// Passing no segment list means the plain text is shown.
	    	return makeText(context, (ArrayList<MKTextViewInfo>) null, text, duration);
	    }
	    public static MKToast makeText(Context context, ArrayList<MKTextViewInfo> info, CharSequence text, int duration) {
	    	return makeText(context, info, text, duration, 0, 0);
	    }
	    public static MKToast makeText(Context context, ArrayList<MKTextViewInfo> info, CharSequence text, int duration, int deltax, int deltay) {
	    	if(null == m_Toast){
	    		m_Toast = new MKToast(context);
	    	}
	    	// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE. A fresh layout is
	    	// inflated on every call.
	    	View layout = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.mktoast_text_layout, null);
	    	MKTextView textView  = (MKTextView) layout.findViewById(R.id.text0);
	    	// Segments take precedence over text. If both are null, the layout's own text is kept.
	    	if(null != info){
	    		textView.setText(info,textView,context);
	    	}else{
	    		if (null != text) {
	    			textView.setText(text);
	    		}
	    	}
	    	m_Toast.setView(layout);  
	    	// The offsets are pixels from the centre, so 0,0 keeps the toast exactly centred.
	    	m_Toast.setGravity(Gravity.CENTER, deltax, deltay);
	    	m_Toast.setDuration(duration); 
			return m_Toast;
	    }
	    
	    public static MKToast makeImage(Context context , int resId, int duration) {
	    	return makeImage(context, resId, duration, 0, 0);
		}
	    /**
	     * resId must be a drawable resource; this layout has no text.
	     */
	    public static MKToast makeImage(Context context , int resId, int duration, int deltax, int deltay) {
	    	if (null == m_Toast) {
	    		m_Toast = new MKToast(context);
			}
	    	View layout = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.mktoast_image_layout, null);
	    	MKImageView ImageView  = (MKImageView) layout.findViewById(R.id.image0);
	    	ImageView.setImageResource(resId);
	    	m_Toast.setView(layout);
	    	m_Toast.setGravity(Gravity.CENTER, deltax, deltay);
	    	m_Toast.setDuration(duration);
			return m_Toast;
		}
	    
	    public static MKToast makeImageandText(Context context , ArrayList<MKTextViewInfo> info, CharSequence text,int resId, int duration) {
	    	return makeImageandText(context, info, text, resId, duration, 0, 0);
		}
	    /**
	     * The image is set first, then the text follows the same precedence as makeText.
	     */
	    public static MKToast makeImageandText(Context context , ArrayList<MKTextViewInfo> info, CharSequence text, int resId, int duration, int deltax, int deltay) {
	    	if (null == m_Toast) {
	    		m_Toast = new MKToast(context);
			}
	    	View layout = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.mktoast_image_text_layout, null);
	    	MKImageView ImageView  = (MKImageView) layout.findViewById(R.id.image0);
	    	ImageView.setImageResource(resId);
	    	MKTextView textView  = (MKTextView) layout.findViewById(R.id.text0);
	    	if(null != info){
	    		textView.setText(info,textView,context);
	    	}else{
	    		if (null != text) {
	    			textView.setText(text);
	    		}
	    	}
	    	m_Toast.setView(layout);
	    	m_Toast.setGravity(Gravity.CENTER, deltax, deltay);
	    	m_Toast.setDuration(duration);
			return m_Toast;
		}
}
