/*
 * onCreate caches the UsbManager in a static field, registers mUsbReceiver for the permission
 * action, stretches the window and sets its background to transparent, and initializes
 * BelnoliaHID. onStart then finishes early, launches MKActivityEntry, or goes on to checkDevice.
 * checkDevice either takes the device from an attach intent or scans for one. A device is attached
 * at once if permission is already held; otherwise permission is requested and the activity stays
 * open until the answer arrives or 3 seconds pass. attachDevice either switches the device to
 * U-disk mode and releases it, or keeps it and notifies MKKKEDev and ActivityMain. m_This and
 * m_UsbManager are static and shared with the static handler and the receiver.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;
import com.belnolia.LoudSpeakerKaraoke.module.TMJavaAudio;
import com.belnolia.LoudSpeakerKaraoke.util.CommonUtil;
import com.belnolia.LoudSpeakerKaraoke.widget.MKActivity;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;

/**
 * Transparent full-screen activity that finds the BelnoliaHID device, asks for USB permission when
 * needed, and then finishes itself.
 */
public class ActivityUsbDetect extends MKActivity {
	private static String TAG = "ActivityUsbDetect";
	private static final String ACTION_USB_PERMISSION = "com.belnolia.LoudSpeakerKaraoke.USB_PERMISSION";
	/**
	 * Fetched once, in the first onCreate, and reused by every later instance.
	 */
	public static UsbManager m_UsbManager = null;
	public static boolean alreadyLaunched = false;
	/**
	 * Set in onCreate and cleared in onDestroy; the static handler and the receiver finish the
	 * activity through it.
	 */
	public static Activity m_This = null;
	private static UsbDevice m_device = null;

	private PendingIntent m_PermissionIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("LOADING", "ActivityUsbDetect onCreate");
		setContentView(R.layout.activity_activity_usb_detect);
		// 判断usbmanager是否存在
		if (m_UsbManager == null)
			m_UsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

