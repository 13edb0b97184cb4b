/*
 * Presents the background-music playlist that is mixed into the live audio, with play/pause,
 * previous, next, repeat, volume and a circular progress display. All playback state lives in the
 * static MusicState fields; the dialog updates them, drives LiveAudioManager and then redraws
 * through MusicDialogAdapter. onCreate reloads the playlist from the local database, drops entries
 * whose files are gone and reselects the current track. It also registers a mixing-finished
 * listener that posts to PlaybackHandler, which replays the track or advances. A worker loop
 * updates the progress bar every second until cancel() stops it and unregisters the listener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.qk.butterfly.R;
import com.qk.butterfly.music.LocalMusicActivity;
import com.qk.butterfly.music.MusicInfo;
import com.qk.butterfly.view.CircleProgressBar;
import com.qk.butterfly.view.activity.MyActivity;

/**
 * 音乐列表弹窗
 */
public class MusicDialog extends BaseDialog implements View.OnClickListener {

    public SeekBar volumeSeekBar;
    public ImageView addMusicButton, repeatButton, previousButton, nextButton, noAddMusicButton, playButton;
    public View playLayout, emptyView;
    private CircleProgressBar circleProgressBar;
    public MyActivity activity3;
    /**
     * The handler is created during construction, so it runs on the looper of the thread that
     * builds the dialog. Mixing-finished events reach the views through it.
     */
    public Handler handler = new PlaybackHandler();
    private MusicDialogAdapter musicAdapter;
    public RecyclerView musicList;
    /**
     * Declared volatile because the progress loop reads it on a worker thread while cancel()
     * clears it on the UI thread.
     */
    public volatile boolean isProgressRunning;

