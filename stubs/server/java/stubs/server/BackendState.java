/*
 * Part of the stand-in for the app's backend (HTTP JSON API + TCP message server), which is not
 * part of this project. The backend's data, kept in memory for the life of the server: accounts,
 * sessions, SMS codes, rooms and who is in them, follows, blacklists, gold, the gift catalogue
 * and the gifts sent, banners and popups, the public square, uploaded files and the TCP messages
 * not yet acknowledged. Callers hold the object's lock (synchronized (state)) around every use.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class BackendState {

    static final class Account {
        final long uid;
        String phone = "";
        String password;
        final String refreshToken = UUID.randomUUID().toString().replace("-", "");
        String name = "";
        String head = "";
        String srcHead = "";
        String birthday = "";
        String note = "";
        List<String> album = new ArrayList<>();
        int gender;
        long tms = System.currentTimeMillis();
        int gold;
        long point;
        long wealth;
        long charm;
        String alipay = "";
        String aliname = "";
        JsonObject device = new JsonObject();

        Account(long uid) {
            this.uid = uid;
        }
    }

    /** A room belongs to its owner: its id is the owner's uid. */
    static final class Room {
        static final int HISTORY = 50;

        final long id;
        String title;
        String notice = "";
        String pwd = "";
        int tagId;
        final Set<Long> members = new LinkedHashSet<>();
        final Deque<JsonObject> history = new ArrayDeque<>();
        final Map<Long, Long> contribution = new HashMap<>();

        Room(long id, String title, int tagId) {
            this.id = id;
            this.title = title;
            this.tagId = tagId;
        }

        void remember(JsonObject message) {
            history.addLast(message);
            if (history.size() > HISTORY) {
                history.removeFirst();
            }
        }
    }

    static final class Gift {
        final int id;
        final String name;
        final int price;

        Gift(int id, String name, int price) {
            this.id = id;
            this.name = name;
            this.price = price;
        }
    }

    /** A gift sent (in a room, or in private chat with roomId 0), for the rank boards. */
    static final class Sent {
        final long from;
        final long to;
        final long roomId;
        final int giftId;
        final long num;
        final long gold;
        final long time = System.currentTimeMillis();

        Sent(long from, long to, long roomId, int giftId, long num, long gold) {
            this.from = from;
            this.to = to;
            this.roomId = roomId;
            this.giftId = giftId;
            this.num = num;
            this.gold = gold;
        }
    }

    static final class Message {
        final long id;
        final int code;
        final JsonObject data;

        Message(long id, int code, JsonObject data) {
            this.id = id;
            this.code = code;
            this.data = data;
        }
    }

    /** Room tags (the home tabs 1..6 list the rooms of one tag). */
    static final String[] TAGS = {"", "交友", "娱乐", "聊天", "唱歌", "游戏", "情感"};

    private final SecureRandom random = new SecureRandom();
    private long nextUid = 100001;
    private long nextId = 1;
    private long lastStamp;

    final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    final Map<Long, Room> rooms = new LinkedHashMap<>();
    /** uid → (followed uid → since, ms). */
    private final Map<Long, Map<Long, Long>> follows = new HashMap<>();
    /** uid → (blocked uid → since, ms). */
    private final Map<Long, Map<Long, Long>> blacks = new HashMap<>();
    final List<Gift> gifts = new ArrayList<>();
    /** Every gift sent, oldest first. */
    final List<Sent> sent = new ArrayList<>();
    /** The home banners (BannerGsonInfo: pic, jump). */
    final List<JsonObject> banners = new ArrayList<>();
    /** The popup recommends (BannerGsonInfo with its tms), oldest first. */
    final List<JsonObject> popups = new ArrayList<>();
    final Deque<JsonObject> square = new ArrayDeque<>();
    /** Receiver uid → messages sent to it and not acknowledged yet, by id. */
    private final Map<Long, Map<Long, Message>> unacked = new HashMap<>();
    /** Id of an offline batch → ids of the messages it carried. */
    private final Map<Long, List<Long>> batches = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    BackendState() {
        gifts.add(new Gift(1, "玫瑰", 1));
        gifts.add(new Gift(2, "棒棒糖", 10));
        gifts.add(new Gift(3, "跑车", 100));
    }

    long nextId() {
        return nextId++;
    }

    /** The time in ms, always later than the last stamp, so list cursors never tie. */
    long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    // ---------- accounts and sessions ----------

    Account newAccount(String phone, String name) {
        Account account = new Account(nextUid++);
        account.phone = phone;
        account.name = name;
        accounts.put(account.uid, account);
        return account;
    }

    Account account(long uid) {
        return accounts.get(uid);
    }

    Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (!phone.isEmpty() && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /** An account by its phone or by its number (the uid) as typed on the login screen. */
    Account byLoginName(String name) {
        Account account = byPhone(name);
        if (account == null && name.matches("\\d{1,18}")) {
            account = accounts.get(Long.parseLong(name));
        }
        return account;
    }

    String newSession(long uid) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, uid);
        return sid;
    }

    /** The uid a session belongs to, 0 for an unknown or dropped one. */
    long uidOf(String sid) {
        Long uid = sid == null ? null : sessions.get(sid);
        return uid == null ? 0 : uid;
    }

    void dropSession(String sid) {
        sessions.remove(sid);
    }

    // ---------- SMS codes ----------

    String issueCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        return code;
    }

    String lastCode(String phone) {
        return codes.get(phone);
    }

    boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    /** A code works once for a login, a registration or a password change. */
    void useCode(String phone) {
        codes.remove(phone);
    }

    // ---------- follows and blacklists ----------

    Map<Long, Long> followsOf(long uid) {
        return follows.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    boolean follows(long uid, long toUid) {
        return followsOf(uid).containsKey(toUid);
    }

    /** uid → since, of everyone who follows uid. */
    Map<Long, Long> fansOf(long uid) {
        Map<Long, Long> fans = new LinkedHashMap<>();
        for (Map.Entry<Long, Map<Long, Long>> entry : follows.entrySet()) {
            Long since = entry.getValue().get(uid);
            if (since != null) {
                fans.put(entry.getKey(), since);
            }
        }
        return fans;
    }

    Map<Long, Long> blacksOf(long uid) {
        return blacks.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    boolean blocked(long uid, long toUid) {
        return blacksOf(uid).containsKey(toUid);
    }

    // ---------- rooms ----------

    /** The room a user is in, or null. */
    Room roomOf(long uid) {
        for (Room room : rooms.values()) {
            if (room.members.contains(uid)) {
                return room;
            }
        }
        return null;
    }

    Gift gift(long id) {
        for (Gift gift : gifts) {
            if (gift.id == id) {
                return gift;
            }
        }
        return null;
    }

    // ---------- TCP messages kept until acknowledged ----------

    /** Files a message for uid under a new msg_id (also put into data) and returns it. */
    Message keep(long uid, int code, JsonObject data) {
        Message message = new Message(nextId(), code, data);
        data.addProperty("msg_id", message.id);
        unacked.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(message.id, message);
        return message;
    }

    List<Message> unacked(long uid) {
        Map<Long, Message> messages = unacked.get(uid);
        return messages == null ? new ArrayList<>() : new ArrayList<>(messages.values());
    }

    /** Names a batch of messages by one id, so that one ack drops them all. */
    long batch(List<Message> messages) {
        List<Long> ids = new ArrayList<>();
        for (Message message : messages) {
            ids.add(message.id);
        }
        long id = nextId();
        batches.put(id, ids);
        return id;
    }

    void ack(long uid, long msgId) {
        List<Long> ids = batches.remove(msgId);
        Map<Long, Message> messages = unacked.getOrDefault(uid, new HashMap<>());
        for (long id : ids == null ? Collections.singletonList(msgId) : ids) {
            messages.remove(id);
        }
    }
}
