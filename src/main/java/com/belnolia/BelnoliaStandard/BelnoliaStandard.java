/*
 * Bundles three optional services behind one object: network connection tracking, storage-device
 * listing and a periodic timer. The constructor only records the platform, customer, flags and
 * listeners, and nothing starts until an init method builds the parts whose flag is non-negative;
 * the timer has no flag. The storage listener is handed to BelnoliaStorage and the timer listener
 * to BelnoliaTimer. The uninit methods reset the flags to -1 after teardown, so a later init on
 * the same object does not rebuild the network or storage part.
 */
package com.belnolia.BelnoliaStandard;

import android.content.Context;
import android.util.Log;

/**************************************************************************
*   Multak上层封装代码,由三部分组成:
    1.网络检测部分(BelnoliaConnect);
    2.存储列表部分(BelnoliaStorage,检测可用的存储设备);
    3.定时器部分(BelnoliaTimer)
****************************************************************************/
public class BelnoliaStandard {

	/* 供应商 */
	public static final String Suppliers[] ={"MTK","MSTAR","AML"};
	/* 客户信息 */
	public static final String Customers[] ={"Other","Lenovo"};
	/* 平台信息 */
	public static final String Platforms[] ={"Android","Android22","Android23","Android40"};
	/* 设备类型 */
	public static final String PlatType[] ={"Phone","PAD","TV"};
	private String mplatform = "";
	private String mcustomer = "";
	/**
	 * mnetflag and musbflag act as switches: a negative value stops init from creating the network
	 * or storage part and stops uninit from tearing it down.
	 */
	private int mnetflag = -1;
	private int musbflag = -1;
	private String TAG = "BelnoliaStandard";
	//standard
	private BelnoliaStorage mBelnoliaStorage = null;
	private BelnoliaConnect mBelnoliaConnect = null;
	private BelnoliaTimer mmultaktimer = null;
	//listener
	private BelnoliaStorageListener mlistener = null;
	private BelnoliaTimerListener mtlistener = null;
	//支持的网络连接类型
	private int supporttypes[] = {9, 1, 0, 6, 2, 3, 4, 14};

	/*
	 *
	 *   Function: 构造函数，保存Multak参数
	 *   Parameters: [in]BelnoliaStoragelistener
	 *   Parameters: [in]BelnoliaTimerlistener
	 *		platform: 平台信息，见Platforms
	 *		customer：客户信息，见Customers
	 *   Parameters: [in] platform/customer/netflag/usbflag
	 *************************************************/
	public BelnoliaStandard(BelnoliaStorageListener listener, BelnoliaTimerListener tlistener,String platform, String customer, int netflag, int usbflag)
	{
		mcustomer = customer;
		mplatform = platform;
		mnetflag = netflag;
		musbflag = usbflag;
		mlistener = listener;
		mtlistener = tlistener;
		Log.e(TAG, "BelnoliaStandard");
	}
	/*
	 *
	 *  Function: 初始化 BelnoliaStandard
	 *  Parameters: [in]context: 上下文信息
	 *
	 ***************************************************************************/
	public void BelnoliaStandardInit(Context context)
	{
		// The network part gets 5 here and in Init3 but 2 in Init2; the storage mode here is 1.
		if(mnetflag >= 0){
			mBelnoliaConnect = new BelnoliaConnect(context, mplatform, 5, supporttypes);
		}
		if(musbflag >= 0){
			mBelnoliaStorage = new BelnoliaStorage(context, mlistener, mplatform, mcustomer, 1);
		}
	}
	/**
	 * Same as BelnoliaStandardInit, but storage is created with mode 3 and a timer with rate 15 is
	 * always started.
	 */
	public void BelnoliaStandardInit3(Context context)
	{
		if(mnetflag >= 0){
			mBelnoliaConnect = new BelnoliaConnect(context, mplatform, 5, supporttypes);
		}
		if(musbflag >= 0){
			mBelnoliaStorage = new BelnoliaStorage(context, mlistener, mplatform, mcustomer, 3);
		}
		mmultaktimer = new BelnoliaTimer(mtlistener,15);
	}
	/**
	 * type selects the parts: 0 builds all three, 1 only the network part, 2 only storage, 3 only
	 * the timer, and any other value builds nothing. Each part still needs its flag to be
	 * non-negative, except the timer.
	 */
	public void BelnoliaStandardInit2(Context context, int type)
	{
		Log.e(TAG, "BelnoliaStandardInit2 type = "+type);
		if(mnetflag >= 0 && (type == 0 || type == 1)){
			mBelnoliaConnect = new BelnoliaConnect(context, mplatform, 2, supporttypes);
		}
		if(musbflag >= 0 && (type == 0 || type == 2)){
			mBelnoliaStorage = new BelnoliaStorage(context, mlistener, mplatform, mcustomer, 2);
		}
		if(type == 0||type == 3){
			mmultaktimer = new BelnoliaTimer(mtlistener,15);
		}
	}
	/*
	 *
	 *  Function: UnInitialization BelnoliaStandard
	 *  Parameters: [in]N/A
	 *
	 ***************************************************************************/
	public void BelnoliaStandardUnInit()
	{
		Log.e(TAG, "BelnoliaStandardUnInit");
		if(mmultaktimer != null){
			mmultaktimer.BelnoliaTimerUninit();
			mmultaktimer = null;
		}
		// Teardown follows the flags rather than null checks, so a part whose flag is non-negative
		// must have been built by an init call before this runs.
		if(musbflag >= 0){
			mBelnoliaStorage.BelnoliaStorageUnInit();
			// Resetting the flag makes a repeated uninit skip this part.
			musbflag = -1;
		}
		if(mnetflag >=0){
			mBelnoliaConnect.BelnoliaConnectUnInit();
			mnetflag = -1;
		}
	}
	/**
	 * type uses the BelnoliaStandardInit2 mapping, so one part can be torn down while the others
	 * keep running.
	 */
	public void BelnoliaStandardUnInit2(int type)
	{
		Log.e(TAG, "BelnoliaStandardUnInit type = "+type);
		if(mmultaktimer != null &&(type == 0 || type == 3)){
			mmultaktimer.BelnoliaTimerUninit();
			mmultaktimer = null;
		}
		if(musbflag >= 0&&(type == 0 || type == 2)){
			mBelnoliaStorage.BelnoliaStorageUnInit();
			musbflag = -1;
		}
		if(mnetflag >=0&&(type == 0 || type == 1)){
			mBelnoliaConnect.BelnoliaConnectUnInit();
			mnetflag = -1;
		}
	}
	/*
	 *
	 *  Function: 启动定时器
	 *  Parameters: [in]context: 上下文信息
	 *  Parameters: [in]rate: 时间间隔
	 ***************************************************************************/
	public void startTimer(Context context, int rate)
	{
		// An existing timer is kept, so this call does not change its rate.
		if(mmultaktimer == null){
			mmultaktimer = new BelnoliaTimer(mtlistener,rate);
		}
	}
	/*
	 *
	 *  Function: 停止定时器
	 *  Parameters: [in]N/A
	 ***************************************************************************/
	public void stopTimer()
	{
		if(mmultaktimer != null){
			mmultaktimer.BelnoliaTimerUninit();
			mmultaktimer = null;
		}

	}
};
