/*
 * Base for the internal and folder video position databases: subclasses supply the file name and
 * version, and all share one table with a unique path column. Both database handles are opened
 * once in the constructor and reused by every method. getAllFilesPosition and
 * saveArrayVideoPosition serve the bulk merge. getPosition, getDuration and setPositionAndDuration
 * serve single-video reads and writes, and lookups that find nothing return NO_INFORMATION.
 */
package com.zaltazo.yourflix.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zaltazo.yourflix.Utils.ListOfFiles;

import java.util.ArrayList;

/**
 * Stores the playback position and duration of videos by path.
 */
public class VideoPositionDatabase extends SQLiteOpenHelper {
    /**
     * Returned by lookups that find no row and skipped by saveArrayVideoPosition; it has the same
     * value as VideoPosition.NO_INFORMATION.
     */
    public static final int NO_INFORMATION = -9999;

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + "videoPosition" + ";";

    /**
     * The UNIQUE path column lets the replace statement in saveArrayVideoPosition overwrite an
     * existing row for the same path instead of adding a second one.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + "videoPosition" + " (" +
                    "_id" + " INTEGER PRIMARY KEY," +
                    "position" + " INTEGER, " +
                    "duration" + " INTEGER, " +
                    "path" + " TEXT UNIQUE" + ");";

    SQLiteDatabase readableDatabase;
    SQLiteDatabase writableDatabase;
    Context context;
    /**
     * Cleared at the start of getAllFilesPosition and set when that read fails, so it reflects
     * only the latest read.
     */
    boolean databaseIsCorrupted = false;

