// Stands in for the native library libJNIServiceLib.so behind JNIServiceLib's static natives (Robolectric shadow).
package com.belnolia.LoudSpeakerKaraoke.jni;

import com.belnolia.LoudSpeakerKaraoke.jni.engine.Services;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Every native goes to {@link Services}; the services themselves live in the engine package
 * (config, localdb, player, recencoder, kkedev, system, net). JNIServiceLib's static block still
 * runs: System.loadLibrary is a no-op under Robolectric and onload lands here. Robolectric runs
 * @Resetter only for shadows of a generated ShadowProvider, so tests call {@link #reset()} in
 * their @After: it drops queued events and each service's state but keeps handles valid (the
 * app's static JNIService objects outlive a test).
 */
@Implements(value = JNIServiceLib.class, isInAndroidSdk = false)
public class ShadowJNIServiceLib {

    @Resetter
    public static void reset() {
        Services.resetAll();
    }

    @Implementation
    protected static int onload(String pathPrefix) {
        return Services.onload(pathPrefix);
    }

    @Implementation
    protected static int create(String serviceName) {
        return Services.create(serviceName);
    }

    @Implementation
    protected static int destroy(int hdle) {
        return Services.destroy(hdle);
    }

    @Implementation
    protected static int setUserUpdate(int hdle) {
        return Services.setUserUpdate(hdle);
    }

    @Implementation
    protected static int setEventCallback(int hdle, String eventName) {
        return Services.setEventCallback(hdle, eventName);
    }

    @Implementation
    protected static int exec(int hdle, String cmd, String para) {
        return Services.exec(hdle, cmd, para);
    }

    @Implementation
    protected static int sync(int hdle, String cmd, String para) {
        return Services.sync(hdle, cmd, para);
    }

    @Implementation
    protected static int queryEvent(int hdle, String event) {
        return Services.queryEvent(hdle, event);
    }

    @Implementation
    protected static int pushEvent(int hdle, String event, int result) {
        return Services.pushEvent(hdle, event, result);
    }

    @Implementation
    protected static int fireEvent(int hdle, String event) {
        return Services.fireEvent(hdle, event);
    }

    @Implementation
    protected static int clearEvents(int hdle) {
        return Services.clearEvents(hdle);
    }

    @Implementation
    protected static int setCmdPara(int hdle, String cmd, String para, String value) {
        return Services.setPara(hdle, true, cmd, para, value);
    }

    @Implementation
    protected static String getCmdParaValue(int hdle, String cmd, String para) {
        return Services.getPara(hdle, true, cmd, para);
    }

    @Implementation
    protected static String getCmdParaValueAt(int hdle, String cmd, int pos) {
        return Services.getParaAt(hdle, true, cmd, pos);
    }

    @Implementation
    protected static int getCmdParaCount(int hdle, String cmd) {
        return Services.getParaCount(hdle, true, cmd);
    }

    @Implementation
    protected static int removeCmdPara(int hdle, String cmd, String para) {
        return Services.removePara(hdle, true, cmd, para);
    }

    @Implementation
    protected static int clearCmdPara(int hdle, String cmd) {
        return Services.clearPara(hdle, true, cmd);
    }

    @Implementation
    protected static int setEventPara(int hdle, String event, String para, String value) {
        return Services.setPara(hdle, false, event, para, value);
    }

    @Implementation
    protected static String getEventParaValue(int hdle, String event, String para) {
        return Services.getPara(hdle, false, event, para);
    }

    @Implementation
    protected static String getEventParaValueAt(int hdle, String event, int pos) {
        return Services.getParaAt(hdle, false, event, pos);
    }

    @Implementation
    protected static int getEventParaCount(int hdle, String event) {
        return Services.getParaCount(hdle, false, event);
    }

    @Implementation
    protected static int removeEventPara(int hdle, String event, String para) {
        return Services.removePara(hdle, false, event, para);
    }

    @Implementation
    protected static int clearEventPara(int hdle, String event) {
        return Services.clearPara(hdle, false, event);
    }

    @Implementation
    protected static int setPrint(int hdle) {
        return Services.setPrint(hdle);
    }

    @Implementation
    protected static int setThread(int hdle, int onoff) {
        return Services.setThread(hdle, onoff);
    }

    @Implementation
    protected static int update(int hdle, int timeElapsed) {
        return Services.update(hdle, timeElapsed);
    }
}
