/*
 * Shows a swipeable full-screen gallery of the image URIs passed in the urls extra, starting at
 * the position extra. checkIntent reads the extras first. initData builds one page per URI and
 * sets up the page counter. initListeners then moves the pager built in initData to the start
 * page. A tap on or around an image closes the screen, and a long press, once write permission is
 * held, offers a one-item dialog that saves the image on the current page.
 */
package com.qk.butterfly.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.image.photoview.PhotoDraweeView;
import com.qk.butterfly.image.photoview.PhotoViewPager;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.PermissionUtils;
import unnamed.PhotoTapListener;
import unnamed.ViewTapListener;
import unnamed.ChatActionCallback;
import unnamed.ViewPagerAdapter;
import unnamed.Logger;
import unnamed.ImageUtils;
import unnamed.DialogFactory;

public class ImageBrowseActivity extends MyActivity {

    private PhotoViewPager viewPager;
    private int position;
    private TextView tvPage;

    /**
     * Set only in checkIntent, which finishes the screen instead when the extra is null or empty,
     * so the code below treats it as having at least one entry.
     */
    private String[] urls;// 图片数组

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_image_browse);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        urls = getIntent().getStringArrayExtra("urls");
        if (urls == null || urls.length == 0) {
            finish();
            return false;
        }
        // Defaults to the first image; it is applied in initListeners, once the pager exists.
        position = getIntent().getIntExtra("position", 0);
        return true;
    }

    @Override
    public void initData() {
        viewPager = (PhotoViewPager) findViewById(R.id.viewpager);

        List<View> viewList=new ArrayList<>();
        // Each URI gets its own view tree (a ScrollView holding a RelativeLayout holding the photo
        // view), so page indexes match urls indexes and getCurrentItem can index urls directly.
        for (int i = 0, length= urls.length; i < length ; i++) {
                PhotoDraweeView iv = new PhotoDraweeView(activity);
                iv.setPhotoUri(Uri.parse(urls[i]));
                iv.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (PermissionUtils.checkWritePermission(activity, 0)) {
                            cleanupOnce();
                        }
                        // Returning true consumes the long press whether or not the save dialog
                        // was shown.
                        return true;
                    }
                });
                iv.setOnPhotoTapListener(new PhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float v, float v1) {
                        finish();
                    }
                });
                iv.setOnViewTapListener(new ViewTapListener() {
                    @Override
                    public void onViewTap(View view, float v, float v1) {
                        finish();
                    }
                });
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setAdjustViewBounds(true);

                ScrollView scrollView = new ScrollView(activity);
                // Fill viewport stretches the content to at least the page height, so a short
                // image sits centred on a full page while a tall one can scroll.
                scrollView.setFillViewport(true);

                FrameLayout.LayoutParams layoutParams1=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                RelativeLayout rr=new RelativeLayout(activity);
                rr.addView(iv);
                scrollView.addView(rr,layoutParams1);

                viewList.add(scrollView);
        }

        viewPager.setAdapter(new ViewPagerAdapter(viewList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // position is zero-based and the text is one-based: selecting index 2 of five
                // images shows 3/5.
                tvPage.setText(position + 1 + "/" + ImageBrowseActivity.this.urls.length);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        tvPage = (TextView) findViewById(R.id.tv_page);
        // This covers the first page; when initListeners moves to another start page,
        // onPageSelected replaces it.
        tvPage.setText("1/" + urls.length);
    }

    @Override
    public void initListeners() {
        // With position 0 the page does not change and the counter keeps 1/N; any other start page
        // fires onPageSelected, which updates the counter.
        viewPager.setCurrentItem(position);
    }

    private void cleanupOnce() {
        List<String> items = new ArrayList<>();
        items.add("保存图片");
        // The URL is captured when the dialog opens, so the image saved is the one on screen at
        // the long press even if the page changes meanwhile.
        final String url = urls[viewPager.getCurrentItem()];
        DialogFactory.showListDialog(activity, true, 0, items, new ChatActionCallback() {

            @Override
            public void onSelect(int index, int value) {
                Logger.log(pageName, "picUrl : " + url);
                ImageUtils.saveImageFromUri(activity, Uri.parse(url));
            }

        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.isGranted(grantResults)) {
            // After a grant for request code 3, the save dialog is opened again.
            if (requestCode == 3) {
                cleanupOnce();
            }
        }
    }
}
