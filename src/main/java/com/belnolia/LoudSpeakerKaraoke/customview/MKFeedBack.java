/*
 * A voice-feedback panel, driven by D-pad keys and clicks, that steps through six overlapping
 * screens; one is visible at a time and m_Status tracks which. Gaining focus moves from the idle
 * load screen to a prompt screen, and confirming there starts recording plus a 30-second countdown
 * that updates the hint every second. When the owner calls recordOver, the review screen lets the
 * user play back, send or cancel. Sending shows a progress screen until the owner calls
 * sendFeedBackResult. The result screen then waits two seconds and, through the handler, returns
 * to the prompt on success or to the review screen on failure. The FeedBackListener performs
 * recording, playback, upload and back navigation; this view only notifies it.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKButton;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

public class MKFeedBack extends FrameLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
    private static final String TAG = "MKFeedBack";
    /**
     * Tick interval and total length in milliseconds. With these values the hint starts at 30s and
     * counts down once per second.
     */
    private static final int STEP_RECORD_TIME = 1000; //倒数刷新时间
    private static final int MAX_RECORD_TIME = 30 * 1000; //最大录音时间

    /**
     * Pixel text sizes for the three buttons. onFocusChange switches between them so the focused
     * button's text is larger.
     */
    private int m_UnselTextSize;  //button,录音控件未选中文字大小
    private int m_SelTextSize; //button,录音控件选中文字大小

    private String m_RecordHint; //录音提示语
    private String m_SendSuccessHint; //发送成功的提示语
    private String m_SendErrorHint; //发送失败的提示语
    
    private View m_LoadView;
    private View m_GetFocusView;
    private View m_RecordingView;
    private View m_RecordOverView;
    private View m_RecordSendingView;
    private View m_RecordSendSuccessView;

    private MKTextView m_RecordHintView;  //录音头部的提示
    private MKTextView m_SendResultHint;  //发送后的结果提示

    private MKButton m_Send;
    private MKButton m_Cancle;
    private MKButton m_CancleSending;

    private MKVoiceRecord m_VoiceRecordView;

    /**
     * One constant per screen. m_Status holds the one currently shown and decides which key, click
     * and focus events have an effect.
     */
    private enum ViewStatus {
        loadView,
        getFocusView,
        recordingView,
        recordOverView,
        recordSendingView,
        recordSendSuccessView
    }

    private ViewStatus m_Status = ViewStatus.loadView;

    /**
     * A single timer instance is reused: openRecordingView starts it and recordOver cancels it.
     */
    private MyCount m_MyCount;

    private static final int MSG_SUCCESS = 1;// 成功消息，延时恢复录音界面
    private static final int MSG_ERROR = 2;// 失败消息，显示失败消息2s

    /**
     * openRecordSendSuccessView posts both messages with a two-second delay, so the result text
     * stays up that long before the screen changes.
     */
    private MKHandler m_Handler = new MKHandler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    openGetFocusView();
                    break;

                case MSG_ERROR:
                    openRecordOverView();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Callbacks through which the owner performs recording, playback, sending and back navigation.
     * Every call site skips the call when no listener is set.
     */
    public interface FeedBackListener {
        void startRecord();

        void stopRecord();

        void sendFeedBack();

        void cancelSendFeedBack();

        void startPlay();

        void stopPlay();

        int getVoiceRecordLengh();

        public void back();

    }

    private FeedBackListener m_FeedBackListener;

    public MKFeedBack(Context context) {
        super(context);
        init(context);
    }

    public MKFeedBack(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MKFeedBack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The panel must be focusable for onFocusChanged to open the prompt screen.
        // FOCUS_AFTER_DESCENDANTS gives the panel focus only when no descendant takes it.
        setFocusable(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // Inflating into this view attaches the layout's children here, and the returned root is
        // this FrameLayout.
        FrameLayout bigView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.mkview_feedback, this);
        m_LoadView = bigView.findViewById(R.id.feedback_load);
        m_GetFocusView = bigView.findViewById(R.id.feedback_get_focus);
        m_RecordingView = bigView.findViewById(R.id.feedback_recording);
        m_RecordOverView = bigView.findViewById(R.id.feedback_record_over);
        m_RecordSendingView = bigView.findViewById(R.id.feedback_record_sending);
        m_RecordSendSuccessView = bigView.findViewById(R.id.feedback_record_send_success);

        m_Send = (MKButton) bigView.findViewById(R.id.feedback_send);
        m_Cancle = (MKButton) bigView.findViewById(R.id.feedback_cancel);
        m_CancleSending = (MKButton) bigView.findViewById(R.id.feedback_cancel_send);

        m_RecordHintView = (MKTextView) bigView.findViewById(R.id.feedback_recording_head_hint);
        m_SendResultHint = (MKTextView) bigView.findViewById(R.id.feedback_send_result_hint);

        m_VoiceRecordView = (MKVoiceRecord) bigView.findViewById(R.id.feedback_record);

        m_CancleSending.setVisibility(View.INVISIBLE);

        m_UnselTextSize = context.getResources().getDimensionPixelOffset(R.dimen.px32);
        m_SelTextSize = context.getResources().getDimensionPixelOffset(R.dimen.px42);

        m_RecordHint = context.getResources().getString(R.string.usercallback_recording_head_hint);
        m_SendSuccessHint = context.getResources().getString(R.string.usercallback_record_send_success_hint);
        m_SendErrorHint = context.getResources().getString(R.string.usercallback_record_send_error_hint);

        m_MyCount = new MyCount(MAX_RECORD_TIME, STEP_RECORD_TIME);

        // The three buttons share this object as focus, click and key listener. The record view
        // gets click and key listeners but not the focus listener, because onFocusChange casts its
        // view to MKButton.
        m_Send.setOnFocusChangeListener(this);
        m_Cancle.setOnFocusChangeListener(this);
        m_CancleSending.setOnFocusChangeListener(this);

        m_Send.setOnClickListener(this);
        m_Cancle.setOnClickListener(this);
        m_CancleSending.setOnClickListener(this);
        m_VoiceRecordView.setOnClickListener(this);

        m_Send.setOnKeyListener(this);
        m_Cancle.setOnKeyListener(this);
        m_CancleSending.setOnKeyListener(this);
        m_VoiceRecordView.setOnKeyListener(this);

        // Clicking the panel starts recording only while the prompt screen is shown, matching the
        // confirm key in onKeyDown.
        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (m_Status == ViewStatus.getFocusView) {
                    openRecordingView();
                    startRecord();
                }
            }
        });

    }

    /**
     * Each open method shows one screen, hides the other five, sets m_Status to match, and moves
     * focus to where that screen's input is handled.
     */
    private void openLoadView() {
        m_LoadView.setVisibility(View.VISIBLE);
        m_GetFocusView.setVisibility(View.INVISIBLE);
        m_RecordingView.setVisibility(View.INVISIBLE);
        m_RecordOverView.setVisibility(View.INVISIBLE);
        m_RecordSendingView.setVisibility(View.INVISIBLE);
        m_RecordSendSuccessView.setVisibility(View.INVISIBLE);
        m_Status = ViewStatus.loadView;
        m_CancleSending.requestFocus();
    }

    private void openGetFocusView() {
        m_LoadView.setVisibility(View.INVISIBLE);
        m_GetFocusView.setVisibility(View.VISIBLE);
        m_RecordingView.setVisibility(View.INVISIBLE);
        m_RecordOverView.setVisibility(View.INVISIBLE);
        m_RecordSendingView.setVisibility(View.INVISIBLE);
        m_RecordSendSuccessView.setVisibility(View.INVISIBLE);
        m_Status = ViewStatus.getFocusView;
        // Focus goes to the panel itself so the confirm key reaches onKeyDown.
        this.requestFocus();
    }

    private void openRecordingView() {
        m_LoadView.setVisibility(View.INVISIBLE);
        m_GetFocusView.setVisibility(View.INVISIBLE);
        m_RecordingView.setVisibility(View.VISIBLE);
        m_RecordOverView.setVisibility(View.INVISIBLE);
        m_RecordSendingView.setVisibility(View.INVISIBLE);
        m_RecordSendSuccessView.setVisibility(View.INVISIBLE);

        m_Status = ViewStatus.recordingView;

        // The hint shows the full length, 30 s, before the first tick updates it.
        m_RecordHintView.setText(m_RecordHint + "   " + MAX_RECORD_TIME / 1000 + "s");

        // start restarts the countdown from the full 30 s each time the recording screen opens.
        m_MyCount.start();
    }

    private void openRecordOverView() {

        m_LoadView.setVisibility(View.INVISIBLE);
        m_GetFocusView.setVisibility(View.INVISIBLE);
        m_RecordingView.setVisibility(View.INVISIBLE);
        m_RecordOverView.setVisibility(View.VISIBLE);
        m_RecordSendingView.setVisibility(View.INVISIBLE);
        m_RecordSendSuccessView.setVisibility(View.INVISIBLE);
        m_Status = ViewStatus.recordOverView;

        // Focus moves to the record view, so a confirm press there reaches onClick and toggles
        // playback.
        m_VoiceRecordView.requestFocus();
        if (m_FeedBackListener != null) {
            m_FeedBackListener.getVoiceRecordLengh();
        }
    }

    private void openRecordSendingView() {

        m_LoadView.setVisibility(View.INVISIBLE);
        m_GetFocusView.setVisibility(View.INVISIBLE);
        m_RecordingView.setVisibility(View.INVISIBLE);
        m_RecordOverView.setVisibility(View.INVISIBLE);
        m_RecordSendingView.setVisibility(View.VISIBLE);
        m_RecordSendSuccessView.setVisibility(View.INVISIBLE);
        m_Status = ViewStatus.recordSendingView;
        this.requestFocus();

    }

    private void openRecordSendSuccessView(boolean status) {

        m_LoadView.setVisibility(View.INVISIBLE);
        m_GetFocusView.setVisibility(View.INVISIBLE);
        m_RecordingView.setVisibility(View.INVISIBLE);
        m_RecordOverView.setVisibility(View.INVISIBLE);
        m_RecordSendingView.setVisibility(View.INVISIBLE);
        m_RecordSendSuccessView.setVisibility(View.VISIBLE);
        m_Status = ViewStatus.recordSendSuccessView;

        // On success the success text shows and the view returns to the prompt. On failure the
        // error text shows and the view returns to the review screen, where the recording can be
        // sent again.
        if (status) {
            m_SendResultHint.setText(m_SendSuccessHint);
            m_Handler.sendEmptyMessageDelayed(MSG_SUCCESS, 2 * 1000);
        } else {
            m_SendResultHint.setText(m_SendErrorHint);
            m_Handler.sendEmptyMessageDelayed(MSG_ERROR, 2 * 1000);
        }
        this.requestFocus();
    }

    /**
     * The owner reports the outcome of sendFeedBack here; only then does the sending screen give
     * way to the result screen.
     */
    public void sendFeedBackResult(boolean status) {
        openRecordSendSuccessView(status);
    }

    private void changeTextSize(MKButton button, boolean b) {
        if (b) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_SelTextSize);
        } else {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_UnselTextSize);
        }
    }

    private void startRecord() {
        MyLog.i(TAG, "startRecord");
        if (m_FeedBackListener != null) {
            m_FeedBackListener.startRecord();
        }
    }

    /**
     * The timer is cancelled before the review screen opens, so no later tick or finish touches
     * the recording hint or the listener.
     */
    public void recordOver() {
        MyLog.i(TAG, "recordOver");
        // stop recordTime
        m_MyCount.cancel();
        openRecordOverView();
    }

    /**
     * Countdown for the recording limit. Each tick refreshes the hint, and on expiry the timer
     * asks the listener to stop recording. The screen only changes when recordOver is called.
     */
    private class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (m_FeedBackListener != null) {
                m_FeedBackListener.stopRecord();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            flushTime(millisUntilFinished);
        }

    }

    private void flushTime(long millisUntilFinished) {
        // Remaining seconds are truncated by integer division; for example, 29999 ms shows as 29s.
        int time = (int) (millisUntilFinished / 1000);
        m_RecordHintView.setText(m_RecordHint + "   " + time + "s");
    }

    public void stopPlay() {
        m_VoiceRecordView.stopPlaying();
    }

    public void setFeedBackListener(FeedBackListener listener) {
        m_FeedBackListener = listener;
    }


    private void back() {
        if (m_FeedBackListener != null) {
            m_FeedBackListener.back();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 确认键开始录音
        boolean handled = true;
        // Confirm starts recording only on the prompt screen; on any other screen it falls through
        // to the default handling. Back is always consumed and forwarded to the listener.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (m_Status == ViewStatus.getFocusView) {
                openRecordingView();
                startRecord();
                return handled;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return handled;
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        MyLog.i(TAG, "onFocusChanged: gainFocus=" + gainFocus);
        if (gainFocus) {
            if (m_Status == ViewStatus.loadView) {
                openGetFocusView();
            }
        } else {
            if (m_Status == ViewStatus.getFocusView) {
                openLoadView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.feedback_send: // 发送按钮
                openRecordSendingView();
                if (m_FeedBackListener != null) {
                    m_FeedBackListener.sendFeedBack();
                }
                break;

            case R.id.feedback_cancel: // 取消按钮
                // If playback is running, the listener stops the audio and the record view resets
                // its playing state before the prompt opens.
                if (m_VoiceRecordView.m_Status == MKVoiceRecord.RecordStatus.Playing) {
                    if (m_FeedBackListener != null) {
                        m_FeedBackListener.stopPlay();
                    }
                    m_VoiceRecordView.stopPlaying();
                }
                openGetFocusView();
                break;

            case R.id.feedback_cancel_send: // 发送界面取消按钮
                // The screen switches to the prompt before the listener is told to cancel the
                // send.
                openGetFocusView();
                if (m_FeedBackListener != null) {
                    m_FeedBackListener.cancelSendFeedBack();
                }
                break;

            case R.id.feedback_record: //录音控件
                // Playback toggles on the record view's Playing status. The listener call and the
                // view's state change sit in the same null check, so they never happen one without
                // the other.
                if (m_VoiceRecordView.m_Status == MKVoiceRecord.RecordStatus.Playing) {
                    if (m_FeedBackListener != null) {
                        m_FeedBackListener.stopPlay();
                        m_VoiceRecordView.stopPlaying();
                    }
                } else {
                    if (m_FeedBackListener != null) {
                        m_FeedBackListener.startPlay();
                        m_VoiceRecordView.startPlaying();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        changeTextSize((MKButton) v, hasFocus);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only a back key-down is consumed. Every other key returns false, so the view's default
        // handling, such as a click on confirm, still runs.
        boolean result = false;
        // 返回键
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            result = true;
        }
        return result;
    }

}
