/*
 * Holds a room's state as seen by the current user: room details, the user's role and levels,
 * seats and host, game and quiz state, and activity banners. The class declares only public
 * fields, so filling and updating them is done by other code.
 */
package unnamed;

import com.qk.butterfly.gson.LiveActivityListInfo;

import java.util.List;

/**
 * 进入直播间（enterLive）的应答。LiveRoomManager.fetchRoomDetail 填写，直播间页面读取并在收到
 * 房间消息时更新。
 */
public class RoomInfo extends BaseResult {
    // ---- 房间 ----
    /**
     * 房主 uid，也就是房间 id。
     */
    public long ownerUid;
    public String ownerName;
    public String ownerHead;
    public int ownerGender;
    /**
     * 房主头像框地址。
     */
    public String ownerFrame;
    /**
     * 房主靓号，大于 0 时代替 ownerUid 显示。
     */
    public long displayUid;
    /**
     * No field here has an initialiser, so each holds Java's default (false, 0 or null) until
     * written.
     */
    public boolean anchorOnline;
    public String title;
    public String notice;
    public String coverUrl;
    public String bgUrl;
    public int mode;
    public int roomType;
    public int tagId;
    public String tag;
    public String tagColor;
    public String label;
    public String topic;
    public int custom;
    public String medal;
    public String sponsorName;
    public int onlineCount;
    public long popularity;
    public boolean banChat;
    public int shield;
    public String coming;
    public String managerInfo;
    /**
     * 语音频道的 key（willEnterLive 应答的 sig），为空时不能进入房间。
     */
    public String channelKey;
    public String svgaUrl;
    public int fillType;

    // ---- 当前用户在房间里的身份 ----
    public int role;
    public int suidType;
    public int wealthLevel;
    public int charmLevel;
    public int vipLevel;
    public String richImage;
    public int enterStyle;

    // ---- 麦位与主持 ----
    public GiftUser[] seats;
    /**
     * Nothing in this class links hostMode to the host fields. hostUid and the rest keep whatever
     * was last written, whatever hostMode says.
     */
    public boolean hostMode;
    public long hostUid;
    public String hostName;
    public String hostHead;
    public int hostGender;
    public String hostFrame;

    // ---- 玩法 ----
    public long gameId;
    public int gameValue;
    public int gameSwitch;
    public int lemonCount;
    /**
     * Both quiz objects start out null. ScoreInfo itself accepts null JSON and yields empty
     * values.
     */
    public QuizQuestion subjectInfo;
    public ScoreInfo scoreInfo;
    public int quizStage;
    public int subjectId;
    public boolean quizFinished;
    public int loveStarted;
    /**
     * 小爱心倒计时还剩的秒数（time）。
     */
    public int loveRemain;
    public int loveProgress;
    public int bearSeatType;
    public int voiceClosed;

    // ---- 活动 ----
    public int activityId;
    public String activityImgUrl;
    public String activityWebTitle;
    public String activityWebUrl;
    public String activityWebJumpName;
    public String activityWebJumpTitle;
    public String activityWebJumpUrl;
    public int bannerId;
    /**
     * Unlike ScoreInfo.answers, this list is not created here, so it stays null until assigned.
     */
    public List<LiveActivityListInfo> banners;
}
