package com.belnolia.BelnoliaStandard;

import android.content.Context;

/**************************************************************************
*   网络检测部分: keeps the parameters of the connection watch. It takes no
*   listener, so it delivers no BelnoliaConnectListener callbacks.
****************************************************************************/
public class BelnoliaConnect {

	/* type: ConnectivityManager TYPE_* code (0 mobile, 1 wifi, 9 ethernet ...) */
	public static class NetType {
		public int type;
		public String mac;
	}

	private Context mcontext = null;
	private String mplatform = "";
	private int mrate = 0;
	private int msupporttypes[] = null;

	public BelnoliaConnect(Context context, String platform, int rate, int supportTypes[])
	{
		mcontext = context;
		mplatform = platform;
		mrate = rate;
		msupporttypes = supportTypes;
	}

	public void BelnoliaConnectUnInit()
	{
		mcontext = null;
	}
};
