// Stand-in backend: sign-in and the push device token.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

class Auth {
    static void register(Backend b) {
        b.route("POST", "/authorizations/bycredentials", call -> {
            String login = str(call.body, "login");
            String password = str(call.body, "password");
            JsonObject user = null;
            for (JsonElement e : b.data.getAsJsonArray("users")) {
                if (str(e.getAsJsonObject(), "login").equalsIgnoreCase(login)) {
                    user = e.getAsJsonObject();
                }
            }
            if (user == null || !str(user, "password").equals(password)) {
                throw new Backend.Answer(401, Backend.error("authorizationFailed", "invalidCredentials",
                        "Неверный логин или пароль"));
            }
            return session(b, user.get("id").getAsLong());
        });
        b.route("POST", "/users/me/devices", call -> {
            long userId = call.userId();
            String deviceToken = call.query.get("deviceToken");
            if (deviceToken == null || deviceToken.isEmpty()) {
                throw new Backend.Answer(400, Backend.error("Error", "invalidDeviceToken", "Нет токена устройства"));
            }
            b.deviceTokens.computeIfAbsent(userId, id -> new ArrayList<>()).remove(deviceToken);
            b.deviceTokens.get(userId).add(deviceToken);
            return null;
        });
    }

    /** Opens a session for the user: its tokens and their expiry. */
    static JsonObject session(Backend b, long userId) {
        long expires = System.currentTimeMillis() / 1000 + Backend.TOKEN_LIFETIME;
        String token = Backend.newToken();
        b.sessions.put(token, new Backend.Session(userId, expires));
        JsonObject answer = new JsonObject();
        answer.addProperty("accessToken", token);
        answer.addProperty("refreshToken", Backend.newToken());
        answer.addProperty("userId", userId);
        answer.addProperty("tokenExpiration", expires);
        return answer;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
