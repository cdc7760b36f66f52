/*
 * Lists singers in a paged grid of 12, filtered either by a category picked on the left indicator
 * (male, female, group) or by a string typed on the on-screen keyboard. Each filter change builds
 * a new SingerQuery and reads its page count into sizetotalPage. It then calls showData, which
 * turns the current page of SingerItem objects into SingerEntity objects for the grid and updates
 * the page indicator. currentType, currentSearchedStr and currentPage are shared by the listeners,
 * the paging methods and onStart, which rebuilds the active query without resetting the page.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belnolia.LoudSpeakerKaraoke.customview.MKKeyboard;
import com.belnolia.LoudSpeakerKaraoke.customview.MKLeftIndicator;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.FixedGridView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKPageIndicator;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SingerQuery;
import com.belnolia.LoudSpeakerKaraoke.domain.SingerItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.SingerEntity;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据歌手查找
 */

public class ActivitySongBySinger extends BaseActivity {

	/**
	 * @Fields m_Query : 数据查询引擎
	 */
	private SingerQuery m_Query;

	/**
	 * @Fields m_SingerList : 查询结果集合
	 */
	private List<Object> m_SingerList;

	protected static final String TAG = "SongBySingerActivity";

	/**
	 * @Fields keyboard : 键盘自定义视图
	 */
	private MKKeyboard keyboard;

	/**
	 * @Fields fixedGridView :显示歌星的GridView
	 */
	private FixedGridView fixedGridView;
	/**
	 * @Fields singerEntities :歌星的统计属性的集合
	 */
	private List<SingerEntity> singerEntities = new ArrayList<SingerEntity>();

	/**
	 * @Fields currentPage ：当前显示的页码
	 */

	private int currentPage = 0;

	/**
	 * @Fields indicator : 页码显示指示器
	 */
	private MKPageIndicator indicator;

	/**
	 * @Fields tv_hintText : 提示信息
	 */
	private MKTextView tv_hintText;

	/**
	 * @Fields LIST_PAGE_SIZE : 页最大的长度
	 */
	private final int LIST_PAGE_SIZE = 12;

	/**
	 * 0 on creation (all singers), 1 male, 2 female, 3 group, 4 keyboard search; it picks the noun
	 * in the empty-result hint and decides where the grid's left key sends focus.
	 */
	private int currentType;

	/**
	 * @Fields currentSearchedStr : 当前搜索的字符
	 */
	private String currentSearchedStr;

	/**
	 * @Fields sizetotalPage ：当前一共多少页
	 */
	private int sizetotalPage;

	/**
	 * 
	 * @Fields 显示歌星的视图
	 */
	private View contentBlock;

	/**
	 * @Fields 标题
	 */
	private MKTextView tv_Top;

