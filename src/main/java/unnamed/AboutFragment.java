/*
 * Shows the about screen: a title bar, the installed version and five rows that each open a remote
 * H5 page. Each row passes WebLauncher a page path resolved through RemoteApi.resourceUrl,
 * together with the title shown over that page. The fragment keeps no other state.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.butterfly.R;

/**
 * 关于蝶声
 */
public class AboutFragment extends BaseFragment {

    private TextView versionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachLayout(R.layout.activity_about, true);
        UserViewUtils.fixStatusBarPadding(activity, rootView);
    }

    @Override
    protected void initViews() {
        setTitleBar("关于蝶声");
        versionText = (TextView) rootView.findViewById(R.id.tv_verson);
        // The version gets a V prefix, so a versionName of 2.3.1 reads V2.3.1.
        versionText.setText("V" + DeviceInfo.versionName);

        // The five click handlers differ only in page path and title. Adding a row needs a new
        // view id in activity_about and one more handler of the same shape. If the id is missing
        // from the layout, findViewById returns null and setting the listener fails.
        rootView.findViewById(R.id.v_set_about_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.resourceUrl("app/butterfly_h5/user_xieyi.html"), "用户协议");
            }
        });
        rootView.findViewById(R.id.v_agree_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.resourceUrl("app/butterfly_h5/civilization.html"), "绿色公约");
            }
        });
        rootView.findViewById(R.id.v_copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.resourceUrl("app/butterfly_h5/copyright_state.html"), "版权说明");
            }
        });
        rootView.findViewById(R.id.v_user_disobey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.resourceUrl("app/butterfly_h5/user_disobey.html"), "用户违规管理规则");
            }
        });
        rootView.findViewById(R.id.v_anchor_disobey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.resourceUrl("app/butterfly_h5/anchor_disobey.html"), "主播违规管理规则");
            }
        });

    }
}
