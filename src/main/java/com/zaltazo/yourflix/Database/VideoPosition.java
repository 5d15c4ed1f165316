/*
 * Plain holder of one video's path, position and duration, with NO_INFORMATION marking an unknown
 * value; its fields are package-private and read by the database classes.
 */
package com.zaltazo.yourflix.Database;

public class VideoPosition{
    public static final int NO_INFORMATION = -9999;
    int position = NO_INFORMATION;
    int duration = NO_INFORMATION;
    String path = "";

    public VideoPosition() {
    }

    public VideoPosition(String path,int position, int duration)  {
        this.position = position;
        this.duration = duration;
        this.path = path;
    }

}
