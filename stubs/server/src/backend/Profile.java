// Stand-in backend: the profile's calls. The support FAQ (topics by the user's roles), the push settings of each user,
// signing out the device, the test push and the renewal the backend bills itself.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Profile {
    static void register(Backend b) {
        JsonObject pushSettings = b.data.getAsJsonObject("pushSettings");
        JsonArray autoRenewals = b.data.getAsJsonArray("autoRenewals");
        Map<Long, Integer> testPushes = new ConcurrentHashMap<>();

        b.route("GET", "/support/faq", call -> {
            JsonArray roles = b.find("users", call.userId()).getAsJsonArray("roles");
            JsonArray topics = new JsonArray();
            for (JsonElement e : b.data.getAsJsonObject("faq").getAsJsonArray("topics")) {
                JsonObject topic = e.getAsJsonObject();
                if (!topic.has("roles") || intersects(topic.getAsJsonArray("roles"), roles)) {
                    JsonObject shown = topic.deepCopy();
                    shown.remove("roles");
                    topics.add(shown);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("topics", topics);
            return answer;
        });
        b.route("DELETE", "/users/me/devices", call -> {
            b.deviceTokens.remove(call.userId());
            return null;
        });
        b.route("POST", "/users/me/devices/test", call -> {
            long userId = call.userId();
            List<String> devices = b.deviceTokens.get(userId);
            if (devices == null || devices.isEmpty()) {
                throw new Backend.Answer(400, Backend.error("Error", "noDevice", "Устройство не зарегистрировано для уведомлений"));
            }
            // In this stub the test push reaches no device: it only adds the number of the user's
            // registered device tokens to an in-memory count per user that nothing here reads
            // back, while a real test push would deliver a notification to each of those devices.
            testPushes.merge(userId, devices.size(), Integer::sum);
            return null;
        });
        b.route("GET", "/users/(\\d+)/push-settings", call -> {
            JsonObject own = settingsOf(pushSettings, Main.ownUser(b, call));
            JsonArray tumblers = new JsonArray();
            for (Map.Entry<String, JsonElement> e : own.entrySet()) {
                JsonObject tumbler = new JsonObject();
                tumbler.addProperty("type", e.getKey());
                tumbler.add("enabled", e.getValue());
                tumblers.add(tumbler);
            }
            JsonObject answer = new JsonObject();
            answer.add("tumblers", tumblers);
            return answer;
        });
        b.route("POST", "/users/(\\d+)/push-settings", call -> {
            JsonObject own = settingsOf(pushSettings, Main.ownUser(b, call));
            String type = call.query.getOrDefault("type", "");
            String enabled = call.query.getOrDefault("enabled", "");
            if (!own.has(type)) {
                throw new Backend.Answer(400, Backend.error("Error", "unknownPushType", "Нет таких уведомлений: " + type));
            }
            if (!enabled.equals("true") && !enabled.equals("false")) {
                throw new Backend.Answer(400, Backend.error("Error", "invalidValue", "Неверное значение: " + enabled));
            }
            own.addProperty(type, Boolean.parseBoolean(enabled));
            return null;
        });
        b.route("POST", "/users/(\\d+)/subscription/autorenew/cancel", call -> {
            long userId = Main.ownUser(b, call).get("id").getAsLong();
            if (!renews(b, autoRenewals, userId)) {
                throw new Backend.Answer(400, Backend.error("Error", "noAutoRenewal", "Автопродление не подключено"));
            }
            for (int i = autoRenewals.size() - 1; i >= 0; i--) {
                if (autoRenewals.get(i).getAsLong() == userId) autoRenewals.remove(i);
            }
            return null;
        });
    }

    /** The backend's offer to stop the renewal it bills itself, for a paid user whose subscription it renews. */
    static JsonObject autoRenewCancel(Backend b, long userId) {
        if (!renews(b, b.data.getAsJsonArray("autoRenewals"), userId)) return null;
        JsonObject offer = new JsonObject();
        offer.addProperty("text", "Отключить автопродление");
        offer.addProperty("description", "Подписка продлевается автоматически. После отключения она будет действовать до конца оплаченного срока.");
        offer.addProperty("cancelAvailable", true);
        return offer;
    }

    private static boolean renews(Backend b, JsonArray autoRenewals, long userId) {
        if (!b.paidUsers.contains(userId)) return false;
        for (JsonElement e : autoRenewals) {
            if (e.getAsLong() == userId) return true;
        }
        return false;
    }

    private static JsonObject settingsOf(JsonObject pushSettings, JsonObject user) {
        String id = user.get("id").getAsString();
        if (!pushSettings.has(id)) pushSettings.add(id, new JsonObject());
        return pushSettings.getAsJsonObject(id);
    }

    private static boolean intersects(JsonArray a, JsonArray b) {
        for (JsonElement e : a) {
            if (b != null && b.contains(e)) return true;
        }
        return false;
    }
}
