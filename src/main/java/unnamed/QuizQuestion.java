/*
 * Parses one quiz question in its constructor, reading each field with an opt call. Missing keys
 * therefore give 0, false or an empty string rather than an exception.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 直播间答题的一道题（subject_info）。answerType 0 为文字选项，其他为图片选项（answer1~4 为图片地址）。
 */
public class QuizQuestion {
    public String title;
    public int quizId;
    public int questionId;
    public int answerType;
    public String answer1;
    public String answer2;
    public String answer3;
    public String answer4;
    /**
     * 答题阶段，3 为公布结果。
     */
    public int stage;
    public boolean finished;
    /**
     * 第几题，从 0 开始。
     */
    public int index;

    /**
     * json 为 null 时得到空题目。
     */
    public QuizQuestion(JSONObject json) {
        if (json == null) {
            // A null json leaves every field at its Java default: strings null, numbers 0 and
            // finished false.
            return;
        }
        title = json.optString("title");
        // quizId is read from the subject_id key.
        quizId = json.optInt("subject_id");
        questionId = json.optInt("question_id");
        answerType = json.optInt("answer_type");
        answer1 = json.optString("answer1");
        answer2 = json.optString("answer2");
        answer3 = json.optString("answer3");
        answer4 = json.optString("answer4");
        stage = json.optInt("stage");
        finished = json.optBoolean("is_finish");
        // A missing index key reads as 0, the same as the first question.
        index = json.optInt("index");
    }
}
