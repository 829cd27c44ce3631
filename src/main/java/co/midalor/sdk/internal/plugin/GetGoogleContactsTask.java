/*
 * doInBackground fetches an OAuth token for the account, then requests pages of connections
 * through get until no nextPageToken is left, and hands each page to addContacts, which uses
 * firstValue to pick fields. Any failure is stored in error and makes doInBackground return null.
 * onPostExecute then passes either the list or null, together with error, to the listener.
 * AccountManager's blocking call and the HTTP requests are why this work must run in the
 * background.
 */
package co.midalor.sdk.internal.plugin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.sdk.internal.util.StreamUtils;
import co.midalor.util.logger.RaveLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the signed-in Google user's contacts from the Google People API, off the main thread.
 * The OAuth token for the read-only contacts scope comes from the AccountManager. Every contact
 * with an e-mail address becomes a Raveless contact of source "Google" keyed by that address.
 * The listener is called on the main thread.
 */
public class GetGoogleContactsTask extends AsyncTask<Void, Void, List<RaveContact>> {
    private static final String TAG = "GetGoogleContactsTask";

    /**
     * The "oauth2:" prefix asks AccountManager for an OAuth2 token for the scope that follows.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/contacts.readonly";
    /**
     * Each request asks for at most 1000 connections; further pages are fetched with the page
     * token.
     */
    private static final String CONNECTIONS_URL =
            "https://people.googleapis.com/v1/people/me/connections?personFields=names,emailAddresses,photos&pageSize=1000";

    private final Context context;
    private final Account account;
    private final RaveContactsManager.RaveContactsListener listener;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards; it
     * stays null on success.
     */
    private RaveException error;

    /**
     * @param context the application context
     * @param account the signed-in Google account
     * @param listener gets the contacts, or null and the error
     */
    public GetGoogleContactsTask(Context context, Account account, RaveContactsManager.RaveContactsListener listener) {
        this.context = context;
        this.account = account;
        this.listener = listener;
    }

    @Override
    protected List<RaveContact> doInBackground(Void... params) {
        try {
            // This call blocks, so it can only run off the main thread; null means no token could
            // be fetched.
            String token = AccountManager.get(context).blockingGetAuthToken(account, SCOPE, true);
            if (token == null) {
                throw new RaveException("No access to the Google contacts of " + account.name);
            }
            List<RaveContact> contacts = new ArrayList<RaveContact>();
            String pageToken = null;
            do {
                // The first request has no token. A nextPageToken of "abc" gives CONNECTIONS_URL +
                // "&pageToken=abc".
                String url = CONNECTIONS_URL + (pageToken == null ? "" : "&pageToken=" + URLEncoder.encode(pageToken, "UTF-8"));
                JSONObject page = get(url, token);
                // A page without "connections" gives null, which addContacts ignores.
                addContacts(page.optJSONArray("connections"), contacts);
                // isNull is true for a missing key or a JSON null, and that ends the loop.
                pageToken = page.isNull("nextPageToken") ? null : page.optString("nextPageToken");
            } while (pageToken != null);
            return contacts;
        } catch (RaveException e) {
            // A RaveException is kept as it is; any other failure (I/O, JSON) is wrapped below.
            error = e;
        } catch (Exception e) {
            error = new RaveException(e);
        }
        RaveLog.w(TAG, "Could not read the Google contacts", error);
        // A null list tells the listener that error holds the cause.
        return null;
    }

    @Override
    protected void onPostExecute(List<RaveContact> contacts) {
        // The listener is optional; without one the result is dropped.
        if (listener != null) {
            listener.onComplete(contacts, error);
        }
    }

    private static JSONObject get(String url, String token) throws IOException, JSONException, RaveException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("Authorization", "Bearer " + token);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Only 200 counts as success, so any other 2xx status fails too.
                throw RaveException.exception(status, "Google People API answered HTTP " + status);
            }
            return new JSONObject(new String(StreamUtils.readAll(connection.getInputStream()), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    private static void addContacts(JSONArray people, List<RaveContact> contacts) {
        if (people == null) {
            return;
        }
        for (int i = 0; i < people.length(); i++) {
            // A non-object entry gives null here; firstValue then returns null, so the entry is
            // skipped.
            JSONObject person = people.optJSONObject(i);
            String email = firstValue(person, "emailAddresses", "value");
            if (email == null) {
                continue;
            }
            String name = firstValue(person, "names", "displayName");
            // When there is no display name, the e-mail address is used as the name; the photo URL
            // may be null.
            contacts.add(new RaveContactImpl(RaveGoogleConnectPlugin.TYPE, email, name == null ? email : name,
                    firstValue(person, "photos", "url")));
        }
    }

    /**
     * @return field of the first entry of the person's array, or null
     */
    private static String firstValue(JSONObject person, String array, String field) {
        JSONArray entries = person == null ? null : person.optJSONArray(array);
        JSONObject first = entries == null ? null : entries.optJSONObject(0);
        // Missing entries, a missing field or a JSON null all give null instead of a string.
        return first == null || first.isNull(field) ? null : first.optString(field);
    }
}
