// Stand-in backend: the kid tracker. Each child (person) may have a linked phone whose positions (minutes ago) and
// battery level the data file holds under "locations", and places under "zones". The state of a child, its last
// position and history are computed from them at the time of the request; places are listed, created and deleted per
// child. Places belong to the subscription: an unpaid user may not create one.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Tracker {
    /** A position within this distance (metres) of a place is in the place. */
    static final double ZONE_RADIUS = 200;
    static final int MAX_ZONES = 10;
    static final long DAY = 24 * 60 * 60;

    static void register(Backend b) {
        b.route("GET", "/users/(\\d+)/tracker/children", call -> {
            JsonArray children = new JsonArray();
            for (JsonElement id : Main.array(Main.ownUser(b, call), "persons")) children.add(child(b, id.getAsLong()));
            return children;
        });
        b.route("GET", "/users/(\\d+)/persons/(\\d+)/tracker/history", call -> {
            long personId = ownChild(b, call);
            String mode = call.query.getOrDefault("mode", "hourly");
            if (!mode.equals("hourly") && !mode.equals("daily")) {
                throw new Backend.Answer(400, Backend.error("Error", "badMode", "Неизвестный режим: " + mode));
            }
            long now = System.currentTimeMillis() / 1000;
            JsonArray history = new JsonArray();
            Map<Long, JsonObject> days = new LinkedHashMap<>();
            for (JsonObject location : positions(b, personId)) {
                long time = location.get("timestamp").getAsLong();
                if (mode.equals("hourly") && time > now - DAY) history.add(location);
                if (mode.equals("daily") && time > now - 7 * DAY) days.putIfAbsent(dayStart(time), location);
            }
            days.values().forEach(history::add);
            return history;
        });
        b.route("POST", "/users/(\\d+)/persons/(\\d+)/zones", call -> {
            long personId = ownChild(b, call);
            if (!b.paidUsers.contains(call.user)) {
                throw new Backend.Answer(403, Backend.error("Error", "notPaid", "Места доступны по подписке"));
            }
            String name = Auth.str(call.body, "name").trim();
            if (name.isEmpty() || name.length() > 30) {
                throw new Backend.Answer(400, Backend.error("Error", "badName", "Название места — от 1 до 30 символов"));
            }
            if (!call.body.has("latitude") || !call.body.has("longitude")) {
                throw new Backend.Answer(400, Backend.error("Error", "noPosition", "Не указано, где место"));
            }
            if (zones(b, personId).size() >= MAX_ZONES) {
                throw new Backend.Answer(400, Backend.error("Error", "tooManyZones", "Можно добавить не больше 10 мест"));
            }
            long id = 0;
            for (JsonElement e : b.data.getAsJsonArray("zones")) id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
            JsonObject zone = new JsonObject();
            zone.addProperty("id", id + 1);
            zone.addProperty("personId", personId);
            zone.addProperty("name", name);
            zone.addProperty("zoneType", Auth.str(call.body, "zoneType"));
            zone.addProperty("address", Auth.str(call.body, "address"));
            zone.add("latitude", call.body.get("latitude"));
            zone.add("longitude", call.body.get("longitude"));
            b.data.getAsJsonArray("zones").add(zone);
            JsonObject answer = new JsonObject();
            answer.add("zone", zone);
            return answer;
        });
        b.route("DELETE", "/users/(\\d+)/persons/(\\d+)/zones/(\\d+)", call -> {
            long personId = ownChild(b, call);
            long zoneId = Long.parseLong(call.path.group(3));
            JsonObject zone = null;
            for (JsonObject z : zones(b, personId)) if (z.get("id").getAsLong() == zoneId) zone = z;
            if (zone == null) {
                throw new Backend.Answer(404, Backend.error("Error", "notFound", "Место не найдено"));
            }
            b.data.getAsJsonArray("zones").remove(zone);
            return new JsonObject();
        });
    }

    /** The child of the path, who must be one of the signed-in user's persons. */
    private static long ownChild(Backend b, Backend.Call call) {
        long personId = Long.parseLong(call.path.group(2));
        for (JsonElement id : Main.array(Main.ownUser(b, call), "persons")) {
            if (id.getAsLong() == personId) return personId;
        }
        throw new Backend.Answer(403, Backend.error("Error", "forbidden", "Нет доступа"));
    }

    private static List<JsonObject> zones(Backend b, long personId) {
        List<JsonObject> zones = new ArrayList<>();
        for (JsonElement e : b.data.getAsJsonArray("zones")) {
            if (e.getAsJsonObject().get("personId").getAsLong() == personId) zones.add(e.getAsJsonObject());
        }
        return zones;
    }

    /** The phone's positions, newest first, each with its time and the place it is in. */
    private static List<JsonObject> positions(Backend b, long personId) {
        JsonObject phone = b.data.getAsJsonObject("locations").getAsJsonObject(String.valueOf(personId));
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> positions = new ArrayList<>();
        if (phone == null) return positions;
        for (JsonElement e : Main.array(phone, "points")) {
            JsonObject point = e.getAsJsonObject();
            JsonObject location = new JsonObject();
            double lat = point.get("lat").getAsDouble();
            double lon = point.get("lon").getAsDouble();
            location.addProperty("latitude", lat);
            location.addProperty("longitude", lon);
            location.addProperty("timestamp", now - point.get("minutesAgo").getAsLong() * 60);
            for (JsonObject zone : zones(b, personId)) {
                if (distance(lat, lon, zone.get("latitude").getAsDouble(), zone.get("longitude").getAsDouble()) <= ZONE_RADIUS) {
                    location.add("zone", zone);
                }
            }
            positions.add(location);
        }
        positions.sort((x, y) -> Long.compare(y.get("timestamp").getAsLong(), x.get("timestamp").getAsLong()));
        return positions;
    }

    private static JsonObject child(Backend b, long personId) {
        JsonObject person = b.find("persons", personId);
        JsonObject phone = b.data.getAsJsonObject("locations").getAsJsonObject(String.valueOf(personId));
        JsonObject info = new JsonObject();
        info.addProperty("firstName", Auth.str(person, "firstName"));
        info.addProperty("lastName", Auth.str(person, "lastName"));
        JsonObject child = new JsonObject();
        child.addProperty("personId", personId);
        child.add("personInfo", info);
        JsonArray zones = new JsonArray();
        zones(b, personId).forEach(zones::add);
        child.add("zones", zones);
        // the code links the phone: a phone not yet linked has one too
        if (phone != null) child.add("code", phone.get("code"));
        if (phone == null || !phone.get("linked").getAsBoolean()) {
            child.addProperty("locationState", "USER_NOT_LINKED");
            return child;
        }
        JsonObject context = new JsonObject();
        context.add("chargeLevel", phone.get("chargeLevel"));
        child.add("context", context);
        List<JsonObject> positions = positions(b, personId);
        String state;
        if (positions.isEmpty()) {
            state = "NO_INFO_YET";
        } else {
            JsonObject last = positions.get(0);
            child.add("lastLocation", last);
            if (last.get("timestamp").getAsLong() < System.currentTimeMillis() / 1000 - DAY) state = "LONG_TIME_OFFLINE";
            else state = last.has("zone") ? "IN_ZONE" : "IN_POINT";
        }
        child.addProperty("locationState", state);
        return child;
    }

    private static long dayStart(long seconds) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(seconds * 1000);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis() / 1000;
    }

    /** Metres between two points on the earth. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
