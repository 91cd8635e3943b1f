/*
 * Runs the survey, sign-in and storage plug-in entry points one after another inside a Robolectric
 * activity, against services from the standin package, and prints what each gives back. The survey
 * section configures its service, drives UnityBridge until an invitation dialog appears, accepts
 * it and reads the survey page's URL. The sign-in section fills the shared endpoint and cookie
 * singletons and sets session cookies before LEGOIDEventHandler asks whether the user is signed
 * in, then prints the messages logged under the tag "Unity". Each service is stopped before the
 * next section starts, and waitFor is the only wait.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.legoid.LegoIdEndpointEntries;
import com.alnolin.android2unitywrapper.CALLBACK_TYPES;
import com.alnolin.android2unitywrapper.LEGOIDEventHandler;
import com.syvebex.iperceptionssdk.R;
import com.syvebex.iperceptionssdk.UnityBridge;
import com.welsavan.androidstorage.AndroidPermissionGranter;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.SignInService;
import standin.SurveyService;

/**
 * Plays Unity's part with the three plug-ins, under Robolectric (the Android host here), against
 * the stand-ins in stubs/, and prints what comes back. Not a test: the README runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Polls the condition at most 500 times with a 20 ms sleep each time, so it waits roughly 10 s
     * plus idle time at most. Each pass idles the Robolectric main looper so that callbacks posted
     * from background work run on this thread. On timeout it returns without an error and the
     * caller carries on.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void playUnity() throws Exception {
        // setup() takes the activity through its create, start and resume calls, so it can act as
        // the Context and host for the dialogs below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Survey SDK, through UnityBridge
        SurveyService surveys = new SurveyService().asProxy();
        // The status reply carries this same service's data URL under "DataUrl". The invite list
        // holds one project whose single trigger condition names the variable "level", the same
        // key passed to AddTriggers below.
        surveys.replyToStatus("{\"DataUrl\":\"" + surveys.dataUrl() + "\"}").serveInvites("{\"Invites\":[{\"ProjectId\":11,"
                + "\"TemplateId\":1,\"ReInviteProject\":30,\"ReInviteOtherProject\":7,\"ProjectInviteTriggers\":[{\"Id\":1,"
                + "\"InviteTypeId\":2,\"IsActive\":true,\"MobileRate\":100,\"TabletRate\":100,\"LanguageId\":3,"
                + "\"ProjectInviteTriggerConditions\":[{\"ConditionOperationId\":9,\"Value\":\"4\",\"IsAnd\":false,"
                + "\"ConditionVariable\":{\"Value\":\"level\"}}]}]}]}");
        // The popup texts and the context are set on the bridge before syveBexInit and the trigger
        // calls that follow.
        UnityBridge bridge = new UnityBridge();
        bridge.setContext(activity);
        bridge.syveBexSetInvitationPopUp("We value your opinion", "Would you take a short survey?", "Yes", "No thanks");
        bridge.syveBexInit("example-token");
        bridge.InitTriggers();
        bridge.AddTriggers("level", "5");
        bridge.iPerceptionTriggerEvent(activity);
        // The dialog is shown from work that finishes later, so this waits until Robolectric has
        // recorded an alert dialog before reading it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog invitation = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Invitation: " + shadowOf(invitation).getTitle() + " / " + shadowOf(invitation).getMessage() + " ["
                + invitation.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
                + invitation.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        // Accepting the invitation opens a further dialog. Idling the main looper runs the click's
        // posted work before the latest dialog is searched for the web view.
        invitation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView survey = ShadowDialog.getLatestDialog().findViewById(R.id.syvebex_webview);
        System.out.println("Survey page: " + shadowOf(survey).getLastLoadedUrl());
        surveys.stop();

        // Sign-in, through LEGOIDEventHandler
        SignInService signIn = new SignInService();
        // Only the "CurrentUserEndpoint" entry is filled here, pointing at the service's
        // /currentuser path.
        HashMap<String, String> endpoints = new HashMap<>();
        endpoints.put("CurrentUserEndpoint", signIn.url("/currentuser"));
        HashMap<String, String> cookieNames = new HashMap<>();
        cookieNames.put("LID1CookieName", "LID1");
        cookieNames.put("SessionIdentityCookieName", "SessionIdentity");
        cookieNames.put("SessionVersionCookieName", "SessionVersion");
        LegoIdEndpointEntries.getInstance().setResourcesHashMap(endpoints);
        LegoIdEndpointEntries.getInstance().setCookiesHashMap(cookieNames);
        // Endpoint entries and the ready flag live in process-wide singletons, so they must be set
        // before LEGOIDEventHandler makes any request.
        CoreSettings.getInstance().setEndpointReady(true);
        // Both cookies go to the endpoint URL so that they are sent with the current-user request.
        // The sign-in test shows that the number after "SessionVersion" in the cookie name, 2
        // here, comes back as the session version.
        CookieManager.getInstance().setCookie(signIn.url("/currentuser"), "SessionIdentity=5f1c2a9e-0b7d-4e21-9c3a-7d2e8b6f4a10");
        CookieManager.getInstance().setCookie(signIn.url("/currentuser"), "SessionVersion2=signed");
        // Sized by the ordinal of CALLBACK_TYPES.TYPES, so it names every constant declared before
        // TYPES. For example, the constant at ordinal 0 with name X gets "On_X".
        String[] methods = new String[CALLBACK_TYPES.TYPES.ordinal()];
        for (int i = 0; i < methods.length; i++)
            methods[i] = "On_" + CALLBACK_TYPES.values()[i].name();
        LEGOIDEventHandler legoId = new LEGOIDEventHandler(activity, "SignIn", methods);
        legoId.IsUserAuthenticated();
        // The reply reaches the example only as log lines under the tag "Unity", so it waits for
        // the first such line and then prints all of them.
        waitFor(() -> !ShadowLog.getLogsForTag("Unity").isEmpty());
        for (ShadowLog.LogItem message : ShadowLog.getLogsForTag("Unity"))
            System.out.println("To Unity: " + message.msg);
        signIn.stop();

        // Storage and permissions, through AndroidPermissionGranter
        System.out.println("Internal storage: " + AndroidPermissionGranter.GetInternalStoragePath(activity));
        System.out.println("External storage: " + AndroidPermissionGranter.GetExternalStoragePath(activity));
        // The integer picks the permission to ask about; the printed label shows which one each
        // call stands for.
        System.out.println("Storage permission status: " + AndroidPermissionGranter.GetSpecificPermissionStatus(activity, 0));
        System.out.println("Camera permission status: " + AndroidPermissionGranter.GetSpecificPermissionStatus(activity, 1));
    }
}
