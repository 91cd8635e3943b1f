/*
 * Reads and writes the SDK's persisted state in one private SharedPreferences file, and holds the
 * JSON field names and broadcast actions that other classes share. Most per-project values use a
 * key constant followed by "_" and the project id, so each reader must rebuild the same suffix to
 * find a value. Dates are stored as text in the "yyyy-MM-dd HH:mm:ss" pattern of the instance's
 * formatter, in the device's default time zone. Most writers use commit, which writes
 * synchronously, but the shown-projects map is written with apply, which returns before the write
 * reaches disk.
 */
package com.syvebex.iperceptionssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * List of all used constants in the SDK and some simple functions to manipulate with the config
 */

class Config
{
    // SDK
    protected static final String TAG = "syveBex SDK";
    // Json
    protected static final String JSON_DATA_URL = "DataUrl";
    /**
     * GetJsonTask.onPostExecute tests these reply fields in the order live flag, data URL,
     * invites, and acts only on the first one present.
     */
    protected static final String JSON_COLLECTION_IS_LIVE = "IsCollectionEvoLive";
    protected static final String JSON_INVITES = "Invites";
    // SharedPreferences
    protected static final String SHARED_PREFERENCE_NAME = "syveBex";  // shared preferences name
    /**
     * Per-project keys are the prefix + "_" + projectId, e.g. "syveBex_SessionRate_42". The
     * from-local key also appends the language id.
     */
    protected static final String PREFERENCE_LAST_EVALUATION_DATE = "syveBex_LastEvaluationDate";
    /**
     * Per-project date keys whose values are text in dateFormatter's pattern.
     */
    protected static final String PREFERENCE_OPEN_SURVEY_DATE = "syveBex_OpenSurveyDate";
    protected static final String PREFERENCE_LAST_LOAD_TRIGGERS_DATE = "syveBex_LastLoadTriggersDate";
    protected static final String PREFERENCE_LAST_TRIGGERED_DATE = "syveBex_LastTriggeredDate";
    protected static final String PREFERENCE_FROM_LOCAL = "syveBex_FromLocal";
    /**
     * Used as a whole key with no project suffix; it holds the full last reply that contained
     * Invites.
     */
    protected static final String PREFERENCE_JSON_TRIGGERS = "syveBex_JsonTriggers";
    protected static final String PREFERENCE_NOTIFICATION_ID = "syveBex_NotificationId";
    protected static final String PREFERENCE_SESSION_RATE = "syveBex_SessionRate";
    /**
     * A single key with no project suffix, holding the serialized map from project id to last
     * shown time in milliseconds.
     */
    protected static final String PREFERENCE_PROJECTS_SHOWN_MAP = "syveBex_Projects_shown_map";
    protected static final int FROM_LOCAL_DAYS = 10;
    // Comment Card
    protected static final int COMMENT_CARD_TEMPLATE_ID = -10;
    // Notification
    /**
     * Intent action for notification broadcasts
     */
    protected static final String NOTIFICATION_BROADCAST_ACTION_NAME = "com.syvebex.iperceptionssdk.notificationbroadcast";
    // Debugger
    /**
     * Intent action for debug broadcasts
     */
    protected static final String DEBUG_BROADCAST_ACTION_NAME = "com.syvebex.iperceptionssdk.debugbroadcast";
    /**
     * Used only to open the preferences file and resources; the SharedPreferences object is
     * fetched again on every call.
     */
    private Context context;
    private SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Fixed when the Config is constructed, so setPreferenceOperationDate stores this moment
     * rather than the time of the call, and a long-lived Config writes the same timestamp every
     * time.
     */
    private Date today;

    public Config(Context context) {
        this.context = context;
        this.today = new Date();
    }

    /**
     * clear all stored preferences
     */
    public void clearCache() {
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Removes every key in the file, including the cached triggers and the shown-projects map,
        // not just one project's values.
        editor.clear();
        editor.commit();
    }

