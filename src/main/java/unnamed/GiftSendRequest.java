/*
 * Holds one gift send from the room's gift panel as public fields set by the constructor.
 * getTotalPrice prices the gift for a single receiver and does not use toAll or userIds.
 */
package unnamed;

/**
 * 直播间礼物面板发出的一次送礼：收礼人、礼物、数量、是否送全麦，以及选中的收礼人 uid 列表（逗号分隔）。
 */
public class GiftSendRequest {
    public long receiverUid;
    public GiftItem gift;
    public int count;
    public boolean toAll;
    public String userIds;

    public GiftSendRequest(long receiverUid, GiftItem gift, int count, boolean toAll, String userIds) {
        this.receiverUid = receiverUid;
        this.gift = gift;
        this.count = count;
        this.toAll = toAll;
        this.userIds = userIds;
    }

    /**
     * 送给一个人的总价。
     */
    public int getTotalPrice() {
        // A null gift yields 0. Otherwise the unit price is multiplied by count: for example,
        // price 10 and count 5 give 50.
        return gift == null ? 0 : gift.price * count;
    }
}
