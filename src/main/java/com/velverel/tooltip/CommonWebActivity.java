/*
 * Shows a web page in a full screen with a title bar and a close button that finishes the
 * activity. The title and the address both come from the starting Intent's extras, and the
 * progress bar is hidden when a page finishes loading.
 */
package com.velverel.tooltip;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velverel.dev.R;

/**
 * 网页界面：标题为 "title"，网页地址为 "url"，关闭按钮返回游戏。
 */
public class CommonWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity1_webview);
		TextView tvTitle = (TextView) findViewById(R.id.dk_tv_title);
		tvTitle.setText(getIntent().getStringExtra("title"));
		Button btnClose = (Button) findViewById(R.id.dk_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ProgressBar progrbar = (ProgressBar) findViewById(R.id.progrbar);
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Returning true after loading the link here keeps clicked links inside this WebView
			// instead of handing them to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Nothing makes the bar visible again, so it does not reappear for later
				// navigations.
				progrbar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
