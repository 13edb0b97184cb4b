/*
 * Shows a rating screen with one radio button per evaluation option and an optional suggestion
 * field. The options come from the conversation manager's `evaluateInfos`; when that is empty, the
 * default resource list is used. Each option keeps its score in its view tag. On submit the chosen
 * score, its label and the suggestion go to `NSDKMsgUtils.sendEvaluation`. The activity then
 * returns `RESULT_OK` and finishes.
 */
package cn.xiaoneng.valuation;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.xiaoneng.base.NBaseActivity;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.utils.common.ToastUtils;

import com.xiaoneng.xnchatui.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评价：选一项满意度、可填建议，提交给客服服务器（结果经 remoteNotifyEvaluated 回到聊窗）。
 * 选项取接待组的评价设置，没有时用默认的五级。
 */
public class ValuationActivity extends NBaseActivity {

    private RadioGroup options;
    private EditText suggestion;

    @Override
    public int initLayout() {
        return R.layout.xn_activity_valuation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (RadioGroup) findViewById(R.id.xn_valuation_options);
        suggestion = (EditText) findViewById(R.id.xn_valuation_suggestion);
        JSONArray infos = NSDKMsgUtils.getInstance().getConversationManager().evaluateInfos;
        if (infos != null && infos.length() > 0) {
            for (int i = 0; i < infos.length(); i++) {
                JSONObject info = infos.optJSONObject(i);
                if (info != null) {
                    // Options without a "value" get 0 from `optInt`.
                    addOption(info.optString("name"), info.optInt("value"));
                }
            }
        } else {
            Resources res = getResources();
            String[] names = res.getStringArray(R.array.xn_valuation_default);
            for (int i = 0; i < names.length; i++) {
                // Default options are scored from highest to lowest. With five names, the values
                // are 5, 4, 3, 2, 1.
                addOption(names[i], names.length - i);
            }
        }
        findViewById(R.id.xn_valuation_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, `getCheckedRadioButtonId` returns -1. `findViewById` then
                // returns null, and the user sees a prompt instead of submitting.
                RadioButton checked = (RadioButton) findViewById(options.getCheckedRadioButtonId());
                if (checked == null) {
                    ToastUtils.getInstance().showToast(ValuationActivity.this, getString(R.string.xn_valuation_choose));
                    return;
                }
                // The tag was set from an int and so holds an `Integer`, which makes this cast
                // valid.
                NSDKMsgUtils.getInstance().sendEvaluation((Integer) checked.getTag(), checked.getText().toString(),
                        suggestion.getText().toString());
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void addOption(String name, int value) {
        RadioButton button = new RadioButton(this);
        button.setText(name);
        button.setTag(value);
        // A generated id is required because `RadioGroup` reports the checked button by id, and
        // that id is then used to look the button up.
        button.setId(View.generateViewId());
        options.addView(button);
    }
}
