/*
 * Builds the app's SQLite database, named "Muslime" at schema version 1, from SQL asset scripts
 * and runs raw queries against it. SQLiteOpenHelper calls onCreate or onUpgrade the first time
 * open reaches getWritableDatabase, and both run every entry of SQL_SCRIPTS. Callers get the
 * shared instance from getInstance, then call open to cache a writable handle in db, then call
 * query or queryWithArg, which return cursors for the caller to read.
 */
package com.qualafen.muslime.controller.utils.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Singleton helper. query and queryWithArg read the db field, which only open assigns, so open
 * must run first or they fail on null.
 */
public class MuslimeDbHelper extends SQLiteOpenHelper {
    /**
     * Shared instance. getInstance creates it lazily under the class lock, and open also creates
     * it if it is unset.
     */
    private static MuslimeDbHelper instance = null;
    /**
     * Asset file names, run in array order both at creation and on upgrade.
     */
    public static final String[] SQL_SCRIPTS = {"quotes.sql"};

    /**
     * Writable handle cached by open and reused until it is closed.
     */
    private SQLiteDatabase db;
    private final Context context;

    private MuslimeDbHelper(Context ctx) {
        super(ctx, "Muslime", null, 1);
        this.context = ctx;
    }

    /**
     * The context from the first call is kept for the life of the process, and contexts passed
     * later are ignored.
     */
    public static synchronized MuslimeDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MuslimeDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        runSqlScripts(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("DBAdapter", "Upgrading database from version " + oldVersion + " to " +
                newVersion + ", which will destroy all old data");
        runSqlScripts(db);
    }

    // Executes each asset script line by line, one statement per line.
    private void runSqlScripts(SQLiteDatabase db) {
        try {
            for (String sql : SQL_SCRIPTS) {
                InputStream is = context.getAssets().open(sql);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    db.execSQL(line);
                }
                reader.close();
            }
            Log.i("DBAdapter", "Database created");
        } catch (IOException e) {
            Log.e("DBAdapter", "Could not create new database...");
            e.printStackTrace();
        }
    }

    public Cursor query(String sql) {
        return db.rawQuery(sql, null);
    }

    // Substitutes the first "xx" placeholder in the query with the trimmed argument,
    // bound as a parameter, or as quoted literal text when it stands inside a string literal.
    public Cursor queryWithArg(String sql, String arg) {
        String trimmedArg = arg.trim();
        // Only the first occurrence is replaced, so any later "xx" stays in the SQL text.
        int pos = sql.indexOf("xx");
        if (pos < 0) {
            return db.rawQuery(sql, null);
        }
        if (isInsideStringLiteral(sql, pos)) {
            // For example, with "... LIKE '%xx%'" and the argument " don't ", the SQL becomes "...
            // LIKE '%don''t%'".
            sql = sql.substring(0, pos) + trimmedArg.replace("'", "''") + sql.substring(pos + 2);
            return db.rawQuery(sql, null);
        }
        // Outside quotes, the placeholder becomes "?", so the argument is bound as a value and not
        // parsed as SQL.
        sql = sql.substring(0, pos) + "?" + sql.substring(pos + 2);
        return db.rawQuery(sql, new String[]{trimmedArg});
    }

    /**
     * Counts apostrophes before pos, and an odd count means pos is inside an open literal. In
     * "LIKE '%xx%'" one quote comes first, so the result is true. An escaped '' adds two quotes
     * and keeps the parity.
     */
    private static boolean isInsideStringLiteral(String sql, int pos) {
        int quotes = 0;
        for (int i = 0; i < pos; i++) {
            if (sql.charAt(i) == '\'') {
                quotes++;
            }
        }
        return quotes % 2 == 1;
    }

    public void open() {
        if (instance == null) {
            instance = new MuslimeDbHelper(context);
        }
        // Reopens only when there is no handle yet or the previous one was closed.
        if (db == null || !db.isOpen()) {
            try {
                db = instance.getWritableDatabase();
                Log.i("DBAdapter", "open=" + db);
            } catch (SQLiteException ex) {

            }
        }
    }

    @Override
    public void close() {
        Log.i("DBAdapter", "close=" + db);
        if (instance != null) {
            super.close();
        }
    }
}
