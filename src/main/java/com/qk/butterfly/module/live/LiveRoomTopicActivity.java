/*
 * Lets the user edit a live room's topic text and pick at most one tag, either from a fixed list
 * built here or from the shared trends list in Constants.trendsTags, then saves both through
 * LiveRoomManager. checkIntent stores the incoming tag and title, initData checks the matching tag
 * and wires both grids, and onClickTopRight sends the result. selectedTag and fromTrends hold the
 * selection across both grids. Each click handler clears the checks in the other list so only one
 * tag stays checked, and fromTrends records which list the chosen tag came from for the save call.
 */
package com.qk.butterfly.module.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.TopicTagBean;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.LiveRoomManager;
import unnamed.AsyncLoadTask;
import unnamed.HeaderFooterAdapter;
import unnamed.Constants;
import unnamed.PromptEditDialog;
import unnamed.LayoutManagerHelper;
import unnamed.ToastUtils2;
import unnamed.TopicTagAdapter;

public class LiveRoomTopicActivity extends MyActivity {
    /**
     * Title taken from the intent; initData puts it into the edit box.
     */
    private String topicTitle;
    private String initialTag;
    /**
     * Set true when the chosen tag comes from the trends list and false for a fixed tag; sent as 1
     * or 0 when saving.
     */
    private boolean fromTrends;
    private List<TopicTagBean> fixedTags = new ArrayList<>();
    private TextView numberText;
    private XRecyclerView trendsTagRecycler;
    private EditText topicEdit;
    private XRecyclerView fixedTagRecycler;
    private TopicTagAdapter trendsTagAdapter;
    private TopicTagAdapter fixedTagAdapter;
    /**
     * Name of the checked tag, or an empty string after the user unchecks it; both click handlers
     * compare the tapped name with it to decide whether to toggle off.
     */
    private String selectedTag = "";

