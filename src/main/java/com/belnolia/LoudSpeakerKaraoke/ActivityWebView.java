package com.belnolia.LoudSpeakerKaraoke;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page given as the "url" extra (banner action 301). Links open in the same view.
 */
public class ActivityWebView extends BaseActivity {
	private WebView m_WebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		m_WebView = (WebView) findViewById(R.id.webView);
		m_WebView.getSettings().setJavaScriptEnabled(true);
		m_WebView.setWebViewClient(new WebViewClient());
		m_WebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		m_WebView.destroy();
		super.onDestroy();
	}
}
