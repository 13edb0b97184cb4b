/*
 * Pager adapter over a list of prebuilt views: instantiateItem adds the view at that position and
 * returns the view itself as the page key, isViewFromObject compares by identity, and destroyItem
 * removes it again. The list is stored by reference, so changes to the caller's list change the
 * page count.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends BasePagerAdapter {
    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(this.views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(this.views.get(position), 0);
        return this.views.get(position);
    }

    @Override
    public int getCount() {
        return this.views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
