/*
 * Puts a WebView over an Activity's content and lets callers load, move, resize, show, hide or
 * remove it. init sets one Activity shared by all instances and must come before addGXWebView,
 * while each instance keeps its own layout and WebView. All view work is posted to the UI thread
 * with runOnUiThread, so the fields are only set once those posted runnables have run.
 */
package name.wwd.util;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class GXWebView {

	/**
	 * Stays null until init is called; addGXWebView logs and returns while it is null.
	 */
	private static Activity activity = null;

	/**
	 * volatile so that the polling loop in updateLayoutParam, on another thread, sees the value
	 * the UI thread writes.
	 */
	private volatile WebView webView;
	/**
	 * Full-screen container added once to the activity's content; removeGXWebView empties it but
	 * keeps it, so a later addGXWebView reuses it.
	 */
	private LinearLayout webLayout;
	private final String LOG_TAG = "NorthLan";
	
	public static void init(Activity ac) {
		activity = ac;
	}

	/**
	 * Returns Object rather than GXWebView, so callers must cast; each call gives a new instance
	 * with no views.
	 */
	public static Object getGXWebView() {
		return new GXWebView();
	}
	
	/**
	 * The layout and WebView are built only on the first call, and later calls reapply the
	 * settings and the client to the existing view.
	 */
	public void addGXWebView() {
		if (activity == null) {
			Log.e(LOG_TAG, "GXWebView activity is null");
			return;
		}

		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if (webLayout == null) {
					webLayout = new LinearLayout(activity);
					Log.i(LOG_TAG, "new LinearLayout()");
					activity.addContentView(webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				}
				if (webView == null) {
					webView = new WebView(activity);
					Log.i(LOG_TAG, "new WebView()");
					webLayout.addView(webView);
				}
				// Transparent, so whatever lies under the layout shows through empty page areas.
				webView.setBackgroundColor(Color.TRANSPARENT);
				// With LOAD_NO_CACHE and the app cache turned off, each load goes to the network
				// instead of a stored copy.
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.getSettings().setAppCacheEnabled(false);

				// Links clicked in the page load again inside this same WebView rather than being
				// handed to another app.
				webView.setWebViewClient(new WebViewClient() {
			        @Override
			        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			            view.loadUrl(url);
			            return false;
			        }
			    });
			}
		});

	}
	
	/**
	 * Same setup as addGXWebView() followed by loading initialUrl, all in one UI-thread runnable,
	 * so the load always happens after the view exists.
	 */
	public void addGXWebView(final String initialUrl) {
		if (activity == null) {
			Log.e(LOG_TAG, "GXWebView activity is null");
			return;
		}

		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if (webLayout == null) {
					webLayout = new LinearLayout(activity);
					Log.i(LOG_TAG, "new LinearLayout()");
					activity.addContentView(webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				}
				if (webView == null) {
					webView = new WebView(activity);
					Log.i(LOG_TAG, "new WebView()");
					webLayout.addView(webView);
				}
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.getSettings().setAppCacheEnabled(false);
				
				webView.setWebViewClient(new WebViewClient() {
			        @Override
			        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			            view.loadUrl(url);
			            return false;
			        }
			    });
				webView.loadUrl(initialUrl);
			}
		});

	}
	
	/**
	 * The null check runs on the calling thread, so a call made just after addGXWebView, before
	 * the UI thread has built the view, is logged and the URL dropped.
	 */
	public void updateUrl(final String url) {
		if (webView == null) {
			Log.e(LOG_TAG, "updateUrl(): webView not found!");
			return;
		}
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});

	}

	// update position/size of WebView
	// x, y is leftMargin/topMargin of WebView, not of webLayout
	public void updateLayoutParam(final int x, final int y, final int width, final int height) {

		// Blocks the calling thread, polling every 100 ms, until the UI thread has created
		// webView. Calling this on the UI thread would wait forever, because the creating runnable
		// could never run. An interrupt is printed, kept on the thread and ends the wait, and the
		// update is dropped.
		while (webView == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return;
			}
		}
	
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// The cast holds because webView's parent is the LinearLayout webLayout, which
				// gives its children LinearLayout.LayoutParams.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)webView.getLayoutParams();
				linearParams.leftMargin = x;
				linearParams.topMargin = y;
				linearParams.width = width;
				linearParams.height = height;
				Log.i(LOG_TAG, "x:" + x);
				Log.i(LOG_TAG, "y:" + y);
				Log.i(LOG_TAG, "width:" + width);
				Log.i(LOG_TAG, "height:" + height);
				webView.setLayoutParams(linearParams);
				
			}
		});
	}

	/**
	 * The check runs on the calling thread; setting webView to null on the UI thread lets a later
	 * addGXWebView build a fresh view in the kept layout.
	 */
	public void removeGXWebView() {

		if (webLayout != null && webView != null) {
			activity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					webLayout.removeAllViews();
					webView.destroy();
					webView = null;					
				}
			});
		}
	
	}
	
	/**
	 * INVISIBLE hides the view but keeps its space in the layout.
	 */
	public void setVisible(final boolean visible) {
		if (webLayout != null && webView != null) {
			activity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					if (visible) {
						webView.setVisibility(View.VISIBLE);
					} else {
						webView.setVisibility(View.INVISIBLE);
					}
							
				}
			});
		}	
	}

}
