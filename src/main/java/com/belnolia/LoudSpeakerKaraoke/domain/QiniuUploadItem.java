package com.belnolia.LoudSpeakerKaraoke.domain;

import java.util.Map;

/**
 * One file to upload to Qiniu: where it is, where to ask for the upload token, and the params
 * sent with that request. Setting cancel stops a running upload at its next check.
 */
public class QiniuUploadItem {
	private String m_Id;
	private String m_FilePath;
	private String m_GetTokenUrl;
	private Map<String, String> m_Params;
	private volatile boolean m_Cancel;

	public QiniuUploadItem(String id, String filePath, String getTokenUrl,
			Map<String, String> params) {
		m_Id = id;
		m_FilePath = filePath;
		m_GetTokenUrl = getTokenUrl;
		m_Params = params;
	}

	public String getId() {
		return m_Id;
	}

	public String getFilePath() {
		return m_FilePath;
	}

	public String getGetTokenUrl() {
		return m_GetTokenUrl;
	}

	public Map<String, String> getParams() {
		return m_Params;
	}

	public boolean isCancel() {
		return m_Cancel;
	}

	public void setCancel(boolean cancel) {
		m_Cancel = cancel;
	}
}
