/*
 * Abstract list adapter base that gives subclasses an activity reference and a class-name tag.
 */
package unnamed;

import android.widget.BaseAdapter;

import com.qk.butterfly.view.activity.MyActivity;

public abstract class BaseListAdapter extends BaseAdapter {

    protected MyActivity activity;

    protected final String tag = getClass().getSimpleName();

}
