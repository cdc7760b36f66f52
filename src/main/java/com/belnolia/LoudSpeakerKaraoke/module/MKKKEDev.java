/*
 * Routes karaoke microphone operations to one of three backends. When m_isLETVDev is set, calls go
 * to LETVJavaAudio; otherwise, when m_isHIDDev is set, they go to BelnoliaHID; otherwise they go
 * to the native JNIService handle as string commands with optional string parameters. Those two
 * static flags change only through the plugin and plugout methods, and audioSwitch can also set or
 * clear the LETV flag. init must run first, because it stores the channel that audioSwitch needs
 * and that several getters call equals on. Native info getters each send "getdevinf" and then read
 * one named parameter back from the handle, parsing it as an int and falling back to 0 or null.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.belnolia.LoudSpeakerKaraoke.JavaAudioLib;
import com.belnolia.LoudSpeakerKaraoke.BelnoliaHID;
import com.belnolia.LoudSpeakerKaraoke.jni.JNIService;
import com.belnolia.LoudSpeakerKaraoke.jni.JNIServiceCallback;
import com.belnolia.LoudSpeakerKaraoke.widget.MKToast;

public class MKKKEDev {
    /**
     * Name given to the JNIService constructor when the class loads.
     */
    private static String                                  m_name              = "kkedev";
    /**
     * One native handle shared by every static method; each native path calls exec with a command,
     * and getEventParaValue then reads results keyed by that same command string.
     */
    public static JNIService                               m_hdle              = new JNIService(m_name);
    /**
     * Checked before m_isHIDDev in every router, so the LETV backend wins if both flags are true.
     */
    private static boolean                                 m_isLETVDev         = false;
    /**
     * Selects the BelnoliaHID backend, but only while m_isLETVDev is false.
     */
    private static boolean                                 m_isHIDDev          = false;
    /**
     * Becomes true only when TMAudioLib.init returns 0 during init on the TMall channel;
     * isAliYunOs combines it with a channel check.
     */
    private static boolean                                 m_isYunosDev        = false;
    /**
     * Current karaoke state used by audioSwitch, so that a call asking for the state already held
     * does nothing.
     */
    private static boolean                                 m_audioKaraoke      = false;
    /**
     * Channel id stored by init; audioSwitch does nothing while it is null, and isDamaiDev,
     * isAliYunOs, init and the native path of isMusicFromTVMate call equals on it.
     */
    private static String                                  m_curChannel        = null;
    /**
     * Channel ids compared with m_curChannel to pick the channel-specific steps in init,
     * audioSwitch and isMusicFromTVMate.
     */
    private static String                                  m_letvChannel       = "KK06";
    private static String                                  m_thtfChannel       = "KK16";
    private static String                                  m_TMallChannel      = "KK26";
    private static String                                  m_DamaiChannel      = "KK25";
    /**
     * Created only by init on the TMall channel and set back to null by deinit; the TM wrapper
     * methods check it before use.
     */
    public static  TMJavaAudio                             TMAudioLib          = null;
    /**
     * Command names passed as the first argument of m_hdle.exec; pair and its cancel share one
     * command name.
     */
    private static String                                  m_cmdInit           = "init";
    private static String                                  m_cmdDeinit         = "deinit";
    private static String                                  m_cmdDevChanged     = "devchanged";
    private static String                                  m_cmdDevDetect      = "detect";
    private static String                                  m_cmdPair           = "pair";
    private static String                                  m_cmdCheck          = "check";
    private static String                                  m_cmdSetVol         = "setvol";
    private static String                                  m_cmdSetEcho        = "setecho";
    private static String                                  m_cmdSetSampleRate  = "setsamplerate";
    private static String                                  m_cmdGetDevInf      = "getdevinf";
    private static String                                  m_cmdGetStatus      = "getstatus";
    private static String                                  m_cmdGetVersion     = "getversion";
    private static String                                  m_cmdGetSN          = "getsn";
    private static String                                  m_cmdGetType        = "gettype";
    private static String                                  m_cmdGetChannel     = "getchannel";
    private static String                                  m_cmdSwitchUDiscToUac = "udisktouac";
    private static String                                  m_cmdIsUncompitableDev = "isuncompitabledev";
    /**
     * Public event name strings, of the kind setEventCallback takes.
     */
    public static  String                                  m_eventPlugin       = "plugin";
    public static  String                                  m_eventPlugout      = "plugout";
    public static  String                                  m_eventPair         = "pair";
    /**
     * Parameter keys read with getEventParaValue after getdevinf, or after getchannel in the case
     * of custid.
     */
    private static String                                  m_ParaVersion       = "version";
    private static String                                  m_ParaModule        = "module";
    private static String                                  m_ParaSN            = "sn";
    private static String                                  m_ParaCustID        = "custid";
    private static String                                  m_ParaEchoCanChange = "echoenabled";
    private static String                                  m_ParaVolCanChange  = "volenabled";
    private static String                                  m_ParaMusicFromDev  = "musicfromdev";
    private static String                                  m_ParaConnectStatus = "connectstatus";
    private static String                                  m_ParaWMICSupport   = "wirelesssupport";
    private static String                                  m_ParaSampleRate    = "samplerate";
    /**
     * Keys for the per-rate flags that is32KSampleRate, is44KSampleRate and is48KSampleRate parse
     * as ints.
     */
    private static String                                  m_Para32KSampleRate = "32K";
    private static String                                  m_Para44KSampleRate = "44K";
    private static String                                  m_Para48KSampleRate = "48K";
    private static String                                  m_ParaInChannels    = "inchannels";
    private static String                                  m_ParaOutChannels   = "outchannels";
    
    /**
     * The three strings getAudioType can return.
     */
    public static  String                                  m_audiotype_kkebox  = "kkebox";
    public static  String                                  m_audiotype_kkemini = "kkemini";
    public static  String                                  m_audiotype_standard = "default";

    /**
     * The channel is stored before audioSwitch runs, because audioSwitch returns early while
     * m_curChannel is null. The return value comes only from the native init; TMAudioLib's result
     * only decides m_isYunosDev.
     */
    public static int init(String channel, final Context container) {
        m_curChannel = channel;
        audioSwitch(true, container);

        // channel must be non-null here, since equals is called on it.
        if(m_curChannel.equals(m_TMallChannel)){
            TMAudioLib = new TMJavaAudio();
            // The listener captures container, so TMAudioLib keeps that Context for its toast
            // messages.
            TMAudioLib.setListener(new TMJavaAudioListener() {
                @Override
                public void onNoInputDevice() {

                    MKToast.makeText_2(container, "没有检测到麦克,请购买!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onUsbInput() {
                    MKToast.makeText_2(container, "您可以拿起麦克风唱歌啦！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onMicInput() {

                    MKToast.makeText_2(container, "您可以拿起遥控器唱歌啦！", Toast.LENGTH_SHORT).show();
                }
            });
            // A result of 0 marks the device as YunOS; any other value leaves m_isYunosDev
            // unchanged and does not stop the native init below.
            int result  =  TMAudioLib.init(container);
            Log.d("MKKKEDev","TMAudioLib.init result:"+result);
            if(0==result){
                m_isYunosDev = true;
            }
        }

        // The native init runs for every channel, after the Java-side setup.
        return m_hdle.exec(m_cmdInit,channel);
    }

    /**
     * Shuts down the TM library first, then LETVJavaAudio (whatever the channel or flag), then the
     * native side. Clearing TMAudioLib makes the later TM wrappers return -1.
     */
    public static int deinit() {
        if(TMAudioLib!=null){
            TMAudioLib.deinit();
            TMAudioLib = null;
        }
        LETVJavaAudio.deinit();
        return m_hdle.exec(m_cmdDeinit,null);
    }
    
    public static boolean isLETVDev() { return m_isLETVDev; }
    /**
     * Requires init to have set m_curChannel.
     */
    public static boolean isDamaiDev() { return m_curChannel.equals(m_DamaiChannel); }

    public static boolean isHIDDev() { return m_isHIDDev; }

    /**
     * True only on the TMall channel and only after TMAudioLib.init returned 0.
     */
    public static boolean isAliYunOs(){return m_curChannel.equals(m_TMallChannel) && m_isYunosDev;}

    /**
     * The plugin and plugout methods only flip a flag and return 0; no device call happens here,
     * and routing changes from the next call onward.
     */
    public static int devLETVPlugin(){
            m_isLETVDev = true;
            return 0;
    }
    
    public static int devLETVPlugout() {
            m_isLETVDev = false;
            return 0;
    }
    
    public static int devHIDPlugin() {
            m_isHIDDev = true;
            return 0;
    }

    public static int devHIDPlugout() {
            m_isHIDDev = false;
            return 0;
    }

    /**
     * The TM wrappers return -1 while no TMAudioLib exists; otherwise they return the library's
     * own result.
     */
    public static int startTMAudio(){
        return TMAudioLib!=null? TMAudioLib.start():-1;
    }
    public static int pauseTMAudio(){
        return TMAudioLib!=null? TMAudioLib.pause():-1;
    }
    public static int resumeTMAudio(){
        return TMAudioLib!=null? TMAudioLib.resume():-1;
    }
    public static int stopTMAudio(){
        return TMAudioLib!=null? TMAudioLib.stop():-1;
    }

    /**
     * Returns 0, rather than -1, when the library is absent.
     */
    public static int getTMAudioStartCounter(){
        return TMAudioLib!=null? TMAudioLib.getStartCounter():0;
    }
    /**
     * Synchronized on the class, so concurrent switches cannot both see the old m_audioKaraoke.
     * Only a real change of state acts: entering when not in karaoke, or leaving when in it.
     * Example: on KK06, audioSwitch(true) with LETVJavaAudio.init returning 1 sets m_isLETVDev, so
     * pair() then calls LETVJavaAudio.startPair.
     */
    public synchronized static void audioSwitch(boolean inKaraoke, final Context container) {
        if (m_curChannel!=null)
        {
            if (inKaraoke && !m_audioKaraoke) {
                if (m_curChannel.equals(m_thtfChannel)) {
                    try {
                        // A TvCommonException is only printed, and m_audioKaraoke is still set
                        // below.
                        TvManager.getInstance().setTvosCommonCommand("OpenMIC");
                    } catch (TvCommonException e) {
                        e.printStackTrace();
                    }
                }
                if (m_curChannel.equals(m_letvChannel)) {
                    if (!isLETVDev()) {
                        int ret = LETVJavaAudio.init(container);
                        // Only a return of 1 counts as plugged in; any other value leaves the
                        // calls routed to HID or native.
                        if (ret == 1) {
                            devLETVPlugin();
                        }
                    }
                }
                // Set whether or not the channel step succeeded, so a failed LETV init is not
                // tried again until audioSwitch(false) runs first.
                m_audioKaraoke = true;
            }
            else if (!inKaraoke && m_audioKaraoke) {
                if (m_curChannel.equals(m_thtfChannel)) {
                    try {
                        TvManager.getInstance().setTvosCommonCommand("CloseMIC");
                    } catch (TvCommonException e) {
                        e.printStackTrace();
                    }
                }
                if (m_curChannel.equals(m_letvChannel)) {
                    if (isLETVDev()) {
                        // The flag is cleared before the library is shut down, so the routers stop
                        // choosing LETV first.
                        devLETVPlugout();
                        LETVJavaAudio.deinit();
                    }
                }
                m_audioKaraoke = false;
            }
        }
    }
    
    /**
     * The native-only operations return -1 while either Java backend is active.
     */
    public static int devChanged() {
        if (!m_isLETVDev && !m_isHIDDev)
            return m_hdle.exec(m_cmdDevChanged, null);
        else
            return -1;
    }
    
    public static int devDetect(String param) {
        if (!m_isLETVDev && !m_isHIDDev)
            return m_hdle.exec(m_cmdDevDetect,param);
        else
            return -1;
    }

    /**
     * The LETV backend first, then HID, then the native "pair" command with a null parameter.
     */
    public static int pair() {
        if(m_isLETVDev)
            return LETVJavaAudio.startPair();
        else if(m_isHIDDev)
            return BelnoliaHID.pair();
        else
            return m_hdle.exec(m_cmdPair,null);
    }

    /**
     * Cancelling reuses the pair command, with "cancel" as its parameter.
     */
    public static int cancelPair() {
        if(m_isLETVDev)
            return LETVJavaAudio.stopPair();
        else if(m_isHIDDev)
            return BelnoliaHID.cancelPair();
        else
            return m_hdle.exec(m_cmdPair,"cancel");
    }
    
    /**
     * Returns 0 without checking on LETV and -1 on HID; only the native path really checks,
     * passing param through.
     */
    public static int check(String param) {
        if(m_isLETVDev)
            return 0;
        else if(m_isHIDDev)
            return -1;
        else
            return m_hdle.exec(m_cmdCheck,param);
    }

    /**
     * Returns -1 while either Java backend is active; otherwise the native command gets param
     * unchanged.
     */
    public static int isUncompitableDev(String param) {
        if(!m_isLETVDev && !m_isHIDDev)
            return m_hdle.exec(m_cmdIsUncompitableDev,param);
        else
            return -1;
    }
    
    /**
     * Unlike devChanged, this returns 0 rather than -1 when a Java backend is active.
     */
    public static int switchUDiscToUac() {
        if (!m_isLETVDev && !m_isHIDDev)
            return m_hdle.exec(m_cmdSwitchUDiscToUac,null);
        else 
            return 0;
    }

    public static int setVol(int vol) {
        if(m_isLETVDev)
            return LETVJavaAudio.setMICVolume(vol);
        else if(m_isHIDDev) {
            // The byte cast keeps only the low 8 bits, so 300 becomes 44 and 200 becomes -56.
            return BelnoliaHID.setMICVol((byte)vol);
        }
        else
            return m_hdle.exec(m_cmdSetVol,String.valueOf(vol));
    }

    /**
     * HID ignores echo and reports 0.
     */
    public static int  setEcho(int param) {
        if(m_isLETVDev)
            return LETVJavaAudio.setMICEcho(param);
        else if(m_isHIDDev)
            return 0;
        else
            return m_hdle.exec(m_cmdSetEcho,String.valueOf(param));
    }

    /**
     * Returns 0 with no action when a Java backend is active; otherwise the rate is sent as a
     * decimal string.
     */
    public static int setSampleRate(int sampleRate) {
        if (!m_isLETVDev && !m_isHIDDev)
            return m_hdle.exec(m_cmdSetSampleRate,String.valueOf(sampleRate));
        else
            return 0;
    }

    /**
     * Java backends report JavaAudioLib.m_OutSampleRate. The native path returns 0 on a failed
     * exec or a missing key, and parseInt throws NumberFormatException on text that is not a
     * number.
     */
    public static int getSampleRate()
    {
        if (m_isLETVDev || m_isHIDDev)
            return JavaAudioLib.m_OutSampleRate;
        else {
            // Every native getter sends its own getdevinf, so calling several getters queries the
            // device once for each.
            int ret = m_hdle.exec(m_cmdGetDevInf, null);
            if (ret==0) {
                String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaSampleRate);
                if (sval!=null)
                    return Integer.parseInt(sval);
                else
                    return 0;
            }
            else
                return 0;
        }
    }
    
    /**
     * Java backends always report 1; the native path parses connectstatus and gives 0 on failure.
     */
    public static int getStatus() {
        if (m_isLETVDev || m_isHIDDev)
            return 1;
        else {    
            int ret = m_hdle.exec(m_cmdGetDevInf,null);
            if (ret==0) {
                String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaConnectStatus);
                if (sval!=null)
                    return Integer.parseInt(sval);
                else
                    return 0;
            }
            else
                return 0;
        }
    }
    
    /**
     * null when the native getdevinf fails or the key is absent.
     */
    public static String getVersion() {
        if(m_isLETVDev)
            return LETVJavaAudio.getVersion();
        else if(m_isHIDDev) {
            return BelnoliaHID.getHIDVersion();
        }
        else {
            int ret = m_hdle.exec(m_cmdGetDevInf,null);
            if (ret==0)
                return m_hdle.getEventParaValue(m_cmdGetDevInf,m_ParaVersion);
            else
                return null;
        }
    }
    
    /**
     * Same routing as getVersion, reading the sn key on the native path.
     */
    public static String getSN() {
        if(m_isLETVDev)
            return LETVJavaAudio.getSN();
        else if(m_isHIDDev)
            return BelnoliaHID.getHIDSN();
        else {    
            int ret = m_hdle.exec(m_cmdGetDevInf,null);
            if (ret==0)
                return m_hdle.getEventParaValue(m_cmdGetDevInf,m_ParaSN);
            else
                return null;
        }
    }

    /**
     * The LETV path parses the module string from the library; HID reports 0.
     */
    public static int getModule()
    {
        if (m_isLETVDev) {
            String sval = LETVJavaAudio.getModule();
            if (sval!=null)
                return Integer.parseInt(sval);
            else
                return 0;
        }
        else if (m_isHIDDev)
            return 0;
        else {
            int ret = m_hdle.exec(m_cmdGetDevInf,null);
            if (ret==0) {
                String sval = m_hdle.getEventParaValue(m_cmdGetDevInf,m_ParaModule);
                if (sval!=null)
                    return Integer.parseInt(sval);
                else
                    return 0;
            }
            else
                return 0;
        }
    }

    /**
     * Returns the standard type for Java backends or when getStatus gives 0; otherwise kkemini if
     * isMusicFromTVMate gives 1, else kkebox. Example: status "1" and musicfromdev "1" give
     * "kkemini", after two getdevinf queries.
     */
    public static String getAudioType()
    {
        if(m_isLETVDev || m_isHIDDev)
            return m_audiotype_standard;
        else
        {
            if(getStatus() == 0)
                return m_audiotype_standard;
            else
            {
                if(isMusicFromTVMate() == 1)
                    return m_audiotype_kkemini;
                else
                    return m_audiotype_kkebox;
            }
        }
    }

    /**
     * Fixed ids for the Java backends; the native path sends getchannel and reads custid,
     * returning null on failure.
     */
    public static String getChannel() {
        if(m_isLETVDev)
            return "KK06";
        else if(m_isHIDDev)
            return "KK00";
        else {
            int ret = m_hdle.exec(m_cmdGetChannel,null);
            if (ret==0)
                return m_hdle.getEventParaValue(m_cmdGetChannel,m_ParaCustID);
            else
                return null;
        }
    }
    
    //echo can be changed on device
    public static int isEchoCanChange() {
        // Java backends report 1; the native path parses echoenabled, with 0 on failure or a
        // missing key.
        if (m_isLETVDev || m_isHIDDev)
            return 1;
        else {
            int ret = m_hdle.exec(m_cmdGetDevInf, null);
            if (ret==0)
            {
                String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaEchoCanChange);
                if (sval!=null)
                    return Integer.parseInt(sval);
                else
                    return 0;
            }
            else
                return 0;
        }
    }
    
    //volume can be changed on device
    public static int isVolCanChange(){
        // Same pattern as isEchoCanChange, reading volenabled.
        if (m_isLETVDev || m_isHIDDev)
            return 1;
        else {
            int ret = m_hdle.exec(m_cmdGetDevInf, null);
            if (ret==0) {
                String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaVolCanChange);
                if (sval!=null)
                    return Integer.parseInt(sval);
                else
                    return 0;
            }
            else
                return 0;
        }
    }

    /**
     * HID gives 1 and LETV 0. On the Damai channel, a device whose Build.MODEL starts with neither
     * "DM" nor "DB" gives 0 without a query; all other cases parse musicfromdev.
     */
    public static int isMusicFromTVMate()
    {
        if (m_isLETVDev)
            return 0;
        else if (m_isHIDDev)
            return 1;
        else if (m_curChannel.equals(m_DamaiChannel) && !Build.MODEL.startsWith("DM")  && !Build.MODEL.startsWith("DB"))
            return 0; //hard code to false for Damai
        else {
            int ret = m_hdle.exec(m_cmdGetDevInf,null);
            if (ret==0) {
                String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaMusicFromDev);
                if (sval!=null)
                    return Integer.parseInt(sval);
                else
                    return 0;
            }
            else
                return 0;
        }
    }
    
    /**
     * The LETV path parses the library's wireless feature string, with 0 for null; HID gives 1;
     * the native path reads wirelesssupport.
     */
    public static int isWirelessSupport() {
        if(m_isLETVDev) {
            String sval = LETVJavaAudio.getWirelessFeature();
            if (sval!=null)
                return Integer.parseInt(sval);
            else
                return 0;
        }
        else if(m_isHIDDev) {
            return 1;
        }
        else {
            int ret = m_hdle.exec(m_cmdGetDevInf, null);
            if (ret==0) {
                String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaWMICSupport);
                if (sval!=null) 
                    return Integer.parseInt(sval);
                else
                    return 0;
            }
            else
                return 0;
        }
    }

    /**
     * Java backends claim support (1); the native path parses the "32K" key, with 0 on failure.
     */
    public static int is32KSampleRate()
    {
        if (m_isLETVDev || m_isHIDDev)
            return 1;
        else
        {
            int ret = m_hdle.exec(m_cmdGetDevInf, null);
            if (ret==0) {
                String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_Para32KSampleRate);
                if (sval!=null)
                    return Integer.parseInt(sval);
                else
                    return 0;
            }
            else
                return 0;
        }
    }
    
    /**
     * Same pattern, reading the "44K" key.
     */
    public static int is44KSampleRate()
    {
        if (m_isLETVDev || m_isHIDDev)
            return 1;
        else
        {
            int ret = m_hdle.exec(m_cmdGetDevInf, null);
            if (ret==0) {
                String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_Para44KSampleRate);
                if (sval!=null) 
                    return Integer.parseInt(sval);
                else
                    return 0;
            }
            else
                return 0;
        }
    }
    
    /**
     * Same pattern, reading the "48K" key.
     */
    public static int is48KSampleRate()
    {
        if (m_isLETVDev || m_isHIDDev)
            return 1;
        else
        {
            int ret = m_hdle.exec(m_cmdGetDevInf, null);
            if (ret==0) {
                String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_Para48KSampleRate);
                if (sval!=null) 
                    return Integer.parseInt(sval);
                else
                    return 0;
            }
            else
                return 0;
        }
    }

    /**
     * Java backends report 2 channels; the native path parses inchannels, with 0 on failure.
     */
    public static int getInChannels()
    {
        if (m_isLETVDev || m_isHIDDev)
            return 2;
        else
        {
            int ret = m_hdle.exec(m_cmdGetDevInf, null);
            if (ret==0) {
                String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaInChannels);
                if (sval!=null) 
                    return Integer.parseInt(sval);
                else
                    return 0;
            }
            else
                return 0;
        }
    }
    
    /**
     * Same pattern, reading outchannels.
     */
    public static int getOutChannels()
    {
        if (m_isLETVDev || m_isHIDDev)
            return 2;
        else
        {
            int ret = m_hdle.exec(m_cmdGetDevInf, null);
            if (ret==0) {
                String sval = m_hdle.getEventParaValue(m_cmdGetDevInf, m_ParaOutChannels);
                if (sval!=null)
                    return Integer.parseInt(sval);
                else
                    return 0;
            }
            else
                return 0;
        }
    }
    
    /**
     * Registers cb with the native handle alone; the LETV and HID backends are not involved.
     */
    public static int setEventCallback(String event,JNIServiceCallback cb) {
        return m_hdle.setEventCallback(event,cb);
    }
    
    /**
     * Passes timeElapsed straight to the native handle's update and returns its result.
     */
    public static int updateSelf(int timeElapsed) {
        return m_hdle.update(timeElapsed);
    }
}
