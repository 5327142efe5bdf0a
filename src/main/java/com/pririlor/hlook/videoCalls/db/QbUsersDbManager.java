/*
 * Caches QuickBlox users in one SQLite table keyed by user id, holding login, full name and tags.
 * One helper is kept per application context, and every public method is synchronized on it, so
 * reads and writes from different threads do not interleave. saveAllUsers writes a whole list in
 * one transaction. Reads turn rows back into QBUser objects through readUser, so the call screen
 * can name a person from local data.
 */
package com.pririlor.hlook.videoCalls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The QuickBlox users last loaded for the open chat room, kept in SQLite (no passwords).
 */
public class QbUsersDbManager extends SQLiteOpenHelper {

    /**
     * Changing the schema means raising DB_VERSION; onUpgrade then drops and recreates the table,
     * losing the cached users.
     */
    private static final String DB_NAME = "hlook_qb_users.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_USERS = "users";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_LOGIN = "login";
    private static final String COLUMN_FULL_NAME = "full_name";
    /**
     * Tags are stored as one comma-joined string and split on commas when read.
     */
    private static final String COLUMN_TAGS = "tags";

    private static QbUsersDbManager instance;

    private final Context appContext;

    private QbUsersDbManager(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    /** One per application object (a test host may create several in one process). */
    public static synchronized QbUsersDbManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new helper replaces the cached one whenever the application context differs from the
        // one it was made with.
        if (instance == null || instance.appContext != appContext) {
            instance = new QbUsersDbManager(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so a second row with the same id is a conflict, which
        // saveAllUsers resolves by replacing the row.
        db.execSQL("CREATE TABLE " + TABLE_USERS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_LOGIN + " TEXT, "
                + COLUMN_FULL_NAME + " TEXT, "
                + COLUMN_TAGS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        onCreate(db);
    }

    /** Stores the users (replacing rows with the same id), first dropping all rows if deleteAll. */
    public synchronized void saveAllUsers(ArrayList<QBUser> users, boolean deleteAll) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all inserts land together: if any step throws, endTransaction runs
        // without setTransactionSuccessful and everything rolls back, the delete included.
        db.beginTransaction();
        try {
            if (deleteAll) {
                db.delete(TABLE_USERS, null, null);
            }
            for (QBUser user : users) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ID, user.getId());
                values.put(COLUMN_LOGIN, user.getLogin());
                values.put(COLUMN_FULL_NAME, user.getFullName());
                // Null tags are stored as NULL, and readUser then leaves the user without tags.
                values.put(COLUMN_TAGS, user.getTags() == null ? null : user.getTags().getItemsAsString());
                db.insertWithOnConflict(TABLE_USERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** All stored users, by id; an empty list when there are none. */
    public synchronized ArrayList<QBUser> getAllUsers() {
        ArrayList<QBUser> users = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_USERS, null, null, null, null, null,
                COLUMN_ID)) {
            while (cursor.moveToNext()) {
                users.add(readUser(cursor));
            }
        }
        return users;
    }

    /** The stored user with that id, or null. */
    public synchronized QBUser getUserById(Integer id) {
        if (id == null) {
            return null;
        }
        try (Cursor cursor = getReadableDatabase().query(TABLE_USERS, null, COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // At most one row can match, since id is the primary key.
            return cursor.moveToFirst() ? readUser(cursor) : null;
        }
    }

    public synchronized void clearDB() {
        getWritableDatabase().delete(TABLE_USERS, null, null);
    }

    private QBUser readUser(Cursor cursor) {
        QBUser user = new QBUser();
        user.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        user.setLogin(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LOGIN)));
        user.setFullName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FULL_NAME)));
        String tags = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TAGS));
        // Empty or NULL tags leave the tags unset; "a,b" becomes the two tags a and b.
        if (!TextUtils.isEmpty(tags)) {
            user.setTags(new StringifyArrayList<>(Arrays.asList(tags.split(","))));
        }
        return user;
    }
}
