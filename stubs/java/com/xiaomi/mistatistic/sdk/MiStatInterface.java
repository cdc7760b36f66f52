// Stand-in for the Xiaomi MiStat analytics SDK's MiStatInterface (vendor jar, not in any registry); records nothing.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

public final class MiStatInterface {
    private MiStatInterface() {
    }

    public static void initialize(Context context, String appId, String appKey, String channel) {
    }

    public static void recordPageStart(Context context, String pageName) {
    }

    public static void recordPageEnd() {
    }
}
