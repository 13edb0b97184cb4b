/*
 * Shows a list of fan-notification entries and lets the user send a new notification, after which
 * a countdown blocks further sends. initListeners fetches the notify list in the background. With
 * a zero rest_time it shows the list or an empty placeholder; otherwise it starts the countdown
 * from that time. The commit click sends a seat request and, on success, starts a fresh countdown.
 * The finish listener set in initData re-enables the button and brings the list back, and
 * onDestroy stops the countdown.
 */
package com.qk.butterfly.module.live;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.NotifyListInfo;
import com.qk.butterfly.view.Anticlockwise;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.LiveRoomManager;
import unnamed.AsyncLoadTask;
import unnamed.DaoTimeNotifyAdapter;
import unnamed.LayoutManagerHelper;
import unnamed.UserSession;

public class LiveTakeFansActivity extends MyActivity {
    private TextView commitButton;
    private DaoTimeNotifyAdapter timeAdapter;
    private RecyclerView timeRecycler;
    private LiveRoomManager dataService = LiveRoomManager.getInstance();
    /**
     * Length of a fresh countdown after a successful send: 30 * 60 = 1800, in the units setTime
     * takes.
     */
    private long countdownDuration=30 * 60;
    private Anticlockwise countdownView;
    private TextView centerText;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_take_fans);
    }

    @Override
    public void initData() {
        showTitleMessage("通知粉丝");
        commitButton = findViewById(R.id.tv_commit);
        countdownView = findViewById(R.id.tv_dao_time);
        timeRecycler = findViewById(R.id.rcv_time);
        centerText = findViewById(R.id.tv_center);
        emptyView = findViewById(R.id.v_time);
        timeAdapter = new DaoTimeNotifyAdapter(activity);
        LayoutManagerHelper.setLinearLayoutManager(activity, timeRecycler, false);
        timeRecycler.setAdapter(timeAdapter);
        // Registered before any countdown can start, so both the fetched countdown and the
        // post-send countdown end by re-enabling the button and swapping the placeholder for the
        // list.
        countdownView.setOnFinishListener(new Anticlockwise.OnFinishListener() {
            @Override
            public void onFinish() {
                commitButton.setEnabled(true);
                timeRecycler.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown once the screen is destroyed.
        countdownView.stop();
    }

    @Override
    public void initListeners() {
        new AsyncLoadTask(activity, true) {
            @Override
            public Object doInBackground() {
                return dataService.fetchNotifyList();
            }

            @Override
            public void onResult(View container, Object result) {
                NotifyListInfo notifyListInfo = (NotifyListInfo) result;
                if (notifyListInfo != null) {
                    // A zero rest_time takes the list branch. For example, three entries fill the
                    // list and disable the button, while a null or empty list shows the
                    // placeholder and leaves the button as it is.
                    if (notifyListInfo.rest_time==0) {
                        if (notifyListInfo.list != null && notifyListInfo.list.size() > 0) {
                            timeRecycler.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            timeAdapter.setData(notifyListInfo.list);
                            if (notifyListInfo.list.size() >= 3) {
                                commitButton.setEnabled(false);
                            }
                        }else {
                            timeRecycler.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        commitButton.setEnabled(false);
                        // rest_time is divided by 1000 before setTime, e.g. 90000 becomes 90. The
                        // button stays disabled until the finish listener runs.
                        countdownView.setTime(notifyListInfo.rest_time/1000);
                        countdownView.start();
                        timeRecycler.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        countdownView.setVisibility(View.VISIBLE);
                        centerText.setText("已为你通知粉丝来收听，请耐心等候哦~");
                        centerText.setTextColor(Color.parseColor("#333333"));
                    }
                }
            }
        };
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncLoadTask(activity, false) {
                    @Override
                    public Object doInBackground() {
                        // Calls changeSeat when the room id equals the current user's uid and
                        // requestSeatSwap otherwise, both with the same three arguments.
                        if (dataService.roomId == UserSession.getUid()) {
                            return dataService.changeSeat(0, 13, 0);
                        }
                        return dataService.requestSeatSwap(0, 13, 0);
                    }

                    @Override
                    public void onResult(View container, Object result) {
                        // On true the screen switches to the waiting state with a full
                        // countdownDuration. On false nothing changes and the button stays enabled
                        // for another try.
                        if (((Boolean) result)) {
                            commitButton.setEnabled(false);
                            countdownView.setTime(countdownDuration);
                            countdownView.start();
                            timeRecycler.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            countdownView.setVisibility(View.VISIBLE);
                            centerText.setText("已为你通知粉丝来收听，请耐心等候哦~");
                            centerText.setTextColor(Color.parseColor("#333333"));
                        }
                    }
                };
            }
        });
    }
}
