/*
 * Wraps the weibo4j HttpClient for form POSTs and JSON GET and POST requests. requestHttp reports
 * its outcome as an int code and stores a successful body in webContext for getWebContext. The
 * JSON methods swallow failures and return null.
 */
package com.belnolia.LoudSpeakerKaraoke.http;

import android.util.Log;

import weibo4j.http.HttpClient;
import weibo4j.http.Response;
import weibo4j.model.PostParameter;
import weibo4j.model.WeiboException;
import org.json.JSONObject;

public class HttpPostRequest {

    /**
     * Holds the body of the last requestHttp call that succeeded. Failed calls leave the previous
     * value in place.
     */
    private String webContext;

    public String getWebContext() {
        return webContext;
    }

    public void setWebContext(String webContext) {
        this.webContext = webContext;
    }

    /**
     * Returns 1 when a body is read and stored, 2 on a WeiboException, and 3 for a null URL, a
     * null response or body, or any other exception. valuesOfKey must be at least as long as
     * namesOfValue, because array errors occur before the try block and are thrown.
     */
    public int requestHttp(String fileUrl, String[] namesOfValue, String[] valuesOfKey) {
        int flag = 0;
        HttpClient w4j = new HttpClient();
        Response res = null;
        PostParameter[] posts = new PostParameter[namesOfValue.length];
        for (int i = 0; i < namesOfValue.length; i++) {
            posts[i] = new PostParameter(namesOfValue[i], valuesOfKey[i]);
        }

        try {
            if (fileUrl != null && posts != null) {
                res = w4j.post(fileUrl, posts, false);
            }
            if (res != null) {
                String str = null;
                str = res.asString();
                if (str != null) {
                    flag = 1;
                    setWebContext(str);
                } else {
                    flag = 3;
                }
            } else {
                flag = 3;
            }
        } catch (WeiboException e) {
            e.printStackTrace();
            flag = 2;
        } catch (Exception e) {
            e.printStackTrace();
            flag = 3;
        }
        return flag;
    }

    /**
     * Makes retry + 1 attempts and stops at the first 1. For example, retry 2 allows three tries.
     * A negative retry makes no request and returns 0.
     */
    public int requestHttp(String fileUrl, String[] namesOfValue, String[] valuesOfKey, int retry) {
        int flag = 0;
        for (int i = retry; i >= 0; i--) {
           flag = requestHttp(fileUrl, namesOfValue, valuesOfKey);
           if (flag == 1) {
               break;
           }
        }
        return flag;
    }

    public JSONObject requestHttpGet(String url) {
        JSONObject resultJSON = null;
        HttpClient w4j = new HttpClient();
        // The client is given the fixed token "kke" before the GET.
        w4j.setToken("kke");
        try {
            Response res = w4j.get(url);
            // If the request or the JSON parse throws, the logging is skipped and null is
            // returned.
            resultJSON = res.asJSONObject();
            Log.w("HTTP", res.asString());
        } catch (WeiboException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultJSON;
    }

    public JSONObject requestHttpPost(String url, PostParameter[] postparams, String token) {
        JSONObject resultJSON = null;
        HttpClient w4j = new HttpClient();
        try {
            Response res = null;
            // Without a token the POST goes out plainly. With one, the token is set on the client
            // and post is called with true.
            if (token == null) {
                res = w4j.post(url, postparams, false);
            } else {
                w4j.setToken(token);
                res = w4j.post(url, postparams, true);
            }
            resultJSON = res.asJSONObject();
            Log.w("HTTP", res.asString());
        } catch (WeiboException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultJSON;
    }
}
