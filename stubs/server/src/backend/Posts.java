// Stand-in backend: a post's details, computed from the feed's posts ("feedPosts") and the new keys "postClubs"
// (a club's posts and members), "postComments" (comments and replies, parentId 0 for a comment) and "postVotes"
// (each user's reaction): the comments paged back from a comment id, the replies of a comment likewise, adding a
// comment, setting and clearing the user's reaction, leaving a post's club, marking posts seen; the files attached to
// a post ("attachments", with their content) and its preview (a picture in the post's "preview" colour); and the fields
// the feed's posts carry for them (event key and sign, club, comment count, reactions).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;

class Posts {
    /** The newest replies that come with each comment of a page. */
    static final int REPLIES_SHOWN = 2;
    static final Set<String> REACTIONS = Set.of("Like");

    static void register(Backend b) {
        b.route("POST", "/persons/(\\d+)/posts/viewed", call -> {
            JsonObject person = Feed.ownPerson(b, call);
            JsonArray ids = new JsonArray();
            if (call.body.has("indicators")) {
                for (JsonElement indicator : call.body.getAsJsonArray("indicators")) ids.add(indicator.getAsJsonObject().get("postId"));
            }
            Feed.viewPosts(b, person, ids);
            return null;
        });
        b.route("GET", "/posts/([^/]+)/comments", call -> {
            long user = call.userId();
            JsonObject post = post(b, user, call.path.group(1));
            return page(b, user, children(b, post, 0), call.query.get("fromCommentId"), limit(call), true);
        });
        b.route("GET", "/posts/([^/]+)/comments/(\\d+)/comments", call -> {
            long user = call.userId();
            JsonObject post = post(b, user, call.path.group(1));
            long parentId = Long.parseLong(call.path.group(2));
            if (children(b, post, 0).stream().noneMatch(c -> c.get("id").getAsLong() == parentId)) {
                throw new Backend.Answer(404, Backend.error("Error", "notFound", "Не найдено: comments " + parentId));
            }
            return page(b, user, children(b, post, parentId), call.query.get("fromCommentId"), limit(call), false);
        });
        b.route("POST", "/posts/([^/]+)/comments", call -> {
            long user = call.userId();
            JsonObject post = post(b, user, call.path.group(1));
            if (!sign(post).equals(string(call.body, "eventSign")) || !url(post).equals(string(call.body, "eventUrl"))) {
                throw new Backend.Answer(403, Backend.error("Error", "badSign", "Неверная подпись события"));
            }
            String text = string(call.body, "text");
            if (text == null || text.isBlank()) {
                throw new Backend.Answer(400, Backend.error("Error", "emptyText", "Сообщение не может быть пустым"));
            }
            long id = 0;
            for (JsonObject c : Feed.objects(b, "postComments")) id = Math.max(id, c.get("id").getAsLong());
            JsonObject comment = new JsonObject();
            comment.addProperty("id", id + 1);
            comment.add("postId", post.get("id"));
            comment.addProperty("parentId", 0);
            comment.addProperty("authorId", user);
            comment.addProperty("text", text);
            comment.addProperty("createdAt", Feed.now());
            comment.addProperty("deleted", false);
            array(b, "postComments").add(comment);
            JsonObject answer = new JsonObject();
            answer.add("comment", comment(b, comment, new JsonArray(), false));
            JsonArray participants = new JsonArray();
            participants.add(participant(b, user));
            answer.add("participants", participants);
            return answer;
        });
        b.route("POST", "/likes/([^/]+)", call -> {
            long user = call.userId();
            JsonObject post = liked(b, user, call.path.group(1));
            String vote = string(call.body, "userVote");
            if (vote == null || !REACTIONS.contains(vote)) {
                throw new Backend.Answer(400, Backend.error("Error", "badReaction", "Неизвестная реакция: " + vote));
            }
            clearVote(b, post, user);
            JsonObject v = new JsonObject();
            v.add("postId", post.get("id"));
            v.addProperty("userId", user);
            v.addProperty("vote", vote);
            array(b, "postVotes").add(v);
            return likes(b, post, user);
        });
        b.route("DELETE", "/likes/([^/]+)", call -> {
            long user = call.userId();
            JsonObject post = liked(b, user, call.path.group(1));
            clearVote(b, post, user);
            return likes(b, post, user);
        });
        b.route("GET", "/post-files/([^/]+)", call -> {
            for (JsonObject post : Feed.objects(b, "feedPosts")) {
                for (JsonElement f : Main.array(post, "attachments")) {
                    JsonObject file = f.getAsJsonObject();
                    if (Auth.str(file, "fileId").equals(call.path.group(1))) return Auth.str(file, "content").getBytes(StandardCharsets.UTF_8);
                }
            }
            throw new Backend.Answer(404, Backend.error("Error", "notFound", "Файл не найден"));
        });
        b.route("GET", "/posts/(\\d+)/preview", call -> {
            JsonObject post = b.find("feedPosts", Long.parseLong(call.path.group(1)));
            if (!post.has("preview")) throw new Backend.Answer(404, Backend.error("Error", "notFound", "Нет картинки"));
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(Color.decode(Auth.str(post, "preview")));
            g.fillRect(0, 0, 160, 90);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        });
        b.route("POST", "/clubs/(\\d+)/unsubscribe", call -> {
            long user = call.userId();
            JsonObject club = b.find("postClubs", Long.parseLong(call.path.group(1)));
            JsonArray members = club.getAsJsonArray("members");
            if (!members.remove(new JsonPrimitive(user))) {
                throw new Backend.Answer(400, Backend.error("Error", "alreadyUnsubscribed", "Вы уже отписаны от этого клуба"));
            }
            return null;
        });
    }

