package com.belnolia.useractivity.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Loads one SmartImage off the caller's thread and hands the result (null on failure) to the
 * OnCompleteHandler, on the thread that created the handler. A cancelled task reports nothing.
 */
public class SmartImageTask implements Runnable {

    private static final int MSG_COMPLETE = 0x00000001;

    private Context context;
    private SmartImage image;
    private OnCompleteHandler onCompleteHandler;
    private volatile boolean isCancel;

    public SmartImageTask(Context context, SmartImage image) {
        this.context = context;
        this.image = image;
    }

    public void run() {
        Bitmap bitmap = image.getBitmap(context);
        if (!isCancel && onCompleteHandler != null) {
            onCompleteHandler.sendMessage(onCompleteHandler.obtainMessage(MSG_COMPLETE, bitmap));
        }
    }

    public void cancel() {
        isCancel = true;
    }

    public void setOnCompleteHandler(OnCompleteHandler handler) {
        this.onCompleteHandler = handler;
    }

    /**
     * Receives the loaded bitmap, or null, in onComplete.
     */
    public static class OnCompleteHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_COMPLETE) {
                onComplete((Bitmap) msg.obj);
            }
        }

        public void onComplete(Bitmap bitmap) {
        }
    }

    /**
     * Told by the image views whether their picture loaded.
     */
    public interface OnCompleteListener {
        void onSuccess(Bitmap bitmap);

        void onFail();
    }
}
