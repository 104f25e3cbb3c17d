// Stand-in backend: the chat side of the REST API (chat credentials and context, chats by jid, contacts, joining and
// leaving groups, messenger attachments) and the chat state that the stand-in XMPP server (ChatServer) shares:
// users, MUC Light rooms, the message archive and the unread counts, loaded from the data file's chat keys.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

class Chat {
    static final int CONTACTS_PAGE = 2;

    /** A message of the archive: a dialog message has a receiver, a room message a room; affiliation notices have none. */
    static class Msg {
        final String archiveId;
        final String id;
        final long from;
        final long to;
        final String room;
        final String body;
        final String stamp;
        /** "member" or "none" for a notice that the user "from" joined or left the room. */
        final String affiliation;

        Msg(String archiveId, String id, long from, long to, String room, String body, String stamp, String affiliation) {
            this.archiveId = archiveId;
            this.id = id;
            this.from = from;
            this.to = to;
            this.room = room;
            this.body = body;
            this.stamp = stamp;
            this.affiliation = affiliation;
        }
    }

    final Backend b;
    final String domain;
    final String muc;
    /** The port of the running ChatServer; 0 while none runs. */
    volatile int xmppPort;
    volatile ChatServer server;
    final List<Msg> archive = new ArrayList<>();
    /** user -> conversation jid -> unread messages */
    final Map<Long, Map<String, Integer>> unread = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private Chat(Backend b) {
        this.b = b;
        domain = b.data.get("chatDomain").getAsString();
        muc = "muc." + domain;
        for (JsonElement e : b.data.getAsJsonArray("chatMessages")) {
            JsonObject m = e.getAsJsonObject();
            String room = m.has("room") ? roomJid(m.get("room").getAsString()) : null;
            Msg msg = new Msg(String.valueOf(archive.size() + 1), m.get("id").getAsString(), m.get("from").getAsLong(),
                    m.has("to") ? m.get("to").getAsLong() : 0, room, m.get("body").getAsString(), m.get("stamp").getAsString(), null);
            archive.add(msg);
            for (JsonElement u : Main.array(m, "unreadBy")) {
                unread.computeIfAbsent(u.getAsLong(), k -> new ConcurrentHashMap<>()).merge(conversation(msg, u.getAsLong()), 1, Integer::sum);
            }
        }
    }

