/*
 * Runs a slideshow of local image files across two alternating ImageViews. Paths come from
 * AddImageFolder, a recursive scan for .jpg and .png files, or from AddImage. Each UpdateAnimation
 * call plays one of six transition pairs through AnimationController on the current view and,
 * after the first step, the previous view, then advances the counters. ChangeImage loads the next
 * path into the current view, but it reads ImageTotal, which only UpdateAnimation refreshes, so it
 * does nothing until UpdateAnimation has run with a non-empty list.
 */
package com.belnolia.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImageAnimation 
{
	Context mContext;
	/**
	 * The two views take turns: even positions use index 0 and odd positions use index 1.
	 */
	ImageView imageView[]=new ImageView[2];
	AnimationController animationController=null;
	AnimationController animationController2=null;
	
	int ThreadExitFlag=0;
	
	int mCurrentViewPos=0;
	int mCurrentImageNum=0;
	int mTotalImageNum=0;
	
	/**
	 * Snapshot of imageList.size(), taken at the start of each UpdateAnimation.
	 */
	int ImageTotal=0;
	
	/**
	 * animationSeq picks the transition and cycles from 0 to 5; animationtime is passed to every
	 * transition call.
	 */
	int animationSeq=0;
	int animationtime=500;
	
	ArrayList<String> imageList ;

	public ImageAnimation(Context context,ImageView imageview1,ImageView imageview2) 
	{
		mContext=context;		
		imageView[0]=imageview1;
		imageView[1]=imageview2;
		
		animationController =  new AnimationController();
		animationController2 =  new AnimationController();
		
		// This is a static field of AnimationController, so setting it affects every user of that
		// class.
		AnimationController.ChangeImageFlag=1;
		imageList = new ArrayList<String>();
		// Both views start hidden, and MKImagePlayer makes them visible.
		imageView[0].setVisibility(View.INVISIBLE);
		imageView[1].setVisibility(View.INVISIBLE);
		
	}
	
	public void AddImageFolder(String ImageFolder)
	{
		File root = new File(ImageFolder);
		// listFiles returns null when the path is not a readable directory; nothing is added then.
		File[] files = root.listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
				if (file.isDirectory()) 
				{
					// Subdirectories are scanned the same way, so the whole tree below the folder
					// is added.
					AddImageFolder(file.getAbsolutePath());// 递归  
					} 
				else 
				{
					// Uppercasing makes the match case-insensitive, so "a.Jpg" is added but
					// "a.jpeg" is not.
					if(file.getAbsolutePath().toUpperCase().endsWith(".JPG") || file.getAbsolutePath().toUpperCase().endsWith(".PNG"))
					{
						imageList.add(file.getAbsolutePath());
					}			
				}//else				
			}//for
	}//AddImageFolder
	
	
	public void AddImage(String ImgUrl)
	{
		File f = new File(ImgUrl);
		if(f.exists())
		{
			// Counts only images added here, not those found by AddImageFolder.
			mTotalImageNum++;
			imageList.add(ImgUrl);	
			// The first image is loaded into both views so that whichever view shows first already
			// has content.
			if(imageList.size() == 1)
			{
				Picasso.with(mContext)
				.load(f)
				.into(imageView[0]);
				Picasso.with(mContext)
				.load(f)
				.into(imageView[1]);
			}
		}
	}
	
	/**
	 * mCurrentViewPos and animationSeq are kept, so the view alternation and the transition cycle
	 * carry on from where they were.
	 */
	public void ClearAllImage()
	{
		mCurrentImageNum=0;
		mTotalImageNum=0;
		imageList.clear();
	}

	public void ChangeImage()
	{
		if(ImageTotal>0)
		{
			// The modulo wraps the slideshow: with mCurrentImageNum 7 and ImageTotal 3, the path
			// at index 1 is loaded.
			String Path = imageList.get(mCurrentImageNum%ImageTotal);
			Picasso.with(mContext)
			.load(new File(Path))
			.into(imageView[mCurrentViewPos%2]);
		}
	}
	

	public void UpdateAnimation()
	{
		{
			try
			{
				ImageTotal=imageList.size();
				
				if(ImageTotal!=0)
				{				
					switch (animationSeq) {
					case 0:
						animationController.fadeIn(imageView[mCurrentViewPos%2],animationtime,0);
						// At position 0 there is no previous view yet; from then on, (pos-1)%2 is
						// the other view, e.g. pos 3 shows view 1 and hides view 0.
						if(mCurrentViewPos>=1)
						{
							animationController2.fadeOut(imageView[(mCurrentViewPos-1)%2],animationtime,0);
						}
						break;
					case 1:
						animationController.scaleIn(imageView[mCurrentViewPos%2],animationtime,0);
						if(mCurrentViewPos>=1)
						{
							animationController2.scaleOut(imageView[(mCurrentViewPos-1)%2],animationtime,0);
						}
						break;
					case 2:
						animationController.scaleRotateIn(imageView[mCurrentViewPos%2],animationtime,0);
						if(mCurrentViewPos>=1)
						{
							animationController2.scaleRotateOut(imageView[(mCurrentViewPos-1)%2],animationtime,0);
						}
						break;
					case 3:			
						animationController.rotateIn(imageView[mCurrentViewPos%2],animationtime,0);
						if(mCurrentViewPos>=1)
						{
							animationController2.rotateOut(imageView[(mCurrentViewPos-1)%2],animationtime,0);
						}
						break;
					case 4:
						animationController.slideFadeIn(imageView[mCurrentViewPos%2],animationtime,0);
						if(mCurrentViewPos>=1)
						{
							animationController2.slideFadeOut(imageView[(mCurrentViewPos-1)%2],animationtime,0);
						}
						break;
					case 5:
						animationController.slideIn(imageView[mCurrentViewPos%2],animationtime,0);
						if(mCurrentViewPos>=1)
						{
							animationController2.slideOut(imageView[(mCurrentViewPos-1)%2],animationtime,0);
						}				
						break;
					default:
						break;
					}//switch
					
					mCurrentViewPos++;
					mCurrentImageNum++;
					// After case 5 the sequence wraps, so the seventh call uses case 0 again.
					animationSeq++;
					animationSeq=animationSeq%6;	
				}//if ImageTotal!=0
			}catch (Exception e) 
			{
				e.printStackTrace();
			}//try
		}
	}	
	
}//class
