/*
 * Holds the live-room session as one lazily created shared instance: the current room id, the
 * user's role, room state, feature switches and one slot per UI listener. Its request methods
 * build a URL through RemoteApi, usually from the room id and the logged-in uid, run it through
 * ApiClient and turn the JSON reply into result objects; on failure most return null or false.
 * Several calls also update shared statics: UserSession.loginMode from "gold", and audio settings
 * in LiveAudioManager and LiveSdk. Entering a room runs loadRoomConfig, an optional
 * submitPassword, then fetchRoomDetail; leaving goes through setRoomFlag.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qk.butterfly.MyApplication;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.BoxClassInfo;
import com.qk.butterfly.gson.LiveActivityListInfo;
import com.qk.butterfly.gson.LiveBlindJoidInfo;
import com.qk.butterfly.gson.LiveBoxsInfo;
import com.qk.butterfly.gson.LiveOnlineUserInfo;
import com.qk.butterfly.gson.LiveRankInfo;
import com.qk.butterfly.gson.NotifyListInfo;
import com.qk.butterfly.gson.PublicSquareInfo;
import com.qk.butterfly.module.live.room.LiveModeViewFun;
import com.qk.butterfly.module.live.room.LiveRoomActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomManager extends ManagedBase {
  /**
   * Set from cp_click by fetchCpClickState; stays false until that runs.
   */
  public boolean cpClicked;
  /**
   * Refreshed from is_update only by fetchGiftList calls made with flag 0.
   */
  public boolean isUpdate;
  /**
   * Taken from is_pwd each time loadRoomConfig succeeds.
   */
  public boolean hasPassword;
  public GameStartListener gameStartListener;
  /**
   * Room currently held. Most requests send it, isInRoom treats any value above zero as being
   * inside a room, and isSelfRoom compares it with the logged-in uid.
   */
  public long roomId;
  public MessageListener messageListener = null;
  public ModeListener modeListener;
  public MicListener micListener;
  public ConnectListener connectListener;
  public RoomRefreshListener roomRefreshListener;
  /**
   * Overwritten from the role field by each successful fetchRoomDetail and reset to 0 by clean; a
   * value of 3 makes isAdmin return true.
   */
  public int role;
  public UserRemovedListener userRemovedListener;
  public CloseListener closeListener;
  public ShutdownListener shutdownListener;
  public UserAddedListener userAddedListener;
  /**
   * Timestamp sent with every gift list request. It starts at 0 and is replaced from tms only when
   * fetchGiftList runs with flag 0.
   */
  public long updateTms = 0;
  public ResetListener resetListener = null;
  /**
   * Taken from festival_switch by loadRoomConfig.
   */
  public int festivalSwitch;
  public LiveCallback roomListener;
  public BlindListener blindListener;
  public StateListener stateListener = null;
  /**
   * Set to 0 by clean, forced to 1 by onRoomEvent and otherwise changed through updateState.
   */
  public int roomState;
  public RefreshListener refreshListener;
  public SeatActionListener seatActionListener = null;
  /**
   * 房主 uid：直播间页面在房间信息首次载入时填写，已有值时保留。
   */
  public long ownerUid;
  /**
   * 分礼物消息（2011）的接收者，未设置时不通知。
   */
  public SplitListener splitListener;
  private static LiveRoomManager instance;
  /**
   * Copied from game_switch by fetchRoomDetail. getEmojiList adds the billiards entry only when it
   * is 1, so before any room detail loads (value 0) that entry is absent.
   */
  private int gameSwitch;

  /**
   * Creates the shared instance on first use; synchronized so two threads calling at once cannot
   * each create one.
   */
  public synchronized static LiveRoomManager getInstance() {
    if (instance == null) {
      instance = new LiveRoomManager();
    }
    return instance;
  }

  @Override
  public void clean() {
    roomListener = null;
    roomState = 0;
    role = 0;
  }

  public void setStateListener(StateListener stateListener) {
    this.stateListener = stateListener;
  }

  public void setMessageListener(MessageListener messageListener) {
    this.messageListener = messageListener;
  }

  public void setSeatActionListener(SeatActionListener seatActionListener) {
    this.seatActionListener = seatActionListener;
  }

  public void setConnectListener(ConnectListener connectListener) {
    this.connectListener = connectListener;
  }

  public void setResetListener(ResetListener resetListener) {
    this.resetListener = resetListener;
  }

  public void setUserRemovedListener(UserRemovedListener userRemovedListener) {
    this.userRemovedListener = userRemovedListener;
  }

  public void setUserAddedListener(UserAddedListener userAddedListener) {
    this.userAddedListener = userAddedListener;
  }

  public void setRefreshListener(RefreshListener refreshListener) {
    this.refreshListener = refreshListener;
  }

  public void setCloseListener(CloseListener closeListener) {
    this.closeListener = closeListener;
  }

  public boolean isInRoom() {
    return roomId > 0;
  }

  /**
   * Room ids share the uid space: a room whose id equals the logged-in uid is the user's own.
   * fetchRoomDetail relies on the same rule when it sets ownerUid to the room id.
   */
  public boolean isSelfRoom() {
    return roomId == UserSession.getUid();
  }

  public void setModeListener(ModeListener modeListener) {
    this.modeListener = modeListener;
  }

  public void setMicListener(MicListener micListener) {
    this.micListener = micListener;
  }

  public void setGameStartListener(GameStartListener gameStartListener) {
    this.gameStartListener = gameStartListener;
  }

  public void setBlindListener(BlindListener blindListener) {
    this.blindListener = blindListener;
  }

  public void setRoomRefreshListener(RoomRefreshListener roomRefreshListener) {
    this.roomRefreshListener = roomRefreshListener;
  }

  public void setShutdownListener(ShutdownListener shutdownListener) {
    this.shutdownListener = shutdownListener;
  }

  public boolean isAdmin() {
    return role == 3;
  }

  /**
   * For each open LiveRoomActivity, queues an exit request for the current room through TaskRunner
   * and clears that activity's room message. With no room (id 0 or below) only the message is
   * cleared. Two open room activities would queue two exit requests for the same room.
   */
  public void leaveRoomActivities() {
    if (MyApplication.activities != null) {
      for (Activity activity1 : MyApplication.activities) {
        if (activity1 != null && activity1 instanceof LiveRoomActivity) {
          // The id is copied into a final local, so the queued task exits the room that was
          // current when it was queued, even if the field changes first.
          final long roomId1 = roomId;
          if (roomId1 > 0) {
            TaskRunner.executeTimed(new Runnable() {
              @Override
              public void run() {
                setRoomFlag(roomId1, false);
              }
            });
          }
          ((LiveRoomActivity) activity1).showRoomMessage(null);
        }
      }
    }
  }

  public void setRoomListener(LiveCallback roomListener) {
    this.roomListener = roomListener;
  }

  /**
   * Marks the room as active (state 1) before forwarding, without calling onStatusChanged. A later
   * updateState(1) therefore produces no callback.
   */
  public void onRoomEvent(long level, String message, String extra) {
    roomState = 1;
    if (roomListener != null) {
      roomListener.onRoomEvent(level, message, extra);
    }
  }

  /**
   * Notifies only on a real change. With roomState 1, updateState(1) does nothing, while
   * updateState(2) stores 2 and calls onStatusChanged(2). Without a room listener the new state is
   * still stored.
   */
  public void updateState(int value) {
    if (roomState != value) {
      roomState = value;
      if (roomListener != null) {
        roomListener.onStatusChanged(value);
      }
    }
  }

  /**
   * Each listener interface below has one matching field; the field holds a single receiver, so a
   * second set call replaces the first.
   */
  public interface ShutdownListener {
    void onShutdown();
  }

  public interface RoomRefreshListener {
    void onRoomRefresh();
  }

  public interface BlindListener {
    void onBlindChanged();
  }

  public interface GameStartListener {
    void onGameStart();
  }

  public interface MicListener {
    void onMicChanged();
  }

  public interface ModeListener {
    void onModeChanged();

  }

  public interface UserAddedListener {
    void onUserAdded(long id);
  }

  public interface CloseListener {
    void onClose();
  }

  public interface SeatActionListener {
    void onSeatAction(int seat, int action, int value, int from);
  }

  public interface StateListener {
    void onStateChanged(int value);
  }

  public interface MessageListener {
    void onMessage(long from, String msg);

    void onText(String text);
  }

  public interface RefreshListener {
    void onRefresh();
  }

  public interface UserRemovedListener {
    void onUserRemoved(long id);
  }

  public interface ResetListener {
    void onReset();
  }

  public interface SplitListener {
    void onGiftSplit(long uid, String name, String gift, int count);
  }

  public interface ConnectListener {
    void onConnect();
  }

  /**
   * Requests the list for the logged-in uid rather than the room id and turns each entry into a
   * KickedUser. An entry that fails to parse is skipped and the rest are kept. A reply without
   * "list" gives an empty result; null means the request check failed.
   */
  public ListResult<KickedUser> fetchRoomList() {
    String url = RemoteApi.getLiveManager(UserSession.getUid());
    ListResult<KickedUser> result = new ListResult<KickedUser>();
    if (ApiClient.checkResult(result, url, true)) {
      JSONArray list = result.getData().optJSONArray("list");
      if (list != null) {
        int len = list.length();
        for (int i = 0; i < len; i++) {
          try {
            JSONObject obj = list.getJSONObject(i);
            KickedUser user = new KickedUser();
            user.readJson(obj);
            result.add(user);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
      return result;
    }

    return null;
  }

  /**
   * Stores the pre-entry reply in static audio and push settings, which later calls read. The
   * channel name is the target uid as text: uid 12345 gives "12345". Returns false when the check
   * fails or a JSONException is thrown while reading push addresses; fields read before that point
   * keep their new values.
   */
  public boolean loadRoomConfig(long uid) {
    String url = RemoteApi.willEnterLive(uid, UserSession.getUid());
    BaseResult result = new BaseResult();
    if (ApiClient.checkResult(result, url, true)) {
      JSONObject data = result.getData();
      try {
        LiveAudioManager.appId = data.optString("appid");
        LiveAudioManager.uid = (int) UserSession.getUid();
        LiveAudioManager.channelKey = data.optString("sig");
        LiveAudioManager.audioProfile = data.optInt("audio_level");
        LiveAudioManager.channelName = String.valueOf(uid);
        hasPassword = data.optBoolean("is_pwd");
        festivalSwitch = data.optInt("festival_switch");
        LiveSdk.isPushing = data.optBoolean("push");

        // The push user list is replaced only when pushing is on and the reply holds at least one
        // address; otherwise the previous list stays.
        if (LiveSdk.isPushing) {
          JSONArray uids = data.optJSONArray("push_url_list");
          if (uids != null && uids.length() > 0) {
            LiveSdk.userIds = new ArrayList<String>();
            for (int i = 0; i < uids.length(); i++) {
              LiveSdk.userIds.add(uids.getString(i));
            }
          }
        }

        // This only ever sets isMuted to true; nothing in this method sets it back to false, so a
        // true value from an earlier room remains.
        if (data.optLong("push_uid") == UserSession.getUid()) {
          LiveSdk.isMuted = true;
        }
      } catch (JSONException e) {
        e.printStackTrace();
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Returns only whether the password request passed ApiClient's check.
   */
  public boolean submitPassword(long uid, String pwd) {
    String url = RemoteApi.livePwd(uid, UserSession.getUid(), pwd);
    return ApiClient.checkResult(url, true);
  }

  /**
   * Builds chat history from msg_history. Each item holds either a data_list of messages or a
   * single data message, and parsed messages with content are marked hidden. Returns null when the
   * request fails or the array is missing or empty, but an empty list when every item was skipped.
   */
  public List<ChatMessage2> fetchMessageHistory(long uid) {
    String url = RemoteApi.getLiveHistoryMsg(uid);
    BaseResult result = new BaseResult();
    if (ApiClient.checkResult(result, url, false)) {
      JSONObject json = result.getData();
      JSONArray array = json.optJSONArray("msg_history");
      if (array != null && array.length() > 0) {
        int count = array.length();
        List<ChatMessage2> list = new ArrayList<ChatMessage2>();
        for (int i = 0; i < count; i++) {
          try {
            // A JSONException anywhere in an item drops the rest of that item, including later
            // data_list messages, but keeps the messages already added and moves on to the next
            // item.
            JSONObject item = array.getJSONObject(i);
            if (item.has("data_list")) {
              JSONArray json2 = item.getJSONArray("data_list");
              for (int j = 0; j < json2.length(); j++) {
                ChatMessage2 msg = MessageManager.parseMessage(json2.getJSONObject(j), true);
                if (msg != null) {
                  // Here prepare runs before hidden is set; for single data entries hidden is set
                  // first.
                  msg.prepare();
                  if (msg.content != null) {
                    msg.hidden = true;
                  }

                  list.add(msg);
                }
              }
            }
            else if (item.has("data")) {
              ChatMessage2 msg = MessageManager.parseMessage(item.getJSONObject("data"), true);
              if (msg != null) {
                // Single "data" entries with type 6 and subType 6 are dropped; entries
                // inside "data_list" are not filtered this way.
                if (msg.content != null && msg.type == 6 && msg.subType == 6) {
                }
                else {
                  if (msg.content != null) {
                    msg.hidden = true;
                  }

                  msg.prepare();
                  list.add(msg);
                }
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        return list;
      }
    }
    return null;
  }

  /**
   * Loads the full room detail and also overwrites the role field. Returns the RoomInfo even when
   * the check fails, with no fields parsed into it. Returns null only when a required field
   * throws: role, wealth_level, charm_level, gold, anchor_name, anchor_head, anchor_online, count
   * and seat_list. Optional fields fall back to empty or zero.
   */
  public RoomInfo fetchRoomDetail(long roomId, String pwd, boolean needPwd, boolean showError) {
    String url = RemoteApi.enterLive(roomId, UserSession.getUid(), pwd, needPwd);
    RoomInfo info = new RoomInfo();
    if (ApiClient.checkResult(info, url, showError)) {
      try {
        JSONObject data = info.getData();
        info.title = data.optString("title");
        info.notice = data.optString("notice");
        info.coverUrl = data.optString("cover");
        info.role = data.getInt("role");
        role = data.getInt("role");
        info.suidType = data.optInt("suid_type");
        info.wealthLevel = data.getInt("wealth_level");
        info.charmLevel = data.getInt("charm_level");
        // The gold count goes into UserSession.loginMode; sendPaidAction, fetchStoreItems,
        // fetchBoxInfo and fetchGiftList refresh it the same way.
        UserSession.loginMode = data.getInt("gold");
        info.coming = data.optString("coming");
        info.displayUid = data.optLong("anchor_suid");
        info.ownerFrame = data.optString("anchor_decoration_url");
        // The owner uid is the room id itself.
        info.ownerUid = roomId;
        info.ownerName = data.getString("anchor_name");
        info.ownerHead = data.getString("anchor_head");
        info.gameValue = data.optInt("game");
        info.gameId = data.optLong("gid");
        info.bgUrl = data.optString("bg_url");
        info.popularity = data.optInt("point");
        info.tag = data.optString("tag");
        info.tagColor = data.optString("tag_color");
        info.tagId = data.optInt("tag_id");
        info.medal = data.optString("medal_url");
        info.banChat = data.optBoolean("ban_chat");
        info.gameSwitch = data.optInt("game_switch");
        gameSwitch = data.optInt("game_switch");
        if (data.has("svga")) {
          JSONObject svg = data.getJSONObject("svga");
          info.svgaUrl = svg.optString("svga_url");
          info.fillType = svg.optInt("fill_type");
        }

        // A room without its own cover shows the owner's head image instead.
        if (TextUtils.isEmpty(info.coverUrl)) {
          info.coverUrl = info.ownerHead;
        }

        info.ownerGender = data.optInt("anchor_gender");
        info.anchorOnline = data.getBoolean("anchor_online");
        info.onlineCount = data.getInt("count");
        info.sponsorName = data.optString("patron_name");
        info.richImage = data.optString("richest_head");
        info.mode = data.optInt("mode");
        info.roomType = data.optInt("room_type");
        info.label = data.optString("label");
        info.topic = data.optString("topic");
        info.custom = data.optInt("custom");
        info.bearSeatType = data.optInt("mike_type");
        info.loveProgress = data.optInt("big_love");
        info.loveStarted = data.optInt("small_love");
        info.loveRemain = data.optInt("time");
        info.lemonCount = data.optInt("lemon_count");
        info.shield = data.optInt("shield");
        info.voiceClosed = data.optInt("mike_status");
        info.hostMode = data.optBoolean("if_blind");
        info.quizStage = data.optInt("blind_state");
        info.quizFinished = data.optBoolean("is_last");
        info.subjectId = data.optInt("subject_id");
        // 语音频道 key 来自进房前 loadRoomConfig 取到的 sig。
        info.channelKey = LiveAudioManager.channelKey;
        if (data.has("subject_info")) {
          info.subjectInfo = new QuizQuestion(data.getJSONObject("subject_info"));
        }

        if (data.has("score_info")) {
          info.scoreInfo = new ScoreInfo(data.getJSONObject("score_info"));
        }

        if (data.has("host_man")) {
          JSONObject man = data.getJSONObject("host_man");
          info.hostHead = man.optString("head");
          info.hostName = man.optString("nick_name");
          info.hostUid = man.optLong("uid");
          info.hostGender = man.optInt("gender");
          info.hostFrame = man.optString("decoration_url");
        }

        // Exactly seatCount seats are built, seat i from entry i. A seat_list shorter than
        // LiveModeViewFun.seatCount throws, so the method returns null; extra entries are ignored.
        JSONArray seats = data.getJSONArray("seat_list");
        info.seats = new GiftUser[LiveModeViewFun.seatCount];
        for (int i = 0; i < LiveModeViewFun.seatCount; i++) {
          JSONObject json1 = seats.getJSONObject(i);
          GiftUser mike = new GiftUser(i);
          mike.readJson(json1);
          info.seats[i] = mike;
        }
        // Within h5_activity only img_url is required; if it is missing, the whole detail load
        // returns null.
        if (data.has("h5_activity")) {
          JSONObject activity = data.getJSONObject("h5_activity");
          info.activityId = activity.optInt("id");
          info.activityImgUrl = activity.getString("img_url");
          info.activityWebTitle = activity.optString("web_title");
          info.activityWebUrl = activity.optString("web_url");
          info.activityWebJumpName = activity.optString("web_jump_name");
          info.activityWebJumpTitle = activity.optString("web_jump_title");
          info.activityWebJumpUrl = activity.optString("web_jump_url");
          Logger.log(TAG, "h5_activity:" + activity.toString());
        }

        if (data.has("activity_list")) {
          JSONArray activity = data.getJSONArray("activity_list");
          int len = activity.length();
          // An empty activity_list leaves banners unassigned rather than empty.
          if (len > 0) {
            info.banners = new ArrayList<LiveActivityListInfo>();
            for (int i = 0; i < len; i++) {
              JSONObject json1 = activity.getJSONObject(i);
              LiveActivityListInfo item = new LiveActivityListInfo();
              item.readJson(json1);
              info.banners.add(item);
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }
    }

    return info;
  }

  /**
   * Sends the exit request for the given room and stops audio push only when the request succeeds.
   * The boolean goes into ApiClient's error-display flag; leaveRoomActivities passes false.
   */
  public boolean setRoomFlag(long roomId, boolean error) {
    String url = RemoteApi.exitLive(roomId, UserSession.getUid());
    if (ApiClient.checkResult(new BaseResult(), url, error)) {
      LiveAudioManager.stopPush();
      return true;
    }
    return false;
  }

  /**
   * Null when the reply cannot be parsed into a LiveRankInfo.
   */
  public String requestRankMessage() {
    String url = RemoteApi.getSystemMsg(roomId, UserSession.getUid());
    LiveRankInfo result = ApiClient.parseResult(LiveRankInfo.class, url, true);
    return result != null ? result.msg : null;
  }

  public boolean sendGift(long gid, int number, String extra, int clientId) {
    String url = RemoteApi.liveSuperAction(roomId, UserSession.getUid(), gid, number, extra, clientId);
    return ApiClient.checkResult(url, true);
  }

  public boolean requestSeatAction(long seat, int action, int value, int clientId) {
    String url = RemoteApi.userAction(roomId, UserSession.getUid(), seat, action, value, clientId);
    return ApiClient.checkResult(url, true);
  }

  public boolean changeSeat(long seat, int action, long clientId) {
    String url = RemoteApi.anchorAction(roomId, UserSession.getUid(), seat, action, clientId);
    return ApiClient.checkResult(url, true);
  }

  /**
   * Sends the same request as changeSeat but reads seat_order. Returns -1 when parsing fails or
   * the value is 0 or negative: seat_order 3 gives 3, and seat_order 0 gives -1.
   */
  public int getSeatOrder(long seat, int action, long clientId) {
    String url = RemoteApi.anchorAction(roomId, UserSession.getUid(), seat, action, clientId);
    LiveRankInfo result = ApiClient.parseResult(LiveRankInfo.class, url, true);
    return result != null && result.seat_order > 0 ? result.seat_order : -1;
  }

  public boolean requestSeatSwap(long id, int action, long seat) {
    String url = RemoteApi.managerAction(roomId, UserSession.getUid(), id, action, seat);
    return ApiClient.checkResult(url, true);
  }

  /**
   * Same pattern as getSeatOrder, built on the managerAction request that requestSeatSwap sends.
   */
  public int getSeatOrderAfterSwap(long id, int action, long seat) {
    String url = RemoteApi.managerAction(roomId, UserSession.getUid(), id, action, seat);
    LiveRankInfo result = ApiClient.parseResult(LiveRankInfo.class, url, true);
    return result != null && result.seat_order > 0 ? result.seat_order : -1;
  }

  public boolean sendCustomAction(String title, long seat, String notice, int type, int custom) {
    String url = RemoteApi.modifyRoomInfo(roomId, UserSession.getUid(), title, seat, notice, type, custom);
    return ApiClient.checkResult(url, true);
  }

  /**
   * Returns the model whether or not the check passes. Gold is refreshed only on success, and a
   * missing gold is only logged.
   */
  public EmptyRoomModel sendPaidAction(String gid, int seat, int id, boolean gift, int type, long tid) {
    String url = RemoteApi.liveGive(roomId, UserSession.getUid(), gid, seat, id, gift, type, tid);
    EmptyRoomModel result = new EmptyRoomModel();
    if (ApiClient.checkResult(result, url, true)) {
      JSONObject data = result.getData();
      try {
        UserSession.loginMode = data.getInt("gold");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Returns null on a failed check or a JSON error. Gold is read first, so a broken list still
   * leaves the gold count updated.
   */
  public List<RewardInfo> fetchStoreItems(int gid, int value) {
    String url = RemoteApi.liveOpenBox(roomId, UserSession.getUid(), (long) gid, value);
    BaseResult result = new BaseResult();
    if (ApiClient.checkResult(result, url, true)) {
      JSONObject data = result.getData();
      try {
        UserSession.loginMode = data.getInt("gold");
        JSONArray array = data.getJSONArray("list");
        List<RewardInfo> list = new ArrayList<RewardInfo>();
        for (int i = 0; i < array.length(); i++) {
          list.add(new RewardInfo(array.getJSONObject(i)));
        }
        return list;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Falls back to 10 when the request fails or hbi is missing.
   */
  public int fetchHeartbeatInterval(long roomId) {
    String url = RemoteApi.liveHeartbeat(roomId, UserSession.getUid());
    BaseResult result = new BaseResult();
    if (ApiClient.checkResult(result, url, false)) {
      try {
        JSONObject data = result.getData();
        return data.getInt("hbi");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return 10;
  }

  /**
   * Returns the status object even if readData throws partway, so its fields may be only partly
   * filled; null only when the check fails.
   */
  public RoomInfo2 fetchRoomStatus() {
    String url = RemoteApi.getRoomInfo(roomId, UserSession.getUid());
    RoomInfo2 info = new RoomInfo2();
    if (ApiClient.checkResult(info, url, false)) {
      try {
        info.readData();
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return info;
    }
    return null;
  }

  public boolean sendSimpleAction(String notice) {
    String url = RemoteApi.modifyRoomNotice(roomId, UserSession.getUid(), notice);
    return ApiClient.checkResult(url, true);
  }

  public boolean sendGameInvite(String name, String gameType, int isGame) {
    String url = RemoteApi.sendGameInvite(UserSession.getUid(), roomId, name, gameType, isGame);
    return ApiClient.checkResult(url, true);
  }

  public ListResult<KickedUser> fetchMicList(long roomId) {
    // The parameter hides the field: the current room (this.roomId) is sent first and the argument
    // third.
    String url = RemoteApi.getRoomKickList(this.roomId, UserSession.getUid(), roomId);
    ListResult<KickedUser> result = new ListResult<KickedUser>();
    if (ApiClient.checkResult(result, url, true)) {
      JSONArray array = result.getData().optJSONArray("list");
      if (array != null) {
        int count = array.length();
        if (count > 0) {
          for (int i = 0; i < count; i++) {
            KickedUser user = new KickedUser();
            try {
              JSONObject json1 = array.getJSONObject(i);
              user.readJson(json1);
              result.add(user);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
      }
      return result;
    }

    return null;
  }

  /**
   * Builds the picker list in a fixed display order. Ids from 1001 to 1024 use expression
   * drawables, and ids 1 to 6 use ic_live_game drawables. Entry 6 goes in fourth place only when
   * gameSwitch is 1, which moves every later entry down by one.
   */
  public List<BoxClassInfo> getEmojiList() {
    List<BoxClassInfo> list = new ArrayList<BoxClassInfo>();
    list.add(new BoxClassInfo(1001, R.drawable.ic_expression_1001, "玫瑰"));
    list.add(new BoxClassInfo(1002, R.drawable.ic_expression_1002, "可爱"));
    list.add(new BoxClassInfo(1003, R.drawable.ic_expression_1003, "哭"));
    if (gameSwitch == 1) {
      list.add(new BoxClassInfo(6, R.drawable.ic_live_game_6_first, "台球"));
    }
    list.add(new BoxClassInfo(1016, R.drawable.ic_expression_1016, "大笑"));
    list.add(new BoxClassInfo(1017, R.drawable.ic_expression_1017, "亲亲"));
    list.add(new BoxClassInfo(1024, R.drawable.ic_expression_1024, "害羞"));
    list.add(new BoxClassInfo(4, R.drawable.ic_live_game_4, "亮灯"));
    list.add(new BoxClassInfo(1004, R.drawable.ic_expression_1004, "耶"));
    list.add(new BoxClassInfo(1005, R.drawable.ic_expression_1005, "委屈"));
    list.add(new BoxClassInfo(1006, R.drawable.ic_expression_1006, "衰"));
    list.add(new BoxClassInfo(1007, R.drawable.ic_expression_1007, "生气"));
    list.add(new BoxClassInfo(1, R.drawable.ic_live_game_1, "骰子"));
    list.add(new BoxClassInfo(3, R.drawable.ic_live_game_3, "掷硬币"));
    list.add(new BoxClassInfo(2, R.drawable.ic_live_game_2, "猜拳"));
    list.add(new BoxClassInfo(5, R.drawable.ic_live_game_5, "抽麦序"));
    list.add(new BoxClassInfo(1008, R.drawable.ic_expression_1008, "OK"));
    list.add(new BoxClassInfo(1009, R.drawable.ic_expression_1009, "尴尬"));
    list.add(new BoxClassInfo(1010, R.drawable.ic_expression_1010, "捂脸"));
    list.add(new BoxClassInfo(1011, R.drawable.ic_expression_1011, "呲牙"));
    list.add(new BoxClassInfo(1019, R.drawable.ic_expression_1019, "好色"));
    list.add(new BoxClassInfo(1020, R.drawable.ic_expression_1020, "奸笑"));
    list.add(new BoxClassInfo(1021, R.drawable.ic_expression_1021, "微笑"));
    list.add(new BoxClassInfo(1022, R.drawable.ic_expression_1022, "赞"));
    list.add(new BoxClassInfo(1012, R.drawable.ic_expression_1012, "酷"));
    list.add(new BoxClassInfo(1013, R.drawable.ic_expression_1013, "惊恐"));
    list.add(new BoxClassInfo(1018, R.drawable.ic_expression_1018, "惊讶"));
    list.add(new BoxClassInfo(1014, R.drawable.ic_expression_1014, "粑粑"));
    list.add(new BoxClassInfo(1015, R.drawable.ic_expression_1015, "机智"));
    list.add(new BoxClassInfo(1023, R.drawable.ic_expression_1023, "抱抱"));
    return list;
  }

  /**
   * Positions 0 through 6 map to the matching ic_live_game_6_ image; any other value leaves the
   * view's current image unchanged.
   */
  public void setGameImage(int position, ImageView imageView) {
    switch (position) {
      case 0:
        imageView.setImageResource(R.drawable.ic_live_game_6_0);
        break;
      case 1:
        imageView.setImageResource(R.drawable.ic_live_game_6_1);
        break;
      case 2:
        imageView.setImageResource(R.drawable.ic_live_game_6_2);
        break;
      case 3:
        imageView.setImageResource(R.drawable.ic_live_game_6_3);
        break;
      case 4:
        imageView.setImageResource(R.drawable.ic_live_game_6_4);
        break;
      case 5:
        imageView.setImageResource(R.drawable.ic_live_game_6_5);
        break;
      case 6:
        imageView.setImageResource(R.drawable.ic_live_game_6_6);
        break;
    }
  }

  /**
   * Returns null unless the reply parses and reports isOK.
   */
  public LiveOnlineUserInfo fetchOnlineUsers() {
    String url = RemoteApi.getUserList(roomId, UserSession.getUid());
    LiveOnlineUserInfo result = ApiClient.parseResult(LiveOnlineUserInfo.class, url, false);
    if (result != null && result.isOK()) {
      return result;
    }
    return null;
  }

  /**
   * Besides the null-unless-isOK rule, a good reply also refreshes loginMode from its gold.
   */
  public LiveBoxsInfo fetchBoxInfo() {
    String url = RemoteApi.getBoxList(UserSession.getUid());
    LiveBoxsInfo result = ApiClient.parseResult(LiveBoxsInfo.class, url, false);
    if (result != null && result.isOK()) {
      UserSession.loginMode = result.gold;
      return result;
    }
    return null;
  }

  public NotifyListInfo fetchNotifyList() {
    String url = RemoteApi.getNotifyRecord(roomId, UserSession.getUid());
    NotifyListInfo result = ApiClient.parseResult(NotifyListInfo.class, url, false);
    if (result != null && result.isOK()) {
      return result;
    }
    return null;
  }

  public PublicSquareInfo fetchPublicSquare() {
    String url = RemoteApi.getSquareContent(UserSession.getUid());
    PublicSquareInfo result = ApiClient.parseResult(PublicSquareInfo.class, url, false);
    if (result != null && result.isOK()) {
      return result;
    }
    return null;
  }

  public boolean sendTopicAction(String topic) {
    String url = RemoteApi.submitSquareContent(UserSession.getUid(), topic);
    return ApiClient.checkResult(url, true);
  }

  public boolean requestSeatToggle(int flag, int action) {
    String url = RemoteApi.blindOper(UserSession.getUid(), roomId, flag, action);
    return ApiClient.checkResult(url, true);
  }

  public LiveBlindJoidInfo fetchBlindJoinInfo(int action) {
    String url = RemoteApi.blindJoin(UserSession.getUid(), roomId, action);
    LiveBlindJoidInfo result = ApiClient.parseResult(LiveBlindJoidInfo.class, url, true);
    if (result != null && result.isOK()) {
      return result;
    }
    return null;
  }

  public boolean requestBlindAction(int action, int value, int flag) {
    String url = RemoteApi.answerSubject(UserSession.getUid(), roomId, action, value, flag);
    return ApiClient.checkResult(url, true);
  }

  public boolean requestBlindVote(long id) {
    String url = RemoteApi.blindUpMike(UserSession.getUid(), roomId, id);
    return ApiClient.checkResult(url, true);
  }

  public boolean requestBlindSelect(int id) {
    String url = RemoteApi.becomeHost(UserSession.getUid(), roomId, id);
    return ApiClient.checkResult(url, true);
  }

  public boolean requestSeatSetting(int id, int value) {
    String url = RemoteApi.gameAction(roomId, UserSession.getUid(), id, value);
    return ApiClient.checkResult(url, true);
  }

  /**
   * Copies reply fields onto a RoomConfig: state into pageIndex, mute into enabled and time into
   * total. Returns null when the check fails or when state or time is missing; a missing mute
   * reads as false.
   */
  public RoomConfig fetchMuteState(boolean flag) {
    String url = RemoteApi.updateHotlineState(roomId, UserSession.getUid(), flag);
    RoomConfig result = new RoomConfig();
    if (ApiClient.checkResult(result, url, false)) {
      JSONObject json = result.getData();
      try {
        result.pageIndex = json.getInt("state");
        result.enabled = json.optBoolean("mute");
        result.total = json.getInt("time");
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }
    }
    else {
      return null;
    }
    return result;
  }

  public UserInfo3 fetchRoomExtraInfo() {
    String url = RemoteApi.getRoomExtraInfo(roomId);
    UserInfo3 info = new UserInfo3();
    if (ApiClient.checkResult(info, url, true)) {
      try {
        info.readData();
        return info;
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }
    }
    return null;
  }

  /**
   * Sets no-data to true when the list is null or empty, so a caller can tell an empty ranking
   * from a failed request, which returns null.
   */
  public LiveRankInfo fetchRankList(int gid, int value) {
    String url = RemoteApi.getLiveRankList(roomId, gid, value);
    LiveRankInfo result = ApiClient.parseResult(LiveRankInfo.class, url, false);
    if (result != null && result.isOK()) {
      if (result.list != null && result.list.size() > 0) {
        result.setNoDate(false);
      }
      else {
        result.setNoDate(true);
      }
      return result;
    }
    return null;
  }

  /**
   * Returns null both on failure and for an empty list, so callers cannot tell the two apart.
   */
  public List<String> fetchTagList(int value) {
    String url = RemoteApi.getQuickNotice(UserSession.getUid(), value);
    BaseResult result = new BaseResult();
    if (ApiClient.checkResult(result, url, true)) {
      try {
        JSONObject json = result.getData();
        JSONArray list = json.getJSONArray("list");
        int count = list.length();
        if (count > 0) {
          List<String> result1 = new ArrayList<String>();
          for (int i = 0; i < count; i++) {
            result1.add(list.getString(i));
          }
          return result1;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Flag 0 also refreshes isUpdate and updateTms, so the next request carries the new tms. Any
   * failed check or JSON error returns null.
   */
  public ListResult<GiftItem> fetchGiftList(int flag) {
    String url = RemoteApi.getLiveGiftList(roomId, UserSession.getUid(), flag, updateTms);
    ListResult<GiftItem> result = new ListResult<GiftItem>();
    if (ApiClient.checkResult(result, url, true)) {
      JSONObject json = result.getData();
      try {
        UserSession.loginMode = json.getInt("gold");
        if (flag == 0) {
          isUpdate = json.optBoolean("is_update");
          updateTms = json.optLong("tms");
        }

        JSONArray list = json.getJSONArray("list");
        int count = list.length();
        for (int i = 0; i < count; i++) {
          JSONObject json1 = list.getJSONObject(i);
          GiftItem item = new GiftItem();
          item.parseDetailJson(json1);
          result.add(item);
          // free_num is removed only after the item is parsed, so each GiftItem keeps it but the
          // JSON text stored through setDataStr lacks it.
          json1.remove("free_num");
        }
        result.setDataStr(list.toString());
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }
    }
    else {
      return null;
    }
    return result;
  }

  /**
   * The same URL is requested twice: parseData supplies cp_click for the field, and the return
   * value comes from the second request's check.
   */
  public boolean fetchCpClickState() {
    String url = RemoteApi.clickSmallLove(UserSession.getUid(), roomId);
    cpClicked = ApiClient.parseData(url).optBoolean("cp_click");
    return ApiClient.checkResult(url, true);
  }

  public boolean requestCpClick() {
    String url = RemoteApi.clickLemon(UserSession.getUid(), roomId);
    return ApiClient.checkResult(url, true);
  }

}
