/*
 * Hosts the live room's mode view and drives room entry. initData loads the room config off the UI
 * thread for the liveId from the arguments, then enterLiveMode inflates a new mode view and
 * attaches it to the activity, behind a password dialog when the room has one. A connect listener
 * reruns enterLiveMode, and a user-removed listener switches liveId to another room and loads it
 * again. The mode view lives in a static field on LiveRoomActivity, so the fragment replaces or
 * reuses it rather than owning it, and a failed load hands control back to the activity's
 * enterRoom with a message.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.qk.butterfly.R;
import com.qk.butterfly.module.live.room.LiveModeViewFun;
import com.qk.butterfly.module.live.room.LiveRoomActivity;

/**
 * 直播房间 模块
 */
public class LiveRoomFragment extends BaseFragment {
    /**
     * Container that holds the single mode view.
     */
    private RelativeLayout modeContainer;
    /**
     * Set from the arguments and overwritten when the user-removed listener fires.
     */
    public long liveId;
    private LiveRoomManager roomManager = LiveRoomManager.getInstance();

    public static LiveRoomFragment newInstance(long liveId) {
        LiveRoomFragment fragment = new LiveRoomFragment();
        Bundle args = new Bundle();
        // Passed through arguments so that onCreate can read it back when the fragment is
        // recreated.
        args.putLong("liveId", liveId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            liveId = args.getLong("liveId");
        }
        attachLayout(R.layout.fragment_live_room, false);
    }

    @Override
    protected void initViews() {
        modeContainer = (RelativeLayout) rootView.findViewById(R.id.v_mode);
        // Each connect runs enterLiveMode, which inflates a new mode view in place of the old one.
        roomManager.setConnectListener(new LiveRoomManager.ConnectListener() {
            @Override
            public void onConnect() {
                enterLiveMode();
            }
        });

        System.out.println("======fragment111");
        // The removed user's id becomes the new liveId, and the room config for it is loaded off
        // the UI thread.
        LiveRoomManager.getInstance().setUserRemovedListener(new LiveRoomManager.UserRemovedListener() {
            @Override
            public void onUserRemoved(long userId) {
                System.out.println("&&&&&&&&进入新的直播间");
                liveId = userId;
                TaskRunner.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        if (roomManager.loadRoomConfig(liveId)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Unlike enterLiveMode, this path keeps an existing
                                            // mode view and inflates one only when none exists.
                                            if (LiveRoomActivity.liveModeView == null) {
                                                LiveRoomActivity.liveModeView = (LiveModeViewFun) View.inflate(activity, R.layout.view_live_mode_fun, null);
                                                modeContainer.addView(LiveRoomActivity.liveModeView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                            }

                                            if (roomManager.hasPassword) {
                                                new PromptEditDialog(activity, false, true, "请输入密码", "密码", 2, "确认", new PromptEditDialog.EditConfirmListener() {
                                                    @Override
                                                    public void onConfirm(View view, PromptEditDialog dialog, EditText editText) {
                                                        // Empty input is rejected with a toast and the
                                                        // dialog stays open.
                                                        if (editText.length() == 0) {
                                                            ToastUtils2.show2("请输入密码");
                                                            return;
                                                        }
                                                        String password = editText.getText().toString();
                                                        new AsyncLoadTask(activity) {
                                                            @Override
                                                            protected Object doInBackground() {
                                                                return roomManager.submitPassword(liveId, password);
                                                            }

                                                            @Override
                                                            protected void onResult(View view, Object o) {
                                                                // Only on a true result is the dialog closed, the
                                                                // password stored as currentRoomTag, and the view
                                                                // attached; on false the dialog stays open for
                                                                // another try.
                                                                if ((boolean) o) {
                                                                    dialog.cancel();
                                                                    LiveRoomActivity.currentRoomTag = password;
                                                                    LiveRoomActivity.liveModeView.attachActivity(activity);
                                                                }
                                                            }
                                                        };
                                                    }
                                                }, false, true).setCloseListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ((LiveRoomActivity) activity).showRoomMessage("退出房间");
                                                    }
                                                }, true).show();
                                            } else {
                                                LiveRoomActivity.liveModeView.attachActivity(activity);
                                                System.out.println("=========开始请求完成1");
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            ((LiveRoomActivity) activity).enterRoom();
                            ((LiveRoomActivity) activity).showRoomMessage("进入房间失败");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                System.out.println("=========开始请求");
                // loadRoomConfig runs on the background thread; enterLiveMode moves to the UI
                // thread itself.
                if (roomManager.loadRoomConfig(liveId)) {
                    enterLiveMode();
                } else {
                    ((LiveRoomActivity) activity).enterRoom();
                    ((LiveRoomActivity) activity).showRoomMessage("进入房间失败");
                }
            }
        });
    }

    private void enterLiveMode() {
        // Returns without inflating anything when LiveSdk.checkPermission returns false; a later
        // connect event runs this method again.
        if (!LiveSdk.checkPermission(activity)) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("=========开始初始化开始");
                // The old view is removed before the new one is added, so the container holds only
                // one mode view and the static field points at the new one.
                if (LiveRoomActivity.liveModeView != null) {
                    modeContainer.removeView(LiveRoomActivity.liveModeView);
                }
                LiveRoomActivity.liveModeView = (LiveModeViewFun) View.inflate(activity, R.layout.view_live_mode_fun, null);
                modeContainer.addView(LiveRoomActivity.liveModeView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                if (roomManager.hasPassword) {
                    new PromptEditDialog(activity, false, true, "请输入密码", "密码", 2, "确认", new PromptEditDialog.EditConfirmListener() {
                        @Override
                        public void onConfirm(View view, PromptEditDialog dialog, EditText editText) {
                            if (editText.length() == 0) {
                                ToastUtils2.show2("请输入密码");
                                return;
                            }
                            String password = editText.getText().toString();
                            new AsyncLoadTask(activity) {
                                @Override
                                protected Object doInBackground() {
                                    // The result must be a Boolean, because onResult casts it to
                                    // boolean.
                                    return roomManager.submitPassword(liveId, password);
                                }

                                @Override
                                protected void onResult(View view, Object o) {
                                    if ((boolean) o) {
                                        dialog.cancel();
                                        LiveRoomActivity.currentRoomTag = password;
                                        LiveRoomActivity.liveModeView.attachActivity(activity);
                                    }
                                }
                            };
                        }
                    }, false, true).setCloseListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((LiveRoomActivity) activity).resetRoom("退出房间");
                        }
                    }, true).show();
                } else {
                    // With no password, the new view is attached to the activity at once.
                    LiveRoomActivity.liveModeView.attachActivity(activity);
                }
            }
        });
    }
}
