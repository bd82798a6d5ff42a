/*
 * Stand-in for the app's backend, test side: the calls a test makes to the stand-in server's /stub/
 * paths (see the comment at the top of StubServer), as the watch, the SMS gateway or an operator
 * would. Plain HttpsURLConnection: the test JVM trusts the server's key store.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class StubClient {

    /** All state back to the seed watches. */
    public static void reset() {
        call("reset");
    }

    /** Registers a user; answers {userId, token}. */
    public static JsonObject addUser(String mobile, String password, String nickName) {
        return call("addUser", "mobile", mobile, "password", password, "nickName", nickName).getAsJsonObject();
    }

    /** Binds the user to a seed watch (the first binder becomes its admin); answers the binding's key id. */
    public static long bind(String mobile, long watchId) {
        return call("bind", "mobile", mobile, "watchId", watchId).getAsJsonObject().get("keyId").getAsLong();
    }

    /** The last verify code the SMS gateway would have sent to the mobile, or null. */
    public static String verifyCode(String mobile) {
        JsonElement code = call("verifyCode", "mobile", mobile).getAsJsonObject().get("code");
        return code.isJsonNull() ? null : code.getAsString();
    }

    /** The commands sent to the watch, oldest first: [{type, time, ...}]. */
    public static JsonArray commands(long watchId) {
        return call("commands", "watchId", watchId).getAsJsonArray();
    }

    /** The watch reports a position at a time (ms); its users get a WATCH_POSITION message. */
    public static void reportPosition(long watchId, double longitude, double latitude, String locateType, long time) {
        call("reportPosition", "watchId", watchId, "longitude", longitude, "latitude", latitude,
                "locateType", locateType, "time", time);
    }

    /** The watch reports a call record at a time (ms). */
    public static void reportCall(long watchId, int commuType, String title, String summary, long time) {
        call("reportCall", "watchId", watchId, "commuType", commuType, "title", title, "summary", summary, "time", time);
    }

    /** The watch answers a balance query; its users get a WATCH_BALANCE message. */
    public static void reportBalance(long watchId, int commuType, String title, String summary) {
        call("reportBalance", "watchId", watchId, "commuType", commuType, "title", title, "summary", summary);
    }

    /** The watch goes on or off line; its users get a WATCH_STATUS message. */
    public static void watchStatus(long watchId, boolean online) {
        call("watchStatus", "watchId", watchId, "online", online);
    }

    /** A notification for the user of the mobile. */
    public static void addNotification(String mobile, String title, String content, int notifyType, long time) {
        call("addNotification", "mobile", mobile, "title", title, "content", content, "notifyType", notifyType,
                "time", time);
    }

    /** A system message; inForce makes /user/checkSysmsg of its type answer it. */
    public static void addSysmsg(String title, String content, int type, boolean inForce) {
        call("addSysmsg", "title", title, "content", content, "type", type, "inForce", inForce);
    }

    /** The app version /user/checkupdate answers. */
    public static void setVersion(int version, String appurl, String updatemessage) {
        call("setVersion", "version", version, "appurl", appurl, "updatemessage", updatemessage);
    }

    /** The chat command messages pending for the user, taken off the queue: [{to, from, action, attributes}]. */
    public static JsonArray messages(long userId) {
        return call("messages", "userId", userId).getAsJsonArray();
    }

    /** Calls of /service{path}, e.g. "/user/checkupdate", fail until the next reset. */
    public static void fail(String path) {
        call("fail", "path", path);
    }

    private static JsonElement call(String path, Object... params) {
        try {
            StringBuilder url = new StringBuilder("https://" + StubServer.HOST + ":" + StubServer.PORT + "/stub/" + path + "?");
            for (int i = 0; i < params.length; i += 2) {
                if (params[i + 1] != null) {
                    url.append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8")).append('&');
                }
            }
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url.toString()).openConnection();
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in);
            }
        } catch (Exception e) {
            throw new RuntimeException("stub call " + path, e);
        }
    }
}
