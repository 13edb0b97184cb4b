/*
 * Plays a one-shot SVGA entrance animation for a chat message and places a rendered
 * avatar-and-name card inside it. playEnterEffect inflates the effect container from a ViewStub
 * the first time, then playSvga hands avatar fetching and SVGA parsing to TaskRunner.executeTimed.
 * The fetched bitmaps and names sit in fields until parsing completes. At that point a layout is
 * filled, sized and captured to a bitmap, which becomes the dynamic image keyed "name". Results go
 * to the EffectCallback: true when the animation finishes, false when there is no URL or any step
 * fails.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import java.net.URL;

/**
 * 进入直播间动画
 */
public class EnterEffectView {
    /**
     * Container inflated from the ViewStub on the first play and reused afterwards; it is GONE
     * between plays.
     */
    private View effectView;
    /**
     * Used to inflate the card layouts and to build the SVGAParser; playEnterEffect uses its own
     * Activity argument only to find the ViewStub.
     */
    private MyActivity activity;
    /**
     * Circular avatars and names of one entry in effectUsers; they are filled only when
     * effectCount is 1 to 4 and feed the two-user card.
     */
    private Bitmap headBitmapOne;
    /**
     * Circular avatar of the message's own user, shown on the single-user card.
     */
    private Bitmap headBitmap;
    private Bitmap headBitmapTwo;
    private String nameOne;
    private String nameTwo;


    protected EnterEffectView(MyActivity activity) {
        this.activity = activity;
    }

    /**
     * 播放入场特效
     */
    protected void playEnterEffect(Activity activity, ChatMessage2 bean, EffectCallback callback) {
        // Without an svgaUrl nothing is shown, and a non-null callback gets false at once.
        if(!TextUtils.isEmpty(bean.svgaUrl)) {
            // A ViewStub can be inflated only once, so the inflated view is cached; it starts GONE
            // and is shown just before the animation starts.
            if(effectView == null) {
                effectView = ((ViewStub) activity.findViewById(R.id.v_enter_effect_svga)).inflate();
                effectView.setVisibility(View.GONE);
            }
            playSvga(bean, effectView, callback);
        } else if(callback != null){
            callback.onComplete(false);
        }
    }

