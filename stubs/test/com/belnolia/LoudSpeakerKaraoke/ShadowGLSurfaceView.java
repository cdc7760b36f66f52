// Stands in for the GL render thread of android.opengl.GLSurfaceView (the surface of KaraokeView): no EGL here, so the renderer is driven on the main looper.
package com.belnolia.LoudSpeakerKaraoke;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * setRenderer starts no thread. While the view is attached and shown, the renderer gets
 * onSurfaceCreated and onSurfaceChanged (view size) once, then onDrawFrame every {@link #FRAME_MS}
 * of the main looper's clock; a detached or hidden view loses its surface, and the next frame
 * that finds it shown creates a new one. onPause/onResume stop and restart the frames, queueEvent runs on the
 * main looper. The frame period is long enough that the renderer's own pacing (50 ms of wall time)
 * does not sleep under a test's fast clock.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    static final long FRAME_MS = 500;

    @RealObject
    GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private boolean surface, paused, scheduled;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::frame;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer r) {
        renderer = r;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                schedule(0);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                surface = false;
            }
        });
        if (view.isAttachedToWindow()) schedule(0);
    }

    @Implementation
    protected void onPause() {
        paused = true;
        surface = false;
    }

    @Implementation
    protected void onResume() {
        paused = false;
        schedule(0);
    }

    @Implementation
    protected void requestRender() {
        schedule(0);
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        main.post(r);
    }

    private void schedule(long delay) {
        if (scheduled) return;
        scheduled = true;
        main.postDelayed(frame, delay);
    }

    private void frame() {
        scheduled = false;
        if (renderer == null || paused || !view.isAttachedToWindow()) {
            surface = false;
            return;
        }
        if (!view.isShown()) {
            surface = false;
        } else {
            if (!surface) {
                surface = true;
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
            }
            renderer.onDrawFrame(null);
        }
        schedule(FRAME_MS);
    }
}
