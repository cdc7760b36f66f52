/*
 * Shows a full-screen popup that holds a QR image and a caption, and builds three web addresses
 * from a user id. The constructor inflates the popup layout once and keeps its image and text
 * views. Both openQRCode overloads refill those views and show the same PopupWindow again, centred
 * on the root view.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;
import com.zxing.encoding.EncodingHandler;

public class MKQRCode {
   
    private Activity         m_Activity;
    private View             m_RootView;
    private PopupWindow      m_PopupWindow;
    private MKImageView      m_QRCodeView;
    private MKTextView       m_QRCodeTipView;
    
    public                   MKQRCode(Activity activity, View rootView) {
        m_Activity       = activity;
        m_RootView       = rootView;
        View      view   = m_Activity.getLayoutInflater().inflate(R.layout.popwindow_notice_qrcode, null);
        m_QRCodeView     = (MKImageView)view.findViewById(R.id.notice_qrcode);
        m_QRCodeTipView  = (MKTextView) view.findViewById(R.id.notice_qrcode_tip);
                                        // -1 for width and height is the platform's MATCH_PARENT
                                        // value, so the popup covers the whole window.
                                        m_PopupWindow  = new PopupWindow(view, -1, -1);
    }
    public void              openQRCode(String url, String tip) {
        Bitmap     bitmap = null;
        try                 {
            // 800 is passed as the requested image size. If encoding throws, bitmap stays null and
            // the image view keeps whatever it showed last.
            bitmap          = EncodingHandler.createQRCode(url, 800);
        }   catch (Exception e) {               
            e.printStackTrace();
        }
        if (bitmap != null) {
            m_QRCodeView.setImageBitmap(bitmap);
        }
        m_QRCodeTipView.setText(tip);
        // Focus and a non-null background are set before each show so the popup can take the back
        // key and outside touches. The empty BitmapDrawable serves only as that background.
        m_PopupWindow.setFocusable(true);
        m_PopupWindow.setBackgroundDrawable(new BitmapDrawable());       
        m_PopupWindow.showAtLocation(m_RootView, Gravity.CENTER, 0, 0);
    }
    public void              openQRCode(int resId, String tip) {
                                        // Uses the same display steps as the URL overload, but the
                                        // image comes from a drawable resource, so there is no
                                        // encoding step that can fail.
                                        m_QRCodeView.setImageResource(resId);
                                        m_QRCodeTipView.setText(tip);
                                        m_PopupWindow.setFocusable(true);
                                        m_PopupWindow.setBackgroundDrawable(new BitmapDrawable());       
                                        m_PopupWindow.showAtLocation(m_RootView, Gravity.CENTER, 0, 0);
    }
    public String            getHomeUrl(String userIdStr){
        // The id is concatenated as given, with no URL encoding. A null id puts the text "null" in
        // the query.
        return "http://m.songshare.example/m/home.php?id="+userIdStr;
    }
    public String            getShareSongUrl(String userIdStr, String sharesongIndex) {
        // The song index goes into id and the user goes into u, so id here means something other
        // than in getHomeUrl.
        return "http://m.songshare.example/m/song.php?id="+sharesongIndex+"&u="+userIdStr;        
    }
    public String            getCoinBuyUrl(String userIdStr) {
        return "http://www.songshare.example/wechat_pay/index.php?m=pay&a=coin&uid="+userIdStr;               
    }
}
