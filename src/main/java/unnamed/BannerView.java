/*
 * Builds a banner strip inside a RelativeLayout supplied by the caller. One banner shows as a
 * single image, and several show as a BannerViewPager with a row of indicator dots. showBanners
 * and showLiveBanners each remove whatever the previous call added, then rebuild from the new
 * list. Taps go through JumpManager for BannerGsonInfo entries and through WebLauncher for
 * LiveActivityListInfo entries. Both constructors hide the container, and it becomes visible only
 * once a non-empty list is shown. The two-argument constructor sets the dot size fields that
 * showLiveBanners reads, while showBanners reads its dot sizes from dimension resources.
 */
package unnamed;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.BannerGsonInfo;
import com.qk.butterfly.gson.LiveActivityListInfo;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class BannerView {
    public static final String TAG = "ajk";
    /**
     * The current pager and single image. After any show call at most one of them is non-null, and
     * whichever exists is removed from the container before the next list is built.
     */
    private BannerViewPager bannerPager;
    private SimpleDraweeView bannerImage;
    /**
     * Dot width, height and gap in pixels. Only the two-argument constructor sets these, to 5 dp
     * each, and only showLiveBanners reads them.
     */
    private int pointWidth;
    private int pointHeight;
    private int pointMargin;
    private String source;
    private LinearLayout pointContainer;
    private RelativeLayout container;
    private MyActivity activity;

    /**
     * Design size and derived content size, filled only by the three-argument constructor.
     * contentHeight keeps the design aspect ratio at the width left after the side insets.
     */
    private int designWidth, designHeight;
    private int contentWidth, contentHeight;
    private int paddingTop, paddingBottom;

    public BannerView(MyActivity activity, RelativeLayout container, String source) {
        this.activity = activity;
        this.container = container;
        // Kept hidden until a show call supplies at least one banner.
        this.container.setVisibility(View.GONE);

        pointContainer = (LinearLayout) container.findViewById(R.id.v_banner_point);

        Resources resources = this.activity.getResources();
        designWidth = resources.getDimensionPixelSize(R.dimen.banner_design_width);
        designHeight = resources.getDimensionPixelSize(R.dimen.banner_design_height);
        int left = resources.getDimensionPixelSize(R.dimen.banner_left);
        int right = resources.getDimensionPixelSize(R.dimen.banner_right);
        contentWidth = ScreenUtil.screenWidth - left - right;
        // Integer arithmetic scales the design height to the content width. For example, with a
        // screen width of 1080, insets of 30 and 30 and a 690 by 300 design, contentWidth is 1020
        // and contentHeight is 1020 * 300 / 690 = 443, with the fraction dropped. Multiplying
        // before dividing keeps that precision.
        contentHeight = contentWidth * designHeight / designWidth;
        // Writes into the container's existing layout params, so the container must already have
        // them, as it does once inflated from a layout. Only the height is changed; the width
        // stays as laid out.
        this.container.getLayoutParams().height = contentHeight;
        paddingTop = resources.getDimensionPixelSize(R.dimen.banner_top);
        paddingBottom = resources.getDimensionPixelSize(R.dimen.banner_bottom);

        setSource(source);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void reportClick() {
        TextUtils.isEmpty(source);
    }

    /**
     * This form leaves the container height as laid out. It fixes the dot size and gap at 5 dp
     * instead of reading design dimensions, and it leaves source unset.
     */
    public BannerView(MyActivity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;
        this.container.setVisibility(View.GONE);

        pointContainer = (LinearLayout) container.findViewById(R.id.v_banner_point);

        pointWidth = ScreenUtil.dpToPx(5);
        pointHeight = ScreenUtil.dpToPx(5);
        pointMargin = ScreenUtil.dpToPx(5);
    }

    public void showBanners(final List<BannerGsonInfo> banners) {
        // A null list counts as empty, so it ends in the branch that hides the container.
        int size = banners == null ? 0 : banners.size();
        // Tears down the previous pager, its dots and any single image first, so repeated calls
        // replace the views rather than stacking them.
        if (bannerPager != null) {
            container.removeView(bannerPager);
            pointContainer.removeAllViews();
            bannerPager = null;
        }
        if (bannerImage != null) {
            container.removeView(bannerImage);
            bannerImage = null;
        }
        if (size > 1) {
            List<View> views = new ArrayList<>();
            View[] points = new View[size];
            Resources resources = activity.getResources();
            // These locals shadow the fields, so this method sizes dots from resources whichever
            // constructor ran.
            int pointWidth = resources.getDimensionPixelSize(R.dimen.banner_point_width);
            int pointHeight = resources.getDimensionPixelSize(R.dimen.banner_point_height);
            int pointMargin = resources.getDimensionPixelSize(R.dimen.banner_point_margin);
            for (int index = 0; index < size; ++index) {
                SimpleDraweeView bannerView = new SimpleDraweeView(activity);
                ImageUtils.loadBanner(bannerView, banners.get(index).pic);
                views.add(bannerView);

                points[index] = new View(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pointWidth, pointHeight);
                // Only the gaps between dots get a margin. With three banners, dots 0 and 1 get a
                // right margin and dot 2 gets none, so the row is not padded on its right end.
                if (index < size - 1) {
                    layoutParams.rightMargin = pointMargin;
                }
                pointContainer.addView(points[index], layoutParams);
            }

            bannerPager = new BannerViewPager(activity,
                    new BannerClickListener() {
                        @Override
                        public void onBannerClick(int index) {
                            reportClick();
                            // index is the page position reported by the pager. It matches the
                            // list position because views were added in list order. The list is
                            // held by reference, so changing it after this call changes which jump
                            // a tap follows.
                            JumpManager.getInstance().handleJump(activity, banners.get(index).jump);
                        }
                    },
                    views, points, R.drawable.shape_banner_point_n, R.drawable.shape_banner_point_s
            );
            // Inserted at child index 0, so the pager is drawn beneath the dot container and any
            // other children of the layout.
            container.addView(bannerPager, 0, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            container.setVisibility(View.VISIBLE);
            // Auto play starts only after the pager is attached and the container is visible.
            bannerPager.startAutoPlay();
        } else if (size == 1) {
            // A lone banner gets a plain cropped image with no dots, no pager and no auto play.
            bannerImage = new SimpleDraweeView(activity);
            bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Added without an index, so it goes after the existing children and is drawn above
            // them.
            container.addView(bannerImage, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            final BannerGsonInfo info = banners.get(0);
            ImageUtils.loadBanner(bannerImage, info.pic);
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick();
                    JumpManager.getInstance().handleJump(activity, info.jump);
                }
            });
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same flow as showBanners for live activity entries. Images come from img_url,
     * taps open the entry's web page through WebLauncher, and the dot size and gap come from the
     * fields rather than from resources.
     */
    public void showLiveBanners(final List<LiveActivityListInfo> banners) {
        int size = banners == null ? 0 : banners.size();
        if (bannerPager != null) {
            container.removeView(bannerPager);
            pointContainer.removeAllViews();
            bannerPager = null;
        }
        if (bannerImage != null) {
            container.removeView(bannerImage);
            bannerImage = null;
        }
        if (size > 1) {
            List<View> views = new ArrayList<>();
            View[] points = new View[size];
            for (int index = 0; index < size; ++index) {
                SimpleDraweeView bannerView = new SimpleDraweeView(activity);
                ImageUtils.loadBanner(bannerView, banners.get(index).img_url);
                views.add(bannerView);

                points[index] = new View(activity);
                // These are the fields, not resource values, so the dot size and spacing depend on
                // which constructor built this object.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pointWidth, pointHeight);
                if (index < size - 1) {
                    layoutParams.rightMargin = pointMargin;
                }
                pointContainer.addView(points[index], layoutParams);
            }

            bannerPager = new BannerViewPager(activity,
                    new BannerClickListener() {
                        @Override
                        public void onBannerClick(int index) {
                            reportClick();
                            LiveActivityListInfo info = banners.get(index);
                            // Each tap passes the entry's page URL and title, together with its
                            // follow-on jump name, URL and title.
                            WebLauncher.getInstance().openUrlWithJump(activity, info.web_url, info.web_title, info.web_jump_name, info.web_jump_url, info.web_jump_title);
                        }
                    },
                    views, points, R.drawable.shape_banner_point_n, R.drawable.shape_banner_point_s
            );
            container.addView(bannerPager, 0, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            container.setVisibility(View.VISIBLE);
            bannerPager.startAutoPlay();
        } else if (size == 1) {
            bannerImage = new SimpleDraweeView(activity);
            bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            container.addView(bannerImage, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            final LiveActivityListInfo info = banners.get(0);
            ImageUtils.loadBanner(bannerImage, info.img_url);
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick();
                    WebLauncher.getInstance().openUrlWithJump(activity, info.web_url, info.web_title, info.web_jump_name, info.web_jump_url, info.web_jump_title);
                }
            });
            container.setVisibility(View.VISIBLE);
        } else {
            // No banners: the container stays hidden, and no pager or image remains from earlier
            // calls.
            container.setVisibility(View.GONE);
        }
    }
}
