/*
 * Relays the identity SDK's asynchronous listener callbacks to a Unity scene by turning each event
 * into a UnityPlayer.UnitySendMessage call. Every message goes to one GameObject, and the
 * receiving method name is looked up per event in a table indexed by CALLBACK_TYPES. That table is
 * filled by SetUpCallbackParameters, either directly or through the three-argument constructor,
 * and this has to happen before the SDK reports anything. Payloads travel as strings: text results
 * pass through unchanged, byte bodies are Base64 encoded, progress is sent as a decimal number,
 * and connection errors become readable sentences. The only request this class starts itself is
 * the current-user check, whose answer returns through the onCurrentUserRequest callbacks.
 */
package com.alnolin.android2unitywrapper;

import android.app.Activity;
import android.util.Base64;

import com.alnolin.android.sdk.HTTP.interfaces.IPostFilesRequest;
import com.alnolin.android.sdk.HTTP.interfaces.IPostRequest;
import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdCurrentUser;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdGetRequest;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdPostByteDataRequest;
import com.alnolin.android.sdk.legal.interfaces.ICookiePolicy;
import com.alnolin.android.sdk.legal.interfaces.IParentalGate;
import com.alnolin.android.sdk.legal.interfaces.IPrivacyPolicy;
import com.alnolin.android.sdk.legal.interfaces.ITermsOfUse;
import com.alnolin.android.api.legoid.LegoIdCurrentUser;
import com.alnolin.android.sdk.legoid.Interfaces.ICookies;
import com.alnolin.android.sdk.legoid.Interfaces.IEndpointConfigurator;
import com.alnolin.android.sdk.legoid.Interfaces.IEndpointEntries;
import com.alnolin.android.sdk.legoid.Interfaces.IGenericWebview;
import com.alnolin.android.sdk.legoid.Interfaces.ILogin;
import com.alnolin.android.sdk.legoid.Interfaces.ILogout;
import com.alnolin.android.sdk.legoid.Interfaces.IRegister;
import com.alnolin.android.sdk.legoid.Interfaces.ISessionID;
import com.alnolin.android.sdk.legoid.Interfaces.ITexts;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * A single instance can be registered for every listener interface listed here, so login,
 * registration, requests, webviews and legal screens all report through the same callbackObject
 * and callbacks table.
 */
