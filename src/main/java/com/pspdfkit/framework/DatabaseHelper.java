/*
 * Keeps one process-wide SQLiteOpenHelper for the pspdfkit_db database, whose schema is a single
 * signatures table storing each signature as JSON text beside an integer key. SQLiteOpenHelper
 * runs onCreate the first time the database is opened.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Opens the SDK database and creates the signatures table.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pspdfkit_db";

    private static final String SIGNATURES_TABLE_NAME = "signatures";

    private static final String KEY_ID = "_id";
    private static final String KEY_SIGNATURE = "signature_json";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which leaves the
     * schema unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    @NonNull
    private final String databaseName;

    @Nullable
    private static DatabaseHelper instance;

    /**
     * Synchronized so concurrent callers cannot each build a helper; the static instance keeps the
     * application context rather than the caller's context.
     */
    public static synchronized DatabaseHelper getInstance(@NonNull Context context) {
        if (instance == null ||  !instance.databaseName.equals(DATABASE_NAME)) {
            instance = new DatabaseHelper(context.getApplicationContext(), DATABASE_NAME);
        }
        return instance;
    }

    private DatabaseHelper(@NonNull Context context, @NonNull String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
        this.databaseName = databaseName;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String signatureTableCreate = "CREATE TABLE " + SIGNATURES_TABLE_NAME + '(' +
                KEY_ID + " INTEGER PRIMARY KEY," + KEY_SIGNATURE + " TEXT " + ')';
        db.execSQL(signatureTableCreate);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