	/**
	 * @Fields singerTypeView : 歌星类型
	 */
	private MKLeftIndicator singerTypeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_song_by_singer);
		// initQuery(0) also turns a null currentSearchedStr into "", so the first onStart takes
		// its search branch and rebuilds the same all-singers list through initQuerySearch(""),
		// which sets the title that case 0 leaves untouched.
		currentType = 0;

		// Views are looked up first because the query path writes to the title, grid, hint and
		// indicator.
		initViews();
		initFixedGridView();
		initQuery(currentType, true);

		MyLog.i(TAG, "oncreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyLog.i(TAG, "onStart");

		if (currentType > 0 && currentType < 4) {
			initQuery(currentType, false);
		} else {
			if (currentSearchedStr != null) {
				initQuerySearch(currentSearchedStr);
			}
		}
	}

	private void initViews() {
		singerTypeView = (MKLeftIndicator) findViewById(R.id.singer_type);

		fixedGridView = (FixedGridView) findViewById(R.id.fixedGridView);
		contentBlock = findViewById(R.id.contentBlock);

		tv_hintText = (MKTextView) findViewById(R.id.hintText);
		indicator = (MKPageIndicator) findViewById(R.id.indicator);

		indicator.setOnArrowClickedListener(new MKPageIndicator.OnArrowClickedListener() {

			@Override
			public void onPreClicked() {
				showPre();
			}

			@Override
			public void onNextClicked() {
				showNext();
			}
		});

		singerTypeView.setTipString("男歌星", "女歌星", "组合");
		singerTypeView.setOnMItemChanged(new MKLeftIndicator.OnMItemChanged() {

			@Override
			public void itemChanged(int p) {
				// The category changes only while the grid reports categoryCanGetFocus; otherwise
				// the indicator's highlight is cleared and the list stays. Positions 0, 1 and 2
				// become currentType 1, 2 and 3. initQuery reuses currentSearchedStr, so after
				// searching "A", position 1 ends with the title 首字母"A"的女歌星, replacing the plain
				// label set here.
				if (fixedGridView.categoryCanGetFocus()) {
					switch (p) {
					case 0:
						tv_Top.setText("男歌星");
						currentType = 1;
						initQuery(currentType, true);
						break;
					case 1:
						tv_Top.setText("女歌星");
						currentType = 2;
						initQuery(currentType, true);
						break;
					case 2:
						tv_Top.setText("组合");
						currentType = 3;
						initQuery(currentType, true);
						break;
					default:
						break;

					}
				} else {
					singerTypeView.clearStyle();
				}
			}
		});

		tv_Top = (MKTextView) findViewById(R.id.textViewTop);
		keyboard = (MKKeyboard) findViewById(R.id.keyboard);
		keyboard.setTipText(R.string.search_singer_text);

		keyboard.setFocusObj(new MKKeyboard.OnKeyboardFocus() {

			@Override
			public void hasFocus() {
				singerTypeView.clearStyle();

				// hasFocus switches to search mode with the keyboard's current text; page and
				// indicator are zeroed first because initQuerySearch reads currentPage without
				// resetting it.
				currentType = 4;

				indicator.setTotalPage(0);
				indicator.setCurrentPage(0);
				currentPage = 0;
				currentSearchedStr = keyboard.getKeyboardResultText();
				initQuerySearch(currentSearchedStr);
			}
		});

		keyboard.initKeyboard(false, new MKKeyboard.OnKeyboardClick() {

			@Override
			public void search(String result) {
				MyLog.i(TAG, "搜索字符串：" + result);

				currentType = 4;

				indicator.setTotalPage(0);
				indicator.setCurrentPage(0);
				currentPage = 0;
				currentSearchedStr = result;
				initQuerySearch(result);
			}

			@Override
			public void clear() {
			}
		});

		keyboard.setOnDpadUpLoseFocusListener(new MKKeyboard.OnDpadUpLoseFocusListener() {

			@Override
			public void onDpadUpLoseFocus() {
				singerTypeView.requestFocus();
			}
		});

		fixedGridView.setOnLeftKeyListener(new FixedGridView.OnLeftKeyListener() {

			@Override
			public void onLeftKeyPressed() {
				// Focus returns to the control that produced the list: the category indicator for
				// types 1 to 3, the keyboard for the initial list and searches.
				if (currentType > 0 && currentType < 4) {
					singerTypeView.requestFocus();
				} else {
					keyboard.requestFocusKeyboard();
				}
			}
		});

	}

	private void initFixedGridView() {

		fixedGridView.genarate(1);
		fixedGridView.setOnMItemClickListener(new FixedGridView.OnMItemClickListener() {

			@Override
			public void onMItemClicked(View v, int p) {

				Intent intent = new Intent(ActivitySongBySinger.this,
						ActivitySongList.class);
				// The tag, unboxed to int, indexes singerEntities, which showData refills with the
				// shown page only; the cast needs SingerEntity to be Serializable or it throws
				// ClassCastException.
				intent.putExtra("SINGER_ENTITY", (Serializable) singerEntities
						.get((int) v.getTag()));
				startActivity(intent);
			}
		});

		fixedGridView.setOnTurnPageListener(new FixedGridView.OnTurnPageListener() {

			@Override
			public void turnPrePage() {
				showPre();
			}

			@Override
			public void turnNextPage() {
				showNext();
			}
		});

	}

	private void showPre() {
		currentPage--;
		// Below page 0 the index is clamped and nothing reloads, so stepping back on the first
		// page changes nothing.
		if (currentPage < 0) {
			currentPage = 0;
		} else {
			m_SingerList = m_Query.getOnePage(currentPage);
			showData();
		}
	}

	private void showNext() {
		currentPage++;
		// Past the last page the index is pulled back without a reload; e.g. with 3 pages, page 2
		// becomes 3, then max(2, 0) = 2. With 0 pages it settles at 0.
		if (currentPage >= sizetotalPage) {
			currentPage = Math.max(sizetotalPage - 1, 0);
		} else {
			MyLog.i(TAG, "currentPage:" + currentPage);
			m_SingerList = m_Query.getOnePage(currentPage);
			showData();
		}
	}

	private void initQuerySearch(String str) {

		if ("".equals(str)) {
			tv_Top.setText("所有歌星");
		} else {
			// The title uses currentSearchedStr rather than str; the callers set it to str first.
			// Query type 10 is the all-singers type initQuery uses, here filtered by str.
			tv_Top.setText("首字母\"" + currentSearchedStr + "\"的歌星");
		}
		// This reads currentPage as it is and never resets it. The keyboard callers zero the
		// indicator and currentPage before a new search.
		m_Query = new SingerQuery(ActivitySongBySinger.this, null, 10, str, LIST_PAGE_SIZE, "");

		sizetotalPage = m_Query.GetPageCount();
		m_SingerList = m_Query.getOnePage(currentPage);

		// When no page comes back the query is asked to post a loading notice; showData still runs
		// and, if the page is still missing, shows the empty-result hint.
		if (m_SingerList == null) {
			m_Query.myControlUART(MyListener.MSG_ID_SHOW_INFO, "loading");
		}

		showData();
	}

	/**
	 * 
	 * @param type
	 *            0 所有歌星 1 男歌星 2 女歌星 3 组合
	 */
	private void initQuery(int type, boolean isResetPage) {
		MyLog.i(TAG, "initQuery");

		if (isResetPage) {
			currentPage = 0;
		}

		// Null is normalized to "" so the query filter and the hint text get an empty string.
		boolean isNullOrKong = ("".equals(currentSearchedStr) || null == currentSearchedStr);

		if (isNullOrKong) {
			currentSearchedStr = "";
		}

		// Query type per category: 0 → 10 with no filter, 1 → 7, 2 → 8, 3 → 9, the last three
		// filtered by currentSearchedStr. Other values leave m_Query as it was.
		switch (type) {
		case 0:
			m_Query = new SingerQuery(ActivitySongBySinger.this, null, 10, "",
					LIST_PAGE_SIZE, "");
			break;
		case 1:
			m_Query = new SingerQuery(ActivitySongBySinger.this, null, 7, currentSearchedStr,
					LIST_PAGE_SIZE, "");
			if (isNullOrKong) {
				tv_Top.setText("男歌星");
			} else {
				tv_Top.setText("首字母\"" + currentSearchedStr + "\"的男歌星");
			}
			break;
		case 2:
			m_Query = new SingerQuery(ActivitySongBySinger.this, null, 8, currentSearchedStr,
					LIST_PAGE_SIZE, "");
			if (isNullOrKong) {
				tv_Top.setText("女歌星");
			} else {
				tv_Top.setText("首字母\"" + currentSearchedStr + "\"的女歌星");
			}
			break;
		case 3:
			m_Query = new SingerQuery(ActivitySongBySinger.this, null, 9, currentSearchedStr,
					LIST_PAGE_SIZE, "");
			if (isNullOrKong) {
				tv_Top.setText("组合");
			} else {
				tv_Top.setText("首字母\"" + currentSearchedStr + "\"的组合");
			}
			break;
		default:
			break;
		}

		sizetotalPage = m_Query.GetPageCount();

		m_SingerList = m_Query.getOnePage(currentPage);
		if (m_SingerList == null) {
			showProgress();
		}
		showData();

	}

	/**
	 * 显示相应页码的数据
	 */
	private void showData() {
		hideProgress();

		// Cleared first so singerEntities holds only the shown page, matching the click handler's
		// tag index.
		singerEntities.clear();
		m_SingerList = m_Query.getOnePage(currentPage);
		// A missing or empty page hides the grid and shows a hint from the search string and type;
		// e.g. type 2 with "B" gives 没有首字母为"B"的女歌星哦 and 请重新搜索试试 on the next line. Type 0 adds no
		// noun; the indicator is left unchanged.
		if (m_SingerList == null || m_SingerList.size() == 0) {

			contentBlock.setVisibility(View.GONE);
			tv_hintText.setVisibility(View.VISIBLE);

			String tipInfoString = "没有首字母为\"" + currentSearchedStr + "\"的";
			switch (currentType) {
			case 1:
				tipInfoString += "男歌星";
				break;
			case 2:
				tipInfoString += "女歌星";
				break;
			case 3:
				tipInfoString += "组合";
				break;
			case 4:
				tipInfoString += "歌手";
				break;
			default:
				break;
			}

			tipInfoString += "哦\n请重新搜索试试";
			tv_hintText.setText(tipInfoString);
		} else {
			contentBlock.setVisibility(View.VISIBLE);
			tv_hintText.setVisibility(View.GONE);

			for (int i = 0; i < m_SingerList.size(); i++) {
				SingerItem item = (SingerItem) m_SingerList.get(i);
				SingerEntity se = new SingerEntity();

				se.setImageUrl(item.getM_SingerImgUrl());
				se.setSingerName(item.getM_SingerName());
				se.setSingerId(item.getM_SingerInex());
				singerEntities.add(se);
			}

			MyLog.i(TAG,
					"singerEntities-0 :" + singerEntities.get(0).getSingerName());

			fixedGridView.fillDataSinger(singerEntities);

			sizetotalPage = m_Query.GetPageCount();
			indicator.setTotalPage(sizetotalPage);
			// The indicator is 1-based, so page index 0 shows as page 1.
			indicator.setCurrentPage(currentPage + 1);
		}
	}

}
