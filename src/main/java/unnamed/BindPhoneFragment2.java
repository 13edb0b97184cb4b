/*
 * Shows the phone number already bound to the account and offers to rebind it. initViews reads the
 * number from the "number" argument that SettingFragment sets, and a tap on the rebind row moves
 * on to BindPhoneFragment.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.butterfly.R;

public class BindPhoneFragment2 extends BaseFragment {

    private String phoneNumber = null;
    private TextView phoneTextView;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        attachLayout(R.layout.fragment_setting_bind_mobile, true);
        UserViewUtils.fixStatusBarPadding(activity, rootView);
    }

    @Override
    protected void initViews() {

        Bundle bundle = getArguments();

        if (bundle != null) {
            // The key must match the one SettingFragment uses when it builds this fragment's
            // arguments.
            phoneNumber = bundle.getString("number");
        }

        setTitleBar("更绑手机");
        phoneTextView = (TextView) rootView.findViewById(R.id.tv_bind);
        phoneTextView.setText("绑定手机号：" + phoneNumber);

        rootView.findViewById(R.id.tv_up_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop runs before the add, so BindPhoneFragment takes this screen's place
                // instead of stacking above it.
                popBackStack();
                addFragment(new BindPhoneFragment());
            }
        });
    }
}
