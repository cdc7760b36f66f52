/*
 * Loads a picture from a URL on a shared four-thread pool, showing an optional loading bitmap
 * first and an optional failure bitmap when the load returns no bitmap. setImageFromNetUrl records
 * those bitmaps and fills in a default cache path. setImage then cancels any task this view still
 * holds, queues a new SmartImageTask, and reports the result through the listener and, if one is
 * set, a Handler message. While the shadow flag is on, each bitmap set here passes through
 * BitmapUtil.drawShadow.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import com.belnolia.LoudSpeakerKaraoke.module.NativePath;
import com.belnolia.LoudSpeakerKaraoke.widget.MKImageView;
import com.belnolia.useractivity.customview.SmartImage;
import com.belnolia.useractivity.customview.SmartImageTask;
import com.belnolia.useractivity.customview.WebImage;
import com.belnolia.utils.BitmapUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MKNetImageView extends MKImageView {

    protected static final String TAG = "MKNetImageView";
    private static final int LOADING_THREADS = 4;

    private SmartImageTask currentTask;
    /**
     * Static, so every instance shares one pool and at most LOADING_THREADS tasks run at once; the
     * rest wait in its queue.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
    private Bitmap loadingImage;
    private Bitmap failImage;
    /**
     * Set only by the overload that takes a shadow argument, and it persists for later loads
     * through other overloads.
     */
    private boolean showShadow;

    /**
     * Set true on success; only setLoaded clears it.
     */
    private boolean hasLoaded;
    private String netPicPath;
    /**
     * Receives message 1 on success and 0 on failure.
     */
    private Handler mHandler;

    private Context m_context;

    public MKNetImageView(Context context) {
        super(context);
        m_context = context;
    }

    public MKNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
    }

    public MKNetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_context = context;
    }

    public void setLoadHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void setLoaded(boolean loaded) {
        this.hasLoaded = loaded;
    }

    public boolean isLoaded() {
        return hasLoaded;
    }

    public void setImageFromNetUrl(String img_url, String img_name, String catchPath, SmartImageTask.OnCompleteListener listener) {
        // Passing null bitmaps also clears any loading or failure image left from an earlier call.
        setImageFromNetUrl(img_url, img_name, catchPath, null, null, listener);
    }

    public void setImageFromNetUrl(String img_url, String img_name, String catchPath, SmartImageTask.OnCompleteListener listener, boolean shadow) {
        this.showShadow = shadow;
        setImageFromNetUrl(img_url, img_name, catchPath, null, null, listener);
    }

    public void setImageFromNetUrl(String img_url, String img_name, String catchPath, Bitmap loadImg, Bitmap failImg, final SmartImageTask.OnCompleteListener listener) {
        this.loadingImage = loadImg;
        this.failImage = failImg;
        netPicPath = img_url;

        // A null or empty cache path falls back to NativePath's default.
        if (catchPath == null || "".equals(catchPath)) {
            catchPath = NativePath.getDefaultCachePath(m_context);
        }
        if (img_url != null && !"".equals(img_url)){
            setImage(new WebImage(img_url, img_name, catchPath), listener);
        } else if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    private void setImage(final SmartImage image, final SmartImageTask.OnCompleteListener completeListener) {
        // The loading image is shown before the task is queued.
        if (loadingImage != null)
            if (showShadow) {
                setImageBitmap(BitmapUtil.drawShadow(loadingImage,15));
            } else {
                setImageBitmap(loadingImage);
            }

        // Only the newest request keeps a reference here; the older task is cancelled.
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }

        currentTask = new SmartImageTask(m_context, image);
        currentTask.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {
            @Override
            public void onComplete(Bitmap bitmap) {
                // A null bitmap counts as failure.
                if (bitmap != null) {
                    if (showShadow) {
                        setImageBitmap(BitmapUtil.drawShadow(bitmap,15));
                    } else {
                        setImageBitmap(bitmap);
                    }
                    if (completeListener != null) {
                        completeListener.onSuccess(bitmap);
                    }
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(1);
                    }
                    hasLoaded = true;
                } else {
                    if (failImage != null) {
                        if (showShadow) {
                            setImageBitmap(BitmapUtil.drawShadow(failImage,15));
                        } else {
                            setImageBitmap(failImage);
                        }
                    }
                    if (completeListener != null) {
                        completeListener.onFail();
                    }
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }
        });

        // Queued on the shared pool, so it runs once one of the threads is free.
        threadPool.execute(currentTask);
    }


}
