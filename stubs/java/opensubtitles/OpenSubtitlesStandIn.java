/*
 * Runs a local XML-RPC server on a free port that answers LogIn, SearchSubtitles and LogOut from a
 * fixed catalog, and serves each catalog file under /download/.
 */
package opensubtitles;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the OpenSubtitles XML-RPC service, which can't be reached here. An XML-RPC server
 * on 127.0.0.1 that answers LogIn, SearchSubtitles and LogOut from a catalog of its own subtitles
 * (stubs/subtitles), and serves each one at its download link. Tests and tries point
 * OpenSubtitle.serverUrl at url().
 */
public class OpenSubtitlesStandIn {

    /** Movie name, language id, language name, file in stubs/subtitles. */
    static final String[][] CATALOG = {
            {"Night of the Living Dead", "eng", "English", "night_of_the_living_dead.eng.srt"},
            {"Night of the Living Dead", "spa", "Spanish", "night_of_the_living_dead.spa.srt"},
            {"Plan 9 from Outer Space", "eng", "English", "plan_9_from_outer_space.eng.srt"},
            {"His Girl Friday", "eng", "English", "his_girl_friday.eng.srt"},
    };

    private final HttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** The last SearchSubtitles call's query and options, for a test to read. */
    public volatile Map<?, ?> lastQuery, lastOptions;

    public OpenSubtitlesStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        XmlRpcStreamServer xmlRpc = new XmlRpcStreamServer() {};
        xmlRpc.setHandlerMapping(method -> request -> answer(method, request));
        server.createContext("/xml-rpc", exchange -> {
            try {
                xmlRpc.execute(new XmlRpcHttpRequestConfigImpl(), new ServerStreamConnection() {
                    public InputStream newInputStream() {
                        return exchange.getRequestBody();
                    }

                    public OutputStream newOutputStream() throws IOException {
                        exchange.getResponseHeaders().set("Content-Type", "text/xml");
                        exchange.sendResponseHeaders(200, 0);
                        return exchange.getResponseBody();
                    }

                    public void close() {
                        exchange.close();
                    }
                });
            } catch (XmlRpcException e) {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        // The plain .srt of catalog entry N at /download/N (the links given end in ".gz").
        server.createContext("/download/", this::download);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/xml-rpc";
    }

    public void stop() {
        server.stop(0);
    }

    private Object answer(String method, XmlRpcRequest request) throws XmlRpcException {
        Map<String, Object> result = new HashMap<>();
        switch (method) {
            // Here LogIn ignores all its parameters and always issues a new token, unlike the
            // public OpenSubtitles service, which checks the credentials and the user agent it is
            // given.
            case "LogIn":
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                result.put("token", token);
                break;
            case "SearchSubtitles":
                if (!tokens.contains(request.getParameter(0))) return status(result, "401 Unauthorized");
                Map<?, ?> query = (Map<?, ?>) ((Object[]) request.getParameter(1))[0];
                lastQuery = query;
                lastOptions = request.getParameterCount() > 2 ? (Map<?, ?>) request.getParameter(2) : new HashMap<>();
                Object limit = lastOptions.get("limit");
                List<Object> data = search((String) query.get("query"), (String) query.get("sublanguageid"),
                        limit == null ? 500 : (Integer) limit);
                result.put("data", data.isEmpty() ? Boolean.FALSE : data.toArray());
                break;
            case "LogOut":
                if (!tokens.remove(request.getParameter(0))) return status(result, "401 Unauthorized");
                break;
            default:
                throw new XmlRpcException("Unknown method " + method);
        }
        return status(result, "200 OK");
    }

    private static Map<String, Object> status(Map<String, Object> result, String status) {
        result.put("status", status);
        return result;
    }

    /** Entries whose every movie-name word is among the query's words, in the asked languages. */
    private List<Object> search(String query, String languages, int limit) {
        List<String> words = words(query);
        List<String> asked = Arrays.asList(languages.split(","));
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < CATALOG.length && data.size() < limit; i++) {
            String[] entry = CATALOG[i];
            if (!words.containsAll(words(entry[0]))) continue;
            if (!asked.contains("all") && !asked.contains(entry[1])) continue;
            Map<String, Object> row = new HashMap<>();
            row.put("SubFileName", entry[3]);
            row.put("MovieName", entry[0]);
            row.put("SubLanguageID", entry[1]);
            row.put("LanguageName", entry[2]);
            row.put("SubDownloadLink", "http://127.0.0.1:" + server.getAddress().getPort() + "/download/" + i + ".gz");
            data.add(row);
        }
        return data;
    }

    private static List<String> words(String text) {
        return Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^a-z0-9]+"));
    }

    private void download(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/download/".length());
        byte[] body = null;
        if (id.matches("\\d+") && Integer.parseInt(id) < CATALOG.length) {
            body = Files.readAllBytes(Paths.get("stubs/subtitles", CATALOG[Integer.parseInt(id)][3]));
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }
}
