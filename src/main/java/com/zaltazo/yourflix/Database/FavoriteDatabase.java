package com.zaltazo.yourflix.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zaltazo.yourflix.Utils.ListOfFiles;

import java.io.File;

public class FavoriteDatabase extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 9;
    public static final String DATABASE_NAME = "favorites.db";


    /**
     * clearUserData runs this drop before the create below so the table comes back empty. The path
     * column has no uniqueness rule, so duplicate rows are kept out only by flipFavorite checking
     * getId first.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + "favorites" + ";";

    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + "favorites" + " (" +
                    "_id" + " INTEGER PRIMARY KEY,"  +
                    "path" + " TEXT" +
                    ");";

    public FavoriteDatabase(Context context) {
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

    public ListOfFiles getFavorites() {
        String path = "";
        ListOfFiles listOfFiles = new ListOfFiles();
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = " select * from " + "favorites";
            Cursor cursorPosition = db.rawQuery(sql, null);
            if (cursorPosition != null) {
                cursorPosition.moveToFirst();
            } else {
                return listOfFiles;
            }
            // moveToFirst alone does not say whether a row exists, so the count guards the
            // do-while, which reads the current row before advancing.
            if (cursorPosition.getCount() > 0) {
                Log.i("favorites", "favorites found #: " + String.valueOf(cursorPosition.getCount()));
                do {
                    path = cursorPosition.getString(cursorPosition.getColumnIndex("path"));
                    String name = getName(path);
                    int location = ListOfFiles.LOCAL;
                    String computer = "";
                    if (path.contains("smb://")) {
                        computer = computerName(path);
                        location = ListOfFiles.NETWORK;
                    }
                    Log.e("favorites", path + " " + name);
                    listOfFiles.addFileToArray(path, name, true, computer, location);
                } while (cursorPosition.moveToNext());
                cursorPosition.close();
            }else{
                Log.i("favorites", "favorites not found");
                cursorPosition.close();
            }
        } catch (Exception e) {
            Log.e("Error favorites SQL:", e.toString());
        }
        return listOfFiles;
    }

    /**
     * Returns the last path segment, ignoring one trailing separator. "/movies/show/" is cut to
     * "/movies/show" and yields "show"; a path with no separator is returned whole.
     */
    public String getName(String path){
        int last_slash = path.lastIndexOf(File.separatorChar);
        // Ignore a single trailing separator
        if (last_slash == path.length() - 1){
            path = path.substring(0, last_slash);
            last_slash = path.lastIndexOf(File.separatorChar);
        }
        return path.substring(last_slash+1);
    }

    private String sqlLiteral(int s) {
        return "'" + String.valueOf(s) + "'";
    }
    private String sqlLiteral(String s) {
        // Quotes a string for inline SQL, doubling each single quote as SQL requires, so O'Neil
        // becomes 'O''Neil'.
        return "'" + s.replace("'","''") + "'";
    }

    /**
     * Returns the _id of the first row whose path matches exactly, or -1 when none matches or the
     * query fails; flipFavorite relies on -1 meaning absent.
     */
    public int getId(String path) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = " select * from " + "favorites" +
                    " where " + "path" + " = " + sqlLiteral(path);
            Cursor cursorPosition = db.rawQuery(sql, null);
            if (cursorPosition != null) {
                cursorPosition.moveToNext();
            }
            if (cursorPosition.getCount() > 0) {
                int id = cursorPosition.getInt(cursorPosition.getColumnIndex("_id"));
                cursorPosition.close();
                return id;
            }
            cursorPosition.close();
        } catch (Exception e) {
            Log.e("Error favorites SQL:", e.toString());
        }
        return -1;
    }

    /**
     * Toggles membership and returns the new state. It returns true after inserting a missing path
     * and false after deleting every row with that path; an exception is logged and also yields
     * false.
     */
    public boolean flipFavorite(String path){
        try{
                SQLiteDatabase db = getWritableDatabase();
                int id = getId(path);
                ContentValues values = new ContentValues();
                values.put("path", path);
                if (id == -1) {
                    db.insert("favorites", null, values);
                    return true;
                } else {
                    db.execSQL("delete from " + "favorites" + " where path=" + sqlLiteral(path));
                    return false;
                }
        }catch (Exception e){
            Log.e("Error favorites SQL:", e.toString());
        }
        return false;
    }

    public boolean isFavorite(String path) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = " select * from " + "favorites" +
                    " where " + "path" + " = " + sqlLiteral(path);
            Cursor cursorPosition = db.rawQuery(sql, null);
            if (cursorPosition != null) {
                cursorPosition.moveToNext();
            }
            cursorPosition.close();
            if (cursorPosition.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e("Error favorites SQL:", e.toString());
        }
        return false;
    }
}
