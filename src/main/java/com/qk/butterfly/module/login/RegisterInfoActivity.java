/*
 * Collects the profile for registration (avatar, nickname, birthday and sex), uploads the avatar
 * images and then submits everything through LoginApi. checkIntent reads the account data from the
 * launching Intent, initData and initListeners wire the views and prefill them, and an incoming
 * head URL is downloaded in the background. Picking an avatar runs camera or album, then crop,
 * then validation in onActivityResult, and each step shares the photoFile and cropFile fields.
 * Background tasks and UI callbacks both read and replace these two files, and onClickSubmit
 * refuses to continue unless both are set.
 */
package com.qk.butterfly.module.login;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qk.butterfly.R;
import com.qk.butterfly.main.MainActivity;
import com.qk.butterfly.view.activity.MyActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import unnamed.AppRouter;
import unnamed.Constants;
import unnamed.EventTracker;
import unnamed.ImageUtils;
import unnamed.ImagePicker;
import unnamed.LoginApi;
import unnamed.PermissionUtils;
import unnamed.SensitiveWords;
import unnamed.TaskRunner;
import unnamed.TimeUtils;
import unnamed.ToastUtils2;
import unnamed.ClipboardHelper;

/**
 * 注册信息页面
 */
public class RegisterInfoActivity extends MyActivity {

    /**
     * Singleton that onClickSubmit uses for both image uploads and the final loginWithDetails
     * call.
     */
    private LoginApi accountService = LoginApi.getInstance();
    /**
     * Defaults to 0 when the extra is missing; only the value 1 makes checkIntent read the
     * third-party fields.
     */
    private int type;
    private String account;//手机号
    private String verifyCode;//验证码
    private String password;//设置密码

    /**
     * bindPhone, bindPassword and unionId stay null unless type is 1, and are then passed to
     * loginWithDetails as null.
     */
    private String bindPhone;//第三方登录绑定手机
    private String bindPassword;//第三方登录绑定密码
    private String unionId;

