// Stand-in backend: sign-in through ESIA. The regions with the address of their sign-in page, a plain sign-in page
// (ESIA accounts from the data file), the tasks it opens with their state, the app's users linked to a finished task,
// and the sign-in of the user chosen among them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Esia {
    /** Task states, numbered as the app numbers them. */
    static final int IN_PROGRESS = 1, COMPLETED = 2, ERROR = 3, EXPIRED = 4;
    /** How long a task takes to fetch the account's data after the sign-in, in milliseconds. */
    static final long PROCESSING = 1000;
    /** How long a task can be used, in milliseconds. */
    static final long LIFETIME = 10 * 60 * 1000;

    static void register(Backend b) {
        b.route("GET", "/esia/regions", call -> {
            String base = call.base();
            JsonArray regions = new JsonArray();
            for (JsonElement e : b.data.getAsJsonArray("esiaRegions")) {
                JsonObject region = e.getAsJsonObject().deepCopy();
                region.addProperty("esiaUrl", base + "/esia/regions/" + region.get("regionId") + "/signin");
                regions.add(region);
            }
            return regions;
        });
        // the sign-in form; sent back with the account's login and password, it opens a task and answers a page
        // holding the task's id as {"taskId":"..."}, which the app reads from the page
        b.route("GET", "/esia/regions/(\\d+)/signin", call -> {
            int regionId = Integer.parseInt(call.path.group(1));
            if (find(b.data.getAsJsonArray("esiaRegions"), "regionId", String.valueOf(regionId)) == null) {
                throw new Backend.Answer(404, Backend.error("Error", "unknownRegion", "Регион не найден"));
            }
            String login = call.query.get("login");
            if (login == null) {
                return new Backend.Page("<html><body><form method=\"get\">"
                        + "<input name=\"login\" placeholder=\"Логин\"><input name=\"password\" type=\"password\" "
                        + "placeholder=\"Пароль\"><button type=\"submit\">Войти</button></form></body></html>");
            }
            JsonObject account = find(b.data.getAsJsonArray("esiaAccounts"), "login", login);
            boolean signedIn = account != null && Auth.str(account, "password").equals(call.query.get("password"));
            JsonObject task = new JsonObject();
            task.addProperty("taskId", Backend.newToken());
            task.addProperty("regionId", regionId);
            task.addProperty("created", System.currentTimeMillis());
            task.addProperty("signedIn", signedIn);
            task.add("users", signedIn ? account.getAsJsonArray("users") : new JsonArray());
            JsonArray tasks = b.data.getAsJsonArray("esiaTasks");
            synchronized (tasks) {
                tasks.add(task);
            }
            return new Backend.Page("<html><body><p>" + (signedIn ? "Вход выполнен" : "Неверный логин или пароль")
                    + "</p><script>var esiaTask = {\"taskId\":\"" + Auth.str(task, "taskId") + "\"};</script></body></html>");
        });
        b.route("GET", "/esia/tasks/([^/]+)", call -> {
            JsonObject status = new JsonObject();
            status.addProperty("taskStatus", state(task(b, call.path.group(1))));
            return status;
        });
        b.route("POST", "/esia/linkedusers", call -> {
            JsonArray users = new JsonArray();
            for (JsonElement id : completedTask(b, call.body).getAsJsonArray("users")) {
                JsonObject user = find(b.data.getAsJsonArray("users"), "id", id.getAsString());
                JsonObject linked = new JsonObject();
                linked.add("userId", user.get("id"));
                linked.add("firstName", user.get("firstName"));
                linked.add("lastName", user.get("lastName"));
                users.add(linked);
            }
            JsonObject answer = new JsonObject();
            answer.add("users", users);
            return answer;
        });
        // a user not linked to the task's account gets an answer without a login
        b.route("POST", "/authorizations/esia", call -> {
            JsonObject task = completedTask(b, call.body);
            JsonObject answer = new JsonObject();
            if (task.getAsJsonArray("users").contains(call.body.get("userId"))) {
                answer.add("loginResponse", Auth.session(b, call.body.get("userId").getAsLong()));
            }
            return answer;
        });
    }

    static int state(JsonObject task) {
        long age = System.currentTimeMillis() - task.get("created").getAsLong();
        if (age > LIFETIME) return EXPIRED;
        if (age < PROCESSING) return IN_PROGRESS;
        return task.get("signedIn").getAsBoolean() ? COMPLETED : ERROR;
    }

    static JsonObject task(Backend b, String taskId) {
        JsonArray tasks = b.data.getAsJsonArray("esiaTasks");
        synchronized (tasks) {
            JsonObject task = find(tasks, "taskId", taskId);
            if (task == null) {
                throw new Backend.Answer(404, Backend.error("Error", "unknownTask", "Вход через Госуслуги не найден"));
            }
            return task;
        }
    }

    /** The task that a request names by taskId and regionId, when its sign-in has finished. */
    static JsonObject completedTask(Backend b, JsonObject body) {
        JsonObject task = task(b, Auth.str(body, "taskId"));
        if (!Auth.str(task, "regionId").equals(Auth.str(body, "regionId")) || state(task) != COMPLETED) {
            throw new Backend.Answer(400, Backend.error("Error", "taskNotCompleted", "Вход через Госуслуги не завершён"));
        }
        return task;
    }

    static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            if (Auth.str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