    public void setPreferenceFromLocal(int projectId, int langId, boolean fromLocal) {
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // For example, project 42 and language 3 give "syveBex_FromLocal_42_3", so each language
        // of a project keeps its own flag.
        editor.putBoolean(PREFERENCE_FROM_LOCAL + "_" + projectId + "_" + langId, fromLocal);
        editor.commit();
    }

    public void setPreferenceOpenSurveyDate(int projectId, boolean remove) {
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        String preferenceKey = PREFERENCE_OPEN_SURVEY_DATE + "_" + projectId;
        // When remove is true the key is deleted, so later reads find no open-survey date;
        // otherwise the current time of the call is stored.
        if (remove) {
            editor.remove(preferenceKey);
        } else {
            editor.putString(preferenceKey, dateFormatter.format(new Date()));
        }
        editor.commit();
    }

    /**
     * The caller passes a key prefix and projectId is appended; for example,
     * PREFERENCE_LAST_EVALUATION_DATE and 7 give "syveBex_LastEvaluationDate_7".
     */
    public void setPreferenceOperationDate(String key, int projectId) {
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(key + "_" + projectId, dateFormatter.format(today));
        editor.commit();
    }

    public void setPreferenceNotificationId(String key, int projectId, int notificationId) {
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(key + "_" + projectId, notificationId);
        editor.commit();
    }

    /**
     * Unlike the per-project setters, the key is stored exactly as given, with no project suffix.
     */
    public void setPreferenceLastLoadTriggersDate(String key, Date date) {
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(key, dateFormatter.format(date));
        editor.commit();
    }

    public void setPreferenceJsonTriggers(String key, String json) {
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(key, json);
        editor.commit();
    }

    public String getLastTriggeredDate(int projectId) {
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // When nothing is stored, this returns time 0 (the epoch) formatted by dateFormatter, so a
        // project that never triggered reads as triggered long ago.
        return sp.getString(PREFERENCE_LAST_TRIGGERED_DATE + "_" + projectId, dateFormatter.format(new Date(0)));
    }

    public Map<String, ?> getAllPreferences() {
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns every entry in the file under its full key, including keys that carry no project
        // suffix.
        return sp.getAll();
    }

    public boolean isTablet() {
        // Reads a boolean resource, so the answer follows whichever resource qualifier matches the
        // device configuration.
        return context.getResources().getBoolean(R.bool.syvebex_is_tablet);
    }

    public void setPreferenceSessionRate(int projectId, float sessionRate) {
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putFloat(PREFERENCE_SESSION_RATE + "_" + projectId, sessionRate);
        editor.commit();
    }

    public float getSessionRate(int projectId) {
        SharedPreferences sp = context.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A return of -1 means no rate has been stored for the project.
        return sp.getFloat(PREFERENCE_SESSION_RATE + "_" + projectId, -1);
    }

    public void addOrUpdateProjectShownDate(int projectId, Date dateShown) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            // Read-modify-write of one serialized map that all projects share.
            String projectsShownMapSerialized = sp.getString(Config.PREFERENCE_PROJECTS_SHOWN_MAP, null);
            if (projectsShownMapSerialized == null) {
                // When the key is absent, starts from a serialized empty map, so first use goes
                // through the same deserialize path.
                projectsShownMapSerialized = ObjectSerializer.serialize(new HashMap<Integer, Long>());
            }
            HashMap<Integer, Long> projectShownMap = (HashMap<Integer, Long>) ObjectSerializer.deserialize(projectsShownMapSerialized);
            // A null dateShown, or a null result from deserialize, leaves the stored map
            // unchanged.
            if (projectShownMap != null && dateShown != null) {
                // Stores milliseconds since the epoch and replaces any earlier entry for the
                // project, so the map keeps only the latest shown time for each project.
                projectShownMap.put(projectId, dateShown.getTime());
                // apply writes asynchronously, unlike the commit calls elsewhere in this class.
                sp.edit().putString(Config.PREFERENCE_PROJECTS_SHOWN_MAP, ObjectSerializer.serialize(projectShownMap)).apply();
            }
        } catch (IOException e) {

        }
    }
}
