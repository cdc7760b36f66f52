/*
 * TextView subclass that shows text built from MKTextViewInfo segments, each coloured by its own
 * foreground span, and that treats setTextSize values as pixels. The segments are joined and set
 * once as plain text. That text is then copied into a SpannableStringBuilder, where each span
 * covers its segment's offsets, and the result replaces the text. The two setText overloads read
 * each colour as a resource id, while setTextByCustom reads it as a packed RGB value.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MKTextView extends TextView {
	public MKTextView(Context context) {
		super(context);
	}

	public MKTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MKTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Styles the view passed in rather than this one; MKToast passes the view itself. A null list
	 * returns false and leaves the text unchanged, while an empty list sets empty text.
	 */
	public boolean setText(ArrayList<MKTextViewInfo> info,MKTextView view,Context context){
		boolean ret = false;
		if(null != info){
			//构造源字符串
            String result = "";
            for(MKTextViewInfo tinfo:info){
                    result += tinfo.str;
            }
            
            //设置字符串
            view.setText(result);
            SpannableStringBuilder builder = new SpannableStringBuilder(view.getText().toString());
            int i = 0;
            // pos is the running start offset. For example, segments "Press " and "OK" give spans
            // [0,6) and [6,8).
            int pos = 0;
            
            //遍历设置每个Span
            for(MKTextViewInfo tinfo:info){
                    // tinfo.color must be a colour resource id, because Resources.getColor throws
                    // for an id it cannot find.
                    ForegroundColorSpan acolor = new ForegroundColorSpan(context.getResources().getColor(tinfo.color));
                    builder.setSpan(acolor, pos, pos+tinfo.str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pos += tinfo.str.length();
                    i++;
            }
            
            //设置TextView的显示字符串
            view.setText(builder);
			ret = true;
		}
		return ret;
	}
	/**
	 * Uses the same segment layout, but the colours are raw RGB ints rather than resources, and
	 * any List is accepted.
	 */
	public boolean setTextByCustom(List<MKTextViewInfo> info){
		boolean ret = false;
		if(null != info){
			
			//构造源字符串
            String result = "";
            for(MKTextViewInfo tinfo:info){
                    result += tinfo.str;
            }
            
            //设置字符串
            this.setText(result);
            
            SpannableStringBuilder builder = new SpannableStringBuilder(getText().toString());
            int i = 0;
            int pos = 0;
            
            //遍历设置每个Span
            for(MKTextViewInfo tinfo:info){
                    ForegroundColorSpan acolor;
                    //拼成不透明的颜色字符串
                    String ColorStr = String.format("%06X", tinfo.color & 0xFFFFFF);
                    ColorStr = "#FF"+ColorStr;
                    
                    acolor = new ForegroundColorSpan(Color.parseColor(ColorStr));
                    builder.setSpan(acolor, pos, pos+tinfo.str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pos += tinfo.str.length();
                    i++;
            }
            
            //设置TextView的显示字符串
            this.setText(builder);
            
			ret = true;
		}
		return ret;
	}
	/**
	 * Same as the three-argument form, applied to this view.
	 */
	public boolean setText(ArrayList<MKTextViewInfo> info,Context context){
		boolean ret = false;
		if(null != info){
			//构造源字符串
            String result = "";
            for(MKTextViewInfo tinfo:info){
                    result += tinfo.str;
            }
            
            //设置字符串
            this.setText(result);
            
            SpannableStringBuilder builder = new SpannableStringBuilder(getText().toString());
            int i = 0;
            int pos = 0;
            
            //遍历设置每个Span
            for(MKTextViewInfo tinfo:info){
                    ForegroundColorSpan acolor = new ForegroundColorSpan(context.getResources().getColor(tinfo.color));
                    builder.setSpan(acolor, pos, pos+tinfo.str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pos += tinfo.str.length();
                    i++;
            }
            
            //设置TextView的显示字符串
            this.setText(builder);
			ret = true;
		}
		return ret;
	}
	/**
	 * Sizes passed here are treated as pixels rather than scaled sp, so MKTextAnimationGroup's
	 * sizes are pixels too.
	 */
	@Override
	public void setTextSize(float size) {
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	/**
	 * One coloured segment. The Context constructor starts with an empty string and colour 0, so
	 * both fields must be filled before use.
	 */
	public static class MKTextViewInfo {
        public String str;
        public int color;
        public MKTextViewInfo(Context context){
        	str = "";
        	color = 0;
        }
        public MKTextViewInfo(String str,int color){
            this.str = str;
            this.color = color;
        }
	}

}
