/*
 * Shows followed users as an index-sticky list. IndexStickyAdapter, given the list, asks for
 * header rows that carry a first letter and item rows that carry a FollowNewInfo, and this class
 * inflates and binds each kind. Both holders look up their views once at creation, so binding only
 * copies data and sets click listeners: the avatar opens the profile and the row body opens a
 * chat. Item rows use the same item_follow_new layout as FollowNewAdapter, but this class never
 * touches the live badge or its animation.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.FollowNewInfo;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

public class FollowNewStickyAdapter extends IndexStickyAdapter<FollowNewInfo> {

    /**
     * Supplies the LayoutInflater for both row kinds and is the context handed to AppRouter from
     * the click handlers.
     */
    private MyActivity activity;
    public FollowNewStickyAdapter(List<FollowNewInfo> list, MyActivity activity) {
        super(list);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params without adding it, since the RecyclerView attaches rows itself.
        return new IndexViewHolder(LayoutInflater.from(activity).inflate(R.layout.indexsticky_item_index, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_follow_new, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position, String firstLetter) {
        IndexViewHolder indexViewHolder = (IndexViewHolder) viewHolder;
        // firstLetter comes from IndexStickyAdapter for the group this header starts.
        indexViewHolder.indexText.setText(firstLetter);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, final FollowNewInfo info) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        itemViewHolder.nameText.setText(info.name);
        UserViewUtils.setSexBackground(info.gender,itemViewHolder.sexIcon);
        ImageUtils.loadDefaultAvatar(itemViewHolder.avatar, info.head);
        UserViewUtils.setWealthLevelImage(info.wealth_level, itemViewHolder.wealthIcon);
        UserViewUtils.setCharmLevelImage(info.charm_level, itemViewHolder.levelIcon);
        UserViewUtils.setLevelTitle(info.wealth_level, info.gender, itemViewHolder.levelTitleView);
        // As in FollowNewAdapter, a non-zero suid is shown, and otherwise the uid.
        if (info.suid != 0) {
            itemViewHolder.userIdText.setText("ID: "+info.suid);
        }else {
            itemViewHolder.userIdText.setText("ID: "+info.uid);
        }

        // New listeners are set on each bind and capture the current info, so recycled rows never
        // act on a stale entry.
        itemViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.openProfile(activity, info.uid);
            }
        });

        itemViewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.openChat(activity,info.uid,info.name,info.head,true,null);
            }
        });
    }

    /**
     * Header holder; the tv_index text view is found once when the holder is created.
     */
    class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView indexText;

        public IndexViewHolder(View itemView) {
            super(itemView);
            indexText = itemView.findViewById(R.id.tv_index);
        }
    }

    /**
     * Caches the item_follow_new views once per holder so each bind skips findViewById; the ids
     * match the ones FollowNewAdapter looks up.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        ImageView sexIcon, wealthIcon, levelIcon;
        TextView nameText,userIdText;
        View contentView, levelTitleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            avatar = itemView.findViewById(R.id.iv_header);
            sexIcon = itemView.findViewById(R.id.iv_sex);
            wealthIcon = itemView.findViewById(R.id.iv_wealth_level);
            levelIcon = itemView.findViewById(R.id.iv_level);
            userIdText = itemView.findViewById(R.id.tv_user_id);
            contentView = itemView.findViewById(R.id.content);
            levelTitleView = itemView.findViewById(R.id.v_level_title);
        }
    }
}
