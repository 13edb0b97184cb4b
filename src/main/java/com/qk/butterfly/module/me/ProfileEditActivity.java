/*
 * Lets the signed-in user edit their profile: avatar, nickname, birthday, gender, note and an
 * album of photo tiles. initListeners loads the user from UserInfoManager into the static profile
 * field and fills the form, and each row's click opens a picker, a dialog or a child screen whose
 * result comes back through onActivityResult by request code. Album tiles sit at computed margins
 * in a RelativeLayout grid; each tile's tag holds its slot index, which must stay aligned with the
 * same index in albumPhotos and profile.album through drags and deletions. Images from the camera
 * (request 1) or the picker (request 2) go either to cropping (request 3) and an avatar upload, or
 * straight to an album upload, as editingHeader decides. Saving copies the form into profile,
 * compares its JSON with UserSession's profile, and submits it on a worker thread, acting on the
 * number returned.
 */
package com.qk.butterfly.module.me;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.TaskRunner;
import unnamed.ScreenUtil;
import unnamed.AppSettings;
import unnamed.UserSession;
import unnamed.ChatActionCallback;
import unnamed.LoginApi;
import unnamed.UserInfo4;
import unnamed.UserInfoManager;
import unnamed.ImagePicker;
import unnamed.Logger;
import unnamed.SensitiveWords;
import unnamed.TimeUtils;
import unnamed.ToastUtils2;
import unnamed.Constants;
import unnamed.ImageUtils;
import unnamed.DialogFactory;
import unnamed.PromptDialog;
import unnamed.TaskExecutor;
import unnamed.ClipboardHelper;

/**
 * 编辑资料
 */

public class ProfileEditActivity extends MyActivity implements View.OnClickListener {

    /**
     * Set by a tile's long press and cleared on release or cancel; while true, tile clicks are
     * ignored and move events drag the pressed tile.
     */
    private boolean photoDragging;
    /**
     * Pixel sizes computed in initViews; albumHeight is recomputed by refreshAlbumLayout and also
     * bounds how far a tile can be dragged down.
     */
    private int albumWidth, albumHeight, itemWidth, itemHeight;
    private int itemMargin;

    /**
     * True when the photo menu was opened from the avatar row, false when opened from the album
     * add button; onActivityResult reads it to choose between cropping for the avatar and
     * uploading to the album.
     */
    private boolean editingHeader;

    private View headerView, nameView, dateView, sexView, noteView, backgroundView;
    private SimpleDraweeView headerImage;
    private TextView nameText, dateText, sexText, noteText, noteHintText;
    private RelativeLayout albumLayout;
    private List<SimpleDraweeView> albumPhotos;
    private ScrollView scrollView;
    private TextView albumCountText;

    /**
     * Created once, lazily, by refreshAlbumLayout and then only moved or hidden.
     */
    private ImageView addPhotoButton;
    /**
     * Built on first use by showPhotoMenu and reused afterwards; it stays open until an image
     * passes the size checks, which cancel it.
     */
    private Dialog photoMenuDialog;

    /**
     * Holds the camera output or a copy of a picked image; it is read and deleted on worker
     * threads as well as the UI thread, and is replaced before each new capture.
     */
    private File tempPhotoFile;
    /**
     * Output file that the crop request (3) writes the cropped avatar into; it is deleted once the
     * avatar upload attempt ends.
     */
    private File cropPhotoFile;

    private UserInfoManager profileManager = UserInfoManager.getInstance();

    /**
     * Nickname as loaded, written back into profile when the server reports the -80202 result.
     */
    private String originalName;

