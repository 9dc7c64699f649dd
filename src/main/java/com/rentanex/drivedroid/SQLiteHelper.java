package com.rentanex.drivedroid;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper
    extends SQLiteOpenHelper
{

    /**
     * One helper is shared across the process.
     */
    public static synchronized SQLiteHelper getInstance(Context context)
    {
        if(instance == null)
            instance = new SQLiteHelper(context);
        return instance;
    }

    public void onCreate(SQLiteDatabase sqlitedatabase)
    {
        // A fresh database runs every upgrade step, starting as if from version 0.
        onUpgrade(sqlitedatabase, 0, sqlitedatabase.getVersion());
    }

    public void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j)
    {
        // Each step runs when the old version is below it. Steps are cumulative and run in order.
        if(i < 2)
        {
            sqlitedatabase.execSQL("create table repositories (_id integer primary key, enabled integer, official integer, name string, url string);");
            sqlitedatabase.execSQL("insert into repositories (enabled,official,name,url) values (1,1,'DriveDroid main','http://downloads.example/apps/drivedroid/distributions.json')");
        }
        if(i < 3)
        {
            sqlitedatabase.execSQL("create table images (_id integer primary key, displayname string, path string, downloadId integer null);");
            try
            {
                // Copies rows from an older devices table. On installs without that table the SQL
                // error is ignored.
                sqlitedatabase.execSQL("insert into images (displayname, path) select displayname, path from devices;");
                sqlitedatabase.execSQL("drop table devices;");
            }
            catch(SQLException sqlexception) { }
        }
        if(i < 4) {
            // Replaces only the official repository rows; rows with official 0 are kept.
            sqlitedatabase.execSQL("delete from repositories where official = 1");
            sqlitedatabase.execSQL("insert into repositories (enabled,official,name,url) values (1,1,'DriveDroid main','http://downloads.example/apps/drivedroid/repositories/main.json')");
            sqlitedatabase.execSQL("insert into repositories (enabled,official,name,url) values (1,1,'DriveDroid syslinux','http://downloads.example/apps/drivedroid/repositories/syslinux.json')");
        }
        if(i < 5) {
            // Images belong to an image directory and are known by file name, with a logo address.
            sqlitedatabase.execSQL("create table imagedirectories (_id integer primary key, path string, rootpath string null);");
            sqlitedatabase.execSQL("alter table images add column imageDirectoryId integer null;");
            sqlitedatabase.execSQL("alter table images add column filename string null;");
            sqlitedatabase.execSQL("alter table images add column imageurl string null;");
        }
    }

    public SQLiteHelper(Context context)
    {
        // Version 5 must match the highest step in onUpgrade.
        super(context, "db.db", null, 5);
    }

    private static SQLiteHelper instance = null;

}
