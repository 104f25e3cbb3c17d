// Stand-in backend: the details of a mark for the mark details screen, computed from the marks of the data file
// ("feedMarks", as the feed serves them) at each request: the subject's average and its trend, the class's marks in
// the subject by value (categories), the class average and the person's average week by week (charts), the person's
// place in the class by the subject, the teacher to write to, and the offer of push notifications when the user has
// no device registered for them or has turned off the mark notifications. Unpaid users get the averages restricted.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.TreeMap;

class MarkDetails {
    static void register(Backend b) {
        b.route("GET", "/persons/(\\d+)/groups/(\\d+)/marks/(\\d+)/details", call -> {
            JsonObject person = Feed.ownPerson(b, call);
            JsonObject mark = Feed.markOf(b, person.get("id").getAsLong(), Long.parseLong(call.path.group(3)));
            return details(b, call.user, person, mark, b.paidUsers.contains(call.user), Feed.now());
        });
    }

    static String averageMood(double average) {
        return average >= 3.5 ? "Good" : average >= 2.5 ? "Average" : "Bad";
    }

    /** The marks of the person's class (the person and the classmates) in the subject. */
    static List<JsonObject> classMarks(Backend b, long groupId, long subjectId) {
        List<JsonObject> marks = new ArrayList<>();
        for (JsonObject mark : Feed.objects(b, "feedMarks")) {
            if (mark.get("subjectId").getAsLong() != subjectId) continue;
            long pupil = mark.get("personId").getAsLong();
            boolean inClass = false;
            for (JsonObject person : Feed.objects(b, "persons")) {
                if (person.get("id").getAsLong() == pupil && person.has("groupId") && person.get("groupId").getAsLong() == groupId) inClass = true;
            }
            for (JsonObject mate : Feed.objects(b, "feedClassmates")) {
                if (mate.get("personId").getAsLong() == pupil && mate.get("groupId").getAsLong() == groupId) inClass = true;
            }
            if (inClass) marks.add(mark);
        }
        return marks;
    }

    /** The class's marks in the subject by value: the share of each. */
    static JsonArray categories(List<JsonObject> classMarks) {
        TreeMap<Integer, Integer> byValue = new TreeMap<>();
        for (JsonObject m : classMarks) byValue.merge(Feed.number(m), 1, Integer::sum);
        JsonArray categories = new JsonArray();
        for (var e : byValue.descendingMap().entrySet()) {
            float share = Math.round(e.getValue() * 1000f / classMarks.size()) / 10f;
            String mood = Feed.mood(String.valueOf(e.getKey()));
            JsonObject category = new JsonObject();
            category.addProperty("markNumber", 0);
            category.addProperty("name", "Оценка " + e.getKey());
            category.addProperty("mood", mood);
            // the feed's small cards draw their ring by the weights, in percent
            category.addProperty("weight", share);
            category.addProperty("percentWeight", share);
            category.addProperty("positiveRate", share);
            category.addProperty("goodSum", "Good".equals(mood) ? share : 0);
            category.addProperty("averageSum", "Average".equals(mood) ? share : 0);
            category.addProperty("badSum", "Bad".equals(mood) ? share : 0);
            categories.add(category);
        }
        return categories;
    }

    /** Averages at the end of each week of the period (week 0 holds the oldest mark of the class), as a report. */
    static JsonObject plot(List<JsonObject> marks, int weeks, JsonObject period) {
        JsonArray weekAverages = new JsonArray();
        for (int number = 0; number < weeks; number++) {
            int daysAgo = (weeks - 1 - number) * 7;
            OptionalDouble average = marks.stream().filter(m -> m.get("daysAgo").getAsInt() >= daysAgo)
                    .mapToInt(Feed::number).average();
            JsonObject week = new JsonObject();
            week.addProperty("number", number);
            if (average.isPresent()) week.addProperty("value", Feed.round(average.getAsDouble()));
            weekAverages.add(week);
        }
        JsonObject report = new JsonObject();
        report.add("period", period);
        report.addProperty("isCurrent", true);
        report.add("weekAverages", weekAverages);
        JsonArray reports = new JsonArray();
        reports.add(report);
        JsonObject answer = new JsonObject();
        answer.add("reportingPeriodsReports", reports);
        return answer;
    }

