/*
 * Shows the help video page from a string resource inside a WebView, and closes on its button.
 */
package com.TalbeMex.WhizPSM.actionbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.TalbeMex.locationtracker.R;

/**
 * The help video, opened by the login screen's View button (for result 2): the video page in a
 * WebView inside the app, which older phones open in the browser instead. Close returns.
 */
public class HelpVideoContainer extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_video);
		WebView webView = (WebView) findViewById(R.id.webViewHelpVideo);
		// The video page needs JavaScript enabled in the WebView to play.
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links on the page load inside this WebView and are not handed
		// to the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getString(R.string.help_video_url));
		((Button) findViewById(R.id.btnCloseVideo)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
