package com.belnolia.BelnoliaStandard;

import android.os.StatFs;

public class SystemUtil {

	/* Free space of the file system holding path, in KB (1024 bytes) */
	public static long getAvailSpace(String path)
	{
		StatFs stat = new StatFs(path);
		return stat.getAvailableBytes() / 1024;
	}
};
