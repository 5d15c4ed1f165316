package com.zaltazo.yourflix.FileAccess.Smb;

import android.webkit.MimeTypeMap;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class SambaUtil {

    /**
     * "smb://host/share/a b.mkv" becomes "http://ip:port/host/share/a%20b.mkv": each part of the
     * path is percent-encoded, and NanoStreamer decodes the URL back to the same SMB path.
     */
    public static String wrapStreamSmbURL(String smbPath, String ip, int port) {
        StringBuilder url = new StringBuilder("http://" + ip + ":" + port);
        for (String part : smbPath.substring("smb://".length()).split("/", -1)) {
            try {
                url.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return url.toString();
    }

    /**
     * jcifs's form of a credential: "domain;user:password".
     */
    public static String userInfoString(String domain, String user, String password) {
        return domain + ";" + user + ":" + password;
    }

    public static void upload(String localPath, String smbPath) throws IOException {
        SmbFile smbFile = new SmbFile(smbPath, Authentication.ntlmPassword);
        copy(new FileInputStream(localPath), new SmbFileOutputStream(smbFile));
    }

    public static void download(String localPath, SmbFile smbFile) throws IOException {
        copy(new SmbFileInputStream(smbFile), new FileOutputStream(localPath));
    }

    /**
     * Copies all of in to out and closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * The type of the file's extension, "application/octet-stream" when it has none or an unknown
     * one.
     */
    public static String getMimeType(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "application/octet-stream" : type;
    }
}
