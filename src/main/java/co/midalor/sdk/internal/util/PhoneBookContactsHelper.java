package co.midalor.sdk.internal.util;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.provider.ContactsContract;

import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;

/**
 * Reads the e-mail addresses of the device's phone book through the contacts provider.
 */
public class PhoneBookContactsHelper {

    private static final String TAG = "PhoneBookContactsHelper";

    /** Token passed to the query handler for the e-mail query. */
    private static final int QUERY_EMAILS_TOKEN = 1;

    private static final String[] EMAIL_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Email.ADDRESS
    };

    /**
     * Starts the query for every phone book e-mail address; the handler's onQueryComplete gets the
     * cursor. The handler must have been created on a thread with a Looper.
     */
    public static void queryPhoneBookContacts(AsyncQueryHandler handler) {
        handler.startQuery(QUERY_EMAILS_TOKEN, null, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                EMAIL_PROJECTION, null, null, null);
    }

    /**
     * Collects the distinct, non-empty addresses in cursor order and closes the cursor. A null
     * cursor (no provider, no permission) gives an empty list.
     */
    public static ArrayList<String> parseContactsCursor(Cursor cursor) {
        ArrayList<String> emails = new ArrayList<String>();
        if (cursor == null) {
            RaveLog.w(TAG, "No phone book cursor");
            return emails;
        }
        try {
            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
            while (column >= 0 && cursor.moveToNext()) {
                String email = cursor.getString(column);
                if (email != null && email.trim().length() > 0 && !emails.contains(email.trim())) {
                    emails.add(email.trim());
                }
            }
        } finally {
            cursor.close();
        }
        RaveLog.d(TAG, "Read " + emails.size() + " phone book e-mail addresses");
        return emails;
    }
}
