/*
 * Downloads a timed lyric text file for a song ID, splits its entries into two rows, and draws the
 * current line of each row centred in white. A Timer started in each constructor, and started
 * again in onAttachedToWindow after a detach, calls updateLyricInfo about every 50 ms on its own
 * thread. Each tick reads the play time from MKPlayer, picks the latest entry per row whose time
 * has passed, and posts a redraw when the text changes. Download and parsing run on a separate
 * thread, and ticks do nothing until that thread sets lyricLoaded and play() has set playState.
 */
package com.belnolia.LoudSpeakerKaraoke.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.View;

import com.belnolia.LoudSpeakerKaraoke.R;
import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;
import com.belnolia.utils.MKLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

// 51卡拉OK网绑定歌词
public class MKKKLyricView extends View{
	
	/**
	 * Each constructor casts the context to Activity, so it must be one; it is used only to look
	 * up dimension resources in onDraw.
	 */
	private Context	    		m_owner; 
    /**
     * Written by the download thread and read by the timer thread; cleared when a load starts and
     * set only after the file is parsed to its end.
     */
    private volatile boolean	lyricLoaded = false;					    // 歌词是否被正确加载
    /**
     * Index i of each time list pairs with index i of the matching text list; the times are
     * compared directly with MKPlayer.getPlayTime().
     */
    private ArrayList<Integer>	LyricTimeLine1 = new ArrayList<Integer>();					// 第一行歌词时间轴
    private ArrayList<Integer>	LyricTimeLine2 = new ArrayList<Integer>();					// 第二行歌词时间轴
    private ArrayList<String>	LyricStrLine1 = new ArrayList<String>();					// 第一行歌词内容
    private ArrayList<String>	LyricStrLine2 = new ArrayList<String>();					// 第二行歌词内容
    /**
     * Written by the timer thread and by play/stop, and read by onDraw on the UI thread.
     */
    private String				CurLyricStrLine1 = "";										// 当前第一行歌词内容
    private String				CurLyricStrLine2 = "";										// 当前第二行歌词内容
    private Paint 				paint             = new Paint();
	private boolean 			playState         = false;
	private boolean				halfshowflag      = false;
    
    public MKKKLyricView(final Context context) {
        super(context);
        m_owner = (Activity) context;
        // Ticks begin at construction, before any lyric exists, and return early until play() is
        // called and a parse succeeds.
        lyricUpdateTimer.schedule(new lyricUpdateTask(), 0, 50);
    }

