/*
 * Opens and shares one SQLite database file for the app at schema version 2. The database holds
 * three tables: recent-file entries, scan projects, and the items (pages) of each scan project.
 * getInstance builds the helper lazily from the application context. The framework then calls
 * onCreate when it first opens the file, or onUpgrade when the stored version is lower than 2.
 */
package com.briribex.pdfreader.app.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briribex.pdfreader.app.base.MyApplication;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Volatile so that a thread seeing a non-null value at the unlocked first check also sees a
     * fully built helper.
     */
    private static volatile DatabaseHelper instance;

    public static DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // The second null check inside the lock stops two racing threads from each
                    // building a helper.
                    instance = new DatabaseHelper();
                }
            }
        }

        return instance;
    }

    private DatabaseHelper() {
        // Version 2 is what the framework compares with the version stored in the file to choose
        // between onCreate and onUpgrade.
        super(MyApplication.getAppContext(), "contacts.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // All three tables are created in one transaction. If any statement throws, the catch
            // skips setTransactionSuccessful, and endTransaction in finally rolls back every table
            // created so far.
            db.beginTransaction();

            db.execSQL("create table recent (_id integer primary key autoincrement, "
                    + "FileName text, Time text, Page int);");

            db.execSQL("create table scan_project (_id integer primary key autoincrement, "
                    + "name text, date text, sort text, isOpenPdf tinyint, export text, rotation text, pageSize text);");

            db.execSQL("create table scan_project_item (_id integer primary key autoincrement, "
                    + "pid int, path text, type int, brightness int, contrast int, degree int, isCut tinyint, ltx float, lty float, rtx float, rty float, lbx float, lby float, rbx float, rby float, isDelete tinyint);");

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Only the two scan tables are created here; the recent table and its rows are left as
            // they are.
            db.beginTransaction();

            db.execSQL("create table scan_project (_id integer primary key autoincrement, "
                    + "name text, date text, sort text, isOpenPdf tinyint, export text, rotation text, pageSize text);");

            db.execSQL("create table scan_project_item (_id integer primary key autoincrement, "
                    + "pid int, path text, type int, brightness int, contrast int, degree int, isCut tinyint, ltx float, lty float, rtx float, rty float, lbx float, lby float, rbx float, rby float, isDelete tinyint);");

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


}