    public VideoPositionDatabase(Context context, String dbName, int version) {
        super(context,  dbName, null, version);
        // Instances on one file are opened from several threads, and the first open creates the
        // table: one at a time.
        synchronized (VideoPositionDatabase.class) {
            readableDatabase = getReadableDatabase();
            writableDatabase = getWritableDatabase();
        }
        this.context = context;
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

    /**
     * Runs under the same class lock as the constructor's opens and leaves an empty table with the
     * same schema.
     */
    public void clearUserData() {
        synchronized (VideoPositionDatabase.class) {
            writableDatabase.execSQL(SQL_DELETE_ENTRIES);
            writableDatabase.execSQL(SQL_CREATE_ENTRIES);
        }
    }

    /**
     * Returns the rows whose path is in listOfFiles and drops all others. Any exception sets
     * databaseIsCorrupted, closes the cursor and returns what was collected so far.
     */
    public ArrayList<VideoPosition> getAllFilesPosition(ListOfFiles listOfFiles) {
        databaseIsCorrupted = false;
        ArrayList<VideoPosition> videoPositions = new ArrayList<VideoPosition>();
        Cursor cursorPosition = null;
        try {
            String sql = " select * from " + "videoPosition";
            cursorPosition = readableDatabase.rawQuery(sql, null);
            cursorPosition.moveToFirst();
            // The loop stops once the cursor passes the last row; for an empty table isAfterLast
            // is already true right after moveToFirst.
            while (cursorPosition.isAfterLast() == false) {
                int pos = cursorPosition.getInt(cursorPosition.getColumnIndex("position"));
                int dur = cursorPosition.getInt(cursorPosition.getColumnIndex("duration"));
                String path = cursorPosition.getString(cursorPosition.getColumnIndex("path"));
                if (listOfFiles.containsPath(path)) {
                    VideoPosition videoPosition = new VideoPosition(path, pos, dur);
                    videoPositions.add(videoPosition);
                }
                cursorPosition.moveToNext();
            }
            cursorPosition.close();
        } catch (Exception e) {
            databaseIsCorrupted = true;
            if (cursorPosition != null) cursorPosition.close();
        }
        return videoPositions;
    }

    /**
     * Writes all entries in one transaction, so they commit together. An exception ends the
     * transaction without marking it successful, which rolls back every row of the batch.
     */
    public void saveArrayVideoPosition(ArrayList<VideoPosition> videoPositions) {
        try {
            writableDatabase.beginTransaction();
            String sql = "replace into " + "videoPosition" +
                    " (" + "position" + ", " + "duration" + ", " + "path" + ") values (?, ?, ?);";
            SQLiteStatement statement = writableDatabase.compileStatement(sql);
            for (VideoPosition video : videoPositions) {
                // Entries with an unknown position are skipped, while duration is written as
                // given, even if it is NO_INFORMATION.
                if (video.position != NO_INFORMATION) {
                    statement.bindLong(1, video.position);
                    statement.bindLong(2, video.duration);
                    statement.bindString(3, video.path);
                    statement.executeInsert();
                    // Clearing the bindings lets the one compiled statement be reused for the next
                    // entry.
                    statement.clearBindings();
                }
            }
            statement.close();
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        } catch (Exception e) {
            if (writableDatabase.isOpen() && writableDatabase.inTransaction()) writableDatabase.endTransaction();
        }
    }

    /**
     * Returns the stored position for an exact path match, or NO_INFORMATION when no row matches
     * or the query fails.
     */
    public int getPosition(String path) {
        int position = NO_INFORMATION;
        try {
            String sql = " select * from " + "videoPosition" +
                    " where " + "path" + " = " + sqlLiteral(path);
            Cursor cursorPosition = readableDatabase.rawQuery(sql, null);
            if (cursorPosition != null) {
                cursorPosition.moveToNext();
            }
            if (cursorPosition.getCount() > 0) {
                position = cursorPosition.getInt(cursorPosition.getColumnIndex("position"));
                Log.i("InternalVideoPositionDB", "position found: " + path + " : " + String.valueOf(position));
            }
            cursorPosition.close();
        } catch (Exception e) {
            Log.e("Error posDatabase SQL:", e.toString());
        }
        return position;
    }

    /**
     * Same lookup as getPosition, but it returns the duration column.
     */
    public int getDuration(String path) {
        int duration = NO_INFORMATION;
        try {
            String sql = " select * from " + "videoPosition" +
                    " where " + "path" + " = " + sqlLiteral(path);
            Cursor cursorPosition = readableDatabase.rawQuery(sql, null);
            if (cursorPosition != null) {
                cursorPosition.moveToNext();
            }
            if (cursorPosition.getCount() > 0) {
                duration = cursorPosition.getInt(cursorPosition.getColumnIndex("duration"));
                Log.i("InternalVideoPositionDB", "duration found: " + path + " : " + String.valueOf(duration));
            }
            cursorPosition.close();
        } catch (Exception e) {
            Log.e("Error posDatabase SQL:", e.toString());
        }
        return duration;
    }

    /**
     * Returns the row id or NO_INFORMATION; setPositionAndDuration uses that value to choose
     * insert over update.
     */
    public int getId(String path) {
        int id = NO_INFORMATION;
        try {
            String sql = " select * from " + "videoPosition" +
                    " where " + "path" + " = " + sqlLiteral(path);
            Cursor cursorPosition = readableDatabase.rawQuery(sql, null);
            if (cursorPosition != null) {
                cursorPosition.moveToNext();
            }
            if (cursorPosition.getCount() > 0) {
                id = cursorPosition.getInt(cursorPosition.getColumnIndex("_id"));
            }
            cursorPosition.close();
        } catch (Exception e) {
            Log.e("Error posDatabaseSQL:", e.toString());
        }
        return id;
    }

    public String sqlLiteral(int s) {
        return "'" + String.valueOf(s) + "'";
    }

    /**
     * Doubles single quotes, so "it's.mkv" becomes 'it''s.mkv' inside the inline SQL built by the
     * lookups and the delete.
     */
    public String sqlLiteral(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    /**
     * Deletes the path's row; errors are logged and otherwise ignored.
     */
    public void removePositionAndDuration(String path) {
        try {
            String sql = "delete from " + "videoPosition" + " where path=" + sqlLiteral(path);
            writableDatabase.execSQL(sql);
        } catch (Exception e) {
            Log.e("Error SQL:", e.toString());
        }
    }

    /**
     * Looks up the id first, then updates that row or inserts a new one; either way the row ends
     * up holding exactly these three values.
     */
    public void setPositionAndDuration(String path, int position, int duration) {
        try {
            int id = getId(path);
            ContentValues values = new ContentValues();
            values.put("path", path);
            values.put("position", position);
            values.put("duration", duration);
            if (id == NO_INFORMATION) {
                writableDatabase.insert("videoPosition", null, values);
            } else {
                writableDatabase.update("videoPosition", values, "_id=" + id, null);
            }
            Log.i("InternalVideoPositionDB", "update: " + path + " position: " + String.valueOf(position)
                    + " duration:" + String.valueOf(duration));
        } catch (Exception e) {
            Log.e("Error SQL:", e.toString());
        }
    }
}
