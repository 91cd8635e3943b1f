/*
 * Checks that LEGOIDEventHandler turns each sign-in event into one message for Unity, read back
 * from the "Unity" log tag as lines shaped "object.method: payload". Each test sets up a fresh
 * activity, a local SignInService, sign-in endpoints pointed at that service, and a handler whose
 * object name is "SignIn" and whose method names are "On" plus a CALLBACK_TYPES constant. Events
 * either come from real requests against the service or from direct calls to the handler's
 * callbacks. Checks compare either the latest payload for a slot or the whole ordered log, so
 * order and missing or extra messages both matter.
 */
package com.alnolin.android2unitywrapper;

import static com.alnolin.android.api.legoid.SignInApiTest.closedPortUrl;
import static com.alnolin.android.api.legoid.SignInApiTest.configure;
import static com.alnolin.android.api.legoid.SignInApiTest.lastStartingWith;
import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Base64;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.legoid.LegoIdGetRequest;
import com.alnolin.android.api.legoid.LegoIdPostByteDataRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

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
public class LEGOIDEventHandlerTest {
    /**
     * Rebuilt for every test by setUp, so no handler or service state carries over between tests.
     */
    Activity activity;
    SignInService service;
    LEGOIDEventHandler handler;

    /** The method names Unity gives, in CALLBACK_TYPES order: "On" and the constant's name. */
    static String[] names(String prefix) {
        // The length is the ordinal of TYPES, so only the constants declared before TYPES get a
        // name; e.g. if TYPES sat at ordinal 3, the array holds the three names before it and
        // TYPES itself is left out.
        String[] names = new String[CALLBACK_TYPES.TYPES.ordinal()];
        for (int i = 0; i < names.length; i++)
            names[i] = prefix + CALLBACK_TYPES.values()[i].name();
        return names;
    }

    /**
     * Only the message text is kept, in log order, so a test can compare the whole sequence the
     * handler produced with one list equality.
     */
    public static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Callers treat the result as the text after the prefix: they parse it as JSON or compare it
     * with the bare payload.
     */
    static String last(String prefix) throws Exception {
        return lastStartingWith(LEGOIDEventHandlerTest::unity, prefix);
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new SignInService();
        // Points the sign-in calls at the local service before the handler exists, so
        // IsUserAuthenticated reaches that service and not a remote host.
        configure(service.url("/currentuser"), service.url(""));
        // "SignIn" becomes the object part of every expected line, and names("On") gives the
        // method part, such as "OnCURRENT_USER".
        handler = new LEGOIDEventHandler(activity, "SignIn", names("On"));
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void isUserAuthenticatedAnswersUnity() throws Exception {
        // The service holds no signed-in user, so the reply names the NO_IDENTITY user and
        // IsAuthenticated is false.
        handler.IsUserAuthenticated();
        JSONObject user = new JSONObject(last("SignIn.OnCURRENT_USER: "));
        assertEquals(SignInService.NO_IDENTITY, user.getString("UserId"));
        assertFalse(user.getBoolean("IsAuthenticated"));

        // Swaps both object and method names on the live handler; every later expected line
        // therefore starts with "Login.Handle", not "SignIn.On".
        handler.SetUpCallbackParameters("Login", names("Handle"));
        // Only the current-user address moves to a closed port, so the failure below has to come
        // from that request and is reported as a connection timeout.
        configure(closedPortUrl() + "/currentuser", service.url(""));
        handler.IsUserAuthenticated();
        assertTrue(last("Login.HandleCURRENT_USER_FAILED: ").startsWith("Connection timed out with message "));
        // Calling the cancel callback directly shows that cancelling sends the fixed text "request
        // cancelled" to its own slot.
        handler.onCurrentUserRequestCancelled(true);
        assertEquals("request cancelled", last("Login.HandleCANCEL_CURRENT_USER: "));
    }

    @Test
    public void requestRepliesReachUnityEncoded() throws Exception {
        // The log is read as soon as executeRequest returns, so the test depends on the reply and
        // its progress already being logged by then.
        new LegoIdGetRequest(handler, activity, service.url("/echo"), "application/json", null).executeRequest();
        String encoded = last("SignIn.OnGET_REQUEST_UPDATE: ");
        // The reply body arrives Base64 encoded with Base64.DEFAULT, which ends its output with a
        // newline; decoding it gives the JSON the echo path returns.
        assertTrue(encoded.endsWith("\n"));
        assertEquals("GET", new JSONObject(new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8)).getString("method"));
        assertEquals("100", last("SignIn.OnGET_REQUEST_PROGRESS_UPDATE: "));

        new LegoIdPostByteDataRequest(handler, activity, service.url("/echo"), "text/plain", "brick".getBytes()).executeRequest();
        encoded = last("SignIn.OnGENERIC_POST_REQUEST_UPDATE: ");
        assertEquals("brick", new JSONObject(new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8)).getString("body"));
        assertEquals("100", last("SignIn.OnGENERIC_POST_PROGRESS_UPDATE: "));

