/*
 * Callback contract for storage-device list changes, handed by BelnoliaStandard to
 * BelnoliaStorage: device additions with a StorageInfo, removals by path, and start and end
 * markers, plus integer DEV_LIST codes.
 */
package com.belnolia.BelnoliaStandard;

public interface BelnoliaStorageListener {
	public static int DEV_LIST_CLEAR = 1;
	public static int DEV_LIST_ADD_ONE = 2;
	public static int DEV_LIST_REMOVE_ONE = 3;
	public static int DEV_LIST_SET_ROOT = 4;
	
	public void BelnoliaStorageDeviceAddDirect(BelnoliaStorage.StorageInfo mInfo);
	public void BelnoliaStorageDeviceRemoveDirect(String path);
	public void BelnoliaStorageDeviceStart();
	public void BelnoliaStorageDeviceEnd();
	public void BelnoliaStorageDeviceAdd(BelnoliaStorage.StorageInfo mInfo);

};
