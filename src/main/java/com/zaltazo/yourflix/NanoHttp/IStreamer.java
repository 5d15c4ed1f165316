/*
 * Contract for a startable, stoppable stream server reachable at an IP and port.
 */
package com.zaltazo.yourflix.NanoHttp;

public interface IStreamer {
    void start();
    String getIp();
    int getPort();
    void stopStream();
}
