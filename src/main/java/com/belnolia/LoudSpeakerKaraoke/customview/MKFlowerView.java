/*
 * Animates falling, spinning flower bitmaps over a transparent background and lets device tilt
 * push them sideways. init decodes four drawables and hooks a repeating ValueAnimator that serves
 * only as a frame clock: each update moves every entity's y and rotation by its per-second speed
 * times the time since prevTime, then invalidates so onDraw paints each bitmap through a
 * rotate-about-centre matrix. onSizeChanged rebuilds 16 entities for the new width and restarts
 * the clock, and pause, resume and setVisibility stop and restart it. The accelerometer listener
 * from regSensor works on the same entity list and shifts x directly.
 */
package com.belnolia.LoudSpeakerKaraoke.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

import com.belnolia.LoudSpeakerKaraoke.R;

import java.util.ArrayList;
import java.util.List;

public class MKFlowerView extends View {

    private Sensor moveBallSensor;

    private MoveBallSensorListener moveBallSensorListener;

    /**
     * The animated value from 0 to 1 is never read; only the update callbacks matter, so the
     * animator acts as a per-frame tick.
     */
    private ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);

    /**
     * Wall-clock time of the previous frame in milliseconds. It must be reset right before the
     * animator starts, or the first frame would move entities by the whole time the animation was
     * stopped.
     */
    long prevTime;

    List<Bitmap> snowBitmaps = new ArrayList<Bitmap>();
    /**
     * Count kept alongside snows by addSnows and subtractSnows; subtractSnows uses it to find the
     * index of the last entity.
     */
    int numSnows = 0;
    ArrayList<SnowEntity> snows = new ArrayList<SnowEntity>();
    Matrix m = new Matrix();
    Paint paint = null;

    private Context context;

    public MKFlowerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        init();
    }

    public MKFlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        init();
    }

    public MKFlowerView(Context context) {
        super(context);

        this.context = context;

        init();
    }

    /**
     * Stops the clock, drops the listeners, the list and the paint, and recycles every decoded
     * bitmap. The fields are null afterwards, so this must be the last call made on the view.
     */
    public void uninit() {
        pause();

        animator.removeAllListeners();
        animator = null;
        snows.clear();
        snows = null;
        m = null;
        paint = null;

        moveBallSensor = null;
        moveBallSensorListener = null;

        for (Bitmap bitmap: snowBitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        snowBitmaps.clear();
        snowBitmaps = null;
    }

    private void init() {

        snowBitmaps.add (BitmapFactory.decodeResource(context.getResources(),
                R.drawable.flower_ban));
        snowBitmaps.add (BitmapFactory.decodeResource(context.getResources(),
                R.drawable.flower_ban1));
        snowBitmaps.add (BitmapFactory.decodeResource(context.getResources(),
                R.drawable.flower_ban2));
        snowBitmaps.add (BitmapFactory.decodeResource(context.getResources(),
                R.drawable.flower_ban3));


        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ===== ELAPSED TIME ==============================================
            	long nowTime = System.currentTimeMillis ();
            	// Elapsed seconds: 16 ms since the last frame gives 0.016, so an entity with speed
            	// 200 moves 3.2 px down.
            	float sec = ((float)(nowTime - prevTime)/1000.f);
                prevTime = nowTime;
                // ===== SNOW TRANSFORMATION ==============================================
                int size = 0;
                if (snows != null) {
                    size = snows.size();
                }
                for (int i = 0; i < size; i++) {
                	// Checked again on each pass so the loop stops if uninit has released the
                	// list.
                	if (snows == null) {
                		return;
                	}
                    SnowEntity cacheSnow = snows.get(i);
                    cacheSnow.y += cacheSnow.speed * sec;

                    // out of screen
                    if (cacheSnow.y > MKFlowerView.this.getHeight()) {
                        // new position
                        cacheSnow.resetX();
                        // Placing it one bitmap height above the top makes it slide back into view
                        // rather than appear at once.
                        cacheSnow.y = 0 - cacheSnow.height;
                    }
                    cacheSnow.rotation += cacheSnow.rotationSpeed * sec;
                }

                invalidate();

            }
        });

        // The infinite repeat keeps updates coming; the 3 s duration only sets how often the
        // animator cycles, while the motion speed comes from the elapsed time.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(3 * 1000);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Entities are rebuilt because each one is created from getWidth(), which is known only
        // once the view has a size.
        snows.clear();
        numSnows = 0;
        addSnows(16);


        animator.cancel();

        // Reset before start so the first frame's elapsed time is near zero.
        prevTime = System.currentTimeMillis();
        animator.start();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);
        // --------SNOWS--------------------------------------------
        for (int i = 0; i < snows.size(); i++) {
            SnowEntity cacheSnow = snows.get(i);
            // Rotates each bitmap about its centre: move the centre to the origin, rotate, then
            // move it back and offset it by (x, y). For a 40x40 bitmap at (100, 200) the centre
            // ends at (120, 220).
            m.setTranslate(-cacheSnow.width / 2, -cacheSnow.height / 2);
            m.postRotate(cacheSnow.rotation);
            m.postTranslate(cacheSnow.width / 2 + cacheSnow.x, cacheSnow.height / 2
                    + cacheSnow.y);

            canvas.drawBitmap(cacheSnow.bitmap, m, null);

        }
    }

    /**
     * 随机添加quantity个荷花
     *
     * @param quantity
     */
    public void addSnows(int quantity) {
        int size = snowBitmaps.size();
        for (int i = 0; i < quantity; i++) {
            // Math.random() is below 1, so with four bitmaps the index is 0 to 3; an empty bitmap
            // list would fail on get.
            int random = (int) (Math.random() * size);
            snows.add(SnowEntity.createShow(this.getWidth(), snowBitmaps.get(random)));
        }
        setNumSnows(numSnows + quantity);
    }

    /**
     * 从最后开始移除quantity个荷花
     *
     * @param quantity
     */
    public void subtractSnows(int quantity) {
        for (int i = 0; i < quantity; i++) {
            // Removes from the end: with numSnows 16 and quantity 3 it removes indices 15, 14 and
            // 13. quantity must not exceed numSnows.
            int index = numSnows - i - 1;
            snows.remove(index);
        }
        setNumSnows(numSnows - quantity);
    }

    public int getNumSnows() {
        return numSnows;
    }

    public void setNumSnows(int numSnows) {
        this.numSnows = numSnows;
    }

    public void regSensor (SensorManager sensorManager) {

        moveBallSensor = sensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);

        moveBallSensorListener = new MoveBallSensorListener();

        // Events arrive at the game-rate delay until unregSensor is called with the same manager.
        sensorManager.registerListener(moveBallSensorListener,
                moveBallSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void unregSensor (SensorManager sensorManager) {

        sensorManager.unregisterListener(moveBallSensorListener, moveBallSensor);

        moveBallSensor = null;
        moveBallSensorListener = null;

    }

    public void pause() {
        animator.cancel();
    }

    public void resume() {
        prevTime = System.currentTimeMillis();
        animator.start();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Ties the clock to visibility so a hidden view stops producing frames.
        if (visibility == View.VISIBLE) {
            resume();
        }
        else {
            pause();
        }
    }

    private class MoveBallSensorListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float xValuef = event.values[SensorManager.DATA_X];
            float yValuef = event.values[SensorManager.DATA_Y];
            float zValuef = event.values[SensorManager.DATA_Z];

            // Reacts only when the z reading is above 5 and the x and y readings both lie within
            // ±5, which is when the device is held roughly flat.
            if (zValuef > 5 && (xValuef >= -5 && xValuef <= 5) &&
                    (yValuef >= -5 && yValuef <= 5)) {

                for (int i = 0; i< snows.size(); i++) {

                    SnowEntity cacheSnow = snows.get(i);

                    // Each event shifts x against the x reading, so x = 2 moves every entity 2 px
                    // left. This runs apart from the animator, so it calls invalidate itself.
                    cacheSnow.x += -xValuef;

                }
                invalidate();
            }

        }

    }

}
