/*
 * Keeps SMB credentials in one SQLite table keyed by path text, where the key is either a full smb
 * path or a bare computer name. setUserInfo writes a row for the path and a second row for its
 * computer name. getUserInfo matches either row, so credentials saved for one share are found for
 * other paths on the same computer. getId drives the insert-or-update choice, and errors are
 * logged and answered with defaults.
 */
package com.zaltazo.yourflix.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Stores the domain, user and password for smb paths and for their computer names.
 */
public class UserPasswordDatabase extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 9;
    public static final String DATABASE_NAME = "user_password.db";

    /**
     * Dropped and recreated by clearUserData. The path column has no uniqueness rule, so
     * setUserInfo checks getId before inserting.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + "userPassword" + ";";

    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + "userPassword" + " (" +
                    "_id" + " INTEGER PRIMARY KEY,"  +
                    "path" + " TEXT,"  +
                    "domain" + " TEXT,"  +
                    "user" + " TEXT,"  +
                    "password" + " TEXT" +
                    ");";
    /**
     * An inner class, so each instance holds a reference to the enclosing database, and its fields
     * default to empty strings. toString prints the password, while the log lines in this class
     * print only domain and user.
     */
    public class UserInfo{
        public String domain = "";
        public String user = "";
        public String password = "";

        public UserInfo(String domain, String user, String password) {
            this.domain = domain;
            this.user = user;
            this.password = password;
        }

        @Override
        public String toString() {
            return "UserInfo{" +
                    "domain='" + domain + '\'' +
                    ", user='" + user + '\'' +
                    ", password='" + password + '\'' +
                    '}';
        }
    }

    public UserPasswordDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void clearUserData(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(SQL_DELETE_ENTRIES);
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    public String computerName(String path) {
        try {
            String new_str = path.substring(
                    path.indexOf("smb://") + "smb://".length(),
                    path.length());
            return new_str.substring(0, new_str.indexOf("/"));
        }catch (Exception e){
        }
        return "";
    }

    /**
     * When both the path row and the computer row exist, the query has no ordering, so the
     * cursor's first row decides which credentials come back. With no match, or on an error, every
     * field stays an empty string.
     */
    public UserInfo getUserInfo(String path) {
        UserInfo userInfo = new UserInfo("", "", "");
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = " select * from " + "userPassword" +
                    " where " + "path" + " = " + sqlLiteral(path)
                    + " or " + "path" + " = " + sqlLiteral(computerName(path));
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToNext();
            }
            if (cursor.getCount() > 0) {
                userInfo.domain = cursor.getString(cursor.getColumnIndex("domain"));
                userInfo.user = cursor.getString(cursor.getColumnIndex("user"));
                userInfo.password = cursor.getString(cursor.getColumnIndex("password"));
                Log.i("userPasswordDatabase", "User found: " + path + " : domain='" + userInfo.domain
                        + "', user='" + userInfo.user + "'");
            }else{
                Log.i("userPasswordDatabase", "User not found: " + path);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Error SQL userDatabase:", e.toString());
        }
        return userInfo;
    }

    private String sqlLiteral(int s) {
        return "'" + String.valueOf(s) + "'";
    }
    private String sqlLiteral(String s) {
        return "'" + s.replace("'","''") + "'";
    }

    /**
     * Returns the first exact-match row id or -1, which setUserInfo treats as absent.
     */
    public int getId(String path) {
        int id = -1;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = " select * from " + "userPassword" +
                    " where " + "path" + " = " + sqlLiteral(path);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToNext();
            }
            if (cursor.getCount() > 0) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Error SQL userDatabase:", e.toString());
        }
        return id;
    }

    /**
     * Convenience overload that wraps the three strings in a UserInfo.
     */
    public void setUserInfo(String path,String domain, String user, String password){
        setUserInfo( path, new UserInfo(domain,  user,  password));
    }

    /**
     * Updates by _id when the path row exists and inserts otherwise, then repeats this for the
     * computer-name row. A later save on another share of the same computer therefore replaces the
     * host credentials. An exception in the first write skips the second.
     */
    public void setUserInfo(String path,UserInfo userInfo){
        try {
            SQLiteDatabase db = getWritableDatabase();
            int id = getId(path);
            ContentValues values = new ContentValues();
            values.put("path", path);
            values.put("domain", userInfo.domain);
            values.put("user", userInfo.user);
            values.put("password", userInfo.password);
            if (id == -1){
                db.insert("userPassword", null, values);
            }else {
                db.update("userPassword", values, "_id=" + id, null);
            }
            // Store the same credentials for the whole computer
            int hostId = getId(computerName(path));
            ContentValues hostValues = new ContentValues();
            hostValues.put("path", computerName(path));
            hostValues.put("domain", userInfo.domain);
            hostValues.put("user", userInfo.user);
            hostValues.put("password", userInfo.password);
            if (hostId == -1){
                db.insert("userPassword", null, hostValues);
            }else {
                db.update("userPassword", hostValues, "_id=" + hostId, null);
            }
            Log.i("userPasswordDatabase", "update: " + path + " userInfo: domain='" + userInfo.domain
                    + "', user='" + userInfo.user + "'");
        } catch (Exception e) {
            Log.e("Error SQL userDatabase:", e.toString());
        }
    }
}
