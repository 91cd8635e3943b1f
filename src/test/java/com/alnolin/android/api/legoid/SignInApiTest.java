/*
 * Checks the sign-in request classes end to end under Robolectric against a local SignInService
 * started for each test. Requests report to a Recorder that turns each callback into a prefixed
 * text event. The checks wait for the newest event with a given prefix and compare it, or its
 * JSON, with what the service echoed. Page events for the log-in and generic web views are driven
 * by calling the WebViewClient directly. setUp resets the shared singletons and the cookie store,
 * because CoreSettings, LegoIdEndpointEntries and CookieManager outlive a single test.
 */
package com.alnolin.android.api.legoid;

import static com.syvebex.iperceptionssdk.SurveySdkTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdCurrentUser;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdGenericWebviewHandler;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdGetRequest;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdLogin;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdPostByteDataRequest;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class SignInApiTest {
    Activity activity;
    SignInService service;
    Recorder observer = new Recorder();

    /** Points the endpoint entries at the stand-in and marks the endpoint ready, as an app does. */
    public static void configure(String currentUserEndpoint, String baseUrl) {
        // Sets the endpoint entries and cookie names to fixed values under the given URLs, for
        // example MobileLoginUrl = baseUrl + "/login".
        HashMap<String, String> resources = new HashMap<>();
        resources.put("CurrentUserEndpoint", currentUserEndpoint);
        resources.put("MobileLoginUrl", baseUrl + "/login");
        resources.put("MobileLoginSuccessUrl", baseUrl + "/login/success");
        HashMap<String, String> cookies = new HashMap<>();
        cookies.put("LID1CookieName", "LID1");
        cookies.put("SessionIdentityCookieName", "SessionIdentity");
        cookies.put("SessionVersionCookieName", "SessionVersion");
        LegoIdEndpointEntries.getInstance().setResourcesHashMap(resources);
        LegoIdEndpointEntries.getInstance().setCookiesHashMap(cookies);
        CoreSettings.getInstance().setEndpointReady(true);
        // Also resets EXPERIENCE, so a value set earlier by a test does not carry into requests
        // made after this call.
        CoreSettings.EXPERIENCE = "";
    }

    /** The URL of a port that nothing listens on. */
    public static String closedPortUrl() throws Exception {
        // Port 0 lets the system pick a free port. The socket closes when the try block ends, so
        // connecting to the URL is refused, and the request tests expect HttpConnectionTimeout for
        // that.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Waits for a line of the source that starts with the prefix, and gives the rest of the last such line. */
    public static String lastStartingWith(Supplier<List<String>> source, String prefix) throws Exception {
        // After await, at least one line matches, so the backward search below finds one before
        // the index drops below 0.
        await(() -> source.get().stream().anyMatch(e -> e.startsWith(prefix)));
        // Copying the list first lets callbacks keep adding events without disturbing the index
        // walk.
        List<String> lines = new ArrayList<>(source.get());
        // Searches from the end so the newest match wins. For example, after "get progress true
        // 51" and then "get progress true 100", the prefix "get progress " gives "true 100".
        for (int i = lines.size() - 1; ; i--)
            if (lines.get(i).startsWith(prefix))
                return lines.get(i).substring(prefix.length());
    }

    /** Lets background requests that would answer, answer. */
    static void settle() throws InterruptedException {
        // Leaves background requests 200 ms to finish, then runs their posted callbacks, so a
        // check that no event arrived is meaningful.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records every callback as "prefix value" text. The log-in and generic web view page events
     * share the same words, so list checks read the same for both views.
     */
    static class Recorder implements ILegoIdGetRequest, ILegoIdPostByteDataRequest, ILegoIdCurrentUser, ILegoIdGenericWebviewHandler, ILegoIdLogin {
        /**
         * Synchronized because events are added by callbacks while the test thread copies and
         * clears the list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        /**
         * Decodes reply bytes as UTF-8, and a null array as the word "null", so every callback
         * leaves a readable event.
         */
        String text(byte[] data) { return data == null ? "null" : new String(data, StandardCharsets.UTF_8); }
        public void onLEGOIdGetComplete(byte[] data) { events.add("get " + text(data)); }
        public void onLEGOIDGetRequestFailed(ConnectionErrors e, String m) { events.add("get failed " + e); }
        public void onLEGOIDGetRequestCancelled(Boolean b) { events.add("get cancelled " + b); }
        public void onLEGOIDGetRequestProgressUpdate(Boolean a, int p) { events.add("get progress " + a + " " + p); }
        public void onLEGOIdPostByteDataComplete(byte[] data) { events.add("post " + text(data)); }
        public void onLEGOIDPostByteDataRequestFailed(ConnectionErrors e, String m) { events.add("post failed " + e); }
        public void onLEGOIDPostByteDataRequestCancelled(Boolean b) { events.add("post cancelled " + b); }
        public void onLEGOIDPostByteDataProgressUpdate(Boolean a, int p) { events.add("post progress " + a + " " + p); }
        public void onCurrentUserRequestComplete(String result) { events.add("user " + result); }
        public void onCurrentUserRequestFailed(ConnectionErrors e, String m) { events.add("user failed " + e); }
        public void onCurrentUserRequestCancelled(Boolean b) { events.add("user cancelled " + b); }
        public void onLEGOIdGenericWebviewUrlLoadStarted() { events.add("page started"); }
        public void onLEGOIdGenericWebviewUrlLoadCompleted() { events.add("page finished"); }
        public void onLEGOIdGenericWebviewLoadUrlError(int code, String url) { events.add("page error " + code + " " + url); }
        public void onLEGOIdGenericWebviewClosed() { events.add("closed"); }
        public void onLEGOIdLogInUrlLoadStarted() { events.add("page started"); }
        public void onLEGOIdLogInUrlLoadCompleted() { events.add("page finished"); }
        public void onLEGOIdLoadUrlErrorReceived(int code, String url) { events.add("page error " + code + " " + url); }
        public void onLEGOIdLoginComplete(String json) { events.add("login " + json); }
        public void onLEGOIdConnectionError(ConnectionErrors e, String m) { events.add("login failed " + e); }

        String last(String prefix) throws Exception {
            return lastStartingWith(() -> events, prefix);
        }

        /**
         * Parses the newest event with the prefix as JSON. The service's replies are JSON objects
         * describing what it received.
         */
        JSONObject json(String prefix) throws Exception {
            return new JSONObject(last(prefix));
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new SignInService();
        configure(service.url("/currentuser"), service.url(""));
        // CookieManager is process-wide, so cookies from an earlier test would otherwise be sent
        // with this test's requests.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * Takes names and values in alternating order: vars("a", "1", "b", "2") gives a=1 and b=2. An
     * odd count throws ArrayIndexOutOfBoundsException.
     */
    List<NameValuePair> vars(String... pairs) {
        List<NameValuePair> list = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2)
            list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        return list;
    }

    @Test
    public void getSendsTheVariablesAndHandsBackTheReply() throws Exception {
        // The service's /echo reply lists the method, query and content type it received.
        new LegoIdGetRequest(observer, activity, service.url("/echo"), "application/json", vars("set", "city & sea", "page", "2")).executeRequest();

        JSONObject sent = observer.json("get ");
        assertEquals("GET", sent.getString("method"));
        // URLEncoder turns the space into "+" and "&" into "%26", so the value cannot break up the
        // query.
        assertEquals("set=city+%26+sea&page=2", sent.getString("query"));
        assertEquals("application/json", sent.getString("contentType"));
        // The last progress event is 100% with availability true, so the reply arrived with a
        // known length.
        assertEquals("true 100", observer.last("get progress "));
    }

    @Test
    public void postSendsTheBytesAndHandsBackTheReply() throws Exception {
        new LegoIdPostByteDataRequest(observer, activity, service.url("/echo"), "text/plain", "brick=2x4".getBytes()).executeRequest();

        JSONObject sent = observer.json("post ");
        assertEquals("POST", sent.getString("method"));
        // The POST body bytes reach the service unchanged and come back in "body".
        assertEquals("brick=2x4", sent.getString("body"));
        assertEquals("text/plain", sent.getString("contentType"));
        assertEquals("true 100", observer.last("post progress "));
    }

    @Test
    public void theExperienceJoinsTheQuery() throws Exception {
        CoreSettings.EXPERIENCE = "kids";
        new LegoIdGetRequest(observer, activity, service.url("/echo"), null, null).executeRequest();
        // With no variables and no existing query, the experience alone makes up the query.
        assertEquals("experience=kids", observer.json("get ").getString("query"));
        observer.events.clear();
        new LegoIdGetRequest(observer, activity, service.url("/echo?page=2"), null, vars("set", "1")).executeRequest();
        // The existing query comes first, the experience is added next, and the variables come
        // last.
        assertEquals("page=2&experience=kids&set=1", observer.json("get ").getString("query"));
        observer.events.clear();
        new LegoIdPostByteDataRequest(observer, activity, service.url("/echo"), null, null).executeRequest();
        assertEquals("experience=kids", observer.json("post ").getString("query"));
        // A null byte array is still sent as an empty body.
        assertEquals("", observer.json("post ").getString("body"));
    }

    @Test
    public void failuresCancelsAndMissingUrlsReachTheObserverAsSuch() throws Exception {
        new LegoIdGetRequest(observer, activity, service.url("/missing"), null, null).executeRequest();
        // /missing answers with a non-2xx status, which is reported as ResponseError rather than
        // as a reply.
        assertEquals("ResponseError", observer.last("get failed "));
        new LegoIdPostByteDataRequest(observer, activity, service.url("/missing"), null, new byte[1]).executeRequest();
        assertEquals("ResponseError", observer.last("post failed "));
        observer.events.clear();
        new LegoIdGetRequest(observer, activity, closedPortUrl() + "/echo", null, null).executeRequest();
        // A refused connection is an IOException that is not a timeout, so it maps to
        // HttpConnectionTimeout.
        assertEquals("HttpConnectionTimeout", observer.last("get failed "));

        LegoIdGetRequest get = new LegoIdGetRequest(observer, activity, service.url("/echo"), null, null);
        get.executeRequest();
        // Cancelling right after starting the request reports a cancellation with true as the
        // flag.
        get.cancelRequest();
        assertEquals("true", observer.last("get cancelled "));
        LegoIdPostByteDataRequest post = new LegoIdPostByteDataRequest(observer, activity, service.url("/echo"), null, new byte[1]);
        post.executeRequest();
        post.cancelRequest();
        assertEquals("true", observer.last("post cancelled "));

        // Requests built with a null URL must add no event. The only trace they leave is one log
        // line each under "LegoIdRequest".
        int before = observer.events.size();
        new LegoIdGetRequest(observer, activity, null, null, null).executeRequest();
        new LegoIdPostByteDataRequest(observer, activity, null, null, null).executeRequest();
        // Without the pause and idle, late callbacks could arrive after the count check and go
        // unnoticed.
        settle();
        assertEquals(before, observer.events.size());
        assertEquals(2, ShadowLog.getLogsForTag("LegoIdRequest").size());
    }

    @Test
    public void theCurrentUserComesFromTheSessionCookies() throws Exception {
        String endpoint = service.url("/currentuser");
        // Cookies are set on the endpoint URL so the request carries them. The service reports the
        // identity as UserId and the number in the version cookie's name as SessionVersion.
        CookieManager.getInstance().setCookie(endpoint, "SessionIdentity=abc-123");
        CookieManager.getInstance().setCookie(endpoint, "SessionVersion7=signed");
        new LegoIdCurrentUser(observer, activity).executeRequest();

        JSONObject user = observer.json("user ");
        assertEquals("abc-123", user.getString("UserId"));
        assertEquals("7", user.getString("SessionVersion"));
        assertTrue(user.getBoolean("IsAuthenticated"));
    }

    @Test
    public void withoutBothSessionCookiesTheUserIsAnonymous() throws Exception {
        String endpoint = service.url("/currentuser");
        CookieManager cookies = CookieManager.getInstance();
        // Each case lacks a usable pair of cookies: no cookies, identity only, version only, an
        // unrelated cookie, or an empty identity value with a version.
        String[][] cases = {{}, {"SessionIdentity=abc-123"}, {"SessionVersion7=signed"}, {"Other=1"},
                {"SessionIdentity=", "SessionVersion7=signed"}};
        for (String[] set : cases) {
            cookies.removeAllCookies(null);
            for (String cookie : set)
                cookies.setCookie(endpoint, cookie);
            observer.events.clear();
            new LegoIdCurrentUser(observer, activity).executeRequest();
            JSONObject user = observer.json("user ");
            // The case list is the assertion message, so a failure shows which cookie set produced
            // a non-anonymous user.
            assertEquals(Arrays.toString(set), SignInService.NO_IDENTITY, user.getString("UserId"));
            assertEquals("0", user.getString("SessionVersion"));
        }

        CookieManager.getInstance().setCookie(endpoint, "SessionIdentity=abc-123");
        CookieManager.getInstance().setCookie(endpoint, "SessionVersion7=signed");
        CoreSettings.EXPERIENCE = "kids";
        // Pointing CurrentUserEndpoint at a closed port makes the next request fail to connect.
        configure(closedPortUrl() + "/currentuser", service.url(""));
        new LegoIdCurrentUser(observer, activity).executeRequest();
        assertEquals("HttpConnectionTimeout", observer.last("user failed "));

        LegoIdCurrentUser cancelled = new LegoIdCurrentUser(observer, activity);
        cancelled.executeRequest();
        cancelled.cancelRequest();
        assertEquals("true", observer.last("user cancelled "));

        // With the endpoint not ready, executing a current-user request must produce no callback
        // at all.
        CoreSettings.getInstance().setEndpointReady(false);
        observer.events.clear();
        new LegoIdCurrentUser(observer, activity).executeRequest();
        settle();
        assertTrue(observer.events.isEmpty());
    }

    @Test
    public void logInEndsWithTheCurrentUser() throws Exception {
        // A stale identity cookie is set first to show that creating the log-in handler clears
        // cookies.
        CookieManager.getInstance().setCookie(service.url("/currentuser"), "SessionIdentity=stale");
        FrameLayout holder = new FrameLayout(activity);
        LegoIdLogInHandler login = new LegoIdLogInHandler(holder, activity, observer);
        assertNull(CookieManager.getInstance().getCookie(service.url("/currentuser")));
        login.StartLoginProcedure();

        // StartLoginProcedure puts the web view into the holder as its first child and loads
        // MobileLoginUrl.
        WebView page = (WebView) holder.getChildAt(0);
        assertEquals(service.url("/login"), shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView loads no pages, so page events are produced by calling its
        // WebViewClient directly.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, service.url("/login"), null);
        client.onPageFinished(page, service.url("/login"));
        client.onReceivedError(page, -2, "offline", service.url("/login"));
        // Every page event is passed on in order, with the error code and the failing URL.
        assertEquals(Arrays.asList("page started", "page finished", "page error -2 " + service.url("/login")), observer.events);

        CookieManager.getInstance().setCookie(service.url("/currentuser"), "SessionIdentity=abc-123");
        CookieManager.getInstance().setCookie(service.url("/currentuser"), "SessionVersion3=signed");
        // Starting to load MobileLoginSuccessUrl fetches the current user with the fresh cookies
        // and reports it as "login".
        client.onPageStarted(page, service.url("/login/success"), null);
        assertEquals("abc-123", observer.json("login ").getString("UserId"));
        // Four events means the success page added exactly one event, the log-in.
        assertEquals(4, observer.events.size());

        client.onPageStarted(page, service.url("/login/success"), null);
        // Cancelling right after a second success-page load must stop that fetch from reaching the
        // observer.
        login.cancelRequest();
        settle();
        assertEquals(4, observer.events.size());
    }

    @Test
    public void theGenericWebViewShowsThePageAndCloses() throws Exception {
        // on a device, constructing the WebView allows CookieSyncManager.getInstance(); Robolectric's WebView doesn't
        CookieSyncManager.createInstance(activity);
        // Set before the view is created; the loaded URL below shows it added as
        // "?experience=kids".
        CoreSettings.EXPERIENCE = "kids";
        FrameLayout holder = new FrameLayout(activity);
        new LegoIdGenericWebviewHandler(holder, activity, observer, service.url("/terms"), null, null).executeRequest();

        WebView page = (WebView) holder.getChildAt(0);
        // With no button given, the handler adds its own "Close" button as the second child of the
        // holder.
        Button close = (Button) holder.getChildAt(1);
        assertEquals(service.url("/terms?experience=kids"), shadowOf(page).getLastLoadedUrl());
        assertEquals("Close", close.getText().toString());
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, service.url("/terms"), null);
        client.onPageFinished(page, service.url("/terms"));
        client.onReceivedError(page, -6, "refused", service.url("/terms"));
        // Clicking close reports "closed" and takes both views out of the holder.
        close.performClick();
        assertEquals(Arrays.asList("page started", "page finished", "page error -6 " + service.url("/terms"), "closed"), observer.events);
        assertEquals(0, holder.getChildCount());

        Button own = new Button(activity);
        // A button passed in is used instead of a new one. The experience joins an existing query
        // with "&".
        new LegoIdGenericWebviewHandler(holder, activity, observer, service.url("/terms?lang=da"), own, null).executeRequest();
        assertSame(own, holder.getChildAt(1));
        assertEquals(service.url("/terms?lang=da&experience=kids"), shadowOf((WebView) holder.getChildAt(0)).getLastLoadedUrl());
        own.performClick();
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void deleteAllClearsEveryCookie() {
        CookieManager.getInstance().setCookie(service.url("/currentuser"), "SessionIdentity=abc-123");
        // A cookie on another domain is set too, to show that deleteAll clears more than the
        // sign-in endpoint's cookies.
        CookieManager.getInstance().setCookie("https://www.example.com", "LID1=1");
        LegoIdDeleteCookies.deleteAll(activity);
        assertFalse(CookieManager.getInstance().hasCookies());
    }
}
