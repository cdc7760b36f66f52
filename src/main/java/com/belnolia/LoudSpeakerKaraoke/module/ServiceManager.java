/*
 * Starts and stops the background service through one Intent cached in a static field, so both
 * calls target the same service.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;
import android.content.Intent;

import com.belnolia.LoudSpeakerKaraoke.dataservice.BackGroundService;

/**
 * 服务管理类
 *
 */
public class ServiceManager {
    /**
     * opengl后台运行服务,用以主流程控制service和启动部分其他service
     */
    private static Intent mKeyService = null;

    /**
     * 启动后台service
     *
     * @param context context
     */
    public static void startKeyService(Context context) {
        // Built once from the first context passed; later calls reuse it.
        if (null == mKeyService) {
            mKeyService = new Intent(context, BackGroundService.class);
        }

        context.startService(mKeyService);
    }

    /**
     * 退出后台service
     *
     * @param context context
     */
    public static void stopKeyService(Context context) {
        // If start was never called there is no Intent and stop does nothing.
        if (mKeyService != null) {
            context.stopService(mKeyService);
        }
    }
}