        // A missing path gives a 404, which is reported with the "Error in response" wording
        // rather than the timeout wording used for a closed port.
        new LegoIdGetRequest(handler, activity, service.url("/missing"), null, null).executeRequest();
        assertTrue(last("SignIn.OnGET_REQUEST_FAILED: ").startsWith("Error in response with message 404"));
        new LegoIdPostByteDataRequest(handler, activity, closedPortUrl(), null, null).executeRequest();
        assertTrue(last("SignIn.OnGENERIC_POST_REQUEST_FAILED: ").startsWith("Connection timed out with message "));
        LegoIdGetRequest cancelled = new LegoIdGetRequest(handler, activity, service.url("/echo"), null, null);
        cancelled.executeRequest();
        // Cancelling right after execution must still reach the cancel slot with the same fixed
        // text the direct callback sends.
        cancelled.cancelRequest();
        assertEquals("request cancelled", last("SignIn.OnCANCEL_GET_REQUEST: "));
    }

    @Test
    public void nullRepliesAndHiddenProgressAreHandled() throws Exception {
        // The one text every null reply produces, whichever request kind it belongs to.
        String failed = "The service provider could not process the request, please verify the endpoint or the arguments sent";
        // A null reply is routed to that request kind's FAILED slot, not to its UPDATE slot;
        // byte-data posts share the GENERIC_POST slots.
        handler.onLEGOIdGetComplete(null);
        handler.onLEGOIdPostRequestComplete(null);
        handler.onLEGOIdPostFilesComplete(null);
        handler.onLEGOIdPostByteDataComplete(null);
        // A progress update whose flag is false must log nothing, which is why the expected list
        // below holds only the four failure lines.
        handler.onLEGOIDGetRequestProgressUpdate(false, 40);
        handler.onLEGOIDPostRequestProgressUpdate(false, 40);
        assertEquals(List.of("SignIn.OnGET_REQUEST_FAILED: " + failed, "SignIn.OnPOST_REQUEST_FAILED: " + failed,
                "SignIn.OnPOST_FILE_REQUEST_FAILED: " + failed, "SignIn.OnGENERIC_POST_REQUEST_FAILED: " + failed), unity());
    }

    @Test
    public void everyEventReachesItsSlot() {
        // Each call below must produce exactly one line, in the same order as the expected list; a
        // missing, extra or reordered message fails the equality.
        handler.onLEGOIdLoginComplete("{\"UserId\":\"a\"}");
        // Load errors for a page put the error number and address into a fixed sentence.
        handler.onLEGOIdLoginLoadUrlErrorReceived(-2, "http://login");
        // SocketTimeout and HttpConnectionTimeout get the "Connection timed out" wording,
        // ResponseError gets "Error in response", whatever the slot.
        handler.onLEGOIdLoginConnectionError(ConnectionErrors.SocketTimeout, "slow");
        handler.onLEGOIdLoginDismissed();
        // The logout flag is sent as JSON with the value as a string, not as a bare boolean.
        handler.onLEGOIdLogOutComplete(true);
        handler.onLEGOIdLogOutRequestFailed(ConnectionErrors.ResponseError, "500");
        handler.onLEGOIdLogOutRequestCancelled(true);
        handler.onLEGOIdRegisterComplete();
        handler.onLEGOIdRegisterLoadUrlErrorReceived(-6, "http://register");
        handler.onLEGOIdRegisterDismissed();
        handler.onEndpointConfiguratorComplete();
        handler.onEndpointConfiguratorFailed("bad entries");
        handler.onEndpointConfiguratorRequestCancelled(true);
        handler.onEndpointConfiguratorRequestFailed(ConnectionErrors.HttpConnectionTimeout, "down");
        handler.onLEGOIdPostRequestComplete("ok".getBytes());
        handler.onLEGOIDPostRequestProgressUpdate(true, 50);
        handler.onLEGOIDPostRequestFailed(ConnectionErrors.ResponseError, "400");
        handler.onLEGOIDPostRequestCancelled(true);
        handler.onLEGOIdPostFilesComplete("ok".getBytes());
        handler.onLEGOIDPostFilesRequestProgressUpdate(true, 60);
        handler.onLEGOIDPostFilesRequestFailed(ConnectionErrors.SocketTimeout, "slow");
        handler.onLEGOIDPostFilesRequestCancelled(true);
        handler.onLEGOIDPostByteDataRequestCancelled(true);
        handler.onLEGOIdGenericWebviewComplete();
        handler.onLEGOIdGenericWebviewLoadUrlError(-2, "offline");
        handler.onLEGOIdGenericWebviewDismissed();
        handler.onLEGOIdGetTextsFailed("no texts");
        handler.onLEGOIdSessionIDComplete("session-1");
        handler.onLEGOIdSessionNoSessionID();
        handler.onLEGOICookiesComplete("LID1=1");
        handler.onLEGOIdCookiesNoCookieValue();
        // The boolean is sent as 1 or 0, as the two LEGAL_PARENTALGATE_COMPLETED lines show.
        handler.onParentalGateCompleted(true);
        handler.onParentalGateCompleted(false);
        handler.onParentalGateFailed();
        handler.onPrivacyPolicyDismissed();
        handler.onPrivacyPolicyFailed();
        handler.onCookiePolicyDismissed();
        handler.onCookiePolicyFailed();
        handler.onTermsOfUseDismissed();
        handler.onTermsOfUseFailed();
        handler.onEndpointEntriesAccountAPIComplete("https://account.example");

        // Events that carry no data still send a line ending in ": " with an empty payload, and
        // unrelated events can share a slot, such as the two LOG_IN_FAILED and two
        // SET_UP_ENDPOINT_FAILED lines.
        assertEquals(List.of(
                "SignIn.OnLOG_IN_JSON_UPDATE: {\"UserId\":\"a\"}",
                "SignIn.OnLOG_IN_FAILED: Browser error number -2 while trying to access http://login make sure the app has internet rights and your connection is working",
                "SignIn.OnLOG_IN_FAILED: Connection timed out with message slow",
                "SignIn.OnCANCEL_LOGIN: ",
                "SignIn.OnLOG_OUT_JSON_UPDATE: {\"Success\":\"true\"}",
                "SignIn.OnLOG_OUT_FAILED: Error in response with message 500",
                "SignIn.OnCANCEL_LOG_OUT: request cancelled",
                "SignIn.OnREGISTER_COMPLETE: ",
                "SignIn.OnREGISTER_PROCESS_FAILED: Browser error number -6 while trying to access http://register make sure the app has internet rights and your connection is working",
                "SignIn.OnCANCEL_REGISTER_PROCESS: ",
                "SignIn.OnSET_UP_ENDPOINT_COMPLETE: true",
                "SignIn.OnSET_UP_ENDPOINT_FAILED: bad entries",
                "SignIn.OnCANCEL_SET_UP_ENDPOINT: request cancelled",
                "SignIn.OnSET_UP_ENDPOINT_FAILED: Connection timed out with message down",
                "SignIn.OnPOST_REQUEST_UPDATE: b2s=\n",
                "SignIn.OnPOST_REQUEST_PROGRESS_UPDATE: 50",
                "SignIn.OnPOST_REQUEST_FAILED: Error in response with message 400",
                "SignIn.OnCANCEL_POST_REQUEST: request cancelled",
                "SignIn.OnPOST_FILE_REQUEST_UPDATE: b2s=\n",
                "SignIn.OnPOST_FILE_REQUEST_PROGRESS_UPDATE: 60",
                "SignIn.OnPOST_FILE_REQUEST_FAILED: Connection timed out with messages slow",
                "SignIn.OnCANCEL_POST_FILE_REQUEST: request cancelled",
                "SignIn.OnCANCEL_GENERIC_POST_REQUEST: request cancelled",
                "SignIn.OnGENERIC_WEB_VIEW_LOAD_COMPLETE: ",
                "SignIn.OnGENERIC_WEB_VIEW_ERROR: Connection timed out with messages offline and error code -2",
                "SignIn.OnGENERIC_WEB_VIEW_CLOSED: ",
                "SignIn.OnGET_TEXTS_FAILED: Connection timed out with messages no texts",
                "SignIn.OnSESSION_ID_UPDATE: session-1",
                "SignIn.OnNO_SESSION_ID: ",
                "SignIn.OnCOOKIES_UPDATE: LID1=1",
                "SignIn.OnNO_COOKIES: ",
                "SignIn.OnLEGAL_PARENTALGATE_COMPLETED: 1",
                "SignIn.OnLEGAL_PARENTALGATE_COMPLETED: 0",
                "SignIn.OnLEGAL_PARENTALGATE_FAILED: ",
                "SignIn.OnLEGAL_PRIVACYPOLICY_DISMISSED: ",
                "SignIn.OnLEGAL_PRIVACYPOLICY_FAILED: ",
                "SignIn.OnLEGAL_COOKIEPOLICY_DISMISSED: ",
                "SignIn.OnLEGAL_COOKIEPOLICY_FAILED: ",
                "SignIn.OnLEGAL_TERMSOFUSEOFLEGOAPPS_DISMISSED: ",
                "SignIn.OnLEGAL_TERMSOFUSEOFLEGOAPPS_FAILED: ",
                "SignIn.OnENDPOINT_ENTRIES_BASEPATH_ACCOUNTAPI: https://account.example"), unity());
    }

    @Test
    public void textsBecomeTwoLevelJson() throws Exception {
        // The outer map maps a group name to an inner map of key and text pairs; the reply becomes
        // a JSON object of JSON objects with the same shape.
        HashMap<String, Object> texts = new HashMap<>();
        HashMap<String, String> menu = new HashMap<>();
        menu.put("ok", "OK");
        menu.put("back", "Back");
        // A key with quotes and a value with a backslash and a newline check that the handler's
        // JSON escaping survives a parse back.
        menu.put("say \"hi\"", "C:\\\n");
        texts.put("menu", menu);
        // An empty group must still appear, as an empty object.
        texts.put("empty", new HashMap<String, String>());
        handler.onLEGOIdGetTextsComplete(texts);
        JSONObject json = new JSONObject(last("SignIn.OnGET_TEXTS_UPDATE: "));
        assertEquals("Back", json.getJSONObject("menu").getString("back"));
        assertEquals("OK", json.getJSONObject("menu").getString("ok"));
        assertEquals("C:\\\n", json.getJSONObject("menu").getString("say \"hi\""));
        assertEquals(0, json.getJSONObject("empty").length());

        // With no groups at all, the payload is exactly "{}".
        handler.onLEGOIdGetTextsComplete(new HashMap<>());
        assertEquals("{}", last("SignIn.OnGET_TEXTS_UPDATE: "));
    }
}
