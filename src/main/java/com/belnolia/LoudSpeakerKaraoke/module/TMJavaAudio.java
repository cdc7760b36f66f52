/*
 * Drives the TV box karaoke controller: init checks support, picks a microphone source, chooses AV
 * or HDMI output from saved config, creates the reverb and registers for device and volume events.
 * start and stop keep a counter so nested users share one running reverb, and pause and resume act
 * only while it is above zero. Master volume changes are debounced through the handler and then
 * scale the saved accompaniment and mic volumes. Plugging or unplugging a mic re-selects the
 * source on the handler thread.
 */
package com.belnolia.LoudSpeakerKaraoke.module;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.belnolia.LoudSpeakerKaraoke.MKConfigManager;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.yunos.tv.karaoke.DeviceStatusListener;
import com.yunos.tv.karaoke.KaraokeController;

/**
 * 天猫魔盒音频预处理、音频控制
 *
 */

public class TMJavaAudio implements DeviceStatusListener, KaraokeController.VolumeChangeListener {
    private final String TAG = "TMJavaAudio";

    private KaraokeController controller = null;
    /**
     * Number of start calls not yet matched by stop; the reverb runs while it is above zero.
     */
    private int m_startcounter = 0;

    /**
     * setInputSource runs inside init, so this must be set before init for those first source
     * callbacks to arrive.
     */
    private TMJavaAudioListener listener;

