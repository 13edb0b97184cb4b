/*
 * Binds rows of the music dialog's playlist. The checked row is highlighted and shows an animated
 * indicator while MusicState.isPlaying is true, or a still frame while paused. Taps and long
 * presses on the row area are forwarded, with the position from bind time, to the
 * MusicActionListener; in MusicDialog these play the track or offer to delete it.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.music.MusicInfo;
import com.qk.butterfly.view.activity.MyActivity;

public class MusicDialogAdapter extends HeaderFooterAdapter<MusicInfo> {

    /**
     * May be null; both click handlers check it before calling.
     */
    private MusicActionListener listener;

    public interface MusicActionListener {
        void onItemClick(int position, MusicInfo songInfo);

        void onItemLongClick(int position, MusicInfo songInfo);
    }

    public MusicDialogAdapter(MyActivity activity, MusicActionListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected int getItemType(int position, MusicInfo item) {
        return R.layout.item_music_dialog;
    }

    @Override
    protected void convertItem(CommonViewHolder holder, final MusicInfo music, final int position) {
        ImageView musicPlaying = (ImageView) holder.findView(R.id.iv_m_playing);
        TextView musicTitle = (TextView) holder.findView(R.id.tv_m_name);
        TextView musicArtist = (TextView) holder.findView(R.id.tv_m_sing_name);

        musicTitle.setText(music.getTitle());
        musicArtist.setText("  - " + music.getArtist());
        // Milliseconds are cast to int and formatted; for example, 61000 becomes "01:01".
        holder.setText2(R.id.tv_m_time, MusicState.formatDuration((int) music.getDuration()));

        //根据当前播放状态，修改选中的列表项的样式
        if (music.getChecked()) {
            musicPlaying.setVisibility(View.VISIBLE);
            musicTitle.setTextColor(Color.parseColor("#E448CF"));
            musicArtist.setTextColor(Color.parseColor("#E448CF"));
            if (MusicState.isPlaying) {
                musicPlaying.setImageResource(R.drawable.anim_music_dialog);
                // The cast requires anim_music_dialog to be an animation drawable. The animation
                // is started on every bind of the checked row while playing.
                AnimationDrawable drawable = (AnimationDrawable) musicPlaying.getDrawable();
                drawable.start();
            } else {
                musicPlaying.setImageResource(R.drawable.ic_music_anim3);
            }
        } else {
            // Recycled rows keep their old views, so each branch sets the visibility and colours
            // explicitly.
            musicPlaying.setVisibility(View.GONE);
            musicTitle.setTextColor(Color.parseColor("#FFFFFF"));
            musicArtist.setTextColor(Color.parseColor("#999999"));
        }
        holder.setOnClickListener2(R.id.v_m_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, music);
                }
            }
        });
        holder.setOnLongClickListener2(R.id.v_m_play, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position, music);
                }
                // Returning true consumes the long press, so the platform does not also deliver
                // the click when the finger lifts.
                return true;
            }
        });
    }
}
