/*
 * Edits the user's nickname. The starting text is the name field of the static
 * ProfileEditActivity.profile, when set. Saving rejects a blank name or one containing a sensitive
 * word. Otherwise the trimmed name goes back in the "name" extra with RESULT_OK.
 */
package com.qk.butterfly.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.Constants;
import unnamed.SensitiveWords;
import unnamed.ToastUtils2;
import unnamed.ClipboardHelper;

public class ProfileNameActivity extends MyActivity {

    /**
     * Stays null when ProfileEditActivity.profile is null, and then the input starts empty.
     */
    private String originalName = null;
    private EditText nameInput;
    private View clearButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_profile_name);
    }

    @Override
    public void initData() {
        if (ProfileEditActivity.profile != null) {
            originalName = ProfileEditActivity.profile.name;
        }
        showTitleTip("取消", "编辑资料", "保存");
        nameInput = (EditText) findViewById(R.id.et_note);
        clearButton = findViewById(R.id.iv_clear);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the input holds text.
                if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");
            }
        });
    }

    @Override
    public void initListeners() {
        // Runs after initData has found nameInput. Setting the text also fires the watcher, so the
        // clear button shows for a non-empty name.
        if (originalName != null) {
            nameInput.setText(originalName);
        }
    }

    @Override
    public void onBackClick(boolean hasTitle) {
        // Back closes without setting a result, so the caller keeps the old name.
        finish();
    }

    @Override
    public void onClickTopRight(View v) {
        String noteText = nameInput.getText().toString();
        // A name that is empty after trimming is rejected; surrounding spaces are trimmed from the
        // returned name.
        if (TextUtils.isEmpty(noteText.trim())) {
            ToastUtils2.show2("昵称不能为空");
            return;
        }
        ClipboardHelper.hideKeyboard(activity);
        // On a sensitive-word match the page stays open and shows the warning.
        boolean find = SensitiveWords.findSensitiveWord(noteText,
                SensitiveWords.extraKeywords, false) != null;
        if (find) {
            ToastUtils2.show2(SensitiveWords.warningSensitive);
        } else {
            Intent intent = new Intent();
            intent.putExtra("name", noteText.trim());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
