/*
 * Lets the user browse audio files found by MusicState.loadLocalMusic, preview one at a time
 * through a single MediaPlayer, delete files, and add selected tracks to the database-backed
 * playlist. The num field tracks which list position is previewing: onItemPlay toggles it and
 * deletion shifts it. initListeners runs the scan through cleanupOnce and wires the add button,
 * and the top-right action rescans. Every exit goes through finish, which reports RESULT_OK.
 */
package com.qk.butterfly.music;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.HomePageListInfo;
import com.qk.butterfly.view.activity.MyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.LocalDbHelper;
import unnamed.LayoutManagerHelper;
import unnamed.MusicState;
import unnamed.LocalMusicAdapter;
import unnamed.Logger;
import unnamed.ToastUtils2;
import unnamed.PromptDialog;

public class LocalMusicActivity extends MyActivity {

    private RecyclerView recyclerView;
    private LocalMusicAdapter adapter;
    private List<MusicInfo> musicList;
    private TextView addMusicView;
    private List<HomePageListInfo> homePageList;
    /**
     * Position of the row being previewed, or -1 when none is; comparing a tapped position with it
     * decides between starting and pausing playback.
     */
    private int num = -1;
    /**
     * The only preview player, created lazily in playMusic and released in onDestroy; null until
     * the first play.
     */
    private MediaPlayer m = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_local_music);
    }

    @Override
    public void initData() {
        showTip("本地音乐库", "重新扫描");
        homePageList = new ArrayList<>();
        homePageList.add(new HomePageListInfo(R.drawable.ic_z_search, "自动查找"));
        homePageList.add(new HomePageListInfo(R.drawable.ic_s_search, "手动查找"));
        addMusicView = findViewById(R.id.tv_add_music);
        recyclerView = findViewById(R.id.rcv_local_music);
        LayoutManagerHelper.setLinearLayoutManager(activity, recyclerView, true);
        adapter = new LocalMusicAdapter(activity, new LocalMusicAdapter.LocalMusicListener() {
            @Override
            public void onItemPlay(final int position, final MusicInfo info) {
                if (info.getUrl() == null) {
                    ToastUtils2.show2("该音频地址不存在，可能已被删除");
                    return;
                }
                // Only the tapped row ends up checked, unless it is the row already previewing, in
                // which case every row is unchecked. E.g. num=2 and row 2 is tapped: all rows go
                // false, playback pauses and num becomes -1; if row 3 is tapped instead, row 3
                // goes true and num becomes 3.
                for (int i = 0; i < musicList.size(); i++) {
                    if (i == position) {
                        if (position == num) {
                            musicList.get(i).setChecked(false);
                        } else {
                            musicList.get(i).setChecked(true);
                        }
                    } else {
                        musicList.get(i).setChecked(false);
                    }
                }
                if (position == num) {
                    pausePlayback();
                    num = -1;
                } else {
                    playMusic(info.getUrl());
                    num = position;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemCheck(final int position, MusicInfo info) {
                // Rows whose playing flag is set (already added through the add button) cannot
                // have their selection toggled.
                if (!info.getPlaying()) {
                    musicList.get(position).setSelected(!musicList.get(position).getSelected());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemLongPress(final int position, final MusicInfo info) {
                PromptDialog dialog = new PromptDialog(activity, true, true, "确定删除音乐？", "手机上的音乐文件将被删除，请谨慎处理", "取消", null, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting the track MusicState reports as playing is refused; if that
                        // track is only paused, the shared current-track state is cleared first so
                        // it no longer points at the removed file.
                        if (MusicState.currentMusic != null && MusicState.currentMusic.getMusicId() == info.getMusicId() && MusicState.isPlaying) {
                            ToastUtils2.show2("该音乐正在播放中，请暂停后删除");
                            return;
                        }
                        if (MusicState.currentMusic != null && MusicState.currentMusic.getMusicId() == info.getMusicId() && !MusicState.isPlaying) {
                            MusicState.currentMusic = null;
                            MusicState.currentIndex = 0;
                        }
                        try {
                            // If any step below throws, the remaining steps are skipped and the
                            // exception is only logged, so the file, the database row and the list
                            // can get out of step.
                            File file = new File(info.getUrl());
                            if (file.exists()) {
                                file.delete();
                            }
                            MusicState.deleteMusicByPath(activity, info.getUrl());
                            // The database row is deleted only for items flagged playing, which
                            // the add button sets after saving them.
                            if (info.getPlaying()) {
                                LocalDbHelper.deleteMusicById((int) info.getMusicId());
                            }
                            adapter.removeItem(info);
                            // Keeps num in line with the shortened list: deleting the previewed
                            // row pauses playback, and deleting a row above it moves the index
                            // down, e.g. num=4 and row 1 deleted gives num=3.
                            if (position == num) {
                                pausePlayback();
                                num = -1;
                            } else if (position < num) {
                                num--;
                            }
                            // Reloads the shared playlist from the database so it drops the
                            // deleted track.
                            MusicState.playlist = LocalDbHelper.getMusicList();
                        } catch (Exception e) {
                            Logger.error("Exception", "" + e);
                        }

                    }
                }, true);
                dialog.show();

            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void initListeners() {
        // Scans before wiring the button; cleanupOnce calls adapter.setData, so initData must
        // already have created the adapter.
        cleanupOnce();
        addMusicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<MusicInfo> selectMusics = new ArrayList<>();
                // Each selected row is saved to the database, deselected and flagged playing,
                // which then blocks onItemCheck for it and makes a later delete also remove its
                // row.
                if (musicList != null && musicList.size() > 0) {
                    for (int i = 0; i < musicList.size(); i++) {
                        if (musicList.get(i).getSelected()) {
                            selectMusics.add(musicList.get(i));
                            LocalDbHelper.saveMusic(musicList.get(i));

                            musicList.get(i).setSelected(false);
                            musicList.get(i).setPlaying(false);
                            musicList.get(i).setPlaying(true);

                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // With nothing selected the screen stays open; otherwise the shared playlist is
                // reloaded from the database and the screen closes.
                if (selectMusics.size() == 0) {
                    ToastUtils2.show2("请选择音乐");

                } else {
                    MusicState.playlist = LocalDbHelper.getMusicList();
                    setResult(RESULT_OK, new Intent());
                    finish();
                }


            }
        });

    }

    /**
     * Rescans under a progress message. When anything is found, every checked flag is cleared and
     * the list goes to the adapter; a null or empty result leaves the adapter's earlier data
     * shown. The progress message is dismissed on both the success path and the failure path.
     */
    public void cleanupOnce() {
        try {
            showProgressMessage("正在扫描文件...");
            musicList = MusicState.loadLocalMusic(activity);
            if (musicList != null && musicList.size() > 0) {
                for (int i = 0; i < musicList.size(); i++) {
                    musicList.get(i).setChecked(false);
                }

                adapter.setData(musicList);
            }
            dismissProgressWithMinDelay();

        } catch (Exception e) {
            dismissProgressWithMinDelay();
            Logger.error("Exception", "" + e);
        }
    }

    @Override
    public void finish() {
        // Every exit reports RESULT_OK with an empty intent, so the result code alone does not
        // show whether tracks were added.
        setResult(RESULT_OK, new Intent());
        super.finish();
    }

    @Override
    public void onClickTopRight(View v) {
        cleanupOnce();
    }

    @Override
    public void onDestroy() {
        // Stops and releases the preview player so its resources do not outlive the screen.
        if (m != null) {
            m.stop();
            m.reset();
            m.release();
            m = null;
        }
        super.onDestroy();
    }

    public void playMusic(String url) {
        try {
            // One player is reused: it is stopped if running, reset to idle so a new source can be
            // set, then prepared synchronously and started. Any failure, such as a bad path, is
            // only printed.
            if (m == null) {
                m = new MediaPlayer();
            }
            // 调用reset()让mMediaPlayer恢复到未初始化状态
            if (m.isPlaying()) {
                m.stop();
            }
            m.reset();
            // 设置播放数据Uri对象
            m.setDataSource(url);
            // 设置播放出是声音的大小
            m.setVolume(0.5F, 0.5F);
            // 同步准备播放，等待play方法的调用
            m.prepare();
            m.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only when num equals the tapped or deleted position, and num is set only after
     * playMusic has created the player, so m is non-null here.
     */
    public void pausePlayback() {
        if (m.isPlaying()) {
            m.pause();
        }
    }
}
