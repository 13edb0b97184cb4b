package unnamed;

import com.qk.butterfly.gson.TopicTagBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 直播间共享状态: flags the live-room screens set for one another, and the helpers that turn the
 * gift panel's recipient list into one entry per user.
 */
public class Constants {

    /** Topic tags of the room topic screen; kept for the process, with their check flags. */
    public static List<TopicTagBean> trendsTags = new ArrayList<>();
    public static boolean bearVoiceClosed;
    public static int clickCount;
    /** When set, room messages of type 4 show no effect. */
    public static boolean hideEffects;
    public static boolean liveFlag;
    public static int platoonOffset;

    /**
     * One entry per uid, in list order: the first entry of a uid wins.
     */
    public static List<GiftUser> distinctUsers(List<GiftUser> users) {
        List<GiftUser> result = new ArrayList<>();
        if (users == null) {
            return result;
        }
        Set<Long> seen = new HashSet<>();
        for (GiftUser user : users) {
            if (user != null && seen.add(user.uid)) {
                result.add(user);
            }
        }
        return result;
    }

    /**
     * distinctUsers ordered by seat, the host and owner (seat -1) first.
     */
    public static List<GiftUser> arrangeUsers(List<GiftUser> users) {
        List<GiftUser> result = distinctUsers(users);
        Collections.sort(result, new Comparator<GiftUser>() {
            @Override
            public int compare(GiftUser a, GiftUser b) {
                return a.index < b.index ? -1 : (a.index == b.index ? 0 : 1);
            }
        });
        return result;
    }
}
