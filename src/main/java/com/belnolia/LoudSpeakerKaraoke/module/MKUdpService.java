/*
 * Holds the process's UDP service and the adapter that relays its events to listeners. initService
 * must run first: it gets the service, registers a fresh MKTVEventCallBack, starts the UDP server,
 * and then starts a TCP server given the cache directory path. The listener setters pass through
 * to that adapter and do nothing until it exists.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;

import com.belnolia.servercase.domain.PhoneInfo;
import com.belnolia.servercase.service.UdpService;

import java.util.List;
import java.util.Map;

public class MKUdpService {
    private static UdpService    udpService=null;
    private static MKTVEventCallBack  eventCallBack;
    
    public static void           initService(Context context) {
                                 udpService    = UdpService.getInstance(context, 2);  
        // A new adapter is made on each call, so calling initService again drops listeners set
        // earlier and they must be registered again.
        eventCallBack = new   MKTVEventCallBack();
                                 udpService.setUdpEventCallback(eventCallBack).startServer();
                                 udpService.startTcpServer(context.getCacheDir().getAbsolutePath());
    }
    public static UdpService     getUdpService() {
        // Null until initService has run.
        return                            udpService;
    }
    public static void           setEventCallBack(TVEventCallBack callBack) {
        // Before initService the adapter is null and the listener is discarded without notice
        // rather than kept for later.
        if (eventCallBack != null)        eventCallBack.setCallBack(callBack);
    }
    public static void           setPlayerEventCallBack(PlayerEventCallBack callBack) {
        if (eventCallBack != null)        eventCallBack.setCallBack(callBack);
    }
    /**
     * The adapter passes the query results here straight back to the UDP service, and the void
     * methods are one-way notifications.
     */
    public interface             TVEventCallBack {
        void                     playNext();
        void                     playSong(String ordid, String songName,
                                            String orderUserName, String playType, String duetUrl);
        void                     topSong(int songId, int random, String ip);
        void                     deleteOrderSong(List<Map<String, String>> songIndexs);
        void                     orderSong(String ordid, String songName, String orderUserName);
        Map<String, Object>      getOrderList(int page, int pageSize);
        void                     deleteDuplicatesong();
        void                     devicesChange(List<PhoneInfo> phoneInfoList);
        boolean                  isSync(String tvid, String tvkey, String clientcode, String tvname);
        boolean                  isConnect(String tvname, String clientcode, int id, int tcpPort);
        int                      getOrderCount();
        Map<String, Object>      getHistoryList(int page, int pageSize);
        String                   askOnLine();
     };
     public interface           PlayerEventCallBack {
        void                    applause();
        void                    sendFlower();
        void                    fileOver(String filePath);
        void                    changeAccompanyVol(int accompanyVol);
        void                    changeEchoVol(int echoVol);
        void                    changeMicVol(int micVol);
        void                    changePlayStatus(String status);
        void                    changeSingerStatus();
        void                    playNext();
        void                    repeatSing();   
     }
}
