// Stand-in backend: the signed-in user's context, subscription, language, banners and avatar.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class Main {
    /** Task states by ordinal, as the app's TaskStatus.TaskState. */
    static final int TASK_COMPLETED = 2;

    static void register(Backend b) {
        Map<String, Integer> tasks = b.tasks;
        Map<Long, byte[]> avatars = new ConcurrentHashMap<>();
        Set<String> shownBanners = ConcurrentHashMap.newKeySet();

        b.route("GET", "/users/(\\d+)/context", call -> {
            JsonObject user = ownUser(b, call);
            JsonObject info = new JsonObject();
            for (String key : new String[]{"firstName", "middleName", "lastName", "personId", "currentCultureCode", "roles"}) {
                if (user.has(key)) info.add(key, user.get(key));
            }
            info.addProperty("userId", user.get("id").getAsLong());
            if (avatars.containsKey(user.get("id").getAsLong())) {
                info.addProperty("avatarUrl", avatarUrl(call, user.get("id").getAsLong()));
            }
            JsonArray persons = new JsonArray();
            for (JsonElement id : array(user, "persons")) persons.add(contextPerson(b, call, id.getAsLong(), avatars));
            JsonObject context = new JsonObject();
            context.add("info", info);
            context.add("contextPersons", persons);
            JsonObject experiments = new JsonObject();
            experiments.add("enabled", array(user, "experiments"));
            context.add("experiments", experiments);
            if (user.has("fullScreenBanner")) {
                // the banner's image is served here: its address is made absolute for this host
                JsonObject banner = user.getAsJsonObject("fullScreenBanner").deepCopy();
                JsonObject image = banner.getAsJsonObject("banner");
                image.addProperty("image", call.base() + "/"
                        + image.get("image").getAsString());
                context.add("fullScreenBanner", banner);
            }
            context.add("additionalInfoLink", Payments.additionalInfoLink(b, call, user.get("id").getAsLong()));
            return context;
        });
        b.route("GET", "/users/(\\d+)/subscription", call -> {
            long userId = ownUser(b, call).get("id").getAsLong();
            JsonObject info = b.data.getAsJsonObject("subscription").deepCopy();
            JsonObject userInfo = new JsonObject();
            JsonObject flags = Payments.flags(b, userId);
            userInfo.addProperty("accountHold", flags.has("accountHold") && flags.get("accountHold").getAsBoolean());
            userInfo.addProperty("activeSubscription", b.paidUsers.contains(userId));
            JsonObject state = new JsonObject();
            state.addProperty("trialAlreadyUsed", flags.has("trialAlreadyUsed") && flags.get("trialAlreadyUsed").getAsBoolean());
            userInfo.add("subscriptionState", state);
            info.add("userInfo", userInfo);
            info.add("autoRenewCancel", Profile.autoRenewCancel(b, userId));
            return info;
        });
        b.route("POST", "/users/(\\d+)/language", call -> {
            JsonObject user = ownUser(b, call);
            String locale = call.query.getOrDefault("locale", "");
            if (!locale.matches("[a-z]{2}(-[A-Za-z]+)*")) {
                throw new Backend.Answer(400, Backend.error("Error", "invalidLocale", "Неизвестный язык " + locale));
            }
            user.addProperty("currentCultureCode", locale);
            return null;
        });
        b.route("POST", "/banners/([^/]+)/shown", call -> {
            shownBanners.add(call.userId() + "/" + call.path.group(1));
            return null;
        });
        b.route("POST", "/users/(\\d+)/avatar", call -> {
            long userId = Long.parseLong(call.path.group(1));
            // the signed-in user's own avatar, or one of the user's persons'
            boolean own = userId == call.userId();
            for (JsonElement id : array(b.find("users", call.userId()), "persons")) {
                own |= b.find("persons", id.getAsLong()).get("userId").getAsLong() == userId;
            }
            if (!own) throw new Backend.Answer(403, Backend.error("Error", "forbidden", "Нет доступа"));
            byte[] file = filePart(call.raw);
            if (file.length == 0) throw new Backend.Answer(400, Backend.error("Error", "emptyFile", "Файл пуст"));
            avatars.put(userId, file);
            String taskId = Backend.newToken();
            tasks.put(taskId, TASK_COMPLETED);
            JsonObject answer = new JsonObject();
            answer.addProperty("taskId", taskId);
            return answer;
        });
        b.route("GET", "/tasks/([^/]+)", call -> {
            Integer state = tasks.get(call.path.group(1));
            JsonObject answer = new JsonObject();
            answer.addProperty("taskStatus", state == null ? 0 : state);
            return answer;
        });
        b.route("GET", "/banners/([^/]+)/image", call -> {
            // a plain picture in the banner's colour
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(36, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new java.awt.Color(0x2F6FD8));
            g.fillRect(0, 0, 36, 64);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return png.toByteArray();
        });
        b.route("GET", "/avatars/(\\d+)", call -> {
            byte[] file = avatars.get(Long.parseLong(call.path.group(1)));
            if (file == null) throw new Backend.Answer(404, Backend.error("Error", "notFound", "Нет аватара"));
            return file;
        });
    }

    /** The user of the path, who must be the signed-in one. */
    static JsonObject ownUser(Backend b, Backend.Call call) {
        long userId = call.userId();
        if (userId != Long.parseLong(call.path.group(1))) {
            throw new Backend.Answer(403, Backend.error("Error", "forbidden", "Нет доступа"));
        }
        return b.find("users", userId);
    }

    static JsonObject contextPerson(Backend b, Backend.Call call, long personId, Map<Long, byte[]> avatars) {
        JsonObject person = b.find("persons", personId);
        JsonObject result = new JsonObject();
        result.addProperty("personId", personId);
        result.add("userId", person.get("userId"));
        result.add("firstName", person.get("firstName"));
        result.addProperty("fullName", person.get("firstName").getAsString() + " " + person.get("lastName").getAsString());
        long userId = person.get("userId").getAsLong();
        if (avatars.containsKey(userId)) result.addProperty("avatarUrl", avatarUrl(call, userId));
        if (person.has("groupId")) {
            JsonObject group = b.find("groups", person.get("groupId").getAsLong());
            result.add("group", group);
            result.add("school", b.find("schools", group.get("schoolId").getAsLong()));
            JsonObject periods = new JsonObject();
            periods.add("id", group.get("id"));
            periods.add("reportingPeriods", b.data.getAsJsonArray("periods").deepCopy());
            result.add("reportingPeriodGroup", periods);
        }
        return result;
    }

    static String avatarUrl(Backend.Call call, long userId) {
        return call.base() + "/avatars/" + userId;
    }

    static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    /** The content of the first part of a multipart/form-data body. */
    static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int headerEnd = text.indexOf("\r\n\r\n");
        int lineEnd = text.indexOf("\r\n");
        if (headerEnd < 0 || lineEnd < 0) return new byte[0];
        String boundary = text.substring(0, lineEnd);
        int end = text.indexOf("\r\n" + boundary, headerEnd);
        return text.substring(headerEnd + 4, end < 0 ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
