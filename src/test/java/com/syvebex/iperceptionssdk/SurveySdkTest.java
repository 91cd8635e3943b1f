/*
 * Drives syveBexSDK end to end under Robolectric, with a local SurveyService standing in as HTTP
 * proxy so every network call the SDK makes is recorded in service.requests. setUp clears the
 * SDK's static instance by reflection, so each test starts uninitialised, and sets the invitation
 * texts through UnityBridge. A test calls init, then triggerEvent with a variable table. The SDK
 * either loads triggers from the service, on the first event of a day, or evaluates those already
 * stored in the "syveBex" preferences. A fired survey shows an invitation dialog; Yes leads to a
 * notification and a floating "Survey" button, or straight to the survey WebView dialog. Helpers
 * read back dialogs, window views, notifications and preference keys.
 */
package com.syvebex.iperceptionssdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.SurveyService;

@RunWith(RobolectricTestRunner.class)
public class SurveySdkTest {
    /**
     * Project 11 with one trigger at full mobile and tablet rate whose single condition is on
     * "level" and "5"; the later tests show it fires for level 5 and not for level 4.
     */
    static final String SURVEY = project(11, 1, trigger(1, 100, 100, cond(1, "level", "5", false)));
    /**
     * Differs from SURVEY in its ids, its template and its zero rates; the comment-card test shows
     * it gives a "Feedback" button and no invitation.
     */
    static final String COMMENT_CARD = project(21, -10, trigger(2, 0, 0, cond(1, "level", "5", false)));
    /**
     * The pattern dates are written in under the preference keys; storeTriggers and the ten-day
     * test write dates in this form so the SDK can read them back.
     */
    static final SimpleDateFormat DATES = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    Activity activity;
    SurveyService service;
    /**
     * Shared by every test as the triggerEvent variables; setUp sets level to 5 so SURVEY's
     * condition holds unless a test changes it.
     */
    Hashtable<String, String> variables = new Hashtable<>();

    /**
     * Builds one condition object; the values go into the JSON unescaped, so callers pass plain
     * words.
     */
    static String cond(int operation, String name, String value, boolean isAnd) {
        return "{\"ConditionOperationId\":" + operation + ",\"Value\":\"" + value + "\",\"IsAnd\":" + isAnd
                + ",\"ConditionVariable\":{\"Value\":\"" + name + "\"}}";
    }

    /**
     * Builds an active trigger with invite type 2 and language 3; that language value reappears as
     * lid=3 in the survey URLs checked later.
     */
    static String trigger(int id, double mobileRate, double tabletRate, String... conditions) {
        return "{\"Id\":" + id + ",\"InviteTypeId\":2,\"IsActive\":true,\"MobileRate\":" + mobileRate + ",\"TabletRate\":"
                + tabletRate + ",\"LanguageId\":3,\"ProjectInviteTriggerConditions\":[" + String.join(",", conditions) + "]}";
    }

    /**
     * Both re-invite counts are 0 in every project these tests build.
     */
    static String project(int id, int templateId, String... triggers) {
        return "{\"ProjectId\":" + id + ",\"TemplateId\":" + templateId + ",\"ReInviteProject\":0,\"ReInviteOtherProject\":0,"
                + "\"ProjectInviteTriggers\":[" + String.join(",", triggers) + "]}";
    }

