/*
 * Inflates the user_idcard layout into itself and fills a user card with an avatar, name, level
 * icons, four counters and a grid of honor badges. InitUserIdcard calls each setter in turn. City
 * and age are shown, and the honor grid made focusable, only when isMyself is true. For another
 * user, m_TmallLoginButton is shown when the configured channel is "KK26". The listeners given to
 * SetSelectedListener and SetFocusChangeListener are attached only inside SetUserHonors, so they
 * must be set before it runs. The inner HonorAdapter supplies one image view per honor, swaps the
 * grid's selector on focus changes and passes each change on to the outer listener.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.domain.Honor;
import com.belnolia.LoudSpeakerKaraoke.domain.UserItem;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.widget.MKButton;
import com.belnolia.LoudSpeakerKaraoke.widget.MKGridView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户id卡
 */
public class MKUserIdcardView extends RelativeLayout{
	/**
	 * Always null, so SetUserImage passes no cache directory to the avatar view.
	 */
	private final String CACHE = null;
	
	private Context m_Context;
	
	private MKNetImageView m_UserImageCustomView;
	
	private MKTextView m_UsernameTextView;
	
	private MKUserLevelView m_UserLevelCustomView;
	
	private MKTextView m_UserCityTextView;
	
	private MKTextView m_UserAgeTextView;
	
	private MKTextView m_UserFansTextView;
	
	private MKTextView m_UserCoinTextView;
	
	private MKTextView m_UserFlowerTextView;
	
	private MKTextView m_UserExpTextView;
	
	private MKGridView m_UserHonorGridView;
	
	private MKButton m_TmallLoginButton;
	
	private HonorAdapter honorAdapter;//荣誉Adapter
	
	private AdapterView.OnItemSelectedListener selectedListener;
	
	private View.OnFocusChangeListener focusChangeListener;
	
	public MKUserIdcardView(Context context) {
		this(context, null, 0);
	}
	
	public MKUserIdcardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MKUserIdcardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_Context = context;
		
