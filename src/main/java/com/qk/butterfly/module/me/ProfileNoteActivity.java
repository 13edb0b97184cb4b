/*
 * Edits the user's signature. It starts from the "note" intent extra and shows how many of 70
 * characters remain. Pressing back checks the text for sensitive words. A clean note is returned
 * trimmed in the "note" extra with RESULT_OK, otherwise a warning is shown and the page stays
 * open.
 */
package com.qk.butterfly.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.Constants;
import unnamed.SensitiveWords;
import unnamed.ToastUtils2;
import unnamed.ClipboardHelper;

public class ProfileNoteActivity extends MyActivity {

    private String originalNote = null;
    private EditText noteInput;
    /**
     * Used only to compute the remaining-count text.
     */
    private int maxLength = 70;
    private TextView countText;

    @Override
    public boolean checkIntent(Intent intent) {
        originalNote = intent.getStringExtra("note");
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_profile_note);
    }

    @Override
    public void initData() {
        showTitleMessage("个性签名");
        countText = (TextView) findViewById(R.id.tv_count);
        noteInput = (EditText) findViewById(R.id.et_note);
        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows 70 minus the current length. For example, 12 characters display "58".
                countText.setText(Integer.toString(maxLength - s.length()));
            }
        });
    }

    @Override
    public void initListeners() {
        if (originalNote != null) {
            noteInput.setText(originalNote);
            // Sets the count explicitly from the original note's length.
            countText.setText((maxLength - originalNote.length()) + "");
        }
    }

    /**
     * Back is the save action here: it returns the edited note instead of simply closing.
     */
    @Override
    public void onBackClick(boolean hasTitle) {
        ClipboardHelper.hideKeyboard(activity);
        String noteText = noteInput.getText().toString();
        boolean find = SensitiveWords.findSensitiveWord(noteText,
                SensitiveWords.extraKeywords, false) != null;
        if (find) {
            ToastUtils2.show2(SensitiveWords.warningSensitive);
        } else {
            Intent intent = new Intent();
            // Leading and trailing spaces are removed. An empty note is still returned.
            intent.putExtra("note", noteText.trim());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
