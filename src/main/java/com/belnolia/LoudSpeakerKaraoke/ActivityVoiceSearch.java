/*
 * Runs a voice song search dialog: MKPlayer records speech into a cache WAV file, and the native
 * "voicerecordmute" event ends the recording. The file is then read back and fed in 1280-byte
 * chunks, on a worker thread, to an MKMiniSpeech recognizer. Recognizer callbacks switch among the
 * recording, failure and searching views and set m_Status, which decides whether the centre or
 * Enter key restarts recording. A recognized phrase is converted with Cn2Spell and, one second
 * later through m_Handler, checked with SearchQuery. A non-empty first page opens
 * ActivitySongSearch with that keyword and closes this screen.
 */
package com.belnolia.LoudSpeakerKaraoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belnolia.LoudSpeakerKaraoke.customview.MKProgressBar;
import com.belnolia.LoudSpeakerKaraoke.dataservice.SearchQuery;
import com.belnolia.LoudSpeakerKaraoke.jni.JNIServiceCallback;
import com.belnolia.LoudSpeakerKaraoke.module.Cn2Spell;
import com.belnolia.LoudSpeakerKaraoke.module.MKIflytek;
import com.belnolia.LoudSpeakerKaraoke.module.MKKKEDev;
import com.belnolia.LoudSpeakerKaraoke.module.MKMiniSpeech;
import com.belnolia.LoudSpeakerKaraoke.module.MKPlayer;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.widget.MKHandler;
import com.belnolia.LoudSpeakerKaraoke.widget.MKTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityVoiceSearch extends BaseActivity implements JNIServiceCallback
{
    private final static String TAG = "ActivityVoiceSearch";
    /**
     * Handler message codes: MSG_SEARCH runs the song lookup, and MSG_SHOW_SEARCHING switches to
     * the recognizing view.
     */
    private final static int MSG_SEARCH = 1;
    private final static int MSG_SHOW_SEARCHING = 2;
    
    /**
     * Screen phase; any value other than Start lets the centre or Enter key begin a new recording
     * in onKeyDown.
     */
    public enum SearchStatus
    {
        Start,
        Error,
        End
    }
    private SearchStatus m_Status = SearchStatus.Start;

    private MKTextView m_HeadHintView;
    private MKTextView m_FootHintView;
    private View m_RecordingView;
    private View m_RecordFailView;
    private View m_RecordSearchView;
    /**
     * These static texts are filled from string resources by initData on each onCreate, before any
     * view method reads them.
     */
    private static String VOICE_RECORDING;
    private static String VOICE_SEARCH_HINT;
    private static String VOICE_SEARCH_FAIL_HINT;
    private static String VOICE_RE_SEARCH_HINT;
    private static String VOICE_SEARCH_HEAD_HINT;
    private static String VOICE_RECORD_DISCRIMINATE;
    private static String VOICE_SEARCH_NO_VALUE_HINT;
    private static String VOICE_SEARCH_FOOT_HINT;
    private MKProgressBar m_RecordLoading;
    private SearchQuery m_SearchQuery;
    /**
     * Recognized text saved by showRecordSearchingView and read when MSG_SEARCH runs.
     */
    private String m_SearchResult;
    /**
     * Base alpha of the recording view; showRecordView resets the view to it and onVolumeChanged
     * adds to it.
     */
    private float m_InitAlpha = 1.0f;
    
    /**
     * Cache WAV path, set in initData, that the native recorder writes and readBuffer reads back.
     */
    private static String   m_RecordOutfile;
    
    private MKMiniSpeech    m_MkIflytek;
    private boolean         m_IsRecording;
    /**
     * Value returned by MKPlayer.voiceRecord and handed back to stopVoiceRecord to end that same
     * recording.
     */
    private int             m_VoiceRecordResult = 0;
    
    private MKHandler m_Handler = new MKHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_SEARCH:
                // The converted text is both the query keyword and, upper-cased, the keyword
                // passed to the results screen.
                String firstWord = Cn2Spell.converterToFirstSpell(m_SearchResult);
                m_SearchQuery = new SearchQuery(ActivityVoiceSearch.this, null, firstWord, 5, "");
                // Only page 0 is fetched, just to learn whether anything matches.
                List<Object> onePage = m_SearchQuery.getOnePage(0);
                // A null or empty page leaves the dialog open on the failure view, where Enter can
                // retry.
                if (onePage == null || onePage.size() == 0)
                {
                    showRecordFailView(VOICE_SEARCH_NO_VALUE_HINT);
                }
                else
                {
                    Intent intent = new Intent(ActivityVoiceSearch.this, ActivitySongSearch.class);
                    intent.putExtra("keyword", firstWord.toUpperCase());
                    startActivity(intent);
                    // Once the results screen is started, this dialog is closed.
                    finish();
                }
                break;
            case MSG_SHOW_SEARCHING:
                showRecordDiscriminateView();
                break;
            default:
                break;
            }
        };
    };
    
    private MKIflytek.VoiceSearchListener m_VoiceSearchListener = new MKIflytek.VoiceSearchListener()
    {
		@Override
		public void onVolumeChanged(int volume)
		{
			// volume / 20 is integer division, so volume 45 adds 2 and any volume below 20 adds
			// nothing; the sum is then capped at 1.
			float alpha = m_InitAlpha + volume / 20;
			alpha = alpha > 1 ? 1 : alpha;
			m_RecordingView.setAlpha(alpha);
		}
		
		@Override
		public void onError(String error)
		{
			// Any recognizer error shows the failure view, which sets Error so Enter can start
			// again.
			showRecordFailView(VOICE_SEARCH_FAIL_HINT);
			MyLog.e(TAG, "onError" + error);
		}
		
		@Override
		public void onEndOfSpeech(String param)
		{
			// The end-of-speech parameter is taken as the recognized text; null or empty leads to
			// the no-result view.
			showRecordSearchingView(param);
		}
		
		@Override
		public void onBeginOfSpeech()
		{
			showRecordView();
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_search);
        // Sizes the window to the px788 by px476 dimensions, centred, with a transparent
        // background.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) getResources().getDimension(R.dimen.px788);
        dialogWindow.setGravity(Gravity.CENTER);
        lp.height = (int) getResources().getDimension(R.dimen.px476);
        dialogWindow.setAttributes(lp);
		getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		
        // Registers for the native mute event before recording starts; eventCallback handles it
        // and onDestroy clears the registration.
        MKPlayer.setEventCallback("voicerecordmute", this);

		// initData and initViews must run before startRecord, which uses the record path, hint
		// texts and views they set; initVoice supplies the recognizer that startRecord cancels.
		initData();
        initViews();
        initVoice();
        startRecord();
    }
    
    private void initVoice()
    {
		m_MkIflytek = MKMiniSpeech.getInstance(this);
	}

	private void initViews()
    {
    	m_HeadHintView = (MKTextView) findViewById(R.id.voice_search_head_hint);
        m_FootHintView = (MKTextView) findViewById(R.id.voice_search_foot_hint);
        m_RecordingView = findViewById(R.id.voice_search_record_view);
        m_RecordFailView = findViewById(R.id.voice_search_record_fail_view);
        m_RecordSearchView = findViewById(R.id.voice_search_record_searching);
        m_RecordLoading = (MKProgressBar) findViewById(R.id.voice_progress);
	}

    private void initData()
    {
        VOICE_RECORDING = getString(R.string.voice_search_record);
        VOICE_RECORD_DISCRIMINATE = getString(R.string.voice_search_discriminate);
        VOICE_SEARCH_HINT = getString(R.string.voice_search_hint);
        VOICE_SEARCH_FAIL_HINT = getString(R.string.voice_search_fail_hint);
        VOICE_RE_SEARCH_HINT = getString(R.string.voice_search_re_search);
        VOICE_SEARCH_HEAD_HINT = getString(R.string.voice_search_hint_head);
        VOICE_SEARCH_FOOT_HINT = getString(R.string.voice_search_hint_foot);
        VOICE_SEARCH_NO_VALUE_HINT = getString(R.string.voice_search_no_value_hint);
        m_RecordOutfile = getCacheDir().getAbsolutePath() + "/voicesearch.wav";
    }

    private void startRecord()
    {
        // Drops a pending delayed search and cancels any recognition in progress, so results of
        // the previous attempt cannot overtake the new recording.
        m_Handler.removeMessages(MSG_SEARCH);
        
        m_MkIflytek.cancel();

        m_IsRecording = true;
        MyLog.i(TAG, "startRecord");

        showRecordView();
		// When MKKKEDev reports status 1 the input rate is 48000 or 32000 depending on
		// is48KSampleRate; otherwise JavaAudioLib's input rate and channel count are used. The
		// remaining arguments are the same in each branch.
		if(MKKKEDev.getStatus() == 1){
		    if (MKKKEDev.is48KSampleRate() == 1) {
	        m_VoiceRecordResult = MKPlayer.voiceRecord(m_RecordOutfile, 48000, 16000, 1, 2000);
            } else {
    		    m_VoiceRecordResult = MKPlayer.voiceRecord(m_RecordOutfile, 32000, 16000, 1, 2000);
            }
        }else{
        	m_VoiceRecordResult = MKPlayer.voiceRecord(m_RecordOutfile, JavaAudioLib.m_InSampleRate, 16000, JavaAudioLib.m_InChannels, 2000);
        }
    }

    private void writeAudio(List<byte[]> buffers)
    {
        // Shows the recognizing view at once, then feeds the audio on a separate thread because
        // each chunk is followed by a 40 ms sleep.
        m_Handler.sendEmptyMessage(MSG_SHOW_SEARCHING);

        new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
            	// startListening comes before the writes and stopListening after them; a write
            	// that throws is logged and the loop moves on to the next chunk.
            	m_MkIflytek.startListening(m_VoiceSearchListener);
            	
                for (int i = 0; i < buffers.size(); i++)
                {
                    try
					{
						m_MkIflytek.writeAudio(buffers.get(i), 0, buffers.get(i).length);
                        Thread.sleep(40);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
                }
                
            	m_MkIflytek.stopListening();
            }
        }).start();
    }

    /**
     * Recording phase: resets the alpha and sets Start, so Enter is ignored until this attempt
     * ends.
     */
    private void showRecordView()
    {
    	m_RecordingView.setAlpha(m_InitAlpha);
    	m_Status = SearchStatus.Start;
        m_HeadHintView.setText(VOICE_RECORDING);
        m_FootHintView.setText(VOICE_SEARCH_HINT);
        m_RecordFailView.setVisibility(View.GONE);
        m_RecordSearchView.setVisibility(View.GONE);
        m_RecordingView.setVisibility(View.VISIBLE);
        m_RecordLoading.stopLoading();
    }
    
    private void showRecordFailView(String hintString)
    {
    	// Error status lets Enter restart; hintString becomes the head text.
    	m_Status = SearchStatus.Error;
        m_HeadHintView.setText(hintString);
        m_FootHintView.setText(R.string.voice_search_fail_regonize);
        m_RecordSearchView.setVisibility(View.GONE);
        m_RecordingView.setVisibility(View.GONE);
        m_RecordFailView.setVisibility(View.VISIBLE);
        m_RecordLoading.stopLoading();
    }
    
    private void showRecordDiscriminateView()
    {
    	// Setting End here means Enter also restarts while recognition is running.
    	m_Status = SearchStatus.End;
        m_HeadHintView.setText(VOICE_RECORD_DISCRIMINATE);
        m_FootHintView.setText(VOICE_RE_SEARCH_HINT);
        m_RecordingView.setVisibility(View.GONE);
        m_RecordFailView.setVisibility(View.GONE);
        m_RecordSearchView.setVisibility(View.VISIBLE);
        m_RecordLoading.startLoading();
    }
    
    private void showRecordSearchingView(String text)
    {
    	// Null or empty text counts as no result and skips the search.
    	if (text == null || "".equals(text))
    	{
    		showRecordFailView(VOICE_SEARCH_NO_VALUE_HINT);
    		return;
    	}
    	
    	m_SearchResult = text;
    	m_Status = SearchStatus.End;
    	// The head text is built from three coloured pieces: the head hint, the quoted result in
    	// the focus colour, and the foot hint.
    	ArrayList<MKTextView.MKTextViewInfo> list = new ArrayList<MKTextView.MKTextViewInfo>();
        MKTextView.MKTextViewInfo tarray = new MKTextView.MKTextViewInfo(ActivityVoiceSearch.this);
        tarray.str = VOICE_SEARCH_HEAD_HINT;
        tarray.color = R.color.leftviewtextunfocus;
        list.add(tarray);
        MKTextView.MKTextViewInfo tarray1 = new MKTextView.MKTextViewInfo(ActivityVoiceSearch.this);
        tarray1.str = "\"" + text + "\"";
        tarray1.color = R.color.leftviewtextfocus;
        list.add(tarray1);
        MKTextView.MKTextViewInfo tarray2 = new MKTextView.MKTextViewInfo(ActivityVoiceSearch.this);
        tarray2.str = VOICE_SEARCH_FOOT_HINT;
        tarray2.color = R.color.leftviewtextunfocus;
        list.add(tarray2);

    	m_HeadHintView.setText(list, ActivityVoiceSearch.this);
        m_FootHintView.setText(VOICE_RE_SEARCH_HINT);
        m_RecordingView.setVisibility(View.GONE);
        m_RecordFailView.setVisibility(View.GONE);
        m_RecordSearchView.setVisibility(View.VISIBLE);
        m_RecordLoading.startLoading();
        // The search runs one second later on the handler; startRecord and onDestroy remove this
        // message, so a retry or exit cancels it.
        m_Handler.sendEmptyMessageDelayed(MSG_SEARCH, 1000);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        MyLog.i(TAG, "onKeyDown: keyCode=" + keyCode);
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // Only the Error and End phases restart; during recording the key does nothing here.
            if (m_Status != SearchStatus.Start)
                startRecord();
            break;
        }
        // The key is passed to the base class in every case.
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public int eventCallback(String eventName, int lParam)
    {
        MyLog.i(TAG, "eventCallback, eventName = " + eventName);
        // Only the mute event is handled; the return value is 0 for any event.
        if ("voicerecordmute".equals(eventName))
        {
        	MyLog.i(TAG, "voiceRecord end, m_RecordOutfile = " + m_RecordOutfile);
            // Ends the native recording with the value voiceRecord returned, then clears
            // m_IsRecording so onDestroy does not stop it again.
            MKPlayer.stopVoiceRecord(m_VoiceRecordResult);
            m_IsRecording = false;
            byte[] audio = readBuffer();
            // A null buffer from readBuffer gives length 0, so splitBuffer returns an empty list
            // and writeAudio starts and stops the recognizer with no audio.
            List<byte[]> array = splitBuffer(audio, audio == null ? 0 : audio.length, 1280);
            this.writeAudio(array);
        }
        return 0;
    }
    
    private byte[] readBuffer()
    {
        byte[] buffer = null;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(new File(m_RecordOutfile));
            // The buffer is sized from available() and filled by one read call; on an exception it
            // is returned as it stands, or as null if the file could not be opened.
            buffer = new byte[fis.available()];
            fis.read(buffer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (fis != null)
                {
                    fis.close();
                    fis = null;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return buffer;
    }
    
    /**
     * Copies the first length bytes into chunks of spsize, the last one shorter: length 3000 with
     * spsize 1280 gives 1280, 1280 and 440. Returns an empty list for a non-positive size or
     * length, a null buffer, or a length beyond the buffer.
     */
    public List<byte[]> splitBuffer(byte[] buffer, int length, int spsize)
    {
        List<byte[]> array = new ArrayList<byte[]>();
        if (spsize <= 0 || length <= 0 || buffer == null || buffer.length < length)
        {
            return array;
        }
        int size = 0;
        while (size < length)
        {
            int left = length - size;
            if (spsize < left)
            {
                byte[] sdata = new byte[spsize];
                System.arraycopy(buffer, size, sdata, 0, spsize);
                array.add(sdata);
                size += spsize;
            }
            else
            {
                byte[] sdata = new byte[left];
                System.arraycopy(buffer, size, sdata, 0, left);
                array.add(sdata);
                size += left;
            }
        }
        return array;
    }

    /**
     * True between onStart and onStop; onDestroy stops the TM audio only when onStop has not
     * already done so.
     */
    private boolean        m_activityStarted = false;
    @Override
    protected void onDestroy()
    {
        MyLog.i(TAG, "onDestroy");
        MKPlayer.setEventCallback("voicerecordmute", null);
        m_Handler.removeMessages(MSG_SEARCH);
        m_MkIflytek.cancel();
        // Stops the native recording only if the mute event has not already ended it.
        if (m_IsRecording)
            MKPlayer.stopVoiceRecord(m_VoiceRecordResult);
        if (m_activityStarted)
            MKPlayer.stopTMAudio();
        super.onDestroy();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        m_activityStarted = true;
        // TM audio starts on each onStart and stops on each onStop, so it runs only while the
        // screen is visible.
        MKPlayer.startTMAudio();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        m_activityStarted = false;
        MKPlayer.stopTMAudio();
    }
}
