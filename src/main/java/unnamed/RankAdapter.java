/*
 * Binds live-room ranking entries to rows. The first three positions get a medal background, a
 * side image and a white overlay that fades by rank, and later rows show their 1-based number.
 * rankType chooses the metric: 0 shows the wealth value and level icon, any other value shows the
 * charm points and level icon. Tapping a row opens the user's profile.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.LiveRankInfo;
import com.qk.butterfly.view.activity.MyActivity;

import java.text.DecimalFormat;

public class RankAdapter extends HeaderFooterAdapter<LiveRankInfo.LiveRankClass> {

    /**
     * 0 selects the wealth layout and any other value selects charm. RankListFragment2 passes its
     * category here.
     */
    private int rankType;

    /**
     * Indexed by position for the top three only. Both arrays hold three entries, which matches
     * the position < 3 guard.
     */
    private int[] rankIcons = new int[]{R.drawable.ic_live_rank_1,
            R.drawable.ic_live_rank_2, R.drawable.ic_live_rank_3};
    private int[] rankSideIcons = new int[]{R.drawable.ic_rank_right1,
            R.drawable.ic_rank_right2, R.drawable.ic_rank_right3};
    private DecimalFormat decimalFormat;

    public RankAdapter(MyActivity activity, int rankType) {
        super(activity);
        this.rankType = rankType;
        decimalFormat = new DecimalFormat("0.00");
    }

    @Override
    protected int getItemType(int viewType, LiveRankInfo.LiveRankClass data) {
        // Every item uses the same layout, whatever viewType is.
        return R.layout.item_live_fun_rank;
    }

    @Override
    protected void convertItem(CommonViewHolder itemHolder,
                                  final LiveRankInfo.LiveRankClass data, int position) {
        // A new holder is filled on every bind; it only groups the view lookups.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.rankText = (TextView) itemHolder.findView(R.id.tv_rank);
        viewHolder.avatarView = (SimpleDraweeView) itemHolder
                .findView(R.id.iv_head);
        viewHolder.rankImage = (ImageView) itemHolder
                .findView(R.id.iv_header_image);
        viewHolder.nameText = (TextView) itemHolder.findView(R.id.tv_name);
        viewHolder.levelView = itemHolder.findView(R.id.v_level);
        viewHolder.charmView = itemHolder.findView(R.id.v_live_charm);
        viewHolder.countText = (TextView) itemHolder
                .findView(R.id.tv_count);
        viewHolder.dividerView = itemHolder.findView(R.id.v_line);

        // Caps the name width at the screen width minus 220 dp. Example: a 1080 px screen where
        // 220 dp is 660 px limits names to 420 px.
        viewHolder.nameText.setMaxWidth(ScreenUtil.screenWidth - ScreenUtil.dpToPx(220));

        View allItem = itemHolder.findView(R.id.v_rank_all);

        // Position 0 gets the most opaque overlay (alpha 0x4d), 1 a lighter one (0x33) and 2 the
        // lightest (0x1A).
        if (position < 3) {
            viewHolder.rankText.setBackgroundResource(rankIcons[position]);
            viewHolder.rankText.setText("");
            viewHolder.rankImage.setVisibility(View.VISIBLE);
            viewHolder.rankImage.setImageResource(rankSideIcons[position]);

            switch (position) {
                case 0:
                    allItem.setBackgroundColor(Color.parseColor("#4dFFFFFF"));
                    break;
                case 1:
                    allItem.setBackgroundColor(Color.parseColor("#33FFFFFF"));
                    break;
                case 2:
                    allItem.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
                    break;
            }
        } else {
            // Rows are recycled, so the top-three styling is undone here. Position 3 shows "4".
            allItem.setBackgroundColor(0);
            viewHolder.rankImage.setVisibility(View.GONE);
            viewHolder.rankText.setBackgroundResource(0);
            viewHolder.rankText.setText(Integer.toString(position + 1));
            viewHolder.avatarView.setBackgroundResource(0);
        }

        ImageUtils.loadDefaultAvatar(viewHolder.avatarView, data.head);
        viewHolder.nameText.setText(data.name);

        // Each branch also toggles the visibility of both level views, so a recycled row never
        // shows the other metric's icon.
        if (rankType == 0) {
            UserViewUtils.setWealthLevelIcon(data.wealth_level,
                    viewHolder.levelView);
            viewHolder.countText.setText(String.valueOf("财富值: " + data.gold));

            viewHolder.levelView.setVisibility(View.VISIBLE);
            viewHolder.charmView.setVisibility(View.GONE);
        } else {
            viewHolder.countText.setText(String.valueOf("魅力值: " + data.point));
            UserViewUtils.setCharmLevelIcon(data.level, viewHolder.charmView);

            viewHolder.levelView.setVisibility(View.GONE);
            viewHolder.charmView.setVisibility(View.VISIBLE);
        }

        // The whole row opens the profile with the entry's uid and name.
        itemHolder.setOnClickListener2(R.id.v_rank_all, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.openProfileWithName(activity, data.uid, data.name);
            }
        });
    }

    /**
     * A plain holder for one bind's view lookups; its private constructor is reachable from the
     * enclosing adapter.
     */
    static class ViewHolder {
        TextView rankText;
        SimpleDraweeView avatarView;
        ImageView rankImage;
        TextView nameText;
        View levelView;
        View charmView;
        TextView countText;
        View dividerView;

        private ViewHolder() {
        }
    }
}
