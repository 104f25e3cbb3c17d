// Stand-in backend: the grades of the persons: marks by subject per period, final marks, reports (averages by
// knowledge area and week by week), a subject's marks and the "marks seen" event. Everything is computed from the
// data file's "marks" (with their "lessons", "subjects" and "periods") and from the request.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Grades {
    static final long WEEK = 7 * 24 * 60 * 60;
    static final String PERSON = "/persons/(\\d+)/groups/(\\d+)";

    static void register(Backend b) {
        b.route("GET", PERSON + "/periods/(\\d+)/marks", call -> {
            JsonObject person = person(b, call);
            JsonObject period = b.find("periods", Long.parseLong(call.path.group(3)));
            JsonArray periodMarks = new JsonArray();
            for (JsonObject subject : subjects(b, person)) {
                List<JsonObject> marks = marks(b, person, m -> subjectOf(m) == id(subject) && in(m, period));
                JsonObject o = new JsonObject();
                o.add("subject", subjectJson(subject, marks));
                o.add("averageMarks", averages(b, marks, false));
                if (closed(b, period) && !marks.isEmpty()) {
                    JsonObject finalMark = new JsonObject();
                    finalMark.add("marks", array(finalMarkJson(marks)));
                    o.add("finalMark", finalMark);
                }
                JsonObject place = new JsonObject();
                place.addProperty("place", place(b, person, subject, period));
                place.add("metadata", Feed.restricted(paid(b, call)));
                o.add("rankingPlace", place);
                JsonArray recent = new JsonArray();
                marks.stream().sorted(byDate().reversed()).limit(10).forEach(m -> {
                    JsonObject r = new JsonObject();
                    r.add("value", m.get("value"));
                    r.addProperty("isNew", !m.get("viewed").getAsBoolean());
                    r.add("firstMark", markJson(m));
                    recent.add(r);
                });
                o.add("recentMarks", recent);
                periodMarks.add(o);
            }
            JsonObject answer = new JsonObject();
            answer.add("periodMarks", periodMarks);
            return answer;
        });
        b.route("GET", PERSON + "/final-marks", call -> {
            JsonObject person = person(b, call);
            JsonArray finals = new JsonArray();
            for (JsonObject subject : subjects(b, person)) {
                JsonArray periodMarks = new JsonArray();
                for (JsonObject period : periods(b)) {
                    List<JsonObject> marks = marks(b, person, m -> subjectOf(m) == id(subject) && in(m, period));
                    if (!closed(b, period) || marks.isEmpty()) continue;
                    JsonObject pm = new JsonObject();
                    pm.add("period", period);
                    pm.addProperty("value", String.valueOf(Math.round(average(marks))));
                    periodMarks.add(pm);
                }
                if (periodMarks.isEmpty()) continue;
                JsonObject o = new JsonObject();
                o.add("subject", subjectJson(subject, List.of()));
                o.add("periodMarks", periodMarks);
                finals.add(o);
            }
            JsonObject answer = new JsonObject();
            answer.add("finalMarks", finals);
            return answer;
        });
        b.route("GET", PERSON + "/reports", call -> {
            JsonObject person = person(b, call);
            JsonObject current = current(b);
            JsonArray reports = new JsonArray();
            for (JsonElement e : b.data.getAsJsonArray("knowledgeAreaGroups")) {
                String area = e.getAsJsonObject().get("id").getAsString();
                JsonArray subjects = new JsonArray();
                List<JsonObject> areaMarks = new ArrayList<>();
                for (JsonObject subject : subjects(b, person)) {
                    if (!area.equals(subject.get("knowledgeAreaGroup").getAsString())) continue;
                    List<JsonObject> marks = marks(b, person, m -> subjectOf(m) == id(subject) && in(m, current));
                    areaMarks.addAll(marks);
                    JsonObject s = new JsonObject();
                    s.add("subject", subjectJson(subject, marks));
                    s.add("averageMark", number(marks.isEmpty() ? null : average(marks)));
                    s.add("averageMarkTrend", trend(marks));
                    subjects.add(s);
                }
                if (subjects.isEmpty()) continue;
                JsonObject report = new JsonObject();
                report.addProperty("knowledgeAreaGroup", area);
                report.add("knowledgeAreaGroupName", e.getAsJsonObject().get("name"));
                report.add("averageMark", number(areaMarks.isEmpty() ? null : average(areaMarks)));
                report.add("subjectsAverages", subjects);
                reports.add(report);
            }
            JsonObject answer = new JsonObject();
            answer.add("averagesReport", reports);
            return answer;
        });
        b.route("GET", PERSON + "/reports/subjects/(\\d+)", call -> {
            JsonObject person = person(b, call);
            JsonObject subject = b.find("subjects", Long.parseLong(call.path.group(3)));
            return report(b, List.of(person), m -> subjectOf(m) == id(subject), subject, false);
        });
        b.route("GET", PERSON + "/reports/areas/([A-Za-z]+)", call -> {
            JsonObject person = person(b, call);
            String area = call.path.group(3);
            Set<Long> ids = subjects(b, person).stream().filter(s -> area.equals(s.get("knowledgeAreaGroup").getAsString()))
                    .map(Grades::id).collect(Collectors.toSet());
            if (ids.isEmpty()) throw new Backend.Answer(404, Backend.error("Error", "notFound", "Нет предметов в области " + area));
            return report(b, List.of(person), m -> ids.contains(subjectOf(m)), null, false);
        });
        b.route("GET", PERSON + "/subjects/(\\d+)/periods/(\\d+)/marks", call -> {
            JsonObject person = person(b, call);
            JsonObject subject = b.find("subjects", Long.parseLong(call.path.group(3)));
            JsonObject period = b.find("periods", Long.parseLong(call.path.group(4)));
            List<JsonObject> marks = marks(b, person, m -> subjectOf(m) == id(subject) && in(m, period));
            JsonObject answer = subjectMarks(b, subject, period, marks);
            answer.addProperty("periodName", period.get("number").getAsInt() + " четверть");
            answer.add("averageMark", averages(b, marks, false));
            return answer;
        });
        b.route("GET", PERSON + "/subjects/(\\d+)/periods/(\\d+)/details", call -> {
            JsonObject person = person(b, call);
            JsonObject subject = b.find("subjects", Long.parseLong(call.path.group(3)));
            JsonObject period = b.find("periods", Long.parseLong(call.path.group(4)));
            List<JsonObject> marks = marks(b, person, m -> subjectOf(m) == id(subject) && in(m, period));
            JsonObject answer = subjectMarks(b, subject, period, marks);
            Predicate<JsonObject> ofSubject = m -> subjectOf(m) == id(subject);
            answer.add("reportsPlot", report(b, List.of(person), ofSubject, subject, false));
            answer.add("groupReportsPlot", report(b, classmates(b, person), ofSubject, subject, !paid(b, call)));
            JsonObject own = new JsonObject();
            own.addProperty("place", place(b, person, subject, period));
            own.addProperty("isContextUser", true);
            JsonObject rating = new JsonObject();
            rating.add("rankingPlaces", array(own));
            answer.add("rating", rating);
            return answer;
        });
    }

    // ---- access ----

    /** The person and class of the path, who must be one of the signed-in user's persons and in that class. */
    static JsonObject person(Backend b, Backend.Call call) {
        JsonObject person = Feed.ownPerson(b, call);
        if (!person.has("groupId") || person.get("groupId").getAsLong() != Long.parseLong(call.path.group(2))) {
            throw new Backend.Answer(404, Backend.error("Error", "notFound", "Ученик не учится в этом классе"));
        }
        return person;
    }

    static boolean paid(Backend b, Backend.Call call) {
        return b.paidUsers.contains(call.user);
    }

    // ---- the data ----

    static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    static long subjectOf(JsonObject mark) {
        return mark.get("subjectId").getAsLong();
    }

    static Comparator<JsonObject> byDate() {
        return Comparator.comparingLong(m -> m.get("date").getAsLong());
    }

    static List<JsonObject> periods(Backend b) {
        List<JsonObject> periods = Feed.objects(b, "periods");
        periods.sort(Comparator.comparingLong(p -> p.get("dateStart").getAsLong()));
        return periods;
    }

    static JsonObject current(Backend b) {
        for (JsonObject p : Feed.objects(b, "periods")) if (p.get("current").getAsBoolean()) return p;
        return periods(b).get(0);
    }

    /** A period is over when it ended before the current one began. */
    static boolean closed(Backend b, JsonObject period) {
        return period.get("dateFinish").getAsLong() < current(b).get("dateStart").getAsLong();
    }

    static boolean in(JsonObject mark, JsonObject period) {
        long date = mark.get("date").getAsLong();
        return date >= period.get("dateStart").getAsLong() && date <= period.get("dateFinish").getAsLong();
    }

    /** The marks of a person, oldest first. */
    static List<JsonObject> marks(Backend b, JsonObject person, Predicate<JsonObject> filter) {
        return Feed.objects(b, "marks").stream().filter(m -> m.get("personId").getAsLong() == id(person)).filter(filter)
                .sorted(byDate()).collect(Collectors.toList());
    }

    /** The subjects with lessons in the person's class, by name. */
    static List<JsonObject> subjects(Backend b, JsonObject person) {
        long group = person.get("groupId").getAsLong();
        Set<Long> ids = Feed.objects(b, "lessons").stream().filter(l -> l.get("groupId").getAsLong() == group)
                .map(l -> l.get("subjectId").getAsLong()).collect(Collectors.toSet());
        return Feed.objects(b, "subjects").stream().filter(s -> ids.contains(id(s)))
                .sorted(Comparator.comparing(s -> s.get("name").getAsString())).collect(Collectors.toList());
    }

    static List<JsonObject> classmates(Backend b, JsonObject person) {
        long group = person.get("groupId").getAsLong();
        return Feed.objects(b, "persons").stream().filter(p -> p.has("groupId") && p.get("groupId").getAsLong() == group)
                .collect(Collectors.toList());
    }

    // ---- what is computed ----

    static double average(List<JsonObject> marks) {
        double sum = 0;
        for (JsonObject m : marks) sum += m.get("value").getAsDouble();
        return Math.round(sum / marks.size() * 100) / 100.0;
    }

    /** Up or Down: the average against the one before the last mark. */
    static JsonElement trend(List<JsonObject> marks) {
        if (marks.size() < 2) return JsonNull.INSTANCE;
        double now = average(marks), before = average(marks.subList(0, marks.size() - 1));
        return now == before ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(now > before ? "Up" : "Down");
    }

    static String mood(double value) {
        return value >= 4 ? "Good" : value >= 3 ? "Average" : "Bad";
    }

    /** The subject's "weather" by its average. */
    static String weather(List<JsonObject> marks) {
        if (marks.isEmpty()) return "NotSet";
        double avg = average(marks);
        return avg >= 4.5 ? "Sunny" : avg >= 3.5 ? "Cloudy" : avg >= 2.5 ? "Rain" : "Storm";
    }

    static JsonElement number(Double value) {
        return value == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(value);
    }

    static JsonArray array(JsonElement... elements) {
        JsonArray array = new JsonArray();
        for (JsonElement e : elements) array.add(e);
        return array;
    }

    static JsonObject subjectJson(JsonObject subject, List<JsonObject> marks) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "knowledgeArea"}) o.add(key, subject.get(key));
        o.addProperty("subjectMood", weather(marks));
        return o;
    }

    static JsonObject markJson(JsonObject mark) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "value", "workType", "date"}) o.add(key, mark.get(key));
        o.addProperty("mood", mood(mark.get("value").getAsDouble()));
        return o;
    }

    /** The final mark of a finished period: its rounded average. */
    static JsonObject finalMarkJson(List<JsonObject> marks) {
        long value = Math.round(average(marks));
        JsonObject o = new JsonObject();
        o.addProperty("id", 0);
        o.addProperty("value", String.valueOf(value));
        o.addProperty("mood", mood(value));
        return o;
    }

    /** Averages of the marks: all of them, and of the important works; their trends and moods. */
    static JsonObject averages(Backend b, List<JsonObject> marks, boolean restricted) {
        JsonObject o = new JsonObject();
        Set<String> important = new TreeSet<>();
        b.data.getAsJsonArray("importantWorkTypes").forEach(t -> important.add(t.getAsString()));
        List<JsonObject> works = marks.stream().filter(m -> important.contains(m.get("workType").getAsString()))
                .collect(Collectors.toList());
        if (!marks.isEmpty()) {
            o.addProperty("averageMark", average(marks));
            o.add("averageMarkTrend", trend(marks));
            o.addProperty("averageMarkMood", mood(average(marks)));
        }
        if (!works.isEmpty()) {
            o.addProperty("averageMarkByImportantWork", average(works));
            o.add("averageMarkByImportantWorkTrend", trend(works));
        }
        o.add("metadata", Feed.restricted(!restricted));
        return o;
    }

    /** The person's place in the class by the subject's average in the period. */
    static int place(Backend b, JsonObject person, JsonObject subject, JsonObject period) {
        double own = marks(b, person, m -> subjectOf(m) == id(subject) && in(m, period)).stream()
                .mapToDouble(m -> m.get("value").getAsDouble()).average().orElse(0);
        int place = 1;
        for (JsonObject other : classmates(b, person)) {
            double avg = marks(b, other, m -> subjectOf(m) == id(subject) && in(m, period)).stream()
                    .mapToDouble(m -> m.get("value").getAsDouble()).average().orElse(0);
            if (avg > own) place++;
        }
        return place;
    }

    /**
     * The averages of some persons' marks (one person, or a class) week by week, a report per period up to the
     * current one. A week's value is the average of the marks up to its end; the current period stops at the week of
     * its latest mark, which is the current week.
     */
    static JsonObject report(Backend b, List<JsonObject> persons, Predicate<JsonObject> filter, JsonObject subject,
                             boolean restricted) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : persons) all.addAll(marks(b, p, filter));
        all.sort(byDate());
        JsonObject current = current(b);
        JsonArray reports = new JsonArray();
        for (JsonObject period : periods(b)) {
            if (period.get("dateStart").getAsLong() > current.get("dateStart").getAsLong()) break;
            boolean isCurrent = id(period) == id(current);
            long start = period.get("dateStart").getAsLong();
            List<JsonObject> marks = all.stream().filter(m -> in(m, period)).collect(Collectors.toList());
            int weeks = (int) ((period.get("dateFinish").getAsLong() - start + WEEK - 1) / WEEK);
            int lastWeek = weeks - 1;
            if (isCurrent) lastWeek = marks.isEmpty() ? 0 : (int) ((marks.get(marks.size() - 1).get("date").getAsLong() - start) / WEEK);
            JsonArray weekAverages = new JsonArray();
            for (int week = 0; week < weeks; week++) {
                long end = start + (week + 1) * WEEK;
                List<JsonObject> upTo = marks.stream().filter(m -> m.get("date").getAsLong() < end).collect(Collectors.toList());
                JsonObject w = new JsonObject();
                w.addProperty("number", week);
                w.add("value", week > lastWeek || upTo.isEmpty() ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(average(upTo)));
                w.addProperty("isCurrentWeek", isCurrent && week == lastWeek);
                weekAverages.add(w);
            }
            JsonObject report = new JsonObject();
            report.add("period", period);
            report.addProperty("isCurrent", isCurrent);
            report.add("weekAverages", weekAverages);
            reports.add(report);
        }
        JsonObject answer = new JsonObject();
        if (subject != null) answer.add("subject", subjectJson(subject, all.stream().filter(m -> in(m, current)).collect(Collectors.toList())));
        answer.add("averageMarks", averages(b, all.stream().filter(m -> in(m, current)).collect(Collectors.toList()), restricted));
        answer.add("reportingPeriodsReports", reports);
        JsonArray axis = new JsonArray();
        for (int value = 2; value <= 5; value++) {
            JsonObject v = new JsonObject();
            v.addProperty("value", value);
            v.addProperty("mood", mood(value));
            axis.add(v);
        }
        JsonObject plotOptions = new JsonObject();
        plotOptions.add("yAxis", axis);
        answer.add("plotOptions", plotOptions);
        return answer;
    }

    /** A subject's marks in a period: a row per lesson (newest first), and its final mark once the period is over. */
    static JsonObject subjectMarks(Backend b, JsonObject subject, JsonObject period, List<JsonObject> marks) {
        JsonObject answer = new JsonObject();
        answer.add("subject", subjectJson(subject, marks));
        JsonArray finals = new JsonArray();
        if (closed(b, period) && !marks.isEmpty()) {
            JsonObject f = new JsonObject();
            JsonObject mark = finalMarkJson(marks);
            f.add("marks", array(mark));
            f.addProperty("markTypeText", "Итоговая за " + period.get("number").getAsInt() + " четверть");
            f.add("markValue", mark.get("value"));
            f.addProperty("isNew", false);
            finals.add(f);
        }
        answer.add("finalMarks", finals);
        Map<Long, List<JsonObject>> byLesson = new LinkedHashMap<>();
        marks.stream().sorted(byDate().reversed())
                .forEach(m -> byLesson.computeIfAbsent(m.get("lessonId").getAsLong(), k -> new ArrayList<>()).add(m));
        JsonArray rows = new JsonArray();
        for (Map.Entry<Long, List<JsonObject>> e : byLesson.entrySet()) {
            JsonObject lesson = b.find("lessons", e.getKey());
            JsonObject row = new JsonObject();
            JsonArray rowMarks = new JsonArray();
            e.getValue().forEach(m -> rowMarks.add(markJson(m)));
            row.add("marks", rowMarks);
            row.addProperty("markValue", e.getValue().stream().map(m -> m.get("value").getAsString()).collect(Collectors.joining("/")));
            row.add("markTypeText", e.getValue().get(0).get("workType"));
            JsonObject l = new JsonObject();
            for (String key : new String[]{"id", "date", "theme"}) l.add(key, lesson.get(key));
            row.add("lesson", l);
            row.add("date", e.getValue().get(0).get("date"));
            row.addProperty("isNew", e.getValue().stream().anyMatch(m -> !m.get("viewed").getAsBoolean()));
            rows.add(row);
        }
        answer.add("marks", rows);
        return answer;
    }
}
