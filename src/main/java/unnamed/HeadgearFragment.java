/*
 * Screen for picking an avatar ornament with a live preview. The grid's adapter shares
 * UserDataManager.ornamentList, so isChecked flags set in the selection callback appear once
 * notifyDataSetChanged runs. Choosing an item loads its background over the user's avatar.
 * Choosing it again clears the choice and brings back the ornament stored in
 * UserDataManager.ornaments. initViews appends a "none" entry with a negative id before the list
 * goes to the adapter.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.OrnamentsClass;

public class HeadgearFragment extends BaseFragment {

    private GridView gridView;

    private SimpleDraweeView userHeadView;
    private SimpleDraweeView headgearView;

    private HeadgearAdapter adapter;

    /**
     * Holds the id of the checked item, or 0 when nothing is checked. It decides whether a tap
     * selects an item or clears it.
     */
    private long selectedOrnamentId;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        attachLayout(R.layout.fragment_page_headgear, false);
    }

    @Override
    protected void initViews() {

        gridView = (GridView) rootView.findViewById(R.id.rcv_shop_header);
        userHeadView = (SimpleDraweeView) rootView.findViewById(R.id.iv_user_head);
        headgearView = (SimpleDraweeView) rootView.findViewById(R.id.iv_headgear);

        ImageUtils.loadDefaultAvatar(userHeadView, UserSession.getProfile().avatarUrl);
        if (!TextUtils.isEmpty(UserDataManager.ornaments)) {
            ImageUtils.loadImage(headgearView, UserDataManager.ornaments);
        }

        adapter = new HeadgearAdapter(activity, new HeadgearAdapter.OnHeadgearSelectedListener() {
            @Override
            public void onHeadgearSelected(int position, long ornamentId, String back) {

                // limit only one header selected each time
                for (int i = 0; i < UserDataManager.ornamentList.size(); i++) {
                    OrnamentsClass item = UserDataManager.ornamentList.get(i);
                    if (ornamentId == item.ornaments_id) {
                        // A tap on the item that is already selected unchecks it, and any other
                        // tap checks it. For example, with 7 selected, a tap on 7 leaves every
                        // item unchecked and a tap on 9 checks only 9.
                        item.isChecked = ornamentId != selectedOrnamentId;
                    } else {
                        item.isChecked = false;
                    }
                }
                adapter.notifyDataSetChanged();
                // position indexes the same list the adapter shows, so this reads the flag the
                // loop just set.
                if (UserDataManager.ornamentList.get(position).isChecked) {
                    ImageUtils.loadImage(headgearView, UserDataManager.ornamentList.get(position).background);
                    selectedOrnamentId = ornamentId;
                } else {
                    ImageUtils.loadImage(headgearView, UserDataManager.ornaments);
                    selectedOrnamentId = 0;
                }
            }
        }, new HeadgearAdapter.OnLoadErrorListener() {
            @Override
            public void onLoadError(String error) {
                ImageUtils.loadImage(headgearView, UserDataManager.ornaments);
            }
        });
        gridView.setAdapter(adapter);

        // append an "unselected" option to the list
        OrnamentsClass noOp = new OrnamentsClass();
        // The negative id makes HeadgearAdapter draw this entry as the "none" cell.
        noOp.ornaments_id = -100;
        noOp.background = "http.png";
        UserDataManager.ornamentList.add(noOp);

        adapter.setOrnaments(UserDataManager.ornamentList);
    }
}
