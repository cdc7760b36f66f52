/*
 * Uploads a local file to Qiniu storage in two steps: it first POSTs the item's parameters,
 * encrypted, to the item's token URL through a shared Volley queue, then passes the returned key
 * and token to the Qiniu UploadManager. Each outcome reaches the caller only through the
 * QiniuUploadListener callbacks: token failures, server rejections, malformed replies, upload
 * results and progress. One instance is shared through getInstance, and the Volley queue is built
 * from the context given on the first call.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belnolia.LoudSpeakerKaraoke.domain.QiniuUploadItem;
import com.belnolia.LoudSpeakerKaraoke.util.StringUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 七牛视频上传
 *
 */
public class QiniuUpload {

    private static final String TAG = "QiniuUpload";
    private UploadManager m_UploadManager = new UploadManager();
    /**
     * Overwritten on every getInstance call, but the constructor reads it only once, so the
     * request queue stays bound to the first context passed in.
     */
    private static Context m_Context;
    private static QiniuUpload m_Instance;
    private static RequestQueue m_Queue;

    private QiniuUpload() {
        m_Queue = Volley.newRequestQueue(m_Context);
        m_Queue.start();
    }

    public interface QiniuUploadListener {
        void onUploadSuccess(QiniuUploadItem item, JSONObject json);

        void onUploadfail(QiniuUploadItem item, String fail);

        void onProgress(QiniuUploadItem item, double progress);
    }

    public static synchronized QiniuUpload getInstance(Context context) {
        m_Context = context;
        if (m_Instance == null) {
            m_Instance = new QiniuUpload();
        }

        return m_Instance;
    }

    /**
     * 上传视频,需要通过后台接口获取token
     *
     * @param item 上传视频实体
     */
    public void upload(final QiniuUploadItem item, final QiniuUploadListener listener) {
        // A null item, or a blank file path or token URL, throws an Error before any request is
        // made, so no listener callback fires in that case.
        if (item == null || StringUtils.isBlank(item.getFilePath()) || StringUtils.isBlank(item.getGetTokenUrl())) {
            throw new IllegalAccessError("file path and getTokenUrl can not null");
        }
        getToken(item, listener);
    }

    private void getToken(final QiniuUploadItem item, final QiniuUploadListener listener) {
        StringRequest quest = new StringRequest(Request.Method.POST, item.getGetTokenUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                startUpload(item, response, listener);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is reported as a failure and the upload never starts.
                listener.onUploadfail(item, "获取token失败");
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Both lists are filled from the same key-set iteration, so index i in each list
                // belongs to the same map entry when they are turned into JSON.
                List<String> keysList = new ArrayList<String>();
                List<String> valuesList = new ArrayList<String>();
                Map<String, String> params = new HashMap<String, String>();
                Set<String> keys = item.getParams().keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    keysList.add(key);
                    valuesList.add(item.getParams().get(key));
                }
                params.put("userId", item.getParams().get("userId"));
                // The userToken value is sent as "uid" and is also the AES key for webContent, so
                // the server can decrypt it with that same value.
                params.put("uid", item.getParams().get("userToken"));
                String webContent = AES.encrypt(MKJson.paramToJson(keysList.toArray(new String[]{}), valuesList.toArray(new String[]{}), true), item.getParams().get("userToken"));
                params.put("webContent", webContent);
                return params;
            }
        };
        m_Queue.add(quest);
    }

    private void startUpload(final QiniuUploadItem item, String tokeninfo, final QiniuUploadListener listener) {
        try {
            JSONObject response = new JSONObject(tokeninfo);
            // getString throws JSONException for a missing field, so a reply without errorCode or
            // msg goes to the catch block even when status is not "0".
            String status = response.getString("status");
            String errorCode = response.getString("errorCode");
            String msg = response.getString("msg");

            // Only the string "0" means rejection; any other status is treated as a grant, and key
            // and token are then required.
            if ("0".equals(status)) {
                listener.onUploadfail(item, (errorCode + ": " + msg));
            } else {
                String key = response.getString("key");
                String token = response.getString("token");
                // The first three UploadOptions arguments are left null or false; only the
                // progress handler and the cancellation signal are supplied.
                m_UploadManager.put(item.getFilePath(), key, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                Log.d(TAG, "---->complete:" + info.toString());
                                if (info.isOK()) {
                                    Log.d(TAG, "---->complete json:" + response.toString());
                                    Log.d(TAG, "---->upload success");
                                    listener.onUploadSuccess(item, response);
                                } else {
                                    Log.d(TAG, "---->upload fail");
                                    listener.onUploadfail(item, "上传时发生异常");
                                }
                            }
                        }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                                listener.onProgress(item, percent);
                            }
                        }, new UpCancellationSignal() {
                    // Polled by the SDK while the upload runs, so setting the item's cancel flag
                    // from elsewhere cancels it.
                    public boolean isCancelled() {
                        return item.isCancel();
                    }
                }));
            }
        } catch (JSONException e) {
            // Covers both an unparsable body and missing fields.
            listener.onUploadfail(item, "服务器返回数据有误");
            e.printStackTrace();
        }
    }
}
