/*
 * Shows one honor's details in an inflated layout: image, medal label, the month it was obtained
 * and rich-text description. initHonorData is the entry point: it maps the status to a label and
 * hands each field to its setter, and it does nothing for a null honor. The setters can also be
 * called on their own once the constructor has found the child views.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.domain.Honor;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MKHonorDescribeView extends LinearLayout {

	private Context m_Context;

	private MKNetImageView m_HonorImage;
	private MKTextView m_HonorName;
	private MKTextView m_HonorGetTime;
	private MKTextView m_HonorContext;

	private String CACHE;

	public MKHonorDescribeView(Context context){
		super(context);
		init(context);
	}

	public MKHonorDescribeView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}

	public MKHonorDescribeView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		// Passing this as root attaches the layout to this LinearLayout, and inflate then returns
		// the root, so bigView is this view.
		LinearLayout bigView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.myspace_honorinfo, this);
		CACHE = null;

		m_Context = context;

		m_HonorImage = (MKNetImageView) bigView.findViewById(R.id.myspace_honor_image);
		m_HonorName = (MKTextView) bigView.findViewById(R.id.myspace_honor_name);
		m_HonorGetTime = (MKTextView) bigView.findViewById(R.id.myspace_honor_time);
		m_HonorContext = (MKTextView) bigView.findViewById(R.id.myspace_honor_content);
	}

	public void initHonorData(Honor honor){
		if(honor != null){
			setHonorImage(honor.getImageUrl(),honor.getImageMd5());
			setHonorName(getHonorName(honor.getHonorStatus()));
			setHonorGetTime(honor.getTime());
			setHonorContent(honor.getContent());
		}
	}

	/**
	 * Statuses 1 to 4 map to fixed labels; any other value yields null, which setHonorName shows
	 * as empty text.
	 */
	private String getHonorName(int honorStatus){
		String honorName = null;

		switch (honorStatus) {
			case 1:
				honorName = "未获得";
				break;
			case 2:
				honorName = "铜牌";
				break;
			case 3:
				honorName = "银牌";
				break;
			case 4:
				honorName = "金牌";
				break;
			default:
				break;
		}

		return honorName;
	}

	public void setHonorImage(String imageurl, String imageMd5){
		// Picasso loads the image asynchronously and shows the loading drawable until it arrives.
		Picasso.with(m_Context).load(imageurl).placeholder(R.drawable.common_rectangle_loading).into(m_HonorImage);
	}

	public void setHonorName(String honorName){
		if(honorName == null){
			honorName = "";
		}
		m_HonorName.setText(honorName);
	}

	public void setHonorGetTime(int time){
		String time_s = m_Context.getResources().getString(R.string.honor_get_time);

		// A zero or negative time means the honor was not obtained, so it gets fixed text instead
		// of a date.
		if(time <= 0){
			m_HonorGetTime.setText(time_s + "未获得");
		}
		else {
			// time is in seconds. Multiplying by 1000L does the maths in long, since 1,500,000,000
			// s times 1000 would overflow int.
			m_HonorGetTime.setText(time_s + CommonUtil.getFormatTime("yyyy.MM", time*1000L));
		}
	}

	public void setHonorContent(List<MKTextView.MKTextViewInfo> textInfos) {
		m_HonorContext.setTextByCustom(textInfos);
	}

}
