// Stand-in backend: the health pass. Each user may store a SNILS; the status is the one the health registry holds
// for that SNILS (blue when it holds none); a pass for a scanned place code carries the user's status and the place.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class Ashyq {
    /** The status of a SNILS the registry does not know: no information. */
    static final int BLUE = 4;

    static void register(Backend b) {
        JsonObject snils = b.data.getAsJsonObject("snils");
        b.route("GET", "/users/me/ashyq/snils", call -> {
            // a user who has given none gets no "snils"
            JsonObject answer = new JsonObject();
            answer.add("snils", snils.get(String.valueOf(call.userId())));
            return answer;
        });
        b.route("POST", "/users/me/ashyq/snils", call -> {
            long userId = call.userId();
            String number = Auth.str(call.body, "snils").trim();
            if (number.isEmpty()) {
                throw new Backend.Answer(400, Backend.error("Error", "emptySnils", "Введите СНИЛС"));
            }
            snils.addProperty(String.valueOf(userId), number);
            JsonObject answer = new JsonObject();
            answer.addProperty("snils", number);
            return answer;
        });
        b.route("GET", "/users/me/ashyq/status", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", status(b, snils, call.userId()));
            return answer;
        });
        b.route("POST", "/users/me/ashyq/pass", call -> {
            int status = status(b, snils, call.userId());
            String uri = Auth.str(call.body, "uri");
            JsonObject place = null;
            for (JsonElement e : b.data.getAsJsonArray("passPlaces")) {
                if (Auth.str(e.getAsJsonObject(), "uri").equals(uri)) {
                    place = e.getAsJsonObject();
                }
            }
            if (place == null) {
                throw new Backend.Answer(404, Backend.error("Error", "unknownPlace", "Этот QR-код не относится ни к одному месту"));
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("name", Auth.str(place, "name"));
            entry.addProperty("bin_iin", Auth.str(place, "bin"));
            entry.addProperty("entry", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
            entry.add("statuses", place.get("statuses"));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", status);
            answer.add("entry", entry);
            return answer;
        });
    }

    /** The registry's status for the user's SNILS; a user without one is asked to give it first. */
    private static int status(Backend b, JsonObject snils, long userId) {
        String number = Auth.str(snils, String.valueOf(userId));
        if (number.isEmpty()) {
            throw new Backend.Answer(400, Backend.error("Error", "noSnils", "Сначала укажите СНИЛС"));
        }
        JsonElement status = b.data.getAsJsonObject("healthStatuses").get(number);
        return status == null ? BLUE : status.getAsInt();
    }
}
