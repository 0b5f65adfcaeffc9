// Stand-in for the school cloud's HTTP API (the server behind the app's RetrofitHolder base URL; not rebuilt): a small server on loopback answering the paths of edu.jalnevan.student.network.RequestInterface from its own state.
package school.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import the.flash.Constants;

/**
 * Stand-in for the school cloud's HTTP API. On loopback it signs in the accounts of its
 * description (the password comes AES-encrypted as LoginFragment sends it), hands out bearer
 * tokens and answers 401 to a token it does not hold; keeps class records, image rotations and
 * oral-practice answers; answers student info, show history, resources, oral practices and the
 * latest apk from its description; answers the connect-code and server-list calls from the
 * /online.json announcements of the classroom consoles it is pointed at; and its OBS token points
 * at the object storage stand-in. Replies are BaseResult JSON ({code, msg, data}, code 0 = OK),
 * the token calls' bare OAuth JSON.
 */
public class SchoolCloud {
    public static final int DEFAULT_PORT = 9900;
    /** The key (and IV) of LoginFragment.encrypt: AES/CBC over the zero-padded password, Base64. */
    private static final String PASSWORD_KEY = "PLACEHOLDERKEY16";
    private static final String BUCKET = "school";
    private static final String STALE = "登录已失效，请重新登录";
    private static final String DEFAULTS = "{accounts:[{account:'student1',password:'123456',id:'1',"
            + "studentName:'Student 1',schoolName:'School',classInfoList:[{classId:1,classType:1,className:'Class 1'}]}],"
            + "historyShow:{},resources:[],oralPractices:[],apk:{}}";

    private final JsonObject state = JsonParser.parseString(DEFAULTS).getAsJsonObject();
    private final String obsEndpoint;
    private final String[] consoles;
    /** Access token -> account, refresh token -> access token. */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final JsonArray records = new JsonArray();
    /** "questionId/accountId" -> the account's latest answer with its reply count. */
    private final Map<String, JsonObject> answers = new HashMap<>();
    private int recordIds;
    private HttpServer http;

    /**
     * description may hold accounts ([{account, password, id, studentName, schoolName,
     * classInfoList:[{classId, classType, className}]}]), historyShow ({lessonId: {students, teams,
     * media: {showId: [...]}}}), resources ([{subject, name, url, publishTime, size, sourceType,
     * path, coverPath, subtitle}]), oralPractices ([{id, classId, title, content, ownerName,
     * publishTime, replyMax}]) and apk ({apkType: {fileUrl, versionCode, versionName,
     * releaseNote}}); what it leaves out takes the defaults. consoles are the classroom consoles'
     * HTTP base URLs.
     */
    public SchoolCloud(JsonObject description, String obsEndpoint, String... consoles) {
        description.entrySet().forEach(e -> state.add(e.getKey(), e.getValue()));
        this.obsEndpoint = obsEndpoint;
        this.consoles = consoles;
    }

    /** Port 0 takes a free port. */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** A refused call: its HTTP status and the BaseResult code and message it answers with. */
    private static class Refusal extends RuntimeException {
        final int status;
        final int code;