    static JsonObject details(Backend b, long userId, JsonObject person, JsonObject mark, boolean paid, long now) {
        JsonObject recent = Feed.recentMark(b, mark, now);
        long personId = person.get("id").getAsLong();
        long groupId = person.get("groupId").getAsLong();
        long subjectId = mark.get("subjectId").getAsLong();
        int daysAgo = mark.get("daysAgo").getAsInt();
        JsonObject period = Grades.current(b);

        JsonObject elapsed = new JsonObject();
        elapsed.add("elapsedSetMarkTime", recent.get("elapsedSetMarkTime"));
        JsonObject markDetails = new JsonObject();
        markDetails.addProperty("isFinal", false);
        markDetails.add("markTypeText", recent.get("markTypeText"));
        markDetails.add("marks", recent.get("marks"));
        markDetails.add("elapsedSetMark", elapsed);

        List<JsonObject> classMarks = classMarks(b, groupId, subjectId);

        // the subject's average, and how this mark moved it
        JsonObject averages = new JsonObject();
        OptionalDouble all = Feed.average(b, personId, subjectId, 0);
        OptionalDouble before = Feed.average(b, personId, subjectId, daysAgo + 1);
        if (all.isPresent()) {
            averages.addProperty("averageMark", Feed.round(all.getAsDouble()));
            averages.addProperty("averageMarkMood", averageMood(all.getAsDouble()));
            averages.addProperty("indicator", before.isEmpty() || before.getAsDouble() == all.getAsDouble() ? "NotSet"
                    : all.getAsDouble() > before.getAsDouble() ? "Up" : "Down");
        }
        averages.add("metadata", Feed.restricted(paid));
        int weeks = 1 + classMarks.stream().mapToInt(m -> m.get("daysAgo").getAsInt()).max().orElse(0) / 7;
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject m : classMarks) if (m.get("personId").getAsLong() == personId) own.add(m);
        JsonObject subjectCard = new JsonObject();
        subjectCard.add("averageMarks", averages);
        subjectCard.add("reportsPlot", plot(own, weeks, period));
        subjectCard.add("groupReportsPlot", plot(classMarks, weeks, period));
        subjectCard.add("metadata", Feed.restricted(paid));

        JsonObject answer = new JsonObject();
        answer.add("date", recent.get("date"));
        answer.add("period", period);
        answer.add("subject", recent.get("subject"));
        answer.add("markDetails", markDetails);
        answer.add("categories", recent.get("categories"));
        Feed.addMessengerEntryPoint(b, answer, subjectId);
        Integer place = Feed.places(b, groupId, subjectId, 0).get(personId);
        if (place != null) {
            JsonObject rating = new JsonObject();
            rating.addProperty("place", place);
            answer.add("rating", rating);
        }
        answer.add("subjectCard", subjectCard);
        answer.add("goToSubjectDetailsButton", Feed.text("text", "Все оценки по предмету"));

        // the offer of push notifications, to a user who gets none about marks
        List<String> devices = b.deviceTokens.get(userId);
        JsonObject settings = b.data.getAsJsonObject("pushSettings").getAsJsonObject(String.valueOf(userId));
        boolean markPushes = settings == null || !settings.has("NewMark") || settings.get("NewMark").getAsBoolean();
        if (devices == null || devices.isEmpty() || !markPushes) {
            JsonObject personInfo = new JsonObject();
            personInfo.add("firstName", person.get("firstName"));
            // the person's own user, as the chat knows it
            JsonObject chatUsers = b.data.getAsJsonObject("chatUsers");
            String personUser = person.has("userId") ? person.get("userId").getAsString() : "";
            if (chatUsers.has(personUser)) personInfo.add("sex", chatUsers.getAsJsonObject(personUser).get("sex"));
            JsonObject widget = new JsonObject();
            widget.add("personInfo", personInfo);
            answer.add("pushWidget", widget);
        }
        return answer;
    }
}
