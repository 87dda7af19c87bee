// Chat-server replacement (test/start only): the in-memory state of the server. It creates conversations,
// stores every message, draft, rating, read receipt, transcript request and department change, and keeps the
// event log that the live connection (GET /events) hands to the app. ChatServer maps HTTP routes onto it.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatStore {

    public static final int WAITING = 1;
    public static final int OPEN = 2;
    public static final int MISSED = 3;
    public static final int ENDED = 4;
    public static final int PROACTIVE = 7;

    /** One conversation as the server holds it. */
    public static class Chat {
        public String chatId;
        public String conversationId;
        public String visitorChatId;
        public String avuid;
        public int status = WAITING;
        public String question;
        public String departmentId;
        public String departmentName;
        public String attenderId;
        public String attenderName;
        public String attenderEmail;
        public boolean botAttender;
        public int queuePosition;
        public long queueStartTime;
        public long queueEndTime; // seconds of waiting per queue position (the app's queue countdown)
        public long timerStartTime;
        public long timerEndTime; // seconds from timerStartTime until the operator's end (the app's end-chat countdown)
        public long createdTime;
        public long lastMessageTime;
        public String draft;
        public String endedReason;
        public String rating;
        public String feedback;
        public String ratedMessageId;
        public String readMessageId;
        public String joinedSession;
        public boolean proactive;
        public String proactiveTimespan;
        public final List<String> transcriptEmails = new ArrayList<>();
        public final List<String> departmentChanges = new ArrayList<>();
        public final List<JsonObject> messages = new ArrayList<>();

        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("chat_id", chatId);
            o.addProperty("conversation_id", conversationId);
            o.addProperty("visitor_chat_id", visitorChatId);
            o.addProperty("avuid", avuid);
            o.addProperty("status", status);
            o.addProperty("question", question);
            o.addProperty("department_id", departmentId);
            o.addProperty("department_name", departmentName);
            o.addProperty("attender_id", attenderId);
            o.addProperty("attender_name", attenderName);
            o.addProperty("attender_email", attenderEmail);
            o.addProperty("is_bot_attender", botAttender);
            o.addProperty("queue_position", queuePosition);
            o.addProperty("queue_start_time", queueStartTime);
            o.addProperty("queue_end_time", queueEndTime);
            o.addProperty("created_time", createdTime);
            o.addProperty("last_message_time", lastMessageTime);
            o.addProperty("draft", draft);
            o.addProperty("ended_reason", endedReason);
            o.addProperty("rating", rating);
            o.addProperty("read_message_id", readMessageId);
            o.addProperty("timer_start_time", timerStartTime);
            o.addProperty("timer_end_time", timerEndTime);
            return o;
        }
    }

    /** A stored file (uploaded by the visitor). */
    public static class StoredFile {
        public final String id;
        public final String name;
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String id, String name, String contentType, byte[] bytes) {
            this.id = id;
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** Raised for an answer the server refuses; ChatServer turns it into an HTTP error. */
    public static class Refusal extends RuntimeException {
        public final int httpCode;
        public final String name;

        public Refusal(int httpCode, String name, String message) {
            super(message);
            this.httpCode = httpCode;
            this.name = name;
        }
    }

    private final Map<String, Chat> chats = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();
    /** Pre-chat answers sent before their conversation exists, by avuid + "/" + chat id. */
    private final Map<String, List<JsonObject>> pending = new LinkedHashMap<>();
    private final JsonObject config;
    private int counter;
    private boolean stopped;
    private long lastTime;

    public ChatStore(JsonObject config) {
        this.config = config == null ? new JsonObject() : config;
    }

    public synchronized JsonObject config() {
        return config.deepCopy();
    }

    private String next(String prefix) {
        counter++;
        return prefix + "-" + counter;
    }

    /** Strictly increasing server time, so message order never ties. */
    private long now() {
        long t = System.currentTimeMillis();
        if (t <= lastTime) t = lastTime + 1;
        lastTime = t;
        return t;
    }

    private static boolean isTemporary(String chatId) {
        return chatId == null || chatId.isEmpty() || chatId.equalsIgnoreCase("temp_chid")
                || chatId.equalsIgnoreCase("trigger_temp_chid");
    }

    private static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** The chat named by any of its three ids. */
    public synchronized Chat find(String id) {
        if (id == null) return null;
        for (Chat chat : chats.values()) {
            if (id.equals(chat.visitorChatId) || id.equals(chat.chatId) || id.equals(chat.conversationId)) {
                return chat;
            }
        }
        return null;
    }

    private Chat require(String id) {
        Chat chat = find(id);
        if (chat == null) throw new Refusal(404, "invalid_conversation_id", "No conversation " + id);
        return chat;
    }

    private static void requireOpen(Chat chat) {
        if (chat.status == MISSED || chat.status == ENDED) {
            throw new Refusal(409, "chat_ended", "The conversation has ended");
        }
    }

    /** The visitor's first question (or a proactive answer / trigger): a new conversation with its ids. */
    public synchronized JsonObject startConversation(JsonObject body) {
        String chatId = str(body, "chat_id");
        Chat offer = null;
        if (!isTemporary(chatId)) {
            Chat existing = find(chatId);
            if (existing != null && existing.status != MISSED && existing.status != ENDED && existing.status != PROACTIVE) {
                throw new Refusal(409, "chat_already_exists", "Conversation " + chatId + " is open");
            }
            if (existing != null) {
                chats.remove(existing.visitorChatId);
            }
            if (existing != null && existing.status == PROACTIVE) offer = existing;
        }
        boolean trigger = bool(body, "trigger");
        String question = str(body, "question");
        if (!trigger && (question == null || question.trim().isEmpty())) {
            throw new Refusal(400, "bad_request", "A conversation starts with a question");
        }
        Chat chat = new Chat();
        chat.chatId = isTemporary(chatId) ? next("chat") : chatId;
        String conversationId = str(body, "conversation_id");
        chat.conversationId = conversationId == null || conversationId.isEmpty() ? next("conv") : conversationId;
        chat.visitorChatId = next("vc");
        String avuid = str(body, "avuid");
        chat.avuid = avuid == null || avuid.isEmpty() ? next("avuid") : avuid;
        chat.question = question;
        chat.departmentId = str(body, "department_id");
        chat.departmentName = str(body, "department_name");
        chat.proactive = bool(body, "proactive");
        chat.proactiveTimespan = str(body, "proactive_timespan");
        chat.createdTime = now();
        chat.lastMessageTime = chat.createdTime;
        chats.put(chat.visitorChatId, chat);
        if (offer != null) {
            for (JsonObject m : offer.messages) {
                m.addProperty("visitor_chat_id", chat.visitorChatId);
                chat.messages.add(m);
            }
        }
        JsonObject result = new JsonObject();
        JsonObject message = null;
        if (trigger) {
            JsonObject bot = findBot(str(body, "bot_id"));
            if (bot == null) {
                chats.remove(chat.visitorChatId);
                throw new Refusal(404, "bot_not_available", "No bot " + str(body, "bot_id"));
            }
            chat.status = OPEN;
            chat.botAttender = true;
            chat.attenderId = str(bot, "id");
            chat.attenderName = str(bot, "name");
            String greeting = str(bot, "greeting");
            if (greeting != null) {
                message = addMessage(chat, null, "text", "bot", chat.attenderId, chat.attenderName, greeting, null, null, null);
            }
        } else {
            message = addMessage(chat, str(body, "client_message_id"), "question", "visitor", chat.avuid,
                    str(body, "visitor_name"), question, null, null, null);
        }
        List<JsonObject> answers = chatId == null ? null : pending.remove(chat.avuid + "/" + chatId);
        if (answers != null) {
            for (JsonObject answer : answers) {
                JsonObject params = answer.has("params") && answer.get("params").isJsonObject() ? answer.getAsJsonObject("params") : null;
                addMessage(chat, str(answer, "client_message_id"), str(answer, "type"), "visitor", chat.avuid, null,
                        str(answer, "text"), null, null, params);
            }
        }
        result.add("chat", chat.toJson());
        if (message != null) result.add("message", message.deepCopy());
        return result;
    }

    /** A pre-chat answer for a conversation not started yet: held until POST /conversations names its chat id. */
    public synchronized JsonObject prechatAnswer(JsonObject body) {
        String chatId = str(body, "chat_id");
        if (chatId == null || chatId.isEmpty()) throw new Refusal(400, "bad_request", "chat_id is required");
        Chat existing = isTemporary(chatId) ? null : find(chatId);
        if (existing != null) {
            return visitorMessage(chatId, body);
        }
        String avuid = str(body, "avuid");
        if (avuid == null || avuid.isEmpty()) avuid = next("avuid");
        List<JsonObject> answers = pending.computeIfAbsent(avuid + "/" + chatId, k -> new ArrayList<>());
        String clientId = str(body, "client_message_id");
        JsonObject m = null;
        for (JsonObject answer : answers) {
            if (clientId != null && clientId.equals(str(answer, "client_message_id"))) m = answer;
        }
        if (m == null) {
            m = new JsonObject();
            m.addProperty("id", next("m"));
            m.addProperty("client_message_id", clientId);
            m.addProperty("chat_id", chatId);
            m.addProperty("type", str(body, "type") == null ? "text" : str(body, "type"));
            m.addProperty("sender", "visitor");
            m.addProperty("sender_id", avuid);
            m.addProperty("text", str(body, "text"));
            m.addProperty("time", now());
            m.addProperty("edited", false);
            m.addProperty("deleted", false);
            if (body.has("params") && body.get("params").isJsonObject()) m.add("params", body.getAsJsonObject("params"));
            answers.add(m);
        }
        JsonObject result = new JsonObject();
        result.add("message", m.deepCopy());
        result.addProperty("avuid", avuid);
        return result;
    }

    /** The pre-chat answers held for a chat id not started yet (console view). */
    public synchronized int pendingAnswers(String avuid, String chatId) {
        List<JsonObject> answers = pending.get(avuid + "/" + chatId);
        return answers == null ? 0 : answers.size();
    }

    private JsonObject findBot(String botId) {
        JsonElement bots = config.get("bots");
        if (bots == null || !bots.isJsonArray()) return null;
        for (JsonElement e : bots.getAsJsonArray()) {
            if (e.isJsonObject() && (botId == null || botId.equals(str(e.getAsJsonObject(), "id")))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The configured department named [name] (case-insensitive), or null. */
    private JsonObject departmentNamed(String name) {
        JsonElement departments = config.get("departments");
        if (name == null || departments == null || !departments.isJsonArray()) return null;
        for (JsonElement e : departments.getAsJsonArray()) {
            if (e.isJsonObject() && name.trim().equalsIgnoreCase(str(e.getAsJsonObject(), "name"))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject addMessage(Chat chat, String clientId, String type, String sender, String senderId,
                                  String senderName, String text, String replyTo, JsonObject meta, JsonObject params) {
        JsonObject m = new JsonObject();
        m.addProperty("id", next("m"));
        m.addProperty("client_message_id", clientId);
        m.addProperty("chat_id", chat.chatId);
        m.addProperty("conversation_id", chat.conversationId);
        m.addProperty("visitor_chat_id", chat.visitorChatId);
        m.addProperty("type", type);
        m.addProperty("sender", sender);
        m.addProperty("sender_id", senderId);
        m.addProperty("sender_name", senderName);
        m.addProperty("text", text);
        m.addProperty("time", now());
        m.addProperty("edited", false);
        m.addProperty("deleted", false);
        m.addProperty("reply_to", replyTo);
        if (meta != null) m.add("meta", meta);
        if (params != null) m.add("params", params);
        chat.messages.add(m);
        chat.lastMessageTime = m.get("time").getAsLong();
        return m;
    }

    /** A message from the visitor: text, reply, form answer, skip, visitor detail, hand-off, department. */
    public synchronized JsonObject visitorMessage(String id, JsonObject body) {
        Chat chat = require(id);
        requireOpen(chat);
        String type = str(body, "type");
        if (type == null) type = str(body, "reply_to") != null ? "reply" : "text";
        String clientId = str(body, "client_message_id");
        if (clientId != null) {
            for (JsonObject m : chat.messages) {
                if (clientId.equals(str(m, "client_message_id"))) {
                    return wrapMessage(chat, m); // a resend of a stored message is not stored twice
                }
            }
        }
        JsonObject meta = body.has("meta") && body.get("meta").isJsonObject() ? body.getAsJsonObject("meta") : null;
        JsonObject params = body.has("params") && body.get("params").isJsonObject() ? body.getAsJsonObject("params") : null;
        JsonObject m = addMessage(chat, clientId, type, "visitor", chat.avuid, null, str(body, "text"),
                str(body, "reply_to"), meta, params);
        chat.draft = null; // the sent message ends what the visitor was typing
        if ("department".equals(type) || (params != null && "department".equals(str(params, "type")))) {
            chat.departmentName = str(body, "text");
            chat.departmentId = str(departmentNamed(chat.departmentName), "id");
            chat.departmentChanges.add(chat.departmentName);
        }
        return wrapMessage(chat, m);
    }

    private static JsonObject wrapMessage(Chat chat, JsonObject m) {
        JsonObject result = new JsonObject();
        result.add("message", m.deepCopy());
        result.add("chat", chat.toJson());
        return result;
    }

    private JsonObject message(Chat chat, String messageId) {
        for (JsonObject m : chat.messages) {
            if (messageId.equals(str(m, "id")) || messageId.equals(str(m, "client_message_id"))) return m;
        }
        throw new Refusal(404, "invalid_message_id", "No message " + messageId);
    }

    public synchronized JsonObject editMessage(String id, String messageId, String text) {
        Chat chat = require(id);
        requireOpen(chat);
        JsonObject m = message(chat, messageId);
        if (!"visitor".equals(str(m, "sender")) || bool(m, "deleted")) {
            throw new Refusal(400, "bad_request", "Only the visitor's own messages can be edited");
        }
        m.addProperty("text", text);
        m.addProperty("edited", true);
        return wrapMessage(chat, m);
    }

    public synchronized JsonObject deleteMessage(String id, String messageId) {
        Chat chat = require(id);
        JsonObject m = message(chat, messageId);
        if (!"visitor".equals(str(m, "sender"))) {
            throw new Refusal(400, "bad_request", "Only the visitor's own messages can be deleted");
        }
        m.addProperty("deleted", true);
        m.addProperty("text", (String) null);
        return wrapMessage(chat, m);
    }

    /** Transcript: newer than from (bottom sync), older than to (load more), else the latest limit. */
    public synchronized JsonObject transcript(String id, Long from, Long to, int limit) {
        Chat chat = require(id);
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject m : chat.messages) {
            long time = m.get("time").getAsLong();
            if (from != null && time <= from) continue;
            if (to != null && time >= to) continue;
            selected.add(m);
        }
        boolean hasMore;
        List<JsonObject> page;
        if (from != null) {
            hasMore = selected.size() > limit;
            page = selected.subList(0, Math.min(limit, selected.size()));
        } else {
            hasMore = selected.size() > limit;
            page = selected.subList(Math.max(0, selected.size() - limit), selected.size());
        }
        JsonArray array = new JsonArray();
        for (JsonObject m : page) array.add(m.deepCopy());
        JsonObject result = new JsonObject();
        result.add("messages", array);
        result.addProperty("has_more", hasMore);
        return result;
    }

    public synchronized JsonObject chat(String id) {
        JsonObject result = new JsonObject();
        result.add("chat", require(id).toJson());
        return result;
    }

    /** All conversations of a visitor, named by its avuid or by one of its chats. */
    public synchronized JsonObject conversations(String avuid, String chatId) {
        String visitor = avuid;
        if (visitor == null && chatId != null) visitor = require(chatId).avuid;
        JsonArray array = new JsonArray();
        for (Chat chat : chats.values()) {
            if (chat.avuid.equals(visitor)) array.add(chat.toJson());
        }
        JsonObject result = new JsonObject();
        result.add("conversations", array);
        return result;
    }

    public synchronized JsonObject typing(String id, String text, String sid) {
        Chat chat = require(id);
        requireOpen(chat);
        chat.draft = text;
        JsonObject result = new JsonObject();
        result.addProperty("draft", chat.draft);
        return result;
    }

    public synchronized JsonObject join(String id, String sid) {
        Chat chat = require(id);
        requireOpen(chat);
        chat.joinedSession = sid;
        return chat(id);
    }

    /** The visitor ends the chat: "waiting" with nobody attending leaves it missed. */
    public synchronized JsonObject end(String id, String reason) {
        Chat chat = require(id);
        requireOpen(chat);
        String why = reason == null ? "visitor" : reason;
        boolean missed = "waiting_timeout".equals(why) || ("waiting".equals(why) && chat.attenderId == null);
        chat.status = missed ? MISSED : ENDED;
        chat.endedReason = why;
        chat.draft = null;
        event(chat, chat.status == MISSED ? "missed" : "ended", null);
        return chat(id);
    }

    public synchronized JsonObject missed(String id) {
        Chat chat = require(id);
        requireOpen(chat);
        chat.status = MISSED;
        chat.endedReason = "missed";
        event(chat, "missed", null);
        return chat(id);
    }

    public synchronized JsonObject transcriptRequest(String id, JsonArray emails) {
        Chat chat = require(id);
        if (emails == null || emails.size() == 0) throw new Refusal(400, "bad_request", "No address");
        for (JsonElement e : emails) {
            String address = e.getAsString().trim();
            if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Refusal(400, "invalid_email", "Not an address: " + address);
            }
            chat.transcriptEmails.add(address);
        }
        JsonArray all = new JsonArray();
        for (String address : chat.transcriptEmails) all.add(address);
        JsonObject result = new JsonObject();
        result.add("emails", all);
        return result;
    }

    public synchronized JsonObject rate(String id, String messageId, String rating, String feedback) {
        Chat chat = require(id);
        if (rating == null) throw new Refusal(400, "bad_request", "No rating");
        if (messageId != null) {
            JsonObject card = message(chat, messageId);
            // A rated card is answered: the transcript no longer serves it, so no later sync brings it back.
            if ("feedback".equals(str(card, "type"))) chat.messages.remove(card);
        }
        chat.rating = rating;
        chat.feedback = feedback;
        chat.ratedMessageId = messageId;
        return chat(id);
    }

    public synchronized JsonObject read(String id, String messageId) {
        Chat chat = require(id);
        chat.readMessageId = message(chat, messageId).get("id").getAsString();
        return chat(id);
    }

    public synchronized JsonObject upload(String id, String clientId, String name, String contentType, byte[] bytes) {
        Chat chat = require(id);
        requireOpen(chat);
        String fileId = next("file");
        files.put(fileId, new StoredFile(fileId, name, contentType, bytes));
        JsonObject m = addMessage(chat, clientId, "file", "visitor", chat.avuid, null, name, null, null, null);
        JsonObject attachment = new JsonObject();
        attachment.addProperty("file_id", fileId);
        attachment.addProperty("name", name);
        attachment.addProperty("size", (long) bytes.length);
        attachment.addProperty("content_type", contentType);
        attachment.addProperty("url", "/files/" + fileId);
        m.add("attachment", attachment);
        return wrapMessage(chat, m);
    }

    public synchronized StoredFile file(String fileId) {
        StoredFile file = files.get(fileId);
        if (file == null) throw new Refusal(404, "invalid_file_id", "No file " + fileId);
        return file;
    }

    public synchronized JsonObject accept(String id, String operatorId, String name, String email) {
        Chat chat = require(id);
        requireOpen(chat);
        chat.status = OPEN;
        chat.attenderId = operatorId == null ? next("op") : operatorId;
        chat.attenderName = name;
        chat.attenderEmail = email;
        chat.botAttender = false;
        chat.queuePosition = 0;
        event(chat, "accepted", null);
        return chat(id);
    }

    public synchronized JsonObject reply(String id, String text) {
        return reply(id, text, null);
    }

    /** An operator reply with [meta] (e.g. {"form_type": "department"}: the visitor picks a department). */
    public synchronized JsonObject reply(String id, String text, JsonObject meta) {
        return reply(id, "text", text, meta);
    }

    /** An operator message of [type]: "text", or "feedback" (a rating card) or "log_request" (asks for the app's logs). */
    public synchronized JsonObject reply(String id, String type, String text, JsonObject meta) {
        Chat chat = require(id);
        requireOpen(chat);
        if (chat.attenderId == null) throw new Refusal(409, "not_accepted", "Accept the chat first");
        JsonObject m = addMessage(chat, null, type, chat.botAttender ? "bot" : "operator", chat.attenderId,
                chat.attenderName, text, null, meta, null);
        event(chat, "message", m);
        return wrapMessage(chat, m);
    }

    /** The operator writes first to the visitor avuid: a proactive chat holding the message, started by the visitor's answer. */
    public synchronized JsonObject proactive(String avuid, String operatorId, String name, String departmentId, String departmentName, String text) {
        Chat chat = new Chat();
        chat.chatId = next("chat");
        chat.conversationId = next("conv");
        chat.visitorChatId = next("vc");
        chat.avuid = avuid;
        chat.status = PROACTIVE;
        chat.departmentId = departmentId;
        chat.departmentName = departmentName;
        chat.attenderId = operatorId == null ? next("op") : operatorId;
        chat.attenderName = name;
        chat.createdTime = now();
        chats.put(chat.visitorChatId, chat);
        JsonObject m = addMessage(chat, null, "text", "operator", chat.attenderId, name, text, null, null, null);
        event(chat, "proactive", m);
        return wrapMessage(chat, m);
    }

    public synchronized JsonObject operatorEnd(String id) {
        return operatorEnd(id, 0);
    }

    /** The operator ends the chat; with a countdown (seconds) the chat is given its end timer instead, and stays open. */
    public synchronized JsonObject operatorEnd(String id, int countdown) {
        Chat chat = require(id);
        requireOpen(chat);
        if (countdown > 0) {
            chat.timerStartTime = now();
            chat.timerEndTime = countdown;
            event(chat, "end_timer", null);
            return chat(id);
        }
        chat.status = ENDED;
        chat.endedReason = "operator";
        event(chat, "ended", null);
        return chat(id);
    }

    /** A queue position for the chat: its wait counts from now, "queue_position_wait_time" seconds per position. */
    public synchronized JsonObject queue(String id, int position) {
        Chat chat = require(id);
        requireOpen(chat);
        chat.queuePosition = position;
        chat.queueStartTime = now();
        chat.queueEndTime = config.has("queue_position_wait_time") ? config.get("queue_position_wait_time").getAsLong() : 0;
        event(chat, "queue_position", null);
        return chat(id);
    }

    /** The console view of one chat: everything the server recorded for it. */
    public synchronized JsonObject console(String id) {
        Chat chat = require(id);
        JsonObject result = new JsonObject();
        result.add("chat", chat.toJson());
        JsonArray messages = new JsonArray();
        for (JsonObject m : chat.messages) messages.add(m.deepCopy());
        result.add("messages", messages);
        result.addProperty("typing", chat.draft);
        JsonArray emails = new JsonArray();
        for (String address : chat.transcriptEmails) emails.add(address);
        result.add("transcript_emails", emails);
        result.addProperty("read_message_id", chat.readMessageId);
        result.addProperty("rating", chat.rating);
        result.addProperty("feedback", chat.feedback);
        result.addProperty("joined_session", chat.joinedSession);
        JsonArray departments = new JsonArray();
        for (String d : chat.departmentChanges) departments.add(d);
        result.add("departments", departments);
        return result;
    }

    private void event(Chat chat, String type, JsonObject message) {
        JsonObject e = new JsonObject();
        e.addProperty("seq", events.size() + 1);
        e.addProperty("type", type);
        e.addProperty("avuid", chat.avuid);
        e.add("chat", chat.toJson());
        if (message != null) e.add("message", message.deepCopy());
        events.add(e);
        notifyAll();
    }

    /** Long poll: the visitor's events after since, waiting up to waitMillis for one. */
    public synchronized JsonObject poll(String avuid, long since, long waitMillis) throws InterruptedException {
        String visitor = avuid == null || avuid.isEmpty() ? next("avuid") : avuid;
        String session = sessions.get(visitor);
        if (session == null) {
            session = UUID.randomUUID().toString();
            sessions.put(visitor, session);
        }
        long deadline = System.currentTimeMillis() + Math.max(0, waitMillis);
        JsonArray found = collect(visitor, since);
        while (found.size() == 0 && !stopped) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) break;
            wait(left);
            found = collect(visitor, since);
        }
        JsonObject result = new JsonObject();
        result.addProperty("session_id", session);
        result.addProperty("avuid", visitor);
        result.add("events", found);
        result.addProperty("next", events.size());
        return result;
    }

    private JsonArray collect(String avuid, long since) {
        JsonArray found = new JsonArray();
        for (int i = (int) Math.max(0, since); i < events.size(); i++) {
            JsonObject e = events.get(i);
            if (avuid.equals(str(e, "avuid"))) found.add(e.deepCopy());
        }
        return found;
    }

    /** Ends every waiting poll (the server stops). */
    public synchronized void wakeAll() {
        stopped = true;
        notifyAll();
    }
}
