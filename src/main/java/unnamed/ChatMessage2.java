/*
 * Mutable message record with public fields and no validation: the push parser or the room page
 * writes the fields, prepare fills gaps in gift messages before listing, and the list reads the
 * fields back for display. Fields left unset keep the Java defaults of 0, false or null. isSpecial
 * and prepare read those defaults as meaning no sender, no gift or no text.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

/**
 * 直播间（和广场）消息。MessageManager.parseMessage 从 TCP 3902 推送或历史消息填写，
 * 直播间页面自己发出的消息（聊天回显、进场特效）也用它。
 */
public class ChatMessage2 {
    // ---- 推送里的字段（parseMessage 填写）----
    public int type;
    public long uid;
    public boolean isSelf;
    public int suidType;
    public String nickname;
    public String avatar;
    public int gender;
    public int gender2;
    public int wealthLevel;
    public int role;
    public String content;
    public long toUid;
    public String toName;
    public String toHead;
    public int subType;
    /**
     * 在同一批（data_list）推送里的序号，礼物动画按它错开。
     */
    public int batchIndex;
    public long des;
    public int state;
    public String pic;
    public int roomType;
    public int mode;
    /**
     * 熊屋里：爱心条（1015，0–100）或摘下的柠檬数（1016）。
     */
    public int love;
    public int mikeType;
    public int mikeStatus;
    /**
     * 熊屋里下一轮小爱心的倒计时秒数（1015）。
     */
    public int time;
    public int shield;
    public String svgaUrl;
    /**
     * svga 的填充方式：1 完整显示，其他裁剪铺满。
     */
    public int svgaScaleMode;
    /**
     * svga 循环次数。
     */
    public int loops;
    public int onlineCount;
    public boolean online;
    public int giftId;
    public String giftName;
    public String giftIcon;
    public int giftPrice;
    public int count;
    public int showNum;
    public GiftUser seat;
    public int seatCount;
    public int activityId;
    public String activityImgUrl;
    public String activityWebTitle;
    public String activityWebUrl;
    public String activityJumpName;
    public String activityJumpTitle;
    public String activityJumpUrl;
    public int tagId;
    public String tagName;
    // 广场消息（type 1012）
    public long squareUid;
    public int squareGender;
    public long charmLevel;
    public long squareWealthLevel;
    public String nickName;
    public String squareContent;
    public long inRoomId;
    public String squareHead;
    public String squareTime;
    public String squareId;
    public String label;
    public String topic;
    public int custom;
    public QuizQuestion quiz;
    public int quizSubjectId;
    public int quizAnswer;
    public int quizGender;
    public int quizAnswerType;
    public ScoreInfo scoreInfo;
    public int status;
    public String toFrame;
    /**
     * 表情或小游戏（骰子、猜拳等）。
     */
    public OrderResult expression;

    // ---- 页面使用的展示字段 ----
    public boolean hidden;
    public int effectId;
    public int effectCount;
    /**
     * 答题配对结果里的一对对用户（2010 的 winner_info），effectCount 是正在播放的第几对。
     */
    public List<WinnerInfo> effectUsers;
    /**
     * 接在内容后面显示的图标地址。
     */
    public String moreContent;
    public String fromExtra;
    public int fromStyle;
    /**
     * 送礼人所在麦位（0 为房主），-1 表示不在麦上；toSeatNo 是收礼人的。
     */
    public int fromSeatNo;
    public int toSeatNo;
    public int vipLevel;
    public int bannerId;
    public int rankValue;
    public String managerInfo;

    /**
     * 由用户发出（带发送者）的消息，显示发送者的等级。
     */
    public boolean isSpecial() {
        // A uid of 0, the default when no sender is set, or below counts as a system message and
        // shows no level.
        return uid > 0;
    }

    /**
     * 加入消息列表前整理：礼物消息没有文字时用“送给 谁 礼物名 ×数量”，并把礼物图标接在文字后面。
     */
    public void prepare() {
        // Only gift types 1 and 1009 that carry a gift id above 0 are touched; other messages pass
        // through unchanged. Both steps fill only empty fields, so a second call changes nothing.
        if ((type == 1 || type == 1009) && giftId > 0) {
            if (TextUtils.isEmpty(content)) {
                // A null toName becomes empty text. For example, with no recipient, giftName Rose
                // and count 3, this gives 送给  Rose ×3, with two spaces after 送给.
                content = "送给 " + (toName == null ? "" : toName) + " " + giftName + " ×" + count;
            }
            if (TextUtils.isEmpty(moreContent)) {
                // An icon already set on moreContent is kept; otherwise the gift's icon address is
                // shown after the text.
                moreContent = giftIcon;
            }
        }
    }
}
