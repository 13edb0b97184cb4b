/*
 * Part of the stand-in for the customer-service SDK's servers (cn.xiaoneng), which are not part of
 * this project: what those servers hold and compute, in memory. A site (enterprise) has reception
 * groups (templates, the app's setting ids) each served by its agents, who take at most
 * chatsPerAgent chats at once (a group's visitors wait in its queue while all are busy), a list of
 * questions for the input guide and the cards of its magic box. Visitors get an ntid and tokens; the IM side keeps
 * each visitor's session and a numbered queue of what was sent to them (pulled by version);
 * conversations keep both sides' messages for the conversation storage, and the visitor's one
 * evaluation, chosen from the group's options. Uploaded files are kept by name. The agent's side comes
 * from outside through XnServer's /agent/ paths; the visitor's through IM (see visitorMessage).
 */
package stubs.xnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class XnDesk {

    /** Sends one IM frame to a visitor's session topic; null session: nobody online. */
    interface Link {
        void push(String appkey, String userid, String sessionid, Frame frame);
    }

    /** One thing sent to a visitor: a document (type 6, a business message) or a receipt (type 5). */
    static final class Frame {
        final int type;
        final String messageid;
        final String content;
        final long versionid;

        Frame(int type, String messageid, String content, long versionid) {
            this.type = type;
            this.messageid = messageid;
            this.content = content;
            this.versionid = versionid;
        }
    }

    /** An agent: id and name. */
    static final class Agent {
        final String id;
        final String name;

        Agent(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** The name of the agent's picture, which the desk serves under files/. */
        String icon() {
            return "agent-" + id + ".png";
        }
    }

    static final class Template {
        final String id;
        final String name;
        /** The group's agents, the first preferred when several are free. */
        final List<Agent> agents = new ArrayList<>();
        /** The visitors waiting for an agent, in the order they came. */
        final List<Visitor> queue = new ArrayList<>();
        /** The visitor is asked to evaluate before closing the window. */
        final boolean enforceEvaluation;
        /** The evaluation options: {"name", "value"}, the best first. */
        final JsonArray options = new JsonArray();

        Template(String id, String name, boolean enforceEvaluation, String... options) {
            this.id = id;
            this.name = name;
            this.enforceEvaluation = enforceEvaluation;
            for (int i = 0; i < options.length; i++) {
                this.options.add(Jsons.obj("name", options[i], "value", options.length - i));
            }
        }
    }

    static final class Visitor {
        final String ntid;
        final String siteid;
        final String loginid;
        final String name;
        String sessionid;
        String appkey;
        long version;
        /** When the visitor joined a queue. */
        long queuedAt;
        final List<Frame> sent = new ArrayList<>();

        Visitor(String ntid, String siteid, String loginid, String name) {
            this.ntid = ntid;
            this.siteid = siteid;
            this.loginid = loginid;
            this.name = name;
        }
    }

    static final class Conversation {
        final String converid;
        final Template template;
        final Visitor visitor;
        /** The agent who serves it now, and the one it is being transferred to (null: none). */
        Agent agent;
        Agent transferTo;
        boolean open = true;
        final List<JsonObject> messages = new ArrayList<>();
        final List<String> video = new ArrayList<>();
        /** Each transfer, "from → to" or "→ target 失败"; the pages the agents pushed; the hot button's text. */
        final List<String> transfers = new ArrayList<>();
        final List<String> pages = new ArrayList<>();
        String hot = "";
        /** The visitor's evaluation: value, name, suggestion, evaluatetime; null before it. */
        JsonObject evaluation;

        Conversation(String converid, Template template, Visitor visitor, Agent agent) {
            this.converid = converid;
            this.template = template;
            this.visitor = visitor;
            this.agent = agent;
        }
    }

    final String siteId;
    final String siteName;
    final Map<String, Template> templates = new LinkedHashMap<>();
    final List<String> questions = new ArrayList<>();
    final Map<String, JsonObject> cards = new LinkedHashMap<>();
    final Map<String, Visitor> visitors = new LinkedHashMap<>();
    final List<String> tokens = new ArrayList<>();
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final List<String> trails = new ArrayList<>();
    /** Uploaded files by the name they are kept under. */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    /** What happened on the IM side, in order: "online ntid", "offline ntid", "magicbox cmtid ntid". */
    final List<String> log = new ArrayList<>();
    /** How many chats an agent takes at once (the operators' setting). */
    int chatsPerAgent = 5;
    /** The address the files are served under ("http://host:port/files/"). */
    String filesUrl = "";
    private final Link link;
    private long seq;

    XnDesk(String siteId, String siteName, Link link) {
        this.siteId = siteId;
        this.siteName = siteName;
        this.link = link;
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    // ---------- accounts ----------

    /** The ntid of a login id on this site (the same one each time), made on first ask. */
    Visitor ntid(String loginid, String username) {
        for (Visitor v : visitors.values()) {
            if (v.loginid.equals(loginid)) {
                return v;
            }
        }
        String ntid = nextId("visitor");
        Visitor v = new Visitor(ntid, siteId, loginid, username == null || username.isEmpty() ? "访客" + seq : username);
        visitors.put(ntid, v);
        return v;
    }

    String newToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    // ---------- IM ----------

    /** A handshake: accepted for a known visitor of this site with a token it was given. */
    boolean handshake(String appkey, String userid, String sessionid, String token) {
        Visitor v = visitors.get(userid);
        if (v == null || !siteId.equals(appkey) || !tokens.contains(token)) {
            return false;
        }
        v.sessionid = sessionid;
        v.appkey = appkey;
        log.add("online " + userid);
        return true;
    }

    void disconnect(String userid, String sessionid) {
        Visitor v = visitors.get(userid);
        if (v != null && sessionid.equals(v.sessionid)) {
            v.sessionid = null;
            log.add("offline " + userid);
        }
    }

    long version(String userid) {
        Visitor v = visitors.get(userid);
        return v == null ? 0 : v.version;
    }

    /** The frames of a visitor from version on. */
    List<Frame> pull(String userid, long from) {
        List<Frame> frames = new ArrayList<>();
        Visitor v = visitors.get(userid);
        if (v != null) {
            for (Frame f : v.sent) {
                if (f.versionid >= from) {
                    frames.add(f);
                }
            }
        }
        return frames;
    }

    private void send(Visitor v, int type, String messageid, String content) {
        Frame frame = new Frame(type, messageid, content, ++v.version);
        v.sent.add(frame);
        if (v.sessionid != null) {
            link.push(v.appkey, v.ntid, v.sessionid, frame);
        }
    }

    /** A business message to a visitor: {"method", "siteid", "params"}. */
    private void notify(Visitor v, String method, JsonObject params) {
        JsonObject body = new JsonObject();
        body.addProperty("method", method);
        body.addProperty("siteid", siteId);
        body.add("params", params);
        send(v, 6, nextId("srv"), body.toString());
    }

    /**
     * A document a visitor sent (type 6, content {"method", "templateid", "converid", "userid",
     * "params"}); answered with a receipt for its message id, once per id.
     */
    void visitorMessage(String userid, String messageid, String content) {
        Visitor v = visitors.get(userid);
        if (v == null) {
            return;
        }
        for (Frame f : v.sent) {
            if (f.type == 5 && f.content.equals(messageid)) {
                return;
            }
        }
        send(v, 5, nextId("ack"), messageid);
        JsonObject body = Jsons.parse(content);
        String method = Jsons.str(body, "method");
        JsonObject params = body.has("params") && body.get("params").isJsonObject()
                ? body.getAsJsonObject("params") : new JsonObject();
        if ("remoteRequestWaiter".equals(method)) {
            requestWaiter(v, Jsons.str(params, "templateid"));
        } else if ("remoteSendMessage".equals(method)) {
            Conversation c = conversations.get(Jsons.str(params, "converid"));
            if (c != null && c.visitor == v) {
                c.messages.add(params);
            }
        } else if ("remoteVideoChat".equals(method)) {
            Conversation c = conversations.get(Jsons.str(body, "converid"));
            if (c != null && c.visitor == v) {
                c.video.add(Jsons.str(params, "action"));
            }
        } else if ("remoteEvaluate".equals(method)) {
            evaluate(v, conversations.get(Jsons.str(body, "converid")), params);
        } else if ("remoteExitQueue".equals(method)) {
            exitQueue(v, templates.get(Jsons.str(body, "templateid")));
        }
    }

    /**
     * The visitor's evaluation of a conversation: kept once, with one of its group's option
     * values; answered remoteNotifyEvaluated, result 0, or 1 with the reason it is refused.
     */
    private void evaluate(Visitor v, Conversation c, JsonObject params) {
        String reason = null;
        if (c == null || c.visitor != v) {
            reason = "没有这个会话";
        } else if (c.evaluation != null) {
            reason = "该会话已评价";
        } else {
            reason = "评价选项无效";
            for (int i = 0; i < c.template.options.size(); i++) {
                JsonObject o = c.template.options.get(i).getAsJsonObject();
                if (Jsons.str(o, "value").equals(Jsons.str(params, "value")) && Jsons.str(o, "name").equals(Jsons.str(params, "name"))) {
                    reason = null;
                }
            }
        }
        long now = System.currentTimeMillis();
        if (reason == null) {
            c.evaluation = Jsons.obj("value", params.get("value").getAsInt(), "name", Jsons.str(params, "name"),
                    "suggestion", Jsons.str(params, "suggestion"), "evaluatetime", now);
        }
        notify(v, "remoteNotifyEvaluated", Jsons.obj("converid", c == null ? "" : c.converid,
                "result", reason == null ? 0 : 1, "reason", reason, "evaluatetime", now));
    }

    /**
     * The open conversation of the visitor in this group; else a new one with the group's least
     * busy agent who is not full, unless others wait before; else the visitor waits in the queue.
     */
    private void requestWaiter(Visitor v, String templateid) {
        Template t = templates.get(templateid);
        if (t == null) {
            notify(v, "remoteNotifyLeaveMsg", new JsonObject());
            return;
        }
        Conversation open = null;
        for (Conversation c : conversations.values()) {
            if (c.visitor == v && c.template == t && c.open) {
                open = c;
            }
        }
        if (open != null) {
            notify(v, "remoteNotifyConversation", conversationParams(open, 1, 0));
            return;
        }
        Agent free = freeAgent(t);
        if (!t.queue.contains(v) && free != null && t.queue.isEmpty()) {
            connect(v, t, free);
            return;
        }
        if (!t.queue.contains(v)) {
            v.queuedAt = System.currentTimeMillis();
            t.queue.add(v);
        }
        notifyQueue(t, v);
    }

    private void connect(Visitor v, Template t, Agent agent) {
        Conversation c = new Conversation(t.id + "_" + nextId("c"), t, v, agent);
        conversations.put(c.converid, c);
        notify(v, "remoteNotifyConversation", conversationParams(c, 1, 1));
    }

    /** The open chats of an agent. */
    private int load(Agent a) {
        int n = 0;
        for (Conversation c : conversations.values()) {
            n += c.open && c.agent == a ? 1 : 0;
        }
        return n;
    }

    /** The agent of the group with the fewest open chats, below chatsPerAgent; null: all are busy. */
    private Agent freeAgent(Template t) {
        Agent free = null;
        for (Agent a : t.agents) {
            if (load(a) < chatsPerAgent && (free == null || load(a) < load(free))) {
                free = a;
            }
        }
        return free;
    }

    /** Where the visitor stands: index, the visitors before; the title names the group. */
    private void notifyQueue(Template t, Visitor v) {
        notify(v, "remoteNotifyQueue", Jsons.obj("queueid", t.id, "index", t.queue.indexOf(v), "isgiveup", 1,
                "waittime", (System.currentTimeMillis() - v.queuedAt) / 1000, "kfname", t.name,
                "queuetip", t.name + "的客服都在忙，请耐心等待"));
    }

    /**
     * Connects the first visitors of the queue while an agent is free (they are told they no longer
     * wait, then of the chat) and tells the others where they now stand.
     */
    private void moveQueue(Template t) {
        Agent free;
        while (!t.queue.isEmpty() && (free = freeAgent(t)) != null) {
            Visitor v = t.queue.remove(0);
            notify(v, "remoteNotifyVisitorStatus", Jsons.obj("status", 0));
            connect(v, t, free);
        }
        for (Visitor v : t.queue) {
            notifyQueue(t, v);
        }
    }

    /** The visitor gives up waiting: out of the queue, told so; those behind move up. */
    private void exitQueue(Visitor v, Template t) {
        if (t != null && t.queue.remove(v)) {
            log.add("exitqueue " + v.ntid);
            notify(v, "remoteNotifyQueueExit", new JsonObject());
            moveQueue(t);
        }
    }

    private JsonObject conversationParams(Conversation c, int chatstatus, int newconver) {
        JsonObject p = new JsonObject();
        p.addProperty("converid", c.converid);
        p.addProperty("chatstatus", chatstatus);
        p.addProperty("newconver", newconver);
        p.addProperty("waiterid", c.agent.id);
        p.addProperty("waitername", c.agent.name);
        p.addProperty("waitericon", filesUrl + c.agent.icon());
        p.addProperty("templatename", c.template.name);
        p.addProperty("waitertype", 1);
        p.addProperty("evaluated", c.evaluation == null ? 0 : 1);
        p.addProperty("initiative_evaluate", 1);
        p.addProperty("enforcement_evaluate", c.template.enforceEvaluation ? 1 : 0);
        return p;
    }

    // ---------- the agent ----------

    /**
     * The agent answers in an open conversation: msgtype 11 text (plain or rich-text JSON), or 15
     * a magic-box card ({"params": {"xn_cmtid": …}}); a repeated messageid is the same message.
     */
    JsonObject reply(JsonObject req) {
        Conversation c = openConversation(req);
        JsonObject m = new JsonObject();
        m.addProperty("converid", c.converid);
        m.addProperty("messageid", req.has("messageid") ? Jsons.str(req, "messageid") : nextId("m"));
        m.addProperty("createat", System.currentTimeMillis());
        m.addProperty("msgtype", req.has("msgtype") ? req.get("msgtype").getAsInt() : 11);
        m.addProperty("message", Jsons.str(req, "message"));
        m.addProperty("userid", c.agent.id);
        m.addProperty("username", c.agent.name);
        m.addProperty("usertype", 1);
        if (req.has("params")) {
            m.add("params", req.get("params"));
        }
        c.messages.add(m);
        notify(c.visitor, "remoteNotifySendMessage", m);
        return m;
    }

    /** The agent ends the conversation: the visitor's window shows the agent as closed; the queue moves. */
    void end(JsonObject req) {
        Conversation c = openConversation(req);
        c.open = false;
        notify(c.visitor, "remoteNotifyConversation", conversationParams(c, 2, 0));
        moveQueue(c.template);
    }

    /**
     * The agent transfers the chat to another agent of the group ("target", an agent id): the
     * visitor is told whom to, and the target then accepts it (accept). Another group's agent, an
     * unknown one or one who is full is refused at once (tip 0).
     */
    void transfer(JsonObject req) {
        Conversation c = openConversation(req);
        String target = Jsons.str(req, "target");
        String taskid = nextId("t");
        for (Agent a : c.template.agents) {
            if (a.id.equals(target) && a != c.agent && load(a) < chatsPerAgent) {
                c.transferTo = a;
                notify(c.visitor, "remoteNotifyTransfer", Jsons.obj("targetname", a.name, "tip", 1, "taskid", taskid));
                return;
            }
        }
        c.transfers.add("→ " + target + " 失败");
        notify(c.visitor, "remoteNotifyTransferResult", Jsons.obj("tip", 0, "taskid", taskid));
    }

    /** The target of a transfer takes the chat: the visitor is told (tip 1) and sees the new agent. */
    void acceptTransfer(JsonObject req) {
        Conversation c = openConversation(req);
        if (c.transferTo == null) {
            throw new IllegalArgumentException("no transfer of " + c.converid);
        }
        c.transfers.add(c.agent.name + " → " + c.transferTo.name);
        c.agent = c.transferTo;
        c.transferTo = null;
        notify(c.visitor, "remoteNotifyTransferResult", Jsons.obj("tip", 1, "taskid", nextId("t")));
        notify(c.visitor, "remoteNotifyConversation", conversationParams(c, 1, 0));
    }

    /** The agent opens a page ("url") on the visitor's device, in the chat's popup when "pop" is 1. */
    void openPage(JsonObject req) {
        Conversation c = openConversation(req);
        c.pages.add(Jsons.str(req, "url"));
        notify(c.visitor, "remoteNotifyOpenPage", Jsons.obj("url", Jsons.str(req, "url"), "pop", req.has("pop") ? req.get("pop").getAsInt() : 0));
    }

    /** The agent sets the visitor's hot button ("text"; empty hides it); a tap sends the text. */
    void hotButton(JsonObject req) {
        Conversation c = openConversation(req);
        c.hot = Jsons.str(req, "text");
        notify(c.visitor, "remoteNotifyHyperMedia", Jsons.obj("mediatype", "text", "mediacontent", c.hot));
    }

    /** The agent's side of a video chat: "invite", "result" (connected) or "leave". */
    void video(JsonObject req) {
        Conversation c = openConversation(req);
        String action = Jsons.str(req, "action");
        c.video.add("agent " + action);
        JsonObject p = new JsonObject();
        p.addProperty("action", action);
        p.addProperty("taskid", c.converid);
        p.addProperty("reason", 1);
        p.addProperty("userid", c.agent.id);
        notify(c.visitor, "remoteNotifyVideoChat", p);
    }

    /** The agent invites the visitor to evaluate the conversation. */
    void inviteEvaluation(JsonObject req) {
        Conversation c = openConversation(req);
        notify(c.visitor, "remoteNotifyInviteEvaluate", Jsons.obj("converid", c.converid));
    }

    private Conversation openConversation(JsonObject req) {
        Conversation c = conversations.get(Jsons.str(req, "converid"));
        if (c == null || !c.open) {
            throw new IllegalArgumentException("no open conversation " + Jsons.str(req, "converid"));
        }
        return c;
    }

    // ---------- HTTP services ----------

    /** The questions holding the keyword, for the input guide. */
    JsonArray guide(String keyword) {
        JsonArray list = new JsonArray();
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        for (String q : questions) {
            if (!key.isEmpty() && q.toLowerCase(Locale.ROOT).contains(key)) {
                JsonObject item = new JsonObject();
                item.addProperty("question", q);
                item.addProperty("question_id", String.valueOf(questions.indexOf(q) + 1));
                list.add(item);
            }
        }
        return list;
    }

    /** The page of a magic-box card for a visitor; null for an unknown card. */
    String magicbox(String cmtid, String ntid) {
        JsonObject card = cards.get(cmtid);
        if (card == null) {
            return null;
        }
        log.add("magicbox " + cmtid + " " + ntid);
        return "<html><head><title>" + Jsons.str(card, "title") + "</title></head><body><p>"
                + Jsons.str(card, "body") + "</p></body></html>";
    }

    /** The last count conversation ids of a visitor, newest first. */
    List<String> conversationsOf(String ntid, int count) {
        List<String> ids = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (c.visitor.ntid.equals(ntid)) {
                ids.add(0, c.converid);
            }
        }
        return ids.subList(0, Math.min(count, ids.size()));
    }

    /** Both sides' messages of a conversation, page by page (page 1 first), oldest first. */
    JsonArray messages(String converid, int page, int perPage) {
        JsonArray list = new JsonArray();
        Conversation c = conversations.get(converid);
        if (c != null) {
            for (int i = Math.max(0, (page - 1) * perPage); i < Math.min(c.messages.size(), page * perPage); i++) {
                list.add(c.messages.get(i));
            }
        }
        return list;
    }
}
