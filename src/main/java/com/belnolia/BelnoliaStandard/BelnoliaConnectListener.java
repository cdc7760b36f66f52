/*
 * Declares three broadcast callbacks: broadcast to all, broadcast on (each with network types and
 * a flag) and broadcast off.
 */
package com.belnolia.BelnoliaStandard;

import java.util.List;

public interface BelnoliaConnectListener {
	public void BelnoliaConnectBroadcastAll(List<BelnoliaConnect.NetType> mPrivatedList,int mFlag);

	public void BelnoliaConnectBroadcastOn(List<BelnoliaConnect.NetType> mPrivatedList,int mFlag);

	public void BelnoliaConnectBroadcastOff();
}
