/*
 * Static helpers that build configured dialogs for specific screens: prompts, string lists,
 * upgrade notices, report choosers, gift and shop panels, a QR code viewer and a queue panel. Most
 * construct a BaseDialog from a layout, look up views by id, wire click listeners and return the
 * dialog unshown, leaving show to the caller; showSelectDialogAndShow and showSubmitChooser call
 * show themselves. Network work runs inside AsyncLoadTask subclasses that override doInBackground
 * and onResult. queuePosition is static state shared between showMyPlatoonDialog and its click
 * handlers, so only the most recently built queue dialog's position is kept.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.LiveBlindJoidInfo;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;
import com.qk.butterfly.module.me.ChargeActivity;
import com.qk.butterfly.module.me.ProfileActivity;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//这是一个对话框的工厂类 专门负责生成各种各样的对话框

public class DialogFactory {

    /**
     * Current user's place in the latest showMyPlatoonDialog, where 0 means not queued; it is set
     * when that dialog is built and updated after each join or leave request.
     */
    public static int queuePosition = 0;

    public static List cachedList = null;

    public static int pendingIndex, pendingValue;
    public static List<GiftUser> itemList = null;
    public static ArrayList<GiftUser> itemArrayList = null;

    //获取取消关注的对话框
    public static Dialog showCancelFollowDialog(MyActivity act, View.OnClickListener cancelListener) {
        // Uses the PromptDialog constructor that takes texts, giving two buttons: the left one
        // only closes, and the right one closes and then runs cancelListener.
        ClipboardHelper.vibrate(act, 500L);
        return new PromptDialog(act, true, null, ("取消关注将失去铁杆粉丝的特权"), "再想想", ("仍要取消关注"), cancelListener, true);
    }

    //显示一个仅有内容的list对话框
    public static Dialog showListDialog(MyActivity activity, boolean cancelable, int group, List<String> contents, ChatActionCallback callback) {
        // The callback receives the caller's group value and the row index; the dialog is returned
        // unshown.
        final Dialog dialog = new BaseDialog(activity, cancelable, R.layout.dialog_list);
        final LinearLayout vList = (LinearLayout) dialog.findViewById(R.id.v_list);

        // An empty list yields a dialog with no rows.
        final int length = contents.size();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < length; i++) {
            View itemView = inflater.inflate(R.layout.item_dialog_list, null);
            TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvContent.setText(contents.get(i));

            // Hides the divider only under the last row; for example, with 3 items, rows 0 and 1
            // keep their dividers.
            if (i == length - 1) {
                itemView.findViewById(R.id.v_line).setVisibility(View.GONE);
            }

            vList.addView(itemView);

            // Copy of the loop index, so each row's listener keeps its own final value.
            final int position = i; //for onClick

            //添加onClick
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Callback runs before cancel, the reverse of the order in showSelectDialog.
                    callback.onSelect(group, position);
                    dialog.cancel();
                }
            });
        }

        return dialog;
    }

    public static Dialog showUpgradeDialog(
            MyActivity activity,
            boolean mustUpgrade,
            String version,
            String content,
            View.OnClickListener onClickListener) {

        Dialog dialog;
        // A forced upgrade cannot be cancelled by back or an outside touch; v_force_yes and
        // v_force_no are toggled so exactly one of them is visible.
        if (mustUpgrade) {
            dialog = new BaseDialog(activity, false, R.layout.dialog_upgrade_app);
        } else {
            dialog = new BaseDialog(activity, true, R.layout.dialog_upgrade_app);
        }

        View vForceNo = dialog.findViewById(R.id.v_force_no);
        View vForceYes = dialog.findViewById(R.id.v_force_yes);

        if (mustUpgrade) {
            vForceNo.setVisibility(View.GONE);
            vForceYes.setVisibility(View.VISIBLE);
        } else {
            vForceNo.setVisibility(View.VISIBLE);
            vForceYes.setVisibility(View.GONE);
        }

        final Dialog fDialog = dialog;
        // tv_cancel is wired in both modes; both install buttons share the caller's listener,
        // which this code does not make close the dialog.
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fDialog.cancel();
            }
        });


        //强制升级
        dialog.findViewById(R.id.tv_install_must).setOnClickListener(onClickListener);
        //不强制
        dialog.findViewById(R.id.tv_install).setOnClickListener(onClickListener);

        //设置两个位置的文本
        ((TextView) dialog.findViewById(R.id.tv_version)).setText(version);
        ((TextView) dialog.findViewById(R.id.tv_center)).setText(content);

        return dialog;
    }

    //仅取消的选择对话框
    public static BaseDialog showSelectDialog(final MyActivity activity, List<String> items, final ChatActionCallback callback, final boolean cancelOnSelect) {

        // Slides up from the bottom while keeping the background dim, since noMoreGray is false.
        final BaseDialog dialog = new BaseDialog(activity, true, R.layout.dialog_list_all);
        dialog.setWindowStyle(false, true);
        final ListView rcv = (ListView) dialog.findViewById(R.id.rcv_dialog);
        rcv.setAdapter(new StringListAdapter(activity, items));


        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


        rcv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With cancelOnSelect the dialog closes before the callback runs; group is always
                // 0 here.
                if (cancelOnSelect) {
                    dialog.cancel();
                }
                callback.onSelect(0, position);

            }
        });

        return dialog;
    }

    /**
     * Same list dialog with cancelOnSelect forced to true, returned already shown.
     */
    public static BaseDialog showSelectDialogAndShow(final MyActivity activity, List<String> items, final ChatActionCallback callback) {
        final BaseDialog dialog = showSelectDialog(activity, items, callback, true);
        dialog.show();
        return dialog;
    }

    public static Dialog showMatchDialog(final MyActivity activity) {

        final BaseDialog dialog = new BaseDialog(activity, true, R.layout.dialog_message_right);
        // Full-screen window; a tap on v_dialog_match cancels it.
        dialog.setFullScreen();
        dialog.findViewById(R.id.v_dialog_match).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


        return dialog;
    }

    public static BaseDialog showChangePublicDialog(final MyActivity activity) {
        BaseDialog dialog = new BaseDialog(activity, true, R.layout.dialog_change_public);
        // Only applies the undimmed bottom slide style; the layout's own views get no listeners
        // here.
        dialog.setWindowStyle(true, true);

        return dialog;
    }

    public static void showSubmitChooser(final MyActivity activity, final long targetUid) {
        // The chosen row index selects the matching entry of TypeLabels.reportCategoryIds, so
        // reportCategories and reportCategoryIds must keep the same length and order.
        BaseDialog dialog = showSelectDialog(activity, Arrays.asList(TypeLabels.reportCategories), new ChatActionCallback() {
            @Override
            public void onSelect(int group, final int position) {
                new AsyncLoadTask(activity, "正在提交，请稍候..") {
                    @Override
                    protected Object doInBackground() {
                        // The onResult override below is empty, so this call's return value is not
                        // used anywhere in this code.
                        return ApiManager.getInstance().submitReport(targetUid, TypeLabels.reportCategoryIds[position], 1, null);
                    }

                    @Override
                    protected void onResult(View view, Object result) {
                    }
                };
            }
        }, true);
        dialog.show();
    }

    public static BaseDialog showMusicDialog(MyActivity activity) {
        // MusicDialog is assigned to a BaseDialog variable, so the BaseDialog window setters apply
        // to it.
        BaseDialog dialog = new MusicDialog(activity, true, R.layout.dialog_music);
        dialog.setWindowStyle(true, true);

        return dialog;
    }

    public static BaseDialog showLianGiftDialog(final MyActivity activity, List<GiftCount> gifts, final LianGiftAdapter.OnLianGiftClickListener listener) {
        final BaseDialog dialog = new BaseDialog(activity, true, R.layout.dialog_lian_gift);
        dialog.setFullScreen();

        RecyclerView rcvLianGift = (RecyclerView) dialog.findViewById(R.id.rcv_lian_gift);
        LayoutManagerHelper.setLinearLayoutManager(activity, rcvLianGift, false);

        // Sizes the list at 31dp per gift; for example, 4 gifts give 124dp converted to pixels,
        // and an empty list gives height 0.
        rcvLianGift.getLayoutParams().height = ScreenUtil.dpToPx(31) * gifts.size();
        LianGiftAdapter adapter = new LianGiftAdapter(activity, listener);
        rcvLianGift.setAdapter(adapter);
        adapter.setData(gifts);

        // A tap on v_dialog_bg cancels the dialog.
        dialog.findViewById(R.id.v_dialog_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    public static BaseDialog showUserUpdateDialog(final MyActivity activity, final long uid, final ProfileActivity.RefreshCallback callback) {
        final BaseDialog dialog = new BaseDialog(activity, true, R.layout.dialog_user_update);

        // Checkbox i, counted from 0, stands for value i + 1 in the submitted list.
        int[] res = new int[]{
                R.id.cb_user1, R.id.cb_user2, R.id.cb_user3, R.id.cb_user4,
        };

        final CheckBox[] checkBoxes = new CheckBox[res.length];

        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i] = (CheckBox) dialog.findViewById(res[i]);

            final int x = i;
            checkBoxes[x].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBoxes[x].isChecked()) {
                        checkBoxes[x].setChecked(true);
                    } else {
                        checkBoxes[x].setChecked(false);
                    }
                }
            });
        }


        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a comma list of the checked values; for example, boxes 1 and 3 checked
                // give "1,3,", and the trailing comma is cut before sending, leaving "1,3".
                final StringBuilder builder = new StringBuilder();

                for (int i = 0; i < checkBoxes.length; i++) {
                    if (checkBoxes[i].isChecked()) {
                        builder.append((i + 1) + ",");
                    }
                }

                // With nothing checked, a toast is shown and the dialog stays open without any
                // request.
                if (TextUtils.isEmpty(builder)) {
                    ToastUtils2.show2("请选择内容");
                    return;
                }

                new AsyncLoadTask(activity, true) {
                    @Override
                    protected Object doInBackground() {
                        return ApiManager.getInstance().submitReportDetail(
                                uid, 0, 4, "", 0, 0L,
                                builder.substring(0, builder.length() - 1),
                                "");
                    }

                    @Override
                    protected void onResult(View view, Object result) {
                        // On a true result the callback runs, a toast shows and the dialog closes;
                        // on false nothing changes and the dialog stays open.
                        if ((Boolean) result) {
                            if (callback != null) {
                                callback.onDone();
                            }
                            ToastUtils2.show2("还原成功");
                            dialog.cancel();
                        }
                    }
                };
            }
        });


        dialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    public static BaseDialog showQrCodeDialog(final MyActivity activity, final Bitmap qrCode) {
        final BaseDialog dialog = new BaseDialog(activity, true, R.layout.dialog_qr_code);
        // Bottom slide style with no background dim.
        dialog.setBottomStyle();
        ((ImageView) dialog.findViewById(R.id.iv_center)).setImageBitmap(qrCode);
        dialog.findViewById(R.id.iv_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first, reports success only when the picture was written, and closes.
                if (ImageUtils.saveToGallery(activity, qrCode)) {
                    ToastUtils2.show2("保存成功");
                }
                dialog.cancel();
            }
        });

        return dialog;
    }

    public static BaseDialog showShopDialog(final MyActivity activity, String title, String type, String some, final String headUrl, final String comeUrl, final long price, final long productId, final HeadgearAdapter.OnLoadErrorListener listener) {
        final BaseDialog dialog = new BaseDialog(activity, true, R.layout.dialog_shop);

        TextView tvShopTitle = (TextView) dialog.findViewById(R.id.tv_shop_title);
        TextView tvShopType = (TextView) dialog.findViewById(R.id.tv_shop_type);
        TextView tvTimeSome = (TextView) dialog.findViewById(R.id.tv_time_some);


        //虚线框头像
        SimpleDraweeView ivHead = (SimpleDraweeView) dialog.findViewById(R.id.iv_head);
        //虚线框里头像
        SimpleDraweeView ivHeadGear = (SimpleDraweeView) dialog.findViewById(R.id.iv_head_gear);
        //外进
        SimpleDraweeView ivCome = (SimpleDraweeView) dialog.findViewById(R.id.iv_come);

        tvShopTitle.setText(title);
        tvShopType.setText(type);
        tvTimeSome.setText(some);

        //头像框
        if (TextUtils.isEmpty(comeUrl)) {
            ImageUtils.loadDefaultAvatar(ivHead, UserSession.getProfile().avatarUrl);
            ImageUtils.loadImage(ivHeadGear, headUrl);
            ivCome.setVisibility(View.GONE);
        } else {
            ivHead.setVisibility(View.GONE);
            ivHeadGear.setVisibility(View.GONE);
            ivCome.setVisibility(View.VISIBLE);
            ImageUtils.loadRoundedAvatar(ivCome, comeUrl, ScreenUtil.dpToPx(5));
        }

        dialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When UserSession.loginMode is below price, ChargeActivity is opened and the
                // dialog stays open; otherwise the purchase request runs.
                if (UserSession.loginMode < price) {
                    //如果钱不够 就去充值
                    activity.startActivity(new Intent(activity, ChargeActivity.class));
                } else {
                    //购买
                    new AsyncLoadTask(activity, ("购买中...")) {
                        @Override
                        protected Object doInBackground() {
                            // The product kind passed to payByGold follows the same comeUrl test
                            // as the preview: 1 when comeUrl is empty, 0 otherwise.
                            if (TextUtils.isEmpty(comeUrl)) {
                                //头像框
                                return UserDataManager.getInstance().payByGold(1, productId);
                            } else {
                                //进场动画
                                return UserDataManager.getInstance().payByGold(0, productId);
                            }
                        }

                        @Override
                        protected void onResult(View view, Object result) {
                            if ((Boolean) result) {
                                dialog.cancel();
                                // Only the head-frame case stores headUrl in
                                // UserDataManager.ornaments and passes it to listener, so listener
                                // must be non-null in that case.
                                if (TextUtils.isEmpty(comeUrl)) {
                                    UserDataManager.ornaments = headUrl;
                                    listener.onLoadError(headUrl);
                                }
                                ToastUtils2.show2("购买成功,已放入背包");
                            }
                        }
                    };
                }
            }
        });
        return dialog;
    }

    public static BaseDialog showMyPlatoonDialog(final MyActivity activity, boolean isOwner, int position, List<LiveBlindJoidInfo.JoinListClass> list) {
        final BaseDialog dialog = new BaseDialog(activity, true, R.layout.dialog_my_platoon);
        dialog.setBottomStyle();

        // Overwrites the shared queue state, so the handlers of any earlier queue dialog now see
        // this value.
        queuePosition = position;

        final TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        final XRecyclerView rcvPlatoon = (XRecyclerView) dialog.findViewById(R.id.rcv_platoon);
        final TextView tvCommit = (TextView) dialog.findViewById(R.id.tv_platoon_commit);

        rcvPlatoon.setPullRefreshEnabled(false);
        rcvPlatoon.setLoadingMoreEnabled(false);
        LayoutManagerHelper.setLinearLayoutManager(activity, rcvPlatoon, true);
        final JoinListAdapter adapter = new JoinListAdapter(activity, isOwner);
        rcvPlatoon.setAdapter(adapter);
        adapter.setData(list);


        // The owner sees the queue size and no action button. Anyone else sees their position,
        // where 0 means not queued, plus a join or leave button; for example, position 3 shows
        // position 3 with the leave label.
        if (isOwner) {
            if (list != null && list.size() > 0) {
                tvTitle.setText(list.size() + "人排麦中");
            } else {
                tvTitle.setText("还没有人排麦");
            }
            tvCommit.setVisibility(View.GONE);
        } else {
            //我的排麦
            tvTitle.setText(position == 0 ? "你还没开始排队" : "你在队列中的位置: " + position);
            tvCommit.setVisibility(View.VISIBLE);
            tvCommit.setText(position == 0 ? "立即排队" : "取消排队");
        }

        // The listener is attached even when the button is hidden for the owner.
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two chained requests: the result of the first is ignored, and a second request
                // with 0 always follows to reload the list and the caller's order.
                new AsyncLoadTask(activity, true) {
                    @Override
                    protected Object doInBackground() {
                        //未排队时传1排队，已排队时传2取消排队
                        return LiveRoomManager.getInstance().fetchBlindJoinInfo(queuePosition == 0 ? 1 : 2);
                    }

                    @Override
                    protected void onResult(View view, Object result) {
                        new AsyncLoadTask(activity, false) {
                            @Override
                            protected Object doInBackground() {
                                return LiveRoomManager.getInstance().fetchBlindJoinInfo(0);
                            }

                            @Override
                            protected void onResult(View view, Object result) {
                                LiveBlindJoidInfo joinInfo = (LiveBlindJoidInfo) result;
                                // A null or failed reload leaves the list, texts and queuePosition
                                // unchanged.
                                if (joinInfo != null && joinInfo.isOK()) {
                                    //刷新对话框的视图
                                    adapter.setData(joinInfo.join_list);

                                    // queuePosition still holds its value from before the click,
                                    // so 0 here means a join was just sent; for example,
                                    // join_order 5 shows position 5, switches to the leave label
                                    // and stores 5. Any other value means a leave was sent, so the
                                    // join label returns and the state resets to 0.
                                    if (queuePosition == 0) {
                                        tvTitle.setText("你在队列中的位置: " + joinInfo.join_order);
                                        tvCommit.setVisibility(View.VISIBLE);
                                        tvCommit.setText("取消排队");
                                        queuePosition = joinInfo.join_order;
                                    } else {
                                        tvTitle.setText(joinInfo.join_order == 0 ? "你还没开始排队" : "你在队列中的位置: " + joinInfo.join_order);
                                        tvCommit.setText("立即排队");
                                        queuePosition = 0;
                                    }
                                }
                            }
                        };
                    }
                };
            }
        });

        return dialog;
    }
}