    public MKKKLyricView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        m_owner = (Activity) context;
        lyricUpdateTimer.schedule(new lyricUpdateTask(), 0, 50);
    }
    
    public MKKKLyricView(final Context context, final AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);

        m_owner = (Activity) context;
        lyricUpdateTimer.schedule(new lyricUpdateTask(), 0, 50);
    }
    
    /**
     * An empty SongID starts no load, so the lists and flag from the previous load stay as they
     * were. downFile returns at once, so the finish message only means that the thread was
     * started.
     */
    private void loadLyric(final String SongID, String LyricPath){
    	if (SongID.length() > 0){
	    	String URLString = "http://www.51kara.com/song/lyric/"+SongID+".txt";
	    	MKLog.debug(" URL: "+URLString+"\n"+" LyricPath :"+LyricPath);
	    	downFile(URLString, LyricPath);
	    	MKLog.debug(" loadLyric finish");
    	}
    }
    
    // 不停刷新歌词,50毫秒左右
    private synchronized void updateLyricInfo(){
    	if( (lyricLoaded == false) ||
     		playState == false){
    		return;
    	}
    	
    	int curTime = MKPlayer.getPlayTime();
        int i, nLastPos = -1;
        
        // The loop scans the whole list instead of stopping early, so nLastPos ends at the last
        // entry whose time is <= curTime. With times 0, 3000, 6000 and curTime 4500 it picks index
        // 1. Before the first time nothing matches, and the shown text stays.
        for( i=0; i<LyricTimeLine1.size(); i++ ) {
            if( curTime >= LyricTimeLine1.get(i)) {
            	nLastPos = i;
            }
        }
        
        if( nLastPos >= 0 ) {
        	String sLine1 = LyricStrLine1.get(nLastPos);
            
            // A redraw is posted only when the text changes, so ticks within one line cost no
            // redraw.
            if( 
            		CurLyricStrLine1.equals(sLine1) == false ) {
            	CurLyricStrLine1 = sLine1;
            	postInvalidate(); 
            }
        }
        
        // Row 2 is chosen separately, by the same rule, against its own timeline.
        nLastPos = -1;
        
        for( i=0; i<LyricTimeLine2.size(); i++ ) {
            if( curTime >= LyricTimeLine2.get(i)) {
            	nLastPos = i;
            }
        }
        
        if( nLastPos >= 0 ) {
        	
        	String sLine2 = LyricStrLine2.get(nLastPos);
        	
        	if( 
            		CurLyricStrLine2.equals(sLine2) == false ) {
            	CurLyricStrLine2 = sLine2;
            	postInvalidate(); 
            }        	
        }
        
        return;
    }
    
    /**
     * Runs on the Timer's thread, not the UI thread, which is why updateLyricInfo uses
     * postInvalidate.
     */
    class lyricUpdateTask extends TimerTask {
        public void run() {
        	updateLyricInfo();
        }
    }
    
    /**
     * Field initializers run before the constructor bodies, so the timer exists when they schedule
     * on it.
     */
    private Timer lyricUpdateTimer = new Timer(); 
    
    /**
     * Returns at once. The new thread first clears the lists and the loaded flag under the view's
     * lock, then saves the HTTP body to desFile, then parses that file from disk.
     */
    private void downFile(final String url, final String desFile) {       
        
  	   Thread mThread; 
  	   
  	   mThread = new Thread(){
  	     @Override 
  	     public void run(){ 
  	    	
  	    	synchronized (MKKKLyricView.this) {
  	    		lyricLoaded = false;
  	    		LyricTimeLine1.clear();
  	    		LyricTimeLine2.clear();
  	    		LyricStrLine1.clear();
  	    		LyricStrLine2.clear();
  	    	}
  	    	
  	    	HttpURLConnection conn = null;
  	    	FileOutputStream fileOutputStream = null;
  	    	InputStream inputStream = null;
  	    	BufferedReader bufferRead = null;
  	    	try {
  	    		URL istURL = new URL(url);
  	    		conn = (HttpURLConnection)istURL.openConnection(); 

  	    		int code = conn.getResponseCode();

  	    		// Any status other than 200 leaves lyricLoaded false and the lists empty, so
  	    		// nothing is shown.
  	    		if(code==200){
  	    			File file = new File(desFile);			
  	    			byte[] buf_read = new byte[1024];
  	    			fileOutputStream  = new FileOutputStream(file);
  	    			inputStream = conn.getInputStream();

  	    			int len_read = -1; 
  	    			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
  	    			while( (len_read=inputStream.read(buf_read,0,1024))>0 ){							
  	    				
  	    				fileOutputStream.write(buf_read,0,len_read);																	
  	    			}
  	    			 
  	    			inputStream.close();
  	    			fileOutputStream.flush();
  	    			if(fileOutputStream!=null){
  	    				fileOutputStream.close();
  	    			}				
  	    		
  	    			// load Lyric
  	    			int ReadLine = 0;
  	    			// LastTime holds the last accepted time. Once LineChange becomes 1 it stays 1
  	    			// for the rest of the file.
  	    			int LastTime = 0;
  	    			int LineChange = 0;
  	    			File f = new File(desFile); 
  	    		
  	    			bufferRead = new BufferedReader(new FileReader(f));
  	    			String ReadString = "";
  	    			while ((ReadString = bufferRead.readLine()) != null) {       
  	    		
  	    				if( ReadLine > 1 ) {
  	    						ReadString = ReadString.replace("男:", "");
  	    						ReadString = ReadString.replace("女:", "");
  	    						ReadString = ReadString.replace("合:", "");
  	    						ReadString = ReadString.replace("\\", "");
  	    						ReadString = ReadString.replace("/", "");
  	    						ReadString = ReadString.replace("|", "");
      	    		         	String[] strArray = ReadString.split(",");  			                         	
      	    		            // Lines that do not split into exactly two fields are dropped,
      	    		            // including text that holds a comma. A non-numeric time throws
      	    		            // NumberFormatException, which stops the parse before lyricLoaded
      	    		            // is set.
      	    		            if( strArray.length == 2 ) { 
    	    		            	
    	    		            	// With times 0, 2000, 4000, 1000, 5000, the first three go to
    	    		            	// row 1. 1000 is earlier than 4000, so it and every later
    	    		            	// entry, including 5000, go to row 2, because the switch is
    	    		            	// never reset.
    	    		            	int CurrentTime = Integer.parseInt(strArray[0]);
    	    		            	// 时间倒退时转入第二行
    	    		            	if( LastTime > CurrentTime )
    	    		            		LineChange = 1;
    	    		            	
      	    		            	// 歌词分2行
      	    		            	if ( LineChange == 0 ) {

      	    		            		LyricTimeLine1.add(Integer.parseInt(strArray[0]));
      	    		            		LyricStrLine1.add(strArray[1]);
      	    		            	}
      	    		            	else {
      	    		            		LyricTimeLine2.add(Integer.parseInt(strArray[0]));
      	    		            		LyricStrLine2.add(strArray[1]);
      	    		            	}
      	    		            	
      	    		            	// Updated only for lines that were accepted, so malformed
      	    		            	// lines do not affect the switch to row 2.
      	    		            	LastTime = Integer.parseInt(strArray[0]);
      	    		         }
  	    	                 
  	    	            }
  	    				ReadLine += 1;
  	    			}
  	    			// Reached only if the loop ends without an exception.
  	    			lyricLoaded = true;
  	    			bufferRead.close();
  	    		}
  	    	} catch (MalformedURLException e) {
  	    		e.printStackTrace();
  	    	} catch (IOException e) {
  	    		e.printStackTrace();
  	    	} catch (NumberFormatException e) {
  	    		e.printStackTrace();
  	    	} finally {
  	    		// Streams already closed in the try are closed again here. Closeable.close has no
  	    		// effect on a closed stream, and nulls left by an early failure are skipped.
  	    		closeQuietly(inputStream);
  	    		closeQuietly(fileOutputStream);
  	    		closeQuietly(bufferRead);
  	    		if (conn != null) {
  	    			conn.disconnect();
  	    		}
  	    	} 
  	     } 
  	   }; 
  	   mThread.start(); 
  	 } 
    
    /**
     * Prints an IOException instead of throwing it, so one failed close does not stop the closes
     * that follow.
     */
    private static void closeQuietly(Closeable c) {
    	if (c != null) {
    		try {
    			c.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * The timer is null only after a detach, so the first attach keeps the constructor's timer and
     * a later re-attach starts a new one.
     */
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	if (lyricUpdateTimer == null) {
    		lyricUpdateTimer = new Timer();
    		lyricUpdateTimer.schedule(new lyricUpdateTask(), 0, 50);
    	}
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	// A cancelled Timer cannot be scheduled again, so the field is nulled for
    	// onAttachedToWindow to replace.
    	if (lyricUpdateTimer != null) {
    		lyricUpdateTimer.cancel();
    		lyricUpdateTimer = null;
    	}
    	super.onDetachedFromWindow();
    }
    
    public void setLyricShowMode(boolean halfshow){
    	halfshowflag = halfshow;
    	postInvalidate();
    }
    
    /**
     * Acts only while playing. The load thread and the parsed lists are left untouched.
     */
    public void stop() {
    	if (playState)
    	{
    		playState = false;
    		CurLyricStrLine1 = "";
    		CurLyricStrLine2 = "";
    		postInvalidate();    		
    	}
    }
    
    /**
     * playState is set last, which enables the ticks; rows appear once the load thread sets
     * lyricLoaded.
     */
    public void play(String sn, String path) {
    	loadLyric(sn, path);
    	setFocusable(false);
	    setPadding(0,0,0,0);
	    CurLyricStrLine1 = "";
		CurLyricStrLine2 = "";
		postInvalidate(); 
	    playState = true;
    }
   
    @Override 
    protected void onDraw(Canvas canvas) { 
    	// Row 2 is drawn below row 1: at px1030 versus px920 in full mode and at px910 versus
    	// px800 in half mode, each centred on its x because of Align.CENTER.
    	if(CurLyricStrLine2 != null ) {
			String text2 = CurLyricStrLine2; 
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true); 
			paint.setTextSize(m_owner.getResources().getDimension(R.dimen.px100));
			paint.setTextAlign(Align.CENTER);
			if( halfshowflag )
				canvas.drawText(text2, m_owner.getResources().getDimension(R.dimen.px709), m_owner.getResources().getDimension(R.dimen.px910),paint); // 描绘歌词
			else
				canvas.drawText(text2, m_owner.getResources().getDimension(R.dimen.px960), m_owner.getResources().getDimension(R.dimen.px1030),paint); // 描绘歌词
		}
    	
    	if(CurLyricStrLine1 != null ) {
			String text1 = CurLyricStrLine1; 
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true); 
			paint.setTextSize(m_owner.getResources().getDimension(R.dimen.px100));
			paint.setTextAlign(Align.CENTER);
			if( halfshowflag )
				canvas.drawText(text1, m_owner.getResources().getDimension(R.dimen.px709), m_owner.getResources().getDimension(R.dimen.px800),paint); // 描绘歌词
			else
				canvas.drawText(text1, m_owner.getResources().getDimension(R.dimen.px960), m_owner.getResources().getDimension(R.dimen.px920),paint); // 描绘歌词
		}
    	    	
    	super.onDraw(canvas); 
      } 

}
