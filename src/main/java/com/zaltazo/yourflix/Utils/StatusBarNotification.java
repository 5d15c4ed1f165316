/*
 * Shows and removes one persistent status bar notification tied to an activity. showNotification
 * builds an ongoing, non-dismissable notification whose tap reopens the activity's own class, and
 * it stores the NotificationManager. hideNotification cancels by the same fixed ID, so it only
 * reaches the system after a show has obtained the manager.
 */
package com.zaltazo.yourflix.Utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.zaltazo.yourflix.R;

public class StatusBarNotification {
    /**
     * Fixed ID, so repeated shows replace the one notification instead of stacking new ones.
     */
    int NOTIFICATION_ID = 1239810293;
    boolean notificationActive = false;
    Activity mainControlActivity;
    NotificationManager mNotifyMgr;

    public StatusBarNotification(Activity activity){
        this.mainControlActivity = activity;
    }


    public void hideNotification(){
        if(mNotifyMgr != null) {
            mNotifyMgr.cancel(NOTIFICATION_ID);
        }
        notificationActive = false;
    }

    public void showNotification(boolean running){
        notificationActive = true;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mainControlActivity)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("SambaPlayer")
                .setContentText("Playing File!");
// Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(mainControlActivity, mainControlActivity.getClass());

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching existing PendingIntent and
        // updates its extras.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mainControlActivity,0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();
        // The ongoing and no-clear flags stop the user from swiping it away, leaving
        // hideNotification to remove it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;

        mNotifyMgr = (NotificationManager)
                mainControlActivity.getSystemService(Context.NOTIFICATION_SERVICE);
// Issues the notification.
        mNotifyMgr.notify(NOTIFICATION_ID, notification);

    }
}
