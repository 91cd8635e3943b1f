/*
 * Fetches a JSON reply over HTTP on a background thread, then on the UI thread follows it through
 * a chain of requests until the invite triggers arrive. A reply whose live flag is true starts a
 * task against the InviteTriggers API with headers. A reply carrying a data URL starts a task for
 * that URL without headers. A reply carrying Invites is cached in the SDK singleton and in
 * preferences, then evaluated. Each hop creates a fresh task with the same options, because an
 * AsyncTask instance can be executed only once.
 */
package com.syvebex.iperceptionssdk;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async task to get json from the API
 */

class GetJsonTask extends AsyncTask<String, Void, String> {
    private EnumSet<syveBexSDK.Options> options;

    public GetJsonTask(EnumSet<syveBexSDK.Options> options) {
        // A null set becomes DEFAULT, so later hops and evaluateProjectTriggers always receive a
        // non-null set.
        this.options = options == null ? EnumSet.of(syveBexSDK.Options.DEFAULT) : options;
    }

    @Override
    protected String doInBackground(String... param) {
        // param[0] is the URL and param[1] the header mode; any other argument count skips the
        // request.
        if (param.length == 2) {
            HttpURLConnection urlConnection = null;
            URL url = null;
            try {
                // Protocol-relative URLs such as "//host/path" get "https:" prepended, because new
                // URL rejects a string with no scheme.
                if (param[0].startsWith("//")){
                    param[0] = "https:" + param[0];
                }
                url = new URL(param[0]);  //param[0] should be a URL string
            } catch (MalformedURLException e) {
                Log.d(Config.TAG, "Url Error : " + e.getMessage());
                return "";
            }

            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                // Only the connect step is limited, to 5000 ms; no read timeout is set here.
                urlConnection.setConnectTimeout(1000 * 5);

                // Only the exact string "withHeaders" adds the JSON and token headers; the DataUrl
                // hop passes "" and sends none.
                if (param[1].equals("withHeaders")) {
                    // Set headers
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    // The token and SDK version are read from the singleton when the request is
                    // made.
                    urlConnection.setRequestProperty("SecurityToken", syveBexSDK.getInstance().apiToken);
                    urlConnection.setRequestProperty("Version", syveBexSDK.getSdkVersion());
                }

                InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                // Only the first line of the body is read, and an empty body gives null.
                String json = br.readLine();
                br.close();
                isr.close();
                is.close();

                return json;
            } catch (IOException e) {
                Log.d(Config.TAG, "Network error : " + e.getMessage());
            }finally {
                if(urlConnection != null) {
                    // Runs after both success and failure, releasing the connection once the
                    // stream has been read.
                    urlConnection.disconnect();
                }
            }

        }
        // An empty string, from wrong arguments, a bad URL or a network error, is ignored by onPostExecute.
        return "";
    }

    @Override
    protected void onProgressUpdate(Void... value) {
        super.onProgressUpdate();
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result, which comes from an empty response body, also ends the chain here.
        if(result != null && !result.isEmpty()) {
            String json = result;
            // A script reply such as "var ipDef = {...}" is cut down to the JSON after the prefix:
            // the prefix's 12 characters plus its start index give the substring start.
            if (result.contains("ipDef"))
            {
                String toBeRemoved = "var ipDef = ";
                int startPosition = result.indexOf(toBeRemoved);

                json = result.substring((toBeRemoved.length() + startPosition), result.length());

            }
            // Json reply
            try {
                JSONObject jo = new JSONObject(json);

                // Only the first of the three keys present is acted on; a live flag of false ends
                // the chain.
                if (jo.has(Config.JSON_COLLECTION_IS_LIVE)) {
                    boolean isCollectionEvoLive = jo.getBoolean(Config.JSON_COLLECTION_IS_LIVE);
                    if (isCollectionEvoLive) {
                        new GetJsonTask(options).execute(
                                ApiUrl.API_URL + "/InviteTriggers", "withHeaders");
                    }
                } else if (jo.has(Config.JSON_DATA_URL)) {
                    String dataUrl = jo.getString(Config.JSON_DATA_URL);
                    // Only values that begin with "http" are followed; any other value ends the
                    // chain.
                    if (dataUrl.startsWith("http")){
                        new GetJsonTask(options).execute(
                                dataUrl, "");
                    }
                } else if (jo.has(Config.JSON_INVITES)) {
                    // The reply is kept in memory and saved under PREFERENCE_JSON_TRIGGERS before
                    // evaluation, so the saved copy exists even if evaluation throws.
                    syveBexSDK.getInstance().jsonTriggers = jo.toString();
                    syveBexSDK.getInstance().config.setPreferenceJsonTriggers(Config.PREFERENCE_JSON_TRIGGERS, jo.toString());
                    syveBexSDK.getInstance().evaluateProjectTriggers(jo, this.options);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(Config.TAG, "Parse Invitation Triggers Failed");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(Config.TAG, "Get Invitation Triggers Failed");
            }
        }
    }
}
