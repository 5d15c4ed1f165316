/*
 * Runs an HTTP server on the loopback address that turns each request path back into an SMB URL.
 * It opens that file through jcifs with the shared Authentication.ntlmPassword and sends it as the
 * body. A single "bytes=a-b", "bytes=a-" or "bytes=-n" range yields 206 with Content-Range, and a
 * range outside the file yields 416. Anything else gets the whole file with 200. getPort has the
 * chosen port only after start has bound the socket.
 */
package com.zaltazo.yourflix.NanoHttp;

import android.util.Log;

import com.zaltazo.yourflix.FileAccess.Smb.Authentication;
import com.zaltazo.yourflix.FileAccess.Smb.SambaUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * Serves the SMB file named in a SambaUtil.wrapStreamSmbURL URL to the player on this device,
 * with byte ranges so that the player can seek.
 */
public class NanoStreamer extends NanoHTTPD implements IStreamer {

    /**
     * Binding to loopback means only apps on this device can reach the server.
     */
    private static final String IP = "127.0.0.1";
    /**
     * Both numbers are optional, so "bytes=-" also matches and is turned away later because both
     * groups are empty.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    public NanoStreamer() {
        // Port 0: any free port, read back with getPort.
        super(IP, 0);
    }

    @Override
    public void start() {
        try {
            super.start();
        } catch (IOException e) {
            // A failed bind is only logged, so the caller sees no exception.
            Log.e("NanoStreamer", "start: " + e.toString());
        }
    }

    @Override
    public String getIp() {
        return IP;
    }

    @Override
    public int getPort() {
        return getListeningPort();
    }

    @Override
    public void stopStream() {
        stop();
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The URI arrives decoded: "/host/share/a b.mkv".
        String smbPath = "smb:/" + session.getUri();
        try {
            SmbFile smbFile = new SmbFile(smbPath, Authentication.ntlmPassword);
            if (!smbFile.exists()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            }
            long length = smbFile.length();
            String mime = SambaUtil.getMimeType(smbPath);
            String range = session.getHeaders().get("range");
            // trim allows spaces around the value; matches() needs the whole value to fit, so a
            // list such as "bytes=0-1,5-6" falls through to the full 200 answer.
            Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
            Response response;
            if (matcher != null && matcher.matches() && !(matcher.group(1).isEmpty() && matcher.group(2).isEmpty())) {
                long start, end;
                if (matcher.group(1).isEmpty()) {
                    // "bytes=-500": the last 500 bytes
                    start = Math.max(0, length - Long.parseLong(matcher.group(2)));
                    end = length - 1;
                } else {
                    start = Long.parseLong(matcher.group(1));
                    // An end past the file is clipped: on a 1000-byte file "bytes=900-2000"
                    // becomes 900-999.
                    end = matcher.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(matcher.group(2)), length - 1);
                }
                if (start >= length || start > end) {
                    response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                    response.addHeader("Content-Range", "bytes */" + length);
                } else {
                    InputStream in = new SmbFileInputStream(smbFile);
                    in.skip(start);
                    // The response reads end - start + 1 bytes from the skipped stream:
                    // "bytes=900-" on 1000 bytes sends 100.
                    response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, end - start + 1);
                    response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
                }
            } else {
                // No Range header, or one that cannot be used, gets the whole file with its full
                // length.
                response = newFixedLengthResponse(Response.Status.OK, mime, new SmbFileInputStream(smbFile), length);
            }
            // Sent on both success and 416 answers, telling the player it may seek.
            response.addHeader("Accept-Ranges", "bytes");
            return response;
        } catch (IOException e) {
            // jcifs reports SMB failures, a refused login among them, as IOExceptions; they end
            // here as a 500 whose body is the exception text.
            Log.e("NanoStreamer", smbPath + ": " + e.toString());
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }
}
