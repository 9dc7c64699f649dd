/*
 * Opens the app's SQLite database "db.db" through one process-wide helper and builds its schema in
 * numbered steps. onCreate runs every step by calling onUpgrade with old version 0. onUpgrade
 * applies each step numbered above the stored version, so fresh installs and upgrades follow the
 * same path.
 */
package com.rentanex.drivedroid;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper
    extends SQLiteOpenHelper
{

    /**
     * The first context passed in is kept for the helper's lifetime; later calls return the same
     * instance and ignore their argument.
     */
    public static synchronized SQLiteHelper getInstance(Context context)
    {
        if(instance == null)
            instance = new SQLiteHelper(context);
        return instance;
    }

    public void onCreate(SQLiteDatabase db)
    {
        // Steps are chosen only by oldVersion, so passing 0 runs all of them whatever
        // db.getVersion() returns.
        onUpgrade(db, 0, db.getVersion());
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // For example, a database at version 3 runs only the steps for versions 4 and 5.
        if(oldVersion < 2)
        {
            db.execSQL("create table repositories (_id integer primary key, enabled integer, official integer, name string, url string);");
            db.execSQL("insert into repositories (enabled,official,name,url) values (1,1,'DriveDroid main','http://downloads.example/apps/drivedroid/distributions.json')");
        }
        if(oldVersion < 3)
        {
            db.execSQL("create table images (_id integer primary key, displayname string, path string, downloadId integer null);");
            try
            {
                // Copies rows from an older devices table if one exists. On a fresh database the
                // missing table raises SQLException, which is ignored so the step still completes.
                db.execSQL("insert into images (displayname, path) select displayname, path from devices;");
                db.execSQL("drop table devices;");
            }
            catch(SQLException ignored) { }
        }
        if(oldVersion < 4) {
            // Replaces the official repository rows with two new entries and leaves rows where
            // official is 0 in place.
            db.execSQL("delete from repositories where official = 1");
            db.execSQL("insert into repositories (enabled,official,name,url) values (1,1,'DriveDroid main','http://downloads.example/apps/drivedroid/repositories/main.json')");
            db.execSQL("insert into repositories (enabled,official,name,url) values (1,1,'DriveDroid syslinux','http://downloads.example/apps/drivedroid/repositories/syslinux.json')");
        }
        if(oldVersion < 5) {
            // Images belong to an image directory and are known by file name, with a logo address.
            db.execSQL("create table imagedirectories (_id integer primary key, path string, rootpath string null);");
            db.execSQL("alter table images add column imageDirectoryId integer null;");
            db.execSQL("alter table images add column filename string null;");
            db.execSQL("alter table images add column imageurl string null;");
        }
    }

    public SQLiteHelper(Context context)
    {
        // Version 5 must match the highest step in onUpgrade.
        super(context, "db.db", null, 5);
    }

    private static SQLiteHelper instance = null;

}
