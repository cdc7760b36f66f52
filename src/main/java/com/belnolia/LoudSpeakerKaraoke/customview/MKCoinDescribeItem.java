/*
 * A row that shows one way of earning coins: a title and its content lines, both taken from a
 * CoinIntroduceItem by initData.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.domain.CoinIntroduceItem;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.util.List;

public class MKCoinDescribeItem extends LinearLayout{
	private static final String TAG = "MKCoinDescribeItem";
	
	private MKTextView m_TitleView;
	private MKTextView m_ContentView;
	
	public MKCoinDescribeItem(Context context) {
		this(context , null , 0);
	}
	
	public MKCoinDescribeItem(Context context, AttributeSet attrs) {
		this(context , attrs , 0);
	}
	
	public MKCoinDescribeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with this as the root attaches the layout's children to this view and returns
		// this, which is why the cast to LinearLayout holds.
		LinearLayout bigView =(LinearLayout) LayoutInflater.from(context).inflate(R.layout.coin_describe_item , this);
		m_TitleView = (MKTextView) bigView.findViewById(R.id.coin_get_method_title);
		m_ContentView = (MKTextView) bigView.findViewById(R.id.coin_get_method_content);
	}
	
	public void initData(CoinIntroduceItem item){
		m_TitleView.setText(item.getM_Tile());
		List<String> contents = item.getM_Contents();
		// Each content line is followed by a newline, e.g. "a" and "b" give "a\nb\n"; an empty
		// list leaves the text empty.
		StringBuilder sb = new StringBuilder();
		MyLog.i(TAG,"金币title："+item.getM_Tile());
		for (String tmp : contents) {
			sb.append(tmp).append("\n");
			MyLog.i(TAG,"金币content："+tmp);
		}
		m_ContentView.setText(sb);
	}

}
