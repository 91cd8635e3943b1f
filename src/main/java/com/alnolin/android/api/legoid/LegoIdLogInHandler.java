package com.alnolin.android.api.legoid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdCurrentUser;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdLogin;

/**
 * The {@link LegoIdLogInHandler} class provides login functionality to
 * LEGOiD. Usage: This requires that you provide a {@link ViewGroup} where to
 * place the {@link WebView}. The {@link ViewGroup} could for instance be your
 * {@link CocosGLSurfaceView}. The webview is placed atop it's own layer.
 * When the login success page is reached, the current user is requested and
 * the result is passed on to the observer.
 * 
 */
public class LegoIdLogInHandler implements ILegoIdCurrentUser {

	/**
	 * @return the loginUrl
	 */
	public String getLoginUrl() {
		
		// Null when the endpoint was not ready at construction time.
		return loginUrl;
	}

	/**
	 * @param loginUrl
	 *            the loginUrl to set
	 */
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	private String loginUrl;
	private WebView webView;
	private ILegoIdLogin obs;
	private LegoIdCurrentUser currentUserHandler;
	private ViewGroup webviewHolder;
	public Context androidCTX;
	private Context ctx;

	/**
	 * The LegoIdLogInHandler is used to setup a {@link WebView} w/ the
	 * LEGOiD log on page of the endpoints.
	 * 
	 * @param webviewplaceHolder
	 *            {@link ViewGroup} in which to insert the {@link WebView}.
	 * @param ctx
	 *            application context
	 * @param obs
	 *            observer callback for notification of the ongoing state.
	 */
	public LegoIdLogInHandler(ViewGroup webviewplaceHolder, Context ctx,
			ILegoIdLogin obs) {

		// Remove all previous cookies
		CookieManager.getInstance().removeAllCookie();

		// Get the url to load
		androidCTX = ctx;

		// Cookies are cleared above, so the current-user request after login sees only cookies set
		// by this login.
		if(CoreSettings.getInstance().isEndpointReady() )
		{
			// If the endpoint is not ready, loginUrl stays null, and setupWebView later loads that
			// null value.
			String loginUrl = LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("MobileLoginUrl");

			String experience = CoreSettings.EXPERIENCE;

			if (experience.length() != 0 && experience != null) {
				if (loginUrl.contains("?")) {
					loginUrl += "&experience=" + experience;
				} else {
					loginUrl += "?experience=" + experience;
				}
			}
			this.setLoginUrl(loginUrl);
		}
		else
		{
			Log.d("LegoIdLogInHandler", "Endpoint is not ready");
		}

		

		this.obs = obs;
		webviewHolder = webviewplaceHolder;
		// The WebView is built with the placeholder's context, while androidCTX (the context
		// passed in) is used for the current-user request.
		this.ctx = webviewplaceHolder.getContext();

	}

	/**
	 * This function executes the request for loading the webview and is to be
	 * used as the last call after setting up the LegoIdLogInHandler handler.
	 */
	public void StartLoginProcedure() {

		// apply views to the placeholder
		webviewHolder.addView(setupWebView());
	}

	/**
	 * DOM storage and the database are enabled for the login page, with the database kept under
	 * the app's private directory "/data/data/<package>/databases".
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private WebView setupWebView() {

		webView = new WebView(ctx);
		// smallest initial scale, so the page starts zoomed out to fit
		webView.setInitialScale(1);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath(
				"/data/data/" + ctx.getPackageName() + "/databases");
		webView.getSettings().setDomStorageEnabled(true);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new CallBack());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(lp);
		webView.requestFocus(View.FOCUS_DOWN);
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

		webView.loadUrl(this.getLoginUrl());
		return webView;
	}

	public void onPause() {
	}

	/**
	 * Reads the cookies the login page left in CookieManager and requests the current user. A new
	 * handler replaces any earlier one.
	 */
	private void checkLogin() {
		// Launch LEGOiD class asynchronously to get current user

		this.currentUserHandler = new LegoIdCurrentUser(this, androidCTX);
		this.currentUserHandler.executeRequest();

	}

	/**
	 * Cancels the request to the LEGOiD current user endpoint and it's no
	 * longer being updated.
	 */
	public void cancelRequest() {
		// There is only something to cancel after the success URL has been reached.
		if (this.currentUserHandler != null)
			this.currentUserHandler.cancelRequest();
	}

	// Callback functions from the override functions
	@Override
	public void onCurrentUserRequestComplete(String result) {
		this.obs.onLEGOIdLoginComplete(result);
	}

	@Override
	public void onCurrentUserRequestFailed(ConnectionErrors error,
			String errorMessage) {
		this.obs.onLEGOIdConnectionError(error, errorMessage);
	}

	@Override
	public void onCurrentUserRequestCancelled(Boolean success) {
	}

	private class CallBack extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(CoreSettings.getInstance().isEndpointReady() )
			{
				// The success URL must match exactly apart from case, so a different query or a
				// trailing slash does not count. Loading is stopped, so the success page is never
				// shown and the observer gets no load-started call for it.
				if (url.equalsIgnoreCase(LegoIdEndpointEntries.getInstance()
						.returnEntryFromResourcesHashMap("MobileLoginSuccessUrl"))) {
					webView.stopLoading();
					checkLogin();
				} else
					obs.onLEGOIdLogInUrlLoadStarted();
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
			obs.onLEGOIdLogInUrlLoadCompleted();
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
			obs.onLEGOIdLoadUrlErrorReceived(errorCode, failingUrl);
		}
	}
}
