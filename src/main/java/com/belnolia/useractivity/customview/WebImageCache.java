package com.belnolia.useractivity.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Caches Bitmap objects based on a string url key, in memory and on disk.
 */
public class WebImageCache {

    private static final String TAG = "WebImageCache";

    /**
     * Values are soft references, so the garbage collector may drop bitmaps under memory pressure,
     * and a cleared entry reads as a miss.
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> memoryCache;
    /**
     * A single worker thread runs disk writes one at a time, in submission order, off the caller's
     * thread.
     */
    private ExecutorService writeThread;

    private boolean diskCacheEnabled = false;
    private String  diskCachePath;

    /**
     * When non-empty, this text is written beside each cached file and must match on read. Null or
     * empty skips the check.
     */
    private String  md5;


    public WebImageCache(Context context,String cache_path,String md5) {
        // Set up in-memory cache store
        memoryCache = new ConcurrentHashMap<>();

        // md5 为null的时候,不做md5校验
        this.md5 = md5;
        diskCachePath = cache_path;

        // Set up disk cache store
        File outFile = new File(diskCachePath);
        // The result of mkdirs is ignored. Disk caching is on only if the directory exists
        // afterwards, whether it was created now or before.
        outFile.mkdirs();
        diskCacheEnabled = outFile.exists();
        writeThread = Executors.newSingleThreadExecutor();
    }

    /**
     * Add a bitmap reference to the cache.
     *
     * @param url
     * @param bitmap
     */
    public void put(String url, Bitmap bitmap) {
        // Memory is filled first and synchronously, so a get right after put hits even before the
        // disk write finishes.
        cacheBitmapToMemory(url, bitmap);
        cacheBitmapToDisk(url, bitmap);
    }

    /**
     * Get a bitmap from the cache.
     *
     * @param url
     * @return
     */
    public Bitmap get(String url) {
        Bitmap bitmap = getBitmapFromMemory(url);
        if (bitmap == null) {
            bitmap = getBitmapFromDisk(url);

            // Put found bitmap into memory cache
             if (bitmap != null) {
                 // A disk hit is promoted to memory so later gets skip decoding.
                 cacheBitmapToMemory(url, bitmap);
             }
        }

        return bitmap;
    }

    public void remove(String url) {
        if (url != null) {
            memoryCache.remove(getCacheKey(url));

            // The null check above keeps remove from throwing on null, unlike put and get.
            File f = new File(diskCachePath, getCacheKey(url));

            if (f.exists() && f.isFile()) {
                f.delete();
            }
        }
    }

    /**
     * Deletes every regular file in the directory, including the .md5 files. Subdirectories are
     * left in place.
     */
    public void clear() {
        memoryCache.clear();

        File cachedFileDir = new File(diskCachePath);

        if (cachedFileDir.exists() && cachedFileDir.isDirectory()) {
            File[] cachedFiles = cachedFileDir.listFiles();

            for (File f : cachedFiles) {
                if (f.exists() && f.isFile()) {
                    f.delete();
                }
            }
        }
    }

    private void cacheBitmapToMemory(String url, Bitmap bitmap) {
        memoryCache.put(getCacheKey(url), new SoftReference<Bitmap>(bitmap));
    }

    /**
     * Stores a bitmap in backing disk store.
     *
     * @param url
     * @param bitmap
     */
    private void cacheBitmapToDisk(final String url, final Bitmap bitmap) {
        // If disk cache enabled, asynchronously write bitmap
        writeThread.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is read on the worker thread, so a task is queued even when disk
                // caching is off and then does nothing.
                if (diskCacheEnabled) {
                    BufferedOutputStream ostream = null;
                    FileOutputStream fout = null;

                    try {
                        String fileName = getCacheKey(url);
                        ostream = new BufferedOutputStream(new FileOutputStream(new File(diskCachePath, fileName)), 2 * 1024);
                        // PNG is lossless, and the quality value has no effect for it.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                        if(md5 != null && !"".equals(md5))
                        {
                            fout = new FileOutputStream(diskCachePath + fileName + ".md5");

                            fout.write(md5.getBytes());
                        }
                    } catch (FileNotFoundException e) {
                        // Write failures are printed and dropped, so put never reports a disk
                        // error.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (ostream != null) {
                                ostream.flush();
                                ostream.close();
                            }

                            if(fout != null)
                            {
                                fout.flush();
                                fout.close();
                            }
                        } catch (IOException ioe) {
                            // oh well
                        }
                    }
                }
            }
        });
    }

    /**
     * Attempts to fetch bitmap from memory cache.
     *
     * @param url
     * @return
     */
    private Bitmap getBitmapFromMemory(String url) {
        SoftReference<Bitmap> softRef = memoryCache.get(getCacheKey(url));
        Bitmap bitmap = null;
        if (softRef != null) {
            bitmap = softRef.get();
        }
        return bitmap;
    }

    /**
     * Attempts to fetch bitmap from backing disk cache.
     *
     * @param url
     * @return
     */
    private Bitmap getBitmapFromDisk(String url) {
        Bitmap bitmap = null;

        if (diskCacheEnabled) {
            String filePath   = getFilePath(url);
            String filePath_  = filePath + ".md5";
            File   file       = new File(filePath);

            if(file.exists())
            {
    //      如果md5不为null的时候 要处理一下相关的md5校验
                if(md5 != null && !"".equals(md5) && !md5.equals(getFileMD5(filePath_)))
                {
                    return bitmap;//md5 校验失败 直接返回null
                }

                InputStream in = null;
                try {
                    in = new FileInputStream(new File(filePath));

                    if (in != null) {
                        // decodeStream returns null for data it cannot decode, and callers treat
                        // that as a miss.
                        bitmap = BitmapFactory.decodeStream(in);

                        in.close();
                        Log.i(TAG,"getBitmapFromDisk==========从本地加载图片成功 url="+url);
                    }
                }catch(OutOfMemoryError eer){
                	eer.printStackTrace();
                	 Log.e(TAG,"getBitmapFromDisk==========从本地加载图片时内存溢出"+url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG,"getBitmapFromDisk==========从本地加载图片时内存溢出"+url);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ioe) {
                            // oh well
                        }
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Gets the backing disk store file for the specified url.
     *
     * @param url
     * @return
     */
    private String getFilePath(String url) {
        String filename = getCacheKey(url);
        return diskCachePath + filename;
    }

    /**
     * Creates a cache key based on a url value.
     *
     * @param url
     * @return
     */
    private String getCacheKey(String url) {
        if (url == null) {
            throw new RuntimeException("Null url passed in");
        }
        return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
    }

    /**
     * Reads the md5 string stored in the given file.
     *
     * @param filePath
     * @return the file content, or null if the file does not exist
     */
    private String getFileMD5(String filePath){
    	// Returns null when the file is missing or cannot be opened. Bytes are decoded with the
    	// platform default charset.
    	File file = new File(filePath);

    	if (!file.exists()){
    		return null;
    	}
    	FileInputStream fis = null;
    	String res = null;

    	try {
	    	fis = new FileInputStream(file);

	    	int length = fis.available();

	    	// The buffer is sized by available() and filled with a single read.
	    	byte[] buffer = new byte[length];

	    	fis.read(buffer);

	    	res = new String(buffer);

	    	fis.close();

    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (fis != null) {
    			try {
    				fis.close();
    			} catch (IOException ioe) {
    				// oh well
    			}
    		}
    	}

        return res;
    }
}
