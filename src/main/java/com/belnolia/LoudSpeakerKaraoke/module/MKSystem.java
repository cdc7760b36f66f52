/*
 * Static wrapper around one JNIService handle named "system" for rendering and file tasks:
 * resource setup, GL setup, screen area, background picture, and file copy or removal. Each method
 * stores any parameters under its command name with setCmdPara, then runs exec and returns exec's
 * int result. The only Java-side state is a visibility flag that gates background rendering.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import com.belnolia.LoudSpeakerKaraoke.jni.JNIService;

public class MKSystem {
    private static String m_name = "system";
    /**
     * Public, so other classes can issue commands on this same handle and its stored parameters.
     */
    public static JNIService        m_hdle = new JNIService(m_name);
    /**
     * Starts as true. Only renderScreenBgPic reads it, and showScreenBgPic and hideScreenBgPic
     * leave it unchanged.
     */
    private static boolean          m_bgPicVisible = true;

    private static String           m_cmdInit = "init";
    private static String           m_cmdDeInit = "deinit";
    private static String           m_cmdInitGL= "initGL";
    private static String           m_cmdDeInitGL = "deinitGL";
    private static String           m_cmdClearScreen = "clearscreen";
    private static String           m_cmdSetScreen = "setscreen";
    private static String           m_cmdAutoFreeTex = "autofreetex";
    private static String           m_cmdShowScreenBg = "showscreenbg";
    private static String           m_cmdHideScreenBg = "hidescreenbg";
    private static String           m_cmdRenderScreenBg = "renderscreenbg";
    private static String           m_cmdXCopy = "xcopy";
    private static String           m_cmdXRemove = "xremove";

    private static String           m_paraResPath = "respath";
    private static String           m_paraScreenWidth = "screenwidth";
    private static String           m_paraScreenHeight = "screenheight";
    private static String           m_paraResWidth = "reswidth";
    private static String           m_paraResHeight = "resheight";
    private static String           m_paraScreenX = "screenx";
    private static String           m_paraScreenY = "screeny";
        
    public MKSystem()   {           
    }

    public static int   init(String path, int width, int height) {
        m_hdle.setCmdPara(m_cmdInit, m_paraResPath, path);
        // The resource dimensions go under reswidth and resheight, separate from the screen
        // dimensions that initGL and setScreen store.
        m_hdle.setCmdPara(m_cmdInit, m_paraResWidth, String.valueOf(width));
        m_hdle.setCmdPara(m_cmdInit, m_paraResHeight, String.valueOf(height));
        return                                      m_hdle.exec(m_cmdInit, null);
    }
    public static int   deinit() {
        int ret = m_hdle.exec(m_cmdDeInit, null);
        
        return ret;
    }
    public static int   initGL(int width, int height) {
        m_hdle.setCmdPara(m_cmdInitGL, m_paraScreenWidth, String.valueOf(width));
        m_hdle.setCmdPara(m_cmdInitGL, m_paraScreenHeight, String.valueOf(height));
        return                                      m_hdle.exec(m_cmdInitGL, null);
    }
    public static int   deinitGL() {
        return                                      m_hdle.exec(m_cmdDeInitGL, null);       
    }
    public static int   clearScreen() {
        return                                      m_hdle.exec(m_cmdClearScreen, null);
    }
    public static int   setScreen(int x, int y, int width, int height) {
        m_hdle.setCmdPara(m_cmdSetScreen, m_paraScreenX, String.valueOf(x));
        m_hdle.setCmdPara(m_cmdSetScreen, m_paraScreenY, String.valueOf(y));
        // The screenwidth and screenheight keys are shared with initGL but stored under this
        // command's name, so setting the screen does not change the values kept for initGL.
        m_hdle.setCmdPara(m_cmdSetScreen, m_paraScreenWidth, String.valueOf(width));
        m_hdle.setCmdPara(m_cmdSetScreen, m_paraScreenHeight, String.valueOf(height));
        return                                      m_hdle.exec(m_cmdSetScreen, null);
    }
    public static int   showScreenBgPic(String path) {
        return                                      m_hdle.exec(m_cmdShowScreenBg, path);
    }
    public static int   hideScreenBgPic() {
        return                                      m_hdle.exec(m_cmdHideScreenBg, null);
    }
    public static int   renderScreenBgPic() {
        // When the flag is false the command is skipped and -1 is returned without touching the
        // handle.
        return                                      (m_bgPicVisible? m_hdle.exec(m_cmdRenderScreenBg, null):-1);
    }
    public static void  setBgPicVisible(boolean setting) {
        m_bgPicVisible = setting;
    }
    public static int   xcopy(String to, String from) {
        // Destination comes first: to is stored as dst and from as src.
        m_hdle.setCmdPara(m_cmdXCopy, "dst", to);
        m_hdle.setCmdPara(m_cmdXCopy, "src", from);
        return                                      m_hdle.exec(m_cmdXCopy, null);
    }
    public static int   xremove(String path) {
        // The path goes as the command's argument, not as a stored parameter.
        return                                      m_hdle.exec(m_cmdXRemove, path);
    }
}
