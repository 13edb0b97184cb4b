/*
 * Binds photo URLs into a four-column album grid of square, rounded-corner images.
 */
package unnamed;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

/**
 * 相册adapter
 */
public class PhotoAdapter extends HeaderFooterAdapter<String> {

    /**
     * Four columns share the screen width less 60dp. For example, if screenWidth is 1080 and
     * dpToPx(60) returns 180, each cell is 225 pixels.
     */
    private int itemWidth = (ScreenUtil.screenWidth - ScreenUtil.dpToPx(60)) / 4;

    public PhotoAdapter(MyActivity context) {
        super(context);
    }

    @Override
    protected void convertItem(CommonViewHolder holder, String item, int position) {
        SimpleDraweeView photoImage = holder.findView(R.id.iv_pic);
        // Width and height are both set to the same value to keep each cell square.
        photoImage.getLayoutParams().width = itemWidth;
        photoImage.getLayoutParams().height = itemWidth;
        ImageUtils.loadRoundedAvatar(photoImage, item,ScreenUtil.dpToPx(5));
    }

    @Override
    protected int getItemType(int width, String item) {
        return R.layout.item_photos;
    }
}
