/*
 * Builds a paged song list widget from stacked children: an optional header row of column titles,
 * a focus-driven SpecialListView, a "current / total" page indicator and a hidden no-data message.
 * Callers first configure it through the setters (list size, page size, column count, widths,
 * titles, gaps and column kinds), then call gernate or gernateNoneHeader, and then feed one page
 * of CommonListEntity rows at a time through setData or notifyDataChanged. Each row view is built
 * once per position into a cache the size of one page, and its cells are found again through
 * string tags made from the row position and column index. Selecting a row enlarges its text,
 * shrinks the previous row and reveals that row's IconView, whose handler adds, tops, deletes or
 * plays the song identified by currentDataIndex through the current MKQuery. Clicks also start
 * playback or open a singer's song list, depending on the id of the hosting activity.
 */
package com.belnolia.LoudSpeakerKaraoke.customview.dzh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.ActivityOwnSong;
import com.belnolia.LoudSpeakerKaraoke.ActivityOwnSongHalf;
import com.belnolia.LoudSpeakerKaraoke.ActivityPlayerKK;
import com.belnolia.LoudSpeakerKaraoke.ActivitySongList;
import com.belnolia.LoudSpeakerKaraoke.ActivityWorks;
import com.belnolia.LoudSpeakerKaraoke.BaseActivity;
import com.belnolia.LoudSpeakerKaraoke.GlobalVar;
import com.belnolia.LoudSpeakerKaraoke.IMKPlayerInterface;
import com.belnolia.LoudSpeakerKaraoke.MKActivityPlayerInterface;
import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.adapter.ArrayListAdapter;
import com.belnolia.LoudSpeakerKaraoke.dataservice.MKQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.NetSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SearchQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SearchSongSingerQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SongQuery;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.model.SpecialColumnEntity;
import com.belnolia.LoudSpeakerKaraoke.module.MKUdpService;
import com.belnolia.LoudSpeakerKaraoke.util.ValueUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;
import com.belnolia.servercase.service.UdpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MKSpecialList extends LinearLayout {
    private final String TAG = "MKSpecialList";

    /**
     * Rows of the page currently shown; setData replaces it, and the boolean-only
     * notifyDataChanged re-sends it to the adapter.
     */
    private List<CommonListEntity> dataList = new ArrayList<CommonListEntity>();

    private SpecialListView listView;
    private LinearLayout headBlock;
    private LinearLayout indicatorBlock;
    private LinearLayout noDataBlock;
    /**
     * Pixel sizes filled by setListParam. Index 0 is the width and index 1 the height, used by
     * both the list and the loading dialog, so setListParam must run before createListView or
     * createLoadingDialog.
     */
    private int[] listParams;
    private int textSizeHeader; // 头部字号
    private int textSizeContent; // 内容字号
    /**
     * Applied to the line number and cells of the selected row and to the no-data text; every
     * other row uses textSizeContent.
     */
    private int textSizeScale; // 放大字号
    private int textColorContent;
    private int textColorHeader;
    private int paddingValue;// 垂直行间距
    private int horizonPaddingValue; // 水平padding
    private int headerBottomMargin;// 标题栏距离下面的距离
    /**
     * Maximum rows on one page. createListView passes it to SpecialListView, and MAdapter sizes
     * the row cache with it, so every adapter position must be below this value; set it before
     * gernate and setData.
     */
    private int sizePerPage = 9;
    /**
     * Animated image inside the loading dialog, kept so showProgress can restart its animation
     * each time the reused dialog is shown again.
     */
    private ImageView spaceshipImage;
    private OnMItemClickListener onMItemClickListener;
    private OnMItemSelectedChangedListener onMItemSelectedChangedListener;
    private OnItemFocusChangeListener onItemFocusChangeListener;
    /**
     * Created on the first showProgress call and reused by every later call.
     */
    private Dialog loadingDialog;

    private OnArrowClickedListener onArrowClickedListener;
    private TurnPageListener turnPageListener;

    /**
     * Per-position cache of row views. MAdapter fills it with plain View placeholders, getView
     * replaces each placeholder with a built row the first time that position is drawn, and
     * onSelectedChanged reads rows from here rather than from the ListView's children.
     */
    private List<View> convertViews = new ArrayList<View>();

    private MAdapter mAdapter;
    private MKTextView tv_currentPage;
    private MKTextView tv_totalPage;// 总页数
    private MKTextView tv_noData;
    private Context m_Context;

    private String hintString; // 没数据文字
    private int columnCount; // 总列数
    /**
     * Equals columnCount, or columnCount minus one when the last column is reserved for the
     * IconView; it sets the length of typeList entries, selectedViews and lastViews.
     */
    private int textColumnCount; // 文本列数
    private int[] headerGaps; // 标题栏之间的间距
    private int[] columnWidths;// 每列的宽度
    /**
     * Passed to IconView.gernate for every built row, so setIconViewType must come before the
     * first getView of a page.
     */
    private int iconViewType;
    private String[] titleStrings; // 标题文字

    /**
     * Message codes that the handler switches on when an icon action arrives.
     */
    public static final int TOP = 1;// 置顶
    public static final int DELETE = 2;// 删除
    public static final int RECORD = 3;
    public static final int ADD = 0; // 添加

    /**
     * Column kinds kept in typeList; createItemView builds an MKTextView, a LeftTextView or a
     * RightTextView cell according to them.
     */
    public static final int NORMAL_TEXT = 3; // 普通文本
    public static final int LEFT_TEXT = 2; // 左边是图标
    public static final int RIGHT_TEXT = 1; // 右边有一些小图标

    private int[] specialPosition;
    private boolean showIconColumn;

    private boolean hideHeader; // 是否隐藏标题
    private boolean hideLineNumber; // 是否隐藏行号

    /**
     * Row highlight drawable; setSelector can change it before the list exists, and createListView
     * applies it.
     */
    private int m_SelectorResId = R.drawable.dark_gray_border_view;

    /**
     * Cells of the currently selected row, indexed by text column; onSelectedChanged copies them
     * into lastViews so the next selection can shrink them back to normal size.
     */
    private View[] selectedViews;
    private View[] lastViews;
    private int currentPage;// 当前页
    private int totalPage; // 总页数
    /**
     * Kind of each text column in column order. setColumnCount appends one NORMAL_TEXT per text
     * column and setSpecialColumn overwrites entries, so setColumnCount must come first.
     */
    private List<Integer> typeList = new ArrayList<Integer>();
    /**
     * Counts how many text columns in typeList have the given kind; for example kinds [3, 2, 3]
     * give 2 for NORMAL_TEXT, 1 for LEFT_TEXT and 0 for RIGHT_TEXT, while any other value returns
     * -1.
     */
    private int getColumnTypeCount(int columnType) {
        int count = -1;
        switch (columnType) {
        case NORMAL_TEXT:
            count = 0;

            for (Integer integer : typeList) {
                if (integer == NORMAL_TEXT) {
                    count++;
                }
            }
            break;
        case RIGHT_TEXT:
            count = 0;
            for (Integer integer : typeList) {
                if (integer == RIGHT_TEXT) {
                    count++;
                }
            }
            break;
        case LEFT_TEXT:
            count = 0;
            for (Integer integer : typeList) {
                if (integer == LEFT_TEXT) {
                    count++;
                }
            }
            break;
        default:
            break;
        }

        return count;
    }

    /**
     * Every constructor only stores the context and loads default sizes and colours; no child view
     * exists until gernate or gernateNoneHeader runs.
     */
    public MKSpecialList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // m_Context is later cast to BaseActivity and Activity in the click and handler code, so
        // this view needs an activity context that extends BaseActivity.
        m_Context = context;
        init();
    }

    public MKSpecialList(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Context = context;
        init();
    }

    public MKSpecialList(Context context) {
        super(context);
        m_Context = context;
        init();
    }

    /**
     * Inflates the loading layout, starts its animation, sets the tip text and wraps it in a
     * cancelable Dialog sized by listParams[0] and listParams[1]. It also stores the inflated
     * image in spaceshipImage, replacing any earlier reference.
     */
    public Dialog createLoadingDialog(String msg) {

        View v = LayoutInflater.from(m_Context).inflate(
                R.layout.loading_dialog, null);

        spaceshipImage = (ImageView) v.findViewById(R.id.img);

        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                m_Context, R.anim.loading_animation);

        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        tipTextView.setText(msg);

        // This local shadows the field; showProgress stores the returned dialog in the field.
        Dialog loadingDialog = new Dialog(m_Context, R.style.loading_dialog);
        loadingDialog.setCancelable(true);

        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                listParams[0], listParams[1]));
        return loadingDialog;
    }

    /**
     * The message only matters when the dialog is first created; later calls reuse the existing
     * dialog and keep its original text.
     */
    public void showProgress(String message) {

        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog(message);
        }

        // Already showing: nothing is done, so repeated calls during a page turn do not restart
        // the animation.
        if (loadingDialog.isShowing()) {

        } else {
            loadingDialog.show();

            // Reloads the animation and restarts it on every fresh show of the reused dialog.
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                    m_Context, R.anim.loading_animation);

            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        }
    }

    /**
     * Behaves like showProgress(String) with an empty tip on first creation; the page-turn
     * callbacks use this form.
     */
    public void showProgress() {

        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog("");
        }

        if (loadingDialog.isShowing()) {

        } else {
            loadingDialog.show();

            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                    m_Context, R.anim.loading_animation);

            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        }
    }

    /**
     * Does nothing when no dialog has been created yet or it is already hidden.
     */
    public void hideProgress() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

    }

    /**
     * Loads the default text sizes, colours and paddings from resources; every constructor calls
     * it before any setter, so the create methods can rely on these values.
     */
    private void init() {
        setOrientation(VERTICAL);

        textSizeHeader = getResources().getDimensionPixelSize(
                R.dimen.px34);
        textSizeScale = getResources().getDimensionPixelSize(
                R.dimen.px44);
        // The cast truncates the fractional pixel value, while getDimensionPixelSize above rounds
        // it.
        textSizeContent = (int) getResources().getDimension(R.dimen.px36);

        textColorContent = this.getResources().getColor(R.color.white);
        textColorHeader = this.getResources().getColor(R.color.qian_white);// 白色

        paddingValue = (int) getResources().getDimension(R.dimen.px14);
        headerBottomMargin = (int) getResources()
                .getDimension(R.dimen.px26);
        horizonPaddingValue = (int) getResources().getDimension(
                R.dimen.px20);

    }

    /**
     * Set it before setCurrentPage, because the current page shows 0 while the total is 0.
     */
    public void setTotalPage(int totalPage) {
        // tv_totalPage exists only after createIndicator, so gernate or gernateNoneHeader must
        // have run.
        this.totalPage = totalPage;
        tv_totalPage.setText(String.valueOf(totalPage));
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;

        String s = String.valueOf(totalPage == 0 ? 0 : currentPage);
        tv_currentPage.setText(s);
    }

    /**
     * Each argument is 0, FILL_PARENT (-1), WRAP_CONTENT (-2) or a dimension resource id; the
     * first three are kept as they are and ids are resolved to pixels. For example (R.dimen.x,
     * WRAP_CONTENT) yields the resource's pixel size and -2.
     */
    public void setListParam(int... listParams) {

        this.listParams = new int[listParams.length];

        for (int i = 0; i < listParams.length; i++) {
            if (listParams[i] == 0) {
                this.listParams[i] = 0;
            } else if ((listParams[i] == LayoutParams.FILL_PARENT)
                    || (listParams[i] == LayoutParams.WRAP_CONTENT)) {
                this.listParams[i] = listParams[i];
            } else {
                this.listParams[i] = (int) getResources().getDimension(
                        listParams[i]);
            }
        }

    }

    /**
     * Takes effect only for lists and adapters created afterwards; see sizePerPage.
     */
    public void setSizePerPage(int _sizePerPage) {
        this.sizePerPage = _sizePerPage;
    }

    public boolean isHideLineNumber() {
        return hideLineNumber;
    }

    /**
     * Set before the first getView, because cached rows are built with or without the line-number
     * cell and getView looks that cell up only when this flag is false.
     */
    public void setHideLineNumber(boolean hideFirstColumn) {
        this.hideLineNumber = hideFirstColumn;
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }

    public boolean isListHasFoucus() {
        return listView.hasFocus();
    }

    /**
     * Builds the SpecialListView with the configured size, selector and page size, and wires its
     * focus, click, selection and page-turn callbacks into this view's selection state and
     * listeners.
     */
    private ListView createListView() {
        listView = new SpecialListView(m_Context);

        LinearLayout.LayoutParams lp_list = new LinearLayout.LayoutParams(
                listParams[0], listParams[1]);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setSizePerPage(sizePerPage);


        listView.setSelector(m_SelectorResId);
        listView.setLayoutParams(lp_list);
        listView.setVerticalScrollBarEnabled(false);
        listView.setFocusable(true);
        // Runs on both gaining and losing focus; the outside listener is told first, and the
        // selection restore below happens only when focus arrives.
        listView.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {

                if (onItemFocusChangeListener != null) {
                    onItemFocusChangeListener.onMItemFocusChanged(v, hasFocus,
                            listView.getSelectedItemPosition());
                }

                if (hasFocus) {

                    // The saved selectedPosition is clamped to the last row of the new data; for
                    // example selectedPosition 8 on a page of 5 rows selects row 4.
                    if (selectedPosition > listView.getAdapter().getCount() - 1) {
                        listView.setSelectedPosition(listView.getAdapter()
                                .getCount() - 1);
                        listView.setSelection(listView.getAdapter().getCount() - 1);
                    } else {
                        listView.setSelectedPosition(selectedPosition);
                        listView.setSelection(selectedPosition);
                    }

                    // With an icon column, focus goes back to the last revealed IconView unless
                    // the row is a singer entry; pos is clamped the same way, and an empty page
                    // gives -1, which skips the lookup.
                    if (showIconColumn) {
                        int pos = selectedPosition;

                        if (pos >= currentDataList.size()) {
                            pos = currentDataList.size() - 1;
                        }

                        if (pos >= 0) {
                            CommonListEntity entity = currentDataList.get(pos);

                            if (!entity.isSingerItem()) {
                                if (lastIconView != null) {
                                    lastIconView.requestCurrentFocus();
                                }
                            }
                        }
                    } else {
                        // Without an icon column, the last selected row view takes focus instead.
                        if (lastSelectedItemView != null) {
                            lastSelectedItemView.requestFocus();
                        }
                    }
                }
            }
        });

        // Order matters: showIconView first stores selectedPosition and currentDataIndex, which
        // the outside listener and the playback code below both rely on.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                showIconView(position, view);

                if (onMItemClickListener != null) {
                    onMItemClickListener.onMItemClicked(parent, view, position,
                            mAdapter.getItem(position), id);
                }

                // The hosting activity's id decides what a click does beyond showing icons.
                int activity_id = ((BaseActivity) m_Context).getId();
                // Equals position, because showIconView has just stored it.
                int PositionTemp = selectedPosition;
                CommonListEntity mCommonListEntity = mAdapter
                        .getItem(PositionTemp);
                // 各种曲库
                if ((activity_id >= 20 && activity_id < 53)
                        || activity_id == MKActivityManager.FormID_ActivityCmpSharesongList
                        || activity_id == MKActivityManager.FormID_ActivityNetSearch) {

                    // Within the song-library screens (ids 20 to 52, the shared song list and net
                    // search): on the works screen with a live player flagged to finish, the song
                    // goes to the running player, and this activity closes only when
                    // notifyPlaySong returns true.
                    if (activity_id == MKActivityManager.FormID_ActivityWorks
                            && ActivityPlayerKK.m_This != null
                            && ActivityWorks.m_IsNeedFinish) {

                        if (ActivityPlayerKK.m_This.notifyPlaySong(
                                mCommonListEntity.getShareSongUrl(),
                                mCommonListEntity.getSongIndex(),
                                mCommonListEntity.getShareSongIndex())) {
                            ((Activity) m_Context).finish();
                        }

                    } else if (activity_id == MKActivityManager.FormID_ActivityMyWork
                            || activity_id == MKActivityManager.FormID_ActivityChorusLaunched
                            || activity_id == MKActivityManager.FormID_ActivityMyCollect) {
                        // My works, launched chorus and my collections take no action on click;
                        // returning here also skips the song-search branch below.
                        return;
                    } else if (activity_id == MKActivityManager.FormID_ActivityChorus) {
                        // Chorus rows start a duet with the row's song index, name, share-song
                        // data and user name.
                        IMKPlayerInterface
                                .PlayMyTogetherSong(
                                        activity_id,
                                        (Activity) m_Context,
                                        mCommonListEntity.getSongIndex(),
                                        mCommonListEntity.getSongName(),
                                        mCommonListEntity.getShareSongIndex(),
                                        mCommonListEntity.getShareSongUrl(),
                                        mCommonListEntity.getUserName());
                    } else {
                        // Every other library screen plays the selected song through
                        // PlayKKSelectSong.
                        IMKPlayerInterface.PlayKKSelectSong(activity_id,
                                (Activity) m_Context,
                                mCommonListEntity.getShareSongUrl(),
                                mCommonListEntity.getSongIndex(),
                                mCommonListEntity.getShareSongIndex());
                    }

                }

                // 歌曲搜索
                if (activity_id == MKActivityManager.FormID_ActivitySongSearch) {

                    // In song search, singer rows open ActivitySongList with the singer entity as
                    // an extra; song rows are put at the top of the queue when the query is a
                    // SearchQuery, then PlayNextSong runs.
                    if (mCommonListEntity.isSingerItem()) {
                        Intent intent = new Intent(m_Context,
                                ActivitySongList.class);
                        intent.putExtra("SINGER_ENTITY",
                                mCommonListEntity.getSingerEntity());
                        m_Context.startActivity(intent);
                    } else {
                        if(m_Query instanceof SearchQuery){
                            SearchQuery query = ((SearchQuery) m_Query);
                            query.m_AddProgSongTop(currentDataIndex);
                        }

                        IMKPlayerInterface.PlayNextSong(activity_id,
                                (Activity) m_Context);
                    }

                }
            }
        });

        // Key or remote selection informs the outside listener and then restyles the row through
        // onSelectedChanged, which also reveals the row's icons.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                if (onMItemSelectedChangedListener != null) {
                    onMItemSelectedChangedListener.onMItemSelectedChanged(
                            parent, view, position, id);
                }

                onSelectedChanged(position);
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Page turns show the loading dialog before asking the owner for the new page; setData and
        // notifyDataChanged hide it only when the new list is not empty, and nothing happens
        // without a turnPageListener.
        listView.setOnTurnPageListener(new SpecialListView.OnTurnPageListener() {

            @Override
            public void turnPrePage() {

                if (turnPageListener != null) {
                    showProgress();
                    turnPageListener.turnPrePage();
                }
            }

            @Override
            public void turnNextPage() {
                if (turnPageListener != null) {
                    showProgress();
                    turnPageListener.turnNextPage();
                }
            }
        });
        return listView;
    }

    /**
     * The owner of this listener is expected to load the page and pass it back through setData or
     * notifyDataChanged.
     */
    public void setTurnPageListener(TurnPageListener turnPageListener) {
        this.turnPageListener = turnPageListener;
    }

    public void setOnMItemClickListener(
            OnMItemClickListener onMItemClickListener) {
        this.onMItemClickListener = onMItemClickListener;
    }

    public void setOnMItemSelectedChangedListener(
            OnMItemSelectedChangedListener onMItemSelectedChangedListener) {
        this.onMItemSelectedChangedListener = onMItemSelectedChangedListener;
    }

    public void setOnItemFocusChangeListener(
            OnItemFocusChangeListener onItemFocusChangeListener) {
        this.onItemFocusChangeListener = onItemFocusChangeListener;
    }

    /**
     * Adds the header, list, indicator and no-data block in that order. setListParam,
     * setColumnCount, setTitle, setTitleGaps and setColumnWidth must already have been called,
     * because createHeader and createListView read their arrays.
     */
    public void gernate() {
        addView(createHeader());
        addView(createListView());
        addView(createIndicator());
        addView(createNoDataView());
    }

    /**
     * Same as gernate without the header; hideHeader makes showHint leave headBlock alone, since
     * it stays null here.
     */
    public void gernateNoneHeader() {
        hideHeader = true;
        addView(createListView());
        addView(createIndicator());
        addView(createNoDataView());
    }

    /**
     * For example 4 columns with icons give 3 text columns, three NORMAL_TEXT entries in typeList
     * and selected and last view arrays of length 3, while columnWidths keeps 4 slots.
     */
    public void setColumnCount(int columnCount, boolean isShowIconColumn) {
        this.columnCount = columnCount;
        this.showIconColumn = isShowIconColumn;

        columnWidths = new int[columnCount];

        textColumnCount = columnCount;
        if (showIconColumn) {
            textColumnCount = columnCount - 1;
        }

        for (int index = 0; index < textColumnCount; index++) {
            typeList.add(NORMAL_TEXT);
        }

        selectedViews = new View[textColumnCount];
        lastViews = new View[textColumnCount];
    }

    /**
     * createHeader reads one title per column, so at least columnCount strings are needed; the
     * array passed in is the one kept.
     */
    public void setTitle(String... titleStrings) {
        this.titleStrings = new String[columnCount];
        this.titleStrings = titleStrings;
    }

    /**
     * Resolves dimension ids for every column but the last, which takes what remains of this
     * view's measured width. For example a measured width of 1000 px with ids resolving to 200 and
     * 300 gives widths 200, 300 and 500. A last id, if passed, is not read, and getMeasuredWidth
     * reflects the latest measure pass.
     */
    public void setColumnWidth(int... columnWidthDimens) {
        int alreadyWidth = 0;
        for (int i = 0; i < columnCount; i++) {
            if (i == (columnCount - 1)) {
                this.columnWidths[i] = this.getMeasuredWidth() - alreadyWidth;
            } else {
                this.columnWidths[i] = (int) getResources().getDimension(
                        columnWidthDimens[i]);
                alreadyWidth = alreadyWidth + this.columnWidths[i];
            }
        }
    }
    /**
     * Data source whose queue methods the click code and the handler call with currentDataIndex;
     * its concrete type picks the branch.
     */
    private MKQuery m_Query;

    public void setQuery(MKQuery query) {
        this.m_Query = query;
    }
    /**
     * One left margin per header column: 0 stays 0 and any other value is treated as a dimension
     * resource id.
     */
    public void setTitleGaps(int... gaps) {
        this.headerGaps = new int[gaps.length];
        for (int i = 0; i < gaps.length; i++) {

            if (gaps[i] == 0) {
                this.headerGaps[i] = 0;
            } else {
                this.headerGaps[i] = (int) getResources().getDimension(gaps[i]);
            }
        }
    }

    /**
     * Lays out the titles in one horizontal row. Only the first title gets a fixed width of
     * columnWidths[0]; later titles wrap their text and are placed by their left margin from
     * headerGaps, so titleStrings and headerGaps need columnCount entries each.
     */
    private View createHeader() {
        headBlock = new LinearLayout(m_Context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headBlock.setLayoutParams(lp);
        headBlock.setOrientation(LinearLayout.HORIZONTAL);

        for (int index = 0; index < this.columnCount; index++) {
            MKTextView tv_column = new MKTextView(m_Context);

            tv_column.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeHeader);
            tv_column.setTextColor(textColorHeader);

            tv_column.setText(titleStrings[index]);
            tv_column.setSingleLine(true);
            LinearLayout.LayoutParams tv_lp;

            if (index == 0) {
                tv_lp = new LinearLayout.LayoutParams(columnWidths[0],
                        LayoutParams.WRAP_CONTENT);
            } else {
                tv_lp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            tv_lp.leftMargin = headerGaps[index];
            tv_column.setLayoutParams(tv_lp);
            headBlock.addView(tv_column);
        }
        headBlock.setPadding(0, 0, 0, headerBottomMargin);
        return headBlock;
    }

    /**
     * Builds the centred indicator "prev  current / total  next". The arrows only forward clicks
     * to onArrowClickedListener, and the two numbers start at 0 until setCurrentPage and
     * setTotalPage update them.
     */
    private View createIndicator() {
        indicatorBlock = new LinearLayout(m_Context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        lp.topMargin = (int) getResources().getDimension(R.dimen.px20);

        indicatorBlock.setLayoutParams(lp);
        indicatorBlock.setOrientation(LinearLayout.HORIZONTAL);

        MKImageView iv_pre = new MKImageView(m_Context);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.px50),
                (int) getResources().getDimension(R.dimen.px50));

        lp1.gravity = Gravity.CENTER;
        lp1.rightMargin = (int) getResources().getDimension(R.dimen.px30);
        iv_pre.setImageResource(R.drawable.list_pre);
        iv_pre.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv_pre.setLayoutParams(lp1);
        iv_pre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (onArrowClickedListener != null) {
                    onArrowClickedListener.onPreClicked();
                }
            }
        });

        tv_currentPage = new MKTextView(m_Context);
        tv_currentPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeContent);
        tv_currentPage.setTextColor(textColorHeader);
        tv_currentPage.setText("0");

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        tv_currentPage.setLayoutParams(lp2);

        MKTextView tv_symbol = new MKTextView(m_Context);
        tv_symbol.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeContent);
        tv_symbol.setTextColor(textColorHeader);
        tv_symbol.setText("/");
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp3.gravity = Gravity.CENTER_HORIZONTAL;
        tv_symbol.setLayoutParams(lp3);

        tv_totalPage = new MKTextView(m_Context);
        tv_totalPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeContent);
        tv_totalPage.setTextColor(textColorHeader);
        tv_totalPage.setText("0");

        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        tv_totalPage.setLayoutParams(lp4);

        MKImageView iv_next = new MKImageView(m_Context);

        LinearLayout.LayoutParams lp_next = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.px50),
                (int) getResources().getDimension(R.dimen.px50));

        lp_next.gravity = Gravity.CENTER;
        lp_next.leftMargin = (int) getResources().getDimension(R.dimen.px30);
        iv_next.setImageResource(R.drawable.list_next);
        iv_next.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv_next.setLayoutParams(lp_next);
        iv_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onArrowClickedListener != null) {
                    onArrowClickedListener.onNextClicked();
                }
            }
        });

        indicatorBlock.addView(iv_pre);
        indicatorBlock.addView(tv_currentPage);
        indicatorBlock.addView(tv_symbol);
        indicatorBlock.addView(tv_totalPage);
        indicatorBlock.addView(iv_next);
        indicatorBlock.setPadding(0, 0, 0, 0);
        indicatorBlock.setGravity(Gravity.CENTER);
        return indicatorBlock;
    }

    public void setOnArrowClickedListener(
            OnArrowClickedListener onArrowClickedListener) {
        this.onArrowClickedListener = onArrowClickedListener;
    }

    /**
     * columnIndex is 1-based; for example setSpecialColumn(2, LEFT_TEXT) changes typeList entry 1.
     * Call it after setColumnCount and before rows are built.
     */
    public void setSpecialColumn(int columnIndex, int type) {
        this.typeList.set(columnIndex - 1, type);
    }

    public void setSpecialColumnPosition(int... position) {
        specialPosition = new int[position.length];
        for (int i = 0; i < position.length; i++) {
            specialPosition[i] = position[i];
        }
    }

    /**
     * Builds one row: an optional line-number cell, one cell per text column of its typeList kind,
     * and a hidden IconView. Each cell gets a tag so getView and onSelectedChanged can find it
     * again: position + "-1" for the line number, the position followed by the column index for
     * cells (row 3, column 1 gives "31"), and position + "iconView" for the icons. Lookups search
     * only inside one row.
     */
    private View createItemView(int position) {
        LinearLayout linearLayout = new LinearLayout(m_Context);

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
                R.dimen.px92));

        linearLayout.setLayoutParams(lp);

        if (!hideLineNumber) {
            MKTextView tv_lineNumber = new MKTextView(m_Context);
            tv_lineNumber.setSingleLine();
            tv_lineNumber.setGravity(Gravity.LEFT);

            LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.px50),
                    LayoutParams.WRAP_CONTENT);
            tv_lineNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textSizeContent);
            tv_lineNumber.setTextColor(textColorContent);
            tv_lineNumber.setLayoutParams(lp0);
            tv_lineNumber.setTag(position + "-1");
            linearLayout.addView(tv_lineNumber);
        }

        for (int i = 0; i < textColumnCount; i++) {
            int type = typeList.get(i);

            switch (type) {
            case NORMAL_TEXT:
                MKTextView tv_column = new MKTextView(m_Context);
                tv_column.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textSizeContent);
                tv_column.setTextColor(textColorContent);
                tv_column.setPadding(0, 0, horizonPaddingValue, 0);

                LinearLayout.LayoutParams tv_lp = new LinearLayout.LayoutParams(
                        columnWidths[i], (int) getResources().getDimension(
                        R.dimen.px64));

                tv_column.setLayoutParams(tv_lp);

                tv_column.setTag(position + "" + i);
                tv_column.setSingleLine(true);
                linearLayout.addView(tv_column);

                break;
            case RIGHT_TEXT:
                RightTextView rightTextView = new RightTextView(m_Context);
                LinearLayout.LayoutParams rightTextView_lp = new LinearLayout.LayoutParams(
                        columnWidths[i], (int) getResources().getDimension(
                        R.dimen.px64));

                rightTextView.setPadding(0, 0, horizonPaddingValue, 0);
                rightTextView.setLayoutParams(rightTextView_lp);
                rightTextView.genarate();
                rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textSizeContent);
                rightTextView.setTag(position + "" + i);

                linearLayout.addView(rightTextView);
                break;
            case LEFT_TEXT:
                LeftTextView leftTextView = new LeftTextView(m_Context);

                LinearLayout.LayoutParams textIconView_lp = new LinearLayout.LayoutParams(
                        columnWidths[i], (int) getResources().getDimension(
                        R.dimen.px64));

                leftTextView.setPadding(0, 0, horizonPaddingValue, 0);
                leftTextView.setLayoutParams(textIconView_lp);
                leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeContent);

                leftTextView.setTag(position + "" + i);

                linearLayout.addView(leftTextView);

                break;
            }
        }
        if (showIconColumn) {
            IconView iconContainer = new IconView(m_Context);
            iconContainer.gernate(iconViewType);
            iconContainer.setTag(position + "iconView");
            // Hidden until showIconView reveals it for the clicked or selected row.
            iconContainer.setVisibility(View.GONE);
            linearLayout.addView(iconContainer);
        }

        // Right padding is half the left padding; top and bottom use the row spacing.
        linearLayout.setPadding(horizonPaddingValue, paddingValue,
                horizonPaddingValue / 2, paddingValue);

        return linearLayout;
    }

    public void setIconViewType(int iconViewType) {
        this.iconViewType = iconViewType;
    }

    /**
     * Installs a new adapter, which also resets the row cache, so every row is rebuilt for the new
     * page; the loading dialog stays up when the list is empty.
     */
    public void setData(List<CommonListEntity> dataList) {
        this.dataList = dataList;
        if (ValueUtil.isListNotEmpty(dataList)) {
            hideProgress();
        }
        mAdapter = new MAdapter(dataList);
        listView.setAdapter(mAdapter);
    }

    /**
     * Keeps the adapter and its cached rows; the list then takes focus, and through the focus
     * listener the previous selection and icon focus come back.
     */
    public void notifyDataChanged(List<CommonListEntity> dataList) {
        mAdapter.notifyDataSetChanged(dataList);
        if (ValueUtil.isListNotEmpty(dataList)) {
            hideProgress();
        }

        listView.requestFocus();
    }

    /**
     * Without focus, the list selects row 0 and onSelectedChanged(0) restyles that row and reveals
     * its icons directly.
     */
    public void notifyDataChanged(List<CommonListEntity> dataList,
                                  boolean isNeedFocus) {
        mAdapter.notifyDataSetChanged(dataList);
        if (ValueUtil.isListNotEmpty(dataList)) {
            hideProgress();
        }

        if (isNeedFocus) {
            listView.requestFocus();
        } else {
            setSelection(0);
            onSelectedChanged(0);
        }
    }

    /**
     * Re-sends the list held in dataList without touching the loading dialog.
     */
    public void notifyDataChanged(boolean isNeedFocus) {
        mAdapter.notifyDataSetChanged(dataList);

        if (isNeedFocus) {
            listView.requestFocus();
        }
    }

    /**
     * Hidden by default; showHint swaps it in for the header, list and indicator, and hideHint
     * swaps it out again.
     */
    private View createNoDataView() {
        noDataBlock = new LinearLayout(m_Context);
        noDataBlock.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        noDataBlock.setLayoutParams(lp);

        noDataBlock.setGravity(Gravity.CENTER);
        tv_noData = new MKTextView(m_Context);
        tv_noData.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeScale);
        tv_noData.setTextColor(this.getResources().getColor(R.color.qian_white));
        tv_noData.setText("暂无数据");

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv_noData.setLayoutParams(lp2);

        noDataBlock.addView(tv_noData);// 在页面显示文字

        return noDataBlock;
    }

    /**
     * Needs gernate or gernateNoneHeader to have run, since it changes the visibility of views
     * they create.
     */
    public void showHint(String hinString) {
        tv_noData.setText(hinString);
        noDataBlock.setVisibility(View.VISIBLE);

        if (!hideHeader) {
            headBlock.setVisibility(View.GONE); // 隐藏头部
        }
        listView.setVisibility(View.GONE);
        indicatorBlock.setVisibility(View.GONE);
    }

    public void hideHint() {
        noDataBlock.setVisibility(View.GONE);
        if (headBlock != null) {
            headBlock.setVisibility(View.VISIBLE); // 显示头部
        }
        listView.setVisibility(View.VISIBLE);
        indicatorBlock.setVisibility(View.VISIBLE);
    }

    /**
     * When the list already exists, the new selector is applied at once as well.
     */
    public void setSelector(int resId) {
        m_SelectorResId = resId;
        if (listView != null) {
            listView.setSelector(resId);
        }
    }

    /**
     * Adapter for one page. Its constructor records the page as currentDataList, counts the column
     * kinds and refills convertViews with sizePerPage placeholder Views, discarding rows built for
     * the previous adapter.
     */
    class MAdapter extends ArrayListAdapter<CommonListEntity> {
        private int normalTextCount;
        private int rightTextCount;
        private int leftTextCount;

        public MAdapter(List<CommonListEntity> pageList) {
            super(pageList);
            currentDataList = pageList;

            Log.i(TAG, "MAdapter");

            normalTextCount = getColumnTypeCount(NORMAL_TEXT);
            rightTextCount = getColumnTypeCount(RIGHT_TEXT);
            leftTextCount = getColumnTypeCount(LEFT_TEXT);

            convertViews.clear();
            for (int i = 0; i < sizePerPage; i++) {
                View view = new View(getContext());
                convertViews.add(view);
            }
        }

        @Override
        public CommonListEntity getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @SuppressWarnings("deprecation")
        @Override
        public synchronized View getView(int position, View convertView, ViewGroup viewGroup) {

            MKTextView tv_lineNumber = new MKTextView(getContext());
            View[] columnViews = new View[textColumnCount];
            View view = null;
            CommonListEntity testListEntity = getItem(position);

            // Placeholders are plain Views, so a LinearLayout here means the row was built
            // earlier.
            if (!(convertViews.get(position) instanceof LinearLayout)) {
                View itemLayout = createItemView(position);
                convertViews.set(position, itemLayout);
                view = convertViews.get(position);
            } else {
                view = convertViews.get(position);
            }

            if (!hideLineNumber) {
                tv_lineNumber = (MKTextView) view.findViewWithTag(position
                        + "-1");
            }

            // Each bind hands the row's icons this view's handler, whose actions use
            // currentDataIndex.
            if (showIconColumn) {
                IconView iconView = (IconView) view.findViewWithTag(position
                        + "iconView");

                iconView.setHandler(handler);
            }

            // typeList and columnViews both have textColumnCount entries when setColumnCount has
            // run once.
            for (int i = 0; i < typeList.size(); i++) {

                int type = typeList.get(i);

                switch (type) {
                case NORMAL_TEXT:
                    columnViews[i] = view.findViewWithTag(position + "" + i);
                    break;
                case RIGHT_TEXT:
                    columnViews[i] = view.findViewWithTag(position + "" + i);
                    break;
                case LEFT_TEXT:
                    columnViews[i] = view.findViewWithTag(position + "" + i);
                    break;
                }
            }

            for (int i = 0; i < columnViews.length; i++) {

                // Special column entries are keyed by 1-based column number, so cell i reads key i
                // + 1; without an entry, type stays -1 and the cell gets no images.
                HashMap<Integer, SpecialColumnEntity> specialColumnEntities = testListEntity
                        .getSpecialColumnEntities();

                int type = -1;

                boolean isCircle = false;
                SpecialColumnEntity entity = specialColumnEntities.get(i + 1);

                if (entity != null) {
                    type = entity.getImageType();

                    isCircle = entity.isRound();
                }

                // Every bind resets cell sizes to textSizeContent; only onSelectedChanged applies
                // textSizeScale. Images are removed before new ones are added, so a reused row
                // does not keep the previous entity's icons.
                if (columnViews[i] instanceof MKTextView) {
                    ((MKTextView) columnViews[i])
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    textSizeContent);
                } else if (columnViews[i] instanceof RightTextView) {
                    ((RightTextView) columnViews[i]).setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, textSizeContent);

                    ((RightTextView) columnViews[i]).removeImages();

                    // Type 1 is a single image given by URL, drawn round when isRound is set; type
                    // 2 is a list of drawable resource ids.
                    if (type == 1) {
                        String imageUrl = entity.getImageUrl();

                        if (isCircle) {
                            ((RightTextView) columnViews[i]).addImage(imageUrl,
                                    "", true);
                        } else {
                            ((RightTextView) columnViews[i]).addImage(imageUrl,
                                    "", false);
                        }

                    } else if (type == 2) {

                        List<Integer> resultList = entity.getResIds();

                        for (int resId : resultList) {
                            ((RightTextView) columnViews[i])
                                    .addImage(resId);
                        }

                        // An empty resource-id list calls setTextGap instead of adding images.
                        if (resultList.size() == 0) {
                            ((RightTextView) columnViews[i])
                                    .setTextGap();
                        }
                    }
                } else if (columnViews[i] instanceof LeftTextView) {
                    ((LeftTextView) columnViews[i]).setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, textSizeContent);

                    ((LeftTextView) columnViews[i]).removeImages();

                    // Left-side cells use the same image kinds but take no round flag.
                    if (type == 1) {
                        String imageUrl = entity.getImageUrl();

                        ((LeftTextView) columnViews[i]).addImage(imageUrl, "");
                    } else if (type == 2) {

                        List<Integer> resultList = entity.getResIds();

                        for (int resId : resultList) {
                            ((LeftTextView) columnViews[i])
                                    .addImage(resId);
                        }
                    }

                    // A rank view is added on top of any images when the entity carries a rank.
                    if (testListEntity.isHasRank()) {
                        ((LeftTextView) columnViews[i])
                                .showEventRankView(testListEntity.getRankValue());
                    }
                }
            }

            // Line numbers count from 1 within the page, so position 0 shows 1.
            if (!hideLineNumber) {
                tv_lineNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textSizeContent);// 设置字号
                tv_lineNumber.setText(new StringBuilder(
                        String.valueOf(position + 1)).toString());
            }

            // Text comes from getColStrings by text column index, so each entity needs at least
            // textColumnCount strings.
            for (int i = 0; i < columnViews.length; i++) {
                String contentString = testListEntity.getColStrings().get(i);

                if (columnViews[i] instanceof MKTextView) {
                    ((MKTextView) columnViews[i]).setText(contentString);
                } else if (columnViews[i] instanceof RightTextView) {
                    ((RightTextView) columnViews[i]).setText(contentString);
                } else if (columnViews[i] instanceof LeftTextView) {
                    ((LeftTextView) columnViews[i]).setText(contentString);
                }
            }

            return view;
        }
    }

    /********************************************** 以下为icon相应 *************************************************/
    private int currentDataIndex; // 当前点击歌曲id
    /**
     * Row last clicked or selected; restored when the list regains focus, and DELETE steps the
     * selection back from it.
     */
    private int selectedPosition;

    /**
     * Row view last selected, refocused when the list regains focus without an icon column.
     */
    private View lastSelectedItemView;
    /**
     * Line-number cell enlarged last, shrunk again on the next selection.
     */
    private View lastLineNumberView;

    /**
     * Page given to the latest MAdapter; used for range checks and to fetch the clicked or
     * selected entity.
     */
    private List<CommonListEntity> currentDataList;

    /**
     * IconView currently revealed; it is hidden when another row's icons appear.
     */
    private IconView lastIconView;

    /**
     * When false, showIconView reveals icons without moving focus; setHasFocus changes it.
     */
    private boolean m_HasFocus = true;

    /**
     * Records the row as selected in both this view and the list, stores its data index for the
     * icon actions, then toggles icons: song rows show their IconView, singer rows hide it and
     * keep focus on the list.
     */
    private void showIconView(int position, View itemView) {

        CommonListEntity entity = currentDataList.get(position);

        selectedPosition = position;
        listView.setSelectedPosition(selectedPosition);

        /** 获得当前点击歌曲id */
        if (ValueUtil.isListNotEmpty(currentDataList)) {

            // This dataIndex, not the row position, is what the query methods receive.
            currentDataIndex = currentDataList.get(position).getDataIndex();
        }

        if (showIconColumn) {
            IconView iconContainer = (IconView) itemView
                    .findViewWithTag(position + "iconView");

            if (!entity.isSingerItem()) {
                if (iconContainer != null) {
                    iconContainer.setVisibility(View.VISIBLE);
                    if (m_HasFocus) {
                        iconContainer.requestCurrentFocus();
                    }
                }
            } else {
                if (iconContainer != null) {
                    iconContainer.setVisibility(View.GONE);
                }

                if (m_HasFocus) {
                    listView.setSelection(position);
                    listView.requestFocus();
                }

            }

            // Only one row shows icons at a time; the previous container is hidden unless it is
            // the same one.
            if (lastIconView != null && lastIconView != iconContainer) {
                lastIconView.setVisibility(View.GONE);


            }

            lastIconView = iconContainer;
        }

    }

    /**
     * Enlarges the selected row's line number and cells to textSizeScale, shrinks the previous row
     * back to textSizeContent and then reveals icons. Positions at or beyond the page size or the
     * row cache are ignored.
     */
    private void onSelectedChanged(int position) {
        if (currentDataList.size() <= position
                || convertViews.size() <= position) {
            return;
        }

        View itemView = convertViews.get(position);

        CommonListEntity commonListEntity = currentDataList.get(position);

        lastSelectedItemView = itemView;

        if (!hideLineNumber) {
            MKTextView tv_lineNumber = (MKTextView) itemView
                    .findViewWithTag(position + "-1");
            tv_lineNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textSizeScale);// 设置字号

            // Skipping the same view keeps a row enlarged when it is selected again.
            if (lastLineNumberView != null && lastLineNumberView != tv_lineNumber) {
                ((MKTextView) lastLineNumberView).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, textSizeContent);
            }

            lastLineNumberView = tv_lineNumber;
        }

        for (int i = 0; i < typeList.size(); i++) {
            int type = typeList.get(i);

            switch (type) {
            case NORMAL_TEXT:
                selectedViews[i] = itemView.findViewWithTag(position + ""
                        + i);
                break;
            case RIGHT_TEXT:
                selectedViews[i] = itemView.findViewWithTag(position + ""
                        + i);
                break;
            case LEFT_TEXT:
                selectedViews[i] = itemView.findViewWithTag(position + ""
                        + i);
                break;
            }
        }

        for (int i = 0; i < selectedViews.length; i++) {
            if (selectedViews[i] instanceof MKTextView) {
                Log.e(TAG,"onItemSelected-MKTextView:" + selectedViews[i].getTag());
                ((MKTextView) selectedViews[i])
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                textSizeScale);
            } else if (selectedViews[i] instanceof RightTextView) {
                ((RightTextView) selectedViews[i]).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, textSizeScale);
            } else if (selectedViews[i] instanceof LeftTextView) {
                ((LeftTextView) selectedViews[i])
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeScale);
            }
        }

        // lastViews[0] stays null until the first selection, so the first call only enlarges
        // cells.
        if (lastViews[0] != null) {
            if (lastViews.length == 0) {
                return;
            } else {
                for (int i = 0; i < lastViews.length; i++) {
                    // Same cell selected again: it is left enlarged.
                    if (lastViews[i] == selectedViews[i]) {
                        continue;
                    }
                    if (lastViews[i] instanceof MKTextView) {
                        ((MKTextView) lastViews[i]).setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, textSizeContent);
                    } else if (lastViews[i] instanceof RightTextView) {
                        ((RightTextView) lastViews[i]).setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, textSizeContent);
                    } else if (lastViews[i] instanceof LeftTextView) {
                        ((LeftTextView) lastViews[i])
                                .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        textSizeContent);
                    }
                }
            }
        }

        // Copied element by element so lastViews keeps its own array, because selectedViews is
        // overwritten on the next call.
        for (int i = 0; i < selectedViews.length; i++) {
            lastViews[i] = selectedViews[i];
        }

        // Selection by key or remote thus also reveals icons and updates currentDataIndex, not
        // only clicks.
        showIconView(position, itemView);
    }

    /**
     * The owner loads the previous or next page; the list calls it only after the loading dialog
     * is shown.
     */
    public interface TurnPageListener {
        void turnPrePage();

        void turnNextPage();
    }

    /**
     * The entity comes from mAdapter.getItem for the clicked position.
     */
    public interface OnMItemClickListener {
        public void onMItemClicked(AdapterView<?> parent, View view,
                                   int position, CommonListEntity entity, long id);
    }

    /**
     * position is the list's selected item position at the moment focus changes.
     */
    public interface OnItemFocusChangeListener {
        public void onMItemFocusChanged(View v, boolean hasFocus, int position);
    }

    public interface OnMItemSelectedChangedListener {
        public void onMItemSelectedChanged(AdapterView<?> parent, View view,
                                           int position, long id);
    }

    /**
     * Taps on the indicator's previous and next arrows.
     */
    public interface OnArrowClickedListener {
        public void onPreClicked();

        public void onNextClicked();
    }

    public void setHasFocus(boolean hasFocus) {
        this.m_HasFocus = hasFocus;
    }

    /**
     * Told that the ordered song list changed after each add, top and delete action.
     */
    private UdpService m_UdpService = MKUdpService.getUdpService();

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this view. The what field carries ADD, TOP, DELETE or RECORD, and each acts on the
     * song at currentDataIndex through m_Query.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // The song is appended through whichever query type is set; the toast, refresh
            // broadcast and UDP notice follow in every case.
            case ADD:// ——>添加
                if (m_Query instanceof SongQuery) {
                    SongQuery query = (SongQuery) m_Query;
                    query.m_AddProgSong(currentDataIndex);
                } else if (m_Query instanceof NetSongQuery) {
                    NetSongQuery query = (NetSongQuery) m_Query;
                    query.m_AddProgSong(currentDataIndex);
                } else if(m_Query instanceof SearchQuery){
                    SearchQuery query = ((SearchQuery) m_Query);
                    query.m_AddProgSong(currentDataIndex);
                } else if(m_Query instanceof SearchSongSingerQuery){
                    SearchSongSingerQuery query = (SearchSongSingerQuery) m_Query;
                    query.m_AddProgSong(currentDataIndex);
                }

                MKToast.makeText_2(m_Context, "添加成功", Toast.LENGTH_SHORT).show();

                // Broadcasts the refresh action so receivers registered for it can reload their
                // lists.
                Intent intent = new Intent("aready.view.refresh.action");
                m_Context.sendBroadcast(intent);

                m_UdpService.orderSongListChanged(null);

                break;
            // Topping casts m_Query to SongQuery, so it works only when the list is backed by one;
            // the own-song screens then reload their data.
            case TOP:// ——>置顶
                SongQuery query_top = (SongQuery) m_Query;
                query_top.m_TopProgSong(currentDataIndex);
                MKToast.makeText_2(m_Context, "置顶成功", Toast.LENGTH_SHORT).show();

                if (m_Context instanceof ActivityOwnSongHalf) {
                    ActivityOwnSongHalf act = (ActivityOwnSongHalf) m_Context;
                    act.showData();
                } else if (m_Context instanceof ActivityOwnSong) {
                    ActivityOwnSong act = (ActivityOwnSong) m_Context;
                    act.showData();
                }

                m_UdpService.orderSongListChanged(null);

                break;
            // Delete refreshes the query before the own-song screen reloads, then moves the
            // selection one row up; for example deleting at position 3 selects 2.
            case DELETE:// ——>删除
                SongQuery query_delete = (SongQuery) m_Query;
                query_delete.m_DeleteProgSong(currentDataIndex);
                MKToast.makeText_2(m_Context, "已移除", Toast.LENGTH_SHORT).show();

                if (m_Context instanceof ActivityOwnSongHalf) {
                    ActivityOwnSongHalf act = (ActivityOwnSongHalf) m_Context;
                    query_delete.m_Refresh();
                    act.showData();
                } else if (m_Context instanceof ActivityOwnSong) {
                    ActivityOwnSong act = (ActivityOwnSong) m_Context;
                    query_delete.m_Refresh();
                    act.showData();
                }
                listView.setSelection(selectedPosition - 1);

                Intent intent_delete = new Intent("aready.view.refresh.action");
                m_Context.sendBroadcast(intent_delete);

                m_UdpService.orderSongListChanged(null);

                break;
            // In the own-song screens the song is moved to the top with m_TopProgSong; elsewhere
            // it is added at the top of the queue through whichever query type is set.
            case RECORD:// ——>播放
                if ((m_Context instanceof ActivityOwnSongHalf)
                        || (m_Context instanceof ActivityOwnSong)) {
                    SongQuery query_play = (SongQuery) m_Query;
                    query_play.m_TopProgSong(currentDataIndex);
                } else {
                    if (m_Query instanceof SongQuery) {
                        SongQuery query = ((SongQuery) m_Query);
                        query.m_AddProgSongTop(currentDataIndex);
                    } else if(m_Query instanceof NetSongQuery){
                        NetSongQuery query = ((NetSongQuery) m_Query);
                        query.m_AddProgSongTop(currentDataIndex);
                    } else if(m_Query instanceof SearchQuery){
                        SearchQuery query = ((SearchQuery) m_Query);
                        query.m_AddProgSongTop(currentDataIndex);
                    } else if(m_Query instanceof SearchSongSingerQuery){
                        SearchSongSingerQuery query = (SearchSongSingerQuery) m_Query;
                        query.m_AddProgSongTop(currentDataIndex);
                    }
                }

                // With a registered player handler, it is sent the stop-song message with arg2 set
                // to 1; otherwise PlayNextSong runs, but only for form ids outside 20 through 52.
                if (GlobalVar.handler != null) {
                    Message message = new Message();
                    message.what = MKActivityPlayerInterface.msg_stop_song;
                    message.arg2 = 1;
                    GlobalVar.handler.sendMessage(message);
                } else {
                    BaseActivity bActivity = (BaseActivity) m_Context;
                    int formID = bActivity.getId();

                    if (!(formID > 19 && formID < 53 && formID != 71 && formID != 73)) {
                        IMKPlayerInterface.PlayNextSong(formID, (Activity) m_Context);
                    }
                }

                break;
            }
        }
    };
}
