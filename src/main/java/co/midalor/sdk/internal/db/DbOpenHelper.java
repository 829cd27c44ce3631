package co.midalor.sdk.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.midalor.sdk.internal.dao.DaoMaster;

/**
 * Opens the SDK's local cache database. Tables are created from DaoMaster's schema on first use,
 * and a change of DaoMaster.SCHEMA_VERSION drops and recreates them all: the database holds only
 * data that is fetched again from the server.
 */
public class DbOpenHelper extends DaoMaster.DevOpenHelper {

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
