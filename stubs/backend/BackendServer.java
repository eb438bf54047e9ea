/*
 * Stand-in for the app's backend (not served here): the one server that the app reaches under the
 * host names api.example, api.backend.example, api.service.example, backend.example and
 * app-server.example. A small HTTP server on 127.0.0.1 (a free port) that answers every endpoint
 * the app calls (register, action, profile, notif, user_diag, feed, dy_link), keeps what is posted
 * and answers from the quizzes and feed posts in data/ (on the classpath under backend/data/).
 * Endpoints are told apart by the request path only; "{base}" in the data becomes url().
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BackendServer implements HttpHandler
{
    private static final String tag = "BackendServer";
    private static final Charset UTF_8 = Charset.forName("UTF-8"), LATIN_1 = Charset.forName("ISO-8859-1");
    private static final int PAGE_SIZE = 3;

    private final HttpServer server;
    private final JsonObject quizData = load("quizzes.json").getAsJsonObject();
    private final JsonArray feeds = load("feeds.json").getAsJsonArray();
    // Everything posted, in order: the path and the form / query / multipart string parameters.
    private final List<String> paths = new ArrayList<>();
    private final List<Map<String, String>> params = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Map<String, String>> profiles = new HashMap<>();
    private final Map<String, String> notifStates = new HashMap<>();
    private final Map<String, String> linkScores = new HashMap<>();
    private final Map<String, JsonObject> responses = new HashMap<>();

    private BackendServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public static BackendServer start()
    {
        try
        {
            return new BackendServer();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(tag + ": cannot bind 127.0.0.1: " + e, e);
        }
    }

    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** The parameters of each request whose path contains pathPart, oldest first. */
    public synchronized List<Map<String, String>> received(String pathPart)
    {
        List<Map<String, String>> found = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++)
        {
            if (paths.get(i).contains(pathPart))
                found.add(new LinkedHashMap<>(params.get(i)));
        }
        return found;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        try
        {
            if (path.startsWith("/files/"))
            {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data"))
                p.putAll(parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1")));
            else
                p.putAll(parseForm(new String(body, UTF_8)));
            paths.add(path);
            params.add(p);

            JsonObject answer;
            if (path.contains("_register_")) answer = register(p);
            else if (path.contains("_action_")) answer = action(p);
            else if (path.contains("profile")) answer = profile(p);
            else if (path.contains("_notif_")) answer = notif(p);
            else if (path.contains("_user_diag_")) answer = diag(p);
            else if (path.contains("_feed_")) answer = feed(p);
            else if (path.endsWith("/dy_link")) answer = dyLink(p);
            else
            {
                send(exchange, 404, fail("No endpoint " + path));
                return;
            }
            send(exchange, 200, answer);
        }
        catch (RuntimeException e)
        {
            System.err.println(tag + ": " + path + ": " + e);
            send(exchange, 400, fail("Bad request: " + e.getMessage()));
        }
    }

    private JsonObject register(Map<String, String> p)
    {
        if (!"first_time_entry".equals(p.get("req_type")))
            return fail("Unknown req_type");
        JsonObject r = ok(p.containsKey("req_abort") ? "First entry recorded (left before choosing)" : "First entry recorded");
        r.addProperty("entries", received("_register_").size());
        return r;
    }

    private JsonObject action(Map<String, String> p)
    {
        String type = String.valueOf(p.get("action_req_type"));
        if (type.equals("button_click") && has(p, "details"))
            return ok("Action recorded: " + p.get("details"));
        if (type.equals("create_dy_link") && has(p, "dylink") && has(p, "c_key") && has(p, "c_type"))
        {
            linkScores.put(p.get("c_key"), p.containsKey("q_score") ? p.get("q_score") : "0");
            return ok("Link stored for " + p.get("c_type") + " " + p.get("c_key"));
        }
        return fail("Unknown or incomplete action " + type);
    }

    private JsonObject profile(Map<String, String> p)
    {
        String type = String.valueOf(p.get("req_type")), key = String.valueOf(p.get("user_api_key"));
        Map<String, String> user = profiles.containsKey(key) ? profiles.get(key) : new HashMap<String, String>();
        profiles.put(key, user);
        if (type.equals("update_instance_id") && has(p, "instance_id"))
        {
            user.put("instance_id", p.get("instance_id"));
            return ok("Instance id updated");
        }
        if (type.equals("update_profile"))
        {
            int age = p.containsKey("age") && p.get("age").matches("\\d{1,3}") ? Integer.parseInt(p.get("age")) : 0;
            if (!has(p, "nick_name") || age < 1 || age > 120)
                return fail("A nick name and an age from 1 to 120 are needed");
            for (String field : new String[]{"nick_name", "age", "profession", "rel_status"})
                user.put(field, p.get(field));
            return ok("Profile updated for " + p.get("nick_name"));
        }
        if (type.equals("update_profile_pic"))
        {
            if (!uploads.containsKey(p.get("user_image")))
                return fail("No picture in part user_image");
            user.put("pic_url", "{base}/files/" + p.get("user_image"));
            JsonObject r = ok("Profile picture updated");
            r.addProperty("pic_url", user.get("pic_url"));
            return r;
        }
        return fail("Unknown or incomplete profile request " + type);
    }

    private JsonObject notif(Map<String, String> p)
    {
        String type = p.get("type");
        if (!has(p, "notif_id") || !("recieved".equals(type) || "opened".equals(type)))
            return fail("A notif_id and a type recieved or opened are needed");
        // An opened notification stays opened when a late "recieved" arrives.
        if (!"opened".equals(notifStates.get(p.get("notif_id"))))
            notifStates.put(p.get("notif_id"), type);
        JsonObject r = ok("Notification state stored");
        r.addProperty("notif_id", p.get("notif_id"));
        r.addProperty("state", notifStates.get(p.get("notif_id")));
        return r;
    }

    private JsonObject diag(Map<String, String> p)
    {
        String type = String.valueOf(p.get("diag_user_req_type"));
        if (type.equals("get_quiz_questions"))
        {
            JsonObject quiz = diagQuiz(p.get("sel_quiz_key"));
            if (quiz == null)
                return fail("No quiz " + p.get("sel_quiz_key"));
            JsonArray questions = new JsonArray();
            for (JsonElement q : quiz.getAsJsonArray("questions"))
            {
                JsonObject question = q.getAsJsonObject().deepCopy();
                question.addProperty("quiz_key", quiz.get("quiz_key").getAsString());
                questions.add(question);
            }
            JsonObject r = ok(quiz.get("title").getAsString());
            r.add("questions", questions);
            return r;
        }
        if (type.equals("quiz_response"))
        {
            JsonObject quiz = diagQuiz(p.get("answered_quiz_key"));
            if (quiz == null || !has(p, "root_ans"))
                return fail("No quiz " + p.get("answered_quiz_key") + " or no answers");
            Set<String> keys = new HashSet<>(), answered = new HashSet<>();
            for (JsonElement q : quiz.getAsJsonArray("questions"))
                keys.add(q.getAsJsonObject().get("question_key").getAsString());
            for (JsonElement a : new JsonParser().parse(p.get("root_ans")).getAsJsonObject().getAsJsonArray("answers"))
            {
                String key = a.getAsJsonObject().get("json_ques_key").getAsString();
                if (keys.contains(key))
                    answered.add(key);
            }
            String respKey = "rk_" + (responses.size() + 1) + "_" + quiz.get("quiz_key").getAsString();
            JsonObject stored = new JsonObject();
            stored.addProperty("quiz_key", quiz.get("quiz_key").getAsString());
            stored.addProperty("answered", answered.size());
            stored.addProperty("total", keys.size());
            stored.addProperty("quit", p.containsKey("is_quit"));
            responses.put(respKey, stored);
            JsonObject r = ok(p.containsKey("is_quit") ? "Your answers so far are saved"
                    : "Thank you! " + quiz.get("doc_name").getAsString() + " will send your report soon");
            r.addProperty("resp_key", respKey);
            return r;
        }
        if (type.equals("fetch_report") && responses.containsKey(p.get("resp_key")))
        {
            JsonObject stored = responses.get(p.get("resp_key")), quiz = diagQuiz(stored.get("quiz_key").getAsString());
            JsonObject report = quiz.getAsJsonObject("report");
            int answered = stored.get("answered").getAsInt(), total = stored.get("total").getAsInt();
            boolean complete = !stored.get("quit").getAsBoolean() && answered == total;
            JsonObject r = ok("Report ready");
            r.addProperty("doc_name", quiz.get("doc_name").getAsString());
            r.addProperty("doc_qualification", quiz.get("doc_qualification").getAsString());
            r.addProperty("result", complete ? report.get("result").getAsString()
                    : "Not enough answers for a diagnosis: " + answered + " of " + total + " questions answered.");
            r.addProperty("summary", report.get("summary").getAsString() + " (Based on " + answered + " of " + total + " answers.)");
            return r;
        }
        return fail("Unknown diag request " + type + " or unknown resp_key");
    }

    private JsonObject feed(Map<String, String> p)
    {
        String type = String.valueOf(p.get("req_type"));
        if (type.equals("notif_feed"))
        {
            JsonObject post = feedPost(p.get("notif_feed_key"));
            if (post == null)
                return fail("No feed " + p.get("notif_feed_key"));
            JsonObject r = ok("Feed found");
            copyInto(r, post, true);
            return r;
        }
        if (type.equals("feed_page"))
        {
            int page = Integer.parseInt(String.valueOf(p.get("page")));
            if (page < 1)
                return fail("Pages start at 1");
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, feeds.size()); i++)
                list.add(copyInto(new JsonObject(), feeds.get(i).getAsJsonObject(), true));
            JsonObject r = ok("Page " + page);
            r.addProperty("page", page);
            r.add("feeds", list);
            return r;
        }
        return fail("Unknown feed request " + type);
    }

    /** The long deep link of HelperMethods.buildShareLink: id zbb102e7z, type zf0d4e08az, level zddce1daz. */
    private JsonObject dyLink(Map<String, String> p)
    {
        String id = p.get("zbb102e7z"), type = String.valueOf(p.get("zf0d4e08az"));
        JsonObject r = ok("Link resolved");
        r.addProperty("dl_for", type);
        JsonObject post = feedPost(id), quiz = diagQuiz(id);
        if (type.equals("feed") && post != null)
        {
            JsonArray list = new JsonArray();
            list.add(copyInto(new JsonObject(), post, false));
            r.add("feed", list);
        }
        else if (type.equals("quiz") && quizData.getAsJsonArray("daily_quiz_keys").contains(new JsonPrimitive(String.valueOf(id))))
        {
            r.addProperty("quiz_key", id);
            r.addProperty("quiz_score", linkScores.containsKey(id) ? linkScores.get(id) : String.valueOf(p.get("zddce1daz")));
        }
        else if (type.equals("diag_quiz") && quiz != null)
        {
            for (Map.Entry<String, JsonElement> e : quiz.entrySet())
            {
                if (!e.getKey().equals("questions") && !e.getKey().equals("report"))
                    r.add(e.getKey(), e.getValue());
            }
        }
        else if (!type.equals("app_share") || !has(p, "zbb102e7z"))
            return fail("No content for " + type + " " + id);
        return r;
    }

    private JsonObject diagQuiz(String key)
    {
        for (JsonElement q : quizData.getAsJsonArray("diag_quizzes"))
        {
            if (q.getAsJsonObject().get("quiz_key").getAsString().equals(key))
                return q.getAsJsonObject();
        }
        return null;
    }

    private JsonObject feedPost(String key)
    {
        for (JsonElement f : feeds)
        {
            if (f.getAsJsonObject().get("feed_key").getAsString().equals(key))
                return f.getAsJsonObject();
        }
        return null;
    }

    /** Copies a post's keys; the notif_feed and page answers carry the numbers as text. */
    private static JsonObject copyInto(JsonObject target, JsonObject post, boolean numbersAsText)
    {
        for (Map.Entry<String, JsonElement> e : post.entrySet())
        {
            JsonElement v = e.getValue();
            if (numbersAsText && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber())
                target.addProperty(e.getKey(), v.getAsString());
            else
                target.add(e.getKey(), v.deepCopy());
        }
        return target;
    }

    private static JsonObject ok(String message)
    {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject fail(String message)
    {
        JsonObject r = ok(message);
        r.addProperty("success", false);
        return r;
    }

    private static boolean has(Map<String, String> p, String key)
    {
        return p.get(key) != null && p.get(key).trim().length() > 0;
    }

    private void send(HttpExchange exchange, int status, JsonObject answer) throws IOException
    {
        write(exchange, status, "application/json; charset=utf-8", answer.toString().replace("{base}", url()).getBytes(UTF_8));
    }

    /** An uploaded picture, else a file shipped in data/files/. */
    private void serveFile(HttpExchange exchange, String name) throws IOException
    {
        InputStream in = name.contains("/") ? null : BackendServer.class.getResourceAsStream("/backend/data/files/" + name);
        byte[] bytes = uploads.containsKey(name) ? uploads.get(name) : in != null ? readAll(in) : null;
        String type = URLConnection.guessContentTypeFromName(name);
        if (bytes == null)
            send(exchange, 404, fail("No file " + name));
        else
            write(exchange, 200, type != null ? type : "application/octet-stream", bytes);
    }

    private static void write(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseForm(String text)
    {
        Map<String, String> p = new LinkedHashMap<>();
        if (text == null || text.isEmpty())
            return p;
        try
        {
            for (String pair : text.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        catch (IOException e)
        {
            System.err.println(tag + ": form: " + e);
        }
        return p;
    }

    /** String parts become parameters; a file part is kept under a new name, given as its value. */
    private Map<String, String> parseMultipart(byte[] body, String boundary)
    {
        Map<String, String> p = new LinkedHashMap<>();
        String all = new String(body, LATIN_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary)))
        {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0)
                continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            String name = attribute(head, "name"), fileName = attribute(head, "filename");
            if (name == null)
                continue;
            if (fileName == null)
            {
                p.put(name, new String(content.getBytes(LATIN_1), UTF_8));
            }
            else
            {
                String stored = "upload_" + (uploads.size() + 1) + "_" + fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
                uploads.put(stored, content.getBytes(LATIN_1));
                p.put(name, stored);
            }
        }
        return p;
    }

    private static String attribute(String head, String key)
    {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static JsonElement load(String name)
    {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/data/" + name);
        if (in == null)
            throw new IllegalStateException(tag + ": missing data file backend/data/" + name);
        return new JsonParser().parse(new InputStreamReader(in, UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