    /** The feed's answer with its posts' details for the user. */
    static JsonObject decorate(Backend b, JsonObject answer, long user) {
        for (JsonElement e : answer.getAsJsonArray("feed")) {
            JsonObject element = e.getAsJsonObject();
            if (!"Post".equals(element.get("type").getAsString())) continue;
            JsonObject result = element.getAsJsonObject("content");
            JsonObject post = b.find("feedPosts", result.get("id").getAsLong());
            result.addProperty("eventKey", key(post));
            result.addProperty("eventSign", sign(post));
            result.addProperty("eventUrl", url(post));
            result.addProperty("commentsCount", countComments(b, post));
            result.add("likes", likes(b, post, user));
            JsonObject club = club(b, post);
            if (club != null) {
                result.add("publicClubId", club.get("id"));
                result.addProperty("unsubscribeIsPossible", club.getAsJsonArray("members").contains(new JsonPrimitive(user)));
            }
        }
        return answer;
    }

    static String key(JsonObject post) {
        return "event-" + post.get("id").getAsLong();
    }

    static String sign(JsonObject post) {
        return Integer.toHexString((key(post) + ":" + post.get("schoolId").getAsLong()).hashCode());
    }

    static String url(JsonObject post) {
        return "posts/" + post.get("id").getAsLong();
    }

    static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static JsonArray array(Backend b, String key) {
        if (!b.data.has(key)) b.data.add(key, new JsonArray());
        return b.data.getAsJsonArray(key);
    }

    static int limit(Backend.Call call) {
        try {
            int limit = Integer.parseInt(call.query.getOrDefault("limit", "25"));
            if (limit > 0) return limit;
        } catch (NumberFormatException ignored) {
        }
        throw new Backend.Answer(400, Backend.error("Error", "badLimit", "Неверный limit"));
    }

    /** The post of the event key, which one of the user's persons' schools must have. */
    static JsonObject post(Backend b, long user, String eventKey) {
        for (JsonObject post : Feed.objects(b, "feedPosts")) {
            if (key(post).equals(eventKey)) {
                visible(b, user, post);
                return post;
            }
        }
        throw new Backend.Answer(404, Backend.error("Error", "notFound", "Не найдено: posts " + eventKey));
    }

    /** The post whose reactions have that external id. */
    static JsonObject liked(Backend b, long user, String externalId) {
        for (JsonObject post : Feed.objects(b, "feedPosts")) {
            if (("post-" + post.get("id").getAsLong()).equals(externalId)) {
                visible(b, user, post);
                return post;
            }
        }
        throw new Backend.Answer(404, Backend.error("Error", "notFound", "Не найдено: likes " + externalId));
    }

    static void visible(Backend b, long user, JsonObject post) {
        for (JsonElement personId : Main.array(b.find("users", user), "persons")) {
            JsonObject person = b.find("persons", personId.getAsLong());
            if (b.find("groups", person.get("groupId").getAsLong()).get("schoolId").equals(post.get("schoolId"))) return;
        }
        throw new Backend.Answer(403, Backend.error("Error", "forbidden", "Нет доступа"));
    }

    static JsonObject club(Backend b, JsonObject post) {
        for (JsonObject club : Feed.objects(b, "postClubs")) {
            if (club.getAsJsonArray("posts").contains(post.get("id"))) return club;
        }
        return null;
    }