    @Override
    public boolean checkIntent(Intent intent) {
        // Both extras are read here, ahead of initData, which copies them into the edit box and
        // the starting selection.
        initialTag = intent.getStringExtra("nameTag");

        topicTitle = intent.getStringExtra("title");
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_live_room_topic);
    }

    @Override
    public void initData() {
        // Starting the selection from the passed-in tag means tapping that tag first unchecks it
        // instead of selecting it again.
        selectedTag = initialTag;
        showTip("房间话题", "保存");
        fixedTags.add(new TopicTagBean("挂房听歌", false));
        fixedTags.add(new TopicTagBean("单身求撩", false));
        fixedTags.add(new TopicTagBean("游戏开黑", false));
        fixedTags.add(new TopicTagBean("浪漫恋爱", false));
        fixedTags.add(new TopicTagBean("好歌合唱", false));
        fixedTags.add(new TopicTagBean("情侣CP", false));
        fixedTags.add(new TopicTagBean("闲聊八卦", false));
        fixedTags.add(new TopicTagBean("新人求带", false));
        fixedTags.add(new TopicTagBean("挂房睡觉", false));
        fixedTags.add(new TopicTagBean("心情树洞", false));
        fixedTags.add(new TopicTagBean("寻找知己", false));
        numberText = findViewById(R.id.tv_number);
        topicEdit = findViewById(R.id.et_topic_content);
        fixedTagRecycler = findViewById(R.id.rcv_fixed_tag);
        LayoutManagerHelper.setGridLayoutManager(activity, fixedTagRecycler, true, 4);
        topicEdit.setText(topicTitle);
        fixedTagRecycler.setPullRefreshEnabled(false);
        fixedTagRecycler.setLoadingMoreEnabled(false);
        fixedTagAdapter = new TopicTagAdapter(activity);
        // The fixed tags were just built with every entry unchecked, so this loop only needs to
        // check the one whose name equals the incoming tag.
        for (int i = 0; i < fixedTags.size(); i++) {
            if (fixedTags.get(i).name.equals(initialTag)) {
                fixedTags.get(i).isCheck = true;
                fromTrends = false;
            }
        }
        fixedTagRecycler.setAdapter(fixedTagAdapter);
        fixedTagAdapter.setData(fixedTags);

        trendsTagRecycler = findViewById(R.id.rcv_trends_tag);
        LayoutManagerHelper.setGridLayoutManager(activity, trendsTagRecycler, true, 4);
        trendsTagRecycler.setLoadingMoreEnabled(false);
        trendsTagRecycler.setPullRefreshEnabled(false);
        // Constants.trendsTags is a static list that outlives this screen, so checks left from an
        // earlier visit are reset here. An empty list gets a single entry with isAdd 2, which
        // opens the add dialog instead of being selected. This loop runs after the fixed one, so a
        // name present in both lists leaves fromTrends true.
        if (Constants.trendsTags != null) {
            if (Constants.trendsTags.size() == 0) {
                Constants.trendsTags.add(new TopicTagBean("添加标签", false, 2));
            } else {
                for (int i = 0; i < Constants.trendsTags.size(); i++) {
                    if (Constants.trendsTags.get(i).name.equals(initialTag)) {
                        Constants.trendsTags.get(i).isCheck = true;
                        fromTrends = true;
                    } else {
                        Constants.trendsTags.get(i).isCheck = false;
                    }
                }

            }
        }
        trendsTagAdapter = new TopicTagAdapter(activity);
        trendsTagRecycler.setAdapter(trendsTagAdapter);
        trendsTagAdapter.setData(Constants.trendsTags);
        topicEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the trimmed length over 20, e.g. "  hi " shows 2/20.
                String trim = topicEdit.getText().toString().trim();
                numberText.setText(trim.length() + "/20");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        fixedTagAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener<TopicTagBean>() {
            @Override
            public void onItemClick(View view, TopicTagBean object, int position) {
                // Tapping the checked tag unchecks it and empties selectedTag. Tapping any other
                // tag first clears every trends check, then checks only this position, records its
                // name and sets fromTrends false.
                if (object.name.equals(selectedTag)) {
                    fixedTags.get(position).isCheck = false;
                    selectedTag = "";
                } else {
                    for (int i = 0; i < Constants.trendsTags.size(); i++) {
                        Constants.trendsTags.get(i).isCheck = false;
                    }
                    trendsTagAdapter.notifyDataSetChanged();
                    for (int i = 0; i < fixedTags.size(); i++) {
                        if (i == position) {
                            fixedTags.get(i).isCheck = true;
                            selectedTag = fixedTags.get(i).name;
                            fromTrends = false;
                        } else {
                            fixedTags.get(i).isCheck = false;
                        }
                    }
                }
                fixedTagAdapter.notifyDataSetChanged();
            }
        });
        trendsTagAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener<TopicTagBean>() {
            @Override
            public void onItemClick(View view, TopicTagBean object, int position) {
                // isAdd == 2 marks the "add tag" entry
                if (object.isAdd == 2) {
                    // On confirm, the typed text is inserted at index 0 as a new tag with type 1,
                    // so the add entry stays after it. The new tag is not checked and selectedTag
                    // is unchanged.
                    new PromptEditDialog(activity, false, true, "添加标签", "", 1, "保存", new PromptEditDialog.EditConfirmListener() {
                        @Override
                        public void onConfirm(View confirmButton, PromptEditDialog dialog, EditText editText) {
                            String s = editText.getText().toString();
                            Constants.trendsTags.add(0, new TopicTagBean(s, false, 1));
                            trendsTagAdapter.notifyDataSetChanged();
                            ToastUtils2.show2("保存");
                        }
                    }, true, false).show();
                } else {
                    // Same toggle as the fixed-list handler, mirrored: it clears all fixed checks
                    // instead and sets fromTrends true.
                    if (object.name.equals(selectedTag)) {
                        Constants.trendsTags.get(position).isCheck = false;
                        selectedTag = "";
                    } else {
                        for (int i = 0; i < fixedTags.size(); i++) {
                            fixedTags.get(i).isCheck = false;
                        }
                        fixedTagAdapter.notifyDataSetChanged();
                        for (int i = 0; i < Constants.trendsTags.size(); i++) {
                            if (i == position) {
                                fromTrends = true;
                                Constants.trendsTags.get(i).isCheck = true;
                                selectedTag = Constants.trendsTags.get(i).name;
                            } else {
                                Constants.trendsTags.get(i).isCheck = false;
                            }
                        }
                    }
                    trendsTagAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    @Override
    public void onClickTopRight(View view) {
        // Only the topic text must be non-empty; selectedTag may be empty when no tag is checked.
        final String content = topicEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils2.show2("话题内容不能为空");
            return;
        }
        // The save runs in the background. The screen closes only when the manager returns true;
        // otherwise it stays open with the user's edits.
        new AsyncLoadTask(activity, "保存中...", true) {
            @Override
            public Object doInBackground() {
                // fromTrends becomes the third argument as 1 or 0.
                return LiveRoomManager.getInstance().sendGameInvite(selectedTag, content, fromTrends ? 1 : 0);
            }

            @Override
            public void onResult(View container, Object result) {
                if (((Boolean) result)) {
                    finish();
                }
            }
        };
    }
}
