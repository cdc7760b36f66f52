package com.belnolia.LoudSpeakerKaraoke.module;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The class is used to manage the download task, and control the  
 * max number of threads and java Object of MKDownLoadTask in a pool
 *
 */
public class MKDownloadManager 
{
	protected static final String TAG = "MKDownloadManager";
	private static ExecutorService threadPool = null;
	private final static int LOADING_THREADS = 2; //Thread pool max number
	
	static
	{
		threadPool  = Executors.newFixedThreadPool(LOADING_THREADS);
	}
	
	/**
	 * @param filePath: path of the file to be downloaded
	 * @param url: url of the file
	 * @param l: download status observer 
	 */
	public static void downloadFile(String filePath, String url, MKDownloadTask.OnCompleteListener l)
	{
		MKDownloadTask task = new MKDownloadTask(filePath, url, l);
		threadPool.execute(task);
		return;
	}
	
	/**
	 * execute the task in a pool
	 * @param r
	 */
	public static void execTask(Runnable r)
	{
		threadPool.execute(r);
	}
}