public class LEGOIDEventHandler implements ILegoIdCurrentUser,
                                           IEndpointConfigurator,
                                           ILegoIdGetRequest,
                                           ILogin,
                                           IRegister,
                                           ILogout,
                                           ICookies,
                                           IPostRequest,
                                           IPostFilesRequest,
                                           IGenericWebview,
                                           ISessionID,
                                           ITexts,
                                           ILegoIdPostByteDataRequest,
                                           IParentalGate,
                                           IPrivacyPolicy,
                                           ICookiePolicy,
                                           ITermsOfUse,
                                           IEndpointEntries
                                           {
    /**
     * Name of the Unity GameObject that receives every message; it stays null until
     * SetUpCallbackParameters runs.
     */
    private String callbackObject;
    /**
     * Unity method names indexed by CALLBACK_TYPES ordinal, with TYPES serving as the count: if
     * TYPES has ordinal 40, slots 0 to 39 hold one name for each constant declared before it. A
     * constant declared after TYPES would index past the end.
     */
    private String[] callbacks = new String[CALLBACK_TYPES.TYPES.ordinal()];

    /**
     * Built once with this handler as its listener, so the result of every executeRequest call
     * comes back through the onCurrentUserRequest methods below.
     */
    private LegoIdCurrentUser currentUserRequest;


    /**
     * Leaves the target object and method names unset. SetUpCallbackParameters must run before the
     * SDK fires any callback, or null names are handed to UnitySendMessage.
     */
    public LEGOIDEventHandler(Activity parent)
    {
        currentUserRequest = new LegoIdCurrentUser(this, parent);
    }

    public LEGOIDEventHandler(Activity parent, String callbackObject, String[] callbackObjects)
    {
        // this(parent) runs first, so the LegoIdCurrentUser request exists before the callback names are
        // stored.
        this(parent);
        SetUpCallbackParameters(callbackObject, callbackObjects);
    }

    /**
     * Can be called again to point messages at another GameObject or at other method names; the
     * existing array is overwritten in place.
     */
    public void SetUpCallbackParameters(String callbackObject, String[] callbackObjects)
    {
        this.callbackObject = callbackObject;

        // Copies exactly TYPES.ordinal() names, in CALLBACK_TYPES declaration order, and ignores
        // any extra entries. A shorter array throws ArrayIndexOutOfBoundsException partway
        // through, after callbackObject and the first names have already been replaced; a null
        // array throws NullPointerException.
        for (int k=0; k < CALLBACK_TYPES.TYPES.ordinal(); k++)
        {
            this.callbacks[k] = callbackObjects[k];
        }
    }

    /// Calls LEGO iD and return the current status of the user
    public void IsUserAuthenticated()
    {
        // Nothing is returned here; this only starts the LegoIdCurrentUser request created in the
        // constructor.
        currentUserRequest.executeRequest();
    }

    /**
     * The SDK's JSON string is passed to the LOG_IN_JSON_UPDATE method unchanged.
     */
    @Override
    public void onLEGOIdLoginComplete(String jsonMessage)
    {
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LOG_IN_JSON_UPDATE.ordinal()], jsonMessage);
    }

    @Override
    public void onLEGOIdLoginLoadUrlErrorReceived(int error, String message)
    {
        // The numeric browser error and the message are embedded in one fixed sentence. For
        // example, error 5 with message m gives "Browser error number 5 while trying to access m
        // make sure ...".
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LOG_IN_FAILED.ordinal()], "Browser error number " + error + " while trying to access " + message + " make sure the app has internet rights and your connection is working");
    }

    @Override
    public void onLEGOIdLoginConnectionError(ConnectionErrors connectionErrors, String message)
    {
        // Only the three listed ConnectionErrors values produce a message; any other value falls
        // through, and Unity is never told. A null value makes the switch throw
        // NullPointerException. The other failure switches in this class behave the same way.
        switch (connectionErrors)
        {
            // Connection timeouts and socket timeouts reach Unity with the same wording, so Unity
            // cannot tell them apart from the text.
            case HttpConnectionTimeout:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LOG_IN_FAILED.ordinal()], "Connection timed out with message " + message);
                break;

            case ResponseError:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LOG_IN_FAILED.ordinal()], "Error in response with message " + message);
                break;

            case SocketTimeout:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LOG_IN_FAILED.ordinal()], "Connection timed out with message " + message);
                break;
        }
    }

    /**
     * The dismissal carries no data, so an empty string is sent and only the CANCEL_LOGIN method
     * name tells Unity what happened.
     */
    @Override
    public void onLEGOIdLoginDismissed()
    {
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.CANCEL_LOGIN.ordinal()], "");
    }

    @Override
    public void onLEGOIdLogOutComplete(boolean res)
    {
        // The boolean is written as a quoted string, so res true yields {"Success":"true"}, and
        // Unity has to compare text rather than read a JSON boolean.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LOG_OUT_JSON_UPDATE.ordinal()], "{\"Success\":\""+res+"\"}");
    }

    /**
     * Uses the same three-way mapping as login failures, but routes to LOG_OUT_FAILED.
     */
    @Override
    public void onLEGOIdLogOutRequestFailed(ConnectionErrors connectionErrors, String message)
    {
        switch (connectionErrors)
        {
            case HttpConnectionTimeout:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LOG_OUT_FAILED.ordinal()], "Connection timed out with message" + message);
                break;

            case ResponseError:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LOG_OUT_FAILED.ordinal()], "Error in response with message " + message);
                break;

            case SocketTimeout:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LOG_OUT_FAILED.ordinal()], "Connection timed out with message " + message);
                break;
        }
    }

    /**
     * The success flag is ignored, and Unity always receives the fixed text "request cancelled";
     * every other cancellation callback here does the same.
     */
    @Override
    public void onLEGOIdLogOutRequestCancelled(Boolean success)
    {
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.CANCEL_LOG_OUT.ordinal()], "request cancelled");
    }


    /**
     * Registration success carries no payload, so the method name alone signals completion.
     */
    @Override
    public void onLEGOIdRegisterComplete()
    {
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.REGISTER_COMPLETE.ordinal()], "");
    }

    /**
     * Uses the same sentence as the login load error, but routes to REGISTER_PROCESS_FAILED.
     */
    @Override
    public void onLEGOIdRegisterLoadUrlErrorReceived(int error, String message)
    {
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.REGISTER_PROCESS_FAILED.ordinal()], "Browser error number " + error + " while trying to access " + message + " make sure the app has internet rights and your connection is working");
    }

    @Override
    public void onLEGOIdRegisterDismissed()
    {
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.CANCEL_REGISTER_PROCESS.ordinal()], "");
    }

    /**
     * As with the other cancellations, the flag is dropped and a fixed text is sent.
     */
    @Override
    public void onLEGOIDGetRequestCancelled(Boolean success)
    {
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.CANCEL_GET_REQUEST.ordinal()], "request cancelled");
    }

    /**
     * The three handled error kinds all go to GET_REQUEST_FAILED; any other kind sends nothing.
     */
    @Override
    public void onLEGOIDGetRequestFailed(ConnectionErrors connectionErrors, String message)
    {
        switch (connectionErrors)
        {
            case HttpConnectionTimeout:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.GET_REQUEST_FAILED.ordinal()], "Connection timed out with message " + message);
                break;

            case ResponseError:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.GET_REQUEST_FAILED.ordinal()], "Error in response with message " + message);
                break;

            case SocketTimeout:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.GET_REQUEST_FAILED.ordinal()], "Connection timed out with messages " + message);
                break;
        }
    }

    @Override
    public void onLEGOIDGetRequestProgressUpdate(Boolean isProgressAvailable, int progressInPercent)
    {
        // Progress is forwarded only when the SDK says it is available, and is sent as a decimal
        // string, so 42 becomes "42". A null Boolean throws NullPointerException on unboxing.
        if (isProgressAvailable) { UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.GET_REQUEST_PROGRESS_UPDATE.ordinal()], "" + progressInPercent); }
    }

    @Override
    public void onLEGOIdGetComplete(byte[] data)
    {
        // UnitySendMessage carries only strings, so the body is Base64 encoded. With
        // Base64.DEFAULT the output is wrapped with newlines and ends with one, so 3 input bytes
        // give 4 characters plus a newline, and the Unity decoder must accept line breaks. A null
        // body is reported on the failure method rather than as an empty success.
        if (data != null) { UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.GET_REQUEST_UPDATE.ordinal()], Base64.encodeToString(data, Base64.DEFAULT)); }
        else { UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.GET_REQUEST_FAILED.ordinal()], "The service provider could not process the request, please verify the endpoint or the arguments sent"); }
    }

    /**
     * Sends the literal "true" as a fixed success marker.
     */
    @Override
    public void onEndpointConfiguratorComplete() {
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.SET_UP_ENDPOINT_COMPLETE.ordinal()], "true");
    }

    /**
     * The SDK message is passed through unchanged, unlike the request-failure path below, which
     * adds a prefix.
     */
    @Override
    public void onEndpointConfiguratorFailed(String message) {
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.SET_UP_ENDPOINT_FAILED.ordinal()], message);
    }

    /**
     * The flag is dropped, and the fixed text goes to CANCEL_SET_UP_ENDPOINT.
     */
    @Override
    public void onEndpointConfiguratorRequestCancelled(Boolean success) {
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.CANCEL_SET_UP_ENDPOINT.ordinal()], "request cancelled");
    }

    /**
     * Both configurator failure paths share SET_UP_ENDPOINT_FAILED, so Unity has one failure
     * method whatever the cause.
     */
    @Override
    public void onEndpointConfiguratorRequestFailed(ConnectionErrors connectionErrors, String message) {

        switch (connectionErrors)
        {
            case HttpConnectionTimeout:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.SET_UP_ENDPOINT_FAILED.ordinal()], "Connection timed out with message " + message);
                break;

            case ResponseError:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.SET_UP_ENDPOINT_FAILED.ordinal()], "Error in response with message " + message);
                break;

            case SocketTimeout:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.SET_UP_ENDPOINT_FAILED.ordinal()], "Connection timed out with messages " + message);
                break;
        }
    }


    /**
     * This cancellation ends an IsUserAuthenticated round trip without a result.
     */
    @Override
    public void onCurrentUserRequestCancelled(Boolean success)
    {
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.CANCEL_CURRENT_USER.ordinal()], "request cancelled");
    }

    /**
     * Ends the IsUserAuthenticated round trip: the result string from LegoIdCurrentUser goes to
     * the CURRENT_USER method as it is.
     */
    @Override
    public void onCurrentUserRequestComplete(String result)
    {
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.CURRENT_USER.ordinal()], result);
    }

    /**
     * Current-user failures use the same three-way mapping, sent to CURRENT_USER_FAILED.
     */
    @Override
    public void onCurrentUserRequestFailed(ConnectionErrors connectionErrors, String message)
    {
        switch (connectionErrors)
        {
            case HttpConnectionTimeout:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.CURRENT_USER_FAILED.ordinal()], "Connection timed out with message " + message);
                break;

            case ResponseError:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.CURRENT_USER_FAILED.ordinal()], "Error in response with message " + message);
                break;

            case SocketTimeout:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.CURRENT_USER_FAILED.ordinal()], "Connection timed out with messages " + message);
                break;
        }
    }


    /**
     * Cancellation for POST requests; the flag is dropped as elsewhere.
     */
    @Override
    public void onLEGOIDPostRequestCancelled(Boolean success)
    {
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.CANCEL_POST_REQUEST.ordinal()], "request cancelled");
    }

    /**
     * POST failures use the shared three-way mapping and go to POST_REQUEST_FAILED.
     */
    @Override
    public void onLEGOIDPostRequestFailed(ConnectionErrors connectionErrors, String message)
    {
        switch (connectionErrors)
        {
            case HttpConnectionTimeout:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.POST_REQUEST_FAILED.ordinal()], "Connection timed out with message " + message);
                break;

            case ResponseError:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.POST_REQUEST_FAILED.ordinal()], "Error in response with message " + message);
                break;

            case SocketTimeout:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.POST_REQUEST_FAILED.ordinal()], "Connection timed out with messages " + message);
                break;
        }
    }

    /**
     * Forwards progress only when available, as a decimal string, like the GET variant.
     */
    @Override
    public void onLEGOIDPostRequestProgressUpdate(Boolean isProgressAvailable, int progressInPercent)
    {
        if (isProgressAvailable) { UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.POST_REQUEST_PROGRESS_UPDATE.ordinal()], "" + progressInPercent); }
    }

    @Override
    public void onLEGOIdPostRequestComplete(byte[] data)
    {
        // Encodes the body the same way as the GET handler, and a null body goes to
        // POST_REQUEST_FAILED.
        if (data != null) { UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.POST_REQUEST_UPDATE.ordinal()], Base64.encodeToString(data, Base64.DEFAULT)); }
        else { UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.POST_REQUEST_FAILED.ordinal()], "The service provider could not process the request, please verify the endpoint or the arguments sent"); }
    }


    /**
     * Cancellation for file uploads, sent to CANCEL_POST_FILE_REQUEST.
     */
    @Override
    public void onLEGOIDPostFilesRequestCancelled(Boolean success)
    {
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.CANCEL_POST_FILE_REQUEST.ordinal()], "request cancelled");
    }

    /**
     * File-upload failures use the same mapping, sent to POST_FILE_REQUEST_FAILED.
     */
    @Override
    public void onLEGOIDPostFilesRequestFailed(ConnectionErrors connectionErrors, String message)
    {
        switch (connectionErrors)
        {
            case HttpConnectionTimeout:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.POST_FILE_REQUEST_FAILED.ordinal()], "Connection timed out with message " + message);
                break;
            case ResponseError:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.POST_FILE_REQUEST_FAILED.ordinal()], "Error in response with message " + message);
                break;
            case SocketTimeout:
                UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.POST_FILE_REQUEST_FAILED.ordinal()], "Connection timed out with messages " + message);
                break;
        }
    }

    /**
     * Upload progress is sent as a decimal string, and only when available.
     */
    @Override
    public void onLEGOIDPostFilesRequestProgressUpdate(Boolean isProgressAvailable, int progressInPercent)
    {
        if (isProgressAvailable) { UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.POST_FILE_REQUEST_PROGRESS_UPDATE.ordinal()], "" + progressInPercent); }
    }

    @Override
    public void onLEGOIdPostFilesComplete(byte[] data)
    {
        // The null check comes first here, but the result matches the other byte handlers: failure
        // text for null, Base64 otherwise.
        if (data == null) { UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.POST_FILE_REQUEST_FAILED.ordinal()], "The service provider could not process the request, please verify the endpoint or the arguments sent"); }
        else { UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.POST_FILE_REQUEST_UPDATE.ordinal()], Base64.encodeToString(data, Base64.DEFAULT)); }
    }

    /**
     * Byte-data POST cancellations go to the GENERIC method names rather than the POST ones.
     */
    @Override
    public void onLEGOIDPostByteDataRequestCancelled(Boolean success) {
        UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.CANCEL_GENERIC_POST_REQUEST.ordinal()], "request cancelled");
    }

    /**
     * Byte-data failures use the shared mapping, sent to GENERIC_POST_REQUEST_FAILED.
     */
    @Override
    public void onLEGOIDPostByteDataRequestFailed(ConnectionErrors connectionErrors, String message) {
        switch (connectionErrors) {
            case HttpConnectionTimeout:
                UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GENERIC_POST_REQUEST_FAILED.ordinal()], "Connection timed out with message " + message);
                break;

            case ResponseError:
                UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GENERIC_POST_REQUEST_FAILED.ordinal()], "Error in response with message " + message);
                break;

            case SocketTimeout:
                UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GENERIC_POST_REQUEST_FAILED.ordinal()], "Connection timed out with messages " + message);
                break;
        }
    }

    /**
     * Progress for byte-data POSTs is sent as a decimal string, and only when available.
     */
    @Override
    public void onLEGOIDPostByteDataProgressUpdate(Boolean isProgressAvailable, int progressInPercent) {
        if (isProgressAvailable) { UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GENERIC_POST_PROGRESS_UPDATE.ordinal()], "" + progressInPercent); }
    }

    @Override
    public void onLEGOIdPostByteDataComplete(byte[] data) {
        // Sends the failure text when no body arrived, and otherwise sends Base64 text to
        // GENERIC_POST_REQUEST_UPDATE.
        if (data == null) { UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GENERIC_POST_REQUEST_FAILED.ordinal()], "The service provider could not process the request, please verify the endpoint or the arguments sent"); }
        else { UnityPlayer.UnitySendMessage(callbackObject, callbacks[CALLBACK_TYPES.GENERIC_POST_REQUEST_UPDATE.ordinal()], Base64.encodeToString(data, Base64.DEFAULT)); }
    }


    // IGenericWebview methods
    @Override
    public void onLEGOIdGenericWebviewComplete() {
        // A webview load carries no data, so an empty string is sent.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.GENERIC_WEB_VIEW_LOAD_COMPLETE.ordinal()], "");
    }

    @Override
    public void onLEGOIdGenericWebviewLoadUrlError(int error, String message) {
        // Both the message and the numeric error code are embedded in the text, since
        // UnitySendMessage takes a single string.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.GENERIC_WEB_VIEW_ERROR.ordinal()], "Connection timed out with messages " + message + " and error code " + error);
    }

    @Override
    public void onLEGOIdGenericWebviewDismissed() {
        // An empty payload is sent, and the GENERIC_WEB_VIEW_CLOSED method name alone signals that
        // the webview was closed.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.GENERIC_WEB_VIEW_CLOSED.ordinal()], "");
    }



    // Get Texts
    @Override
    public void onLEGOIdGetTextsFailed(String message) {
        // Only a message arrives here, and it is prefixed before being sent to GET_TEXTS_FAILED.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.GET_TEXTS_FAILED.ordinal()], "Connection timed out with messages " + message);
    }

    /**
     * Each outer value must be a HashMap with String keys and values; a non-HashMap value throws
     * ClassCastException at the cast, and a non-String inner entry throws when it is quoted. Both
     * levels follow HashMap iteration order, so the key order in the JSON is not fixed.
     */
    @Override
    public void onLEGOIdGetTextsComplete(HashMap<String, Object> data) {
        // Builds the JSON by hand, one string at a time. For example, an outer key "menu" holding
        // {"ok" -> "OK"} produces {"menu":{"ok":"OK"}} once the commas are trimmed.
        String json = "{";
        for(Map.Entry<String, Object> pairs: data.entrySet())
        {
            // JSONObject.quote wraps the key in quotes and escapes quotes, backslashes and control
            // characters, so unusual keys still give valid JSON.
            json += JSONObject.quote(pairs.getKey()) + ":{";

            Set values = ((HashMap)pairs.getValue()).entrySet();

            for(Map.Entry<String, String> subPair: ((Set<Map.Entry<String, String>>)values))
            {
                // Every pair is followed by a comma, and the check below removes the last one.
                json += JSONObject.quote(subPair.getKey()) + ":" + JSONObject.quote(subPair.getValue()) + ",";
            }
            // drop the trailing comma, if any entry was written
            if (json.endsWith(",")) {
                json = json.substring(0, json.length() - 1);
            }

            // Each group is also closed with a comma. An empty group leaves json ending in "{", so
            // nothing is trimmed and the group becomes {}.
            json += "},";
        }
        // Removes the comma after the last group; an empty outer map never adds one, so the result
        // is just {}.
        if (json.endsWith(",")) {
            json = json.substring(0, json.length() - 1);
        }
        json += "}";

        // Sends the assembled text as a single string to GET_TEXTS_UPDATE.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.GET_TEXTS_UPDATE.ordinal()], json);
    }


    // ISession Methods
    @Override
    public void onLEGOIdSessionIDComplete(String data) {
        // The session ID string is forwarded unchanged.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.SESSION_ID_UPDATE.ordinal()], data);
    }

    @Override
    public void onLEGOIdSessionNoSessionID() {
        // Having no session is reported through its own method with an empty payload, rather than
        // as an empty ID.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.NO_SESSION_ID.ordinal()], "");
    }


    // ICookie Methods
    @Override
    public void onLEGOICookiesComplete(String cookies) {
        // The cookie string is forwarded unchanged.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.COOKIES_UPDATE.ordinal()], cookies);
    }

    @Override
    public void onLEGOIdCookiesNoCookieValue() {
        // A missing cookie value gets its own method with an empty payload, so Unity does not have
        // to test for an empty string.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.NO_COOKIES.ordinal()], "");
    }



    // LEGALAPI Methods
    //IParentalGate
    public  void onParentalGateCompleted(Boolean success){
        // The Boolean becomes "1" or "0" on the same method; a null value throws
        // NullPointerException on unboxing.
        if (success){
            UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LEGAL_PARENTALGATE_COMPLETED.ordinal()], "1");
        } else {
            UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LEGAL_PARENTALGATE_COMPLETED.ordinal()], "0");
        }
    }
    public  void onParentalGateFailed(){
        // Failure carries no detail, so the method name is the whole signal.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LEGAL_PARENTALGATE_FAILED.ordinal()], "");
    }

    //IPrivacyPolicy
    public  void onPrivacyPolicyDismissed(){
        // Dismissal of the privacy policy screen, sent with an empty payload.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LEGAL_PRIVACYPOLICY_DISMISSED.ordinal()], "");
    }

    public  void onPrivacyPolicyFailed(){
        // Privacy policy failure, sent with no detail text.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LEGAL_PRIVACYPOLICY_FAILED.ordinal()], "");
    }

    //ICookiePolicy
    public  void onCookiePolicyDismissed(){
        // Cookie policy dismissal, sent with an empty payload.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LEGAL_COOKIEPOLICY_DISMISSED.ordinal()], "");
    }

    public  void onCookiePolicyFailed(){
        // Cookie policy failure, sent with no detail text.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LEGAL_COOKIEPOLICY_FAILED.ordinal()], "");
    }

    //ITermsOfUse
    public  void onTermsOfUseDismissed(){
        // Terms-of-use dismissal, sent with an empty payload.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LEGAL_TERMSOFUSEOFLEGOAPPS_DISMISSED.ordinal()], "");
    }

    public  void onTermsOfUseFailed(){
        // Terms-of-use failure, sent with no detail text.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.LEGAL_TERMSOFUSEOFLEGOAPPS_FAILED.ordinal()], "");
    }


    @Override
    public void onEndpointEntriesAccountAPIComplete(String values) {
        // The values string is forwarded to the ENDPOINT_ENTRIES_BASEPATH_ACCOUNTAPI method
        // unchanged.
        UnityPlayer.UnitySendMessage(this.callbackObject, callbacks[CALLBACK_TYPES.ENDPOINT_ENTRIES_BASEPATH_ACCOUNTAPI.ordinal()], values);
    }
}
