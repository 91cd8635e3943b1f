package com.alnolin.android.api.legoid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdGenericWebviewHandler;

/**
 * The {@link LegoIdGenericWebviewHandler} class provides loading of a
 * webbrowser into your application. Usage: This requires that you provide a
 * {@link ViewGroup} where to place the {@link WebView}. The {@link ViewGroup}
 * could for instance be your {@link CocosGLSurfaceView}. The webview is
 * placed atop it's own layer. After inserting the webview into the provided
 * webviewplacehodler a button is also added to the provided
 * {@link ViewGroup}, this button is to be used to close the webview and also
 * notify the observer when the webview is closed.
 * 
 */	
public class LegoIdGenericWebviewHandler {

	private Context ctx;
	private WebView webView;
	private ViewGroup webviewHolder;
	private ILegoIdGenericWebviewHandler obs;
	private String requestURL;
	private FrameLayout.LayoutParams buttonLayoutParams;
	private Button button;

	/**
	 * Start a new request for loading the specified URL.
	 * 
	 * @param webviewplaceHolder
	 *            The {@link ViewGroup} used to insert the {@link WebView}.
	 * @param ctx
	 *            The {@link Context} for the android {@link WebView}.
	 * @param obs
	 *            The {@link ILegoIdGenericWebviewHandler} observer.
	 * @param URL
	 *            The {@link String} URL to load into the {@link WebView}.
	 * @param btn
	 *            The {@link Button} you to use to close the webview. If null
	 *            then a new one will be created!
	 * @param buttonParams
	 *            The {@link FrameLayout.LayoutParams} for the button to use for top/right
	 *            placing in the {@link ViewGroup}. If null then topmargin=10;
	 *            rightmargin=10;
	 */
	public LegoIdGenericWebviewHandler(ViewGroup webviewplaceHolder,
			Context ctx, ILegoIdGenericWebviewHandler obs, String URL,
			Button btn, FrameLayout.LayoutParams buttonParams) {
		// The constructor only stores its arguments; nothing is added to the holder until
		// executeRequest.
		this.ctx = ctx;
		webviewHolder = webviewplaceHolder;
		this.obs = obs;
		this.requestURL = URL;

		this.button = btn;
		this.buttonLayoutParams = buttonParams;
	}

	public void onPause() {
	}

	/**
	 * This function executes the request for loading the webview and is to be
	 * used as the last call after setting up the LegoIdGenericWebviewHandler
	 * handler.
	 */
	public void executeRequest() {

		// setup buttonlayout params
		if (buttonLayoutParams == null) {
			// Default placement is top-right with margins of 10 pixels.
			buttonLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT);
			buttonLayoutParams.topMargin = 10;
			buttonLayoutParams.rightMargin = 10;
		}

		// setup button
		if (button == null) {
			// The default button's width and height are set in pixels.
			button = new Button(ctx);
			button.setText("Close");
			button.setWidth(100);
			button.setHeight(60);
		}

		// The listener is also set on a supplied button, which replaces any listener it already
		// had. Closing removes both views from the holder before the observer is told.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webviewHolder.removeView(webView);
				webviewHolder.removeView(button);
				obs.onLEGOIdGenericWebviewClosed();
			}
		});

		// apply views to the placeholder
		webviewHolder.addView(setupWebView());
		// The button is added after the WebView, so it comes later in the holder's child order and
		// is drawn above the page.
		webviewHolder.addView(button, buttonLayoutParams);
	}

	private class CallBack extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// The observer only hears that a load started when the endpoint is ready.
			if(CoreSettings.getInstance().isEndpointReady() )
			{
				obs.onLEGOIdGenericWebviewUrlLoadStarted();
			}
			else
			{
				Log.d("LegoIdLoginHandler", "Endpoint is not ready");
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel(); // Refuse pages with invalid SSL certificates
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Cookies set by the page are flushed to storage before the observer is notified, so
			// requests made in that callback can see them.
			CookieSyncManager.getInstance().sync();
			obs.onLEGOIdGenericWebviewUrlLoadCompleted();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Set white empty page and signal to observer
			final String mimeType = "text/html";
			final String encoding = null;
			final String unencodedHtml = "<html><head></head><body></body></html>";
			// Since the encoding is not "base64", the markup is read as percent-encoded text. It
			// contains no "%" or "#", so it loads as written.
			view.loadData(unencodedHtml, mimeType, encoding);
			obs.onLEGOIdGenericWebviewLoadUrlError(errorCode, failingUrl);
		}
	}

	/**
	 * Creates the WebView and stores it in webView, so the close button can remove it later, then
	 * starts loading the URL.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private WebView setupWebView() {

		webView = new WebView(ctx);
		// smallest initial scale, so the page starts zoomed out to fit
		webView.setInitialScale(1);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new CallBack());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		webView.setLayoutParams(lp);
		webView.requestFocus(View.FOCUS_DOWN);
		// Focus is taken on touch down and up so that input fields in the page can receive keys.
		// Returning false lets the WebView still handle the touch itself.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		webView.loadUrl(getRequestURL());
		return webView;
	}

	/**
	 * Appends the experience to a copy of the stored requestURL, which stays as given.
	 */
	public String getRequestURL() {
		String experience = CoreSettings.EXPERIENCE;
		String url = requestURL;
		
		if(experience.length() != 0 && experience != null)
		{
		
			if (this.requestURL.contains("?")) {
				url += "&experience=" + experience;
			} else {
				url += "?experience=" + experience;
			}
		}
		
		return url;	}

}
