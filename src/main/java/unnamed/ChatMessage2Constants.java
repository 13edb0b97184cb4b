package unnamed;

/**
 * 直播间消息动画的布局常量。
 */
public class ChatMessage2Constants {
    /**
     * 麦位区在基准布局之外再向下偏移的距离（dp），礼物飞向麦位时用来计算各麦位的位置。
     */
    public static int topOffsetDp = 0;
}
