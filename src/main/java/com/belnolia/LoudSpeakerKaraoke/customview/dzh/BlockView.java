/*
 * A small tile, inflated from the block_view layout, holding a network-loaded image, a label and a
 * count text. Each setter writes one value straight into its child view. setTextCount and setText
 * both write the same count view: setTextCount wraps the value in fixed text before and after it,
 * while setText writes it unchanged.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

public class BlockView extends LinearLayout{
	private MKNetImageView m_Image;
	private MKTextView m_Text;
	private MKTextView m_TextCount;
	private Context m_Context;
	
	public BlockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_Context = context;
		init();
	}

	public BlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Context = context;
		init();
	}

	public BlockView(Context context) {
		super(context);
		m_Context = context;
		init();
	}
	
	private void init(){
		// Inflating with this as the root attaches the layout's views directly to this
		// LinearLayout, so the lookups below search those children.
		View view = LayoutInflater.from(m_Context).inflate(R.layout.block_view,this);
		m_Image = (MKNetImageView)view.findViewById(R.id.image);
		m_Text = (MKTextView)view.findViewById(R.id.text);
		m_TextCount = (MKTextView)view.findViewById(R.id.textCount);
	}
	
	public void setPicFromNet(String imgUrl,String imageMD5Url){
		// Passes both URLs to MKNetImageView and leaves its last two arguments null.
		m_Image.setImageFromNetUrl(imgUrl, imageMD5Url, null, null);
	}
	
	public void setPicFromLocal(int id){
		m_Image.setImageResource(id);
	}
	
	public void setTextContent(String str){
		m_Text.setText(str);
		invalidate();
	}
	
	public void setTextCount(String str){
		// For example, a value of "12" is shown between the fixed prefix and suffix characters;
		// setText writes to the same view without them.
		m_TextCount.setText("共"+str+"首");
		invalidate();
	}
	
	public void setText(String str){
		m_TextCount.setText(str);
		invalidate();
	}
}