    private MKHandler handler = new MKHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The Integer boxed in onMasterVolumeChanged.
                    int currVolume = (int) msg.obj;
                    setVolume(currVolume);
                    break;
                default:
                    break;
            }
        }
    };

    public TMJavaAudio(){
    }

    /**
     * @param container context
     * @return -1 未知错误
     */
    public int init(Context container) {
        // Stays -1 when unsupported, when reverb creation fails, or when init was already done; 0
        // only on success.
        int ret = -1;
        if (null == controller) {
            controller = KaraokeController.getInstance(container);
            boolean isSupported=KaraokeController.isSupported(container);
            // Leaving controller null makes later calls return -1 or default values.
            if(!isSupported)controller = null;
            else{
                setInputSource();
                // Saved position 0 selects AV; any other value selects HDMI.
                int pos = MKConfigManager.loadFuncPos(MKConfigManager.UI_CMD_TMOUTPUT);
                if (pos == 0) {
                    setOutput(1);
                }else {
                    setOutput(2);
                }
                ret = controller.createReverb()?0:-1;
                if(ret==-1){
                    Log.d(TAG, "--->tmall createReverb false");
                }else{
                    Log.d(TAG, "--->tmall createReverb success");
                    controller.registerDeviceStatusListener(this);   //注册天猫接口
                    controller.registerVolumeChangeListener(this);
                    // Applies the current master volume at once instead of waiting for the first
                    // change event.
                    setVolume(getVolume());
                }

            }
        } else {
            Log.w(TAG,"already init tmjavaaudio");
        }

        return ret;
    }

    /**
     * 天猫魔盒音频处理接口判断
     *
     * @param container 上下文
     * @return true: 可支持  false：不支持
     */
    public static boolean isSupported(Context container) {
        // Gets the controller instance before the support check, as init does; the instance is not
        // kept.
        KaraokeController.getInstance(container);
        return KaraokeController.isSupported(container);
    }

    public int deinit() {
        int ret = 0;
        if (null != controller) {
            controller.stopReverb();
            controller.closeDevice();
            Log.d(TAG,"deinit tmjavaaudio");
            // Resetting the counter lets a later init start fresh.
            m_startcounter=0;
            controller=null;
        } else {
            ret = -1;
        }

        return ret;
    }

    /**
     * 设置输出设备
     *
     * @param type 类型 1:AV 2:HDMI
     */
    public void setOutput(int type) {
        Log.d("setOutput", "---->type:" + type);
        if (controller != null) {
            // Types other than 1 or 2 are ignored.
            switch (type) {
                case 1:
                    controller.setSink(3);
                    Log.d("setOutput", "---->AUDIO_SINK_AV");
                    break;
                case 2:
                    controller.setSink(2);
                    Log.d("setOutput", "---->AUDIO_SINK_HDMI");
                    break;
            }
        }
    }

    public int getVolume() {
        // 100 when uninitialised, so setVolume would leave saved volumes unscaled.
        return controller == null ? 100 : controller.getCurrentMasterVolume();
    }

    public int start() {
        int ret = 0;
        if (null != controller) {
            // Only the first start turns on the reverb; e.g. start, start, stop leaves the counter
            // at 1 and the reverb running.
            if (m_startcounter == 0) {
                controller.startReverb();
                Log.d(TAG,"controller.startReverb");
            }
            m_startcounter++;
        } else {
            ret = -1;
        }

        return ret;
    }


    public int pause() {
        int ret = 0;
        if (null != controller) {
            // Does not change the counter; it only pauses a reverb that was started.
            if (m_startcounter > 0) {
                controller.pauseReverb();
                Log.d(TAG,"controller.pauseReverb");
            }
        } else {
            ret = -1;
        }

        return ret;
    }

    public int resume() {
        int ret = 0;
        if (null != controller) {
            if (m_startcounter > 0) {
                controller.resumeReverb();
                Log.d(TAG,"controller.resumeReverb");
            }
        } else {
            ret = -1;
        }
        return ret;
    }

    public int stop() {
        int ret = 0;
        if (null != controller) {
            // A stop at zero does nothing, so the counter never goes negative.
            if (m_startcounter > 0) {
                m_startcounter--;
                if (m_startcounter == 0) {
                    controller.stopReverb();
                    Log.d(TAG,"controller.stopReverb");
                }
            }
        } else {
            ret = -1;
        }
        return ret;
    }

    public int getStartCounter() {
        int ret = 0;
        if (null != controller) {
            ret = m_startcounter;
        }

        return ret;
    }

    public int getSource() {
        int ret = -1;
        if (null != controller) {
            // Returns 2 for USB, 1 for RC, 0 for none and -1 when uninitialised; these differ from
            // the codes given to setSource.
            if(controller.isExternalUsbMicAvalible()) ret = 2; //有线麦克风
            else if(controller.isRcMicAvalible())ret = 1; //无线麦克风
            else ret = 0;
        }
        return ret;
    }

    /**
     * 设置输入设备
     */
    private synchronized void setInputSource() {
        if (controller != null) {
            if (controller.isExternalUsbMicAvalible()) {
                controller.setSource(1);
                if (listener != null) listener.onUsbInput();
                Log.d(TAG, "--->input device AUDIO_SOURCE_USB");

            } else if (controller.isRcMicAvalible()) {
                controller.setSource(2);
                if (listener != null) listener.onMicInput();
                Log.d(TAG, "--->input device AUDIO_SOURCE_RC");
            }else{
                // With no mic found, the USB source code is still set.
                controller.setSource(1);
                Log.d(TAG, "--->no input device");
                if (listener != null) listener.onNoInputDevice();
            }
        }
    }

    /**
     * 设置音量
     */
    private synchronized void setVolume(int currVolume) {
        // Saved volumes are scaled as percentages of the master volume, e.g. mic 80 at master 50
        // gives 80*50/100 = 40, with integer division rounding down; recording uses the mic value.
        int M = 100;
        int micVolume = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_MICL);
        int musicVolume = MKConfigManager.loadVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM);
        MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_ACCOM, musicVolume * currVolume / M);
        MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_MICL, micVolume * currVolume / M);
        MKPlayer.setVol(MKConfigManager.PLY_CMD_SETVOL_REC, micVolume * currVolume / M);
    }

    public void setListener(TMJavaAudioListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInputDeviceStatusChanged(int deviceType, boolean connected) {
        // Posted to the handler so the source switch runs on its thread, not the caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean started = m_startcounter > 0;
                // With a counter of 2, stop only drops it to 1 and start raises it back, so the
                // reverb itself is not stopped around the switch.
                if (started) stop();
                setInputSource();
                if (started) start();
            }
        });
    }

    @Override
    public void onMasterVolumeChanged(int volume) {
        Message msg = handler.obtainMessage(1, volume);
        // Drops any pending change, so within 100 ms only the last volume is applied; e.g. 30 then
        // 60 in quick succession applies 60.
        handler.removeMessages(1);
        handler.sendMessageDelayed(msg, 100);
    }


}
