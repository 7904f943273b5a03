/*
 * Posts form parameters to an alerts server and applies the JSON reply to local storage. Volley
 * calls parseNetworkResponse on a worker thread. That method decodes the body with the charset
 * from the response headers, parses it with Gson into a MoboAlertsServerResponse, and writes the
 * result to the database and settings through handleResponse. Only after that does the listener
 * receive true. Any exception along this path becomes a ParseError for the error listener, so the
 * listener never sees a partially applied reply. Subclasses supply the rest of the request.
 */
package com.draririx.libs.moboalerts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draririx.libs.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

abstract class MoboAlertsVolleyRequest extends Request<Boolean> {

    private final Map<String, String> params;
    private final Response.Listener<Boolean> listener;
    private final Context context;

    public MoboAlertsVolleyRequest(Context context,
                                   String url,
                                   Map<String, String> params,
                                   Response.Listener<Boolean> listener,
                                   Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        // Holds the application context rather than the caller's, so a queued request does not
        // keep an Activity alive.
        this.context = context.getApplicationContext();
        this.params = params;
        this.listener = listener;
        // Stamps the check time only when a connection exists, so an attempt made while offline
        // does not count as a check.
        if (Utils.isNetworkConnectionAvailable(context)) {
            MoboAlertsSettingsUtils.setLastUpdateCheckTime(context);
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected void deliverResponse(Boolean response) {
        listener.onResponse(response);
    }

    /**
     * Returns true only after parsing and storing both finish; any exception propagates to
     * parseNetworkResponse.
     */
    protected Boolean doInBackground(String rawResponse) throws Exception {
        final MoboAlertsServerResponse response = parseResponse(rawResponse);
        handleResponse(context, response);
        return true;
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        final String parsed;
        try {
            parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Passes cache entries derived from the HTTP headers, so Volley's caching follows the
            // server's headers.
            return Response.<Boolean>success(doInBackground(parsed),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            // Also catches failures from parsing and storing. For example, an empty body makes
            // Gson return null, and the field access in handleResponse then throws.
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Builds the POST form fields. If the density lookup throws, the dpi key is left out; if the
     * package is not found, the app_version key is left out.
     */
    static Map<String, String> createRequestParams(Context context, String store) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("tinh", "YOUR_API_TOKEN");
        params.put("last_updated", MoboAlertsSettingsUtils.getLastUpdate(context));
        params.put("lang", Locale.getDefault().getLanguage());
        try {
            params.put("dpi", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
        } catch (Exception e) {

        }
        params.put("store", store);
        params.put("app_package", context.getPackageName());
        try {
            params.put("app_version", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return params;
    }

    public static MoboAlertsServerResponse parseResponse(String raw) throws Exception {
        final Gson gson = new GsonBuilder().create();
        return gson.fromJson(raw, MoboAlertsServerResponse.class);
    }

    static void handleResponse(Context context, MoboAlertsServerResponse response) {
        // Written before the transaction begins, so this value persists even when the database
        // work is rolled back.
        MoboAlertsSettingsUtils.setMinTimeBetweenAlerts(context, response.minTimeBetweenAlerts);
        final MoboAlertsDbHelper dbHelper = MoboAlertsDbHelper.getDbHelper(context);
        final SQLiteDatabase db = dbHelper.getDb();
        // Deletes and upserts run in one transaction, so a failure partway leaves the alert table
        // as it was.
        db.beginTransaction();
        try {
            final MoboAlertDao dao = new MoboAlertDao();
            if (response.delete != null) {
                for (final int id : response.delete) {
                    // Builds a MoboAlert carrying only the id for each entry in the delete list.
                    final MoboAlert alert = new MoboAlert();
                    alert.setId(id);
                    dao.deleteById(dbHelper, alert);
                }
            }
            final ArrayList<MoboAlert> alerts = response.alerts;
            if (alerts != null) {
                for (final MoboAlert moboAlert : alerts) {
                    dao.insertOrUpdateById(dbHelper, moboAlert);
                }
            }
            // Saved only after every delete and upsert has succeeded, so a failed reply leaves the
            // old marker. The next request then asks again from the earlier point.
            MoboAlertsSettingsUtils.setLastUpdate(context, response.updated);
            db.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful was reached, otherwise rolls back; the
            // exception then goes on to the caller, which reports it as an error.
            try {
                db.endTransaction();
            } catch (Throwable e) {
            }
        }
    }
}
