/*
 * Binds the shared video position schema to the app's own video_position.db file, the internal
 * side of the merge.
 */
package com.zaltazo.yourflix.Database;

import android.content.Context;

public class InternalVideoPositionDatabase extends VideoPositionDatabase {
    public static final int DATABASE_VERSION = 9;
    public static final String DATABASE_NAME = "video_position.db";

    public InternalVideoPositionDatabase(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

}