    /**
     * Wraps projects in the "Invites" array, the shape used both in the stored triggers and in the
     * service replies.
     */
    static String invites(String... projects) {
        return "{\"Invites\":[" + String.join(",", projects) + "]}";
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to ten seconds, then fails with "timed out", so a hung background request
        // fails the test instead of blocking it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Idling the main looper on each pass runs whatever the SDK's background work posted
            // back, such as showing the invitation.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the calls print on System.out. */
    static String printedBy(Runnable calls) {
        // Keeps the real stream so the finally block can restore it even when one of the calls
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush on, so each println is in the buffer when it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            calls.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Before
    public void setUp() throws Exception {
        // The SDK keeps one static instance; setting it to null gives every test an uninitialised
        // SDK, which callsBeforeInitOnlyLog depends on.
        Field instance = syveBexSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As a proxy the service sees absolute request lines for http, and only a CONNECT line for
        // https.
        service = new SurveyService().asProxy();
        // Sets the invitation title, message and button texts that
        // aFiredSurveyShowsTheInvitationAndRemembersIt checks.
        new UnityBridge().syveBexSetInvitationPopUp("Title", "Take our survey?", "Sure", "Later");
        variables.put("level", "5");
    }

    @After
    public void tearDown() throws Exception {
        service.stop();
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this is the file every stored key in these tests lives in.
        return activity.getSharedPreferences("syveBex", 0);
    }

    void storeTriggers(String json) {
        // Writing today's load date with the triggers makes the SDK treat them as already loaded
        // today, so triggerEvent evaluates them and sends no request; commit is synchronous, so
        // they are there before the next call.
        prefs().edit().putString("syveBex_JsonTriggers", json).putString("syveBex_LastLoadTriggersDate", DATES.format(new Date())).commit();
    }

    AlertDialog invitation() {
        // Null until a dialog is shown; tests that expect several invitations reset the shadow
        // between them.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void answer(int button) {
        invitation().getButton(button).performClick();
        // Idling lets any work the click posted, such as the toast or the button, finish before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View button(String word) {
        // Searches every view added through the window manager for a TextView with the given text;
        // null means no such button is on screen.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views)
            if (view instanceof TextView && word.equals(((TextView) view).getText().toString()))
                return view;
        return null;
    }

    int gravity(View view) {
        // The gravity of the button's window, which is how the icon position shows up.
        return ((WindowManager.LayoutParams) view.getLayoutParams()).gravity;
    }

    Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Null when nothing has been posted, so tests can assert that no notification exists.
        return all.isEmpty() ? null : all.get(0);
    }

    WebView surveyPage() {
        // The survey page is the WebView inside the most recent dialog, found by its resource id.
        return ShadowDialog.getLatestDialog().findViewById(R.id.syvebex_webview);
    }

    /** Fires the survey from stored triggers and answers the invitation with Yes. */
    void acceptSurvey() {
        // The triggers are stored with today's date, so this path fires SURVEY without a network
        // request and leaves the accepted state for the test to inspect.
        syveBexSDK.init("token-1");
        storeTriggers(invites(SURVEY));
        syveBexSDK.triggerEvent(variables, activity);
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void initSendsTheTokenAndVersionHeaders() throws Exception {
        syveBexSDK.init("token-1");
        // With no triggers stored, the first event starts a request to the status endpoint, and
        // that first request is the one inspected.
        syveBexSDK.triggerEvent(variables, activity);
        await(() -> !service.requests.isEmpty());

        SurveyService.Request request = service.requests.get(0);
        // The request line is absolute because the service is a proxy.
        assertEquals("GET http://api.survey-vendor.example/ServicesStatus HTTP/1.1", request.line);
        assertEquals("application/json", request.headers.get("Accept"));
        assertEquals("application/json; charset=UTF-8", request.headers.get("Content-Type"));
        assertEquals("token-1", request.headers.get("SecurityToken"));
        // The Version header is checked here as a fixed string, while getSdkVersion is checked
        // only against SdkVersion's own fields.
        assertEquals("InApp-Android-SDK-2.1.0", request.headers.get("Version"));
        assertEquals(SdkVersion.NAME + "-" + SdkVersion.BUILD, syveBexSDK.getSdkVersion());
    }

    @Test
    public void firstEventOfTheDayLoadsTheTriggersThroughTheDataUrl() throws Exception {
        // The status reply names a data URL and the service serves SURVEY there, so the SDK makes
        // two requests before it can show the invitation.
        service.replyToStatus("{\"DataUrl\":\"" + service.dataUrl() + "\"}").serveInvites(invites(SURVEY));
        syveBexSDK.init("token-1");
        syveBexSDK.triggerEvent(variables, activity);
        await(() -> invitation() != null);

        assertEquals("GET " + service.dataUrl() + " HTTP/1.1", service.requests.get(1).line);
        // Compared in JSONObject's own serialisation, so only the content has to match, not the
        // spacing of the reply.
        assertEquals(new JSONObject(invites(SURVEY)).toString(), prefs().getString("syveBex_JsonTriggers", ""));
        assertTrue(prefs().contains("syveBex_LastLoadTriggersDate"));
    }

    @Test
    public void eachReplyShapeLeadsToItsNextStep() throws Exception {
        syveBexSDK.init("token-1");
        // the live flag asks the API (https, so the proxy sees a CONNECT) for the triggers
        service.replyToStatus("{\"IsCollectionEvoLive\": true}");
        // A true IsCollectionEvoLive makes a second request over https, which the proxy sees only
        // as a CONNECT on port 443.
        syveBexSDK.triggerEvent(variables, activity);
        await(() -> service.requests.size() == 2);
        assertEquals("CONNECT api.syvebex.com:443 HTTP/1.1", service.requests.get(1).line);

        // invites given straight, with and without the script prefix, are evaluated
        for (String reply : new String[] {invites(SURVEY), "var ipDef = " + invites(SURVEY)}) {
            // Clearing the cache removes the stored triggers and load date, so each round goes
            // back to the status endpoint.
            syveBexSDK.clearCache(activity);
            // Without the reset, the previous round's dialog would satisfy the await at once.
            ShadowAlertDialog.reset();
            service.replyToStatus(reply);
            syveBexSDK.triggerEvent(variables, activity);
            await(() -> invitation() != null);
        }

        // a bad data URL, a false flag, an empty and a broken reply lead nowhere, with no crash
        List<Throwable> crashes = new java.util.ArrayList<>();
        // Errors on the SDK's background threads would not fail the test themselves; collecting
        // them here lets the final check prove none happened.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        for (String reply : new String[] {"{\"DataUrl\":\"httpx://x\"}", "{\"IsCollectionEvoLive\": false}", "", "{broken"}) {
            syveBexSDK.clearCache(activity);
            ShadowAlertDialog.reset();
            // Cleared so the count below counts only this round's requests.
            service.requests.clear();
            service.replyToStatus(reply);
            syveBexSDK.triggerEvent(variables, activity);
            await(() -> service.requests.size() == 1);
            // The pause and idle give any unwanted second request or invitation time to appear
            // before the checks.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one request: none of these replies may lead to a follow-up request.
            assertEquals(1, service.requests.size());
            assertNull(invitation());
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals("[]", crashes.toString());
        // At least one of the bad replies must have logged the parse failure; this checks the
        // logging and not which reply caused it.
        assertFalse(ShadowLog.getLogsForTag("syveBex SDK").stream().noneMatch(l -> l.msg.equals("Parse Invitation Triggers Failed")));
    }

    @Test
    public void laterEventsTheSameDayEvaluateTheStoredTriggers() {
        syveBexSDK.init("token-1");
        // Same-day triggers are evaluated in place, so both events below run synchronously and
        // neither hits the network.
        storeTriggers(invites(SURVEY));
        variables.put("level", "4");
        syveBexSDK.triggerEvent(variables, activity);
        assertNull(invitation());
        // Index 1 relies on exactly one SDK log line coming before this one in the test.
        assertEquals("No triggers fired", ShadowLog.getLogsForTag("syveBex SDK").get(1).msg);

        variables.put("level", "5");
        syveBexSDK.triggerEvent(variables, activity);
        assertNotNull(invitation());
        // Firing from stored triggers made no request at all.
        assertTrue(service.requests.isEmpty());
    }

    @Test
    public void aFiredSurveyShowsTheInvitationAndRemembersIt() throws Exception {
        syveBexSDK.init("token-1");
        storeTriggers(invites(SURVEY));
        syveBexSDK.triggerEvent(variables, activity);

        AlertDialog dialog = invitation();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Take our survey?", shadowOf(dialog).getMessage());
        assertEquals("Sure", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // The trigger date is stored under the project id, which is what the two "shown since"
        // queries read.
        assertTrue(prefs().contains("syveBex_LastTriggeredDate_11"));

        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);
        // Shown today, so shown since yesterday but not since tomorrow; project 12 was never
        // shown.
        assertTrue(syveBexSDK.isAnyInviteShownedSince(yesterday, activity));
        assertFalse(syveBexSDK.isAnyInviteShownedSince(tomorrow, activity));
        assertTrue(syveBexSDK.isInviteShownedSince(11, yesterday, activity));
        assertFalse(syveBexSDK.isInviteShownedSince(12, yesterday, activity));
    }

    @Test
    public void yesNotifiesAndShowsTheSurveyButton() {
        acceptSurvey();

        assertFalse(invitation().isShowing());
        // The notification's content intent is a broadcast carrying the project id and the survey
        // URL.
        Intent broadcast = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals("com.syvebex.iperceptionssdk.notificationbroadcast", broadcast.getAction());
        assertEquals(11, broadcast.getIntExtra("projectId", 0));
        assertTrue(broadcast.getStringExtra("url").contains("&inan=1&"));
        // With no icon position set, the survey button sits at the bottom right.
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, gravity(button("Survey")));
        assertEquals(activity.getString(R.string.syvebex_accept_invitation_toast_message), ShadowToast.getTextOfLatestToast());
        // The key holds 11 and 3, the same numbers as SURVEY's project id and LanguageId.
        assertTrue(prefs().getBoolean("syveBex_FromLocal_11_3", false));
    }

    @Test
    public void yesWithoutTheIconOpensTheSurveyAtOnce() {
        syveBexSDK.init("token-1");
        // Both switches are needed: notifications off and the icon skipped, so Yes opens the
        // survey page directly.
        syveBexSDK.setShowNotification(false);
        storeTriggers(invites(SURVEY));
        syveBexSDK.triggerEvent(variables, activity, EnumSet.of(syveBexSDK.Options.SKIP_SURVEY_ICON_DISPLAY));
        answer(AlertDialog.BUTTON_POSITIVE);

        assertNull(button("Survey"));
        assertNull(notification());
        assertTrue(shadowOf(surveyPage()).getLastLoadedUrl().startsWith("https://invite.survey-vendor.example/wUniversal.aspx?lid=3"));
    }

    @Test
    public void noOnlyClosesTheInvitation() {
        syveBexSDK.init("token-1");
        storeTriggers(invites(SURVEY));
        syveBexSDK.triggerEvent(variables, activity);
        answer(AlertDialog.BUTTON_NEGATIVE);

        assertFalse(invitation().isShowing());
        assertNull(notification());
        assertNull(button("Survey"));
        // Declining stores no accepted state, so the project cannot come back from local later.
        assertFalse(prefs().contains("syveBex_FromLocal_11_3"));
    }

    @Test
    public void theSurveyButtonOpensTheSurveyPage() {
        Hashtable<String, String> urlVariables = new Hashtable<>();
        urlVariables.put("campaign", "spring");
        syveBexSDK.init("token-1");
        // URL variables are appended to the survey URL as query pairs, as the pattern below shows.
        syveBexSDK.setUrlVariables(urlVariables);
        acceptSurvey();
        View button = button("Survey");
        button.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String url = shadowOf(surveyPage()).getLastLoadedUrl();
        // The sdfc groups vary from run to run, so the pattern accepts any hex there and pins only
        // the 11 between them.
        assertTrue(url, url.matches("https://invite\\.survey-vendor\\.example/wUniversal\\.aspx\\?lid=3&inav=InApp-Android-SDK-2\\.1\\.0"
                + "&campaign=spring&sdfc=[0-9a-f]{8}-11-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}&source=217143"));
        // Opening the survey hides the button instead of removing it.
        assertEquals(View.GONE, button.getVisibility());
        // Orientation is locked to portrait while the survey dialog is open and set back to
        // unspecified once it is dismissed.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(prefs().contains("syveBex_OpenSurveyDate_11"));
        // Opening the survey resets the accepted flag to false, while the key stays present.
        assertFalse(prefs().getBoolean("syveBex_FromLocal_11_3", true));

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void theSurveyPageOpensLinksAndCloses() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity for the target URL so the view intent the page starts can resolve.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/Page?Id=A1")), browser);
        acceptSurvey();
        button("Survey").performClick();
        WebView page = surveyPage();

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "iperceptionssdk://externalurl|scheme=https|url=www.example.com/Page?Id=A1"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.com/Page?Id=A1", opened.getDataString());

        // The close link dismisses the survey dialog.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "iperceptionssdk://close"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCommentCardShowsItsButtonWhichStays() {
        syveBexSDK.init("token-1");
        // Icon positions are kept per project type, so this moves only the comment card's button.
        syveBexSDK.setIconPosition(ProjectType.COMMENT_CARD, IconPosition.MIDDLE_LEFT);
        storeTriggers(invites(COMMENT_CARD));
        syveBexSDK.triggerEvent(variables, activity);

        assertNull(invitation());
        View button = button("Feedback");
        // MIDDLE_LEFT maps to vertical centre on the left edge.
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.LEFT, gravity(button));
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Unlike the survey button, the comment card's button stays visible after it opens the
        // page.
        assertEquals(View.VISIBLE, button.getVisibility());

        ((WebViewInterface) shadowOf(surveyPage()).getJavascriptInterface("Android_syveBex")).closeWebView();
        // The page's script interface, registered under "Android_syveBex", closes the dialog as
        // well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAcceptedSurveyComesBackFromLocalForTenDays() throws Exception {
        acceptSurvey();
        // destroy removes the on-screen button, so the next event has to rebuild it.
        syveBexSDK.destroy();
        // Without the load date the SDK would normally reload; the accepted survey is still
        // restored from local storage without a request.
        prefs().edit().remove("syveBex_LastLoadTriggersDate").commit();
        syveBexSDK.triggerEvent(variables, activity);
        assertNotNull(button("Survey"));
        assertTrue(service.requests.isEmpty());

        syveBexSDK.destroy();
        // Eleven days back puts the trigger date outside the ten days the test name gives, so the
        // accepted survey no longer returns.
        Date elevenDaysAgo = new Date(System.currentTimeMillis() - 11 * 86400000L);
        prefs().edit().putString("syveBex_LastTriggeredDate_11", DATES.format(elevenDaysAgo)).commit();
        syveBexSDK.triggerEvent(variables, activity);
        assertNull(button("Survey"));
        // Once nothing comes back from local storage, the missing load date makes the SDK go to
        // the network.
        await(() -> !service.requests.isEmpty());
    }

