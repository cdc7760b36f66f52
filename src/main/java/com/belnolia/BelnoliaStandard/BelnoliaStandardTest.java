/*
 * An Activity that shows network and storage events in three stacked text views. onCreate builds
 * the views and a Handler on the main thread, then creates and starts a BelnoliaStandard with this
 * activity as its listener. The listener callbacks format their data into text and post a Message
 * whose what code picks the view: 1 for the first view (with the version prefix), 2 for the
 * storage view, and 3 for the second view. startflag gates every callback that does work: it is
 * set before startup and cleared in onDestroy after BelnoliaStandardUnInit2 runs.
 */
package com.belnolia.BelnoliaStandard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class BelnoliaStandardTest extends Activity implements BelnoliaConnectListener, BelnoliaStorageListener, BelnoliaTimerListener
{
	/**
	 * Set to null in onDestroy after teardown so teardown runs at most once.
	 */
	private BelnoliaStandard mBelnoliaStandard;
	private String TAG = "BelnoliaStandardTest";
	/**
	 * Added in front of what-1 text only.
	 */
	private static String Ver = "Ver 1.1\n";
	private TextView nettextView, nettextView2;
	private TextView storagetextView;
	/**
	 * Shared by both connect callbacks and rebuilt from empty on each call.
	 */
	private String ConnectType = "";
	/**
	 * Collects the text for every device added since the last BelnoliaStorageDeviceStart.
	 */
	private String StorageStr = "";
	/**
	 * Callbacks do nothing while this is 0.
	 */
	private int startflag = 0;

	private Handler mHandler = null;
	//Belnolia Timer 使用示例
	private BelnoliaTimer mmultaktimer = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The timer gets this activity as its listener, but BelnoliaTimerCallBack does nothing
		// here.
		mmultaktimer = new BelnoliaTimer(this, 0);
		
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		nettextView = new TextView(this);
		nettextView2 = new TextView(this);
		storagetextView = new TextView(this);

		setContentView(linearLayout);
		linearLayout.addView(nettextView);
		linearLayout.addView(nettextView2);
		linearLayout.addView(storagetextView);

		// Built before startflag is set and before startup, so any callback that arrives during
		// startup already has a handler to post to.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Any exception from updating a view is printed instead of ending the app.
				try
				{
					switch (msg.what)
					{
					
					case 1:
						nettextView.setText(Ver + msg.obj);
						break;
					case 2:
						// Concatenating with "" turns a null obj into the text "null".
						storagetextView.setText(msg.obj + "");
						break;
					case 3:
						nettextView2.setText(msg.obj + "");
						break;
					default:
						break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		
		// Set before the constructor and init run, so callbacks made during them are shown.
		startflag = 1;
		mBelnoliaStandard = new BelnoliaStandard(this, this, BelnoliaStandard.Platforms[0], BelnoliaStandard.Customers[0], 1, 1);
		// Starts every part that onDestroy's BelnoliaStandardUnInit2(0) tears down.
		mBelnoliaStandard.BelnoliaStandardInit2(this, 0);
	}

	@Override
    protected void onDestroy()
    {	
		if (null != mBelnoliaStandard)
		{
			mBelnoliaStandard.BelnoliaStandardUnInit2(0);
			mBelnoliaStandard = null;
		}
		// Cleared after teardown, so callbacks that arrive later are ignored.
		startflag = 0;
		super.onDestroy();
    }
	
	
	@Override
	public void BelnoliaConnectBroadcastOn(List<BelnoliaConnect.NetType> type, int typenum)
	{
		if(startflag != 0){
			Log.w(TAG, "BelnoliaConnectBroadcastOn");
			// Takes a pooled Message with what 1, which the handler routes to the first view.
			Message msg = mHandler.obtainMessage(1);
			ConnectType = "";
			// Reads the first typenum entries. For example, entries of type 1 then 9 give "\nWifi
			// mac A\nEth0 mac B".
			for(int i = 0; i < typenum; i++){
				if(type.get(i).type == 0){
					ConnectType += "\n" + "MobileDefault mac " + type.get(i).mac;
				}else if(type.get(i).type == 1){
					ConnectType += "\n" + "Wifi mac " + type.get(i).mac;	
				}else if(type.get(i).type == 9){
					ConnectType += "\n" + "Eth0 mac " + type.get(i).mac;
				}
				else if(type.get(i).type == 2){
					ConnectType += "\n" + "MobileMMS mac " + type.get(i).mac;
				}else if(type.get(i).type == 3){
					ConnectType += "\n" + "MobileSUPL mac " + type.get(i).mac;
				}else if(type.get(i).type == 4){
					ConnectType += "\n" + "MobileDun mac " + type.get(i).mac;
				}else if(type.get(i).type == 6){
					ConnectType += "\n" + "WiMax mac " + type.get(i).mac;
				}else {
					// Any type code not listed above gets this line without a mac.
					ConnectType += "\n" + "Not Normal Type Please Check Android API";
				}
			}
			msg.obj = "BelnoliaConnectBroadcastOn" + ConnectType;
			// A delay of 0 queues the message so the view updates on the handler's thread.
			mHandler.sendMessageDelayed(msg, 0);
		}
	}

	@Override
	public void BelnoliaConnectBroadcastOff()
	{
		if(startflag != 0){
			Log.w(TAG, "BelnoliaConnectBroadcastOff");		
			Message msg = mHandler.obtainMessage(1);
			msg.obj = "BelnoliaConnectBroadcastOff";
			mHandler.sendMessageDelayed(msg, 0);
		}
	}

	@Override
	public void BelnoliaStorageDeviceStart()
	{
		if(startflag != 0){
			Message msg = mHandler.obtainMessage(2);
			// An empty message clears the storage view when a new device pass begins.
			msg.obj = "";
			StorageStr = "";
			mHandler.sendMessageDelayed(msg, 0);
			
			Log.w(TAG, "BelnoliaStorageDeviceStart");	
		}
	}

	@Override
	public void BelnoliaStorageDeviceEnd()
	{
		if(startflag != 0){
			Log.w(TAG, "BelnoliaStorageDeviceEnd");	
		}
		
	}

	@Override
	public void BelnoliaStorageDeviceAdd(BelnoliaStorage.StorageInfo deviceinfo)
	{
		if(startflag != 0){
			Log.w(TAG, "BelnoliaStorageDeviceAdd");	
			Message msg = mHandler.obtainMessage(2);
			// Each added device appends a block to the earlier text, so after two adds both
			// devices are shown.
			msg.obj = StorageStr + "\nBelnoliaStorageDeviceAdd "
					+ "\ndiskInfos.devpath = " + deviceinfo.devPath
					+ "\ndiskInfos.path = " + deviceinfo.path
					+ "\ndiskInfos.format = " + deviceinfo.format
					+ "\ndiskInfos.label = " + deviceinfo.label
					+ "\ndiskInfos.totalSpace = " + deviceinfo.totalSpace
					+ "\ndiskInfos.usedSpace = " + deviceinfo.usedSpace
					+ "\ndiskInfos.availSpace = " + deviceinfo.availSpace;

			// Saved so the next add builds on it.
			StorageStr = msg.obj + "";
			mHandler.sendMessageDelayed(msg, 0);		
		}
	}

	@Override
	public void BelnoliaConnectBroadcastAll(List<BelnoliaConnect.NetType> type, int typenum)
	{
		if(startflag != 0){
			Log.w(TAG, "BelnoliaConnectBroadcastAll" + " typenum = " + typenum);
			// What 3 goes to the second view, so BroadcastAll does not overwrite the On/Off text.
			Message msg = mHandler.obtainMessage(3);
			ConnectType = "";
			for(int i = 0; i < typenum; i++){
				Log.w(TAG, "BelnoliaConnectBroadcastAll" + " type[i] = " + type.get(i).type);
				if(type.get(i).type == 0){
					ConnectType += "\n" + "MobileDefault mac " + type.get(i).mac;
				}else if(type.get(i).type == 1){
					ConnectType += "\n" + "Wifi mac " + type.get(i).mac;	
				}else if(type.get(i).type == 9){
					ConnectType += "\n" + "Eth0 mac " + type.get(i).mac;
				}
				else if(type.get(i).type == 2){
					ConnectType += "\n" + "MobileMMS mac " + type.get(i).mac;
				}else if(type.get(i).type == 3){
					ConnectType += "\n" + "MobileSUPL mac " + type.get(i).mac;
				}else if(type.get(i).type == 4){
					ConnectType += "\n" + "MobileDun mac " + type.get(i).mac;
				}else if(type.get(i).type == 6){
					ConnectType += "\n" + "WiMax mac " + type.get(i).mac;
				}else {
					// Also prints the entry itself through its toString.
					ConnectType += "\n" + "Not Normal Type Please Check Android API type[i] " + type.get(i);		
				}
			}			
			msg.obj = "BelnoliaConnectBroadcastAll" + ConnectType;
			mHandler.sendMessageDelayed(msg, 0);
		}
	}

	/**
	 * Left empty, so direct adds do nothing here.
	 */
	@Override
	public void BelnoliaStorageDeviceAddDirect(BelnoliaStorage.StorageInfo deviceInfo) {
		
	}

	/**
	 * Left empty, so direct removals do nothing here.
	 */
	@Override
	public void BelnoliaStorageDeviceRemoveDirect(String devPath) {
		
	}

	@Override
	public void BelnoliaTimerCallBack(int type) {

	}
}
