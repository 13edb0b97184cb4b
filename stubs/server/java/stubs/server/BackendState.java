/*
 * Part of the stand-in for the app's backend (HTTP JSON API + TCP message server), which is not
 * part of this project. The backend's data, kept in memory for the life of the server: accounts
 * (by phone, or by the QQ, WeChat or Weibo account they sign in with), the platforms' own accounts,
 * sessions, SMS codes, rooms and who is in them, follows, blacklists, gold and points, the level
 * scale, the gift catalogue and the gifts sent, backpacks (bought items and granted pretty
 * numbers), the recharge items and the (never paid) orders, banners and
 * popups, the public square, reports, uploaded files and the TCP messages not yet acknowledged.
 * Callers hold the object's lock (synchronized (state)) around every use.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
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
        /** The QQ openid, WeChat openid or Weibo uid the account signs in with (types 1 to 3), or "". */
        String platformId = "";
        String password;
        final String refreshToken = UUID.randomUUID().toString().replace("-", "");
        String name = "";
        String head = "";
        String srcHead = "";
        String birthday = "";
        String note = "";
        List<String> album = new ArrayList<>();
        int gender;
        boolean sexChanged;
        long tms = System.currentTimeMillis();
        /** When the user last posted to the public square (ms). */
        long squarePosted;
        int gold;
        long point;
        long wealth;
        long charm;
        /** The profile background chosen (BgDetailActivity). */
        String backUrl = "";
        String alipay = "";
        /** Banned from chat on the whole platform, as the operators set it (ban_chat on entry). */
        boolean chatBanned;
        /** Official staff (is_super, role 1), as the operators make an account one. */
        boolean staff;
        /** Until when the account is banned by the staff (封号), ms; Long.MAX_VALUE for ever, 0 none. */
        long bannedUntil;
        String aliname = "";
        /** The name and ID number given for real-name auth, which waits for the face check. */
        String realName = "";
        String idNumber = "";
        /** Real-name verified: the face check's files and delta were accepted after face_auth (auth_state 1). */
        boolean authed;
        /** A hall owner (厅主, room_type 1), as the operators make one, and the lobby points its room brought. */
        boolean hallOwner;
        long lobbyPoint;
        /** Gift id → how many of it this user won from boxes. */
        final Map<Integer, Long> prizes = new HashMap<>();
        /** Gift id → how many of it this user gave free. */
        final Map<Integer, Long> freeGiven = new HashMap<>();
        JsonObject device = new JsonObject();

        Account(long uid) {
            this.uid = uid;
        }

        int wealthLevel() {
            return level(wealth);
        }

        int charmLevel() {
            return level(charm);
        }
    }

    /**
     * The level scale: the gold at which each level starts, Lv.1 first (Lv.5 at 200). The wealth
     * level counts the gold of the gifts a user gave, the charm level those the user received.
     */
    static final long[] LEVELS = {10, 50, 100, 150, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000};

    static int level(long gold) {
        int level = 0;
        while (level < LEVELS.length && gold >= LEVELS[level]) {
            level++;
        }
        return level;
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
        /** Seat i (number i + 1): its user (0 none) and whether it is locked or its mic forbidden. */
        final long[] seats = new long[8];
        final boolean[] locked = new boolean[8];
        final Set<Long> forbidden = new HashSet<>();
        final Set<Long> managers = new LinkedHashSet<>();
        /** Kicked uid → when, ms; a kicked user cannot enter again until let back. */
        final Map<Long, Long> kicked = new LinkedHashMap<>();
        /** uid → time of the last heartbeat, ms. */
        final Map<Long, Long> heartbeats = new HashMap<>();
        /** The owner's settings: whether fans hear of the room's start, and the mic mode. */
        int notify;
        int mode;
        String topic = "";
        String label = "";
        int custom;
        /** Fans told of the room (who, time ms), at most once each cooldown. */
        static final long NOTIFY_COOLDOWN = 60000;
        final List<long[]> notices = new ArrayList<>();
        /** The quiz: its step (0..3), the question asked (index into QUIZ) and each user's answer. */
        int quizStage;
        int quizIndex;
        final Map<Long, Integer> quizAnswers = new HashMap<>();
        /** Each player's answers of this round, in order (1..4 each). */
        final Map<Long, String> quizPicks = new LinkedHashMap<>();
        /** The bear room's games (mode 1): lemons picked, the love bar (0..100) and who answered this small love. */
        static final int LOVE_STEP = 20;
        static final int LOVE_TIME = 180;
        int lemons;
        int love;
        /** A host room (if_blind), as the operators make one: its host on the host mic (0 none) and its queue for the seats. */
        boolean hostRoom;
        long host;
        final List<Long> queue = new ArrayList<>();
        /** When the running small-love countdown ends, ms (0 none), and whether a round runs (seat 1 taken). */
        long loveUntil;
        boolean loveOn;
        /** Seat 1 of the bear room: 0 open, 1 boys, 2 girls, 3 the owner's friends only; and whether the operators closed its voice. */
        int mikeType;
        boolean voiceClosed;
        /** The room's background picture as the operators set it, and the owner's last billiards draw (game 6). */
        String background = "";
        /** Until when the staff closed the room (封房间), ms; Long.MAX_VALUE for ever, 0 open. */
        long closedUntil;
        int gameId;
        int gameValue;
        /** Seated players' billiards draws (uid → value), who mutes their own mic, who was just brought up (pulled_up). */
        final Map<Long, Integer> games = new HashMap<>();
        final Set<Long> muted = new HashSet<>();
        long pulledUp;
        /** The medal and billiards switch (game_switch) the operators give the room. */
        String medal = "";
        boolean gameSwitch;
        final Set<Long> loveClicks = new HashSet<>();
        /** The room's sponsor (冠名) as the operators name one, 0 none. */
        long patron;
        /** The member who streams the room to its stream address (推流), as the operators name one, 0 none. */
        long pusher;

        Room(long id, String title, int tagId) {
            this.id = id;
            this.title = title;
            this.tagId = tagId;
        }

        /** The seat number (1..8) the user is on, 0 for none. */
        int seatOf(long uid) {
            for (int i = 0; i < seats.length; i++) {
                if (seats[i] == uid) {
                    return i + 1;
                }
            }
            return 0;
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
        /** How many of it each user may give without gold. */
        final int free;
        /** Its picture, served under files/. */
        String url = "";
        /** Its big effect, an SVGA movie served under files/, or none. */
        String effect = "";

        Gift(int id, String name, int price, int free) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.free = free;
        }
    }

    /**
     * What the shop sells (kind 0 an entrance effect, 1 a headgear), a profile background (2) or a
     * pretty number (3, its id the number) that the operators grant.
     */
    static final class Item {
        static final int EFFECT = 0;
        static final int HEADGEAR = 1;
        static final int BACKGROUND = 2;
        static final int PRETTY = 3;

        final int id;
        final int kind;
        final String name;
        final int gold;
        final int days;
        /** The charm level a background needs. */
        final int charmLevel;
        final String url;

        Item(int id, int kind, String name, int gold, int days, int charmLevel, String url) {
            this.id = id;
            this.kind = kind;
            this.name = name;
            this.gold = gold;
            this.days = days;
            this.charmLevel = charmLevel;
            this.url = url;
        }
    }

    /** A bought item in a user's backpack, until its time is up; one of each kind in use. */
    static final class Owned {
        final Item item;
        long until;
        boolean inUse;
        boolean seen;

        Owned(Item item, long until) {
            this.item = item;
            this.until = until;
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

    /** A treasure box: its price in gold and the gifts (ids) it may hold. */
    static final class Box {
        final int id;
        final String name;
        final int price;
        final int[] prizes;
        /** Its picture, served under files/. */
        String url = "";

        Box(int id, String name, int price, int... prizes) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.prizes = prizes;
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
    /** The room quiz's questions: the title and four answers. */
    static final String[][] QUIZ = {{"第一次约会去哪里？", "看电影", "吃火锅", "逛公园", "打游戏"},
            {"最喜欢的季节？", "春天", "夏天", "秋天", "冬天"}, {"周末怎么过？", "睡懒觉", "运动", "旅行", "追剧"}};

    private final SecureRandom random = new SecureRandom();
    private long nextUid = 100001;
    private long nextId = 1;
    private long lastStamp;

    final Map<Long, Account> accounts = new LinkedHashMap<>();
    /** The QQ, WeChat and Weibo accounts their open APIs know, by openid or uid: nickname, head, sex. */
    final Map<String, JsonObject> platformAccounts = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    final Map<Long, Room> rooms = new LinkedHashMap<>();
    /** uid → (followed uid → since, ms). */
    private final Map<Long, Map<Long, Long>> follows = new HashMap<>();
    /** uid → (blocked uid → since, ms). */
    private final Map<Long, Map<Long, Long>> blacks = new HashMap<>();
    /** Reports on users, as they came in: uid (who reports), owner (who is reported), the body. */
    final List<JsonObject> userReports = new ArrayList<>();
    /** The shop's goods and the profile backgrounds. */
    final List<Item> items = new ArrayList<>();
    /** uid → what the user bought. */
    final Map<Long, List<Owned>> backpacks = new HashMap<>();
    /** Invited uid → the uid whose share link they registered through (from_id), and when. */
    final Map<Long, Long> invitedBy = new LinkedHashMap<>();
    final Map<Long, Long> invitedAt = new HashMap<>();
    final List<Gift> gifts = new ArrayList<>();
    /** Every gift sent, oldest first. */
    final List<Sent> sent = new ArrayList<>();
    final List<Box> boxes = new ArrayList<>();
    /** The recharge items (PayListItemClass: id, name, price in fen, note …). */
    final List<JsonObject> products = new ArrayList<>();
    /** The orders made for them (order_id, uid, item_id, pay_type 1 Alipay or 2 WeChat); none is paid. */
    final List<JsonObject> orders = new ArrayList<>();
    /** The withdraw amounts the operators set (id, point it costs, money in fen), and the requests kept. */
    final List<JsonObject> withdrawProducts = new ArrayList<>();
    final List<JsonObject> withdrawals = new ArrayList<>();
    /** The home banners (BannerGsonInfo: pic, jump). */
    final List<JsonObject> banners = new ArrayList<>();
    /** The rooms' activity banners (LiveActivityListInfo: img_url, web_*), and when the gifts last changed (gift_list tms). */
    final List<JsonObject> roomBanners = new ArrayList<>();
    long giftTms = System.currentTimeMillis();
    /** The popup recommends (BannerGsonInfo with its tms), oldest first. */
    final List<JsonObject> popups = new ArrayList<>();
    /** The customer-service setting id the profiles carry ("xiaoneng"); "" for none. */
    String serviceSettingId = "";
    /** The activity notice that every room shows on entry (live/system_msg), as the operators set it. */
    String activityNotice = "";
    /** The effect that plays when one of the wealth board's first three enters a room (3902 type 9). */
    String rankEffect = "";
    /** The launcher's ad (pic, second, tms: shown until, jump), null for none. */
    JsonObject openAd;
    /** Short link code → the long url it stands for. */
    final Map<String, String> shortLinks = new HashMap<>();
    final Deque<JsonObject> square = new ArrayDeque<>();
    /** The reasons the staff's dialog offers (live/quick_notice), by operation: 0 警告, 1 封号, 2 封房间, 5 全平台禁言. */
    final Map<Integer, List<String>> quickNotices = new HashMap<>();
    /** Receiver uid → messages sent to it and not acknowledged yet, by id. */
    private final Map<Long, Map<Long, Message>> unacked = new HashMap<>();
    /** Id of an offline batch → ids of the messages it carried. */
    private final Map<Long, List<Long>> batches = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** uid → TCP auths (1101) taken, and heartbeats (1001) heard. */
    final Map<Long, Integer> tcpAuths = new HashMap<>();
    final Map<Long, Integer> heartbeats = new HashMap<>();
    /** The newest version on offer (name, title, description, force, url), or null. */
    JsonObject version;
    /** What the app reported, in order: each body, with its path under app/ as "report". */
    final List<JsonObject> reports = new ArrayList<>();

    BackendState() {
        gifts.add(new Gift(1, "玫瑰", 1, 0));
        gifts.add(new Gift(2, "棒棒糖", 10, 5));
        gifts.add(new Gift(3, "跑车", 100, 0));
        boxes.add(new Box(1, "铜宝箱", 10, 1, 2));
        boxes.add(new Box(2, "金宝箱", 100, 2, 3));
        products.add(Json.obj("id", 1, "name", "60金币", "icon", "", "price", 600, "note", "", "order", 1));
        products.add(Json.obj("id", 2, "name", "300金币", "icon", "", "price", 3000, "note", "热门", "order", 2));
        quickNotices.put(0, java.util.Arrays.asList("请文明聊天，勿发布不当言论", "请勿在房间内发布广告"));
        quickNotices.put(1, java.util.Arrays.asList("发布色情内容", "冒充官方人员"));
        quickNotices.put(2, java.util.Arrays.asList("房间内容违规", "房间标题违规"));
        quickNotices.put(5, java.util.Arrays.asList("辱骂他人", "刷屏"));
        products.add(Json.obj("id", 3, "name", "980金币", "icon", "", "price", 9800, "note", "", "order", 3));
    }

    int random(int bound) {
        return random.nextInt(bound);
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

    /** The account that signs in with the platform account id (openid or uid), or null. */
    Account byPlatformId(String id) {
        for (Account account : accounts.values()) {
            if (!id.isEmpty() && id.equals(account.platformId)) {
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

    void dropSessionsOf(long uid) {
        sessions.values().removeIf(owner -> owner == uid);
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

    // ---------- shop, backpack and backgrounds ----------

    Item item(int kind, long id) {
        for (Item item : items) {
            if (item.kind == kind && item.id == id) {
                return item;
            }
        }
        return null;
    }

    List<Owned> backpackOf(long uid) {
        return backpacks.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** The user's item of the kind in use and still in time, or null. */
    Owned inUse(long uid, int kind) {
        for (Owned owned : backpackOf(uid)) {
            if (owned.item.kind == kind && owned.inUse && owned.until > System.currentTimeMillis()) {
                return owned;
            }
        }
        return null;
    }

    /** The pretty number the user has in use, 0 for none (the app shows the uid then). */
    long suid(long uid) {
        Owned pretty = inUse(uid, Item.PRETTY);
        return pretty == null ? 0 : pretty.item.id;
    }

    /** Whether the backpack holds an item the user has not looked at yet (the red dot on 背包). */
    boolean bagNew(long uid) {
        return backpackOf(uid).stream().anyMatch(owned -> !owned.seen);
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

    /** How many of the gift the user may still give without gold. */
    long freeLeft(Account user, Gift gift) {
        return Math.max(0, gift.free - user.freeGiven.getOrDefault(gift.id, 0L));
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
