/*
 * Lists the people the current user has invited, with totals above the list. It uses the same
 * getMyInvite request as InviteFragment. onResult shows the invited-user count and the two gold
 * fields combined, and passes invite_list to the adapter. Pull-refresh and load-more are turned
 * off because the whole list comes in one response.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.MyInviteInfo;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;

public class InviteRecordFragment extends BaseFragment {

    private XRecyclerView recordList;
    private TextView moneyText,userCountText;
    private InviteRecordAdapter recordAdapter;

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        attachLayout(R.layout.fragment_invite_record, true);
        UserViewUtils.fixStatusBarPadding(activity, rootView);
    }

    @Override
    protected void initViews() {
        setTitleBar("邀请记录");
        recordList = rootView.findViewById(R.id.rcv_recond);
        LayoutManagerHelper.setLinearLayoutManager(activity, recordList, true);
        recordList.setPullRefreshEnabled(false);
        recordList.setLoadingMoreEnabled(false);
        recordAdapter = new InviteRecordAdapter(activity);
        recordList.setAdapter(recordAdapter);
        moneyText = rootView.findViewById(R.id.tv_money_number);
        userCountText = rootView.findViewById(R.id.tv_user_number);
    }

    @Override
    protected void initData() {
        new AsyncLoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                return UserDataManager.getInstance().getMyInvite();
            }

            @Override
            protected void onResult(View rootView, Object object) {
                MyInviteInfo inviteInfo = (MyInviteInfo) object;
                // A failed or not-OK request yields null, which leaves the totals and the list
                // unchanged.
                if (inviteInfo != null) {
                   userCountText.setText(inviteInfo.invite_user+"");
                   // Shows invite_user_gold and invite_user_pay_gold combined with +, which
                   // InviteFragment displays as two separate values.
                   moneyText.setText(String.valueOf(inviteInfo.invite_user_gold+inviteInfo.invite_user_pay_gold));
                   recordAdapter.setData(inviteInfo.invite_list);
                }
            }
        };
    }
}