    public MusicDialog(MyActivity activity, boolean isFullWidth, int animStyle) {
        super(activity, isFullWidth, animStyle);
        this.activity3 = activity;
        // The playlist is loaded before onCreate, so the emptiness checks there see the saved
        // list.
        MusicState.playlist = LocalDbHelper.getMusicList();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        volumeSeekBar = (SeekBar) findViewById(R.id.sb_music_sound);
        repeatButton = (ImageView) findViewById(R.id.iv_music_repeat);
        previousButton = (ImageView) findViewById(R.id.iv_music_above);
        nextButton = (ImageView) findViewById(R.id.iv_music_next);
        addMusicButton = (ImageView) findViewById(R.id.iv_to_add_music);
        musicList = (RecyclerView) findViewById(R.id.rcv_m_music);
        playLayout = findViewById(R.id.cv_music_play);
        emptyView = findViewById(R.id.v_music_nothing);
        noAddMusicButton = (ImageView) findViewById(R.id.iv_no_to_add_music);
        playButton = (ImageView) findViewById(R.id.iv_m_play);
        circleProgressBar = ((CircleProgressBar) findViewById(R.id.circleProgressBar));

        LayoutManagerHelper.setLinearLayoutManager(activity3, musicList, true);
        repeatButton.setSelected(MusicState.isRepeat);
        // With no change animation, the highlight moves at once on each notifyDataSetChanged.
        musicList.getItemAnimator().setChangeDuration(0);//item动画时长设为0
        // The progress loop starts only when the saved playlist has at least one entry.
        if (MusicState.playlist != null && MusicState.playlist.size() > 0) {
            startProgressLoop();
        }

        musicAdapter = new MusicDialogAdapter(activity3, new MusicDialogAdapter.MusicActionListener() {
            @Override
            public void onItemClick(int position, final MusicInfo musicInfo) {
                //把之前的播放音乐取消状态，选中欲播放的音乐，并且播放该音乐
                for (int i = 0; i < MusicState.playlist.size(); i++) {
                    if (position == i) {
                        if (!MusicState.playlist.get(i).getChecked()) {
                            MusicState.playlist.get(i).setChecked(true);
                            MusicState.currentIndex = position;
                            MusicState.isPlaying = true;
                            playButton.setSelected(MusicState.isPlaying);
                            LiveAudioManager.startMixing(musicInfo.getUrl());
                        } else {
                            break;
                        }
                    } else {
                        MusicState.playlist.get(i).setChecked(false);
                    }
                }
                // Set even when the tapped row was already current.
                MusicState.currentMusic = musicInfo;
                musicAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(final int position, final MusicInfo music) {
                new PromptDialog(activity3, true, true, "消息", "确定从播放列表中删除歌曲？", "取消", null, "确定",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A track that is currently playing cannot be deleted; the user is
                            // asked to pause it first.
                            if (MusicState.currentMusic != null && MusicState.currentMusic.getMusicId() == music.getMusicId() && MusicState.isPlaying) {
                                ToastUtils2.show2("该音乐正在播放中，请暂停后删除");
                                return;
                            }
                            // Deleting the paused current track clears the selection. The index
                            // -10 is the same "no current track" value that locateCurrentMusic
                            // uses.
                            if (MusicState.currentMusic != null && MusicState.currentMusic.getMusicId() == music.getMusicId() && !MusicState.isPlaying) {
                                MusicState.currentMusic = null;
                                MusicState.currentIndex = -10;
                            }
                            LocalDbHelper.deleteMusicById((int) music.getMusicId());
                            MusicState.playlist.remove(position);
                            // The list is replaced right after the removal, so the database reload
                            // decides what the playlist now contains.
                            MusicState.playlist = LocalDbHelper.getMusicList();
                            if (MusicState.playlist != null && MusicState.playlist.size() > 0) {
                                musicAdapter.setData(MusicState.playlist);
                                if (MusicState.currentMusic != null) {
                                    // The index is recomputed because deletion shifts positions.
                                    // For example, if the current track was at 3 and row 1 was
                                    // deleted, the index becomes 2. The current track was not the
                                    // deleted one, so a match exists.
                                    for (int i = 0; i < MusicState.playlist.size(); i++) {
                                        if (MusicState.playlist.get(i).getMusicId() == MusicState.currentMusic.getMusicId()) {
                                            MusicState.currentIndex = i;
                                        }
                                    }
                                    MusicState.playlist.get(MusicState.currentIndex).setChecked(true);
                                    musicList.scrollToPosition(MusicState.currentIndex);
                                }
                            } else {
                                playLayout.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            musicAdapter.notifyDataSetChanged();
                        }
                    }, true).show();
            }
        });
        // All six buttons share this dialog's onClick, which dispatches on the view id.
        addMusicButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        noAddMusicButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        if (MusicState.playlist != null && MusicState.playlist.size() > 0) {
            musicList.setAdapter(musicAdapter);
            // Rows whose files no longer exist are deleted from the database. The reload below
            // then removes them from the shared playlist before it reaches the adapter.
            for (int i = 0; i < MusicState.playlist.size(); i++) {//播放列表里面文件不存在则删除数据库中的该条数据
                boolean exists = FileUtils.fileExists(MusicState.playlist.get(i).getUrl());
                if (!exists) {
                    LocalDbHelper.deleteMusicById((int) MusicState.playlist.get(i).getMusicId());
                }
            }
            MusicState.playlist = LocalDbHelper.getMusicList();
            if (MusicState.playlist != null && MusicState.playlist.size() > 0) {
                // Restores the slider from MusicState.volume, which starts at 20 until the user
                // changes it.
                volumeSeekBar.setProgress(MusicState.volume);
                playLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                musicAdapter.setData(MusicState.playlist);
            } else {
                playLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            playLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is applied only when the finger lifts, not at each step of the drag.
                int progress = seekBar.getProgress();
                MusicState.volume = progress;
                LiveAudioManager.setMixingVolume(MusicState.volume);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // Must run after the adapter exists and the playlist has been pruned, because it matches
        // ids against the reloaded list and notifies musicAdapter.
        locateCurrentMusic();//定位当前播放的音乐

        // The callback does no view work itself. It posts message 1, so PlaybackHandler does the
        // work on the handler's looper.
        LiveAudioManager.mixingListener = new LiveAudioManager.MixingFinishedListener() {
            @Override
            public void onFinished() {
                handler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * Looks up the current track by id in the reloaded playlist. On a match it restores the index,
     * the check mark, the play button, the scroll position and the progress. If several rows share
     * the id, the last one wins.
     */
    private void locateCurrentMusic() {
        if (MusicState.currentMusic != null && MusicState.playlist != null && MusicState.playlist.size() > 0) {
            boolean found = false;
            for (int i = 0; i < MusicState.playlist.size(); i++) {
                if (MusicState.playlist.get(i).getMusicId() == MusicState.currentMusic.getMusicId()) {
                    MusicState.currentIndex = i;
                    found = true;
                }
            }
            if (!found) {
                // The current track's file is gone: its playback stops, so no track is current.
                LiveAudioManager.stopMixing();
                repeatButton.setSelected(MusicState.isRepeat);
                MusicState.currentMusic = null;
                MusicState.currentIndex = -10;
                return;
            }
            // currentIndex is valid here because found was true.
            MusicState.playlist.get(MusicState.currentIndex).setChecked(true);
            playButton.setSelected(MusicState.isPlaying);
            musicAdapter.notifyDataSetChanged();
            musicList.scrollToPosition(MusicState.currentIndex);
            circleProgressBar.setProgress(MusicState.getCurrentProgress());
        }
    }

    /**
     * Polls progress once a second on a TaskRunner thread. After isProgressRunning becomes false,
     * the loop exits at its next check, so it can run up to about one more second.
     */
    private void startProgressLoop() {
        isProgressRunning = true;
        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                while (isProgressRunning) {
                    circleProgressBar.setProgress(MusicState.getCurrentProgress());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void cancel() {
        // Stops the progress loop and unregisters the listener, so later finish events no longer
        // reach this dialog.
        isProgressRunning = false;
        LiveAudioManager.mixingListener = null;
        super.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_m_play://播放音乐
                //如果当前没有播放项目为空，则选中第一个并且播放
                if (MusicState.currentMusic == null && MusicState.playlist != null && MusicState.playlist.size() > 0) {
                    MusicState.playlist.get(0).setChecked(true);
                    MusicState.currentIndex = 0;
                    MusicState.isPlaying = true;
                    playButton.setSelected(MusicState.isPlaying);
                    LiveAudioManager.startMixing(MusicState.playlist.get(0).getUrl());
                    MusicState.currentMusic = MusicState.playlist.get(0);
                    musicAdapter.notifyDataSetChanged();
                } else {
                    // The button shows the new state first, while the branch below still reads the
                    // old flag, which is flipped last. For example, if isPlaying is true, mixing
                    // is paused, the button is deselected and the flag becomes false.
                    playButton.setSelected(!MusicState.isPlaying);
                    if (MusicState.isPlaying) {//正在播放则暂停，否则继续播放
                        LiveAudioManager.pauseMixing();
                    } else {
                        LiveAudioManager.resumeMixing();
                    }
                    // Requires currentIndex to point into the playlist, which holds whenever
                    // currentMusic is set by this dialog.
                    MusicState.playlist.get(MusicState.currentIndex).setChecked(true);
                    musicAdapter.notifyDataSetChanged();
                    MusicState.isPlaying = !MusicState.isPlaying;
                }
                break;
            case R.id.iv_music_above://上一首音乐
                if (MusicState.currentMusic == null) {
                    return;
                }
                // refreshSelection redraws from whatever MusicState.currentIndex holds after this
                // call.
                LiveAudioManager.playPrevMusic();
                refreshSelection();
                break;
            case R.id.iv_music_next://播放下一首音乐
                if (MusicState.currentMusic == null) {
                    return;
                }
                LiveAudioManager.playNextMusic();
                refreshSelection();
                break;
            case R.id.iv_music_repeat://切换单曲循环
                MusicState.isRepeat = !MusicState.isRepeat;
                repeatButton.setSelected(MusicState.isRepeat);
                break;
            case R.id.iv_to_add_music://手动添加音乐
                // Opens the picker with request code 2. cancel() then also stops the progress loop
                // and drops the finish listener.
                activity3.startActivityForResult(new Intent(activity3, LocalMusicActivity.class), 2);
                cancel();
                break;
            case R.id.iv_no_to_add_music://空布局手动添加
                activity3.startActivityForResult(new Intent(activity3, LocalMusicActivity.class), 2);
                cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the row at currentIndex and unchecks all others, marks playback as running, redraws
     * the list and scrolls to that row. Previous, next and track-finished all use it.
     */
    public void refreshSelection() {
        //取消其他音乐的选中状态，选中当前播放的音乐
        for (int i = 0; i < MusicState.playlist.size(); i++) {
            if (i == MusicState.currentIndex) {
                MusicState.playlist.get(MusicState.currentIndex).setChecked(true);
            } else {
                MusicState.playlist.get(i).setChecked(false);
            }
        }
        MusicState.isPlaying = true;
        playButton.setSelected(MusicState.isPlaying);
        musicAdapter.notifyDataSetChanged();
        musicList.scrollToPosition(MusicState.currentIndex);
    }

    @SuppressLint("HandlerLeak")
    class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // With repeat on, the same track's URL is started again; otherwise playback advances.
            // Either way refreshSelection then sets isPlaying to true.
            if (msg.what == 1) {
                if (MusicState.isRepeat) {
                    LiveAudioManager.startMixing(MusicState.currentMusic.getUrl());
                } else {
                    LiveAudioManager.playNextMusic();
                }
                refreshSelection();
            }
        }
    }

}
