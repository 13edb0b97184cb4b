package unnamed;

/**
 * 直播间里正在进行的开宝箱领奖。LiveModeView 只持有并在离开房间时清空它。
 */
public class RewardTask {
}
