// Stand-in backend: the daybook. A class's lessons come from its weekly timetable (data file "daybook": each entry is a
// lesson number on some ISO weekdays), every day except the listed holidays. A lesson's id is its date and number
// (yyyymmdd * 10 + number). Homework ticks and the pupils' attached files are kept per person and lesson. The lessons
// of the grades' marks (data file "lessons") are answered from their own entries.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Daybook {
    static final ZoneId ZONE = ZoneId.systemDefault();

    static void register(Backend b) {
        JsonObject daybook = b.data.getAsJsonObject("daybook");
        /** "personId/lessonId" -> homework done */
        Map<String, Boolean> completed = new ConcurrentHashMap<>();
        /** "personId/lessonId" -> the pupil's attachments (fileId, fileName, fileLink, extension) */
        Map<String, List<JsonObject>> attachments = new ConcurrentHashMap<>();
        /** fileId -> content */
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        Daybook d = new Daybook(daybook, completed, attachments);
        // the teacher's files of the timetable's homework
        for (JsonElement e : Main.array(daybook, "timetable")) {
            JsonObject homework = e.getAsJsonObject().getAsJsonObject("homework");
            for (JsonElement f : homework == null ? new JsonArray() : Main.array(homework, "files")) {
                files.put(Auth.str(f.getAsJsonObject(), "fileId"), Auth.str(f.getAsJsonObject(), "content").getBytes(StandardCharsets.UTF_8));
            }
        }

        b.route("GET", "/persons/(\\d+)/schools/(\\d+)/groups/(\\d+)/daybook", call -> {
            JsonObject person = Feed.ownPerson(b, call);
            long groupId = Long.parseLong(call.path.group(3));
            JsonObject group = b.find("groups", groupId);
            if (person.get("groupId").getAsLong() != groupId
                    || group.get("schoolId").getAsLong() != Long.parseLong(call.path.group(2))) {
                throw new Backend.Answer(404, Backend.error("Error", "notFound", "Класс не найден"));
            }
            long from = Long.parseLong(call.query.getOrDefault("from", "0"));
            long to = Long.parseLong(call.query.getOrDefault("to", "0"));
            if (to <= from || to - from > 62L * 24 * 3600) {
                throw new Backend.Answer(400, Backend.error("Error", "invalidRange", "Неверный период"));
            }
            JsonArray days = new JsonArray();
            for (LocalDate date = Instant.ofEpochSecond(from).atZone(ZONE).toLocalDate();
                 date.atStartOfDay(ZONE).toEpochSecond() < to; date = date.plusDays(1)) {
                days.add(d.day(call, person, date));
            }
            JsonObject answer = new JsonObject();
            answer.add("days", days);
            return answer;
        });
        b.route("POST", "/persons/(\\d+)/lessons/(\\d+)/homework/complete", call -> {
            JsonObject person = Feed.ownPerson(b, call);
            long lessonId = Long.parseLong(call.path.group(2));
            JsonObject slot = d.slot(person.get("groupId").getAsLong(), lessonId);
            String key = person.get("id").getAsLong() + "/" + lessonId;
            if (!slot.has("homework")) {
                throw new Backend.Answer(400, Backend.error("Error", "noHomework", "На этот урок ничего не задано"));
            }
            boolean done = Boolean.parseBoolean(call.query.get("completed"));
            if (done && slot.getAsJsonObject("homework").has("attachmentRequired")
                    && slot.getAsJsonObject("homework").get("attachmentRequired").getAsBoolean()
                    && attachments.getOrDefault(key, List.of()).isEmpty()) {
                throw new Backend.Answer(400, Backend.error("Error", "attachmentRequired",
                        "Прикрепите к уроку хотя бы один файл"));
            }
            completed.put(key, done);
            JsonObject answer = new JsonObject();
            answer.addProperty("lessonId", lessonId);
            answer.addProperty("completed", done);
            answer.addProperty("date", date(lessonId).atStartOfDay(ZONE).toEpochSecond());
            return answer;
        });
        b.route("GET", "/persons/(\\d+)/groups/(\\d+)/lessons/(\\d+)", call -> {
            JsonObject person = Grades.person(b, call);
            long lessonId = Long.parseLong(call.path.group(3));
            JsonObject marked = markedLesson(b, person, lessonId);
            if (marked != null) return marked;
            JsonObject slot = d.slot(person.get("groupId").getAsLong(), lessonId);
            boolean paid = b.paidUsers.contains(call.user);
            JsonObject answer = new JsonObject();
            answer.add("lesson", d.lesson(call, person, date(lessonId), slot));
            JsonArray works = new JsonArray();
            if (slot.has("importantWork")) {
                JsonObject work = new JsonObject();
                work.addProperty("id", lessonId);
                work.addProperty("workTypeName", Auth.str(slot, "importantWork"));
                works.add(work);
            }
            answer.add("importantWorks", works);
            long subjectId = slot.getAsJsonObject("subject").get("id").getAsLong();
            for (JsonElement e : Main.array(daybook, "averages")) {
                JsonObject average = e.getAsJsonObject();
                if (average.get("personId").getAsLong() == person.get("id").getAsLong()
                        && average.get("subjectId").getAsLong() == subjectId) {
                    // unpaid users learn only that there are averages
                    JsonObject marks = paid ? average.deepCopy() : new JsonObject();
                    marks.add("metadata", Feed.restricted(paid));
                    answer.add("averageMarks", marks);
                }
            }
            return answer;
        });
        b.route("POST", "/persons/(\\d+)/groups/(\\d+)/lessons/(\\d+)/attachments", call -> {
            JsonObject person = Grades.person(b, call);
            long lessonId = Long.parseLong(call.path.group(3));
            JsonObject slot = d.slot(person.get("groupId").getAsLong(), lessonId);
            if (!slot.has("homework")) {
                throw new Backend.Answer(400, Backend.error("Error", "noHomework", "На этот урок ничего не задано"));
            }
            byte[] content = Main.filePart(call.raw);
            if (content.length == 0) throw new Backend.Answer(400, Backend.error("Error", "emptyFile", "Файл пуст"));
            String fileId = Backend.newToken();
            String name = fileName(call.raw);
            files.put(fileId, content);
            JsonObject attachment = new JsonObject();
            attachment.addProperty("fileId", fileId);
            attachment.addProperty("fileName", name);
            attachment.addProperty("extension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
            attachment.addProperty("fileLink", fileLink(call, fileId));
            attachments.computeIfAbsent(person.get("id").getAsLong() + "/" + lessonId, k -> new CopyOnWriteArrayList<>())
                    .add(attachment);
            String taskId = Backend.newToken();
            b.tasks.put(taskId, Main.TASK_COMPLETED);
            JsonObject answer = new JsonObject();
            answer.addProperty("taskId", taskId);
            return answer;
        });
        b.route("DELETE", "/persons/(\\d+)/groups/(\\d+)/lessons/(\\d+)/attachments/([^/]+)", call -> {
            JsonObject person = Grades.person(b, call);
            String fileId = call.path.group(4);
            List<JsonObject> list = attachments.getOrDefault(person.get("id").getAsLong() + "/" + call.path.group(3), List.of());
            if (!list.removeIf(a -> a.get("fileId").getAsString().equals(fileId))) {
                throw new Backend.Answer(404, Backend.error("Error", "notFound", "Файл не найден"));
            }
            files.remove(fileId);
            return null;
        });
        b.route("GET", "/lesson-files/([^/]+)", call -> {
            byte[] content = files.get(call.path.group(1));
            if (content == null) throw new Backend.Answer(404, Backend.error("Error", "notFound", "Файл не найден"));
            return content;
        });
    }

    private final JsonObject daybook;
    private final Map<String, Boolean> completed;
    private final Map<String, List<JsonObject>> attachments;

    private Daybook(JsonObject daybook, Map<String, Boolean> completed, Map<String, List<JsonObject>> attachments) {
        this.daybook = daybook;
        this.completed = completed;
        this.attachments = attachments;
    }

    /** The timetable entry of the class's lesson, by the lesson's date and number; 404 when there is none. */
    JsonObject slot(long groupId, long lessonId) {
        LocalDate date;
        try {
            date = date(lessonId);
        } catch (RuntimeException e) {
            date = null;
        }
        if (date != null) {
            for (JsonObject slot : slots(groupId, date)) {
                if (slot.get("number").getAsLong() == lessonId % 10) return slot;
            }
        }
        throw new Backend.Answer(404, Backend.error("Error", "notFound", "Урок не найден"));
    }

    /** The class's timetable entries on that date, by number; none on a holiday. */
    List<JsonObject> slots(long groupId, LocalDate date) {
        List<JsonObject> slots = new ArrayList<>();
        for (JsonElement holiday : Main.array(daybook, "holidays")) {
            if (holiday.getAsString().equals(date.toString())) return slots;
        }
        for (JsonElement e : Main.array(daybook, "timetable")) {
            JsonObject slot = e.getAsJsonObject();
            boolean today = false;
            for (JsonElement day : Main.array(slot, "days")) today |= day.getAsInt() == date.getDayOfWeek().getValue();
            if (slot.get("groupId").getAsLong() == groupId && today) slots.add(slot);
        }
        slots.sort((x, y) -> x.get("number").getAsInt() - y.get("number").getAsInt());
        return slots;
    }

    JsonObject day(Backend.Call call, JsonObject person, LocalDate date) {
        JsonArray lessons = new JsonArray();
        int withHomework = 0;
        int done = 0;
        boolean importantWork = false;
        for (JsonObject slot : slots(person.get("groupId").getAsLong(), date)) {
            JsonObject lesson = lesson(call, person, date, slot);
            lessons.add(lesson);
            if (lesson.has("homework")) {
                withHomework++;
                if (lesson.getAsJsonObject("homework").get("isCompleted").getAsBoolean()) done++;
            }
            importantWork |= slot.has("importantWork");
        }
        JsonObject day = new JsonObject();
        day.addProperty("date", date.atStartOfDay(ZONE).toEpochSecond());
        day.add("lessons", lessons);
        JsonObject progress = new JsonObject();
        progress.addProperty("completedLessonsWithHomeworksCount", done);
        progress.addProperty("totalLessonsWithHomeworksCount", withHomework);
        day.add("dayHomeworksProgress", progress);
        day.addProperty("hasImportantWork", importantWork);
        if (withHomework > 0 && daybook.has("askTeacher")) {
            JsonObject ask = new JsonObject();
            ask.add("text", daybook.get("askTeacher"));
            day.add("askTeacher", ask);
        }
        return day;
    }

    JsonObject lesson(Backend.Call call, JsonObject person, LocalDate date, JsonObject slot) {
        int number = slot.get("number").getAsInt();
        long id = id(date, number);
        JsonObject lesson = new JsonObject();
        lesson.addProperty("id", id);
        lesson.addProperty("number", number);
        lesson.add("place", slot.get("place"));
        lesson.addProperty("date", date.atStartOfDay(ZONE).toEpochSecond());
        lesson.addProperty("startTime", date.atTime(LocalTime.parse(Auth.str(slot, "start"))).atZone(ZONE).toEpochSecond());
        lesson.addProperty("endTime", date.atTime(LocalTime.parse(Auth.str(slot, "end"))).atZone(ZONE).toEpochSecond());
        JsonObject hours = new JsonObject();
        hours.add("startTimeString", slot.get("start"));
        hours.add("endTimeString", slot.get("end"));
        lesson.add("hours", hours);
        lesson.add("subject", slot.get("subject"));
        if (slot.has("theme")) lesson.add("theme", slot.get("theme"));
        if (slot.has("comment")) {
            JsonObject comment = new JsonObject();
            comment.add("text", slot.get("comment"));
            lesson.add("comment", comment);
        }
        JsonArray works = new JsonArray();
        if (slot.has("importantWork")) works.add(slot.get("importantWork"));
        lesson.add("importantWorks", works);
        if (slot.has("homework")) {
            String key = person.get("id").getAsLong() + "/" + id;
            JsonObject homework = slot.getAsJsonObject("homework").deepCopy();
            homework.addProperty("id", id);
            homework.addProperty("isCompleted", completed.getOrDefault(key, false));
            JsonArray teacherFiles = new JsonArray();
            for (JsonElement e : Main.array(homework, "files")) {
                JsonObject file = e.getAsJsonObject();
                file.remove("content");
                file.addProperty("fileLink", fileLink(call, Auth.str(file, "fileId")));
                teacherFiles.add(file);
            }
            homework.add("files", teacherFiles);
            JsonArray own = new JsonArray();
            for (JsonObject a : attachments.getOrDefault(key, List.of())) own.add(a);
            homework.add("attachments", own);
            lesson.add("homework", homework);
            lesson.addProperty("hasAttachment", own.size() > 0);
        }
        return lesson;
    }

    /** A lesson of the data file's "lessons" (the grades' marks name them) in the person's class, or null. */
    static JsonObject markedLesson(Backend b, JsonObject person, long lessonId) {
        for (JsonObject entry : Feed.objects(b, "lessons")) {
            if (entry.get("id").getAsLong() != lessonId || !entry.get("groupId").equals(person.get("groupId"))) continue;
            LocalDate day = Instant.ofEpochSecond(entry.get("date").getAsLong()).atZone(ZONE).toLocalDate();
            JsonObject lesson = new JsonObject();
            for (String key : new String[]{"id", "date", "theme"}) lesson.add(key, entry.get(key));
            lesson.add("startTime", entry.get("date"));
            // its number: the class's lessons of that day up to it
            lesson.addProperty("number", Feed.objects(b, "lessons").stream().filter(l -> l.get("groupId").equals(entry.get("groupId"))
                    && Instant.ofEpochSecond(l.get("date").getAsLong()).atZone(ZONE).toLocalDate().equals(day)
                    && l.get("date").getAsLong() <= entry.get("date").getAsLong()).count());
            lesson.add("subject", b.find("subjects", entry.get("subjectId").getAsLong()));
            JsonArray workMarks = new JsonArray();
            for (JsonObject mark : Grades.marks(b, person, m -> m.get("lessonId").getAsLong() == lessonId)) {
                JsonObject work = new JsonObject();
                work.add("workId", mark.get("id"));
                work.add("marks", Grades.array(Grades.markJson(mark)));
                workMarks.add(work);
            }
            lesson.add("workMarks", workMarks);
            JsonObject answer = new JsonObject();
            answer.add("lesson", lesson);
            answer.add("importantWorks", new JsonArray());
            return answer;
        }
        return null;
    }

    /** The daybook lesson of the subject on that day, or the subject's last one in the week before; 0 when none. */
    static long lessonOf(Backend b, long groupId, long subjectId, LocalDate date) {
        Daybook d = new Daybook(b.data.getAsJsonObject("daybook"), null, null);
        for (LocalDate day = date; day.isAfter(date.minusWeeks(1)); day = day.minusDays(1)) {
            for (JsonObject slot : d.slots(groupId, day)) {
                if (slot.getAsJsonObject("subject").get("id").getAsLong() == subjectId) return id(day, slot.get("number").getAsInt());
            }
        }
        return 0;
    }

    static long id(LocalDate date, int number) {
        return (date.getYear() * 10000L + date.getMonthValue() * 100L + date.getDayOfMonth()) * 10 + number;
    }

    static LocalDate date(long lessonId) {
        long day = lessonId / 10;
        return LocalDate.of((int) (day / 10000), (int) (day / 100 % 100), (int) (day % 100));
    }

    static String fileLink(Backend.Call call, String fileId) {
        return call.base() + "/lesson-files/" + fileId;
    }

    /** The file name of the first part of a multipart/form-data body. */
    static String fileName(byte[] body) {
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : "file";
    }
}
