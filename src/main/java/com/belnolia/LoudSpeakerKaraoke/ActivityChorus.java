/*
 * Lists shared chorus songs in a paged, four-column list, one page at a time from a
 * ShareSongQuery. currentPage selects the page, and sizetotalPage, read from the query once data
 * arrives, bounds forward paging. showData shows progress while the query returns null for
 * currentPage. Otherwise it turns each ShareSongItem into a CommonListEntity and refreshes the
 * list, the total counter and the page label. MyListener callbacks become Handler messages, so
 * MSG_ID_DATA_READY reruns showData on the handler's thread. Arrow clicks and page-turn callbacks
 * share showPrePage and showNextPage.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.belnolia.LoudSpeakerKaraoke.customview.MKKeyboard;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.BlockView;
import com.belnolia.LoudSpeakerKaraoke.customview.dzh.MKSpecialList;
import com.belnolia.LoudSpeakerKaraoke.dataservice.ShareSongQuery;
import com.belnolia.LoudSpeakerKaraoke.dataservice.UrlControl;
import com.belnolia.LoudSpeakerKaraoke.domain.ShareSongItem;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.model.CommonListEntity;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivityManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityChorus extends BaseActivity implements MyListener {

    protected static final String TAG = "ActivityChorus";
    private MKSpecialList  specialList;
    private BlockView      blockView;
    private int            currentPage  = 0;
    /**
     * Passed to the query as its page size. The list is separately told setSizePerPage(8), so both
     * values must change together.
     */
    private int            LIST_PAGE_SIZE = 8;                                         //每页歌曲数
    private List<Object> m_SongList;
    private ShareSongQuery m_Query;   //分享歌曲查询句柄
    /**
     * Stays 0 until the query reports a page count, and until then showNextPage cannot move past
     * page 0.
     */
    private int       sizetotalPage;
    private int totalCount;
    /**
     * A single list object is reused. It is cleared at the start of each showData that has data,
     * then refilled, and it is the same object handed to setData and notifyDataChanged.
     */
    private List<CommonListEntity> commonListEntities = new ArrayList<CommonListEntity>(); // 列表数据

    private Handler      m_Handler      = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_ID_ERROR_CODE:
                    // The payload text is mapped to an error string and shown only when its
                    // trimmed form is non-empty.
                    String error = UrlControl.GetErrorString(msg.obj.toString());
                    if (error.trim().length() > 0) MKToast.makeText_2(ActivityChorus.this, error.trim(), Toast.LENGTH_SHORT)
                                                          .show();
                    break;

                case MSG_ID_DATA_READY:
                    showData();
                    break;

                // errorReload runs at once and showData is retried after DELAY_TO_RELOAD for the
                // current page.
                case MSG_ID_RELOAD:
                    errorReload();
                    m_Handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showData();
                        }
                    }, DELAY_TO_RELOAD);

                    break;

                case MSG_ID_ERROR_STRING:
                    // Unlike error codes, error strings are toasted as they are.
                    MKToast.makeText_2(ActivityChorus.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * initViews must run before initQuery, because initQuery may call showProgress on specialList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chorus);
        setId(MKActivityManager.FormID_ActivityChorus);
        initViews();
        initQuery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets a shared global focus index to 0 whenever this screen stops.
        GlobalVar.LIST_BTN_FOCUS_INDEX = 0;
    }

    private void initViews() {

        blockView = (BlockView) findViewById(R.id.blockView);
        blockView.setPicFromLocal(R.drawable.chorus);
        blockView.setTextContent("\u7b49\u4f60\u5408\u5531");

        specialList = (MKSpecialList) findViewById(R.id.specialList);
        specialList.setSelector(R.drawable.yellow_border_view);
        specialList.setColumnCount(4, false);
        specialList.setSizePerPage(8);
        specialList.setListParam(R.dimen.px1290, R.dimen.px735);
        specialList.setTitle("\u6b4c\u66f2\u540d\u79f0", "\u6635\u79f0", "\u63a5\u5531\u6570", "\u4eba\u6c14");
        specialList.setTitleGaps(R.dimen.px45, R.dimen.px20, R.dimen.px270, R.dimen.px140);
        specialList.setColumnWidth(R.dimen.px500, R.dimen.px350, R.dimen.px234);
        specialList.gernate();
        // The selector is yellow while a list item has focus and switches to dark gray when focus
        // leaves.
        specialList.setOnItemFocusChangeListener(new MKSpecialList.OnItemFocusChangeListener() {

            @Override
            public void onMItemFocusChanged(View v, boolean hasFocus, int lastPostion) {
                if (hasFocus) {
                    specialList.setSelector(R.drawable.yellow_border_view);
                } else {
                    specialList.setSelector(R.drawable.dark_gray_border_view);
                }
            }
        });

        // Arrow clicks and the list's own page-turn callbacks lead to the same two paging methods.
        specialList.setOnArrowClickedListener(new MKSpecialList.OnArrowClickedListener() {

            @Override
            public void onPreClicked() {

                showPrePage();
            }

            @Override
            public void onNextClicked() {
                showNextPage();
            }
        });

        specialList.setTurnPageListener(new MKSpecialList.TurnPageListener() {

            @Override
            public void turnPrePage() {
                showPrePage();
            }

            @Override
            public void turnNextPage() {
                showNextPage();
            }
        });


        // The keyboard is set up but hidden, and its search callback only logs the entered string.
        MKKeyboard keyboard = (MKKeyboard) findViewById(R.id.keyboard);
        keyboard.setVisibility(View.GONE);
        keyboard.setTipText("\u9996\u5b57\u6bcd\u641c\u7d22\u6b4c\u66f2");
        keyboard.initKeyboard(true, new MKKeyboard.OnKeyboardClick() {
            @Override
            public void search(String searchResult) {

                MyLog.i(TAG, "\u641c\u7d22\u5b57\u7b26\u4e32\uff1a" + searchResult);
            }

            @Override
            public void clear() {
            }
        });

    }

    /**
     * At page 0 the index drops to -1, is clamped back to 0, and only the progress is hidden, with
     * no reload. From page 2 it moves to 1 and shows that page.
     */
    private void showPrePage() {
        currentPage--;
        if (currentPage < 0) {
            currentPage = 0;
            specialList.hideProgress();
            return;
        } else {

            showData();
            Log.i(TAG, "currentPage:" + currentPage);
            return;
        }
    }

    // 下一页
    private void showNextPage() {
        // Past the last page, the index is clamped to sizetotalPage - 1 and nothing is reloaded.
        // If sizetotalPage is still 0, currentPage stays at 0.
        currentPage++;
        // For example, with sizetotalPage = 3 and currentPage = 2, the index becomes 3, fails this
        // test and is set back to 2.
        if (currentPage < sizetotalPage) {
            Log.i(TAG, "currentPage:" + currentPage);
            showData();
        } else {
            currentPage = Math.max(sizetotalPage - 1, 0);
            specialList.hideProgress();
            return;
        }
    }

    private void showData() {

        // Any earlier "no data" hint is hidden before the new page is examined.
        specialList.hideHint();
        // A null page means the data is not ready yet. Progress is shown, and a later
        // MSG_ID_DATA_READY calls showData again for the same currentPage.
        m_SongList = m_Query.getOnePage(currentPage);
        if (m_SongList == null) {
            specialList.showProgress();
        } else {
            commonListEntities.clear();
            specialList.hideProgress();
            if (m_SongList.size() != 0) {
                // The list is bound to the now-empty entity list first and filled afterwards;
                // notifyDataChanged below makes it render.
                specialList.setData(commonListEntities);
                for (int i = 0; i < m_SongList.size(); i++) {

                    ShareSongItem shareSongItem = (ShareSongItem) m_SongList.get(i);

                    List<String> strings = new ArrayList<String>();
                    strings.add(shareSongItem.getM_SongName());
                    strings.add(shareSongItem.getM_NickName());
                    // The two numeric counts are turned into strings so that all four columns are
                    // text.
                    strings.add(shareSongItem.getM_Chours() + "");
                    strings.add(shareSongItem.getM_PlayeTimes() + "");
                    CommonListEntity commonListEntity = new CommonListEntity();
                    // 数据id
                    commonListEntity.setDataIndex(shareSongItem.getM_DataIndex());
                    // 分享唱歌id
                    commonListEntity.setShareSongIndex(shareSongItem.getM_ShareSongIndex());
                    commonListEntity.setShareSongUrl(shareSongItem.getM_Url());
                    // 要显示的内容
                    commonListEntity.setColStrings(strings);
                    // 歌曲id
                    commonListEntity.setSongIndex(shareSongItem.getM_SongIndex());
                    // 歌曲名称
                    commonListEntity.setSongName(shareSongItem.getM_SongName());
                    // 创建人
                    commonListEntity.setUserName(shareSongItem.getM_NickName());

                    // 要显示的内容
                    commonListEntities.add(commonListEntity);
                }

                // The page and item counts are read only after a non-empty page arrives, so paging
                // limits and the counter update together with the rows.
                sizetotalPage = m_Query.GetPageCount();
                totalCount = m_Query.GetItemCount();
                blockView.setTextCount(totalCount + "");
                specialList.setTotalPage(sizetotalPage);
                // The label is 1-based: currentPage 0 displays as page 1.
                specialList.setCurrentPage(currentPage + 1);
                specialList.notifyDataChanged(commonListEntities);
            } else {
                // An empty page shows a hint and leaves the counters and page label as they were.
                specialList.showHint("\u6682\u65e0\u6570\u636e");
            }
        }
    }

    private void initQuery() {
        m_Query = new ShareSongQuery(this, this, 5, "", LIST_PAGE_SIZE, UserUtil.m_UserId, 0, 0, "");
        // Read before any data has arrived, so this may be 0 until showData reads it again.
        sizetotalPage = m_Query.GetPageCount();
        m_SongList = m_Query.getOnePage(currentPage);

        // When page 0 is not ready, progress is shown and a MSG_ID_SHOW_INFO "loading" notice goes
        // through the query.
        if (m_SongList == null) {
            specialList.showProgress();
            m_Query.myControlUART(MyListener.MSG_ID_SHOW_INFO, "loading");
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages and any delayed showData retry before teardown.
        m_Handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Splits n as the campaign screen does: the top 8 bits become the id and the low 24 bits the
     * value. For example, 0x02000007 gives id 2 and value 7.
     */
    @Override
    public void onMsgNotify(int n) {

        Log.i(TAG, String.format("onMsgNotify %d", n));

        int value = 0;
        int mask = 0xFF000000;
        int id = 0;
        //通过位运算取得ID和value
        id = (mask & n) >> 24;
        value = n & 0x00FFFFFF;

        try {
            Message msg = new Message();
            msg.what = id;
            msg.obj = value;
            m_Handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Forwards what and value to the handler unchanged.
     */
    @Override
    public void onMsgNotify(int what, Object value, String tag) {

        try {
            Message msg = new Message();
            msg.what = what;
            msg.obj = value;
            m_Handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
