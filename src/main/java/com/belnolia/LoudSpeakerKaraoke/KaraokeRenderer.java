/*
 * Drives a frame-by-frame render state machine on the GL thread and reports its transitions to a
 * listener. Surface creation or start() puts it into start, and the next frame calls onRenderStart
 * and moves to rendering. Each later frame calls onRenderer. stop() blocks until a frame has
 * delivered onRenderStop and moved the status to idle. Frames are spaced at least about 50ms apart
 * by sleeping.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class KaraokeRenderer implements GLSurfaceView.Renderer {
    private static String TAG = "KaraokeRenderer";

    /**
     * Return values of these callbacks are ignored by the shown code.
     */
    public interface RenderStartStopListener {
        public int onRenderStart();
        public int onRenderer(int fd);
        public int onRenderStop();
    };

    public void onDrawFrame(GL10 glUnused) {
		//refresh timeout: 50ms
		long curTime = System.currentTimeMillis();
		long deltaTime = curTime - lastTime;
		if (deltaTime < 50) {
			try {
				// Sleeps for the rest of the 50ms window, e.g. 20ms since the last frame gives a
				// 30ms sleep.
				Thread.sleep(50 - deltaTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		lastTime = curTime;
		
        // A stop that was still pending when a restart came in is delivered first. A restart from
        // rendering then falls back to start, so onRenderStart fires again.
        if (m_lostStop) {
            if (m_listener != null) {
                m_listener.onRenderStop();
                if (m_status == KRKRenderStatus.rendering) {
                    m_status = KRKRenderStatus.start;
                }
            }
            m_lostStop = false;
        }
        if (m_status == KRKRenderStatus.start) {
            if (m_listener != null) {
                m_listener.onRenderStart();
            }
            m_status = KRKRenderStatus.rendering;
        }
        else if (m_status == KRKRenderStatus.rendering) {
            if (m_listener != null) {
                // The argument is always 0 here.
                m_listener.onRenderer(0);
            }
        }
        else if (m_status == KRKRenderStatus.stop) {
           if (m_listener != null) {
                m_listener.onRenderStop();
            }
            synchronized (this) {
                // Rechecked under the lock because start() may have switched to start meanwhile.
                // Only an untouched stop becomes idle.
                if (m_status == KRKRenderStatus.stop) {
                    m_status = KRKRenderStatus.idle;
                } else {
                    m_lostStop = false;
                }
            }
        }
        // Wakes stop(), which keeps waiting until this thread has delivered the stop.
        synchronized (this) {
            notify();
        }
    }

    public static boolean isRenderIdle() {
        return m_status == KRKRenderStatus.idle;
    }

    public static boolean isRendering() {
        return m_status == KRKRenderStatus.rendering;
    }

    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        Log.w(TAG, String.format("onSurfaceChanged W: %d, H: %d", width, height));
        GLES20.glViewport(0, 0, width, height);
    }

    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        Log.w(TAG, "onSurfaceCreated");
        if (m_status == KRKRenderStatus.stop) {
            m_lostStop = true;
        }
        m_status = KRKRenderStatus.start;
    }

    public void stop() {
        // Acts only while rendering. From start or idle it returns at once without waiting.
        if (m_status == KRKRenderStatus.rendering) {
            m_status = KRKRenderStatus.stop;
            // Loops until the draw thread has delivered the stop. It relies on onDrawFrame running
            // on another thread to notify.
            while (m_status == KRKRenderStatus.stop || m_lostStop) {
                synchronized (this) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void start() {
        synchronized (this) {
            // A restart while a stop is still undelivered sets the flag, so the next frame calls
            // onRenderStop before onRenderStart.
            if (m_status == KRKRenderStatus.stop) {
                m_lostStop = true;
            }
            m_status = KRKRenderStatus.start;
        }
    }

    public void setRenderListener(RenderStartStopListener listener) {
        m_listener  = listener;
    }

    enum KRKRenderStatus {
        start,
        rendering,
        stop,
        idle;
    }
    /**
     * Static, so all instances share one status, and the static queries can read it.
     */
    private static KRKRenderStatus m_status = KRKRenderStatus.idle;
    private RenderStartStopListener m_listener;
    private boolean m_lostStop = false;
    private long lastTime = 0;
}
