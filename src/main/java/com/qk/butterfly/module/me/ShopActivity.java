/*
 * Shows a shop screen with two fragment pages in a ViewPager and can play an entrance animation
 * preview. initData binds the views and tab clicks. initListeners registers a string listener on
 * UserDataManager and starts the mall load, which builds the pages only on success. When the
 * listener gets an animation URL, the user's circular avatar and name are drawn into a bitmap,
 * injected into the SVGA animation and played once in comeAnim. selectTab keeps tab icons, text
 * colours and pager position in step for both clicks and swipes, and onCleanup clears the static
 * UserDataManager lists and the listener.
 */
package com.qk.butterfly.module.me;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncLoadTask;
import unnamed.BaseFragment;
import unnamed.ComeListFragment;
import unnamed.Constants;
import unnamed.HeadgearFragment;
import unnamed.HomePagerAdapter;
import unnamed.ImageUtils;
import unnamed.ScreenUtil;
import unnamed.UserSession;
import unnamed.TaskRunner;
import unnamed.ToastUtils2;
import unnamed.UserDataManager;
import unnamed.ClipboardHelper;

public class ShopActivity extends MyActivity {

    private ViewPager viewPager;
    private List<BaseFragment> fragments;
    private HomePagerAdapter pagerAdapter;
    /**
     * Tab 0 uses the gua image and text and tab 1 the come pair; selectTab and the page order rely
     * on this pairing.
     */
    private ImageView guaImage,comeImage;
    private TextView guaText, comeText;
    private SVGAImageView comeAnim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPage(R.layout.activity_shop);
    }

    @Override
    public void initData() {
        showTip("个性商城", R.drawable.ic_shop_back);
        viewPager = (ViewPager) findViewById(R.id.vp_shop);
        guaImage = (ImageView) findViewById(R.id.iv_header_gua);
        comeImage = (ImageView) findViewById(R.id.iv_shop_come);
        guaText = (TextView) findViewById(R.id.tv_header_gua);
        comeText = (TextView) findViewById(R.id.tv_shop_come);
        comeAnim = (SVGAImageView) findViewById(R.id.iv_come);
        // With a single loop, each preview plays once and stops instead of repeating.
        comeAnim.setLoops(1);
        guaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        comeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
    }

    @Override
    public void initListeners() {
        // A URL string delivered through this listener starts a preview; onCleanup sets the
        // listener back to null.
        UserDataManager.getInstance().setListener(
                new UserDataManager.StringListener() {
                    @Override
                    public void onString(String url) {
                        // The progress message is dismissed on each exit below: parse success,
                        // parse error and a malformed URL.
                        showProgressMessage("载入中...");
                        TaskRunner.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The avatar is fetched and cut to a circle before parsing
                                    // starts, so the bitmap is ready when onComplete builds the
                                    // overlay.
                                    Bitmap bitmap = ImageUtils.toCircleBitmap(
                                            ImageUtils.fetchBitmap(
                                                    UserSession.getProfile().avatarUrl));
                                    // A string that is not a valid URL throws
                                    // MalformedURLException here and lands in the catch, which
                                    // shows no toast.
                                    new SVGAParser(activity).parse(new URL(url), new SVGAParser.ParseCompletion() {
                                        @Override public void onComplete(SVGAVideoEntity videoItem) {
                                            dismissProgressWithMinDelay();
                                            View view = View.inflate(ShopActivity.this.activity, R.layout.view_live_enter_user, null);
                                            View view1 = view.findViewById(R.id.view1);
                                            View view2 = view.findViewById(R.id.view2);
                                            TextView textView = (TextView) view.findViewById(R.id.tv_name);
                                            textView.setText(UserSession.getProfile().name);
                                            // measure(0,0) passes UNSPECIFIED specs, so
                                            // getMeasuredWidth gives the name's natural width even
                                            // though the view is never laid out.
                                            textView.measure(0,0);
                                            int t = textView.getMeasuredWidth();
                                            // Each spacer takes half of what is left of 96dp after
                                            // the name, which centres it; with 96dp at 288px and a
                                            // 120px name, each spacer is (288-120)/2 = 84px.
                                            view1.getLayoutParams().width = (ScreenUtil.dpToPx(96) - t) / 2;
                                            // Colour 0 is fully transparent, so the spacers only
                                            // take up space.
                                            view1.setBackgroundColor(0);
                                            view2.getLayoutParams().width = (ScreenUtil.dpToPx(96) - t) / 2;
                                            view2.setBackgroundColor(0);
                                            view.setVisibility(View.INVISIBLE);
                                            ((ImageView) view.findViewById(R.id.iv_head)).setImageBitmap(bitmap);
                                            ((TextView) view.findViewById(R.id.tv_name)).setText(UserSession.getProfile().name);
                                            // The inflated view is never attached to a window;
                                            // createDynamicEntity turns it into a bitmap for the
                                            // animation's "name" image slot.
                                            SVGADrawable drawable = new SVGADrawable(videoItem,createDynamicEntity(view));
                                            comeAnim.setImageDrawable(drawable);
                                            comeAnim.startAnimation();
                                        }

                                        @Override public void onError() {
                                            dismissProgressWithMinDelay();
                                            ToastUtils2.show2("加载异常，请重试");
                                        }
                                    });
                                } catch (MalformedURLException e) {
                                    dismissProgressWithMinDelay();
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
        );
        // doInBackground returns loadMall's result, and onResult builds the pager only when that
        // result is true; otherwise the pager keeps no adapter.
        new AsyncLoadTask(activity, true) {
            @Override
            public Object doInBackground() {
                return UserDataManager.getInstance().loadMall();
            }

            @Override
            public void onResult(View progress, Object result) {
                final Boolean check = (Boolean) result;
                if (check) {
                    // Page order must match selectTab: index 0 pairs with the gua tab and index 1
                    // with the come tab.
                    fragments = new ArrayList<BaseFragment>();
                    fragments.add(new HeadgearFragment());
                    fragments.add(new ComeListFragment());
                    pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Swipes go through selectTab so the highlight follows the visible
                            // page; the pager is already on that page, so its setCurrentItem
                            // changes nothing.
                            selectTab(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    viewPager.setCurrentItem(0);
                }
            }
        };
    }

    // Renders the view into a bitmap and binds it to the "name" slot of the animation.
    private SVGADynamicEntity createDynamicEntity(View view) {
        Bitmap iconBitmap = ClipboardHelper.captureView(view);
        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        // When capture yields null, the entity carries no replacement and the animation keeps its
        // own "name" image.
        if (iconBitmap != null) {
            dynamicEntity.setDynamicImage(iconBitmap, "name");
        }
        return dynamicEntity;
    }

    @Override
    public void onCleanup() {
        // These lists are static on UserDataManager. Nulling them and removing the listener stops
        // anything set up here from outliving the activity.
        UserDataManager.effectList = null;
        UserDataManager.ornamentList = null;
        UserDataManager.ornaments = null;
        UserDataManager.getInstance().setListener(null);
    }

    /**
     * Puts both tabs into the grey, unselected state; selectTab calls it before highlighting one.
     */
    public void resetTabIcons() {
        guaImage.setImageResource(R.drawable.ic_header_gua_n);
        comeImage.setImageResource(R.drawable.ic_shop_come_n);
        comeText.setTextColor(Color.parseColor("#999999"));
        guaText.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * Resets both tabs, moves the pager, then highlights the chosen tab in purple. Any position
     * other than 0 or 1 leaves both tabs grey.
     */
    private void selectTab(int position) {
        resetTabIcons();
        viewPager.setCurrentItem(position);
        switch (position) {
            case 0:
                guaImage.setImageResource(R.drawable.ic_header_gua_y);
                guaText.setTextColor(Color.parseColor("#a25fe3"));
                break;
            case 1:
                comeImage.setImageResource(R.drawable.ic_shop_come_y);
                comeText.setTextColor(Color.parseColor("#a25fe3"));
                break;
        }
    }

    @Override
    public void onClickTopRight(View view) {
        openActivity(BackPackActivity.class);
    }
}
