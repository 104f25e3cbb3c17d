// Stand-in backend: the class rating. A class's marks are in the data file ("ratingClasses": per group the weeks,
// the ids of its subjects in the grades' "subjects" and each pupil's marks by subject, one a week). Places go by the
// average of all marks up to a week (equal averages share a place); the history is the person's place week by week,
// the subject tops the person's place by each subject's average, and the trends compare the last week with the one
// before. The feed shows the same rating.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

class Rating {
    static void register(Backend b) {
        b.route("GET", "/persons/(\\d+)/groups/(\\d+)/rating", call -> {
            long personId = Long.parseLong(call.path.group(1));
            long groupId = Long.parseLong(call.path.group(2));
            Grades.person(b, call);
            JsonObject group = ratingClass(b, groupId);
            return group == null ? new JsonObject() : rating(b, group, personId, call.base() + "/");
        });
        // the picture of a place: a medal with its number
        b.route("GET", "/rating/images/(\\d+)", call -> medal(Integer.parseInt(call.path.group(1))));
        b.route("GET", "/app", call -> new Backend.Page("<html><body><h1>Приложение школы</h1><p>Оценки, домашние задания и рейтинг класса.</p></body></html>"));
    }

    static JsonObject ratingClass(Backend b, long groupId) {
        if (!b.data.has("ratingClasses")) return null;
        for (JsonElement e : b.data.getAsJsonArray("ratingClasses")) {
            if (e.getAsJsonObject().get("groupId").getAsLong() == groupId) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject rating(Backend b, JsonObject group, long personId, String base) {
        JsonArray weeks = group.getAsJsonArray("weeks");
        JsonArray pupils = group.getAsJsonArray("pupils");
        int last = weeks.size() - 1;
        Map<Long, Integer> places = places(pupils, last, null);
        Map<Long, Integer> before = places(pupils, last - 1, null);

        JsonArray classPlaces = new JsonArray();
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : pupils) sorted.add(e.getAsJsonObject());
        sorted.sort(Comparator.comparing(p -> places.get(id(p))));
        for (JsonObject pupil : sorted) {
            JsonObject place = new JsonObject();
            place.addProperty("place", places.get(id(pupil)));
            place.addProperty("averageMark", String.format(Locale.ROOT, "%.2f", average(pupil, last, null)));
            place.addProperty("isContextUser", id(pupil) == personId);
            place.addProperty("trend", trend(places.get(id(pupil)), before.get(id(pupil))));
            classPlaces.add(place);
        }
        JsonObject position = position(places.get(personId), before.get(personId));
        JsonObject rating = new JsonObject();
        rating.add("rankingPlaces", classPlaces);
        rating.add("rankingPosition", position);

        JsonArray historyItems = new JsonArray();
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd.MM");
        for (int week = last; week >= 0; week--) {
            JsonObject item = new JsonObject();
            item.addProperty("date", LocalDate.parse(weeks.get(week).getAsString()).format(format));
            item.addProperty("place", places(pupils, week, null).get(personId));
            historyItems.add(item);
        }
        JsonObject history = new JsonObject();
        history.add("historyItems", historyItems);
        history.add("rankingPosition", position);

        JsonArray subjects = new JsonArray();
        JsonArray subjectPlaces = new JsonArray();
        JsonObject self = pupil(group, personId);
        List<JsonObject> bySubject = new ArrayList<>();
        for (JsonElement e : group.getAsJsonArray("subjects")) bySubject.add(b.find("subjects", e.getAsLong()));
        Map<String, Integer> subjectPlace = new HashMap<>();
        for (JsonObject subject : bySubject) {
            subjectPlace.put(subject.get("id").getAsString(), places(pupils, last, subject.get("id").getAsString()).get(personId));
        }
        bySubject.sort(Comparator.comparing(s -> subjectPlace.get(s.get("id").getAsString())));
        for (JsonObject subject : bySubject) {
            String subjectId = subject.get("id").getAsString();
            int place = subjectPlace.get(subjectId);
            double average = average(self, last, subjectId);
            JsonObject item = new JsonObject();
            item.add("subject", subject);
            item.addProperty("place", place);
            item.addProperty("trend", trend(place, places(pupils, last - 1, subjectId).get(personId)));
            item.addProperty("averageMark", String.format(Locale.ROOT, "%.2f", average));
            subjects.add(item);
            // the older screens: the person's place in the subject, with its pictures and the app's link
            JsonObject old = new JsonObject();
            old.addProperty("place", place);
            old.add("subject", subject);
            JsonObject mark = new JsonObject();
            mark.addProperty("averageMark", Math.round(average * 100) / 100.0);
            old.add("averageMark", mark);
            old.addProperty("imageUrl", base + "rating/images/" + place);
            old.addProperty("sharingImageUrl", base + "rating/images/" + place);
            old.addProperty("appUrl", base + "app");
            subjectPlaces.add(old);
        }
        JsonObject subjectTop = new JsonObject();
        subjectTop.add("subjects", subjects);

        JsonObject description = new JsonObject();
        description.addProperty("body", "Место — по среднему баллу всех оценок за " + weeks.size()
                + " недель; равный балл — равное место. Рейтинг обновляется раз в неделю.");

        JsonObject answer = new JsonObject();
        answer.add("rankingPlaces", subjectPlaces);
        answer.add("history", history);
        answer.add("rating", rating);
        answer.add("subjectTop", subjectTop);
        answer.add("ratingDescription", description);
        return answer;
    }

    /** The person's marks in the class; null when the person has none there. */
    static JsonObject pupil(JsonObject group, long personId) {
        for (JsonElement e : group.getAsJsonArray("pupils")) if (id(e.getAsJsonObject()) == personId) return e.getAsJsonObject();
        return null;
    }

    /** Places of the pupils by their average up to the week (of one subject, or of all when null). */
    static Map<Long, Integer> places(JsonArray pupils, int week, String subjectId) {
        Map<Long, Integer> places = new HashMap<>();
        if (week < 0) return places;
        for (JsonElement e : pupils) {
            int place = 1;
            double average = average(e.getAsJsonObject(), week, subjectId);
            for (JsonElement other : pupils) {
                if (average(other.getAsJsonObject(), week, subjectId) > average) place++;
            }
            places.put(id(e.getAsJsonObject()), place);
        }
        return places;
    }

    static double average(JsonObject pupil, int week, String subjectId) {
        double sum = 0;
        int count = 0;
        for (Map.Entry<String, JsonElement> subject : pupil.getAsJsonObject("marks").entrySet()) {
            if (subjectId != null && !subjectId.equals(subject.getKey())) continue;
            JsonArray marks = subject.getValue().getAsJsonArray();
            for (int i = 0; i <= week && i < marks.size(); i++) {
                sum += marks.get(i).getAsInt();
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    static JsonObject position(Integer place, Integer before) {
        JsonObject position = new JsonObject();
        position.addProperty("place", place);
        String trend = trend(place, before);
        position.addProperty("placeTrend", trend);
        int change = before == null || place == null ? 0 : Math.abs(before - place);
        position.addProperty("trendDescription", trend.equals("Up") ? "На " + change + " выше, чем неделю назад"
                : trend.equals("Down") ? "На " + change + " ниже, чем неделю назад" : "Как неделю назад");
        return position;
    }

    static String trend(Integer place, Integer before) {
        if (place == null || before == null || place.equals(before)) return "Equal";
        return place < before ? "Up" : "Down";
    }

    static long id(JsonObject pupil) {
        return pupil.get("personId").getAsLong();
    }

    static byte[] medal(int place) throws java.io.IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(place == 1 ? new Color(0xF6C744) : place == 2 ? new Color(0xB0B7C3) : place == 3 ? new Color(0xCD7F32) : new Color(0x6C8CF5));
        g.fillOval(4, 4, 88, 88);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        String text = String.valueOf(place);
        g.drawString(text, 48 - g.getFontMetrics().stringWidth(text) / 2, 62);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
