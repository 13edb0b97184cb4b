/*
 * Shows a background image and its description from the intent, and sets that background for the
 * user when the action view is clicked. The id extra is parsed as an integer and sent through
 * UserDataManager on a background task; only a true result shows a toast and closes the screen.
 */
package com.qk.butterfly.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import unnamed.AsyncLoadTask;
import unnamed.ImageUtils;
import unnamed.ToastUtils2;
import unnamed.UserDataManager;

public class BgDetailActivity extends MyActivity {
    private String bgUrl;
    private String description;
    private String bgId;
    private SimpleDraweeView bgImage;
    private TextView descriptionView;

    @Override
    public boolean checkIntent(Intent intent) {
        this.bgUrl = intent.getStringExtra("bg");
        this.description = intent.getStringExtra("des");
        this.bgId = intent.getStringExtra("id");
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initPage(R.layout.activity_bg_detail);
    }

    @Override
    public void initData() {
        this.showTitleMessage("预览背景");
        this.bgImage = (SimpleDraweeView) this.findViewById(R.id.iv_bg);
        this.descriptionView = (TextView) this.findViewById(R.id.tv_des);
        // bgUrl and description come straight from the "bg" and "des" extras and may be null if
        // the caller omits them.
        ImageUtils.loadImage(this.bgImage, this.bgUrl);
        this.descriptionView.setText(this.description);
        this.findViewById(R.id.tv_click).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AsyncLoadTask(BgDetailActivity.this.activity, "设置中...") {
                    @Override
                    public Object doInBackground() {
                        // bgId must be a decimal integer string; Integer.parseInt throws on null
                        // or anything else.
                        return UserDataManager.getInstance().fetchBackUrl(Integer.parseInt(BgDetailActivity.this.bgId));
                    }

                    @Override
                    public void onResult(View convertView, Object result) {
                        // On a false result the screen stays open with no message.
                        if(((Boolean)result).booleanValue()) {
                            ToastUtils2.show2("设置成功");
                            BgDetailActivity.this.finish();
                        }

                    }
                };
            }
        });
    }
}
