/*
 * Edits a live room's settings: title, password, one tag, a public-screen message switch and, for
 * some room kinds, a two-way mode choice, all saved in one request. onCreate reads type, tagId and
 * mode from the intent, initData derives the room kind from tagId and wires the views, and
 * initListeners fetches the current room status to fill the fields. Rows open the notice editor,
 * the host or admin list, the kicked list and a fans screen, and the notice editor's result
 * updates the local notice copy. On a successful save the message flag is stored in
 * ClipboardHelper for the next visit.
 */
package com.qk.butterfly.module.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

import unnamed.AppSettings;
import unnamed.AsyncLoadTask;
import unnamed.ClipboardHelper;
import unnamed.HeaderFooterAdapter;
import unnamed.LayoutManagerHelper;
import unnamed.LiveRoomManager;
import unnamed.PromptDialog;
import unnamed.RoomInfo2;
import unnamed.TagAdapter;
import unnamed.TagInfo;
import unnamed.ToastUtils2;

/**
 *直播间设置界面
 *
 */
public class LiveRoomSettingActivity extends MyActivity implements View.OnClickListener {
    private XRecyclerView tagRecycler;

    private TagAdapter tagAdapter;

    private EditText titleInput,pwdInput;

    private LiveRoomManager roomManager = LiveRoomManager.getInstance();

    private View pwdClear,titleClear;

    private View noticeView,manageView,outManageView,takeView,typeView;
    private TextView manageNameView;
//    接收传过来的type
    private String type;
    private TextView plainView, bearView;
    private List<TagInfo> tags;
    private String notice;
    /**
     * Id of the one selected tag, or 0 when none is selected; the save sends this value.
     */
    private long selectedTagId;
//     是否公屏打开
    private ImageView messageCheck;
//    房间标签，决定房间类型
    private  int tagId;
    private final int defaultFlag= 1;
//    从外部传入的模式
    private int entryMode ;
//    是否8麦
    private boolean isEightMic = false;
//    是否房主模式
    private boolean isOwnerMode =false;

//    当前选中的模式 0普通
    private int modeIndex;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an intent, tagId and entryMode stay 0 and type stays null, which gives a room of
        // neither kind with no mode choice.
        if (getIntent()!=null){
            type = getIntent().getStringExtra("type");
            tagId = getIntent().getIntExtra("tagId",0);
           entryMode =  getIntent().getIntExtra("mode",0);
        }

