/*
 * Reads reward_url and reward_name from the given JSON, and optString leaves each one empty when
 * absent.
 */
package unnamed;

import org.json.JSONObject;

public class RewardInfo extends BaseResult {

    public String rewardUrl;
    public String rewardName;

    public RewardInfo(JSONObject data) {
        rewardUrl = data.optString("reward_url");
        rewardName = data.optString("reward_name");
    }

}