		// 创建PendingIntent用于广播激活USB连接对话框
		m_PermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
				ACTION_USB_PERMISSION), 0);
		// Only the permission action is registered here.
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		registerReceiver(mUsbReceiver, filter);

		m_This = this;

		Window dialogWindow = getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.FILL_PARENT; // 高度
		dialogWindow.setAttributes(lp);
		this.getWindow().getDecorView()
				.setBackgroundResource(R.color.transparent);
		// Paired with deInit and unregisterReceiver in onDestroy.
		BelnoliaHID.init();
		Log.i("LOADING", "ActivityUsbDetect onCreate end");
	}

	/**
	 * Stays true unless a permission request is pending, in which case finishing is left to the
	 * delayed handler message or to the permission answer.
	 */
	private boolean do_finish = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("LOADING", "ActivityUsbDetect onDestroy");
		BelnoliaHID.deInit();
		unregisterReceiver(mUsbReceiver);
		m_This = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("LOADING", "ActivityUsbDetect onStart");
		Intent intent = new Intent(this, MKActivityEntry.class);
		// If the main screen is waiting to exit, the count is reset and the method returns without
		// finishing or checking. An attach intent with no main screen finishes at once, and one
		// with the main screen alive falls through to the check. Any other launch finishes when
		// the main screen exists; otherwise it starts MKActivityEntry and then checks.
		if (ActivityMain.m_This != null && ActivityMain.m_waitExitCount > 0) {
			ActivityMain.m_waitExitCount = 0;
			Log.d(TAG, "ActivityUsbDetect onStart , exit main");
			return;
		} else if (getIntent() != null
				&& getIntent().getAction() != null
				&& getIntent().getAction().equals(
						UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
			if (ActivityMain.m_This == null) {
				Log.d(TAG,
						"-------->onstart, android.hardware.usb.action.USB_DEVICE_ATTACHED, finish");
				finish();
				return;
			}
		} else if (ActivityMain.m_This != null) {
			finish();
			return;
		} else {
			startActivity(intent);
		}
		// Reached only on the paths that go on to checkDevice.
		alreadyLaunched = true;
		checkDevice();
		Log.i("LOADING", "ActivityUsbDetect onStart end");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void checkDevice() {
		Intent intent = getIntent();
		Log.d(TAG, "ActivityUsbDetect onStart , detect device");
		// An attach intent carries its device, which is used only if isBelnoliaHIDDev accepts it.
		// Otherwise the connected devices are scanned.
		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
			Log.d(TAG,
					"-------->onstart, android.hardware.usb.action.USB_DEVICE_ATTACHED");
			UsbDevice tmpDevice = (UsbDevice) intent
					.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (tmpDevice != null) {
				if (BelnoliaHID.isBelnoliaHIDDev(tmpDevice)) {
					if (m_UsbManager.hasPermission(tmpDevice)) {
						attachDevice(tmpDevice);
					} else {
						m_UsbManager
								.requestPermission(tmpDevice, m_PermissionIntent);
						// Message 0 finishes the activity after 3000 ms even if the user has not
						// answered. A later answer still reaches attachDevice through the
						// receiver.
						activityUsbHandler.sendEmptyMessageDelayed(0, 3000);
						do_finish = false;
					}
				}
			}
		} else {
			// Without an attach intent, the connected devices are scanned instead.
			UsbDevice  tmpDevice = BelnoliaHID.detectBelnoliaHIDDev(m_UsbManager);
			if(tmpDevice != null)
			{
				if(m_UsbManager.hasPermission(tmpDevice))
				{
					attachDevice(tmpDevice);
				}
				else
				{
					m_UsbManager
					.requestPermission(tmpDevice, m_PermissionIntent);
					activityUsbHandler.sendEmptyMessageDelayed(0, 3000);
					do_finish = false;
				}
			}
		}
		// Finishes immediately when no device was found, when the device was attached, or when an
		// attach intent carried a device that was not accepted.
		if (do_finish)
			finish();
	}

	/**
	 * Static handler that finishes the current instance through m_This. If that is already null,
	 * the NullPointerException is caught and printed.
	 */
	private static MKHandler activityUsbHandler = new MKHandler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					m_This.finish();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (!CommonUtil.getMechineModel().toLowerCase().contains("mitv")) {
				MKConfig.getValue("UACTOUDISC");
			}
			String action = intent.getAction();
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				BelnoliaHID.detectBelnoliaHIDDev(m_UsbManager);
			} else if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice tmpDevice = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// attachDevice ignores a null device, so a grant without EXTRA_DEVICE changes
					// nothing.
					if (intent.getBooleanExtra(
							UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						attachDevice(tmpDevice);
					} else {
						Log.d(TAG, "permission denied for device " + tmpDevice);
					}
				}
				// Any permission answer, granted or not, finishes the activity if it still exists.
				if (m_This != null)
					m_This.finish();
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					// Rescans on any detach. The device is freed only when no BelnoliaHID device
					// remains and one was connected, so removing other USB devices changes
					// nothing.
					UsbDevice tmpDevice = BelnoliaHID.detectBelnoliaHIDDev(m_UsbManager);
					if (tmpDevice == null && BelnoliaHID.isConnected()) {
						Log.d(TAG, "device " + tmpDevice + "have been detached ");
						BelnoliaHID.freeBelnoliaHIDDev(m_UsbManager);
						MKKKEDev.devHIDPlugout();
						if (ActivityMain.m_This != null) {
							ActivityMain.m_This.plugoutNotify();
						}
					}
			}
		}
	};

	private void attachDevice(UsbDevice tmpDevice) {
		// Starts from the config value and is forced to 0 when the model name contains "mitv", or
		// when the Customer value matches and TMJavaAudio reports support. Nonzero switches the
		// device to U-disk mode and releases the HID handle. Zero keeps the device and sends the
		// plug-in notifications.
		int uac2udisc = MKConfig.getValue("UACTOUDISC");
		if (CommonUtil.getMechineModel().toLowerCase().contains("mitv"))
			uac2udisc = 0;
		if (MKConfig.getStringValue("Customer").equals(
				"ALIBABA")
				&& TMJavaAudio.isSupported(this))
			uac2udisc = 0;
		if (tmpDevice != null) {
			Log.d(TAG, "permission granted for device " + tmpDevice);
			// call method to set up device communication
			if (BelnoliaHID.initBelnoliaHIDDev(m_UsbManager, tmpDevice)) {
				Log.d("HID", "Find BELNOLIA AUDIO DEVICE, uactoudisc=" + uac2udisc);
				if (uac2udisc != 0) {
					BelnoliaHID.switchToUDisc();
					BelnoliaHID.freeBelnoliaHIDDev(m_UsbManager);
				} else {
					m_device = tmpDevice;
					MKKKEDev.devHIDPlugin();
					if (ActivityMain.m_This != null)
						ActivityMain.m_This.pluginNotify();
				}
			}
		}
	}

}
