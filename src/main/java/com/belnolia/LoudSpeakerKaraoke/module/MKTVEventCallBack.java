/*
 * Adapter, registered with the UDP service, that logs each incoming event and hands it to
 * whichever of two listeners applies. A TV listener gets song queue, device and connection events,
 * and a player listener gets volume, playback and reaction events. Either listener may be absent:
 * void events are then dropped, and queries return a fixed default or, for getHistoryList and
 * askOnLine, the superclass answer. playNext is the one event delivered to both listeners, TV
 * listener first.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import com.belnolia.servercase.domain.PhoneInfo;
import com.belnolia.servercase.impl.UdpEventCallBack;

import java.util.List;
import java.util.Map;

class MKTVEventCallBack extends UdpEventCallBack {
    private final static String TAG = "MKTVEventCallBack";
    /**
     * Receives queue, device and connection events and answers the query methods. Null until
     * setCallBack is called with a TVEventCallBack.
     */
    private                MKUdpService.TVEventCallBack   callBack;
    /**
     * Receives volume, playback and reaction events. Null until the PlayerEventCallBack overload
     * of setCallBack is called.
     */
    private                MKUdpService.PlayerEventCallBack playerCallBack;
    
    public                 MKTVEventCallBack() {
        super();        
    }
    public void            changeAccompanyVol(int accomVol) {
        MyLog.i(TAG, "TVEventCallBack: changeAccompanyVol");
        if (playerCallBack != null)       playerCallBack.changeAccompanyVol(accomVol);

    }
    public void            changeEchoVol(int echoVol) {
        MyLog.i(TAG, "TVEventCallBack: changeEchoVol");
        if (playerCallBack != null)       playerCallBack.changeEchoVol(echoVol);
    }
    public void            changeMicVol(int micVol) {
        MyLog.i(TAG, "TVEventCallBack: changeMicVol");
        if (playerCallBack != null)       playerCallBack.changeMicVol(micVol);
    }
    public void            changePlayStatus(String playStatus) {
        MyLog.i(TAG, "TVEventCallBack: changePlayStatus");
        if (playerCallBack != null)       playerCallBack.changePlayStatus(playStatus);
    }
    public void            changeSingerStatus() {
        MyLog.i(TAG, "TVEventCallBack: changeSingerStatus");
        if (playerCallBack != null)       playerCallBack.changeSingerStatus();        
    }
    public void            deleteOrderSong(List<Map<String,String>> songIndexs) {
        MyLog.i(TAG, "TVEventCallBack: deleteOrderSong");
        if (callBack != null)             callBack.deleteOrderSong(songIndexs);
    }
    public void            devicesChange(List<PhoneInfo> sList) {
        MyLog.i(TAG, "TVEventCallBack: devicesChange");
        if (callBack != null)             callBack.devicesChange(sList);    
    }
    public Map<String,Object>    getOrderList(int page, int num) {
        MyLog.i(TAG, "TVEventCallBack: getOrderList");
        // Without a TV listener this returns null rather than an empty map, so callers must handle
        // null.
        return                            callBack==null ? null: callBack.getOrderList(page, num);
    }
    public boolean         isConnect(String tvName, String tvCode, int udpPort, int tcpPort) {
        MyLog.i(TAG, "TVEventCallBack: isConnect");
        // Without a TV listener every connection request is answered with false.
        return                            callBack==null? false: callBack.isConnect(tvName, tvCode, udpPort, tcpPort);
    }
    public boolean         isSync(String tvid, String tvKey, String tvCode, String tvName) {
        MyLog.i(TAG, "TVEventCallBack: isSync");
        // the last two arguments are handed on in swapped order
        return                            callBack==null? false: callBack.isSync(tvid, tvKey, tvName, tvCode);       
    }
    public void            orderSong(String ordid, String songName, String orderUserName) {
        MyLog.i(TAG, "TVEventCallBack: orderSong");
        if (callBack != null)             callBack.orderSong(ordid, songName, orderUserName);
    }
    public void            playNext() {
        MyLog.i(TAG, "TVEventCallBack: playNext");
        if (callBack != null)             callBack.playNext();
        // Runs after the TV listener, so the player listener sees the event second, and either
        // listener may be missing.
        if (playerCallBack != null)       playerCallBack.playNext();
    }
    public void            playSong(String ordid, String songName, String orderUserName, String playType, String duetUrl) {
        MyLog.i(TAG, "TVEventCallBack: playSong");
        if (callBack != null)             callBack.playSong(ordid, songName, orderUserName, playType, duetUrl);
    }
    public void            repeatSing() {
        MyLog.i(TAG, "TVEventCallBack: repeatSing");
        if (playerCallBack != null)       playerCallBack.repeatSing();        
    }
    public void            topSong(int songId, int random, String ip) {
        MyLog.i(TAG, "TVEventCallBack: topSong");
        if (callBack != null)             callBack.topSong(songId, random, ip);        
    }
    public int             getOrderCount() {
        MyLog.i(TAG, "TVEventCallBack: getOrderCount");
        // Returns 0 when no TV listener is set, the same answer as an empty queue.
        return                            callBack == null? 0: callBack.getOrderCount();
    }
    public void            applause() {
        MyLog.i(TAG, "TVEventCallBack: applause");
        if (playerCallBack != null)       playerCallBack.applause();
    }
    public void            sendFlower() {
        MyLog.i(TAG, "TVEventCallBack: sendFlower");
        if (playerCallBack != null)       playerCallBack.sendFlower();
    }
    public void            fileOver(String name) {
        MyLog.i(TAG, "TVEventCallBack: fileOver");
        if (playerCallBack != null)       playerCallBack.fileOver(name);
    }
    public void            deleteDuplicatesong() {
        MyLog.i(TAG, "TVEventCallBack: deleteDuplicatesong");
        if (callBack != null)             callBack.deleteDuplicatesong();        
    }
    public Map<String, Object>   getHistoryList(int page, int pageSize) {
        MyLog.i(TAG, "TVEventCallBack: getHistoryList");
        // Unlike getOrderList, a missing listener defers to the superclass history list instead of
        // returning null.
        return                            callBack == null? super.getHistoryList(page, pageSize):callBack.getHistoryList(page, pageSize);
    }
    public String                 askOnLine() {
        // Falls back to the superclass answer, and this is the only event here that is not logged.
        return callBack                   == null? super.askOnLine(): callBack.askOnLine();
    }
    /**
     * The two overloads are chosen by the argument's static type. A bare null literal matches both
     * and will not compile, so clearing a listener needs a typed null.
     */
    public void            setCallBack(MKUdpService.TVEventCallBack callBack) {
        this.callBack = callBack;
    }
    public void            setCallBack(MKUdpService.PlayerEventCallBack callBack) {
        this.playerCallBack = callBack;
    }
}
