/*
 * Animates a group of registered views as focus moves between them, keyed by an integer index. Set
 * appends one entry per view with its index, scale factors and grow and shrink durations.
 * FocusChange then walks every entry: entries with the given index are marked enlarged and
 * animated, and any other enlarged entry goes back to normal. The constructor's type picks the
 * effect: 0 scales about the view's center and holds the result, 1 spins the focused view once,
 * and other values only update the enlarged flags.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.belnolia.utils.MKLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MKScaleAnimationGroup {
    /**
     * One registered view: num is its index, scalex and scaley the enlarged size, time and
     * timedown the grow and shrink durations in milliseconds, and status is 1 while enlarged and 0
     * otherwise.
     */
    private class ScaleAnimationGroupStruct {
        int num;
        float scalex;
        float scaley;
        int time;
        int timedown;
        int status;
        View context;
    }

    /******
     * 获焦放大动画结构
     ******/
    private List<ScaleAnimationGroupStruct> mScaleAnimationGroupStruct = new ArrayList<ScaleAnimationGroupStruct>();
    /**
     * Set once in the constructor; selects the animation FocusChange plays.
     */
    private int mScaleType;
    /**
     * Used only in type 1, where each spin builds a new set.
     */
    private AnimationSet animationSet;

    // 1：显示 msg.obj 所指的 View，2：隐藏
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        ((View) msg.obj).setAlpha(1.0f);
                        break;
                    case 2:
                        ((View) msg.obj).setAlpha(0.0f);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public MKScaleAnimationGroup(int type) {
        mScaleType = type;
        Clear();
    }

    /******
     * 设置放大动画结构
     *
     * @param context
     *            要使用放大动画的context
     * @param num
     *            放大动画的序列
     * @param scalex
     *            x轴放大动画系数
     * @param scaley
     *            Y轴放大动画系数
     * @param time
     *            动画持续的时间放大的时间
     * @param timedown
     *            动画持续的时间缩小的时间
     ******/
    public boolean Set(View context, int num, float scalex, float scaley, int time, int timedown) {
        // Negative indexes are rejected with false. Entries are only appended, never replaced, so
        // two calls with the same index create two entries that FocusChange animates together.
        if (num >= 0) {
            ScaleAnimationGroupStruct t = new ScaleAnimationGroupStruct();
            t.num = num;
            t.scalex = scalex;
            t.scaley = scaley;
            t.time = time;
            t.timedown = timedown;
            t.status = 0;
            t.context = context;
            mScaleAnimationGroupStruct.add(t);
        } else {
            return false;
        }
        return true;
    }

    /******
     * 清除所有的放大动画结构
     ******/
    public boolean Clear() {
        // Drops every entry without animating it, so an enlarged view keeps its filled scale.
        mScaleAnimationGroupStruct.clear();
        return true;
    }

    /******
     * 设置焦点变化的动画
     *
     * @param num
     *            获焦的序列
     ******/
    public boolean FocusChange(int num) {
        // Position of the current entry, used to write it back with set(). The entry object has
        // already been changed, so the write-back puts the same reference in the same slot.
        int numpos = 0;
        if (mScaleAnimationGroupStruct != null) {
            ScaleAnimationGroupStruct tScaleAnimationGroupStruct;
            for(Iterator iterator = mScaleAnimationGroupStruct.iterator();iterator.hasNext();){
                tScaleAnimationGroupStruct = (ScaleAnimationGroupStruct) iterator.next();
                // A match is animated even if it is already enlarged, so calling FocusChange on
                // the current index replays the grow from 1.0.
                if (tScaleAnimationGroupStruct.num == num) {
                    tScaleAnimationGroupStruct.status = 1;
                    mScaleAnimationGroupStruct.set(numpos, tScaleAnimationGroupStruct);
                    MKLog.w("ScaleAnimationGroup", "FocusChange startAnimation bigger num = " + tScaleAnimationGroupStruct.num);
                    if (mScaleType == 0) {
                        // Scales from normal size to the stored factors about the view's center;
                        // at 1.1, a 100 px wide view ends 110 px wide, 5 px past each edge.
                        ScaleAnimation bigAnimation = new ScaleAnimation(1.0f, tScaleAnimationGroupStruct.scalex, 1.0f,
                                tScaleAnimationGroupStruct.scaley, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        bigAnimation.setDuration(tScaleAnimationGroupStruct.time);
                        bigAnimation.setFillEnabled(true);// 使其可以填充效果从而不回到原地
                        bigAnimation.setFillAfter(true);// 如果不设置，则动画完成后会马上返回原来的状态
                        bigAnimation.setFillEnabled(true);
                        if(tScaleAnimationGroupStruct.context != null)
                            tScaleAnimationGroupStruct.context.startAnimation(bigAnimation);
                        MKLog.w("ScaleAnimationGroup", "FocusChange startAnimation bigger");
                        MKLog.w("ScaleAnimationGroup", "FocusChange startAnimation time" + tScaleAnimationGroupStruct.time);
                        MKLog.w("ScaleAnimationGroup", "FocusChange startAnimation scalex" + tScaleAnimationGroupStruct.scalex);
                        MKLog.w("ScaleAnimationGroup", "FocusChange startAnimation scaley" + tScaleAnimationGroupStruct.scaley);
                    } else if (mScaleType == 1) {
                        animationSet = new AnimationSet(true);
                        // One full turn about the center over the grow duration. Without
                        // fill-after, the view ends in the same position it started in.
                        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                        rotateAnimation.setDuration(tScaleAnimationGroupStruct.time);
                        animationSet.addAnimation(rotateAnimation);
                        tScaleAnimationGroupStruct.context.startAnimation(animationSet);
                        // Type 1 carries on past the matching entry, so every entry sharing the
                        // index spins.
                    }
                } else if (tScaleAnimationGroupStruct.status == 1) {
                    tScaleAnimationGroupStruct.status = 0;
                    mScaleAnimationGroupStruct.set(numpos, tScaleAnimationGroupStruct);
                    MKLog.w("ScaleAnimationGroup", "FocusChange startAnimation small num = " + tScaleAnimationGroupStruct.num);
                    if (mScaleType == 0) {
                        // Reverses the grow, from the stored factors back to 1.0 about the center;
                        // with a timedown of 0 the view snaps back at once.
                        ScaleAnimation smallAnimation = new ScaleAnimation(tScaleAnimationGroupStruct.scalex, 1.0f,
                                tScaleAnimationGroupStruct.scaley, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        // The shrink duration is taken from timedown.
                        smallAnimation.setDuration(tScaleAnimationGroupStruct.timedown);
                        smallAnimation.setFillEnabled(true);// 使其可以填充效果从而不回到原地
                        smallAnimation.setFillAfter(true);// 如果不设置，则动画完成后会马上返回原来的状态
                        smallAnimation.setFillEnabled(true);
                        tScaleAnimationGroupStruct.context.startAnimation(smallAnimation);
                    }
                }
                numpos++;
            }
        } else
            return false;
        // Returns true even when no entry has the index. In that case every enlarged entry shrinks
        // and none grows; for example, FocusChange(5) over entries 0 to 2 returns all of them to
        // normal.
        return true;
    }
}
