/*
 * Keeps home-screen data fetched from the server in one shared singleton, so the home fragments
 * read the same fields. fetchHomeData loads the main list for type 0 and the live list for the
 * other types. For type 0 it also stores the rank and banner lists, and raises bannerChanged when
 * the raw banner JSON differs from the last one seen. HomeFragment reads recommendList and clears
 * bannerChanged after showing banners. The per-tab listener fields are how HomeFragment forwards a
 * pull-to-refresh to the tab page on screen. fetchRankList also caches the user's own level and
 * points.
 */
package unnamed;

import android.text.TextUtils;

import com.qk.butterfly.gson.BannerGsonInfo;
import com.qk.butterfly.gson.HomeBaseInfo;
import com.qk.butterfly.gson.HomeLiveInfo;
import com.qk.butterfly.gson.RankGiftInfo;
import com.qk.butterfly.gson.RankListInfo;

import java.util.List;

public class HomeDataManager extends ManagedBase {

    /**
     * Set only by a type 0 fetch: it keeps the server's recommended list when it has at least
     * three entries, and is null otherwise. HomeFragment checks it to decide whether the header
     * needs room for the recommended block.
     */
    public List<HomeBaseInfo> recommendList = null;
    public  List<HomeLiveInfo.HomeRankListClass> rankList;

    /**
     * Raised by fetchHomeData when the banner JSON is new, and lowered by
     * HomeFragment.refreshBanner once the banners are shown. A refresh with unchanged banners
     * therefore does not rebuild the banner view.
     */
    public boolean bannerChanged;
    public String bannerJson;
    public List<BannerGsonInfo> bannerList;

    /**
     * Replaced only by a non-type-0 response with a non-empty uid list, so an earlier list
     * survives responses that carry none. Reset by clean().
     */
    public List<String> uids;

    /**
     * One slot per tab page. HomeFragment.onRefresh invokes only the listener whose page index is
     * current.
     */
    public OnTabZeroListener tabZeroListener;
    public OnTabOneListener tabOneListener;
    public OnTabTwoListener tabTwoListener;
    public OnTabThreeListener tabThreeListener;
    public OnTabFourListener tabFourListener;
    public OnTabFiveListener tabFiveListener;
    public OnTabSixListener tabSixListener;

    /**
     * Copied from the last successful fetchRankList response.
     */
    public long myPoint;
    public int myLevel;

    private static HomeDataManager instance = null;

    public static synchronized HomeDataManager getInstance() {
        if (null == instance) {
            instance = new HomeDataManager();
        }
        return instance;
    }

    @Override
    protected void clean() {
        // Forgetting bannerJson means the next type 0 fetch with any non-empty banner JSON counts
        // as changed, so the banners are shown again.
        bannerJson = null;
        bannerChanged = false;
        uids = null;
    }

    public interface OnTabZeroListener{
        void onTabZero(int position);
    }
    public void setOnTabZeroListener(OnTabZeroListener listener){
        this.tabZeroListener = listener;
    }

    public interface OnTabOneListener{
        void onTabOne(int position);
    }
    public void setOnTabOneListener(OnTabOneListener listener){
        this.tabOneListener = listener;
    }

    public interface OnTabTwoListener{
        void onTabTwo(int position);
    }
    public void setOnTabTwoListener(OnTabTwoListener listener){
        this.tabTwoListener = listener;
    }

    public interface OnTabThreeListener{
        void onTabThree(int position);
    }
    public void setOnTabThreeListener(OnTabThreeListener listener){
        this.tabThreeListener = listener;
    }

    public interface OnTabFourListener{
        void onTabFour(int position);
    }
    public void setOnTabFourListener(OnTabFourListener listener){
        this.tabFourListener = listener;
    }

    public interface OnTabFiveListener{
        void onTabFive(int position);
    }
    public void setOnTabFiveListener(OnTabFiveListener listener){
        this.tabFiveListener = listener;
    }

    public interface OnTabSixListener{
        void onTabSix(int position);
    }
    public void setOnTabSixListener(OnTabSixListener listener){
        this.tabSixListener = listener;
    }

    /**
     * Returns null when parsing fails or the response is not OK. Otherwise it returns a list of,
     * for type 0, recommended entries followed by hot entries, or, for other types, the live
     * entries. Each sub-list is skipped when it is null or empty.
     */
    public ListResult<HomeBaseInfo> fetchHomeData(int type, String str) {
        HomeLiveInfo res = ApiClient.parseResult(HomeLiveInfo.class, RemoteApi.getLiveList(UserSession.getUid(), type, str), false);
        ListResult<HomeBaseInfo> result = new ListResult<HomeBaseInfo>();
        if (res == null || !res.isOK()) return null;
        if (type == 0) {
            rankList = res.rank_list;
            bannerList = res.banner_list;
            String json = res.getData().optString("banner_list");
            // The raw JSON string is compared rather than the parsed list. Example: stored "[a]"
            // and new "[a]" leave the flag alone, while new "[a,b]" sets it and replaces the
            // stored string. An empty new string never sets it.
            if (!TextUtils.isEmpty(json) && (TextUtils.isEmpty(bannerJson) || !json.equals(bannerJson))) {
                bannerChanged = true;
                bannerJson = json;
            }
            // Two recommended entries are still added to the result, but recommendList becomes
            // null, so HomeFragment sizes the header as if no recommended block existed.
            if (res.recommend_list != null && res.recommend_list.size() >= 3) {
                recommendList = res.recommend_list;
                result.addAll(res.recommend_list);
            } else {
                recommendList = null;
                if (res.recommend_list != null) {
                    result.addAll(res.recommend_list);
                }
            }
            if (res.hot_list != null && res.hot_list.size() > 0) {
                result.addAll(res.hot_list);
            }
            result.setNoDate(false);
        } else {
            if (res.live_list != null && res.live_list.size() > 0) {
                result.addAll(res.live_list);
            }
            if (res.uids != null && res.uids.size() > 0) {
                uids = res.uids;
            }
        }
        return result;
    }

    /**
     * Returns null on a failed or not-OK response, leaving myLevel and myPoint unchanged. On
     * success it caches them before returning the parsed response.
     */
    public RankListInfo fetchRankList(int emRankType, int nPageIndex) {
        RankListInfo res = ApiClient.parseResult(RankListInfo.class, RemoteApi.getRankList(UserSession.getUid(), emRankType, nPageIndex), false);
        new ListResult<>();
        if (res == null || !res.isOK()) return null;
        myLevel = res.my_level;
        myPoint = res.my_point;
        return res;
    }

    /**
     * Passes the parsed gift ranking through unchanged, or returns null when parsing failed or the
     * response is not OK.
     */
    public RankGiftInfo fetchRankGift(int returnid, int page){
        RankGiftInfo ranList = ApiClient.parseResult(RankGiftInfo.class, RemoteApi.getGiftRank(UserSession.getUid(), returnid, page), false);
        if(ranList==null||!ranList.isOK()){
            return null;
        }
        return ranList;
    }
}
