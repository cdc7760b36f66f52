/*
 * Calls a listener on the main thread at a fixed delay, using a Runnable that posts itself again
 * on each run; the first call comes rate ms after construction.
 */
package com.belnolia.BelnoliaStandard;

import android.os.Handler;
import android.os.Looper;

/**************************************************************************
*   定时器: calls BelnoliaTimerCallBack(rate) on the main thread every rate ms
*   until BelnoliaTimerUninit.
****************************************************************************/
public class BelnoliaTimer {
	private BelnoliaTimerListener mlistener = null;
	private int mrate = 0;
	private Handler mhandler = new Handler(Looper.getMainLooper());
	private Runnable mtick = new Runnable() {
		public void run() {
			// The tick is posted again before the callback, so a callback that calls
			// BelnoliaTimerUninit removes the tick just posted and the timer stops.
			mhandler.postDelayed(this, mrate);
			if(mlistener != null){
				mlistener.BelnoliaTimerCallBack(mrate);
			}
		}
	};

	public BelnoliaTimer(BelnoliaTimerListener listener, int rate)
	{
		mlistener = listener;
		mrate = rate;
		mhandler.postDelayed(mtick, mrate);
	}

	public void BelnoliaTimerUninit()
	{
		mhandler.removeCallbacks(mtick);
		mlistener = null;
	}
};
