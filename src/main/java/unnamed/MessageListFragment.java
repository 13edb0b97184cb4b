/*
 * Shows up to 100 stored center messages in a ListView: system notifications for type 1, and the
 * other category for any other type. The type comes from the arguments; it picks the title in
 * initViews and the data source in initData. After a non-empty load, the matching unread count is
 * cleared through RecordManager. Back presses go to the ChatCallback when one is set, as
 * LiveChatDialog2 does, and otherwise finish the host activity.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.qk.butterfly.R;

import java.util.List;

/**
 * 消息列表 （系统通知、蝶声消息）
 */

public class MessageListFragment extends BaseFragment {

    private ListView listView;
    private int messageType;
    private CenterMsgAdapter adapter;
    private List<CenterMsgInfo> messages;
    //返回回调
    public ChatFragment.ChatCallback callback;

    public static MessageListFragment newInstance(int type) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);//1:系统通知 其他：蝶声消息
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the type stays 0, which takes the non-system branch everywhere.
            messageType = bundle.getInt("type");
        }
        attachLayout(R.layout.activity_center_msg, false);
    }

    @Override
    protected void initViews() {
        if (messageType == 1) {
            setTitleBar("系统通知");
        } else {
            setTitleBar("蝶声消息");
        }
        listView = (ListView) rootView.findViewById(R.id.lv_list);
    }

    @Override
    public void onBackClick(boolean isFromTitle) {
        if (callback != null) {
            // When the list is embedded in a dialog, back closes that dialog instead of the
            // activity.
            callback.onBackRequested();
        } else {
            activity.finish();
        }
    }

    @Override
    protected void releaseResources() {
        // Drops the reference so the fragment no longer holds the dialog's listener.
        callback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setCallback(ChatFragment.ChatCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initData() {
        if (messageType == 1) {
            messages = ChatMsgDao.getCenterMsgList();
        } else {
            messages = ChatMsgDao.getSpecialCenterMsgList();
        }
        // A null list and an empty one both end in the empty view, and in that case the unread
        // counts are left untouched.
        if (messages != null && messages.size() > 0) {
            if (messages.size() > 100) {
                //最多展示100条消息
                messages = messages.subList(0, 100);
            }
            adapter = new CenterMsgAdapter(activity, messageType);
            adapter.setData(messages);
            listView.setAdapter(adapter);
            if (messageType == 1) {//系统通知页面进来，clear系统通知
                // Each type clears its own fixed unread id, and only after messages were actually
                // shown.
                RecordManager.getInstance().clearUnread(10000);
            } else {//蝶声消息
                RecordManager.getInstance().clearUnread(10001);
            }
        } else {
            showEmpty((View) null, 0, "暂时还没有消息");
        }
    }
}
