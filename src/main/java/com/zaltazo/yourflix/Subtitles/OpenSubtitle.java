/*
 * Talks to the OpenSubtitles XML-RPC endpoint in serverUrl, which is read once when an instance is
 * built. login stores a session token, and getMovieSubsByName and logOut send it back. Every RPC
 * goes through call, which turns any status other than "200 OK" into an XmlRpcException.
 * downloadSubtitle fetches a result's link with a plain stream copy and needs no token.
 */
package com.zaltazo.yourflix.Subtitles;

import com.zaltazo.yourflix.FileAccess.Smb.SambaUtil;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A client of the OpenSubtitles XML-RPC API: log in, search by name, download, log out.
 */
public class OpenSubtitle {

    /**
     * The service's endpoint; a test or a try points it at a server on this machine.
     */
    public static String serverUrl = "https://api.opensubtitles.org/xml-rpc";
    /**
     * Sent with LogIn as the client's identity.
     */
    private static final String USER_AGENT = "YourFlix v1";

    private final XmlRpcClient client = new XmlRpcClient();
    /**
     * Null until login succeeds.
     */
    private String token;

    public OpenSubtitle() {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        try {
            config.setServerURL(new URL(serverUrl));
        } catch (IOException e) {
            // A malformed serverUrl fails here, at construction, instead of at the first call.
            throw new IllegalArgumentException(serverUrl, e);
        }
        client.setConfig(config);
    }

    /**
     * Anonymous login; throws unless the service answers "200 OK".
     */
    public void login() throws XmlRpcException {
        // Empty user name and password make the login anonymous; "en" is the language argument.
        token = (String) call("LogIn", "", "", "en", USER_AGENT).get("token");
    }

    public List<SubtitleInfo> getMovieSubsByName(String name, String limit, String language) throws XmlRpcException {
        Map<String, Object> query = new HashMap<>();
        query.put("query", name);
        query.put("sublanguageid", language);
        Map<String, Object> options = new HashMap<>();
        // limit comes as text; a value that is not an integer throws NumberFormatException before
        // any request is sent.
        options.put("limit", Integer.parseInt(limit));
        // The query struct goes inside an array because SearchSubtitles takes a list of queries.
        Object data = call("SearchSubtitles", token, new Object[]{query}, options).get("data");
        List<SubtitleInfo> subtitleInfoList = new ArrayList<>();
        // "data" is false when nothing matched.
        if (data instanceof Object[]) {
            for (Object entry : (Object[]) data) {
                // Each entry is a struct of the result's fields, which SubtitleInfo reads.
                subtitleInfoList.add(new SubtitleInfo((Map<?, ?>) entry));
            }
        }
        return subtitleInfoList;
    }

    public void downloadSubtitle(URL url, String path) throws IOException {
        // copy closes both streams even when reading fails.
        SambaUtil.copy(url.openStream(), new FileOutputStream(path));
    }

    public void logOut() throws XmlRpcException {
        call("LogOut", token);
    }

    private Map<?, ?> call(String method, Object... params) throws XmlRpcException {
        Map<?, ?> result = (Map<?, ?>) client.execute(method, params);
        // A missing status is null, which also fails this check; a result that is not a struct
        // fails earlier, at the cast.
        if (!"200 OK".equals(result.get("status"))) {
            throw new XmlRpcException(method + ": " + result.get("status"));
        }
        return result;
    }
}
