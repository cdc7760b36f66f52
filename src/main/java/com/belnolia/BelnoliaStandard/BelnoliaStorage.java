/*
 * Tells a listener which storage volumes are mounted, using a one-time StorageManager scan and
 * then media mount and removal broadcasts. The scan and the broadcasts share mpaths, so each path
 * is announced once and removal is reported only for a path that was announced. getStorageInfo
 * builds each report: sizes come from File, and device and file system come from /proc/mounts. The
 * constructor registers the receiver and posts the scan, and BelnoliaStorageUnInit undoes both.
 */
package com.belnolia.BelnoliaStandard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**************************************************************************
*   存储列表部分: reports the mounted storage volumes to the listener, on the
*   main thread. First a scan (Start, Add for each volume, End), posted so that
*   it runs after the caller has finished setting up; then AddDirect and
*   RemoveDirect as volumes are mounted and removed.
****************************************************************************/
public class BelnoliaStorage {

	public static class StorageInfo {
		public String devPath = "";
		public String path = "";
		public String format = "";
		public String label = "";
		/* bytes */
		public long totalSpace = 0;
		public long usedSpace = 0;
		public long availSpace = 0;
	}

	private String TAG = "BelnoliaStorage";
	private Context mcontext = null;
	private BelnoliaStorageListener mlistener = null;
	private String mplatform = "";
	private String mcustomer = "";
	private int mmode = 0;
	private Handler mhandler = new Handler(Looper.getMainLooper());
	/* paths reported to the listener and not yet removed */
	private List<String> mpaths = new ArrayList<String>();

	private Runnable mscan = new Runnable() {
		public void run() {
			mlistener.BelnoliaStorageDeviceStart();
			for(StorageVolume volume : getStorageManager().getStorageVolumes()){
				File dir = volume.getDirectory();
				// Volumes that are unmounted or have no directory are skipped.
				if(dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())){
					mpaths.add(dir.getPath());
					mlistener.BelnoliaStorageDeviceAdd(getStorageInfo(dir, volume));
				}
			}
			mlistener.BelnoliaStorageDeviceEnd();
		}
	};

	private BroadcastReceiver mreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Paths are matched against mpaths, so a broadcast without a file path has nothing to
			// match.
			if(intent.getData() == null || intent.getData().getPath() == null){
				return;
			}
			String path = intent.getData().getPath();
			Log.i(TAG, intent.getAction() + " " + path);
			if(Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())){
				// A mount broadcast for a path the scan already reported gives no second Add.
				if(!mpaths.contains(path)){
					mpaths.add(path);
					File dir = new File(path);
					mlistener.BelnoliaStorageDeviceAddDirect(getStorageInfo(dir, getStorageManager().getStorageVolume(dir)));
				}
			}else if(mpaths.remove(path)){
				mlistener.BelnoliaStorageDeviceRemoveDirect(path);
			}
		}
	};

	/*
	 *   platform/customer: see BelnoliaStandard; mode (1, 2 or 3) is kept but does
	 *   not change what is reported
	 *************************************************/
	public BelnoliaStorage(Context context, BelnoliaStorageListener listener, String platform, String customer, int mode)
	{
		mcontext = context;
		mlistener = listener;
		mplatform = platform;
		mcustomer = customer;
		mmode = mode;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file: URI, and without this scheme the filter would match none
		// of them.
		filter.addDataScheme("file");
		mcontext.registerReceiver(mreceiver, filter);
		mhandler.post(mscan);
	}

	public void BelnoliaStorageUnInit()
	{
		// Removing the posted scan stops a scan that has not yet run from calling the listener.
		mhandler.removeCallbacks(mscan);
		mcontext.unregisterReceiver(mreceiver);
	}

	private StorageManager getStorageManager()
	{
		return (StorageManager) mcontext.getSystemService(Context.STORAGE_SERVICE);
	}

	private StorageInfo getStorageInfo(File dir, StorageVolume volume)
	{
		StorageInfo info = new StorageInfo();
		info.path = dir.getPath();
		if(volume != null){
			info.label = volume.getDescription(mcontext);
		}
		info.totalSpace = dir.getTotalSpace();
		info.availSpace = dir.getUsableSpace();
		// Used space counts reserved blocks but available space does not; with total 100, free 30
		// and usable 25, used is 70 and available is 25.
		info.usedSpace = info.totalSpace - dir.getFreeSpace();
		/* block device and file system type from the mount table */
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while((line = reader.readLine()) != null){
				String fields[] = line.split(" ");
				// Fields are device, mount point and file system type; if the path appears on
				// several lines, the last one wins.
				if(fields.length > 2 && fields[1].equals(info.path)){
					info.devPath = fields[0];
					info.format = fields[2];
				}
			}
			reader.close();
		} catch (Exception e) {
			// If /proc/mounts cannot be read, devPath and format stay "".
			Log.w(TAG, "no mount table " + e.toString());
		}
		return info;
	}
};