    /**
     * 播放入场svga特效
     */
    private void playSvga(ChatMessage2 bean, View container, EffectCallback callback) {
        SVGAImageView svgaView = container.findViewById(R.id.iv_effect);

        // A single loop means onFinished fires after one pass, which ends the effect.
        svgaView.setLoops(1);
        //判断svgaScaleMode svga全屏显示还是局部显示
        if(bean.svgaScaleMode == 1) {
            // svgaScaleMode 1 fits the whole animation inside the view; any other value crops it
            // to fill the view.
            svgaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            svgaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Fetching and parsing share one task, so any exception before the parse starts reports
        // false; a malformed svgaUrl or an effectUsers list that is too short are examples.
        TaskRunner.executeTimed(new Runnable() {
            @Override
            public void run() {
                try {
                    // These bitmap and name fields are kept between plays and are cleared here
                    // before each play.
                    headBitmap = null; headBitmapOne = null; headBitmapTwo = null; nameOne = null; nameTwo = null;
                    // An empty avatar leaves headBitmap null, so the single-user card shows no
                    // image.
                    if(!TextUtils.isEmpty(bean.avatar)) headBitmap = ImageUtils.toCircleBitmap(ImageUtils.fetchBitmap(bean.avatar));//头像

                    if (bean.effectCount > 0) { //用户 头像 昵称
                        System.out.println("======名称次数"+bean.effectCount);

                        // effectCount selects effectUsers entry effectCount-1; for example, 3
                        // reads index 2. The list must hold at least that many entries. A count
                        // above 4 leaves the pair fields null but still selects the two-user card.
                        switch (bean.effectCount) {
                            case 1:
                                headBitmapOne = ImageUtils.toCircleBitmap(ImageUtils.fetchBitmap(bean.effectUsers.get(0).avatarUrlOne));
                                headBitmapTwo = ImageUtils.toCircleBitmap(ImageUtils.fetchBitmap(bean.effectUsers.get(0).avatarUrlTwo));
                                nameOne = bean.effectUsers.get(0).nameOne;
                                nameTwo = bean.effectUsers.get(0).nameTwo;
                                break;
                            case 2:
                                headBitmapOne = ImageUtils.toCircleBitmap(ImageUtils.fetchBitmap(bean.effectUsers.get(1).avatarUrlOne));
                                headBitmapTwo = ImageUtils.toCircleBitmap(ImageUtils.fetchBitmap(bean.effectUsers.get(1).avatarUrlTwo));
                                nameOne = bean.effectUsers.get(1).nameOne;
                                nameTwo = bean.effectUsers.get(1).nameTwo;

                                break;
                            case 3:
                                headBitmapOne = ImageUtils.toCircleBitmap(ImageUtils.fetchBitmap(bean.effectUsers.get(2).avatarUrlOne));
                                headBitmapTwo = ImageUtils.toCircleBitmap(ImageUtils.fetchBitmap(bean.effectUsers.get(2).avatarUrlTwo));
                                nameOne = bean.effectUsers.get(2).nameOne;
                                nameTwo = bean.effectUsers.get(2).nameTwo;

                                break;
                            case 4:
                                headBitmapOne = ImageUtils.toCircleBitmap(ImageUtils.fetchBitmap(bean.effectUsers.get(3).avatarUrlOne));
                                headBitmapTwo = ImageUtils.toCircleBitmap(ImageUtils.fetchBitmap(bean.effectUsers.get(3).avatarUrlTwo));
                                nameOne = bean.effectUsers.get(3).nameOne;
                                nameTwo = bean.effectUsers.get(3).nameTwo;

                                break;
                        }
                    }


                    // The parser is built on the stored activity, and its completion below builds
                    // the card and starts playback.
                    SVGAParser parser = new SVGAParser(activity);
                    parser.parse(new URL(bean.svgaUrl), new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity videoItem) {
                            try {
                                View lastView = null; //放置头像昵称的view

                                // A positive effectCount selects the two-user card; otherwise the
                                // single-user card shows the message nickname.
                                if (bean.effectCount > 0) {
                                    lastView = View.inflate(activity, R.layout.view_live_secore_last, null);
                                    View view1 =   lastView.findViewById(R.id.view1);
                                    View view2 =  lastView.findViewById(R.id.view2);
                                    View viewCenter =  lastView.findViewById(R.id.v_center);
                                    int maxLenght;


                                    ((ImageView) lastView.findViewById(R.id.iv_head_one)).setImageBitmap(headBitmapOne);
                                    ((TextView) lastView.findViewById(R.id.tv_name_one)).setText(nameOne);
                                    ((ImageView) lastView.findViewById(R.id.iv_head_two)).setImageBitmap(headBitmapTwo);
                                    ((TextView) lastView.findViewById(R.id.tv_name_two)).setText(nameTwo);
                                    // measure(0, 0) measures with UNSPECIFIED specs, which gives
                                    // the center block's natural width even though the card is
                                    // never laid out in a window.
                                    viewCenter.measure(0, 0);
                                    maxLenght = viewCenter.getMeasuredWidth();
                                    // Each side spacer takes half the leftover screen width, which
                                    // centres the block. For example, a 1080 px screen and a 400
                                    // px center give 340 px per side.
                                    view1.getLayoutParams().width = (ScreenUtil.screenWidth-maxLenght)/2;
                                    // Colour 0 is fully transparent, so the spacers take up room
                                    // without drawing anything.
                                    view1.setBackgroundColor(0);
                                    view2.getLayoutParams().width = (ScreenUtil.screenWidth-maxLenght)/2;
                                    view2.setBackgroundColor(0);
                                    lastView.setVisibility(View.INVISIBLE);

                                }else {
                                    // The inflated card is never added to a view hierarchy; it
                                    // exists only as the source bitmap for buildDynamicEntity.
                                    lastView = View.inflate(activity, R.layout.view_live_enter_user, null);

                                    View view1 =   lastView.findViewById(R.id.view1);
                                    View view2 =  lastView.findViewById(R.id.view2);
                                    TextView userName = (TextView) lastView.findViewById(R.id.tv_name);
                                    userName.setText(bean.nickname);
                                    // The nickname is measured unconstrained so that the spacers
                                    // can centre it within a 96 dp width.
                                    userName.measure(0, 0);
                                    int measuredWidth =userName.getMeasuredWidth();

                                    // For example, if dpToPx(96) gives 288 and the name measures
                                    // 200, each spacer gets 44 px.
                                    view1.getLayoutParams().width = (ScreenUtil.dpToPx(96)-measuredWidth)/2;
                                    view1.setBackgroundColor(0);
                                    view2.getLayoutParams().width = (ScreenUtil.dpToPx(96)-measuredWidth)/2;
                                    view2.setBackgroundColor(0);
                                    lastView.setVisibility(View.INVISIBLE);
                                    ((ImageView) lastView.findViewById(R.id.iv_head)).setImageBitmap(headBitmap);
                                    ((TextView) lastView.findViewById(R.id.tv_name)).setText(bean.nickname);
                                }


                                // The entity is built fresh for each play, so a card from an
                                // earlier message is never reused.
                                SVGADrawable drawable = new SVGADrawable(videoItem, buildDynamicEntity(lastView));
                                svgaView.setImageDrawable(drawable);
                                svgaView.setCallback(new SVGACallback() {
                                    @Override
                                    public void onFinished() {
                                        // On finish the container is hidden again and success is
                                        // reported; pause, repeat and step events are ignored.
                                        container.setVisibility(View.GONE);
                                        callback.onComplete(true);
                                    }

                                    @Override
                                    public void onPause() {

                                    }

                                    @Override
                                    public void onRepeat() {

                                    }

                                    @Override
                                    public void onStep(int i, double v) {

                                    }
                                });
                                // The container is made visible only after the drawable and the
                                // finish callback are in place.
                                container.setVisibility(View.VISIBLE);
                                svgaView.startAnimation();
                            } catch (Exception e) {
                                // Any failure while building the card or starting playback reports
                                // false.
                                callback.onComplete(false);
                            }
                        }

                        @Override
                        public void onError() {
                            // A failed download or parse of the SVGA file reports false.
                            callback.onComplete(false);
                        }
                    });
                } catch (Exception e) {
                    callback.onComplete(false);
                }
            }
        });
    }

    /**
     * Captures the card with ClipboardHelper.captureView. A null capture leaves the entity empty,
     * so the animation plays with its own image for the "name" key.
     */
    private SVGADynamicEntity buildDynamicEntity(View view) {
        Bitmap bitmap = ClipboardHelper.captureView(view);
        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        if(bitmap != null) dynamicEntity.setDynamicImage(bitmap, "name");
        return dynamicEntity;
    }
}
