/*
 * Shows one user's profile and a paged list of that user's shared songs. onCreate reads the user
 * id from the intent, wires the views, then starts the song-list query and the user-info query.
 * Each query answers later through the onMsgNotify callbacks, which post to m_Handler. The handler
 * routes by token: song data goes to showData, user info to showUserInfo, and follow or unfollow
 * failures to the follow label. Paging state lives in currentPage (zero-based) and sizetotalPage;
 * showPrePage and showNextPage move it and reload through showData.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.MKNetImageView;
import com.belnolia.LoudSpeakerKaraoke.customview.MKUserLevelView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UserInfoQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.Honor;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.domain.UserItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.model.SpecialColumnEntity;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKButton;
import com.belnolia.LoudSpeakerKaraoke.widget.MKGridView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ActivityWorks extends BaseActivity implements MyListener
{
	protected static final String TAG = "SongSearchActivity";
	/**
	 * Static, so one value is shared by every instance; onCreate sets it from the needfinish extra
	 * and onDestroy clears it.
	 */
	public static boolean m_IsNeedFinish = false;
	private MKTextView m_NickNameView;
	private MKButton m_SubscribeButton;
	private MKNetImageView m_HeaderImageView;
	private MKTextView m_FansView;// 粉丝数
	private MKTextView m_FlowerView;// 小花数
	private MKTextView m_ExpView;// 经验值
	private MKUserLevelView m_UserLevelView; // 等级
	private MKTextView m_DuetCountView, m_AttentionCountView;
	private UserItem m_UserItem;
	private Context m_Context;
	private HonorAdapter m_HonorAdapter;
	/**
	 * Latest page returned by m_Query; showData casts its elements to ShareSongItem, and it is
	 * null while that page is still loading.
	 */
	private List<Object> m_SongList;
	private ShareSongQuery m_Query;
	private long m_UserId;
	private boolean m_IsFollowd;

	private MKGridView m_HonorGridView;

	private View chorusLaunchedBlock, hisAttentionViewBlock;

	private MKSpecialList specialList;

	/**
	 * These three tokens tell apart, in m_Handler, the answers of the song-list, user-info and
	 * follow queries; each query is built with one of them.
	 */
	private final String SONG_LIST_TOKEN = "song_list";
	private final String USERINFO_TOKEN = "userinfo";
	private final String OPERAUSERINFO_TOKEN = "opera_userinfo";
	private UserInfoQuery m_OperaUserInfoQuery;
	/**
	 * Rows per page, passed both to the list widget and to the song query.
	 */
	private final int LIST_PAGE_SIZE = 8;
	/**
	 * Page count reported by the query after the last loaded page. It stays 0 until showData has
	 * run once, so before then showNextPage goes 0 to 1, finds 1 >= 0, and falls back to page 0.
	 */
	private int sizetotalPage;
	/**
	 * Zero-based page index; the list widget is given currentPage + 1.
	 */
	private int currentPage = 0;
	private UserInfoQuery m_UserQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_works);


		this.setId(MKActivityManager.FormID_ActivityWorks);

		m_Context = this;
		Intent intent = getIntent();
		// Without a userId extra, the screen shows the id held in UserUtil.m_UserId.
		m_UserId = intent.getLongExtra("userId", UserUtil.m_UserId);
		m_IsNeedFinish = intent.getBooleanExtra("needfinish", false);
		m_OperaUserInfoQuery = new UserInfoQuery(this, this, OPERAUSERINFO_TOKEN);
		
		// initViews must come first: initQuery calls specialList.showProgress and showUserInfo
		// writes to the views, and both are null until they are looked up there.
		initViews();
		initQuery();
		initUserQuery();
	}

	@Override
	protected void onDestroy()
	{
		m_IsNeedFinish = false;
		// Drops queued messages and delayed reloads that have not yet been handled.
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initUserQuery()
	{
		m_UserQuery = new UserInfoQuery(this, this, USERINFO_TOKEN);
		m_UserItem = m_UserQuery.getUserInfo(m_UserId);
		showUserInfo(true);
	}

	/**
	 * With getNew true it calls m_GetUserItem, otherwise getUserInfo; either way the views are
	 * then filled from getUserInfo. When that gives null, the honor grid gets twelve entries that
	 * all point to the same empty Honor; otherwise the user's own honor list replaces them.
	 */
	private void showUserInfo(boolean getNew)
	{
		if (getNew) {
			m_UserItem = m_UserQuery.m_GetUserItem(m_UserId, 1);
		} else {
			m_UserItem = m_UserQuery.getUserInfo(m_UserId);
		}
		m_UserItem = m_UserQuery.getUserInfo(m_UserId);
		List<Honor> list = new ArrayList<Honor>();

		Honor honor = new Honor();
		list.add(honor);
		list.add(honor);
		list.add(honor);
		list.add(honor);
		list.add(honor);
		list.add(honor);
		list.add(honor);
		list.add(honor);
		list.add(honor);
		list.add(honor);
		list.add(honor);
		list.add(honor);

		if (m_UserItem != null)
		{
			m_HeaderImageView.setImageFromNetUrl(m_UserItem.getM_PhotoUrl(), m_UserItem.getM_PhotoMd5(), null, null);
			m_NickNameView.setText(m_UserItem.getM_UserName());
			m_UserLevelView.initLevelView(m_UserItem.getM_Level());
			// Only a followed value of exactly 1 counts as followed; any other value shows the
			// follow label.
			if (m_UserItem.getM_Followed() == 1)
			{
				setFollow(true);
			} else
			{
				setFollow(false);
			}
			m_FansView.setText(m_UserItem.getM_Fans() + "");
			m_FlowerView.setText(m_UserItem.getM_Flowers() + "");
			m_ExpView.setText(m_UserItem.getM_Experience() + "");
			m_DuetCountView.setText(m_UserItem.getM_ToBeDuetCount() + "");
			m_AttentionCountView.setText(m_UserItem.getM_Follows() + "");
			list = m_UserItem.getM_Honor();
		}

		// The adapter is built on the first call only; later calls swap its list and redraw the
		// grid.
		if (m_HonorAdapter == null)
		{
			m_HonorAdapter = new HonorAdapter(list);
			m_HonorGridView.setAdapter(m_HonorAdapter);
		} else
		{
			m_HonorAdapter.notifyChanged(list);
		}

	}

	private void initViews()
	{
		m_HeaderImageView = (MKNetImageView) findViewById(R.id.header);
		m_NickNameView = (MKTextView) findViewById(R.id.nick_name);
		m_SubscribeButton = (MKButton) findViewById(R.id.subscribe);
		m_SubscribeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The label flips as soon as the request is sent, without waiting for the reply.
				if (m_IsFollowd)
				{
					m_OperaUserInfoQuery.m_Unfollow(m_UserId);
					setFollow(!m_IsFollowd);
				} else
				{
					m_OperaUserInfoQuery.m_Follow(m_UserId);
					setFollow(!m_IsFollowd);
				}
			}
		});
		m_FansView = (MKTextView) findViewById(R.id.fans);
		m_FlowerView = (MKTextView) findViewById(R.id.flowers);
		m_ExpView = (MKTextView) findViewById(R.id.exp);

		m_UserLevelView = (MKUserLevelView) findViewById(R.id.user_level);

		m_DuetCountView = (MKTextView) findViewById(R.id.hechang_count);
		m_AttentionCountView = (MKTextView) findViewById(R.id.attention_count);
		m_HonorGridView = (MKGridView) findViewById(R.id.honor_gridview);
		m_HonorGridView.setFocusable(false);

		chorusLaunchedBlock = findViewById(R.id.chorus_launched);
		hisAttentionViewBlock = findViewById(R.id.his_attention);

		chorusLaunchedBlock.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ActivityWorks.this,
						ActivityChorusLaunched.class);
				intent.putExtra("userId", m_UserId);
				startActivity(intent);
			}
		});

		hisAttentionViewBlock.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ActivityWorks.this,
						ActivityAttention.class);
				intent.putExtra("userId", m_UserId);
				startActivity(intent);
			}
		});

		specialList = (MKSpecialList) findViewById(R.id.specialList);
		specialList.setSelector(R.drawable.yellow_border_view);
		specialList.setColumnCount(4, false);
		specialList.setListParam(R.dimen.px1290, R.dimen.px735);
		specialList.setTitle("歌曲名称", "成绩", "人气", "时间");
		specialList.setTitleGaps(R.dimen.px45, R.dimen.px26, R.dimen.px138,
				R.dimen.px150);
		specialList.setColumnWidth(R.dimen.px617, R.dimen.px214, R.dimen.px214);
		specialList.setSizePerPage(LIST_PAGE_SIZE);
		// Columns 1 and 3 are marked special; showData fills exactly those two indexes with
		// SpecialColumnEntity objects.
		specialList.setSpecialColumn(1, 2);
		specialList.setSpecialColumn(3, 1);
		specialList.gernate();

		specialList
				.setOnItemFocusChangeListener(new MKSpecialList.OnItemFocusChangeListener()
				{

					@Override
					public void onMItemFocusChanged(View v, boolean hasFocus,
							int lastPostion)
					{
						// A yellow border marks the selected row while the list has focus, and a
						// dark gray one otherwise.
						if (hasFocus)
						{
							specialList
									.setSelector(R.drawable.yellow_border_view);
						} else
						{
							specialList
									.setSelector(R.drawable.dark_gray_border_view);
						}
					}
				});

		// Arrow clicks and page-turn events both lead to the same two paging methods.
		specialList.setOnArrowClickedListener(new MKSpecialList.OnArrowClickedListener()
		{
			@Override
			public void onPreClicked()
			{
				showPrePage();
			}

			@Override
			public void onNextClicked()
			{
				showNextPage();
			}
		});
		specialList.setTurnPageListener(new MKSpecialList.TurnPageListener()
		{
			@Override
			public void turnPrePage()
			{
				showPrePage();
			}

			@Override
			public void turnNextPage()
			{
				showNextPage();
			}
		});
	}

	// 上一页
	private void showPrePage()
	{
		// Stepping back from page 0 gives -1. That is reset to 0 and only hides the progress. Any
		// other page is reloaded through showData.
		currentPage--;
		if (currentPage < 0)
		{
			currentPage = 0;
			specialList.hideProgress();
		} else
		{
			Log.i(TAG, "currentPage:" + currentPage);
			showData();
		}
	}

	// 下一页
	private void showNextPage()
	{
		// Going past the last page clamps to sizetotalPage - 1, never below 0. sizetotalPage is only set once
		// showData has loaded a page.
		currentPage++;
		Log.i(TAG, "currentPage:" + currentPage);
		// With sizetotalPage 3 and currentPage 2, the step gives 3, which is reset to 2.
		if (currentPage >= sizetotalPage)
		{
			currentPage = Math.max(sizetotalPage - 1, 0);
			specialList.hideProgress();
		} else
		{
			showData();
		}
	}

	private void initQuery()
	{
		// Requests the first page. Null means the data is not there yet, so the list shows its
		// progress and showData runs once DATA_READY arrives with SONG_LIST_TOKEN.
		m_Query = new ShareSongQuery(ActivityWorks.this,
				ActivityWorks.this, 4, "", LIST_PAGE_SIZE, m_UserId, 0, 0,
				SONG_LIST_TOKEN);
		m_SongList = m_Query.getOnePage(currentPage);
		if (m_SongList == null)
		{
			specialList.showProgress();
		}
	}

	/**
	 * Row buffer reused for the list widget; each showData clears it and fills it again.
	 */
	private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>();

	private void showData()
	{
		// The list is emptied first, so while a page is loading it shows no rows from the previous
		// page.
		commonListEntities.clear();
		specialList.setData(commonListEntities);

		m_SongList = m_Query.getOnePage(currentPage);
		// Null means the page is still loading; showData is called again when DATA_READY arrives
		// with SONG_LIST_TOKEN.
		if (m_SongList == null) {
			return;
		}
		specialList.hideProgress();
		for (int i = 0; i < m_SongList.size(); i++)
		{
			CommonListEntity commonListEntity = new CommonListEntity();
			ShareSongItem shareSongItem = (ShareSongItem) m_SongList.get(i);
			// The columns follow the titles set in initViews: name, score, popularity, time.
			List<String> strings = new ArrayList<String>();
			strings.add(shareSongItem.getM_SongName());
			strings.add(shareSongItem.getM_Score() + "");
			strings.add(shareSongItem.getM_PlayeTimes() + "");
			// The cast comes before the multiply, so the product is computed as a long; 86400
			// becomes 86400000 before it is formatted as month.day.
			strings.add(CommonUtil.getFormatTime(
					"M.dd", ((long) shareSongItem.getM_Time()) * 1000)
					+ "");
			commonListEntity.setColStrings(strings);

			SpecialColumnEntity specialColumnEntity = new SpecialColumnEntity();
			specialColumnEntity.setImageType(2);
			List<Integer> resIds = new ArrayList<Integer>();
			// The MV icon goes into column 1 only when the flag is exactly 1. A competitor flag of
			// 1 also gives the row a rank taken from getM_Alter.
			if (shareSongItem.getM_MvFlag() == 1)
			{
				resIds.add(R.drawable.common_mv_flag);
			}
			if (shareSongItem.getM_CompetitorFlag() == 1)
			{
				commonListEntity.setHasRank(true);
				commonListEntity.setRankValue(shareSongItem.getM_Alter());
			}
			specialColumnEntity.setResId(resIds);
			commonListEntity.addSpecialColEntity(1, specialColumnEntity);

			SpecialColumnEntity specialColumnEntity1 = new SpecialColumnEntity();
			specialColumnEntity1.setImageType(2);
			List<Integer> resIds1 = new ArrayList<Integer>();
			// The crown goes into column 3 only when the title flag is 1; otherwise that column
			// gets an empty icon list.
			if (shareSongItem.getM_TitleFlag() == 1)
			{
				resIds1.add(R.drawable.icon_crown);
			}
			specialColumnEntity1.setResId(resIds1);
			commonListEntity.addSpecialColEntity(3, specialColumnEntity1);

			commonListEntity.setSongIndex(shareSongItem.getM_SongIndex());
			commonListEntity.setShareSongIndex(shareSongItem
					.getM_ShareSongIndex());
			commonListEntity.setShareSongUrl(shareSongItem.getM_Url());
			commonListEntity.setDataIndex(shareSongItem.getM_DataIndex());

			commonListEntities.add(commonListEntity);
		}
		// The page count and the one-based page label are refreshed after every load; currentPage
		// 0 shows as page 1.
		sizetotalPage = m_Query.GetPageCount();
		specialList.setTotalPage(sizetotalPage);
		specialList.setCurrentPage(currentPage + 1);
		specialList.notifyDataChanged(commonListEntities);
	}

	/**
	 * Keeps m_IsFollowd and the button label in step; the label names what the next click will do.
	 */
	private void setFollow(boolean isFollow)
	{
		m_IsFollowd = isFollow;
		if (isFollow)
		{
			m_SubscribeButton.setText("取消关注");
		} else
		{
			m_SubscribeButton.setText("关注");
		}
	}

	/**
	 * Feeds the honor grid: one square image per Honor, sized from px60 with px5 padding.
	 */
	private final class HonorAdapter extends BaseAdapter
	{
		private final String CACHE = null;
		private List<Honor> m_HonorList;
		private int m_ItemWidth;
		private int m_ItemHeight;
		private int m_Padding;

		public HonorAdapter(List<Honor> m_HonorList)
		{
			this.m_HonorList = m_HonorList;
			m_ItemWidth = m_Context.getResources().getDimensionPixelOffset(
					R.dimen.px60);
			m_ItemHeight = m_ItemWidth;
			m_Padding = m_Context.getResources().getDimensionPixelOffset(
					R.dimen.px5);
		}

		public void notifyChanged(List<Honor> m_HonorList)
		{
			// Keeps the given list reference rather than a copy, then redraws the grid.
			this.m_HonorList = m_HonorList;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return m_HonorList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return m_HonorList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Honor honor = m_HonorList.get(position);
			MKNetImageView view;
			// Builds a new image view for every position; convertView is not reused.
			view = new MKNetImageView(m_Context);
			// 设置一个默认的显示
			view.setImageResource(R.drawable.common_rectangle_loading);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					m_ItemWidth, m_ItemHeight);
			view.setLayoutParams(params);
			view.setPadding(m_Padding, m_Padding, m_Padding, m_Padding);
			view.setScaleType(ImageView.ScaleType.FIT_XY);

			// 显示图片
			Picasso.with(m_Context).load(honor.getSmallImageUrl())
					.placeholder(R.drawable.common_rectangle_loading).into(view);
			// Status 1 draws the honor at 30% opacity; every other status is fully opaque.
			if (honor.getHonorStatus() == 1)
			{
				view.setAlpha(0.3f);
			}
			return view;
		}

	}

	@Override
	public void onMsgNotify(int info)
	{
		Log.i(TAG, String.format("onMsgNotify %d", info));
		// Splits a packed int: the top byte becomes the message id and the low 24 bits the
		// payload, so 0x03000005 gives what 3 and obj 5. No token is attached, so DATA_READY or
		// RELOAD sent from here matches no token branch in handleMessage.
		int lparam = info & 0x00ffffff;
		int hparam = (info & 0xff000000) >> 24;
		try
		{
			Message msg = new Message();
			msg.what = hparam;
			msg.obj = lparam;
			m_Handler.sendMessage(msg);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onMsgNotify(int hparam, Object obj, String token)
	{
		try
		{
			// Puts the sender's token in the message data so handleMessage can tell which query
			// answered.
			Bundle bundle = new Bundle();
			bundle.putString("token", token);
			Message msg = new Message();
			msg.what = hparam;
			msg.obj = obj;
			msg.setData(bundle);
			m_Handler.sendMessage(msg);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can touch
	 * views. Both onMsgNotify overloads send to it.
	 */
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String token = msg.getData().getString("token");
			switch (msg.what)
			{
			case MSG_ID_ERROR_STRING:
				MKToast.makeText_2(ActivityWorks.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_ID_ERROR_CODE:
				String ret = UrlControl.GetErrorString(msg.obj.toString());
				// Shows a toast only when the code maps to non-blank text.
				if (ret.trim().length() > 0)
				{
					MKToast.makeText_2(ActivityWorks.this, ret.trim(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_ID_DATA_READY:
				if (SONG_LIST_TOKEN.equals(token))
				{
					showData();
				}else if(USERINFO_TOKEN.equals(token)){
					showUserInfo(false);
				}else if(OPERAUSERINFO_TOKEN.equals(token)){
				}
				break;
			// A query failed. The song list shows a toast and reloads after 10 s. The user info is
			// requested again after 10 s without a toast. A failed follow or unfollow flips the
			// label back and shows a toast.
			case MSG_ID_RELOAD:
				if (SONG_LIST_TOKEN.equals(token))
				{
					errorReload();
					m_Handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							showData();
						}
					}, DELAY_TO_RELOAD);
				}else if(USERINFO_TOKEN.equals(token)){
					m_Handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							showUserInfo(true);
						}
					}, DELAY_TO_RELOAD);
				}else if(OPERAUSERINFO_TOKEN.equals(token)){
					setFollow(!m_IsFollowd);
					errorNoReload();
				}
				break;
			default:
				break;
			}
		}
	};
}
