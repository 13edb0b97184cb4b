/*
 * Binds backpack entries (plain items, ornaments and 靓号 numbers) to grid cells, each with a status
 * badge, a use/stop button, a new badge and an expiry line. The button sends a request on a
 * background task through AsyncLoadTask and UserDataManager, then reports to OnResultListener with
 * a code for the kind of entry: 1 for a 靓号, 2 for a plain item, 3 for an ornament. An entry with a
 * non-zero suid is a 靓号. Otherwise a non-zero ornaments_id marks an ornament. For a 靓号, users with
 * room_type 1 are blocked with a notice, and switching to a new number needs confirmation.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.BackPackInfo;
import com.qk.butterfly.view.activity.MyActivity;

/**
 * 背包adapter
 */
public class BackpackAdapter extends HeaderFooterAdapter<BackPackInfo.PackClass> {

    private BackpackAdapter.OnResultListener listener;
    /**
     * Three columns share the screen width less 60dp. For example, if screenWidth is 1080 and
     * dpToPx(60) returns 180, each image is (1080 - 180) / 3 = 300 pixels wide.
     */
    private int itemWidth = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(60)) / 3;
    public BackpackAdapter(MyActivity context, BackpackAdapter.OnResultListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void convertItem(CommonViewHolder holder, final BackPackInfo.PackClass item, int position) {
        SimpleDraweeView backImage = holder.findView(R.id.iv_back_img);
        // The width is set on every bind, so recycled rows always get it.
        backImage.getLayoutParams().width = itemWidth;
        SimpleDraweeView ornamentsHead = holder.findView(R.id.iv_ornaments_head);
        if (item.ornaments_id != 0) {
            ornamentsHead.setVisibility(View.VISIBLE);
            backImage.setImageURI((String) null);
            // The URL is kept as the view tag, so rebinding the same ornament skips a reload. A
            // changed or missing tag triggers a load.
            if (ornamentsHead.getTag() == null || !ornamentsHead.getTag().equals(item.background)) {
                ornamentsHead.setTag(item.background);

                ImageUtils.loadImage(ornamentsHead, item.background);
            }
            System.out.println(item.background+"=="+"良好"+"==="+ornamentsHead.getTag());
        } else {
            // Plain items draw onto the base image and hide the ornament layer. In the ornament
            // branch, the base image is cleared.
            ImageUtils.loadRoundedAvatar(backImage, item.background,ScreenUtil.dpToPx(5));
            ornamentsHead.setVisibility(View.GONE);
        }
        TextView userView = holder.findView(R.id.tv_user);
        ImageView statusView = holder.findView(R.id.iv_bag_status);
        // Status 0 shows the expired badge and disables the button. Status 1 shows the in-use
        // badge and offers "不使用". Any other value hides the badge and offers "使用".
        if (item.status == 0) {//过期
            statusView.setVisibility(View.VISIBLE);
            statusView.setImageResource(R.drawable.ic_liang_time_over);
            userView.setBackgroundResource(R.drawable.shape_gray_round5);
            userView.setEnabled(false);
            userView.setText("使用");
            userView.setTextColor(Color.parseColor("#999999"));
        } else if (item.status == 1) {//使用中
            statusView.setImageResource(R.drawable.ic_liang_using);
            statusView.setVisibility(View.VISIBLE);
            userView.setBackgroundResource(R.drawable.shape_purple_bian_round5);
            userView.setEnabled(true);
            userView.setText("不使用");
            userView.setTextColor(Color.parseColor("#99ffffff"));
        } else {//可使用
            statusView.setVisibility(View.GONE);
            userView.setBackgroundResource(R.drawable.shape_purple_bian_round5);
            userView.setEnabled(true);
            userView.setText("使用");
            userView.setTextColor(Color.parseColor("#ffffff"));
        }

        View newBadge = holder.findView(R.id.v_pag_new);
        if (item.is_new == 1) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            newBadge.setVisibility(View.GONE);
        }

        // For a 靓号, the suid number itself is shown as the name. Otherwise the item name is shown.
        holder.setText2(R.id.tv_name, item.suid == 0 ? item.name : item.suid + "");
        holder.setText2(R.id.tv_time_over, "有效时间: " + item.active_time);
        // Entries without a suid go to switchItem, flagged as an ornament when ornaments_id is
        // non-zero. Entries with a suid take the 靓号 path below.
        holder.setOnClickListener2(R.id.tv_user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.suid == 0) {
                    if (item.ornaments_id == 0) {
                        switchItem(false, item);
                    } else {
                        switchItem(true, item);
                    }
                } else {
                    // When meInfo has room_type 1, the user only sees a notice and no request is
                    // sent.
                    if (UserDataManager.meInfo != null && UserDataManager.meInfo.room_type == 1) {
                        PromptDialog promptDialog = new PromptDialog(activity, false, "提示", "厅主用户不可更改靓号哦~\n如需使用，请联系官方人员处理", "我知道了");
                        promptDialog.show();
                        return;
                    }
                    // Stopping the 靓号 in use sends useProp(suid, 0) at once with no confirmation.
                    // Any other status first shows a confirm dialog and then sends useProp(suid,
                    // 1). Both paths report code 1 whatever the returned object is.
                    if (item.status == 1) {
                        new AsyncLoadTask(activity, true) {

                            @Override
                            protected Object doInBackground() {
                                return UserDataManager.getInstance().useProp(item.suid,0);
                            }

                            @Override
                            protected void onResult(View view, Object obj) {
                                if (listener != null) {
                                    listener.onResult(1);
                                }
                            }
                        };
                    } else {
                        String content = "确认更换靓号？";
                        PromptDialog dialog = new PromptDialog(activity, true, true, "提示", content, "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AsyncLoadTask(activity, true) {

                                    @Override
                                    protected Object doInBackground() {
                                        return UserDataManager.getInstance().useProp(item.suid,1);
                                    }

                                    @Override
                                    protected void onResult(View view, Object obj) {
                                        if (listener != null) {
                                            listener.onResult(1);
                                        }
                                    }
                                };
                            }
                        }, true);
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * Sends the toggle request on a background task. The second argument is 0 when the entry is in
     * use (status 1), which stops it, and 1 otherwise. Ornaments go through buyProp with
     * ornaments_id, and plain items go through sendGift with id.
     */
    public void switchItem(final boolean ornament, final BackPackInfo.PackClass item) {
        new AsyncLoadTask(activity, true) {

            @Override
            protected Object doInBackground() {
                if (ornament) {
                    if (item.status == 1) {
                        return UserDataManager.getInstance().buyProp(item.ornaments_id, 0);
                    } else {
                        return UserDataManager.getInstance().buyProp(item.ornaments_id, 1);
                    }
                } else {
                    if (item.status == 1) {
                        return UserDataManager.getInstance().sendGift(item.id, 0);
                    } else {
                        return UserDataManager.getInstance().sendGift(item.id, 1);
                    }
                }
            }

            @Override
            protected void onResult(View view, Object obj) {
                // The result is unboxed as a boolean, so doInBackground must return a non-null
                // Boolean. On false, the listener is not called.
                if ((boolean) obj) {
                    if (ornament) {
                        if (listener != null) {
                            listener.onResult(3);
                        }
                    } else {
                        if (listener != null) {
                            listener.onResult(2);
                        }
                    }
                }
            }
        };
    }

    @Override
    protected int getItemType(int width, BackPackInfo.PackClass item) {
        return R.layout.item_me_liang;
    }

    /**
     * The receiver gets 1 after a 靓号 request, 2 after a plain-item request, or 3 after an ornament
     * request that succeeded.
     */
    public interface OnResultListener {
        void onResult(int id);
    }
}
