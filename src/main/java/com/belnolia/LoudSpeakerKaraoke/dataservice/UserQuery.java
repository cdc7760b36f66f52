/*
 * Fetches pages of user records from the server and caches the most recently fetched range.
 * getOnePage serves a page from m_UserList when the inherited window fields (m_ItemFrom,
 * m_ItemCount, m_itemTotal) cover it. Otherwise it starts a myThread and returns null. The thread
 * posts an encrypted request, replaces the cache and the window with the response, and reports
 * through myControlUART, so a repeat call can then be answered from the cache. m_NetQuerying is
 * set when a myThread is built and cleared by run, which keeps a second fetch from starting while
 * one is pending.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.domain.UserItem;
import com.belnolia.LoudSpeakerKaraoke.http.HttpPostRequest;
import com.belnolia.LoudSpeakerKaraoke.http.Json;
import com.belnolia.LoudSpeakerKaraoke.listenter.MyListener;
import com.belnolia.LoudSpeakerKaraoke.module.AES;
import com.belnolia.LoudSpeakerKaraoke.module.MKJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserQuery extends MKNetListQuery {
    private String TAG = "UserQuery";

    // paraType == 1：我关注的人
    // paraType == 2：关注我的人
    // paraType == 3：人气最高的人
    public final static int USERLIST_TYPE_FOLLOWES = 1;
    public final static int USERLIST_TYPE_FANS = 2;
    public final static int USERLIST_TYPE_GEILI = 3;

    /**
     * Raw list type (1 to 3) as the caller passed it. It goes into the request's "type" field,
     * while the super constructor gets the code translated by parseQueryType.
     */
    private int m_UserListType = 0;
    private long m_ParaUserId;
    private List<UserItem> m_UserList = null;

    /**
     * Pages fetched per request. The thread asks for m_PageSize * m_CachePage items, so with 1
     * each fetch covers exactly one page.
     */
    private int m_CachePage = 1;

    public UserQuery(Context context, MyListener myListener, int queryType, String FirstWord, int pageSize, long ParaUserId,
                     String token) {
        super(context, myListener, parseQueryType(queryType), 0, FirstWord, pageSize, token);
        m_UserListType = queryType;
        m_ParaUserId = ParaUserId;
        m_UserList = new ArrayList<UserItem>();
    }

    /**
     * Translates the list type into the code given to the parent: 1 gives 81, 2 gives 82, 3 gives
     * 83, and any other value falls back to 81.
     */
    private static int parseQueryType(int para) {
        int type = 81;

        switch (para) {
            case USERLIST_TYPE_FOLLOWES:
                type = 81;
                break;
            case USERLIST_TYPE_FANS:
                type = 82;
                break;
            case USERLIST_TYPE_GEILI:
                type = 83;
                break;
            default:
                break;
        }

        return type;
    }

    @Override
    public List<Object> getOnePage(int page) {
        List<Object> userlist = null;
        if (m_NetQuerying != 0)
            return null;

        //1. 缓存中数据请求的完全在缓存范围内
        if ((m_PageSize * page >= m_ItemFrom) && (m_Inited == 1)
                && (m_PageSize * page + m_PageSize <= m_ItemFrom + m_ItemCount)) {
            // Page lies fully inside the cache. For example, page size 20, page 2, m_ItemFrom 40
            // and m_ItemCount 20 give 40 >= 40 and 60 <= 60, so cache indexes 0 to 19 (items 40 to
            // 59) are copied.
            userlist = new ArrayList<Object>();
            for (int i = 0; i < m_PageSize; i++) {
                UserItem tmpItem = m_UserList.get(m_PageSize * page - m_ItemFrom + i);
                userlist.add((Object) tmpItem);
            }
        } else if ((m_PageSize * page >= m_ItemFrom) && (m_Inited == 1)
                && (m_PageSize * page + m_PageSize > m_itemTotal) && (m_ItemFrom + m_ItemCount >= m_itemTotal)) {
            //2. 缓存中的请求超过了总数，但是缓存中已经有所有数据，直接从缓存中取
            userlist = new ArrayList<Object>();
            // Short last page when the cache already reaches the total. With page size 20, page 2
            // and m_itemTotal 45, the loop copies 45 - 40 = 5 items starting at cache index 40 -
            // m_ItemFrom.
            for (int i = 0; i < (m_itemTotal - m_PageSize * page); i++) {
                UserItem tmpItem = m_UserList.get(m_PageSize * page - m_ItemFrom + i);
                userlist.add((Object) tmpItem);
            }
        } else {
            // Any other page is fetched in the background, starting at its first item. This call
            // returns null, and the result arrives later through the listener.
            new Thread(new myThread(m_PageSize * page, m_PageSize * m_CachePage)).start();
        }
        return userlist;
    }

    public class myThread implements Runnable {
        int From;
        int Count;

        public myThread(int iFrom, int iCount) {
            From = iFrom;
            Count = iCount;

            // Set in the constructor on the caller's thread, so the pending flag is already up
            // when getOnePage returns, before run starts.
            m_NetQuerying = 1;
        }

        @Override
        public void run() {
            String[] tmpkey = new String[]{"type", "paraUserId", "firstWord", "from", "count", "t", "encode"};
            String[] tmpvalue = new String[]{String.valueOf(m_UserListType), String.valueOf(m_ParaUserId), m_FirstWordString, String.valueOf(From), String.valueOf(Count), String.valueOf(System.currentTimeMillis()), "1"};

            String[] key = {"userid", "uid", "webContent"};
            // The inner parameters are turned into JSON, encrypted with AES using the user token
            // as key, and sent as webContent next to the user id. The "uid" field carries the
            // token.
            String[] value = {mUserUtil.m_GetUidStr(), mUserUtil.m_GetToken(), AES.encrypt(MKJson.paramToJson(tmpkey, tmpvalue, true), mUserUtil.m_GetToken())};

            String[] jsonkey = {"status", "errorCode", "total", "from", "count"};
            // Field names read for each user. Their order fixes the array indexes used for the
            // UserItem arguments below, so adding or moving a name shifts every later index.
            String[] jsonkey2 = {
                    "userId", "nickName",
                    "shareSongCount", "toBeDuetCount",
                    "fangleFlag", "photoUrl",
                    "photoMd5", "coins",
                    "flowers", "fans",
                    "follows", "experience",
                    "level", "followed",
                    "interFollowed", "origen",
                    "age", "tm"
            };

            HttpPostRequest postMobile = new HttpPostRequest();
            int res = postMobile.requestHttp(m_Url, key, value);
            String strResult = null;

            strResult = postMobile.getWebContext();

            if (res == 1 && strResult != null && strResult.trim().length() > 0) {
                Json json = new Json();
                String[] array = json.getJSON(strResult, jsonkey, true);

                // A status of "0" means the request was refused; any other status is taken as
                // success.
                if (array[0].equals("0") == false) {
                    int i;

                    m_itemTotal = Integer.valueOf(array[2]);
                    // The window comes from the response's from and count, not from the requested
                    // From and Count.
                    m_ItemFrom = Integer.valueOf(array[3]);
                    m_ItemCount = Integer.valueOf(array[4]);

                    // Only the latest fetched range is kept; earlier pages are dropped here.
                    m_UserList.clear();

                    if (m_ItemCount > 0) {
                        try {
                            JSONObject jsonobj = new JSONObject(strResult);
                            JSONArray jsonarry = jsonobj.getJSONArray("items");

                            for (i = 0; i < jsonarry.length(); i++) {
                                // Items past the reported count are ignored even if the array
                                // holds more.
                                if (i >= m_ItemCount)
                                    break;

                                jsonobj = jsonarry.getJSONObject(i);
                                array = json.getJSON(jsonobj.toString(), jsonkey2, true);

                                // Each item's position is its array index plus m_ItemFrom. The
                                // null fills the one constructor argument that has no field in
                                // jsonkey2, and jsonkey2 indexes 13 to 17 follow after it.
                                m_UserList.add(new UserItem(
                                        i + m_ItemFrom
                                        , Integer.valueOf(array[0])
                                        , array[1]
                                        , Integer.valueOf(array[2])
                                        , Integer.valueOf(array[3])
                                        , Integer.valueOf(array[4])
                                        , array[5]
                                        , array[6]
                                        , Integer.valueOf(array[7])
                                        , Integer.valueOf(array[8])
                                        , Integer.valueOf(array[9])
                                        , Integer.valueOf(array[10])
                                        , Integer.valueOf(array[11])
                                        , Integer.valueOf(array[12])
                                        , null
                                        , Integer.valueOf(array[13])
                                        , Integer.valueOf(array[14])
                                        , array[15]
                                        , array[16]
                                        , array[17]
                                ));
                            }
                            m_Inited = 1;
                            m_NetQuerying = 0;
                            myControlUART(MyListener.MSG_ID_DATA_READY, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure leaves m_Inited at 0, so later calls skip the partly
                            // filled cache and start a new fetch.
                            m_Inited = 0;
                            m_NetQuerying = 0;
                            myControlUART(MyListener.MSG_ID_ERROR_STRING, e.toString());
                        }
                    } else { //m_ItemCount <= 0
                        // With from and total both 0, this lets getOnePage answer page 0 from the
                        // cache with an empty list.
                        m_Inited = 1;
                        m_NetQuerying = 0;

                        myControlUART(MyListener.MSG_ID_DATA_READY, 0);
                    }
                } else //if (array[0].equals("0") == false)
                {
                    m_NetQuerying = 0;

                    // The server's errorCode is passed on when present; otherwise the status value
                    // is reported.
                    if (array[1].trim().length() > 0) {
                        Log.e(TAG, array[1]);
                        myControlUART(MyListener.MSG_ID_ERROR_CODE, array[1].trim());
                    } else {
                        Log.e(TAG, "array[0].equals(0) error");
                        myControlUART(MyListener.MSG_ID_ERROR_CODE, "array[0] = " + array[0]);
                    }
                }
            } else //if (res == 1 && strResult != null && strResult.trim().length() > 0)
            {
                m_NetQuerying = 0;
                // A failed request or an empty body is reported as a reload message carrying the
                // request result code.
                myControlUART(MyListener.MSG_ID_RELOAD, "res = " + res);
            }
        }
    }
}
