// Stands in for the installed APK file: points the app's package code path at the aapt-built target/LoudSpeakerKaraoke.ap_ (test setup helper).
package com.belnolia.LoudSpeakerKaraoke.jni.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * IMKSystem.Init reads getPackageManager().getPackageArchiveInfo(getPackageCodePath()) and
 * ReleaseRes unzips the assets/ folder of getPackageCodePath(). Under Robolectric the code path is
 * an empty temp directory; after {@link #use} it is the packaged .ap_ (which holds assets/Res/...),
 * and the archive info of that file is the app's own PackageInfo. Call it before IMKSystem.Init
 * (before MKActivityEntry is created).
 */
public final class PackagedApk {
    public static final String DEFAULT = "target/LoudSpeakerKaraoke.ap_";

    private PackagedApk() {
    }

    public static String use(Context context) throws PackageManager.NameNotFoundException {
        return use(context, new File(DEFAULT));
    }

    public static String use(Context context, File apk) throws PackageManager.NameNotFoundException {
        if (!apk.isFile()) throw new IllegalStateException("no packaged app at " + apk.getAbsolutePath());
        String path = apk.getAbsolutePath();
        Context app = context.getApplicationContext();
        Object loadedApk = ReflectionHelpers.getField(baseOf(app), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mAppDir", path);
        app.getApplicationInfo().sourceDir = path;
        app.getApplicationInfo().publicSourceDir = path;
        PackageManager pm = app.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        Shadows.shadowOf(pm).setPackageArchiveInfo(path, pi);
        return path;
    }

    private static Context baseOf(Context c) {
        while (c instanceof android.content.ContextWrapper && ((android.content.ContextWrapper) c).getBaseContext() != null) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c;
    }
}
