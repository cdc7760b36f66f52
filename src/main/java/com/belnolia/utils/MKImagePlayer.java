/*
 * Drives the ImageAnimation slideshow through a Handler supplied by the caller. ImageBGStart binds
 * the two views, builds a new ImageAnimation and stores it in the static ia and
 * AnimationController.myImageAnimation, then posts an immediate message with the given what code.
 * The caller's handler is expected to call ImageBGRender for that message, which runs one step and
 * reposts after delta. This loop goes on while ImageBGStartFlag is set. ImageBGReplay sets the
 * flag again but posts nothing, so the loop restarts only when ImageBGRender is called again.
 */
package com.belnolia.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

public class MKImagePlayer
{
	private ImageView im1 = null;
	private ImageView im2 = null;
	private int ThreadExitFlag=0;
	private boolean ImageBGStartFlag=false;
	/**
	 * Static, so it is shared by all players, and each start replaces it.
	 */
	public  static ImageAnimation ia = null;
	private int mrendercasenum;
	private Handler mHandler = null;

	/**
	 * This variant fills the slideshow by scanning path recursively.
	 */
	public  void  ImageBGStart(Activity context, int imageview1,int imageview2, String path,Handler renderhandler,int rendercasenum)
	{
			im1 = (ImageView)context.findViewById(imageview1);
			im2 = (ImageView)context.findViewById(imageview2);
			ia = new ImageAnimation(context, im1,im2);
			AnimationController.myImageAnimation = ia;
			ia.AddImageFolder(path);
			im1.setVisibility(View.VISIBLE);
			im2.setVisibility(View.VISIBLE);
			im1.setImageDrawable(null);
			im2.setImageDrawable(null);
			ImageBGStartFlag = true;
			// Pending messages with the old what code are dropped before the handler is swapped,
			// so an earlier loop does not keep running next to the new one.
			if(mHandler!=null) mHandler.removeMessages(mrendercasenum);
			mrendercasenum = rendercasenum;
			mHandler       = renderhandler;
			Message message_player = Message.obtain();
			message_player.what = mrendercasenum;
			mHandler.sendMessageDelayed(message_player,0);
	}

	/**
	 * delta is the delay before the next step; if the flag is false, no step runs and nothing is
	 * reposted.
	 */
	public  void  ImageBGRender(int delta) {
		if(ImageBGStartFlag) {
			Message message_player = Message.obtain();
			message_player.what = mrendercasenum;

			ia.UpdateAnimation();
			mHandler.sendMessageDelayed(message_player, delta);
		}
	}

	public  void ImageBGStop()
	{
		ImageBGStartFlag = false;
		if(im1!=null) im1.setVisibility(View.INVISIBLE);
		if(im2!=null) im2.setVisibility(View.INVISIBLE);
	}

	public void ImageBGReplay()
	{
		ImageBGStartFlag = true;
		if(im1!=null) im1.setVisibility(View.VISIBLE);
		if(im2!=null) im2.setVisibility(View.VISIBLE);
	}

	public void AddImage(String url)
	{
		if(ia!=null){
			ia.AddImage(url);
		}
	}


	/**
	 * This variant starts with an empty list, and images are added later through AddImage.
	 */
	public  void  ImageBGStart(Activity context, int imageview1,int imageview2,Handler renderhandler,int rendercasenum)
	{
		im1 = (ImageView)context.findViewById(imageview1);
		im2 = (ImageView)context.findViewById(imageview2);
		ia = new ImageAnimation(context, im1,im2);
		AnimationController.myImageAnimation = ia;
		im1.setVisibility(View.VISIBLE);
		im2.setVisibility(View.VISIBLE);
		im1.setImageDrawable(null);
		im2.setImageDrawable(null);
		ImageBGStartFlag = true;
		if(mHandler!=null) mHandler.removeMessages(mrendercasenum);
		mrendercasenum = rendercasenum;
		mHandler       = renderhandler;
		ia.ClearAllImage();
		
		Message message_player = Message.obtain();
		message_player.what = mrendercasenum;
		mHandler.sendMessageDelayed(message_player,0);
	}

}//CLASS