        Refusal(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/auth/oauth/token")) {
                query.putAll(params(body));
                reply = token(query);
            } else {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                JsonObject account;
                synchronized (this) {
                    account = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
                }
                if (account == null) throw new Refusal(401, 401, STALE);
                reply = new JsonObject();
                reply.addProperty("code", 0);
                reply.addProperty("msg", "success");
                reply.add("data", answer(exchange.getRequestMethod() + " " + path, query, body, account));
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = new JsonObject();
            reply.addProperty("code", refusal.code);
            reply.addProperty("msg", refusal.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            reply = new JsonObject();
            reply.addProperty("code", 400);
            reply.addProperty("msg", String.valueOf(e));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The OAuth token endpoint: grant_type password (username, password) or refresh_token. */
    private synchronized JsonObject token(Map<String, String> form) {
        JsonObject account;
        if ("password".equals(form.get("grant_type"))) {
            account = find(state.getAsJsonArray("accounts"), "account", form.get("username"));
            if (account == null || !str(account, "password").equals(decrypt(form.get("password")))) {
                throw new Refusal(400, 1, "用户名或密码错误");
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            String access = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            // the old access token stays good: the app sends calls with it while it renews
            account = access == null ? null : tokens.get(access);
            if (account == null) throw new Refusal(401, 401, STALE);
        } else {
            throw new Refusal(400, 1, "unsupported grant_type");
        }
        JsonObject result = new JsonObject();
        result.addProperty("access_token", UUID.randomUUID().toString());
        result.addProperty("refresh_token", UUID.randomUUID().toString());
        result.addProperty("token_type", "bearer");
        tokens.put(str(result, "access_token"), account);
        refreshTokens.put(str(result, "refresh_token"), str(result, "access_token"));
        return result;
    }

    private JsonElement answer(String route, Map<String, String> q, String body, JsonObject account) {
        switch (route) {
            case "GET /connect/code":
                for (JsonObject master : masters()) {
                    // data is the announcement as JSON text, which the app parses itself
                    if (Objects.equals(str(master, "code"), q.get("code"))) return new JsonPrimitive(master.toString());
                }
                throw new Refusal(200, 1, "连接码无效");
            case "POST /server/listByClass": {
                JsonArray list = new JsonArray();
                for (JsonElement wanted : JsonParser.parseString(body).getAsJsonArray()) {
                    for (JsonObject master : masters()) {
                        if (Objects.equals(str(master, "classId"), str(wanted.getAsJsonObject(), "classId"))) {
                            master.add("classType", wanted.getAsJsonObject().get("classType"));
                            list.add(master);
                        }
                    }
                }
                return list;
            }
            case "GET /obs/getToken": {
                JsonObject token = new JsonObject();
                for (String key : new String[]{"access", "secret", "securitytoken"}) {
                    token.addProperty(key, UUID.randomUUID().toString().replace("-", ""));
                }
                token.addProperty("endpoint", obsEndpoint);
                token.addProperty("bucketName", BUCKET);
                token.addProperty("expires_at", LocalDateTime.now().plusHours(1).withNano(0)
                        .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
                return token;
            }
            default:
                synchronized (this) {
                    return answerFromState(route, q, body, account);
                }
        }
    }

    private JsonElement answerFromState(String route, Map<String, String> q, String body, JsonObject account) {
        String accountId = str(account, "id");
        switch (route) {
            case "GET /student/info": {
                JsonObject info = account.deepCopy();
                info.remove("password");
                return info;
            }
            case "GET /historyShow/student":
                return orEmpty(history(q.get("lessonId")).get("students"));
            case "GET /historyShow/team":
                return orEmpty(history(q.get("lessonId")).get("teams"));
            case "GET /historyShow/media": {
                JsonElement media = history(q.get("lessonId")).get("media");
                return orEmpty(media == null ? null : media.getAsJsonObject().get(q.get("showId")));
            }
            case "POST /report/saveRecord": {
                JsonObject record = JsonParser.parseString(body).getAsJsonObject();
                record.addProperty("id", String.valueOf(++recordIds));
                records.add(record);
                return null;
            }
            case "PUT /report/editRecord": {
                JsonObject edit = JsonParser.parseString(body).getAsJsonObject();
                JsonObject record = record(str(edit, "id"));
                edit.entrySet().forEach(e -> record.add(e.getKey(), e.getValue()));
                return null;
            }
            case "DELETE /report/deleteRecord":
                records.remove(record(q.get("id")));
                return null;
            case "GET /report/getRecordList": {
                JsonArray list = new JsonArray();
                for (JsonElement record : records) {
                    if (Objects.equals(str(record.getAsJsonObject(), "lessonId"), q.get("lessonId"))
                            && Objects.equals(str(record.getAsJsonObject(), "stuUserId"), q.get("stuUserId"))) {
                        list.add(record);
                    }
                }
                return list;
            }
            case "PUT /file/imageUpdate":
                for (JsonElement record : records) {
                    JsonObject file = find(orEmpty(record.getAsJsonObject().get("fileInfos")).getAsJsonArray(), "uuid", q.get("fileId"));
                    if (file != null) {
                        file.addProperty("rotate", Integer.parseInt(q.get("angle")));
                        return null;
                    }
                }
                throw new Refusal(200, 1, "文件不存在");
            case "GET /apk/getLatestVersion": {
                JsonElement apk = state.getAsJsonObject("apk").get(q.get("apkType"));
                // An empty message: the app then says it is up to date.
                if (apk == null) throw new Refusal(200, 1, "");
                return apk;
            }
            case "GET /resource/getSubject": {
                Set<String> subjects = new LinkedHashSet<>();
                state.getAsJsonArray("resources").forEach(r -> subjects.add(str(r.getAsJsonObject(), "subject")));
                JsonArray list = new JsonArray();
                for (String subject : subjects) {
                    JsonObject item = new JsonObject();
                    item.addProperty("subject", subject);
                    list.add(item);
                }
                return list;
            }
            case "POST /resource/getList":
                return resources(JsonParser.parseString(body).getAsJsonObject());
            case "GET /oralPractice/list": {
                JsonArray list = new JsonArray();
                for (JsonElement element : state.getAsJsonArray("oralPractices")) {
                    JsonObject practice = element.getAsJsonObject();
                    if (find(account.getAsJsonArray("classInfoList"), "classId", str(practice, "classId")) == null) continue;
                    JsonObject item = practiceOf(practice, accountId);
                    JsonObject answer = answers.get(str(practice, "id") + "/" + accountId);
                    item.addProperty("totalEval", answer == null ? "" : eval(answer.get("totalScore").getAsInt()));
                    for (String key : new String[]{"content", "classId", "studentId", "tapePath", "totalScore", "contentEvalJson"}) {
                        item.remove(key);
                    }
                    list.add(item);
                }
                return list;
            }
            case "GET /oralPractice/detail":
                return practiceOf(practice(q.get("questionId")), accountId);
            case "POST /oralPractice/post": {
                JsonObject post = JsonParser.parseString(body).getAsJsonObject();
                JsonObject info = practiceOf(practice(str(post, "questionId")), accountId);
                if (!info.get("repliable").getAsBoolean()) return new JsonPrimitive(false);
                JsonObject answer = post.getAsJsonObject("answer");
                answer.addProperty("replyNum", info.get("replyNum").getAsInt() + 1);
                answers.put(str(info, "id") + "/" + accountId, answer);
                return new JsonPrimitive(true);
            }
            default:
                throw new Refusal(404, 404, "no such path: " + route);
        }
    }

    /** One page ({current, size}, first page 1) of the resources of a subject ("" = all), newest first for order 1. */
    private JsonObject resources(JsonObject ask) {
        String subject = str(ask, "subject");
        List<JsonElement> matching = new ArrayList<>();
        for (JsonElement r : state.getAsJsonArray("resources")) {
            if (subject == null || subject.isEmpty() || subject.equals(str(r.getAsJsonObject(), "subject"))) matching.add(r);
        }
        if (ask.has("order") && ask.get("order").getAsInt() == 1) {
            matching.sort((a, b) -> String.valueOf(str(b.getAsJsonObject(), "publishTime"))
                    .compareTo(String.valueOf(str(a.getAsJsonObject(), "publishTime"))));
        }
        int size = ask.get("size").getAsInt();
        int from = Math.min(matching.size(), (ask.get("current").getAsInt() - 1) * size);
        JsonArray data = new JsonArray();
        matching.subList(from, Math.min(matching.size(), from + size)).forEach(data::add);
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.addProperty("total", matching.size());
        return page;
    }

    /** A practice as ResultOralPracticeInfo with the account's latest answer and its replies left. */
    private JsonObject practiceOf(JsonObject practice, String accountId) {
        JsonObject info = practice.deepCopy();
        JsonObject answer = answers.get(str(practice, "id") + "/" + accountId);
        int replyNum = answer == null ? 0 : answer.get("replyNum").getAsInt();
        int replyMax = practice.has("replyMax") ? practice.get("replyMax").getAsInt() : 1;
        info.addProperty("studentId", accountId);
        info.addProperty("replyNum", replyNum);
        info.addProperty("replyMax", replyMax);
        info.addProperty("repliable", replyNum < replyMax);
        if (answer != null) {
            for (String key : new String[]{"totalScore", "tapePath", "contentEvalJson"}) info.add(key, answer.get(key));
        }
        return info;
    }

    /** The level names the app maps back to its ScoreLevel bounds. */
    private static String eval(int score) {
        return score >= 86 ? "Excellent" : score >= 70 ? "Good" : score >= 50 ? "Pass" : score >= 30 ? "Bad" : "Fail";
    }

    private JsonObject practice(String id) {
        JsonObject practice = find(state.getAsJsonArray("oralPractices"), "id", id);
        if (practice == null) throw new Refusal(200, 1, "练习不存在");
        return practice;
    }

    private JsonObject record(String id) {
        JsonObject record = find(records, "id", id);
        if (record == null) throw new Refusal(200, 1, "记录不存在");
        return record;
    }

    private JsonObject history(String lessonId) {
        JsonElement lesson = state.getAsJsonObject("historyShow").get(lessonId);
        return lesson == null ? new JsonObject() : lesson.getAsJsonObject();
    }

    /**
     * The teachers in class now, each console's /online.json announcement as a
     * ServerOnlineMasterBean: host is the announcement's host list, sendTime the time it was read.
     * A console that does not answer holds no class.
     */
    private List<JsonObject> masters() {
        List<JsonObject> masters = new ArrayList<>();
        for (String console : consoles) {
            try {
                HttpURLConnection connection = (HttpURLConnection) URI.create(console).resolve("online.json").toURL().openConnection();
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(1000);
                try (InputStream in = connection.getInputStream()) {
                    JsonObject master = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    master.add("host", master.remove("hosts"));
                    master.addProperty("sendTime", System.currentTimeMillis());
                    masters.add(master);
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("console " + console + " not in class: " + e);
            }
        }
        return masters;
    }

    /** The password LoginFragment.encrypt sent, or null when it is not such a text. */
    private static String decrypt(String sent) {
        try {
            byte[] key = PASSWORD_KEY.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(sent));
            int length = plain.length;
            while (length > 0 && plain[length - 1] == 0) length--;
            return new String(plain, 0, length, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static JsonElement orEmpty(JsonElement list) {
        return list == null ? new JsonArray() : list;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Serves until stopped: the optional argument is a description JSON file (see the
     * constructor). -Dcloud.port sets the port (default 9900, 0 picks a free one),
     * -Dcloud.obsEndpoint the storage stand-in handed out in OBS tokens (default
     * http://127.0.0.1:9901), -Dcloud.consoles the classroom consoles' HTTP base URLs, comma
     * separated (default http://127.0.0.1:9899/).
     */
    public static void main(String[] args) throws IOException {
        JsonObject description = args.length > 0
                ? JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject()
                : new JsonObject();
        SchoolCloud cloud = new SchoolCloud(description,
                System.getProperty("cloud.obsEndpoint", "http://127.0.0.1:" + ObjectStorage.DEFAULT_PORT),
                System.getProperty("cloud.consoles", "http://127.0.0.1:" + Constants.HTTP_FILE + "/").split(","));
        cloud.start(Integer.getInteger("cloud.port", DEFAULT_PORT));
        System.out.println("School cloud on http://127.0.0.1:" + cloud.port() + "/ (the app's "
                + "-Dedu.jalnevan.student.baseUrl); accounts: " + cloud.state.get("accounts"));
    }
}
