/*
 * Runs a survey-invitation flow for an Android app through one static instance. `init` stores the
 * token. `triggerEvent` then records the current activity and variables and takes one of three
 * paths: it restores a floating survey button for an invitation accepted recently, loads triggers
 * from the server at most once per day, or evaluates the cached trigger JSON. A matching project
 * leads to an invitation dialog or a comment-card button; accepting can post a notification and
 * shows either a button or the survey itself. The survey opens in a full-screen dialog whose
 * WebView loads a collect URL, handles a custom link scheme and pins screen rotation while open.
 * State lives in the instance fields and the app's SharedPreferences, so `init` must run first;
 * other static entry points only log and return without it.
 */
package com.syvebex.iperceptionssdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class syveBexSDK {
    // Define: Options
    public enum Options {
        SKIP_SURVEY_ICON_DISPLAY,
        DEFAULT
    }

    /**
     * Created on the first `init` and never set back to null here. Later `init` calls reuse it and
     * keep icon positions, URL variables and the notification setting.
     */
    private static syveBexSDK instance;
    /**
     * Links whose lowercase form starts with this prefix are handled in `showSurvey` instead of
     * being loaded. The rest of the link is split on `|` and its first part is compared, ignoring
     * case, with `EXTERNAL_URL` or `CLOSE`.
     */
    private static String SCHEME_IPERCEPTION = "iperceptionssdk://";
    private static String EXTERNAL_URL = "externalurl";
    private static String CLOSE = "close";
    /**
     * Query key added with value 1 to the collect URL when the URL is built after an invitation is
     * accepted.
     */
    private static String KEY_IS_FROM_NOTIFICATION = "inan";

    private IconPosition surveyIconPosition = IconPosition.BOTTOM_RIGHT;
    private IconPosition commentCardIconPosition = IconPosition.BOTTOM_RIGHT;
    private boolean showNotification = true;
    private Hashtable<String, String> urlVariables;
    protected String apiToken;
    protected String jsonTriggers;
    protected Config config;
    /**
     * Activity from the latest `triggerEvent` call. Inflation, dialogs, preferences, notifications
     * and rotation locking all use it, so no instance method may run before `triggerEvent`.
     */
    private Activity context;
    /**
     * Parses the dates read from preferences and formats the epoch default. A stored value in any
     * other pattern makes `parse` throw `ParseException`, which `triggerEvent` only prints.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Hashtable<String, String> variables;
    /**
     * Handed to `TriggerEvaluation` on every evaluation. `init` replaces it with a new empty table
     * and `clearCache` empties it.
     */
    private Hashtable<Integer, Float> operationTriggerRates;
    private Date today;
    /**
     * Private and never assigned in this class, so `showInvitation` always receives false from
     * `evaluateProjectTriggers`.
     */
    private boolean hasCommentCard = false;
    private View floatingButtonView;
    private WindowManager windowManager;
    /**
     * Requested orientation saved by `lockScreenRotation` and restored by `enableScreenRotation`.
     * It is a single field, so only the latest dialog's saved value is kept.
     */
    private int initialOrientation;

    /**
     * Initialize syveBex SDK
     *
     * @param apiToken apiToken
     */
    public static void init(String apiToken) {
        if (instance == null)
            instance = new syveBexSDK();

        // Each call replaces the token and starts a fresh, empty rate table, so calling `init`
        // again discards the rates gathered so far.
        instance.apiToken = apiToken;
        instance.operationTriggerRates = new Hashtable<>();
    }

    protected static syveBexSDK getInstance() {
        return instance;
    }

    /**
     * Get the current syveBex SDK version
     *
     * @return SDK Version number as string
     */
    public static String getSdkVersion() {
        // Joined as NAME-BUILD; the result is sent as the `inav` parameter of every collect URL.
        return SdkVersion.NAME + "-" + SdkVersion.BUILD;
    }

    /**
     * Set variables appended to the survey URL
     *
     * @param urlVariables Context variables of the current app state
     */
    public static void setUrlVariables(Hashtable<String, String> urlVariables) {
        if (instance == null) {
            Log.d(Config.TAG, "syveBex SDK has not been initialized");
            return;
        }

        // Kept by reference and read each time `getCollectUrl` runs, so later changes to the same
        // table show up in later URLs.
        instance.urlVariables = urlVariables;
    }

    /**
     * Set the icon position associated to the project
     *
     * @param projectType   Project type
     * @param iconPosition  Icon position
     */
    public static void setIconPosition(ProjectType projectType, IconPosition iconPosition) {
        if (instance == null) {
            Log.d(Config.TAG, "syveBex SDK has not been initialized");
            return;
        }

        // Every type other than `SURVEY` sets the comment-card position. A new position applies
        // only to buttons created afterwards.
        if (projectType == ProjectType.SURVEY)
            instance.surveyIconPosition = iconPosition;
        else
            instance.commentCardIconPosition = iconPosition;
    }

    /**
     * Turn notifications on or off.
     * By default notifications are turned on.
     *
     * @param show True/False
     */
    public static void setShowNotification(boolean show) {
        if (instance == null) {
            Log.d(Config.TAG, "syveBex SDK has not been initialized");
            return;
        }

        instance.showNotification = show;
    }

    /**
     * Remove the floating button from the window.
     */
    public static void destroy() {
        if (instance == null) {
            Log.d(Config.TAG, "syveBex SDK has not been initialized");
            return;
        }

        // Both references must be set. Detaches the button at once and clears them, so
        // `showFloatingButton` later builds a fresh view.
        if (instance.windowManager != null && instance.floatingButtonView != null) {
            instance.windowManager.removeViewImmediate(instance.floatingButtonView);
            instance.floatingButtonView = null;
            instance.windowManager = null;
        }
    }

    /**
     * Clears all avaliable projects in the syveBex Cache
     *
     * @param context Current Activity context
     */
    public static void clearCache(Context context) {
        if (instance == null) {
            Log.d(Config.TAG, "syveBex SDK has not been initialized");
            return;
        }

        // Builds a new `Config` from the given context instead of reusing the last one, so the
        // cache can be cleared even before any `triggerEvent` call has created a `Config`.
        instance.config = new Config(context);
        instance.config.clearCache();

        if (instance.operationTriggerRates != null)
            instance.operationTriggerRates.clear();
        else
            instance.operationTriggerRates = new Hashtable<>();

        Log.d(Config.TAG, "Cache cleared");
    }

    /**
     * Remove current floating buttons.
     */
    protected static void removeFloatingButton() {
        if (instance == null) {
            Log.d(Config.TAG, "syveBex SDK has not been initialized");
            return;
        }

        // Only hides the view; it stays attached to the window. The next `showFloatingButton`
        // still removes it because its parent is set.
        if (instance.floatingButtonView != null)
            instance.floatingButtonView.setVisibility(View.GONE);
    }

    /**
     * Trigger an Event within this method
     *
     * @param operationVariables Operation variables
     * @param currentContext     Current Activity context
     */
    public static void triggerEvent(Hashtable<String, String> operationVariables, Activity currentContext) {
        triggerEvent(operationVariables, currentContext, EnumSet.of(syveBexSDK.Options.DEFAULT));
    }

    /**
     * Trigger an Event within this method
     *
     * @param operationVariables Operation variables
     * @param currentContext     Current Activity context
     * @param options            Array of syveBex Options
     */
    public static void triggerEvent(Hashtable<String, String> operationVariables, Activity currentContext, EnumSet<Options> options) {
        if (instance == null) {
            Log.d(Config.TAG, "syveBex SDK has not been initialized");
            return;
        }
        // A null set falls back to `DEFAULT`, so `options.contains` in `showInvitation` never sees
        // null.
        if (options == null) {
            options = EnumSet.of(syveBexSDK.Options.DEFAULT);
        }

        // These fields must be set before the show and evaluate steps below, which read them
        // instead of taking parameters.
        instance.config = new Config(currentContext);
        instance.context = currentContext;
        instance.today = new Date();
        instance.variables = operationVariables;

        // check invitation if already invited recently
        boolean isFromLocal = false;
        int projectId = 0;
        int languageId = 0;

        SharedPreferences sp = instance.context.getSharedPreferences(Config.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Map<String, ?> allEntries = sp.getAll();
        // Looks for an accepted invitation whose flag is still true. If several keys qualify, the
        // last one visited wins, and `getAll` gives no order.
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String key = entry.getKey();

            if (key.startsWith(Config.PREFERENCE_FROM_LOCAL)) {
                Boolean value = (Boolean) entry.getValue();
                if (value) {
                    // The last two underscore-separated parts are the ids: a key ending in `_12_3`
                    // gives project 12 and language 3. A non-numeric tail throws
                    // `NumberFormatException` out of `triggerEvent`.
                    String[] keyParts = key.split("_");

                    projectId = Integer.parseInt(keyParts[keyParts.length - 2]);
                    languageId = Integer.parseInt(keyParts[keyParts.length - 1]);
                }
            }
        }

        // Zero for either id means no accepted invitation was found, so the last-triggered check
        // is skipped.
        if (projectId > 0 && languageId > 0) {
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                String key = entry.getKey();
                // The leading underscore keeps project 2 from matching a key that ends in `_12`.
                if (key.startsWith(Config.PREFERENCE_LAST_TRIGGERED_DATE) && key.endsWith("_" + projectId)) {
                    try {
                        Date dateTrigger = instance.dateFormatter.parse((String) entry.getValue());
                        long diff = Helper.getDifferenceDays(dateTrigger, instance.today);

                        if (diff <= Config.FROM_LOCAL_DAYS) {
                            // invitation accepted recently, survey not opened yet
                            isFromLocal = true;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The local path shows the survey button straight away, without loading or evaluating any
        // triggers.
        if (isFromLocal) {
            Log.d(Config.TAG, "From local");
            // load from local
            instance.showFloatingButton(R.layout.syvebex_layout_survey, projectId, languageId, false);
        } else {
            // When nothing is stored, the epoch is used, so the first call takes the server path
            // as long as the day difference comes out positive.
            String lastLoadTriggersDate = sp.getString(Config.PREFERENCE_LAST_LOAD_TRIGGERS_DATE, instance.dateFormatter.format(new Date(0)));

            try {
                long diff = Helper.getDifferenceDays(instance.dateFormatter.parse(lastLoadTriggersDate), instance.today);

                if (diff > 0) {
                    // Load JSON triggers from the server

                    new GetJsonTask(options).execute("http://api.survey-vendor.example/ServicesStatus", "withHeaders");
                    instance.config.setPreferenceLastLoadTriggersDate(Config.PREFERENCE_LAST_LOAD_TRIGGERS_DATE, instance.today);
                } else {
                    Log.d(Config.TAG, "Load Triggers From local");
                    // evaluate cached json triggers
                    instance.jsonTriggers = sp.getString(Config.PREFERENCE_JSON_TRIGGERS, "");

                    try {
                        JSONObject json = new JSONObject(instance.jsonTriggers);
                        // A `ParseException` from evaluation escapes this inner try and is printed
                        // by the outer catch.
                        instance.evaluateProjectTriggers(json, options);
                    } catch (JSONException e) {
                        Log.d(Config.TAG, "Parse Invitation Triggers From Local Failed");
                        e.printStackTrace();
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void showFloatingButton(final int layoutResourceId, final int projectId, final int langId, final boolean isCommentCard) {
        // An older button is removed only while it is still attached; otherwise the references are
        // just overwritten.
        if (windowManager != null && floatingButtonView != null && floatingButtonView.getParent() != null) {
            windowManager.removeViewImmediate(floatingButtonView);
            floatingButtonView = null;
            windowManager = null;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent so it can be added directly to the window manager as its own
        // top-level view.
        floatingButtonView = inflater.inflate(layoutResourceId, null);
        floatingButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSurvey(projectId, langId, isCommentCard);

                // A survey button hides itself after one click, while a comment-card button stays
                // so it can be opened again.
                if (!isCommentCard) v.setVisibility(View.GONE);
            }
        });

        // A wrap-sized transparent panel on the activity's window. The two flags keep it from
        // taking focus and let touches outside it reach the activity.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSPARENT);

        if (isCommentCard)
            params.gravity = getGravity(commentCardIconPosition);
        else
            params.gravity = getGravity(surveyIconPosition);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Adds the view only when it has no parent and the service lookup succeeded. It then stays
        // until `destroy` or the next `showFloatingButton`.
        if (floatingButtonView.getParent() == null && windowManager != null)
            windowManager.addView(floatingButtonView, params);
    }

    private void showSurvey(final int projectId, final int langId, final boolean isCommentCard) {
        // Clearing the accepted flag stops `triggerEvent` from restoring this button again from
        // local state.
        config.setPreferenceFromLocal(projectId, langId, false);
        SharedPreferences sp = context.getSharedPreferences(Config.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

        // A stored id above zero means `showNotification` posted one for this project, so opening
        // the survey withdraws it.
        int notificationId = sp.getInt(Config.PREFERENCE_NOTIFICATION_ID + "_" + projectId, 0);
        if (notificationId > 0) {
            NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(notificationId);
        }

        String openSurveyDate = sp.getString(Config.PREFERENCE_OPEN_SURVEY_DATE + "_" + projectId, "");
        // A non-comment-card project that already has an open date only gets its preference
        // updated with true, and no dialog opens. Comment cards always reach the dialog.
        if (!(openSurveyDate.isEmpty()) && !isCommentCard) {
            config.setPreferenceOpenSurveyDate(projectId, true);
        } else {
            if (!isCommentCard)
                config.setPreferenceOpenSurveyDate(projectId, false);

            String url = getCollectUrl(projectId, langId, false);

            // `Theme_Light` makes the dialog cover the screen, and the title bar is removed before
            // the content view is set, as `requestWindowFeature` requires.
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Light);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.syvebex_layout_webview);

            WebView wb = dialog.findViewById(R.id.syvebex_webview);
            // Exposes `WebViewInterface`, holding the context and this dialog, to page scripts
            // under the name `Android_syveBex`.
            wb.addJavascriptInterface(new WebViewInterface(context, dialog), "Android_syveBex");
            wb.getSettings().setJavaScriptEnabled(true);
            wb.loadUrl(url);

            wb.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The lowercase copy is used only for the prefix test; the rest is cut from
                    // the link as received, which has the same length.
                    if (url.toLowerCase().startsWith(SCHEME_IPERCEPTION)) {
                        url = url.substring(SCHEME_IPERCEPTION.length());
                        String[] strArray = url.split(Pattern.quote("|"));
                        if (strArray.length > 0) {
                            if (strArray[0].equalsIgnoreCase(EXTERNAL_URL)) {
                                if (strArray.length >= 3) {
                                    // Drops the first 7 and the first 4 characters of the second
                                    // and third parts. Each part must be at least that long, or
                                    // `substring` throws.
                                    String scheme = strArray[1].substring(7);
                                    String externalUrl = strArray[2].substring(4);

                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((scheme + "://" + externalUrl).trim()));
                                    if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                                        context.startActivity(browserIntent);
                                    }
                                    // The link counts as handled even when no activity can open
                                    // it, so the WebView never navigates to it.
                                    return true;
                                }
                            } else if (strArray[0].equalsIgnoreCase(CLOSE)) {
                                dialog.dismiss();
                                return true;
                            }
                        }
                    }
                    // Unknown commands and `externalurl` links with fewer than three parts fall
                    // back to default handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    String message = "SSL Certificate error.";
                    // Only chooses the log text; other error codes keep the generic message.
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_UNTRUSTED:
                            message = "The certificate authority is not trusted.";
                            break;
                        case SslError.SSL_EXPIRED:
                            message = "The certificate has expired.";
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = "The certificate Hostname mismatch.";
                            break;
                        case SslError.SSL_NOTYETVALID:
                            message = "The certificate is not yet valid.";
                            break;
                    }
                    Log.e(Config.TAG, message);
                    // The default WebViewClient handling cancels the load, so a page with a
                    // certificate error is not shown.
                    super.onReceivedSslError(view, handler, error);
                }
            });

            dialog.setCancelable(true);
            // Back-button cancel and dismiss both restore rotation. Dismiss also follows a cancel,
            // which just sets the same saved value twice.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    enableScreenRotation();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    enableScreenRotation();
                }
            });
            dialog.show();

            // Locks after `show()`, saving the orientation the activity requested before the
            // survey opened.
            lockScreenRotation();
        }
    }

    private void showInvitation(final int projectId, final int langId, final boolean hasCommentCard, final EnumSet<Options> options) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Title, message and both button labels are read from `UnityBridge` each time the dialog
        // is built.
        alertDialogBuilder.setTitle(UnityBridge.instance().InvitationTitle);
        alertDialogBuilder.setMessage(UnityBridge.instance().InvitationMessage);
        alertDialogBuilder
                .setPositiveButton(UnityBridge.instance().InvitationYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Built with the notification flag, so a survey reached through the
                        // notification carries `inan=1`.
                        String url = getCollectUrl(projectId, langId, true);

                        if (showNotification)
                            showNotification(projectId, url);

                        if (options.contains(Options.SKIP_SURVEY_ICON_DISPLAY))
                            showSurvey(projectId, langId, hasCommentCard);
                        else
                            showSurveyButton(projectId, langId);

                        Toast.makeText(context, R.string.syvebex_accept_invitation_toast_message, Toast.LENGTH_LONG).show();
                        // Written after the survey or button is shown. `triggerEvent` reads this
                        // flag together with the last-triggered date to restore the button later.
                        config.setPreferenceFromLocal(projectId, langId, true);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(UnityBridge.instance().InvitationNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showSurveyButton(int surveyId, int surveyLangId) {
        showFloatingButton(R.layout.syvebex_layout_survey, surveyId, surveyLangId, false);
    }

    private void showCommentCardButton(int commentCardId, int commentCardLangId) {
        showFloatingButton(R.layout.syvebex_layout_commentcard, commentCardId, commentCardLangId, true);
    }

    private void showNotification(int projectId, String url) {
        try {
            // Fallback title prefix used when the label resource cannot be read. Any failure there
            // is swallowed so the notification is still built.
            String appName = "App";
            try {
                int stringId = context.getApplicationInfo().labelRes;
                appName = context.getString(stringId);
            } catch (Exception ex) {
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.syvebex_logo)
                            .setContentText(context.getText(R.string.syvebex_notification_text))
                            .setAutoCancel(true);

            // Visibility and vibration are set only on Lollipop and later; the high priority below
            // is set on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET)
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
            }
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            if (!appName.isEmpty())
                mBuilder.setContentTitle(appName + " " + context.getText(R.string.syvebex_notification_title));
            else
                mBuilder.setContentTitle(context.getText(R.string.syvebex_notification_title));

            // Tapping sends a broadcast carrying the project id and survey URL. The project id is
            // also the PendingIntent request code, so each project gets its own intent, and
            // `FLAG_UPDATE_CURRENT` refreshes the extras.
            Intent notificationIntent = new Intent(Config.NOTIFICATION_BROADCAST_ACTION_NAME);
            notificationIntent.putExtra("projectId", projectId);
            notificationIntent.putExtra("url", url);

            SharedPreferences sp = context.getSharedPreferences(Config.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            int notificationId = sp.getInt(Config.PREFERENCE_NOTIFICATION_ID + "_" + projectId, 0);
            // Posts at most once per project while the stored id is zero. `showSurvey` cancels the
            // notification through that stored id.
            if (notificationId == 0) {
                PendingIntent contentIntent = PendingIntent.getBroadcast(context, projectId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(contentIntent);
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // `nextInt(999999)` gives 0 to 999998. The id is stored before posting so
                // `showSurvey` can cancel it.
                notificationId = new Random().nextInt(999999);
                config.setPreferenceNotificationId(Config.PREFERENCE_NOTIFICATION_ID, projectId, notificationId);
                mNotifyMgr.notify(notificationId, mBuilder.build());
            }
        } catch (Exception ex) {
            Log.e(Config.TAG, "Error : " + ex.getMessage());
        }
    }

    protected void evaluateProjectTriggers(JSONObject json, EnumSet<Options> options) throws JSONException, ParseException {
        // `TriggerEvaluation` gets the variables from the latest `triggerEvent` and the shared
        // rate table, and returns the matched project or null.
        TriggerEvaluation evaluation = new TriggerEvaluation(config);
        Project project = evaluation.evaluate(json, variables, operationTriggerRates);
        if (project != null) {
            // The shown date is stored before branching, so comment cards are recorded too.
            config.addOrUpdateProjectShownDate(project.projectId, new Date());

            if (!project.isCommentCard) {
                // This date is what `triggerEvent` compares with `Config.FROM_LOCAL_DAYS` when
                // deciding whether to restore the button locally.
                config.setPreferenceOperationDate(Config.PREFERENCE_LAST_TRIGGERED_DATE, project.projectId);
                showInvitation(project.projectId, project.projectLanguageId, hasCommentCard, options);
            } else {
                showCommentCardButton(project.projectId, project.projectLanguageId);
            }
        } else {
            Log.d(Config.TAG, "No triggers fired");
        }
    }

    private String getCollectUrl(int projectId, int languageId, boolean isFromNotification) {
        StringBuilder url = new StringBuilder();
        url.append("https://invite.survey-vendor.example/wUniversal.aspx");
        // For language 3 the query runs `lid=3`, then `inav`, then each URL variable, then
        // `inan=1` when coming from a notification, then `sdfc`, then a fixed `source` value.
        url.append("?lid=").append(languageId);
        url.append("&inav=").append(syveBexSDK.getSdkVersion());

        if (urlVariables != null) {
            Enumeration<String> keys = urlVariables.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                // Keys are added as given and only values are Uri-encoded. `Hashtable` enumeration
                // gives no fixed order.
                url.append("&").append(key).append("=").append(Uri.encode(urlVariables.get(key)));
            }
        }

        if (isFromNotification)
            url.append("&").append(KEY_IS_FROM_NOTIFICATION).append("=1");

        // Replace the second UUID group with the project id
        String generatedUUID = UUID.randomUUID().toString();
        // A random UUID has five groups, the second four hex digits long. With project 42,
        // `aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee` becomes `aaaaaaaa-42-cccc-dddd-eeeeeeeeeeee`;
        // `replace` swaps every occurrence of that text.
        String[] uuid = generatedUUID.split(Pattern.quote("-"));
        if (uuid.length >= 1) {
            generatedUUID = generatedUUID.replace(uuid[1], String.valueOf(projectId));
            url.append("&sdfc=").append(generatedUUID);
        }
        url.append("&source=217143");

        return url.toString();
    }

    private int getGravity(IconPosition iconPosition) {
        int gravity = 0;

        // `BOTTOM_RIGHT` and any value without its own case fall through to the default
        // bottom-right gravity.
        switch (iconPosition) {
            case TOP_LEFT:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case TOP_MIDDLE:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case TOP_RIGHT:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case MIDDLE_LEFT:
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case MIDDLE_RIGHT:
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            case BOTTOM_LEFT:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case BOTTOM_MIDDLE:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            default:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
        }

        return gravity;
    }

    private void lockScreenRotation() {
        // Saves the requested orientation first, then pins the current one so the survey dialog
        // survives without a configuration change.
        initialOrientation = context.getRequestedOrientation();
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                // An undefined orientation is pinned with `NOSENSOR`, which ignores the sensor.
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                break;
        }
    }

    private void enableScreenRotation() {
        // Restores whatever the activity requested before the last lock, including unspecified.
        context.setRequestedOrientation(initialOrientation);
    }

    public static boolean isAnyInviteShownedSince(Date date, Context context)
    {
        boolean result = false;

        if (instance == null) {
            Log.d(Config.TAG, "syveBex SDK has not been initialized");
            return result;
        } else {
            // A null date throws here. Only shown times strictly later than this many milliseconds
            // count.
            Long sinceDate = date.getTime();

            HashMap<Integer, Long> projects = getProjectsShown(context);
            if (projects != null) {
                for (Integer key : projects.keySet()) {
                    Long dt = projects.get(key);
                    // Stops at the first project shown after the date; an empty or unreadable map
                    // gives false.
                    if (dt != null && dt > sinceDate) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
    public static boolean isInviteShownedSince(int projectID, Date date, Context context)
    {
        boolean result = false;

        if (instance == null) {
            Log.d(Config.TAG, "syveBex SDK has not been initialized");
            return result;
        } else {
            Long sinceDate = date.getTime();

            HashMap<Integer, Long> projects = getProjectsShown(context);

            if (projects != null) {
                // Looks up a single project; a project with no stored time gives false.
                Long dt = projects.get(projectID);
                if (dt != null && dt > sinceDate) {
                    result = true;
                }
            }
        }
        return result;
    }

    // Deserialize a map from the preferences data
    private static HashMap<Integer, Long> getProjectsShown(Context context) {
        HashMap<Integer, Long> map = null;

        try {
            SharedPreferences sp = context.getSharedPreferences(Config.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            // The map is kept as a serialized string under one preference key.
            String mapString = sp.getString(Config.PREFERENCE_PROJECTS_SHOWN_MAP, null);

            if (mapString == null) {
                // Create empty map
                mapString = ObjectSerializer.serialize(new HashMap<Integer, Long>());
            }

            map = (HashMap<Integer, Long>) ObjectSerializer.deserialize(mapString);
        } catch(IOException e) { }

        return map;
    }
}
