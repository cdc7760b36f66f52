/*
 * Names the option keys and option values kept in MKConfig, which MKApplication loads from
 * config.xml, and wraps reads and writes to that store. Volume-style options are held as raw
 * integers within a per-key min/max range read from MKConfig, and saveVol and loadVol convert
 * between that range and a 0 to 100 percentage. The other helpers store or read a string or
 * integer as given, and the usexml flag lets a caller get the value back without writing anything.
 * Every method is static synchronized, so calls through this class run one at a time.
 */
package com.belnolia.LoudSpeakerKaraoke;

import com.belnolia.LoudSpeakerKaraoke.module.MKConfig;

public class MKConfigManager {

    public static String PLY_CMD_SETVOL_TOTAL="total";
    public static String PLY_CMD_SETVOL_ACCOM="accom";
    public static String PLY_CMD_SETVOL_VOICE="voice";
    public static String PLY_CMD_SETVOL_RHYTHM="rhythm";
    public static String PLY_CMD_SETVOL_TONE="tone";
    public static String PLY_CMD_SETVOL_TEMPO="tempo";
    public static String PLY_CMD_SETVOL_REC="rec";
    public static String PLY_CMD_SETVOL_ECHO="echo";
    public static String PLY_CMD_SETVOL_MICL="mic1";
    public static String PLY_CMD_SETVOL_MICR="mic2";
    public static String PLY_CMD_SETVOL_WMICL="wmic1";
    public static String PLY_CMD_SETVOL_WMICR="wmic2";
    public static String PLY_CMD_SETVOL_REVERB="reverb";

    public static String PLY_CMD_ADDBUFFSONGNUM="songsavebufnum";
    public static String PLY_CMD_TESTLATENCY="testlatency";
    public static String PLY_CMD_LATENCY="latency";
    public static String PLY_CMD_SETVOCAL_VOCAL="vocal";
    public static String PLY_CMD_SETVOCAL_VOCAL_ON="on";
    public static String PLY_CMD_SETVOCAL_VOCAL_OFF="off";
    public static String PLY_CMD_SETVOCAL_VOCAL_AUTO="auto";
    public static String UI_CMD_MAINPAGESOUND="mainpagesound";
    public static String UI_CMD_MAINPAGESOUND_ON="on";
    public static String UI_CMD_MAINPAGESOUND_OFF="off";
    public static String UI_CMD_MVHARDDECODE="HWDECODE";
    public static String UI_CMD_TMOUTPUT="TMOUTPUT";
    public static String UI_CMD_TMFIRSTOPEN="TMFIRSTOPEN";
    public static String PLY_CMD_SOUNDQUALITY="soundquality";
    public static String PLY_CMD_SOUNDQUALITY_HIGH="high";
    public static String PLY_CMD_SOUNDQUALITY_STANDARD="standard";
    public static String PLY_CMD_VOICEPROCESS="voiceprocess";
    public static String PLY_CMD_VOICEPROCESS_ON="on";
    public static String PLY_CMD_VOICEPROCESS_OFF="off";
    
    
    public static String UI_CMD_UISKINTYPE="uiskintype";
    public static String UI_CMD_UISKINTYPE_1="1";
    public static String UI_CMD_UISKINTYPE_2="2";
    public static String UI_CMD_UISKINTYPE_3="3";
    public static String UI_CMD_UISKINTYPE_4="4";
    public static String UI_CMD_UISKINTYPE_5="5";
    public static String UI_CMD_UISKINTYPE_6="6";
    public static String PLY_CMD_SONGSAVEBUF="songsavebuf";
    public static String PLY_CMD_SONGSAVEBUF_50="50";
    public static String PLY_CMD_SONGSAVEBUF_100="100";
    public static String PLY_CMD_SONGSAVEBUF_200="200";
    public static String PLY_CMD_SONGSAVEBUF_400="400";
    public static String PLY_CMD_SONGSAVEBUF_INFINITE="infinite";
    
    // Maps a 0-100 percentage onto the option's configured min/max range and stores it
    public static synchronized int saveVol(String cmdfunc,int percent,boolean usexml){
    	    // Writes only when usexml is true and max is greater than min; otherwise nothing is
    	    // stored and 0 is returned. Integer math truncates: range 0 to 15 at 50 gives
    	    // 15*50/100 = 7, and range 10 to 30 at 25 gives 20*25/100 + 10 = 15. percent is not
    	    // clamped, so 150 maps past max.
    	    int temp=0;
    	    int totmax=MKConfig.getMaxValue(cmdfunc);
    	    int totmin=MKConfig.getMinValue(cmdfunc);
    	    if((usexml)&&(totmax>totmin)){
    	    	temp=(totmax-totmin)*percent/100+totmin;
    	    	MKConfig.setValue(cmdfunc,temp);
    	    	MKConfig.save();
    	    }
    	    return temp;
    }
    
    // Returns the stored value as a 0-100 percentage of the option's range
    public static synchronized int loadVol(String cmdfunc){
	    // Returns 0 when max is not greater than min. Truncation means a round trip can drift:
	    // saving 50 on range 0 to 15 stores 7, and loading gives 7*100/15 = 46.
	    int temp=0;
	    int cur=MKConfig.getValue(cmdfunc);
	    int totmax=MKConfig.getMaxValue(cmdfunc);
	    int totmin=MKConfig.getMinValue(cmdfunc);
	    if((totmax>totmin))
	    	temp=(cur-totmin)*100/(totmax-totmin);
	    return temp;

    }
    /**
     * The two-argument forms default usexml to true.
     */
    public static synchronized String saveFunc(String cmdfunc,String value){
    	return saveFunc(cmdfunc,value,true);
    }
    /**
     * Stores the string only when usexml is true, and, unlike saveFuncPos, no MKConfig.save call
     * follows. It always returns value unchanged, so a caller can pass the result straight on, as
     * the vocal methods do with MKPlayer.setVocal.
     */
    public static synchronized String saveFunc(String cmdfunc,String value,boolean usexml){
	    	if(usexml){
	    		MKConfig.setStringValue(cmdfunc,value);	
	    	}
    		return value;
    }
    
    public static synchronized int saveFuncPos(String cmdfunc,int value){
    	return saveFuncPos(cmdfunc,value,true);
    }
    /**
     * Sets the raw integer and saves the config when usexml is true; unlike saveVol, no range
     * mapping or check is applied.
     */
    public static synchronized int saveFuncPos(String cmdfunc,int value,boolean usexml){
            if(usexml){
                MKConfig.setValue(cmdfunc,value);
                MKConfig.save();
            }
            return value;
    }
    /**
     * Reads the stored string or raw integer directly, with no range conversion; loadVol gives the
     * percentage view of the same integer.
     */
    public static synchronized String loadFunc(String cmdfunc){
    	return MKConfig.getStringValue(cmdfunc);
    }
    public static synchronized int loadFuncPos(String cmdfunc){
        return MKConfig.getValue(cmdfunc);
    }
}