		// Passing this as root attaches the layout's views to this view, and inflate then returns
		// this view itself, which is why the cast to RelativeLayout holds.
		RelativeLayout idCardView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.user_idcard, this);
		m_UserImageCustomView = (MKNetImageView)idCardView.findViewById(R.id.myspace_index_userimage);
		
		m_UsernameTextView = (MKTextView)idCardView.findViewById(R.id.myspace_index_username);
		
		m_UserLevelCustomView = (MKUserLevelView)idCardView.findViewById(R.id.myspace_index_level);
		
		m_UserCityTextView = (MKTextView)idCardView.findViewById(R.id.myspace_index_user_city);
		
		m_UserAgeTextView = (MKTextView)idCardView.findViewById(R.id.myspace_index_user_age);
		
		m_UserFansTextView = (MKTextView)idCardView.findViewById(R.id.myspace_user_fans);
		
		m_UserCoinTextView = (MKTextView)idCardView.findViewById(R.id.myspace_user_coin);
		
		m_UserFlowerTextView = (MKTextView)idCardView.findViewById(R.id.myspace_user_flower);
		
		m_UserExpTextView = (MKTextView)idCardView.findViewById(R.id.myspace_user_exp);
		
		m_UserHonorGridView = (MKGridView)idCardView.findViewById(R.id.myspace_index_honor_gridview);
		
		m_TmallLoginButton = (MKButton)idCardView.findViewById(R.id.myspace_index_tmalllogin);
		
		// City and age stay hidden until SetUserCity or SetUserAge makes them visible.
		m_UserCityTextView.setVisibility(View.GONE);
		m_UserAgeTextView.setVisibility(View.GONE);
		// The grid starts unfocusable with a transparent selector; InitUserIdcard makes it
		// focusable only on the user's own card, and HonorAdapter.onFocusChange swaps the selector
		// when focus moves.
		m_UserHonorGridView.setFocusable(false);
		m_UserHonorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * 初始化idcard
	 * @param user
	 * @param isMyself 是否是自己
	 */
	public void InitUserIdcard(UserItem user, boolean isMyself) {
		SetUserImage(user.getM_PhotoUrl(), user.getM_PhotoMd5());
		SetUserName(user.getM_UserName());
		SetUserLevel(user.getM_Level());
		
		if (isMyself) {
			SetUserCity(user.getM_Origen());
			SetUserAge(Integer.valueOf(user.getM_Age()));
			m_UserHonorGridView.setFocusable(true);
		} else {
			// The literal comes first, so a null config value simply doesn't match; nothing here
			// hides the button again, so once shown it stays visible on later calls.
			if ("KK26".equals(MKConfig.getStringValue("ChannelNum"))) {
				m_TmallLoginButton.setVisibility(View.VISIBLE);
			}
		}
		SetUserFans(user.getM_Fans());
		SetUserCoin(user.getM_Coins());
		SetUserFlower(user.getM_Flowers());
		SetUserExp(user.getM_Experience());
		
		// A null list is accepted here; HonorAdapter replaces it with an empty one.
		SetUserHonors(user.getM_Honor());
	}
	
	/**
	 * 设置用户头像
	 * @param userImageUrl
	 */
	public void SetUserImage(String userImageUrl,String md5String) {
		if (m_UserImageCustomView != null) {
			m_UserImageCustomView.setImageFromNetUrl(userImageUrl, md5String,CACHE, null);
		}
	}
	
	/**
	 * 设置用户名
	 * @param username
	 */
	public void SetUserName(String username) {
		if (m_UsernameTextView != null) {
			m_UsernameTextView.setText(username);
		}
	}
	
	/**
	 * 设置用户等级
	 * @param level
	 */
	public void SetUserLevel(int level) {
		if (m_UserLevelCustomView != null) {
			m_UserLevelCustomView.initLevelView(level);
		}
	}
	
	/**
	 * 设置用户所在的城市
	 * @param city
	 */
	public void SetUserCity(String city) {
		if (m_UserCityTextView != null) {
			// The resource text is used as a prefix; a null city is appended as the text "null".
			String cityString = m_Context.getResources().getString(R.string.city);
			m_UserCityTextView.setVisibility(View.VISIBLE);
			m_UserCityTextView.setText(cityString+city);
		}
	}
	
	/**
	 * 设置用户年龄
	 * @param age
	 */
	public void SetUserAge(int age) {
		if (m_UserAgeTextView != null) {
			String ageString = m_Context.getResources().getString(R.string.age);
			m_UserAgeTextView.setVisibility(View.VISIBLE);
			m_UserAgeTextView.setText(ageString+age);
		}
	}
	
	/**
	 * 设置粉丝数
	 * @param fansNum
	 */
	public void SetUserFans(long fansNum) {
		if (m_UserFansTextView != null) {
			// Converts the long to decimal text, e.g. 1200 shows as "1200".
			m_UserFansTextView.setText(new StringBuilder().append(fansNum).toString());
		}
	}
	
	/**
	 * 设置金币数
	 * @param coinNum
	 */
	public void SetUserCoin(long coinNum) {
		if (m_UserCoinTextView != null) {
			m_UserCoinTextView.setText(new StringBuilder().append(coinNum).toString());
		}
	}
	
	/**
	 * 设置鲜花数量
	 * @param flowerNum
	 */
	public void SetUserFlower(long flowerNum) {
		if (m_UserFlowerTextView != null) {
			m_UserFlowerTextView.setText(new StringBuilder().append(flowerNum).toString());
		}
	}
	
	/**
	 * 设置经验值
	 * @param expNum
	 */
	public void SetUserExp(long expNum) {
		if (m_UserExpTextView != null) {
			m_UserExpTextView.setText(new StringBuilder().append(expNum).toString());
		}
	}
	
	/**
	 * Only stored; it takes effect the next time SetUserHonors attaches it to the grid.
	 */
	public void SetSelectedListener(AdapterView.OnItemSelectedListener listener) {
		selectedListener = listener;
	}
	
	/**
	 * Invoked from HonorAdapter.onFocusChange after the selector has been switched.
	 */
	public void SetFocusChangeListener(View.OnFocusChangeListener listener) {
		focusChangeListener = listener;
	}
	
	/**
	 * 设置荣誉
	 * @param honors 荣誉
	 */
	public void SetUserHonors(List<Honor> honors) {
		
		if (m_UserHonorGridView == null) {
			honors.add(new Honor());
			honors.add(new Honor());
			honors.add(new Honor());
			honors.add(new Honor());
			honors.add(new Honor());
			honors.add(new Honor());
			honors.add(new Honor());
			honors.add(new Honor());
			honors.add(new Honor());
			honors.add(new Honor());
			honors.add(new Honor());
			honors.add(new Honor());
		}
		// Each call builds a new adapter, which also replaces the one GetHonorByPosition reads
		// from.
		honorAdapter = new HonorAdapter(honors);
		m_UserHonorGridView.setAdapter(honorAdapter);
		
		if (selectedListener != null) {
			m_UserHonorGridView.setOnItemSelectedListener(selectedListener);
		}
		// The adapter itself is the grid's focus listener, so every focus change passes through
		// HonorAdapter.onFocusChange.
		m_UserHonorGridView.setOnFocusChangeListener(honorAdapter);
	}
	
	/**
	 * 根据位置取荣誉
	 * @param position
	 * @return
	 */
	public Honor GetHonorByPosition(int position) {
		// Requires SetUserHonors to have run first; position must lie between 0 and the honor
		// count minus one.
		return (Honor)honorAdapter.getItem(position);
	}
	
	/**
	 * 荣誉Adapter
	 *
	 */
	private final class HonorAdapter extends BaseAdapter implements View.OnFocusChangeListener{
		private List<Honor> m_HonorList;
		
		private int m_ItemWidth;
		
		private int m_ItemHeight;
		
		private int m_Padding;
		
		public HonorAdapter(List<Honor> honorList) {
			// Substituting an empty list lets getCount return 0 instead of failing on a null honor
			// list.
			m_HonorList = honorList == null ? new ArrayList<Honor>() : honorList;
			// Items are square: the height reuses the px72 width.
			m_ItemWidth = m_Context.getResources().getDimensionPixelOffset(R.dimen.px72);
			m_ItemHeight = m_ItemWidth;
			m_Padding = m_Context.getResources().getDimensionPixelOffset(R.dimen.px5);
		}
		
		@Override
		public int getCount() {
			return m_HonorList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_HonorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a fresh view on every call; convertView is not reused.
			Honor honor = m_HonorList.get(position);
			MKNetImageView honorView = new MKNetImageView(m_Context);
			honorView.setImageResource(R.drawable.common_rectangle_loading);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(m_ItemWidth, m_ItemHeight);
			honorView.setLayoutParams(params);
			honorView.setPadding(m_Padding, m_Padding, m_Padding, m_Padding);
			honorView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// Picasso keeps the loading placeholder in place until the small image arrives, then
			// replaces it.
			Picasso.with(m_Context).load(honor.getSmallImageUrl()).placeholder(R.drawable.common_rectangle_loading).into(honorView);
			
			// Status 1 draws the badge at 30% opacity; any other status leaves it fully opaque.
			if (honor.getHonorStatus() == 1) {
				honorView.setAlpha(0.3f);
			}
			
			return honorView;
		}
		
		private Bitmap addBlackToImage(Bitmap source) {
			Bitmap alterBitmap = Bitmap.createBitmap(source.getWidth(),source.getHeight(), source.getConfig());
			Canvas canvas = new Canvas(alterBitmap);		
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);		
			canvas.drawBitmap(source, new Matrix(), paint);
			paint.setAlpha(50);		
			canvas.drawPaint(paint);
			return alterBitmap;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// A focused grid shows the translucent selector; an unfocused one gets a transparent
			// selector, so no item looks highlighted.
			if (hasFocus) {
				m_UserHonorGridView.setSelector(R.drawable.translucent_background_select);
			} else {
				m_UserHonorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			}
			
			if (focusChangeListener != null) {
				focusChangeListener.onFocusChange(v, hasFocus);
			}
		}
	}
}
