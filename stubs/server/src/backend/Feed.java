// Stand-in backend: the feed of a person, computed at each request from the feed state of the data file (marks,
// classmates, important works, lesson comments, topic invitations, posts, timetable) and the time of the request
// (dates in the data are "days ago"/"in days"), with the class rating of the rating screen; the view events that mark
// marks and posts as seen; the ids still new; the details of a mark (its lesson: the daybook's lesson of its subject
// on its day); the answers to a topic invitation.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;

class Feed {
    static final long DAY = 24 * 60 * 60;
    /** Marks of the last days are recent; older ones are listed by day. */
    static final int RECENT_DAYS = 7;

    static void register(Backend b) {
        b.route("GET", "/persons/(\\d+)/groups/(\\d+)/feed", call -> {
            JsonObject person = ownPerson(b, call);
            if (person.get("groupId").getAsLong() != Long.parseLong(call.path.group(2))) {
                throw new Backend.Answer(404, Backend.error("Error", "notFound", "Не найдено: groups " + call.path.group(2)));
            }
            return Posts.decorate(b, feed(b, person, b.paidUsers.contains(call.user), now(), call.base() + "/"), call.user);
        });
        b.route("GET", "/persons/(\\d+)/new-content", call -> {
            JsonObject person = ownPerson(b, call);
            long personId = person.get("id").getAsLong();
            JsonArray marks = new JsonArray();
            for (JsonObject mark : marksOf(b, personId)) {
                if (!mark.get("viewed").getAsBoolean()) marks.add(mark.get("id"));
            }
            JsonArray posts = new JsonArray();
            for (JsonObject post : postsOf(b, person)) {
                if (!post.getAsJsonArray("viewedBy").contains(person.get("id"))) posts.add(post.get("id"));
            }
            JsonObject answer = new JsonObject();
            answer.add("posts", posts);
            answer.add("marks", marks);
            return answer;
        });
        b.route("POST", "/persons/(\\d+)/marks/viewed", call -> {
            long personId = ownPerson(b, call).get("id").getAsLong();
            JsonArray ids = JsonParser.parseString(new String(call.raw, StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonObject mark : marksOf(b, personId)) {
                if (ids.contains(mark.get("id"))) mark.addProperty("viewed", true);
            }
            Grades.marks(b, b.find("persons", personId), m -> ids.contains(m.get("id"))).forEach(m -> m.addProperty("viewed", true));
            return null;
        });
        b.route("POST", "/persons/(\\d+)/ads/viewed", call -> {
            JsonObject person = ownPerson(b, call);
            viewPosts(b, person, call.body.has("ids") ? call.body.getAsJsonArray("ids") : new JsonArray());
            return null;
        });
        b.route("POST", "/persons/(\\d+)/topics/join", call -> {
            JsonObject invitation = openInvitation(b, ownPerson(b, call));
            JsonArray ids = JsonParser.parseString(new String(call.raw, StandardCharsets.UTF_8)).getAsJsonArray();
            if (ids.size() == 0) throw new Backend.Answer(400, Backend.error("Error", "noTopics", "Выберите темы"));
            invitation.addProperty("answered", true);
            invitation.add("joined", ids);
            return null;
        });
        b.route("POST", "/persons/(\\d+)/topics/refuse", call -> {
            openInvitation(b, ownPerson(b, call)).addProperty("answered", true);
            return null;
        });
        b.route("GET", "/persons/(\\d+)/groups/(\\d+)/marks/(\\d+)", call -> {
            long personId = ownPerson(b, call).get("id").getAsLong();
            return markDetails(b, markOf(b, personId, Long.parseLong(call.path.group(3))), now());
        });
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The person of the path, who must be one of the signed-in user's. */
    static JsonObject ownPerson(Backend b, Backend.Call call) {
        JsonObject user = b.find("users", call.userId());
        long personId = Long.parseLong(call.path.group(1));
        if (!Main.array(user, "persons").contains(new com.google.gson.JsonPrimitive(personId))) {
            throw new Backend.Answer(403, Backend.error("Error", "forbidden", "Нет доступа"));
        }
        return b.find("persons", personId);
    }

    static List<JsonObject> objects(Backend b, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (b.data.has(key)) for (JsonElement e : b.data.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    static List<JsonObject> marksOf(Backend b, long personId) {
        List<JsonObject> marks = new ArrayList<>();
        for (JsonObject mark : objects(b, "feedMarks")) {
            if (mark.get("personId").getAsLong() == personId) marks.add(mark);
        }
        marks.sort((x, y) -> Integer.compare(x.get("daysAgo").getAsInt(), y.get("daysAgo").getAsInt()));
        return marks;
    }

    /** The person's mark of that id; a 404 answer when there is none. */
    static JsonObject markOf(Backend b, long personId, long markId) {
        for (JsonObject mark : marksOf(b, personId)) {
            if (mark.get("id").getAsLong() == markId) return mark;
        }
        throw new Backend.Answer(404, Backend.error("Error", "notFound", "Не найдено: marks " + markId));
    }

    static List<JsonObject> postsOf(Backend b, JsonObject person) {
        long schoolId = b.find("groups", person.get("groupId").getAsLong()).get("schoolId").getAsLong();
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : objects(b, "feedPosts")) {
            if (post.get("schoolId").getAsLong() == schoolId) posts.add(post);
        }
        posts.sort((x, y) -> Integer.compare(x.get("hoursAgo").getAsInt(), y.get("hoursAgo").getAsInt()));
        return posts;
    }

    /** Marks the person's posts of those ids as viewed by the person. */
    static void viewPosts(Backend b, JsonObject person, JsonArray ids) {
        for (JsonObject post : postsOf(b, person)) {
            JsonArray viewedBy = post.getAsJsonArray("viewedBy");
            if (ids.contains(post.get("id")) && !viewedBy.contains(person.get("id"))) viewedBy.add(person.get("id"));
        }
    }

    static JsonObject openInvitation(Backend b, JsonObject person) {
        for (JsonObject invitation : objects(b, "feedTopicInvitations")) {
            if (invitation.get("personId").equals(person.get("id")) && !invitation.get("answered").getAsBoolean()) {
                return invitation;
            }
        }
        throw new Backend.Answer(404, Backend.error("Error", "notFound", "Нет приглашения"));
    }

    /** The number of a mark's value ("5", "4+", ...). */
    static int number(String value) {
        return Integer.parseInt(value.replaceAll("[^0-9]", ""));
    }

    static int number(JsonObject mark) {
        return number(mark.get("value").getAsString());
    }

    static String mood(String value) {
        int mark = number(value);
        return mark >= 4 ? "Good" : mark == 3 ? "Average" : "Bad";
    }

    /** The average of the person's marks in the subject (all subjects when null) given at least minDaysAgo days ago. */
    static OptionalDouble average(Backend b, long personId, Long subjectId, int minDaysAgo) {
        return marksOf(b, personId).stream()
                .filter(m -> (subjectId == null || m.get("subjectId").getAsLong() == subjectId)
                        && m.get("daysAgo").getAsInt() >= minDaysAgo)
                .mapToInt(Feed::number).average();
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static JsonObject restricted(boolean paid) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("isRestricted", !paid);
        return metadata;
    }

    static JsonObject recentMark(Backend b, JsonObject mark, long now) {
        long personId = mark.get("personId").getAsLong();
        long subjectId = mark.get("subjectId").getAsLong();
        int daysAgo = mark.get("daysAgo").getAsInt();
        String value = mark.get("value").getAsString();
        long date = now - daysAgo * DAY;
        JsonObject single = new JsonObject();
        single.add("id", mark.get("id"));
        single.addProperty("value", value);
        single.addProperty("mood", mood(value));
        JsonArray marks = new JsonArray();
        marks.add(single);
        JsonObject lesson = new JsonObject();
        lesson.addProperty("date", date);
        OptionalDouble before = average(b, personId, subjectId, daysAgo + 1);
        int number = number(value);
        String indicator = before.isEmpty() || number == before.getAsDouble() ? "NotSet" : number > before.getAsDouble() ? "Up" : "Down";
        boolean important = "Important".equals(mark.get("workType").getAsString());
        JsonObject result = new JsonObject();
        result.add("marks", marks);
        result.addProperty("mark", value);
        result.addProperty("value", value);
        result.add("firstMark", single);
        result.add("worstMark", single);
        result.addProperty("isDoubleMark", false);
        result.addProperty("date", date);
        result.addProperty("lessonDate", date);
        result.add("lesson", lesson);
        result.add("subject", b.find("feedSubjects", subjectId));
        result.add("categories", MarkDetails.categories(MarkDetails.classMarks(b, b.find("persons", personId).get("groupId").getAsLong(), subjectId)));
        result.addProperty("isNew", !mark.get("viewed").getAsBoolean());
        result.addProperty("indicator", indicator);
        result.addProperty("isTrendUp", "Up".equals(indicator));
        result.addProperty("isImportant", important);
        result.addProperty("isFinal", false);
        result.addProperty("markType", important ? "ImportantWork" : "Current");
        result.add("markTypeText", mark.get("markTypeText"));
        result.add("shortMarkTypeText", mark.get("markTypeText"));
        result.addProperty("elapsedSetMarkTime", daysAgo == 0 ? "сегодня" : daysAgo + " дн. назад");
        result.addProperty("firstLineText", "Новая оценка");
        result.addProperty("secondLineText", "Узнавать об оценках сразу");
        return result;
    }

    /** Places of the group's pupils by their averages (all subjects, or one), best first: person id -> place. */
    static Map<Long, Integer> places(Backend b, long groupId, Long subjectId, int minDaysAgo) {
        List<long[]> averages = new ArrayList<>();
        List<Long> pupils = new ArrayList<>();
        for (JsonObject person : objects(b, "persons")) {
            if (person.has("groupId") && person.get("groupId").getAsLong() == groupId) pupils.add(person.get("id").getAsLong());
        }
        for (JsonObject mate : objects(b, "feedClassmates")) {
            if (mate.get("groupId").getAsLong() == groupId) pupils.add(mate.get("personId").getAsLong());
        }
        for (long pupil : pupils) {
            OptionalDouble average = average(b, pupil, subjectId, minDaysAgo);
            if (average.isPresent()) averages.add(new long[]{pupil, Math.round(average.getAsDouble() * 1000)});
        }
        averages.sort((x, y) -> x[1] != y[1] ? Long.compare(y[1], x[1]) : Long.compare(x[0], y[0]));
        Map<Long, Integer> places = new LinkedHashMap<>();
        for (long[] average : averages) places.put(average[0], places.size() + 1);
        return places;
    }

    static void add(JsonArray feed, String type, JsonElement content) {
        JsonObject element = new JsonObject();
        element.addProperty("type", type);
        element.add("content", content);
        feed.add(element);
    }

    static JsonObject text(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    static JsonObject feed(Backend b, JsonObject person, boolean paid, long now, String base) {
        long personId = person.get("id").getAsLong();
        long groupId = person.get("groupId").getAsLong();
        JsonArray feed = new JsonArray();
        List<JsonObject> marks = marksOf(b, personId);

        // the marks of the last days, in cards; the new ones offer push notifications
        JsonArray recent = new JsonArray();
        JsonArray older = new JsonArray();
        int fresh = 0;
        for (JsonObject mark : marks) {
            boolean isNew = !mark.get("viewed").getAsBoolean();
            if (mark.get("daysAgo").getAsInt() <= RECENT_DAYS) {
                JsonObject wrapper = new JsonObject();
                wrapper.addProperty("type", isNew ? "Big" : "Small");
                wrapper.add("content", recentMark(b, mark, now));
                wrapper.add("metadata", restricted(paid));
                recent.add(wrapper);
                if (isNew) fresh++;
            } else {
                older.add(recentMark(b, mark, now));
            }
        }
        if (recent.size() > 0) {
            add(feed, "Title", text("title", "Оценки за неделю"));
            if (fresh > 0) add(feed, "SubTitle", text("subtitle", "Новых оценок: " + fresh));
            JsonObject wrapper = new JsonObject();
            wrapper.add("recentMarks", recent);
            add(feed, "RecentMarks", wrapper);
        }

        // the report of the week: subjects whose average moved with the last days' marks
        if (recent.size() > 0) {
            JsonArray reports = new JsonArray();
            for (JsonObject subject : objects(b, "feedSubjects")) {
                long subjectId = subject.get("id").getAsLong();
                OptionalDouble all = average(b, personId, subjectId, 0);
                OptionalDouble before = average(b, personId, subjectId, RECENT_DAYS + 1);
                if (all.isPresent() && before.isPresent() && all.getAsDouble() != before.getAsDouble()) {
                    JsonObject report = new JsonObject();
                    report.add("knowledgeArea", subject.get("knowledgeArea"));
                    report.addProperty("averageMarkTrend", all.getAsDouble() > before.getAsDouble() ? "Up" : "Down");
                    report.addProperty("averageMark", round(all.getAsDouble()));
                    reports.add(report);
                }
            }
            JsonObject report = new JsonObject();
            report.add("averageMarksReports", reports);
            add(feed, "Report", report);
        }

        // the class rating, and the places by subject, as the rating screen has them
        JsonObject ratingClass = Rating.ratingClass(b, groupId);
        if (ratingClass != null && Rating.pupil(ratingClass, personId) != null) {
            JsonObject classRating = Rating.rating(b, ratingClass, personId, base);
            JsonObject position = classRating.getAsJsonObject("rating").getAsJsonObject("rankingPosition");
            position.add("metadata", restricted(paid));
            JsonArray places = classRating.getAsJsonObject("rating").getAsJsonArray("rankingPlaces");
            int index = 0;
            for (int i = 0; i < places.size(); i++) if (places.get(i).getAsJsonObject().get("isContextUser").getAsBoolean()) index = i;
            JsonArray around = new JsonArray();
            int first = Math.max(0, Math.min(index - 1, places.size() - 3));
            for (int i = first; i < Math.min(places.size(), first + 3); i++) around.add(places.get(i));
            JsonObject rating = new JsonObject();
            rating.add("rankingPosition", position);
            rating.add("rankingPlaces", around);
            add(feed, "Rating", rating);

            JsonArray bySubject = classRating.getAsJsonArray("rankingPlaces");
            for (JsonElement rankingPlace : bySubject) rankingPlace.getAsJsonObject().addProperty("isContextUser", true);
            JsonObject wrapper = new JsonObject();
            wrapper.add("rankingPlaces", bySubject);
            add(feed, "StudentRating", wrapper);
        }

        // the important works to come
        JsonArray works = new JsonArray();
        for (JsonObject work : objects(b, "feedImportantWorks")) {
            if (work.get("groupId").getAsLong() != groupId || work.get("inDays").getAsInt() < 0) continue;
            long subjectId = work.get("subjectId").getAsLong();
            JsonObject averages = new JsonObject();
            OptionalDouble average = average(b, personId, subjectId, 0);
            if (average.isPresent()) averages.addProperty("averageMark", round(average.getAsDouble()));
            averages.add("metadata", restricted(paid));
            JsonObject result = new JsonObject();
            result.addProperty("date", now + work.get("inDays").getAsInt() * DAY);
            result.add("lessonId", work.get("lessonId"));
            result.add("subject", b.find("feedSubjects", subjectId));
            result.add("workTypeName", work.get("workTypeName"));
            result.add("averageMarks", averages);
            addMessengerEntryPoint(b, result, subjectId);
            works.add(result);
        }
        if (works.size() > 0) {
            JsonObject title = text("title", "Важные работы");
            title.addProperty("actionTitle", "В дневник");
            add(feed, "TitleWithAction", title);
            JsonObject wrapper = new JsonObject();
            wrapper.add("works", works);
            add(feed, "ImportantWorks", wrapper);
        }

        // the teachers' comments on the last days' lessons
        for (JsonObject comment : objects(b, "feedLessonComments")) {
            if (comment.get("groupId").getAsLong() != groupId || comment.get("daysAgo").getAsInt() > RECENT_DAYS) continue;
            long subjectId = comment.get("subjectId").getAsLong();
            JsonObject teacher = teacher(b, subjectId);
            JsonObject author = new JsonObject();
            if (teacher != null) {
                author.add("fio", teacher.get("fio"));
                author.add("initials", teacher.get("initials"));
            }
            JsonObject lessonComment = new JsonObject();
            lessonComment.add("author", author);
            lessonComment.add("text", comment.get("text"));
            JsonObject lesson = new JsonObject();
            lesson.add("id", comment.get("lessonId"));
            lesson.add("number", comment.get("number"));
            lesson.addProperty("startTime", now - comment.get("daysAgo").getAsInt() * DAY);
            lesson.add("subject", b.find("feedSubjects", subjectId));
            lesson.add("comment", lessonComment);
            add(feed, "TeacherComment", lesson);
        }

        // an invitation to topics
        for (JsonObject invitation : objects(b, "feedTopicInvitations")) {
            if (invitation.get("personId").getAsLong() != personId || invitation.get("answered").getAsBoolean()) continue;
            JsonObject item = new JsonObject();
            item.add("description", invitation.get("description"));
            item.add("topics", invitation.get("topics"));
            add(feed, "TopicInvitation", item);
        }

        // the school's posts, newest first
        for (JsonObject post : postsOf(b, person)) {
            JsonObject result = new JsonObject();
            for (String key : new String[]{"id", "title", "text", "authorName", "commentsCount"}) result.add(key, post.get(key));
            JsonArray files = new JsonArray();
            for (JsonElement e : Main.array(post, "attachments")) {
                JsonObject file = e.getAsJsonObject().deepCopy();
                file.remove("content");
                file.addProperty("fileLink", base + "post-files/" + Auth.str(file, "fileId"));
                files.add(file);
            }
            result.add("namedAttachments", files);
            if (post.has("preview")) result.addProperty("previewUrl", base + "posts/" + post.get("id").getAsLong() + "/preview");
            result.addProperty("createdDateTime", now - post.get("hoursAgo").getAsLong() * 60 * 60);
            result.addProperty("isNew", !post.getAsJsonArray("viewedBy").contains(person.get("id")));
            JsonObject likes = new JsonObject();
            likes.addProperty("externalId", "post-" + post.get("id").getAsLong());
            likes.add("countWithoutUser", post.get("likes"));
            result.add("likes", likes);
            add(feed, "Post", result);
        }

        // the marks given earlier, by day
        if (older.size() > 0) {
            add(feed, "Title", text("title", "Ранее"));
            JsonObject wrapper = new JsonObject();
            wrapper.add("recentMarks", older);
            add(feed, "Marks", wrapper);
        }

        // what the unpaid user is offered, between the content
        if (!paid && feed.size() > 0) {
            add(feed, "ProVersion", new JsonObject());
            for (JsonElement ad : b.data.has("feedAds") ? b.data.getAsJsonArray("feedAds") : new JsonArray()) {
                add(feed, "BannerAds", text("bannerId", ad.getAsString()));
            }
        }

        // the feed is shown by descending position: the order above
        for (int i = 0; i < feed.size(); i++) feed.get(i).getAsJsonObject().addProperty("timeStamp", feed.size() - i);

        JsonObject answer = new JsonObject();
        answer.add("feed", feed);
        JsonArray lessons = todaysLessons(b, groupId);
        if (lessons != null) {
            JsonObject schedule = new JsonObject();
            schedule.addProperty("lessonsCount", lessons.size());
            answer.add("scheduleState", schedule);
            JsonObject homework = new JsonObject();
            int done = b.data.has("feedHomeworkDone") && b.data.getAsJsonObject("feedHomeworkDone").has(String.valueOf(personId))
                    ? b.data.getAsJsonObject("feedHomeworkDone").get(String.valueOf(personId)).getAsInt() : 0;
            homework.addProperty("completed", Math.min(done, lessons.size()));
            homework.addProperty("total", lessons.size());
            answer.add("homeworkState", homework);
        }
        return answer;
    }

    static JsonObject teacher(Backend b, long subjectId) {
        for (JsonObject teacher : objects(b, "feedTeachers")) {
            if (teacher.get("subjectId").getAsLong() == subjectId) return teacher;
        }
        return null;
    }

    /** Offers to write to the subject's teacher, when it has one. */
    static void addMessengerEntryPoint(Backend b, JsonObject target, long subjectId) {
        JsonObject teacher = teacher(b, subjectId);
        if (teacher != null) {
            JsonObject entryPoint = text("text", "Написать учителю");
            entryPoint.add("jid", teacher.get("jid"));
            target.add("messengerEntryPoint", entryPoint);
        }
    }

    /** The group's lessons on today's weekday (each with homework), or null without a timetable. */
    static JsonArray todaysLessons(Backend b, long groupId) {
        if (!b.data.has("feedTimetable") || !b.data.getAsJsonObject("feedTimetable").has(String.valueOf(groupId))) return null;
        return b.data.getAsJsonObject("feedTimetable").getAsJsonArray(String.valueOf(groupId))
                .get(LocalDate.now().getDayOfWeek().getValue() - 1).getAsJsonArray();
    }

    static JsonObject markDetails(Backend b, JsonObject mark, long now) {
        JsonObject recent = recentMark(b, mark, now);
        JsonObject details = new JsonObject();
        details.add("isFinal", recent.get("isFinal"));
        details.add("isImportant", recent.get("isImportant"));
        details.add("markType", recent.get("markType"));
        details.add("markTypeText", recent.get("markTypeText"));
        details.add("marks", recent.get("marks"));
        JsonObject averages = new JsonObject();
        average(b, mark.get("personId").getAsLong(), mark.get("subjectId").getAsLong(), 0)
                .ifPresent(a -> averages.addProperty("averageMark", round(a)));
        JsonObject answer = new JsonObject();
        answer.add("date", recent.get("date"));
        long groupId = b.find("persons", mark.get("personId").getAsLong()).get("groupId").getAsLong();
        answer.addProperty("lessonId", Daybook.lessonOf(b, groupId, mark.get("subjectId").getAsLong(),
                Instant.ofEpochSecond(recent.get("date").getAsLong()).atZone(Daybook.ZONE).toLocalDate()));
        answer.add("markDetails", details);
        answer.add("subject", recent.get("subject"));
        answer.add("averageMarks", averages);
        return answer;
    }
}
