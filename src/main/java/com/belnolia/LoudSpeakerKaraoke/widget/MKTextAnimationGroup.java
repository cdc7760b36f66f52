/*
 * Keeps a list of MKTextView entries keyed by a number and switches their text colour and size as
 * focus moves between them. Set registers an entry with its focused and unfocused styles.
 * FocusChange applies the focused style to every entry whose number matches, and restores the
 * unfocused style to any other entry that was focused before. Clear empties the list.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import java.util.ArrayList;
import java.util.List;

public class MKTextAnimationGroup{
	/**
	 * Colours are resource ids resolved through getResources(). Sizes go through
	 * MKTextView.setTextSize, so they are in pixels.
	 */
	private class MKColorAnimationGroupStruct{
		int num;
		int sizefocus;
		int sizeunfocus;
		int colorfocus;
		int colorunfocus;
		MKTextView context;
		int status;//0没有获得焦点，1获得焦点
	}
	private List<MKColorAnimationGroupStruct> mMKColorAnimationGroupStruct = new ArrayList<MKColorAnimationGroupStruct>();

    public MKTextAnimationGroup() {
       Clear();
    }
    /**
     * A negative num is rejected with false. Repeated numbers are kept as separate entries, and
     * they all change together.
     */
    public boolean Set(MKTextView context,int num,int sizefocus,int sizeunfocus,int colorfocus,int colorunfocus){
    	boolean ret = false;
    	if(0 <= num){
    		MKColorAnimationGroupStruct groupStruct = new MKColorAnimationGroupStruct();
    		groupStruct.num = num;
    		groupStruct.colorfocus = colorfocus;
    		groupStruct.sizefocus = sizefocus;
    		groupStruct.colorunfocus = colorunfocus;
    		groupStruct.sizeunfocus = sizeunfocus;
    		groupStruct.context = context;
    		groupStruct.status = 0;
    		mMKColorAnimationGroupStruct.add(groupStruct);
    		ret = true;
    	}
    	return ret;
    }
    public boolean Clear(){
    	mMKColorAnimationGroupStruct.clear();
		return true; 	
    }
    /**
     * Only status 1 triggers the unfocused style, so entries that were never focused keep their
     * current look. Example: with entries 0, 1 and 2, FocusChange(1) styles entry 1; then
     * FocusChange(2) restores 1, styles 2 and leaves 0 untouched. An unknown num only unfocuses
     * the current entry.
     */
    public boolean FocusChange(int num){
    	boolean ret = true;
    	if(null == mMKColorAnimationGroupStruct){
    		return false;
    	}
    	
    	int numpos = 0;
    	for(MKColorAnimationGroupStruct tMKColorAnimationGroupStruct:mMKColorAnimationGroupStruct){
    		if(tMKColorAnimationGroupStruct.num == num){
    			tMKColorAnimationGroupStruct.status = 1;
    			mMKColorAnimationGroupStruct.set(numpos, tMKColorAnimationGroupStruct);
    			
    			if(null != tMKColorAnimationGroupStruct.context){
    				tMKColorAnimationGroupStruct.context.setTextColor(tMKColorAnimationGroupStruct.context.getResources().getColor(tMKColorAnimationGroupStruct.colorfocus));
    				tMKColorAnimationGroupStruct.context.setTextSize(tMKColorAnimationGroupStruct.sizefocus);
    			}
    		}else{
        		if(1 == tMKColorAnimationGroupStruct.status){
        			tMKColorAnimationGroupStruct.status = 0;
        			mMKColorAnimationGroupStruct.set(numpos, tMKColorAnimationGroupStruct);
        			
        			if(null != tMKColorAnimationGroupStruct.context){
        				tMKColorAnimationGroupStruct.context.setTextColor(tMKColorAnimationGroupStruct.context.getResources().getColor(tMKColorAnimationGroupStruct.colorunfocus));
        				tMKColorAnimationGroupStruct.context.setTextSize(tMKColorAnimationGroupStruct.sizeunfocus);
        			}
        		}
        	}
    		numpos++;
    	}
    	return ret;
    }
}
