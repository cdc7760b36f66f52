/*
 * Prepares the process at start. It puts the config file in place and loads it, initializes the
 * speech library, installs the crash handler as the default uncaught-exception handler, and
 * registers a receiver for USB detach broadcasts. onTerminate unregisters that receiver and
 * uninitializes the system object held by MKActivityEntry. When the HID device is gone, the detach
 * receiver releases it and notifies the device module and the main activity.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.iflytek.cloud.SpeechUtility;
import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKCrashHandler;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;
import com.belnolia.utils.MKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MKApplication extends Application {
	String TAG = "MKApplication";
	
	@Override
	public void onCreate() {
		MKLog.w(TAG, "MKApplication  ->\n onCreate begin");
		// Runs first in onCreate, so MKConfig is loaded before any later step.
		copyConfigFile();

		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
	    super.onCreate();
		MKLog.w(TAG, "MKApplication  ->\n onCreate end");
		
		MKCrashHandler crashHandler = MKCrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		// The handler is installed only at this point, so an exception thrown earlier in onCreate
		// goes to the previous default handler.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		
	    IntentFilter filt = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
	    registerReceiver(mUsbReceiver, filt);
	}
	
	// Copies the default config from assets on first run, then loads it
	private void copyConfigFile() {
		// The file sits in the parent of the files directory, which is the app's data directory,
		// not inside files/.
		String filepath = getFilesDir().getParent() + "/config.xml";
		
		File confile = new File(filepath);
		// An existing file is never overwritten, so whatever it already holds is kept across
		// starts.
		if(!confile.exists()) {
			AssetManager am = getAssets();
			InputStream inStream = null;
			FileOutputStream fs = null;
			try {  
				inStream = am.open("Res/config.xml");     
				fs = new FileOutputStream(filepath);     
				int byteread = 0;    
				byte[] buffer = new byte[512];      
				// read returns -1 at end of stream. Only byteread bytes of each 512-byte buffer
				// are written, because the last read is usually short.
				while((byteread=inStream.read(buffer)) != -1)   {       
					fs.write(buffer,0,byteread);    
				}     
				fs.close();     
				inStream.close();
			}   catch (IOException e)   { 
				// On failure the trace is printed, the partial file is removed so the next start
				// copies again, and MKConfig.load below still runs.
				e.printStackTrace();  
				confile.delete();
			}   finally {
				if (fs != null) try { fs.close(); } catch (IOException ignored) {}
				if (inStream != null) try { inStream.close(); } catch (IOException ignored) {}
			}   
		}
		
		MKConfig.load(filepath);
	}

	@Override
	public void onTerminate() {
		MKLog.w(TAG, "MKApplication  ->\n onTerminate begin");
		unregisterReceiver(mUsbReceiver);
		// The null check lets onTerminate run when no system object was created. Clearing the
		// field afterwards keeps this path from calling Uninit twice.
		if(MKActivityEntry.mIMKSystem != null) {
			MKActivityEntry.mIMKSystem.Uninit();
			MKActivityEntry.mIMKSystem = null;
		}
		super.onTerminate();
		MKLog.w(TAG, "MKApplication  ->\n onTerminate end");
	}
	
	@Override 
	public void onLowMemory(){
		MKLog.w(TAG, "MKApplication  ->\n onLowMemory begin");
		super.onLowMemory();
		MKLog.w(TAG, "MKApplication  ->\n onLowMemory end");
	}
	
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The broadcast fires for any USB device, so the receiver rescans. It acts only when
			// no HID device is found while BelnoliaHID still reports a connection; unplugging some
			// other device changes nothing.
			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				UsbManager m_UsbManager = (UsbManager) getSystemService("usb");
				UsbDevice tmpDevice = BelnoliaHID.detectBelnoliaHIDDev(m_UsbManager);
		    	if ( tmpDevice == null && BelnoliaHID.isConnected()) {
		    		Log.d(TAG, "device " + tmpDevice + "have been detached ");
		    		BelnoliaHID.freeBelnoliaHIDDev(m_UsbManager);
		    		
		    		MKKKEDev.devHIDPlugout();
				    // The UI is notified only when ActivityMain's static instance is set.
				    if ( ActivityMain.m_This != null )
				    	ActivityMain.m_This.plugoutNotify();
		    	}
			}
		}
	};
}
