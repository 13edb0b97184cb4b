/*
 * Binds rows of the local music picker and reports play taps, check toggles and long presses to a
 * LocalMusicListener owned by the screen. The constructor reloads the shared MusicState.playlist
 * from the local database so that each bound row can be compared with it by music id. Row
 * appearance comes from flags on each MusicInfo: checked picks the highlight colours and playing
 * icon, playing picks the playlist marker instead of the checkbox, and selected sets the checkbox.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.music.MusicInfo;
import com.qk.butterfly.view.activity.MyActivity;

public class LocalMusicAdapter extends HeaderFooterAdapter<MusicInfo> {

    public LocalMusicListener listener;

    public interface LocalMusicListener {
        void onItemPlay(int position, MusicInfo music);

        void onItemCheck(int position, MusicInfo music);

        void onItemLongPress(int position, MusicInfo music);
    }

    public LocalMusicAdapter(MyActivity activity, LocalMusicListener listener) {
        super(activity);
        this.listener = listener;
        // Replaces the shared static playlist, the same list that MusicDialog reads and changes.
        MusicState.playlist = LocalDbHelper.getMusicList();
    }

    @Override
    protected int getItemType(int position, MusicInfo item) {
        // Every row uses the same layout, whatever its position.
        return R.layout.item_local_music;
    }

    @Override
    protected void convertItem(CommonViewHolder holder, final MusicInfo info, final int position) {//item数据绑定
        final TextView tvName = (TextView) holder.findView(R.id.tv_music_name);
        TextView tvSing = (TextView) holder.findView(R.id.tv_music_sing);
        TextView tvTime = (TextView) holder.findView(R.id.tv_music_time);
        ImageView ivPlay = (ImageView) holder.findView(R.id.iv_music_play);
        ImageView ivList = (ImageView) holder.findView(R.id.iv_music_in_list);
        final CheckBox cbCheck = (CheckBox) holder.findView(R.id.cb_music);

        tvName.setText(info.getTitle());
        tvSing.setText("  - " + info.getArtist());
        // Duration is in milliseconds and is cast to int before formatting; for example, 215000
        // becomes "03:35".
        tvTime.setText(MusicState.formatDuration((int) info.getDuration()));
        if (info.getChecked()) {
            tvName.setTextColor(Color.parseColor("#f42683"));
            tvSing.setTextColor(Color.parseColor("#f42683"));
            tvTime.setTextColor(Color.parseColor("#f42683"));
            ivPlay.setImageResource(R.drawable.ic_local_playing);
        } else {
            tvName.setTextColor(Color.parseColor("#000000"));
            tvSing.setTextColor(Color.parseColor("#999999"));
            tvTime.setTextColor(Color.parseColor("#999999"));
            ivPlay.setImageResource(R.drawable.ic_local_noplay);
        }

        //取出现在播放列表中所有歌曲id，并与当前歌曲比较，若存在，则显示播放列表标识
        if (MusicState.playlist != null && MusicState.playlist.size() > 0) {
            for (int i = 0; i < MusicState.playlist.size(); i++) {
                if (info.getMusicId() == MusicState.playlist.get(i).getMusicId()) {
                    info.setPlaying(true);
                }
            }
        }
        if (info.getPlaying()) {//在播放列表中，显示播放列表标识
            ivList.setVisibility(View.VISIBLE);
            cbCheck.setVisibility(View.GONE);
        } else {
            ivList.setVisibility(View.GONE);
            cbCheck.setVisibility(View.VISIBLE);
        }
        // The listener is called without a null check, so the constructor must receive a non-null
        // one.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemPlay(position, info);
            }
        });

        // Both states are set explicitly because a recycled row still holds the checkbox state of
        // the item it showed before.
        if (info.getSelected()) {
            cbCheck.setChecked(true);
        } else {
            cbCheck.setChecked(false);
        }
        // The checkbox and the row area both report onItemCheck, so a toggle works from either
        // target. The position is the one captured at bind time.
        holder.setOnClickListener2(R.id.cb_music, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemCheck(position, info);
            }
        });
        holder.setOnClickListener2(R.id.v_item_check, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemCheck(position, info);
            }
        });
        holder.setOnLongClickListener2(R.id.v_item_check, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongPress(position, info);
                // Consumed, so no click on the row area fires when the finger lifts.
                return true;
            }
        });
    }
}