    /**
     * Static, so the profile being edited is held by the class rather than by this instance;
     * initListeners replaces it each time this screen loads.
     */
    public static UserInfo4 profile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_profile_edit);
    }


    @Override
    public void initViews() {
        // Four tiles and five gaps of 5dp fill the width. If the screen is 1080px and dpToPx(25)
        // returns 75, each tile is (1080 - 75) / 4 = 251px, and 4 * 251 + 5 * 15 = 1079px fits.
        itemWidth = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(25)) / 4;
        itemHeight = itemWidth;
        itemMargin = ScreenUtil.dpToPx(5);
        albumWidth = ScreenUtil.screenWidth;
        // One row of tiles plus a margin above and below; refreshAlbumLayout grows this when there
        // are more rows.
        albumHeight = itemHeight + itemMargin * 2;
        // The container's existing params object is changed in place to full screen width and
        // one-row height.
        ViewGroup.LayoutParams lp = findViewById(R.id.v_album).getLayoutParams();
        lp.width = albumWidth;
        lp.height = albumHeight;
    }

    @Override
    public void initData() {
        showTitleTip("取消", "编辑资料", "保存");
        scrollView = (ScrollView) findViewById(R.id.sv_body);
        albumCountText = (TextView) findViewById(R.id.tv_album);
        albumLayout = (RelativeLayout) findViewById(R.id.v_album);
        headerView = findViewById(R.id.v_profile_header);
        headerImage = (SimpleDraweeView) findViewById(R.id.iv_profile_header);
        nameView = findViewById(R.id.v_profile_name);
        nameText = (TextView) findViewById(R.id.et_profile_name);
        dateView = findViewById(R.id.v_profile_date);
        dateText = (TextView) findViewById(R.id.tv_profile_date);
        sexView = findViewById(R.id.v_profile_sex);
        sexText = (TextView) findViewById(R.id.tv_profile_sex);
        noteView = findViewById(R.id.v_profile_note);
        noteText = (TextView) findViewById(R.id.tv_profile_note);
        noteHintText = (TextView) findViewById(R.id.tv_note_hint);
        backgroundView = findViewById(R.id.v_me_bg);

        // All six rows share one listener; onClick picks the action by view id.
        headerView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        dateView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        noteView.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        // The profile comes from UserInfoManager for the current uid and is shown as loaded;
        // originalName keeps the nickname so a rejected name can be rolled back.
        profile = profileManager.getUser(UserSession.getUid());
        ImageUtils.loadImage(headerImage, profile.avatarUrl);
        nameText.setText(profile.name);
        originalName = profile.name;

        albumPhotos = new ArrayList<>();
        // A missing album becomes an empty list so the later add, set and remove calls on it never
        // meet null.
        if (profile.album == null) {
            profile.album = new ArrayList<>();
        }
        // Empty URLs are dropped, and at most four tiles are built.
        for (int i = profile.album.size() - 1; i >= 0; i--) {
            // Walking from the end means removing index i only shifts entries already checked; for
            // [a, empty, b] the loop keeps index 2, removes index 1 and leaves [a, b].
            if (TextUtils.isEmpty(profile.album.get(i)))
                profile.album.remove(i);
        }
        for (String url : profile.album) {
            if (TextUtils.isEmpty(url))
                continue;
            // With a null bitmap addAlbumPhoto only loads the URL and does not append it to
            // profile.album, since the URL is already there.
            addAlbumPhoto(url, null);
            // Entries past the fourth stay in profile.album but get no tile.
            if (albumPhotos.size() == 4)
                break;
        }
        // Places the add button in the slot after the last tile and sizes the container for the
        // tile count.
        refreshAlbumLayout();

        // Gender 1 shows the first label and any other value the second; hasChanges maps the label
        // back to 1 or 2.
        sexText.setText(profile.gender == 1 ? "男" : "女");
        dateText.setText(profile.birthday);
        noteText.setText(profile.note);
        // The hint shows only when the note is empty; the same rule is applied again when the note
        // screen returns.
        noteHintText.setVisibility(TextUtils.isEmpty(profile.note) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_profile_header:
                // Set before the menu opens so the later camera or picker result takes the avatar
                // crop path.
                editingHeader = true;
                showPhotoMenu();
                break;
            case R.id.v_profile_name:
                // Request 4; onActivityResult puts the returned "name" extra into nameText, and
                // nothing is saved until the save button.
                startActivityForResult(new Intent(activity, ProfileNameActivity.class), 4);
                break;
            case R.id.v_profile_date:
                showBirthdayPicker();
                break;
            case R.id.v_profile_sex:
                // Changing gender is allowed only while UserInfo4.enabled is set. The flag is
                // refreshed after each successful save.
                if (UserInfo4.enabled) {
                    showSexPicker();
                } else {
                    ToastUtils2.show2("性别只能修改一次");
                }
                break;
            case R.id.v_profile_note:
                // The current note is handed to the note screen; its reply comes back as request 9
                // with a "note" extra.
                startActivityForResult(new Intent(activity, ProfileNoteActivity.class)
                        .putExtra("note", noteText.getText().toString()), 9);
                break;
            case R.id.v_me_bg:
                // Opened without a request code, so this screen expects no result from it.
                openActivity(UpdateBgActivity.class);
                break;
        }
    }

    /**
     * Appends one tile at the next slot, index = current albumPhotos size, wiring click-to-delete,
     * long-press to start a drag and touch to move it. A non-null bitmap marks a freshly uploaded
     * photo, which is shown directly and whose URL is appended to profile.album.
     */
    private synchronized void addAlbumPhoto(String url, final Bitmap bitmap) {
        final SimpleDraweeView photoView = new SimpleDraweeView(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        int index = albumPhotos.size();
        // Column is index % 4 and row is index / 4. With 251px tiles and 15px margins, index 2
        // gets left 2 * 266 + 15 = 547 and top 15, and index 5 gets left 281 and top 281.
        lp.leftMargin = (index % 4) * (itemWidth + itemMargin) + itemMargin;
        lp.topMargin = (index / 4) * (itemHeight + itemMargin) + itemMargin;
        // The tag, not the captured index, is the tile's current slot; dragging swaps tags and
        // removal renumbers them, so every handler reads the tag when it runs.
        photoView.setTag(index);
        albumLayout.addView(photoView, lp);
        albumPhotos.add(photoView);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click delivered as a drag ends is swallowed so moving a tile never asks to
                // delete it.
                if (photoDragging) {
                    return;
                }
                new PromptDialog(activity, true, "提示", "确认删除该图片吗？", "否", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is read when the user confirms, so the tile's current slot is
                        // removed even after reordering.
                        removeAlbumPhoto((int) photoView.getTag());
                    }
                }, true).show();
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Starting a drag vibrates briefly, draws the tile above its siblings and stops
                // the ScrollView from intercepting, so later move events keep reaching this tile.
                photoDragging = true;
                ClipboardHelper.vibrate(activity, 100L);
                v.bringToFront();
                scrollView.requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
        photoView.setOnTouchListener(new View.OnTouchListener() {
            // Last raw screen position, one pair per tile listener; it is reset after every move
            // so each dx and dy is only the step since the previous event.
            int downX;
            int downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (photoDragging) {
                            int dx = (int) event.getRawX() - downX;
                            int dy = (int) event.getRawY() - downY;
                            // The tile's current layout plus the step is clamped to the container.
                            // With a 1080px album and 251px tiles, left stays within 0 to 829, and
                            // top within 0 to albumHeight - 251.
                            int left = v.getLeft() + dx;
                            int top = v.getTop() + dy;
                            if (left < 0) {
                                left = 0;
                            } else if (left > albumWidth - itemWidth) {
                                left = albumWidth - itemWidth;
                            }
                            if (top < 0) {
                                top = 0;
                            } else if (top > albumHeight - itemHeight) {
                                top = albumHeight - itemHeight;
                            }
                            // layout moves the view directly without touching its params; params
                            // are updated only when the finger lifts.
                            v.layout(left, top, left + itemWidth, top + itemHeight);
                            int index = (int) v.getTag();
                            for (SimpleDraweeView item : albumPhotos) {
                                int itemIndex = (int) item.getTag();
                                if (index == itemIndex) {
                                    continue;
                                }
                                int itemLeft = item.getLeft();
                                int itemTop = item.getTop();
                                // A swap happens when the dragged tile comes within a third of a
                                // tile of another on both axes; with 251px tiles that means both
                                // offsets are under 83px.
                                if (Math.abs(left - itemLeft) < itemWidth / 3 && Math.abs(top - itemTop) < itemHeight / 3) {
                                    // The other tile takes the dragged tile's slot and snaps into
                                    // it, the dragged tile takes the other slot, and the same two
                                    // entries are swapped in profile.album and albumPhotos so list
                                    // order keeps matching the tags.
                                    item.setTag(index);
                                    v.setTag(itemIndex);
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.getLayoutParams();
                                    lp.leftMargin = (index % 4) * (itemWidth + itemMargin) + itemMargin;
                                    lp.topMargin = (index / 4) * (itemHeight + itemMargin) + itemMargin;
                                    item.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + itemWidth, lp.topMargin + itemHeight);

                                    String swappedUrl = profile.album.get(index);
                                    profile.album.set(index, profile.album.get(itemIndex));
                                    profile.album.set(itemIndex, swappedUrl);
                                    albumPhotos.set(index, item);
                                    albumPhotos.set(itemIndex, (SimpleDraweeView) v);
                                    // At most one swap happens per move event.
                                    break;
                                }
                            }
                            // Resetting the reference point keeps the next step relative to this
                            // event.
                            downX = (int) event.getRawX();
                            downY = (int) event.getRawY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (photoDragging) {
                            // On release or cancel the tile snaps into the slot its tag now holds,
                            // and its params are rewritten so later layout passes keep it there.
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                            int index = (int) v.getTag();
                            lp.leftMargin = (index % 4) * (itemWidth + itemMargin) + itemMargin;
                            lp.topMargin = (index / 4) * (itemHeight + itemMargin) + itemMargin;
                            v.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + itemWidth, lp.topMargin + itemHeight);
                            photoDragging = false;
                        }
                        break;
                }
                // Returning false leaves the event to the view itself, which is what lets its
                // click and long-click listeners fire.
                return false;
            }
        });
        if (bitmap != null) {
            // A fresh upload is shown from the decoded bitmap, cropped to fill the square tile,
            // rather than loaded from the URL.
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoView.setImageBitmap(bitmap);
            profile.album.add(url);
        } else {
            ImageUtils.loadImage(photoView, url);
        }
        // The album count label follows the number of tiles, not the length of profile.album.
        albumCountText.setText("相册(" + albumPhotos.size() + ")");
    }

    /**
     * Keeps the add button in the first free slot and sizes the container to the tile count; it is
     * called after every tile change.
     */
    private void refreshAlbumLayout() {
        if (addPhotoButton == null) {
            addPhotoButton = new ImageView(activity);
            albumLayout.addView(addPhotoButton, new RelativeLayout.LayoutParams(itemWidth, itemHeight));
            addPhotoButton.setBackgroundResource(R.drawable.btn_album_add);
            addPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileEditActivity.this.editingHeader = false;
                    showPhotoMenu();
                }
            });
        }
        int count = albumPhotos.size();
        // The button shows only while fewer than four tiles exist; with three tiles it sits at
        // slot 3, left 3 * 266 + 15 = 813 with the sample sizes.
        if (count < 4) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) addPhotoButton.getLayoutParams();
            lp.leftMargin = (count % 4) * (itemWidth + itemMargin) + itemMargin;
            lp.topMargin = (count / 4) * (itemHeight + itemMargin) + itemMargin;
            addPhotoButton.setVisibility(View.VISIBLE);
        } else {
            addPhotoButton.setVisibility(View.GONE);
        }
        // Up to four tiles keep one row; above that the rows are count / 4 + 1. With five tiles
        // and the sample sizes this is 2 * 251 + 3 * 15 = 547px.
        albumHeight = count <= 4 ? (itemHeight + itemMargin * 2) : (itemHeight * (count / 4 + 1) + itemMargin * (count / 4 + 2));
        ViewGroup.LayoutParams lp = findViewById(R.id.v_album).getLayoutParams();
        lp.height = albumHeight;
    }

    /**
     * Deletes the tile at the given slot from profile.album, the layout and albumPhotos, then
     * renumbers and repositions every later tile. Removing slot 1 of four moves tiles 2 and 3 to
     * slots 1 and 2, each one column left.
     */
    private void removeAlbumPhoto(int index) {
        SimpleDraweeView imageView = albumPhotos.get(index);
        profile.album.remove(index);
        albumLayout.removeView(imageView);
        // Removed by object, so the index passed in is not used twice against a list that has just
        // shifted.
        albumPhotos.remove(imageView);
        for (int i = index; i < albumPhotos.size(); i++) {
            SimpleDraweeView item = albumPhotos.get(i);
            item.setTag(i);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.getLayoutParams();
            lp.leftMargin = (i % 4) * (itemWidth + itemMargin) + itemMargin;
            lp.topMargin = (i / 4) * (itemHeight + itemMargin) + itemMargin;
        }
        // Moves the add button into the freed slot and shrinks the container if a row emptied.
        refreshAlbumLayout();
    }

    @Override
    public void onClickTopRight(View v) {
        // hasChanges copies the form into profile as it compares, so the checks below run with
        // profile already holding the edited values.
        if (!hasChanges()) {
            ToastUtils2.show2("请更新资料后保存");
            return;
        }
        try {
            String name = nameText.getText().toString();
            // An empty nickname stops the save with a toast.
            if (name.length() == 0) {
                ToastUtils2.show2("昵称不能为空");
                return;
            }
            if (SensitiveWords.findSensitiveWord(name, SensitiveWords.extraKeywords, false) != null) {
                ToastUtils2.show2("对不起，昵称中含有敏感词汇，请检查!");
                return;
            }
            String date = dateText.getText().toString();
            // A birthday is accepted only as ten characters, the yyyy-MM-dd form that
            // showBirthdayPicker writes, such as 1997-07-01.
            if (date.length() != 10) {
                ToastUtils2.show2("请选择生日");
                return;
            }
            profile.name = name;
            profile.birthday = date;
            profile.note = noteText.getText().toString();
            // The first attempt passes modify as false; only the confirmation dialog for the -1001
            // result resubmits with true.
            submitProfile(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a worker thread, sends profile's JSON through fetchTimestamp and branches on the number
     * it returns: three negative codes each have their own handling, a positive value is the new
     * timestamp, and anything else only closes the progress dialog and leaves the screen open.
     */
    private void submitProfile(boolean modify) {
        showProgressMessage("正在提交更新，请稍候...");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject info = profile.toJson(true);
                long uid = profileManager.fetchTimestamp(info, modify);
                // Dialogs are built on the UI thread; after confirmation the whole submission runs
                // again with modify set to true.
                if (uid == -1001) {// 修改昵称需消耗改名卡，先确认
                    dismissProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PromptDialog(activity, true,
                                    null, "您在本次编辑中修改了昵称，这将消耗一张改名卡，是否确定修改？",
                                    "取消", "确定",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            submitProfile(true);
                                        }
                                    }, true).show();
                        }
                    });
                    return;
                }
                // Progress is closed and a notice dialog is shown on the UI thread; the screen
                // stays open with the edits kept.
                if (uid == -80205) {// 每月改名次数已用完
                    dismissProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PromptDialog(activity, true,
                                    true, "每个月只能改一次昵称哦", "购买改名卡，昵称想改就改",
                                    "购买改名卡", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, true).show();
                        }
                    });
                    return;
                }
                if (uid == -80202) {
                    // Only profile's name is rolled back; nameText still shows the rejected name
                    // for the user to change.
                    ProfileEditActivity.profile.name = originalName;
                    ToastUtils2.show2("昵称已经存在");
                    dismissProgressWithMinDelay();
                    return;
                }
                // A positive value is the profile's new tms. The gender-change flag is refreshed
                // from the manager, and the profile is stored before the screen closes with RESULT_OK.
                if (uid > 0) {
                    dismissProgress();
                    UserInfo4.enabled = profileManager.updateSex;
                    profile.timestamp = uid;
                    UserSession.setProfile(profile);
                    profile.saveProfile();
                    ToastUtils2.show2("更新成功");
                    setResult(RESULT_OK);
                    finish();
                    return;
                }

                // Any other return value ends the progress and leaves the form as it was, so the
                // user can try again.
                dismissProgressWithMinDelay();
            }
        });
    }

    /**
     * Opens a date dialog starting from the date shown, or from July 1, 1997 when none is set. The
     * text is read by fixed positions, so "2001-03-09" gives 2001, 2 and 9.
     */
    public void showBirthdayPicker() {
        String date = dateText.getText().toString();
        int year = 1997, month = 6, day = 1;
        if (!TextUtils.isEmpty(date)) {
            year = Integer.valueOf(date.substring(0, 4));
            // DatePickerDialog counts months from 0, hence the minus one here and the plus one in
            // the callback.
            month = Integer.valueOf(date.substring(5, 7)) - 1;
            day = Integer.valueOf(date.substring(8, 10));
        }
        // 时间选择器对话框
        DatePickerDialog mDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Month and day are padded to two digits so the result is always ten characters,
                // as the save check requires.
                month++;
                String mon = Integer.toString(month);
                if (month < 10)
                    mon = "0" + mon;
                String mday = Integer.toString(day);
                if (day < 10)
                    mday = "0" + mday;
                // Age is the current calendar year minus the birth year, ignoring month and day;
                // with current year Y only birth years Y-60 to Y-12 pass, and a rejected pick
                // leaves dateText unchanged.
                int age = TimeUtils.getYear(System.currentTimeMillis()) - year;
                if (age > 60 || age < 12) {
                    ToastUtils2.show2("生日不能超过限定范围");
                    return;
                }
                dateText.setText(year + "-" + mon + "-" + mday);
            }
        }, year, month, day);
        mDialog.show();
    }

    /**
     * Offers two labels; choosing the first (id 0) shows the first label and anything else the
     * second, and the value is read back only by hasChanges.
     */
    public void showSexPicker() {
        List<String> data = new ArrayList<>();
        data.add("男");
        data.add("女");
        DialogFactory.showListDialog(activity, true, 0, data, new ChatActionCallback() {
            @Override
            public void onSelect(int itemId, int id) {
                sexText.setText(id + 1 == 1 ? "男" : "女");
            }
        }).show();
    }

    /**
     * Shows a camera, album or cancel menu; the camera option writes into a new tempPhotoFile and
     * returns as request 1, and the album option returns as request 2.
     */
    private void showPhotoMenu() {
        if (photoMenuDialog == null) {
            photoMenuDialog = new Dialog(this, R.style.DialogTheme);
            photoMenuDialog.setCanceledOnTouchOutside(true);
            photoMenuDialog.getWindow().setContentView(R.layout.dialog_camera_menu);
            photoMenuDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // 拍照
            photoMenuDialog.findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (tempPhotoFile != null) {
                            // A file left from an earlier capture is deleted first, so only the
                            // newest capture remains.
                            tempPhotoFile.delete();
                            tempPhotoFile = null;
                        }
                        tempPhotoFile = ImagePicker.createImageFile();
                        if (tempPhotoFile != null) {
                            ImagePicker.openCamera(activity, 1, Uri.fromFile(tempPhotoFile));
                        } else {
                            ToastUtils2.show2("无法创建文件，请检查SD卡");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // 从相册
            photoMenuDialog.findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePicker.selectImage(activity, 2);
                }
            });
            photoMenuDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoMenuDialog.cancel();
                }
            });
        }
        photoMenuDialog.show();
    }

    /**
     * Compresses tempPhotoFile at quality 75 and uploads it as an album photo on a worker thread;
     * a result of 1024 bytes or less is refused. On a non-empty upload path the file is decoded
     * and a tile is added on the UI thread, which also appends the path to profile.album.
     */
    protected void cleanupOnce() {
        //压缩图片
        if (ImageUtils.compressImageFile(tempPhotoFile, 75)) {
            if (tempPhotoFile.length() <= 1024) {
                ToastUtils2.show2("照片质量太差，请重新上传");
                return;
            }
            photoMenuDialog.cancel();
            showProgressMessage("正在上传图片，请稍候...");
            //上传图片
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String path = profileManager.uploadAlbumImage(tempPhotoFile);
                        if (!TextUtils.isEmpty(path)) {
                            // The bitmap is decoded before the temp file is deleted below, since
                            // both run on this same worker thread in this order.
                            final Bitmap map = BitmapFactory.decodeFile(tempPhotoFile.getPath());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addAlbumPhoto(path, map);
                                    refreshAlbumLayout();
                                }
                            });
                        }
                        dismissProgressWithMinDelay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The temp file is deleted whether the upload succeeded, returned an empty
                    // path or threw.
                    try {
                        if (tempPhotoFile != null) {
                            tempPhotoFile.delete();
                            tempPhotoFile = null;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } else {
            ToastUtils2.show2("获取图片失败，请重试");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request, so a cancelled camera,
        // picker, crop or child screen changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: // from camera
                    // For the avatar a fresh crop file is made and the capture is sent to cropping
                    // as request 3.
                    if (editingHeader) {
                        try {
                            if (cropPhotoFile != null) {
                                cropPhotoFile.delete();
                                cropPhotoFile = null;
                            }
                            cropPhotoFile = ImagePicker.createImageFile();
                            if (tempPhotoFile != null && cropPhotoFile != null) {
                                if (tempPhotoFile.length() > 0) {
                                    ImagePicker.cropImage(activity, 3, Uri.fromFile(tempPhotoFile), Uri.fromFile(cropPhotoFile));
                                } else {
                                    showProgressMessage("请稍候...");
                                    // 避免保存图片时数据还未刷新
                                    TaskExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The camera file may still be empty when the result
                                            // arrives; this polls up to 100 times at 100ms, about
                                            // ten seconds, before giving up.
                                            for (int i = 0; i < 100; i++) {
                                                if (tempPhotoFile.length() <= 0) {
                                                    try {
                                                        Thread.sleep(100);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    break;
                                                }
                                            }
                                            dismissProgressWithMinDelay();
                                            if (tempPhotoFile.length() > 0) {
                                                ImageUtils.compressImageFile(tempPhotoFile, 75);
                                                ImagePicker.cropImage(activity, 3, Uri.fromFile(tempPhotoFile), Uri.fromFile(cropPhotoFile));
                                            } else {
                                                ToastUtils2.show2("保存照片失败");
                                            }
                                        }
                                    });
                                }
                            } else {
                                ToastUtils2.show2("获取图片失败，请重试");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils2.show2("无法创建文件，请检查SD卡");
                        }
                    } else if (tempPhotoFile.length() > 0) {
                        cleanupOnce();
                    } else {
                        showProgressMessage("请稍候...");
                        // 避免保存图片时数据还未刷新
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < 100; i++) {
                                    if (tempPhotoFile.length() <= 0) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                dismissProgressWithMinDelay();
                                if (tempPhotoFile.length() > 0) {
                                    cleanupOnce();
                                } else {
                                    ToastUtils2.show2("保存照片失败");
                                }
                            }
                        });
                    }
                    break;
                case 2: // from file
                    String imgPath = null;
                    if (data != null) {
                        // The picker's reply carries the chosen image's path in the "url" extra.
                        imgPath = data.getStringExtra("url");
                    }
                    if (TextUtils.isEmpty(imgPath)) {
                        ToastUtils2.show2("获取图片失败，请重试");
                        return;
                    }
                    showProgressMessage("请稍候...");
                    final String path = imgPath;
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (tempPhotoFile != null) {
                                    tempPhotoFile.delete();
                                    tempPhotoFile = null;
                                }
                                if (editingHeader) {
                                    if (cropPhotoFile != null) {
                                        cropPhotoFile.delete();
                                        cropPhotoFile = null;
                                    }
                                    if (!TextUtils.isEmpty(path)) {
                                        try {
                                            tempPhotoFile = ImagePicker.createImageFile();
                                            // The picked image is copied into a new temp file, so
                                            // compressing and deleting later touch only the copy;
                                            // a failed copy deletes the partial file and nulls the
                                            // field, which the null check below reports.
                                            FileInputStream fis = new FileInputStream(new File(path));
                                            ImageUtils.copyStreamToFile(tempPhotoFile, fis);
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                            if (tempPhotoFile != null) {
                                                tempPhotoFile.delete();
                                                tempPhotoFile = null;
                                            }
                                        }
                                    }
                                    // The avatar path needs both files; when both exist the copy
                                    // is sent to cropping as request 3.
                                    cropPhotoFile = ImagePicker.createImageFile();
                                    dismissProgressWithMinDelay();
                                    if (tempPhotoFile == null || cropPhotoFile == null) {
                                        ToastUtils2.show2("获取图片失败，请重试");
                                    } else {
                                        ImagePicker.cropImage(activity, 3, Uri.fromFile(tempPhotoFile), Uri.fromFile(cropPhotoFile));
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(path)) {
                                        try {
                                            tempPhotoFile = ImagePicker.createImageFile();
                                            FileInputStream fis = new FileInputStream(new File(path));
                                            ImageUtils.copyStreamToFile(tempPhotoFile, fis);
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                            if (tempPhotoFile != null) {
                                                tempPhotoFile.delete();
                                                tempPhotoFile = null;
                                            }
                                        }
                                    }
                                    dismissProgressWithMinDelay();
                                    if (tempPhotoFile == null) {
                                        ToastUtils2.show2("获取图片失败，请重试");
                                    } else {
                                        // For an album photo the copy goes to cleanupOnce for
                                        // compression and upload.
                                        cleanupOnce();
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                ToastUtils2.show2("无法创建文件，请检查SD卡");
                                dismissProgressWithMinDelay();
                            }
                        }
                    });
                    break;
                case 3: // from crop
                    showProgressMessage("正在上传头像，请稍候...");
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Both the original and the cropped file are compressed, and each must
                            // then exceed 1024 bytes before any upload.
                            if (!ImageUtils.compressImageFile(tempPhotoFile, 75)
                                    || !ImageUtils.compressImageFile(cropPhotoFile, 75)) {
                                ToastUtils2.show2("获取图片失败，请重试");
                                dismissProgressWithMinDelay();
                                return;
                            }
                            if (tempPhotoFile.length() <= 1024 || cropPhotoFile.length() <= 1024) {
                                ToastUtils2.show2("照片质量太差，请重新上传");
                                dismissProgressWithMinDelay();
                                return;
                            }

                            // Once the files pass the size checks the photo menu is closed; the
                            // cropped image must still be at least 100px in each dimension.
                            photoMenuDialog.cancel();
                            final Bitmap map = BitmapFactory.decodeFile(cropPhotoFile.getPath());
                            // 裁剪结果太小则不上传
                            if (map.getWidth() < 100 || map.getHeight() < 100) {
                                ToastUtils2.show2("(>_<)头像太小了，传个大一点的");
                                // 删除临时文件
                                try {
                                    if (tempPhotoFile != null) {
                                        tempPhotoFile.delete();
                                        tempPhotoFile = null;
                                    }
                                    if (cropPhotoFile != null) {
                                        cropPhotoFile.delete();
                                        cropPhotoFile = null;
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                dismissProgressWithMinDelay();
                                return;
                            }
                            String src = null;
                            try {
                                // The full image is uploaded first with type 1 and the crop with
                                // type 2; the profile is updated only when both return non-empty
                                // URLs, sent together as the "head" and "src_head" fields.
                                src = LoginApi.getInstance().uploadHeadImage(tempPhotoFile, 1);
                                if (src.length() > 0) {
                                    String url = LoginApi.getInstance().uploadHeadImage(cropPhotoFile, 2);
                                    if (url.length() > 0) {
                                        JSONObject info = new JSONObject();
                                        info.put("head", url);
                                        info.put("src_head", src);
                                        long uid = profileManager.fetchTimestamp(info, false);
                                        // On success the new avatar URL is written to this
                                        // profile, to UserSession's profile and to the stored
                                        // login avatar URL, so all three match.
                                        if (uid > 0) {
                                            profile.timestamp = uid;
                                            profile.avatarUrl = url;
                                            profile.saveProfile();
                                            UserSession.getProfile().timestamp = uid;
                                            UserSession.getProfile().avatarUrl = url;
                                            AppSettings.setLoginHeadUrl(url);
                                            //刷新UI
                                            ToastUtils2.show2("头像更新成功");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Logger.log(pageName, map.getWidth() + " + " + map.getHeight());
                                                    // The new avatar is shown from the decoded crop, so
                                                    // no download is needed.
                                                    headerImage.setImageBitmap(map);
                                                }
                                            });
                                            // RESULT_OK is set but the screen stays open, so other
                                            // edits can still be saved.
                                            setResult(RESULT_OK);
                                            ToastUtils2.show2("更新成功");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 删除临时文件
                            try {
                                if (tempPhotoFile != null) {
                                    tempPhotoFile.delete();
                                    tempPhotoFile = null;
                                }
                                if (cropPhotoFile != null) {
                                    cropPhotoFile.delete();
                                    cropPhotoFile = null;
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            dismissProgressWithMinDelay();
                        }
                    });
                    break;
                case 4:
                    // The name screen's reply is only displayed; it reaches profile when saving or
                    // leaving runs hasChanges.
                    nameText.setText(data.getStringExtra("name"));
                    break;
                case 9:
                    noteText.setText(data.getStringExtra("note"));
                    // The hint is shown again when the returned note is empty.
                    noteHintText.setVisibility(TextUtils.isEmpty(noteText.getText().toString()) ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    }

    /**
     * Copies the form into profile as a side effect, then compares its JSON with the profile held
     * by UserSession. Any difference in the serialized fields counts as a change.
     */
    private boolean hasChanges() {
        profile.name = nameText.getText().toString();
        profile.birthday = dateText.getText().toString();
        profile.gender = sexText.getText().toString().equals("男") ? 1 : 2;
        profile.note = noteText.getText().toString();
        return !profile.toJson(true).toString().equals(UserSession.getProfile().toJson(true).toString());
    }

    @Override
    public void onBackClick(boolean fromKey) {
        // hasChanges writes the form into profile before this check, so the static profile holds
        // the edited values even when the user discards them; without changes the screen closes at
        // once.
        if (hasChanges()) {
            new PromptDialog(activity, true, null, "确实要放弃编辑吗？", "取消", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, true).show();
        } else {
            finish();
        }
    }


}
