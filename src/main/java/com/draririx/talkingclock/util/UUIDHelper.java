/*
 * Keeps a random per-install identifier and reports app starts with it to a remote endpoint. The
 * identifier lives both in private preferences and in a file under the app's files directory.
 * getUUID checks the preferences, then the file, and creates a new value only when both are empty.
 * markAsUsedIfNeeded decides whether to report, using a stored last-used time to limit resident
 * reports to one per calendar day. sendRT then queues the request on a lazily created shared queue
 * and ignores the reply.
 */
package com.draririx.talkingclock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.draririx.talkingclock.ui.activity.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class UUIDHelper {
    private static final String PREFERENCES_NAME = "UUID_preferences";
    private static final String PREFERENCES_UUID_KEY = "UUID";
    private static final String PREFERENCES_LAST_USED_KEY = "last_used";
    /**
     * Dividing an epoch time by this gives a UTC day index.
     */
    private final static long MILLIS_IN_DAY = 86400000L;
    /**
     * Created on the first send from the application context and reused after that.
     */
    private static RequestQueue requestQueue;

    /**
     * Uses the application context so every caller shares one preference file; a null context
     * yields null, which callers treat as having no stored data.
     */
    private static final SharedPreferences getSharedPreferences(Context context) {
        if (context == null) {
            return null;
        } else {
            return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    private static final String UUID_FILE_PATH = "./.talkingclock/talkingclock.uuid";

    /**
     * Never returns null: a null context gives an empty string.
     */
    public static String getUUID(Context context) {
        String uuid = null;
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            uuid = prefs.getString(PREFERENCES_UUID_KEY, null);
            if (uuid == null) {
                uuid = readUuidFromFile();
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString();
                    writeUuidToFile(uuid);
                }
                // Caches the value taken from the file, or the new one, so later calls stop at the
                // preference lookup.
                prefs.edit().putString(PREFERENCES_UUID_KEY, uuid).commit();
            }
        }
        return uuid == null ? "" : uuid;
    }

    public static void markAsUsedIfNeeded(Context context, boolean isResident) {
        boolean sendRt = false;
        SharedPreferences sp  = getSharedPreferences(context);
        if (sp != null) {
            long lastUsed = sp.getLong(PREFERENCES_LAST_USED_KEY, 0L);
            long now = System.currentTimeMillis();
            // Compares day indices, not elapsed time. With lastUsed 100,000,000 (day 1) and now
            // 172,800,000 (day 2), the days differ and a report is due even though less than a day
            // has passed; the default of 0 makes the first call due.
            if (now / MILLIS_IN_DAY != lastUsed / MILLIS_IN_DAY) {
                sp.edit().putLong(PREFERENCES_LAST_USED_KEY, now).commit();
                sendRt = true;
            }
        }
        // Non-resident starts are reported on every call and resident starts only on a new day,
        // but the stored time is updated on a day change in both cases.
        if (!isResident) {
            sendRT(context, false);
        } else if (isResident && sendRt) {
            sendRT(context, true);
        }
    }

    private static final void sendRT(Context context, boolean isResident) {
        String myVersionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            myVersionName = info.versionName;
        } catch (Exception e) {
            // Do nothing
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Sends nothing without an active or connecting network; the reply and any error are
        // ignored, so a failed report is not retried.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            final String myUuid = getUUID(context);
            // act separates resident starts from ordinary ones, and nw reports Wi-Fi versus any
            // other network type.
            String url = String.format("http://tracking.example/rt/common/?uid=%1$s&act=%2$s&nw=%3$s&ver=%4$s", myUuid, (isResident ? "residentstart" : "start"), (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "other" : "career"), myVersionName);

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Do nothing as we do not care about the response
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Do nothing
                }
            });
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Returns the first line of the file, or an empty string when the file is missing or reading
     * fails; it also creates the parent directory.
     */
    private final static String readUuidFromFile() {
        BufferedReader input = null;
        StringBuilder content = new StringBuilder();
        try {
            File file = new File(MyApplication.getAppContext().getFilesDir(), UUID_FILE_PATH);
            file.getParentFile().mkdirs();
            if (!file.exists()) {
                return "";
            } else {
                try {
                    input = new BufferedReader(new FileReader(file));
                    // Only the first line holds the UUID
                    String line = input.readLine();
                    if (line != null) {
                        content.append(line);
                    }
                } catch (IOException ex) {
                    // Empty
                } finally {
                    if (input != null) {
                        input.close();
                    }
                }
                return content.toString();
            }
        } catch (Exception e) {
            // Empty
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception ex) {
                // Empty
            }
        }
        return content.toString();
    }

    /**
     * Writes the identifier without a line break and creates the directory when needed; any
     * failure is swallowed, which leaves the preference copy as the only one.
     */
    private final static void writeUuidToFile(String uuid) {
        OutputStreamWriter writer = null;
        try {
            File file = new File(MyApplication.getAppContext().getFilesDir(), UUID_FILE_PATH);
            if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
                try {
                    writer = new OutputStreamWriter(new FileOutputStream(file));
                    writer.write(uuid);
                    writer.close();
                } catch (Exception e){
                    // Empty
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
        } catch (Exception e){
            // Empty
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception ex) {
                // Empty
            }
        }
    }
}
