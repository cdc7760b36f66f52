package com.belnolia.LoudSpeakerKaraoke.customview;

import android.graphics.Bitmap;

/**
 * One falling flower of MKFlowerView. Speed is in pixels per second and rotationSpeed in degrees
 * per second; x and y are the bitmap's top-left corner.
 */
public class SnowEntity {
	public float x;
	public float y;
	public float speed;
	public float rotation;
	public float rotationSpeed;
	public int width;
	public int height;
	public Bitmap bitmap;
	private int viewWidth;

	/**
	 * Starts above the top edge at a random x within viewWidth, with random speed, angle and spin.
	 */
	public static SnowEntity createShow(int viewWidth, Bitmap bitmap) {
		SnowEntity snow = new SnowEntity();
		snow.bitmap = bitmap;
		snow.width = bitmap.getWidth();
		snow.height = bitmap.getHeight();
		snow.viewWidth = viewWidth;
		snow.resetX();
		snow.y = 0 - snow.height - (float) Math.random() * snow.height * 4;
		snow.speed = 50 + (float) Math.random() * 150;
		snow.rotation = (float) Math.random() * 360;
		snow.rotationSpeed = (float) Math.random() * 90 - 45;
		return snow;
	}

	/**
	 * Picks a new random x so the whole bitmap stays within the view width.
	 */
	public void resetX() {
		x = (float) Math.random() * Math.max(0, viewWidth - width);
	}
}