    /**
     * Submission needs both photoFile and cropFile to be non-null; every rejected or failed step
     * deletes the files and sets both to null so a stale image is never uploaded.
     */
    private File photoFile;//原图
    private File cropFile;//裁剪后的图片
    /**
     * photoUrl is filled by the upload of the original. headUrl starts as the prefilled head URL
     * and is overwritten by the upload of the crop.
     */
    private String photoUrl;
    private String headUrl;
    private String name;
    /**
     * 0 when the extra is missing, which leaves no radio checked; onClickSubmit sets it again from
     * sexEdit's text.
     */
    private int sex;
    /**
     * Expected as year-month-day with zero padding (10 characters), as produced by the date
     * picker.
     */
    private String birthday;
    private ImageView headView;
    /**
     * sexEdit is not chosen directly; it mirrors the label of the checked radio button and is what
     * submission reads.
     */
    private EditText nameEdit, birthdayEdit, sexEdit;
    private RadioGroup sexGroup;
    /**
     * Built on the first tap of onClickCamera and reused afterwards, so its listeners are attached
     * only once.
     */
    private Dialog cameraDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_register_info);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Always returns true, so a missing extra never stops the page; strings are null and ints
        // 0.
        type = intent.getIntExtra("type", 0);
        account = intent.getStringExtra("account");
        password = intent.getStringExtra("pwd");

        // Only type 1 carries the third-party binding data plus the prefilled name, head URL and
        // verification code.
        if (type == 1) {
            unionId = intent.getStringExtra("unionid");
            bindPhone = intent.getStringExtra("bind_phone");
            bindPassword = intent.getStringExtra("bind_pwd");

            name = intent.getStringExtra("name");
            headUrl = intent.getStringExtra("head");
            verifyCode = intent.getStringExtra("vcode");

        }

        sex = intent.getIntExtra("sex", 0);//1男，2女
        return true;
    }

    @Override
    public void initViews() {
        // setPadding takes pixels, so this left inset is 42 px on every screen density.
        findViewById(R.id.radio_1).setPadding(42, 0, 0, 0);
        findViewById(R.id.radio_2).setPadding(42, 0, 0, 0);
    }

    @Override
    public void initData() {
        showTitleMessage("填写资料");
        headView = (ImageView) findViewById(R.id.iv_camera);
        nameEdit = (EditText) findViewById(R.id.et_name);
        birthdayEdit = (EditText) findViewById(R.id.et_birthday);
        // A tap on the unfocused field arrives as a focus change, and later taps on the already
        // focused field arrive as clicks; handling both opens the date picker either way.
        birthdayEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cleanupOnce();
                }
            }
        });
        birthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanupOnce();
            }
        });
        sexEdit = (EditText) findViewById(R.id.et_sex);
        sexGroup = (RadioGroup) findViewById(R.id.group_sex);
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked radio's label is copied verbatim, and onClickSubmit compares it with
                // 男 and 女, so the layout labels must match those strings.
                RadioButton selectRadio = (RadioButton) findViewById(checkedId);
                sexEdit.setText(selectRadio.getText());
            }
        });
    }

    @Override
    public void initListeners() {
        // Relies on initData having already looked up the views and attached the radio listener.
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
        }

        if (sex == 1) {
            // Checking a radio fires the listener set in initData, which fills sexEdit, so a
            // prefilled sex counts as a selection at submit.
            sexGroup.check(R.id.radio_1);
        } else if (sex == 2) {
            sexGroup.check(R.id.radio_2);
        }

        if (!TextUtils.isEmpty(headUrl)) {
            showProgressMessage("请稍候...");
            // The download runs off the UI thread. The full bitmap becomes photoFile and a 350 by
            // 350 scaled copy becomes cropFile, so no crop step is needed for a prefilled head.
            TaskRunner.executeTimed(new Runnable() {
                @Override
                public void run() {
                    final Bitmap headBitmap = ImageUtils.fetchBitmap(headUrl);
                    if (headBitmap != null) {
                        Bitmap cropBitmap = ImageUtils.scaleBitmap(headBitmap, 350.0F, 350.0F);
                        photoFile = ImageUtils.saveTempJpeg("register_head", headBitmap);
                        cropFile = ImageUtils.saveTempJpeg("register_head_crop", cropBitmap);

                        // Views may only be touched on the UI thread, so the circular preview is
                        // posted back there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                headView.setImageBitmap(ImageUtils.toCircleBitmap(headBitmap));
                            }
                        });
                    }
                    // Reached whether or not the fetch returned a bitmap. On null both files stay
                    // unset and submission will ask for an avatar.
                    dismissProgressWithMinDelay();
                }
            });
        }
    }

    public void onClickBack(View view) {
        finish();
    }

    public void onClickCamera(View view) {
        EventTracker.trackEvent("lp_profile_click_upload_photo");

        // The dialog and its three buttons are set up only on the first call.
        if (cameraDialog == null) {
            cameraDialog = new Dialog(this, R.style.DialogTheme);
            cameraDialog.setCanceledOnTouchOutside(true);
            cameraDialog.getWindow().setContentView(R.layout.dialog_camera_menu);
            // The dialog window fills the whole screen.
            cameraDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            cameraDialog.findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any previous original and crop are deleted, and the avatar cleared,
                        // before a new capture file is created. An IOException is only logged.
                        if (photoFile != null) {
                            photoFile.delete();
                            photoFile = null;
                        }
                        if (cropFile != null) {
                            cropFile.delete();
                            cropFile = null;
                        }
                        headView.setImageBitmap(null);

                        // A fresh capture file is passed to the camera as a file Uri;
                        // onActivityResult then expects the camera to have written into it.
                        photoFile = ImagePicker.createImageFile();
                        if (photoFile != null) {
                            ImagePicker.openCamera(activity, REQUEST_CAMERA, Uri.fromFile(photoFile));
                        } else {
                            ToastUtils2.show2("无法创建文件，请检查SD卡");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            cameraDialog.findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album result arrives in onActivityResult with the chosen path in the
                    // "url" extra.
                    ImagePicker.selectImage(activity, REQUEST_ALBUM);
                }
            });
            cameraDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraDialog.cancel();
                }
            });
        }

        cameraDialog.show();

    }

    /**
     * Checks run in order (avatar files, nickname, sensitive words, birthday, sex); the first
     * failure shows a toast and stops before any network work.
     */
    public void onClickSubmit(View view) {
        ClipboardHelper.hideKeyboard(activity);
        if (photoFile == null || cropFile == null) {
            ToastUtils2.show2("请选择头像");
            return;
        }

        name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.show2("请填写昵称");
            return;
        } else {
            // A non-null result means the nickname matched an entry in the extra keyword list.
            String checkResult = SensitiveWords.findSensitiveWord(name, SensitiveWords.extraKeywords, false);
            if (checkResult != null) {
                ToastUtils2.show2("对不起，昵称中含有敏感词汇，请检查!");
                return;
            }
        }

        birthday = birthdayEdit.getText().toString();
        // Only a length check: "1997-07-01" has 10 characters and passes, and an empty field
        // fails.
        if (!(birthday.length() == 10)) {
            ToastUtils2.show2("请选择生日");
            return;
        }

        String selectSex = sexEdit.getText().toString();
        // The text comes from the radio label, so anything but 男 or 女 (including empty) is
        // rejected.
        if (selectSex.equals("男")) {
            sex = 1;
        } else if (selectSex.equals("女")) {
            sex = 2;
        } else {
            ToastUtils2.show2("请选择性别");
            return;
        }

        EventTracker.trackEvent("lp_profile_click_login");

        showProgressMessage("正在注册，请稍候...");
        // Runs on a background thread. The original is uploaded with 1 and the crop with 2; each
        // step proceeds only if the previous returned a non-empty string. For example, an empty
        // photoUrl skips the second upload and the login.
        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                try {
                    photoUrl = accountService.uploadHeadImage(photoFile, 1);
                    boolean succeed = false;

                    if (photoUrl.length() > 0) {
                        headUrl = accountService.uploadHeadImage(cropFile, 2);
                        if (headUrl.length() > 0) {
                            boolean result = accountService.loginWithDetails(type, account, password,
                                    unionId, bindPhone, bindPassword, name, photoUrl, headUrl,
                                    birthday, sex, verifyCode);
                            if (result) {
                                ToastUtils2.show2("注册成功");
                                EventTracker.trackEventWithPair("lp_profile_return_login_result", "result", "注册成功");

                                // On success navigation goes straight to MainActivity.
                                AppRouter.openActivity(MainActivity.class, false, true);
                            } else {
                                EventTracker.trackEventWithPair("lp_profile_return_login_result", "result", "注册失败");
                            }

                            // Set once both uploads succeed, whatever the login result, so a
                            // failed login keeps the files and the user can resubmit without
                            // choosing the avatar again.
                            succeed = true;
                        }
                    }

                    if (succeed) {
                        EventTracker.trackEventWithPair("lp_profile_return_result", "result", "上传成功");
                    } else {
                        EventTracker.trackEventWithPair("lp_profile_return_result", "result", "上传失败");
                    }

                    // After a failed upload both files are deleted and the preview cleared, which
                    // forces a new avatar choice before the next submit.
                    if (!succeed) {
                        try {
                            if (photoFile != null) {
                                photoFile.delete();
                                photoFile = null;
                            }
                            if (cropFile != null) {
                                cropFile.delete();
                                cropFile = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                headView.setImageBitmap(null);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on every path, including caught exceptions, so the progress message
                // never stays up.
                dismissProgressWithMinDelay();
            }
        });
    }

    /**
     * Shows a date picker that starts at 1997 with month index 6 and day 1; DatePicker months are
     * zero-based, so that is July 1.
     */
    private void cleanupOnce() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(RegisterInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String month;
                String day;
                // monthOfYear is zero-based, so 1 is added and single digits are zero-padded:
                // monthOfYear 6 and day 1 give "07" and "01".
                if ((monthOfYear + 1) < 10) {
                    month = "0" + (monthOfYear + 1);
                } else {
                    month = Integer.toString(monthOfYear + 1);
                }

                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                } else {
                    day = Integer.toString(dayOfMonth);
                }

                // Age is the difference of calendar years only, ignoring month and day.
                // Differences from 12 to 60 inclusive pass, while 11 or 61 show a toast and leave
                // the field unchanged.
                int age = TimeUtils.getYear(System.currentTimeMillis()) - year;
                if (age > 60 || age < 12) {
                    ToastUtils2.show2("生日不能超过限定范围");
                    return;
                }

                birthdayEdit.setText(year + "-" + month + "-" + day);
            }
        }, 1997, 6, 1);
        datePickerDialog.show();
    }

    //拍照
    private final int REQUEST_CAMERA = 10;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Codes 2 and 3 retry the camera or album once the permission is granted. The camera retry
        // reuses the current photoFile, which must already exist.
        switch (requestCode) {
            case 2:
                if (PermissionUtils.isGranted(grantResults)) {
                    ImagePicker.openCamera(activity, REQUEST_CAMERA, Uri.fromFile(photoFile));
                }
                break;
            case 3:
                if (PermissionUtils.isGranted(grantResults)) {
                    ImagePicker.selectImage(activity, REQUEST_ALBUM);
                }
                break;
        }
    }

    //相册
    private final int REQUEST_ALBUM = 11;
    //裁剪
    private final int REQUEST_CROP = 12;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the current files and preview are left as
        // they were.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CAMERA: {
                try {
                    // Any earlier crop is deleted and a new empty crop target is created before
                    // cropping.
                    if (cropFile != null) {
                        cropFile.delete();
                        cropFile = null;
                    }

                    cropFile = ImagePicker.createImageFile();
                    if (photoFile != null && cropFile != null) {
                        // If the camera already wrote data, cropping starts at once; otherwise a
                        // background task polls the file length.
                        if (photoFile.length() > 0) {
                            ImagePicker.cropImage(activity, REQUEST_CROP, Uri.fromFile(photoFile), Uri.fromFile(cropFile));
                        } else {
                            showProgressMessage("请稍候...");
                            TaskRunner.executeTimed(new Runnable() {
                                @Override
                                public void run() {
                                    // 等待相机把照片写入文件，最多约 10 秒
                                    for (int i = 0; i < 100; i++) {
                                        if (photoFile.length() > 0) {
                                            break;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // After waiting, a photo with data is passed to
                                    // compressImageFile with 75 before cropping; one that is still
                                    // empty gets a toast.
                                    dismissProgressWithMinDelay();
                                    if (photoFile.length() > 0) {
                                        ImageUtils.compressImageFile(photoFile, 75);
                                        ImagePicker.cropImage(activity, REQUEST_CROP, Uri.fromFile(photoFile), Uri.fromFile(cropFile));
                                    } else {
                                        ToastUtils2.show2("保存照片失败");
                                    }
                                }
                            });
                        }
                    } else {
                        // Reached when creating the crop file returned null or no capture file
                        // exists.
                        ToastUtils2.show2("获取图片失败，请重试");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils2.show2("无法创建文件，请检查SD卡");
                }
                break;
            }

            case REQUEST_ALBUM: {
                String url = null;
                // The album result must carry a non-empty "url" path; otherwise nothing changes
                // apart from a toast.
                if (data != null) {
                    url = data.getStringExtra("url");
                }

                if (TextUtils.isEmpty(url)) {
                    ToastUtils2.show2("获取图片失败，请重试");
                    break;
                }

                showProgressMessage("请稍候...");
                final String imagePath = url;
                // Both previous files are deleted first, and the chosen image is copied into a
                // newly created photoFile, so cropping always works on a separate copy.
                TaskRunner.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (cropFile != null) {
                                cropFile.delete();
                                cropFile = null;
                            }

                            if (photoFile != null) {
                                photoFile.delete();
                                photoFile = null;
                            }

                            if (!TextUtils.isEmpty(imagePath)) {
                                try {
                                    photoFile = ImagePicker.createImageFile();
                                    ImageUtils.copyStreamToFile(photoFile, new FileInputStream(new File(imagePath)));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (photoFile != null) {
                                        photoFile.delete();
                                        photoFile = null;
                                    }
                                }
                            }

                            cropFile = ImagePicker.createImageFile();

                            // Progress is dismissed before the crop screen opens, or before the
                            // failure toast.
                            dismissProgressWithMinDelay();
                            if (photoFile != null && cropFile != null) {
                                ImagePicker.cropImage(activity, REQUEST_CROP, Uri.fromFile(photoFile), Uri.fromFile(cropFile));
                            } else {
                                ToastUtils2.show2("获取图片失败，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils2.show2("无法创建文件，请检查SD卡");

                            dismissProgressWithMinDelay();
                        }
                    }
                });
                break;
            }

            case REQUEST_CROP: {
                // Both files must still exist here; they were set before the crop screen opened.
                if (photoFile != null && cropFile != null) {
                    showProgressMessage("请稍候...");
                    TaskRunner.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Both files go through compressImageFile with 75; the crop is
                                // only processed if the photo succeeded, and a false result from
                                // either drops to the cleanup below.
                                boolean compressed = ImageUtils.compressImageFile(photoFile, 75);
                                compressed = compressed && ImageUtils.compressImageFile(cropFile, 75);
                                if (compressed) {
                                    // Each file must exceed 1024 bytes, and the decoded crop must
                                    // be at least 100 by 100 pixels. For example, an 80 by 120
                                    // crop is rejected because its width is under 100.
                                    if (photoFile.length() > 1024 && cropFile.length() > 1024) {
                                        final Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getPath());
                                        if (bitmap.getWidth() < 100 || bitmap.getHeight() < 100) {
                                            ToastUtils2.showLong("(>_<)头像太小了，传个大一点的");
                                        } else {
                                            // The chooser dialog closes only when an avatar is
                                            // accepted, so after a rejection it stays open for
                                            // another try.
                                            if (cameraDialog != null) {
                                                cameraDialog.cancel();
                                            }

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    headView.setImageBitmap(ImageUtils.toCircleBitmap(bitmap));
                                                }
                                            });

                                            dismissProgressWithMinDelay();
                                            // The return skips the cleanup below and keeps both
                                            // files for submission; progress was already
                                            // dismissed.
                                            return;
                                        }
                                    } else {
                                        ToastUtils2.showLong("照片质量太差，请重新上传");
                                    }
                                }

                                // Every rejected, uncompressed or too-small result ends here,
                                // removing both files and clearing the preview.
                                if (photoFile != null) {
                                    photoFile.delete();
                                    photoFile = null;
                                }
                                if (cropFile != null) {
                                    cropFile.delete();
                                    cropFile = null;
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        headView.setImageBitmap(null);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            dismissProgressWithMinDelay();
                        }
                    });
                } else {
                    ToastUtils2.show2("获取图片失败，请重试");
                }
                break;
            }
        }
    }
}
