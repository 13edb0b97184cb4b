/*
 * Shows the conversation list and routes taps and long presses. The mode argument from newInstance
 * is read in onCreate. initViews uses it to hide or set the title, and openRecord uses it to
 * choose between dialogs inside the room and full activities. Records load on every resume, on
 * pull-to-refresh with a forced database read, and after each pin or delete. Each load goes
 * through loadRecords, which copies RecordManager's list in doInBackground and gives it to the
 * adapter in onResult.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.msg.center.CenterMsgActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页：会话列表（RecordManager 的记录，置顶的在前）。首页"消息"标签直接创建它；直播间消息弹窗
 * 用 newInstance(2)，这时会话在弹窗里打开，不离开直播间。点系统号看通知，点其他会话聊天，长按可置顶或删除。
 */
public class MessagePageFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    /** 在直播间消息弹窗里 */
    private static final int MODE_LIVE = 2;

    /**
     * Stays 0 unless newInstance set it; only MODE_LIVE (2) changes behaviour.
     */
    private int mode;
    private XRecyclerView recordList;
    private TextView emptyView;
    private RecordAdapter adapter;

    public static MessagePageFragment newInstance(int mode) {
        MessagePageFragment fragment = new MessagePageFragment();
        Bundle bundle = new Bundle();
        // Stored in the arguments bundle so the value survives the system recreating the fragment.
        bundle.putInt("mode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Direct creation passes no arguments, which leaves mode at 0.
        if (getArguments() != null) {
            mode = getArguments().getInt("mode");
        }
        attachLayout(R.layout.fragment_message_page, false);
    }

    @Override
    protected void initViews() {
        if (mode == MODE_LIVE) {
            // 弹窗自己有"消息"标签
            rootView.findViewById(R.id.v_title).setVisibility(View.GONE);
        } else {
            setTitleBar(null, "消息", null);
        }
        emptyView = (TextView) rootView.findViewById(R.id.tv_message_empty);
        recordList = (XRecyclerView) rootView.findViewById(R.id.rcv_message);
        LayoutManagerHelper.setLinearLayoutManager(activity, recordList, true);
        // Only pull-to-refresh is enabled; the whole list arrives at once, so load-more stays off
        // and onLoadMore is empty.
        recordList.setPullRefreshEnabled(true);
        recordList.setLoadingMoreEnabled(false);
        recordList.setLoadingListener(this);
        adapter = new RecordAdapter();
        adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener<RecordInfo>() {
            @Override
            public void onItemClick(View view, RecordInfo record, int position) {
                openRecord(record);
            }
        });
        adapter.setOnItemLongClickListener(new HeaderFooterAdapter.OnItemLongClickListener<RecordInfo>() {
            @Override
            public void onItemLongClick(View view, RecordInfo record, int position) {
                showRecordMenu(record);
            }
        });
        recordList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the page and uses the cached list.
        loadRecords(false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh forces a read from the database.
        loadRecords(true);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * force 重新从数据库读取，否则用 RecordManager 缓存的列表（新消息到达时它会更新缓存）。
     */
    private void loadRecords(final boolean force) {
        new AsyncLoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                // 复制一份，收消息的线程还会改 RecordManager 里的列表
                return new ArrayList<>(RecordManager.getInstance().getRecords(force));
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onResult(View view, Object result) {
                // The cast matches the ArrayList of RecordInfo returned by doInBackground.
                List<RecordInfo> records = (List<RecordInfo>) result;
                adapter.setData(records);
                // An empty list shows the empty-state text in place of the list.
                emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onAfterShow(View view) {
                // Ends the pull-to-refresh state after the result is shown.
                recordList.refreshComplete();
            }
        };
    }

    /**
     * 10000 是系统通知，10001 是蝶声消息（MessageListFragment 的类型 1 和其他），其余是私聊（官方号的聊天
     * 显示链接）。
     */
    private void openRecord(RecordInfo record) {
        // uid 10000 gives type 1 and uid 10001 gives type 2. Both open the notice screen: as a
        // dialog in MODE_LIVE, otherwise as CenterMsgActivity.
        if (record.uid == 10000 || record.uid == 10001) {
            int type = record.uid == 10000 ? 1 : 2;
            if (mode == MODE_LIVE) {
                LiveChatDialog2.newInstance(type).showDialog(activity.getSupportFragmentManager(), "center_msg");
            } else {
                startActivity(new Intent(activity, CenterMsgActivity.class).putExtra("type", type));
            }
        } else if (mode == MODE_LIVE) {
            LiveChatDialog.newInstance(record.uid, record.name, record.iconUrl)
                    .showDialog(activity.getSupportFragmentManager(), "live_chat");
        } else {
            AppRouter.openChat(activity, record.uid, record.name, record.iconUrl, false, null);
        }
    }

    private void showRecordMenu(final RecordInfo record) {
        // The first button's label flips with isTop, and its action writes the opposite state.
        new PromptDialog(activity, true, null, record.name, record.isTop ? "取消置顶" : "置顶",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the flipped pin state, then reloads the cached list.
                        RecordManager.getInstance().updateTop(record, !record.isTop);
                        loadRecords(false);
                    }
                }, "删除会话", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecordManager.getInstance().deleteRecord(record.uid);
                        // 未读数随会话删除，刷新标签上的提示点
                        MessageManager.getInstance().refreshTab(1);
                        loadRecords(false);
                    }
                }, true).show();
    }

    private class RecordAdapter extends HeaderFooterAdapter<RecordInfo> {

        RecordAdapter() {
            super(MessagePageFragment.this.activity);
        }

        @Override
        protected int getItemType(int position, RecordInfo record) {
            // Every record uses the same row layout.
            return R.layout.item_message_record;
        }

        @Override
        protected void convertItem(CommonViewHolder holder, RecordInfo record, int position) {
            ImageUtils.loadDefaultAvatar((SimpleDraweeView) holder.findView(R.id.iv_head), record.iconUrl);
            holder.setText2(R.id.tv_name, record.name);
            holder.setText2(R.id.tv_content, record.content);
            holder.setText2(R.id.tv_time, record.editTime);
            TextView numView = holder.findView(R.id.tv_num);
            // Counts above 99 show as "99+", so 150 shows "99+"; a count of 0 hides the badge.
            numView.setText(record.num > 99 ? "99+" : String.valueOf(record.num));
            numView.setVisibility(record.num > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