        initPage(R.layout.activity_live_room_setting);
    }

    @Override
    public void initData() {
        showTip("房间设置","保存");
        // && binds tighter than ||, so eight-mic means tagId 5 or 500 to 599, and owner mode below
        // means 9 or 900 to 999. The ranges do not overlap, so at most one flag is set: 512 sets
        // only isEightMic, 9 only isOwnerMode, 42 neither.
        if (tagId == 5||tagId>=500&&tagId<600){
            isEightMic = true;
        }
        if (tagId == 9||(tagId>=900&&tagId<1000)){
            isOwnerMode = true;
        }
        tagRecycler = findViewById(R.id.rcv_room_tag);
        titleInput = findViewById(R.id.et_room_title);
        pwdInput = findViewById(R.id.et_room_pwd);
        tagRecycler.setLoadingMoreEnabled(false);
        tagRecycler.setPullRefreshEnabled(false);
        LayoutManagerHelper.setGridLayoutManager( activity,tagRecycler,false,7);
        tagAdapter = new TagAdapter(activity);
        tagRecycler.setAdapter(tagAdapter);
        pwdClear = findViewById(R.id.iv_pwd_clear);
        titleClear = findViewById(R.id.iv_title_clear);
        noticeView = findViewById(R.id.v_room_notice);
        manageView = findViewById(R.id.v_room_manage);
        outManageView = findViewById(R.id.v_out_room_manage);
        takeView = findViewById(R.id.v_room_take);
        manageNameView = findViewById(R.id.tv_manage_name);
        plainView = findViewById(R.id.tv_plain);
        bearView = findViewById(R.id.tv_bear);
        messageCheck = findViewById(R.id.iv_message_check);

        typeView = findViewById(R.id.v_room_type);
        // Rooms of neither kind hide the mode row, and modeIndex stays 0 for their save.
        if (!isOwnerMode&&!isEightMic){
//            既不是8麦也不是房主模式时隐藏
            typeView.setVisibility(View.GONE);
        }else {
            typeView.setVisibility(View.VISIBLE);
//            8麦模式
            if (isEightMic){
                plainView.setText("8麦");
                bearView.setText("4麦");
                // Entering with mode 1 selects the second button and sets modeIndex, so a save
                // that never touches the buttons keeps that mode; with mode 0 no background is set
                // here.
                if (entryMode==1){
                    modeIndex =1;
                    bearView.setBackgroundResource(R.drawable.shape_purple_round5);
                    plainView.setBackgroundResource(R.drawable.shape_cccccc_round5);
                }
            }
//            房主模式
            if (isOwnerMode){
                // Owner mode keeps the layout's button labels and applies the same mode-1
                // preselection.
                if (entryMode==1){
                    modeIndex =1;
                    bearView.setBackgroundResource(R.drawable.shape_purple_round5);
                    plainView.setBackgroundResource(R.drawable.shape_cccccc_round5);
                }

            }
         }
//        管理角色
        if ("1".equals(type)){
            // Type "1" relabels the manage row for hosts; the same type is forwarded when that row
            // opens LiveRoomManageActivity.
            manageNameView.setText("主持人");
        }
        titleClear.setOnClickListener(this);
        pwdClear.setOnClickListener(this);
        noticeView.setOnClickListener(this);
        manageView.setOnClickListener(this);
        outManageView.setOnClickListener(this);
        takeView.setOnClickListener(this);
        bearView.setOnClickListener(this);
        plainView.setOnClickListener(this);
        messageCheck.setOnClickListener(this);
//        公屏
        messageCheck.setSelected(ClipboardHelper.messageCheckSelected);
        // Single choice with toggle: tapping the selected tag clears it and sets selectedTagId to
        // 0, and tapping another selects it and unselects the rest. With tag ids 3 and 7 and 7
        // selected, tapping 3 gives 3, and tapping 3 again gives 0.
        tagAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener<TagInfo>() {
            @Override
            public void onItemClick(View v, TagInfo data, int p) {
//                单选 只能选一个
                for (int i=0;i<tags.size();i++){
                    if (i==p){
                        if (tags.get(i).selected){
                            tags.get(i).selected=false;
                            selectedTagId =0;
                        }else {
                            tags.get(i).selected=true;
                            selectedTagId = tags.get(i).id;
                        }
                    }else {
                        tags.get(i).selected=false;
                    }
                }
                tagAdapter.notifyDataSetChanged();
            }
        });
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String content = pwdInput.getText().toString();
                // The password clear button shows only while the field has text.
                if (TextUtils.isEmpty(content)){
                    pwdClear.setVisibility(View.GONE);
                }else {
                    pwdClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void initListeners() {
        new AsyncLoadTask(activity,false) {
            @Override
            public Object doInBackground() {
                return roomManager.fetchRoomStatus();
            }

            @Override
            public void onResult(View v, Object result1) {
//                更新数据
                RoomInfo2 info = (RoomInfo2) result1;
                titleInput.setText(info.title);
                pwdInput.setText(info.password);
                if (TextUtils.isEmpty(info.password)){
                    pwdClear.setVisibility(View.GONE);
                }else {
                    pwdClear.setVisibility(View.VISIBLE);
                }


                // The tag matching the room's tagId is marked selected and copied to
                // selectedTagId; if none matches, none is selected and selectedTagId keeps its
                // earlier value, 0 on first load. A null or empty list leaves tags null and the
                // adapter without data.
                if (info.tagList!=null&&info.tagList.size()>0){
                    for (int i=0;i<info.tagList.size();i++){
                        if (info.tagId==info.tagList.get(i).id){
//                            标记当前选中的标签
                            selectedTagId = info.tagId;
                            info.tagList.get(i).selected =true;
                        }else {
                            info.tagList.get(i).selected = false;
                        }
                    }
                    tags = info.tagList;
                    tagAdapter.setData(tags);
                }
                // Kept only to seed the notice editor; the notice is not part of the save request
                // below.
                notice = info.notice;
            }
        };
    }

    @Override
    public void onClickTopRight(View v) {
//        保存设置
        if (TextUtils.isEmpty(titleInput.getText().toString())){
            // An empty title stops the save before any request is made; the password may be empty.
            ToastUtils2.show2("标题不能为空");
            return;
        }
        new AsyncLoadTask(activity,"正在设置...") {
            @Override
            public Object doInBackground() {
                // The message switch is sent as 1 when selected and 0 otherwise; modeIndex is 0
                // for the first button and 1 for the second.
                return roomManager.sendCustomAction(titleInput.getText().toString(),selectedTagId,pwdInput.getText().toString(),messageCheck.isSelected()?1:0,modeIndex);
            }

            @Override
            public void onResult(View v, Object result1) {
                if ((boolean) result1){
                    // The static flag changes only after a successful save, so a failed or
                    // abandoned save leaves the next visit's switch as it was.
                    ClipboardHelper.messageCheckSelected=messageCheck.isSelected();
                    ToastUtils2.show2("设置成功");
                    finish();
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
//            选择第二种模式
            case R.id.tv_bear:
                // The second mode needs the user's own room in owner mode, or the own room or
                // admin rights otherwise; a refused user returns before modeIndex changes.
                if (isOwnerMode){
//                    房主模式
//                    只有房主才有权限
                    if (!LiveRoomManager.getInstance().isSelfRoom()){
                        ToastUtils2.show2("只有房主可选择该模式");
                        return;
                    }
//                    第一次点击弹窗
                    if (!AppSettings.isRoomTypes()){
                        // The hint is marked as shown before it appears, so it shows only on the
                        // first such choice; owner mode and the other room kind each keep their
                        // own flag.
                        AppSettings.markRoomTypes();
                        new PromptDialog(activity, true,"提示","切换房间模式会将已在麦上的用户下麦","我知道了").show();
                    }
                }else {
//                     只有管理员，房主
                    if (!LiveRoomManager.getInstance().isSelfRoom()&&!LiveRoomManager.getInstance().isAdmin()){
                        ToastUtils2.show2("只有房主或房主可选择该模式");
                        return;
                    }
//                    第1次弹窗
                    if (!AppSettings.isRoomTypesDt()){
                        AppSettings.markRoomTypesDt();
                        new PromptDialog(activity, true,"提示","切换房间模式会将已在麦上的用户下麦","我知道了").show();
                    }
                }
                modeIndex =1;
                plainView.setBackgroundResource(R.drawable.shape_cccccc_round5);
                bearView.setBackgroundResource(R.drawable.shape_purple_round5);
                break;
//            普通模式
            case R.id.tv_plain:
                // The first mode has no role check and resets modeIndex to 0.
                modeIndex =0;
                plainView.setBackgroundResource(R.drawable.shape_purple_round5);
                bearView.setBackgroundResource(R.drawable.shape_cccccc_round5);
                break;
//                公屏消息提示
            case R.id.iv_message_check:
                messageCheck.setSelected(!messageCheck.isSelected());
                break;
//                清除密码
            case R.id.iv_pwd_clear:
                pwdInput.setText("");
                break;
                //            清除标题
            case R.id.iv_title_clear:
                titleInput.setText("");
                break;
//            跳转到房间公告
            case R.id.v_room_notice:
                // Request code 1 ties the editor's result to onActivityResult. No role extra is
                // sent, so the editor's role is null and it takes its non-"1" send path.
                startActivityForResult(new Intent(activity,LiveEditRoomNoticeActivity.class)
                        .putExtra("content",notice),1);
                break;
//            跳转到设置管理员
            case R.id.v_room_manage:
                // Only the owner may open the host or admin list; anyone else gets a toast and
                // nothing opens.
                if (! LiveRoomManager.getInstance().isSelfRoom()){
                    ToastUtils2.show2("只有房主才可以设置管理员");
                    return;
                }
                activity.startActivity(new Intent(activity,LiveRoomManageActivity.class)
                        .putExtra("type",type));
                break;
                //            跳转到粉丝界面
            case R.id.v_room_take:
                openActivity(LiveTakeFansActivity.class);
                break;
//            踢出房间列表
            case R.id.v_out_room_manage:
                openActivity(LiveKickRoomActivity.class);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The notice editor sets RESULT_OK only after its own successful send, and always with a
        // "content" extra; a cancelled edit keeps the old notice.
        if (resultCode==RESULT_OK)
            switch (requestCode){
                case 1:
//                    房间公告
                    notice = data.getStringExtra("content");
                    break;
            }
    }
}
