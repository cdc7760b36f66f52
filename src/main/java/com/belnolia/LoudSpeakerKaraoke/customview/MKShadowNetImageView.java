/*
 * Loads a bitmap from a URL into a ShadowImageView on a shared pool of four threads, first showing
 * an optional loading bitmap and, if the download yields no bitmap, an optional failure bitmap.
 * All three setImageFromNetUrl overloads lead into the six-argument one. That overload fills in a
 * default cache directory, wraps the URL, md5 string and directory in a WebImage and hands it to
 * setImage. setImage cancels the task of this view's previous request before starting a new one.
 * The setAsBackground flag decides whether bitmaps become the background or the image content, and
 * it keeps its last value across later calls.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.belnolia.LoudSpeakerKaraoke.customview.dzh.ShadowImageView;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.module.NativePath;
import com.belnolia.useractivity.customview.SmartImage;
import com.belnolia.useractivity.customview.SmartImageTask;
import com.belnolia.useractivity.customview.WebImage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MKShadowNetImageView extends ShadowImageView {
	protected static final String TAG = "MKNetImageView";
	/**
	 * Static, so all instances share it; created once in the static block, so at most four
	 * downloads run at a time across every view of this class.
	 */
	private static ExecutorService threadPool; // 线程池
	private static final int LOADING_THREADS = 4; // 加载线程数量
	private Bitmap loadingImage;// 加载图片
	private Bitmap failImage;// 加载失败图片
	/**
	 * Task of the latest request, kept so a newer request or an empty URL can cancel it.
	 */
	private SmartImageTask currentTask;// 下载的异步任务
	private String netPicPath;// 图片url

	private Context m_context;
	/**
	 * Only the boolean overload changes this; the other overloads leave whatever value it last
	 * set.
	 */
	private boolean setAsBackground = false;

	static {
		threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	}

	public MKShadowNetImageView(Context context) {
		this(context, null);
	}

	public MKShadowNetImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MKShadowNetImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		m_context = context;
	}

	/**
	 * 加载网络图片
	 * 
	 * @param url
	 *            网络图片url
	 * @param cachepath
	 *            图片缓存的 路径
	 * @param completeListener
	 *            完成监听
	 */
	public void setImageFromNetUrl(String url, String md5String,
			String cachepath, SmartImageTask.OnCompleteListener completeListener) {
		// Passing null loading and fail images also clears any bitmaps set by an earlier call.
		setImageFromNetUrl(url,md5String, cachepath, null, null, completeListener);

	}

	/**
	 * 加载网络图片
	 * 
	 * @param url
	 *            网络图片url
	 * @param cachepath
	 *            图片缓存的 路径
	 * @param completeListener
	 *            完成监听
	 * @param setAsBackground
	 *            是否当作背景
	 */
	public void setImageFromNetUrl(String url,String md5String, String cachepath,
			SmartImageTask.OnCompleteListener completeListener, boolean setAsBackground) {
		this.setAsBackground = setAsBackground;
		setImageFromNetUrl(url,md5String, cachepath, null, null, completeListener);

	}

	/**
	 * 加载网络图片
	 * 
	 * @param url
	 *            网络图片url
	 * @param cacheDir
	 *            图片缓存的 路径
	 * @param loadingImage
	 *            正在加载的图片
	 * @param failImage
	 *            加载失败的图片
	 * @param completeListener
	 *            完成监听
	 */
	public void setImageFromNetUrl(String url,String md5String, String cacheDir,
			Bitmap loadingImage, Bitmap failImage,
			SmartImageTask.OnCompleteListener completeListener) {
		this.loadingImage = loadingImage;
		this.failImage = failImage;
		this.netPicPath = url;

		// A null or empty directory falls back to NativePath's default cache path for this
		// context.
		if (cacheDir == null || "".equals(cacheDir)) {
			cacheDir = NativePath.getDefaultCachePath(m_context);
		}

		// An empty or null URL only cancels the pending task: the current picture stays as it is
		// and the listener is never called.
		if (netPicPath == null || "".equals(netPicPath)) {
			if (currentTask != null) {
				currentTask.cancel();
				currentTask = null;
			}
		} else {
			WebImage webImage = new WebImage(url,md5String, cacheDir);
			setImage(webImage, completeListener);
		}
	}

	/**
	 * 加载图片
	 */

	private void setImage(SmartImage image,
			SmartImageTask.OnCompleteListener completeListener) {
		// Set Default
		if (loadingImage != null) {
			if (setAsBackground) {
				setBackgroundDrawable(new BitmapDrawable(loadingImage));
			} else
				setImageBitmap(loadingImage);
		}

		if (currentTask != null) {
			currentTask.cancel();
			currentTask = null;
		}

		currentTask = new SmartImageTask(m_context, image);

		currentTask.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {

			@Override
			public void onComplete(Bitmap bitmap) {
				// A null bitmap is treated as failure, so onFail runs instead of onSuccess.
				if (bitmap != null) {
					MyLog.i(TAG, "网络图片加载成功,url=" + netPicPath);
					if (setAsBackground) {
						setBackgroundDrawable(new BitmapDrawable(bitmap));
					} else
						setImageBitmap(bitmap);

					if (completeListener != null) {
						completeListener.onSuccess(bitmap);
					}

				} else {
					MyLog.i(TAG, "网络图片加载失败,url=" + netPicPath);
					if (failImage != null) {
						if (setAsBackground) {
							setBackgroundDrawable(new BitmapDrawable(failImage));
						} else
							setImageBitmap(failImage);
					}
					if (completeListener != null) {
						completeListener.onFail();
					}
				}
			}
		});

		// Queued on the shared fixed pool; when all four threads are busy the task waits in the
		// pool's queue.
		threadPool.execute(currentTask);
	}
}