    /** The post's comments (parentId 0) or a comment's replies, oldest first. */
    static List<JsonObject> children(Backend b, JsonObject post, long parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : Feed.objects(b, "postComments")) {
            if (c.get("postId").equals(post.get("id")) && c.get("parentId").getAsLong() == parentId) list.add(c);
        }
        list.sort((x, y) -> Long.compare(x.get("id").getAsLong(), y.get("id").getAsLong()));
        return list;
    }

    static int countComments(Backend b, JsonObject post) {
        int count = 0;
        for (JsonObject c : Feed.objects(b, "postComments")) {
            if (c.get("postId").equals(post.get("id")) && !c.get("deleted").getAsBoolean()) count++;
        }
        return count;
    }

    /** The last `limit` of those older than the cursor (all when there is none), with their authors. */
    static JsonObject page(Backend b, long user, List<JsonObject> all, String from, int limit, boolean withReplies) {
        List<JsonObject> older = new ArrayList<>();
        Long cursor = null;
        if (from != null) {
            try {
                cursor = Long.parseLong(from);
            } catch (NumberFormatException e) {
                throw new Backend.Answer(400, Backend.error("Error", "badCursor", "Неверный fromCommentId: " + from));
            }
        }
        for (JsonObject c : all) if (cursor == null || c.get("id").getAsLong() < cursor) older.add(c);
        List<JsonObject> shown = older.subList(Math.max(0, older.size() - limit), older.size());
        Set<Long> authors = new LinkedHashSet<>();
        JsonArray comments = new JsonArray();
        for (JsonObject c : shown) {
            authors.add(c.get("authorId").getAsLong());
            JsonArray replies = new JsonArray();
            boolean more = false;
            if (withReplies) {
                List<JsonObject> all2 = children(b, b.find("feedPosts", c.get("postId").getAsLong()), c.get("id").getAsLong());
                more = all2.size() > REPLIES_SHOWN;
                for (JsonObject r : all2.subList(Math.max(0, all2.size() - REPLIES_SHOWN), all2.size())) {
                    authors.add(r.get("authorId").getAsLong());
                    replies.add(comment(b, r, new JsonArray(), false));
                }
            }
            comments.add(comment(b, c, replies, more));
        }
        JsonArray participants = new JsonArray();
        for (long author : authors) participants.add(participant(b, author));
        JsonArray roles = new JsonArray();
        for (JsonElement role : Main.array(b.find("users", user), "roles")) {
            if (!"EduStudent".equals(role.getAsString())) roles.add(role);
        }
        JsonObject currentUser = new JsonObject();
        currentUser.add("roles", roles);
        JsonObject answer = new JsonObject();
        answer.add("comments", comments);
        answer.add("participants", participants);
        answer.addProperty("hasPrevious", older.size() > shown.size());
        answer.add("currentUser", currentUser);
        return answer;
    }

    static JsonObject comment(Backend b, JsonObject c, JsonArray replies, boolean hasPrevious) {
        boolean deleted = c.get("deleted").getAsBoolean();
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("parentCommentId", c.get("parentId"));
        o.add("authorID", c.get("authorId"));
        o.addProperty("createdDateTime", c.has("createdAt") ? c.get("createdAt").getAsLong()
                : Feed.now() - c.get("hoursAgo").getAsLong() * 60 * 60);
        o.addProperty("text", deleted ? "" : c.get("text").getAsString());
        o.addProperty("isDeleted", deleted);
        o.addProperty("hasPrevious", hasPrevious);
        o.add("comments", replies);
        return o;
    }

    static JsonObject participant(Backend b, long userId) {
        JsonObject user = b.find("users", userId);
        JsonObject o = new JsonObject();
        o.add("id", user.get("id"));
        o.add("firstName", user.get("firstName"));
        o.add("lastName", user.get("lastName"));
        return o;
    }

    static void clearVote(Backend b, JsonObject post, long user) {
        JsonArray votes = array(b, "postVotes");
        for (int i = votes.size() - 1; i >= 0; i--) {
            JsonObject v = votes.get(i).getAsJsonObject();
            if (v.get("postId").equals(post.get("id")) && v.get("userId").getAsLong() == user) votes.remove(i);
        }
    }

    /** The post's reactions as the user sees them: the data file's count of others' likes plus the stored votes. */
    static JsonObject likes(Backend b, JsonObject post, long user) {
        int others = post.get("likes").getAsInt();
        Set<String> icons = new LinkedHashSet<>();
        if (others > 0) icons.add("Like");
        String mine = null;
        for (JsonObject v : Feed.objects(b, "postVotes")) {
            if (!v.get("postId").equals(post.get("id"))) continue;
            icons.add(v.get("vote").getAsString());
            if (v.get("userId").getAsLong() == user) mine = v.get("vote").getAsString();
            else others++;
        }
        JsonObject likes = new JsonObject();
        likes.addProperty("externalId", "post-" + post.get("id").getAsLong());
        likes.addProperty("userVote", mine);
        JsonArray iconsVotes = new JsonArray();
        icons.forEach(iconsVotes::add);
        likes.add("iconsVotes", iconsVotes);
        likes.addProperty("countWithoutUser", others);
        return likes;
    }
}
