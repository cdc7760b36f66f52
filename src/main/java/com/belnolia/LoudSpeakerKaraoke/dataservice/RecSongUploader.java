/*
 * Drives one recorded song from mixing to server upload and reports its progress as a single 0–100
 * figure. Callers store the mix settings, the encoder inputs and the post fields through the three
 * setters, supply a Context, then call start. The native encoder runs on its own and reports back
 * through eventCallback, whose stopped event releases the encoder and starts the upload. MTV
 * recordings skip the encoder and go straight to upload with the recorded file. Encoding fills
 * 0–50 of the percent and the upload fills 50–100, and 100 marks the end whether the job
 * succeeded, failed or was stopped.
 */
package com.belnolia.LoudSpeakerKaraoke.dataservice;

import android.content.Context;

import com.belnolia.LoudSpeakerKaraoke.domain.QiniuUploadItem;
import com.belnolia.LoudSpeakerKaraoke.jni.JNIServiceCallback;
import com.belnolia.LoudSpeakerKaraoke.module.MKNetService;
import com.belnolia.LoudSpeakerKaraoke.module.MKRecEncoder;
import com.belnolia.LoudSpeakerKaraoke.module.MyLog;
import com.belnolia.LoudSpeakerKaraoke.module.QiniuUpload;
import com.belnolia.LoudSpeakerKaraoke.util.MD5;
import com.belnolia.LoudSpeakerKaraoke.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecSongUploader implements JNIServiceCallback {
	/**
	 * Job states: PLAYING and PAUSED describe the native encoder and are set only from its events,
	 * while PAUSING and STOPPING mark requests that have been sent but not yet confirmed by an
	 * event.
	 */
	private enum RSUStatus {
		IDLE, STOPPED, STOPPING, PLAYING, PAUSED, PAUSING, UPLOADING,
	};

	private RSUStatus m_status;
	private int m_encoderId;

	private int m_uploadId;
	private int m_percent;
	/**
	 * Upload result: "0" while uploading or after success, and the failure text after
	 * onUploadfail; it stays null until upload first runs.
	 */
	private String m_errCode;
	/**
	 * Set by encoder events, not by encode(), so it stays false between start and the first play
	 * event.
	 */
	private boolean m_encoding;
	private boolean m_uploading;

	private int m_echovol;
	private int m_musicvol;
	private int m_reverb;
	private int m_rhythm;
	private int m_tone;
	private int m_tempo;
	private int m_recvol;
	private String m_songName;
	private String m_singerName;
	private String m_albumName;
	private int m_songIndex;
	private String m_songType;
	private String m_filePath;
	private String m_recPath;
	private String m_outFile;

	private String m_nickName;
	private String m_url;
	private int m_isMTV;
	private int m_isCamera;
	private int m_score;
	private int m_isCanSai;
	private int m_buTui;
	private int m_parent;
	private int m_isDuet;
	private int m_isStartDuet;
	private int m_cmpType;
	private int m_cmpId;
	private String m_content;

	private QiniuUploadItem m_QiniuUploadItem;
	
	private String m_eventPlay;
	private String m_eventPaused;
	private String m_eventResumed;
	private String m_eventStopped;
	private String m_eventUploading;
	
	private Context m_Context;

	public RecSongUploader() {
		m_status = RSUStatus.IDLE;
		m_encoderId = 0;
		m_uploadId = 0;
		m_percent = 0;
		m_encoding = false;
		m_uploading = false;
		
		m_echovol = 50;
		m_musicvol = 100;
		m_reverb = 30;
		m_rhythm = 100;
		m_tone = 0;
		m_tempo = 1000;
		m_recvol = 100;
		m_songType = "mus";

		// Non-null placeholders, so the equals checks in eventCallback cannot hit null before
		// encode registers the real per-encoder event names.
		m_eventPlay = " ";
		m_eventPaused = " ";
		m_eventResumed = " ";
		m_eventStopped = " ";
		m_eventUploading = " ";
	}

	/**
	 * These values are read by encode, so they must be set before start.
	 */
	public void setVol(int echovol, int musicvol, int reverb, int rhythm,
			int tone, int tempo, int recvol) {
		m_echovol = echovol;
		m_musicvol = musicvol;
		m_reverb = reverb;
		m_rhythm = rhythm;
		m_tone = tone;
		m_tempo = tempo;
		m_recvol = recvol;
	}

	public void setEncoder(String songName, String singerName,
			String albumName, int songIndex, String filePath, String recPath,
			String outFile) {
		m_songName = songName;
		m_singerName = singerName;
		m_albumName = albumName;
		m_songIndex = songIndex;
		m_filePath = filePath;
		m_recPath = recPath;
		m_outFile = outFile;
	}

	public void setHttpPost(String nickName, String url, int isMTV,
			int isCamera, int score, int isCanSai, int buTui, int parent,
			int isDuet, int isStartDuet, int cmpType, int cmpId, String content) {
		m_nickName = nickName;
		m_url = url;
		m_isMTV = isMTV;
		m_isCamera = isCamera;
		m_score = score;
		m_isCanSai = isCanSai;
		m_buTui = buTui;
		m_parent = parent;
		m_isDuet = isDuet;
		m_isStartDuet = isStartDuet;
		m_cmpType = cmpType;
		m_cmpId = cmpId;
		m_content = content;
	}

	private boolean encode() {
		// MTV recordings are uploaded as recorded, without encoding
		if (m_isMTV>0) {
			m_encoding = false;
			m_encoderId = 0;
			// Jumps to 50 because the encoding half of the progress is skipped; m_outFile is
			// repointed at the raw recording, so upload sends and hashes that file.
			m_percent = 50;
			m_status = RSUStatus.STOPPED;
			m_outFile = m_recPath;
			return upload();
		}
		m_encoderId = MKRecEncoder.create(m_songName, m_singerName, m_albumName,
				m_songIndex, m_songType, m_filePath, m_recPath, m_outFile,
				m_echovol, m_musicvol, m_reverb, m_rhythm, m_tone, m_tempo,
				m_recvol, m_isDuet);

		m_percent = 0;

		// A zero id means the encoder could not be created: percent 100 reports the job as
		// finished, while the status stays IDLE, so start can be called again.
		if (m_encoderId == 0) {
			m_percent = 100;
			return false;
		} else {
			// The encoder id is appended to each event name, e.g. id 7 gives "<base>-7", so this
			// uploader matches only its own encoder's events.
			m_eventPlay = MKRecEncoder.m_encEventPlay+"-"+String.valueOf(m_encoderId);
			m_eventPaused = MKRecEncoder.m_encEventPaused+"-"+String.valueOf(m_encoderId);
			m_eventResumed = MKRecEncoder.m_encEventResumed+"-"+String.valueOf(m_encoderId);
			m_eventStopped = MKRecEncoder.m_encEventStopped+"-"+String.valueOf(m_encoderId);
			MKRecEncoder.setEventCallback(m_eventPlay, this);
			MKRecEncoder.setEventCallback(m_eventPaused, this);
			MKRecEncoder.setEventCallback(m_eventResumed, this);
			MKRecEncoder.setEventCallback(m_eventStopped, this);

			return true;
		}
	}

	/**
	 * Returns true at once; completion arrives on the listener, which resets the state to IDLE and
	 * sets percent 100 on success and on failure alike.
	 */
	private boolean upload() {
		m_errCode = "0";

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(UserUtil.m_UserId));
		params.put("userToken", String.valueOf(UserUtil.m_Token));

		params.put("songId", String.valueOf(m_songIndex));
		params.put("score", String.valueOf(m_score));
		params.put("isCanSai", String.valueOf(m_isCanSai));
		params.put("cmpType", String.valueOf(m_cmpType));
		params.put("cmpId", String.valueOf(m_cmpId));
		params.put("isCamera", String.valueOf(m_isCamera));
		params.put("isMtv", String.valueOf(m_isMTV));
		params.put("songName", String.valueOf(m_songName));
		params.put("butui", String.valueOf(m_buTui));
		params.put("userName", String.valueOf(m_nickName));
		params.put("isDuet", String.valueOf(m_isDuet));
		params.put("isStartDuet", String.valueOf(m_isStartDuet));
		params.put("parent", String.valueOf(m_parent));
		params.put("md5", MD5.md5sum(m_outFile));
		params.put("content", String.valueOf(m_content));
		
		MyLog.d("RecSongUploader","---->m_outFile:"+m_outFile);

		m_QiniuUploadItem = new QiniuUploadItem(String.valueOf(m_encoderId), m_outFile, m_url, params);
		m_uploading = true;
		m_status = RSUStatus.UPLOADING;
		
		// m_Context must already be set through setContext, since it is what
		// QiniuUpload.getInstance receives here.
		QiniuUpload.getInstance(m_Context).upload(m_QiniuUploadItem,new QiniuUpload.QiniuUploadListener(){

			@Override
			public void onUploadSuccess(QiniuUploadItem item, JSONObject resp) {
				m_uploading = false;
				m_status = RSUStatus.IDLE;
				m_uploadId = 0;
				m_percent = 100;
			}

			// Example: a progress of 0.5 gives 50 + 100*0.5/2 = 75, and 1.0 gives 100.
			@Override
			public void onProgress(QiniuUploadItem item, double percent) {
				// upload covers the second half of the overall progress
				m_percent = (int) (50 + 100*percent / 2);
				MyLog.d("RecSongUploader","--->progress:"+percent);
				MyLog.d("RecSongUploader","--->m_percent:"+m_percent);
			}

			// Failure ends the job just as success does, so a caller seeing 100 must check
			// getErrorCode, which now holds the failure text instead of "0".
			@Override
			public void onUploadfail(QiniuUploadItem item, String errorInfo) {
				m_errCode = String.valueOf(errorInfo);
				m_uploading = false;
				m_status = RSUStatus.IDLE;
				m_uploadId = 0;
				m_percent = 100;
				
			}});

		return true;
	}

	/**
	 * Only an IDLE uploader starts; for a non-MTV job, true means only that the encoder was
	 * created, not that encoding or upload succeeded.
	 */
	public boolean start() {
		if (m_status == RSUStatus.IDLE) {
			return encode();
		}

		return false;
	}

	/**
	 * While encoding, asks the encoder to stop and sets STOPPING, so the later stopped event ends
	 * the job without uploading; while uploading, it cancels both the net-service upload and the
	 * Qiniu item but still returns false.
	 */
	public boolean stop() {
		if (m_encoding) {
			if (m_status == RSUStatus.PLAYING || m_status == RSUStatus.PAUSED) {
				int res = MKRecEncoder.stop(m_encoderId);
				if (res==0) {
					m_status = RSUStatus.STOPPING;
					return true;
				}
			}
		} else if (m_uploading) {
			MKNetService.cancelUpload(m_uploadId);
			m_QiniuUploadItem.setCancel(true);
		}
		
		return false;
	}

	/**
	 * Only a PLAYING encoder can be paused; PAUSING holds until the paused event sets PAUSED.
	 */
	public boolean pause() {
		if (m_encoding && m_status == RSUStatus.PLAYING) {
			int res = MKRecEncoder.pause(m_encoderId);
			if (res==0) {
				m_status = RSUStatus.PAUSING;
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks only m_encoding; the status goes back to PLAYING only when the resumed event arrives.
	 */
	public boolean resume() {
		if (m_encoding) {
			int res = MKRecEncoder.resume(m_encoderId);
			if (res==0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Polls the encoder only while it runs, halving its figure, e.g. 80 from the encoder gives 40;
	 * otherwise it returns the last stored value.
	 */
	public int getPercent() {
		if (m_encoding && m_status==RSUStatus.PLAYING) {
			m_percent = MKRecEncoder.getPercent(m_encoderId) / 2;
		}
		return m_percent;
	}

	public String getSongName() {
		return m_songName;
	}

	public String getOutFile() {
		return m_outFile;
	}

	public String getErrorCode() {
		return m_errCode;
	}

	/**
	 * Called for the events registered with setEventCallback, with the event name and a parameter
	 * p; returns 0 for every event.
	 */
	@Override
	public int eventCallback(String event, int p) {
		if (m_eventPlay.equals(event)) {
				m_encoding = true;
				m_status = RSUStatus.PLAYING;
		} else if (m_eventPaused.equals(event)) {
				m_encoding = true;
				m_status = RSUStatus.PAUSED;
		} else if (m_eventResumed.equals(event)) {
				m_encoding = true;
				m_status = RSUStatus.PLAYING;
		} else if (m_eventStopped.equals(event)) {
				// The stopped event always releases the encoder; a stop requested through stop()
				// finishes at 100 without an upload, while otherwise a non-zero p starts the
				// upload and zero leaves the job STOPPED.
				MKRecEncoder.destroy(m_encoderId);
				m_encoding = false;
				m_encoderId = 0;
				if (m_status==RSUStatus.STOPPING) {
					m_status = RSUStatus.STOPPED;
					m_percent = 100;
				} else {
					m_status = RSUStatus.STOPPED;
					if (p != 0)
						upload();
				}
		} else if (m_eventUploading.equals(event)) {
			// A non-zero p carries progress from MKNetService, mapped into 50–100, e.g. 60
			// reported gives 80; reaching 100, or a zero p, ends the upload and unregisters the
			// callback.
			if (p!=0) {
				m_status = RSUStatus.UPLOADING;
				m_errCode = MKNetService.getEventParaValue(MKNetService.m_eventUpload, MKNetService.m_eventUploadErrorCode);
				m_percent = 50 + MKNetService.getEventParaIntValue(MKNetService.m_eventUpload, MKNetService.m_eventUploadPercent) / 2;
				if (m_percent == 100) {
					m_uploading = false;
					m_uploadId = 0;
					m_status = RSUStatus.IDLE;
					MKNetService.setEventCallback(m_eventUploading, null);
				}
			} else {
				m_uploading = false;
				m_uploadId = 0;
				m_status = RSUStatus.IDLE;
				m_percent = 100;
				MKNetService.setEventCallback(m_eventUploading, null);
			}
		}
		return 0;
	}
	
	public void setContext(Context cxt) {
		m_Context = cxt;
	}
}
