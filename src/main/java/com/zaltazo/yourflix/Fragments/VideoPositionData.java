package com.zaltazo.yourflix.Fragments;

import android.content.Intent;

import com.zaltazo.yourflix.Database.VideoPosition;

/**
 * The position a player returns. MX Player sends "position", "duration" (int ms) and "end_by";
 * VLC sends "extra_position" and "extra_duration" (long ms). A finished video is stored as
 * position and duration -1.
 */
public class VideoPositionData {
    boolean dataAvailable = false;
    boolean videoComplete = false;
    int position = VideoPosition.NO_INFORMATION;
    int duration = VideoPosition.NO_INFORMATION;

    public VideoPositionData(Intent data) {
        if (data == null) return;
        if (data.hasExtra("extra_position")) {
            position = (int) data.getLongExtra("extra_position", 0);
            duration = (int) data.getLongExtra("extra_duration", 0);
            videoComplete = duration > 0 && position >= duration;
            dataAvailable = true;
        } else if (data.hasExtra("position") || data.hasExtra("end_by")) {
            position = data.getIntExtra("position", 0);
            duration = data.getIntExtra("duration", 0);
            videoComplete = "playback_completion".equals(data.getStringExtra("end_by"));
            dataAvailable = true;
        }
        if (videoComplete) {
            position = -1;
            duration = -1;
        }
    }

    public boolean dataAvailable() {
        return dataAvailable;
    }

    public boolean isVideoComplete() {
        return videoComplete;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }
}