    static void register(Backend b) {
        Chat chat = new Chat(b);
        b.chat = chat;
        b.route("GET", "/users/me/chat/credentials", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("jid", chat.jid(call.userId()));
            answer.addProperty("token", call.exchange.getRequestHeaders().getFirst("Access-Token"));
            return answer;
        });
        b.route("GET", "/users/me/chat/context", call -> {
            call.userId();
            if (chat.xmppPort == 0) throw new Backend.Answer(503, Backend.error("Error", "chatUnavailable", "Чат недоступен"));
            String host = call.exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            JsonObject answer = new JsonObject();
            answer.addProperty("mongooseTCPHost", host + ":" + chat.xmppPort);
            answer.addProperty("multiUserChatHost", chat.muc);
            return answer;
        });
        b.route("POST", "/chats/byjids", call -> {
            call.userId();
            JsonArray list = new JsonArray();
            for (JsonElement jid : Main.array(call.body, "jids")) {
                JsonObject info = chat.info(jid.getAsString());
                if (info != null) list.add(info);
            }
            JsonObject answer = new JsonObject();
            answer.add("jidList", list);
            return answer;
        });
        b.route("GET", "/users/me/chat/contacts", call -> {
            String from = call.query.getOrDefault("fromJid", "");
            JsonArray page = new JsonArray();
            for (String jid : chat.contacts(call.userId())) {
                if (jid.compareTo(from) > 0 && page.size() < CONTACTS_PAGE) page.add(chat.info(jid));
            }
            JsonObject answer = new JsonObject();
            answer.add("contacts", page);
            return answer;
        });
        b.route("POST", "/chats/([^/]+)/(join|leave)", call -> {
            long user = call.userId();
            JsonObject room = chat.room(call.path.group(1));
            if (room == null) throw new Backend.Answer(404, Backend.error("Error", "notFound", "Нет такой группы"));
            chat.changeMembership(room, user, call.path.group(2).equals("join"));
            return null;
        });
        b.route("POST", "/messenger/attachments", call -> {
            call.userId();
            byte[] file = Main.filePart(call.raw);
            if (file.length == 0) throw new Backend.Answer(400, Backend.error("Error", "emptyFile", "Файл пуст"));
            String id = Backend.newToken();
            chat.files.put(id, file);
            return chat.task(id, "InProgress");
        });
        b.route("GET", "/messenger/tasks/([^/]+)", call -> chat.task(call.path.group(1), "Completed"));
        b.route("GET", "/messenger/containers/([^/]+)", call -> {
            String id = call.path.group(1);
            if (!chat.files.containsKey(id)) throw new Backend.Answer(404, Backend.error("Error", "notFound", "Нет файла"));
            JsonObject file = new JsonObject();
            file.addProperty("fileId", id);
            file.addProperty("fileName", "file");
            file.addProperty("fileLink", call.base() + "/messenger/files/" + id);
            JsonArray files = new JsonArray();
            files.add(file);
            JsonObject answer = new JsonObject();
            answer.addProperty("containerId", id);
            answer.add("files", files);
            return answer;
        });
        b.route("GET", "/messenger/files/([^/]+)", call -> {
            byte[] file = chat.files.get(call.path.group(1));
            if (file == null) throw new Backend.Answer(404, Backend.error("Error", "notFound", "Нет файла"));
            return file;
        });
    }

    /** An upload task of a stored file: "Completed" once the file is kept, otherwise "Failed". */
    JsonObject task(String id, String state) {
        JsonObject task = new JsonObject();
        task.addProperty("id", id);
        task.addProperty("state", files.containsKey(id) ? state : "Failed");
        task.addProperty("containerId", id);
        JsonObject answer = new JsonObject();
        answer.add("uploadTask", task);
        return answer;
    }

    String jid(long user) {
        return "user" + user + "@" + domain;
    }

    String roomJid(String id) {
        return id + "@" + muc;
    }

    /** The user of a chat jid ("user1002@domain", with or without resource), or null. */
    Long userOf(String jid) {
        String bare = jid.split("/")[0];
        if (!bare.startsWith("user") || !bare.endsWith("@" + domain)) return null;
        long id = Long.parseLong(bare.substring(4, bare.indexOf('@')));
        for (JsonElement u : b.data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsLong() == id) return id;
        }
        return null;
    }

    JsonObject room(String jid) {
        for (JsonElement r : b.data.getAsJsonArray("chatRooms")) {
            if (roomJid(r.getAsJsonObject().get("id").getAsString()).equals(jid.split("/")[0])) return r.getAsJsonObject();
        }
        return null;
    }

    Set<Long> members(JsonObject room) {
        Set<Long> members = new TreeSet<>();
        for (JsonElement m : room.getAsJsonArray("members")) members.add(m.getAsLong());
        return members;
    }

    /** The conversation jid of a message as the user sees it: the room, or the other party of a dialog. */
    String conversation(Msg m, long user) {
        return m.room != null ? m.room : jid(m.from == user ? m.to : m.from);
    }

    /** The user's chats: the rooms he is a member of and the users he has a dialog with. */
    synchronized Set<String> chatsOf(long user) {
        Set<String> chats = new TreeSet<>();
        for (JsonElement r : b.data.getAsJsonArray("chatRooms")) {
            if (members(r.getAsJsonObject()).contains(user)) chats.add(roomJid(r.getAsJsonObject().get("id").getAsString()));
        }
        for (Msg m : archive) {
            if (m.room == null && (m.from == user || m.to == user)) chats.add(conversation(m, user));
        }
        return chats;
    }

    /** The users one shares a room or a dialog with, by jid. */
    synchronized Set<String> contacts(long user) {
        Set<String> contacts = new TreeSet<>();
        for (String chat : chatsOf(user)) {
            JsonObject room = room(chat);
            if (room == null) contacts.add(chat);
            else for (long m : members(room)) contacts.add(jid(m));
        }
        contacts.remove(jid(user));
        return contacts;
    }

    /** What the app knows of a chat jid: a user (a dialog) or a room. */
    JsonObject info(String jid) {
        JsonObject info = new JsonObject();
        info.addProperty("jid", jid);
        Long user = userOf(jid);
        JsonObject room = room(jid);
        if (user != null) {
            JsonObject u = b.find("users", user);
            String first = u.get("firstName").getAsString();
            String last = u.get("lastName").getAsString();
            info.addProperty("name", last + " " + first);
            info.addProperty("shortName", last + " " + first.charAt(0) + ".");
            info.addProperty("type", "Personal");
            JsonObject profile = b.data.getAsJsonObject("chatUsers").getAsJsonObject(String.valueOf(user));
            if (profile != null) info.add("sex", profile.get("sex"));
        } else if (room != null) {
            info.add("name", room.get("name"));
            info.add("shortName", room.get("name"));
            info.addProperty("type", "Group");
            info.addProperty("classTeacher", jid(room.get("classTeacher").getAsLong()));
        } else {
            return null;
        }
        return info;
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** Keeps a message in the archive and counts it unread for everyone in the conversation but its sender. */
    synchronized Msg add(String id, long from, long to, String room, String body, String affiliation) {
        Msg m = new Msg(String.valueOf(archive.size() + 1), id, from, to, room, body, now(), affiliation);
        archive.add(m);
        Set<Long> receivers = room != null ? members(room(room)) : Set.of(to);
        for (long u : receivers) {
            if (u != from) unread.computeIfAbsent(u, k -> new ConcurrentHashMap<>()).merge(conversation(m, u), 1, Integer::sum);
        }
        unread.computeIfAbsent(from, k -> new ConcurrentHashMap<>()).put(conversation(m, from), 0);
        return m;
    }

    int unread(long user, String conversation) {
        return unread.getOrDefault(user, Map.of()).getOrDefault(conversation, 0);
    }

    /** The messages of one of the user's conversations, oldest first. */
    synchronized List<Msg> messages(long user, String conversation) {
        List<Msg> list = new ArrayList<>();
        for (Msg m : archive) {
            boolean mine = m.room != null ? members(room(m.room)).contains(user) : (m.from == user || m.to == user);
            if (mine && conversation(m, user).equals(conversation)) list.add(m);
        }
        return list;
    }

    /** A user joins or leaves a room: its members are told and the user's roster gains or loses the room. */
    void changeMembership(JsonObject room, long user, boolean join) {
        String jid = roomJid(room.get("id").getAsString());
        synchronized (this) {
            JsonArray members = new JsonArray();
            for (long m : members(room)) if (m != user) members.add(m);
            if (join) members.add(user);
            room.add("members", members);
        }
        Msg notice = add(Backend.newToken(), user, 0, jid, "", join ? "member" : "none");
        if (server != null) server.membershipChanged(notice, user, join);
    }
}
