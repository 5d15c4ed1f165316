package com.zaltazo.yourflix.NanoHttp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class StreamService extends Service {

    /**
     * Static; onCreate creates and starts it only when none runs yet, and onDestroy drops the
     * stopped one.
     */
    static NanoStreamer nanoStreamer;
    static String ip;
    static int port;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Call only after onCreate has run, since nanoStreamer is null until then.
     */
    public static void closeConnections() {
        nanoStreamer.closeAllConnections();
    }

    @Override
    public void onCreate() {
        // The service is being created
        super.onCreate();
        if(nanoStreamer==null) {
            nanoStreamer = new NanoStreamer();
            nanoStreamer.start();
        }
        ip = nanoStreamer.getIp();
        port = nanoStreamer.getPort();
    }

    /**
     * START_NOT_STICKY: the system does not restart the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is starting, due to a call to startService()
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        nanoStreamer.stopStream();
        nanoStreamer = null;
    }

    public static String getIp() { return ip; }
    public static int getPort() { return port; }
}