    @Test
    public void theNotificationOpensTheSurveyInTheBrowser() throws Exception {
        acceptSurvey();
        View button = button("Survey");
        // Sending the notification's pending broadcast and idling lets the receiver run on the
        // main thread.
        notification().contentIntent.send(activity, 0, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs().contains("syveBex_OpenSurveyDate_11"));
        // The survey opens in a browser started from the application context, not inside the
        // activity.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://invite.survey-vendor.example/wUniversal.aspx?lid=3"));
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void settingsPlaceTheButtonAndTheCacheClears() {
        acceptSurvey();
        // Indexed by IconPosition ordinal, so this order has to follow the enum's declaration
        // order.
        int[] gravities = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
                Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT};
        // Each event re-places the existing button at the current position.
        for (IconPosition position : IconPosition.values()) {
            syveBexSDK.setIconPosition(ProjectType.SURVEY, position);
            syveBexSDK.triggerEvent(variables, activity);
            assertEquals(position.name(), gravities[position.ordinal()], gravity(button("Survey")));
        }

        // destroy takes the button off screen, and clearCache then empties the whole preference
        // file.
        syveBexSDK.destroy();
        assertNull(button("Survey"));
        syveBexSDK.clearCache(activity);
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void callsBeforeInitOnlyLog() {
        // Eight calls, each expected to log "not been initialized" exactly once and to do nothing
        // else.
        syveBexSDK.setUrlVariables(new Hashtable<>());
        syveBexSDK.setIconPosition(ProjectType.SURVEY, IconPosition.TOP_LEFT);
        syveBexSDK.setShowNotification(false);
        syveBexSDK.destroy();
        syveBexSDK.clearCache(activity);
        syveBexSDK.triggerEvent(variables, activity);
        assertFalse(syveBexSDK.isAnyInviteShownedSince(new Date(0), activity));
        assertFalse(syveBexSDK.isInviteShownedSince(11, new Date(0), activity));

        // The count has to be exact, so any call that logs twice or not at all fails.
        assertEquals(8, ShadowLog.getLogsForTag("syveBex SDK").stream().filter(l -> l.msg.equals("syveBex SDK has not been initialized")).count());
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(service.requests.isEmpty());
    }

    @Test
    public void unityDrivesTheSdkThroughTheBridge() throws Exception {
        // The status reply holds the invites directly, so one request is enough to fire SURVEY.
        service.replyToStatus(invites(SURVEY));
        UnityBridge bridge = new UnityBridge();
        bridge.setContext(activity);
        bridge.syveBexSetInvitationPopUp("Unity title", "Unity message", "Ja", "Nein");
        bridge.syveBexInit("unity-token");
        bridge.InitTriggers();
        bridge.AddTriggers("level", "5");
        bridge.InitUrlVariables();
        bridge.AddUrlVariables("campaign", "spring");
        bridge.syveBexSetUrlVariables();
        // The survey button ends up at top right, the gravity the settings test pairs with the
        // third IconPosition.
        bridge.syveBexSetIconPosition(0, 2);
        // With notifications off, Yes loads the page at once and posts no notification.
        bridge.syveBexSetShowNotification(false);
        bridge.iPerceptionTriggerEvent(activity);
        await(() -> invitation() != null);
        assertEquals("Unity title", shadowOf(invitation()).getTitle());
        assertEquals("unity-token", service.requests.get(0).headers.get("SecurityToken"));
        answer(AlertDialog.BUTTON_POSITIVE);

        // URL variables added through the bridge reach the survey URL.
        assertTrue(shadowOf(surveyPage()).getLastLoadedUrl().contains("&campaign=spring&"));
        assertNull(notification());
        // A second event after the answer brings back the survey button at the position set
        // through the bridge.
        bridge.iPerceptionTriggerEvent(activity);
        assertEquals(Gravity.TOP | Gravity.RIGHT, gravity(button("Survey")));

        bridge.showMessage("Hello from Unity");
        assertEquals("Hello from Unity", ShadowToast.getTextOfLatestToast());
        // Each table prints one line per entry; after both are cleared, printing the triggers
        // again adds nothing.
        assertEquals("Value of level is: 5\nValue of campaign is: spring\n", printedBy(() -> {
            bridge.DebugPrintTriggers();
            bridge.DebugPrintUrlVariables();
            bridge.ClearTriggers();
            bridge.ClearUrlVariables();
            bridge.DebugPrintTriggers();
        }));
        bridge.syveBexClearCache(activity);
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void bridgeTablesUsedBeforeInitSaySo() {
        UnityBridge bridge = new UnityBridge();
        // Before InitTriggers or InitUrlVariables, each of these eight bridge calls prints a
        // warning naming itself instead of acting.
        String[] lines = printedBy(() -> {
            bridge.iPerceptionTriggerEvent(activity);
            bridge.AddTriggers("level", "5");
            bridge.ClearTriggers();
            bridge.DebugPrintTriggers();
            bridge.syveBexSetUrlVariables();
            bridge.AddUrlVariables("campaign", "spring");
            bridge.ClearUrlVariables();
            bridge.DebugPrintUrlVariables();
        }).split("\n");
        // One line per call, none dropped or doubled.
        assertEquals(8, lines.length);
        for (String line : lines)
            assertTrue(line, line.matches("UnityBridge::\\w+\\(\\) .* Did you Init(Triggers|UrlVariables)\\(\\)\\?"));
        // triggerEvent without initialised tables sent no request.
        assertTrue(service.requests.isEmpty());
    }

    @Test
    public void debugBroadcastCarriesTheInfo() {
        // Sends the text as the "debugInfo" extra of a broadcast, read back from the application's
        // sent broadcasts.
        DebugBroadCast.sendBroadCast(activity, "evaluated 3 triggers");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.syvebex.iperceptionssdk.debugbroadcast", intent.getAction());
        assertEquals("evaluated 3 triggers", intent.getStringExtra("debugInfo"));
    }
}
