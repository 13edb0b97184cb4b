/*
 * Reads a quiz score object from JSON into public fields, accepting a null or partly filled
 * object.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题结果（score_info）：showAll 为 1 时四个答案以图片显示，否则 answers 里每项 "1"~"4" 表示所选的选项。
 */
public class ScoreInfo {
    public String image1;
    public String image2;
    public String image3;
    public String image4;
    public int showAll;
    /**
     * Created up front, so the list is empty rather than null even when the constructor returns
     * early.
     */
    public List<String> answers = new ArrayList<>();

    /**
     * json 为 null 时得到空结果。
     */
    public ScoreInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        // Missing keys read as empty strings, and a missing show_all gives 0.
        image1 = json.optString("image1");
        image2 = json.optString("image2");
        image3 = json.optString("image3");
        image4 = json.optString("image4");
        showAll = json.optInt("show_all");
        JSONArray list = json.optJSONArray("answers");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // Non-string items become their text, so 3 gives "3", and a JSON null gives an
                // empty string.
                answers.add(list.optString(i));
            }
        }
    }
}
