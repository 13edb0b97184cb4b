/*
 * The "me" tab shows the profile header, follow and fan counts, and entries for friend lists,
 * profile, charging, income, level page, customer service, settings, backpack, shop and invites.
 * initViews finds the views and sends clicks from twelve of them through one onClick switch on
 * view id. Internal builds also get a test panel. refreshUserInfo runs on every onResume and on
 * HomeActivity events: it shows the cached profile at once, then fetches MeInfo in the background
 * to update counts, red dots and the shown id. openCustomerService reads the static meInfo that
 * that fetch stores.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.xiaoneng.account.XNAccountManager;
import cn.lorrolor.api.Lorrolor;
import cn.lorrolor.manager.bean.ChatParamsBody;
import cn.xiaoneng.manager.inf.outer.LorrolorCoreCallback;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.MeInfo;
import com.qk.butterfly.module.me.BackPackActivity;
import com.qk.butterfly.module.me.ChargeActivity;
import com.qk.butterfly.module.me.IncomeNewActivity;
import com.qk.butterfly.module.me.ShopActivity;

import java.util.Arrays;
import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private View              followView;
    private View              fansView;
    private View              gradeView;
    private View              goldView;
    private View              incomeView;
    private View              pointIncomeView;
    //联系客服
    private View              onlineView;
    //设置
    private View              settingView;
    //背包
    private View              bagView;
    private View              pointBagView;
    //邀请有礼
    private View              inviteView;
    //商铺
    private View              shopView;
    //我的资料
    private View              detailView;
    private View              uidCopyView;
    private SimpleDraweeView  headerImage;
    private TextView          nameText;
    private TextView          uidText;
    private TextView          followCountText;
    private TextView          fansCountText;
    /**
     * The process-wide singleton; its getMeInfo also stores the result in the static
     * UserDataManager.meInfo that openCustomerService reads.
     */
    private UserDataManager   dataManager = UserDataManager.getInstance();

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        attachLayout(R.layout.fragment_me, false);
        UserViewUtils.fixStatusBarPadding(getActivity(), rootView);
    }

    @Override
    protected void initViews() {
        // The test panel appears only when AppUpdater.isInternalBuild is set; otherwise the whole
        // panel is hidden and none of its buttons get listeners.
        if (AppUpdater.isInternalBuild) {
            // 内测版
            rootView.findViewById(R.id.v_test).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.v_update_test).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two update buttons differ only in the flag passed to showVersionInfo.
                    AppUpdater.showVersionInfo(activity, true);
                }
            });
            rootView.findViewById(R.id.v_update_test_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUpdater.showVersionInfo(activity, false);
                }
            });
            rootView.findViewById(R.id.v_update_clean).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system settings screen for the package name given here.
                    ApkDownloader.openAppSettings(activity, "com.qk.butterfly");
                }
            });
            rootView.findViewById(R.id.v_stats_switch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three choices (off, Toast, dialog); the value the list dialog reports for
                    // the chosen entry goes into the static EventTracker.logLevel, which keeps it
                    // for the whole process.
                    List<String> nameList = Arrays.asList("关闭提示", "Toast提示", "弹框提示");
                    DialogFactory.showListDialog(activity, true, 0, nameList, new ChatActionCallback() {
                        @Override
                        public void onSelect(int which, int value) {
                            EventTracker.logLevel = value;
                        }
                    }).show();
                }
            });
        } else {
            rootView.findViewById(R.id.v_test).setVisibility(View.GONE);
        }

        followView = rootView.findViewById(R.id.v_me_follow);
        fansView = rootView.findViewById(R.id.v_me_fans);
        goldView = rootView.findViewById(R.id.v_me_gold);
        incomeView = rootView.findViewById(R.id.v_me_income);
        gradeView = rootView.findViewById(R.id.v_me_grade);
        settingView = rootView.findViewById(R.id.v_me_setting);
        onlineView = rootView.findViewById(R.id.v_me_online);
        detailView = rootView.findViewById(R.id.v_me_detail);
        uidCopyView = rootView.findViewById(R.id.v_uid_copy);
        pointIncomeView = rootView.findViewById(R.id.v_point_income);
        bagView = rootView.findViewById(R.id.v_me_bag);
        inviteView = rootView.findViewById(R.id.v_me_invite);
        shopView = rootView.findViewById(R.id.v_me_shop);
        // pointIncomeView and pointBagView get no listener; they are red-dot indicators that
        // refreshUserInfo shows or hides.
        fansView.setOnClickListener(this);
        followView.setOnClickListener(this);
        gradeView.setOnClickListener(this);
        goldView.setOnClickListener(this);
        incomeView.setOnClickListener(this);
        onlineView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        detailView.setOnClickListener(this);
        uidCopyView.setOnClickListener(this);
        bagView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
        shopView.setOnClickListener(this);

        headerImage = rootView.findViewById(R.id.iv_me_header);
        nameText = rootView.findViewById(R.id.tv_name);
        uidText = rootView.findViewById(R.id.tv_uid);
        followCountText = rootView.findViewById(R.id.tv_me_follow);
        fansCountText = rootView.findViewById(R.id.tv_me_fans);
        pointBagView = rootView.findViewById(R.id.v_point_bag);

    }

    @Override
    public void onClick(View v) {
        // Each case matches a view registered with this listener; any other id falls through and
        // nothing happens.
        switch (v.getId()) {
            case R.id.v_me_fans: {
                Bundle bundle = new Bundle();
                // FollowListFragment is told which list to show by which key is present in its
                // arguments: "fans" here, "follow" in the next case.
                bundle.putString("fans", "fans");
                FollowListFragment followListFragment = new FollowListFragment();
                followListFragment.setArguments(bundle);
                addFragment(followListFragment);
            }
                break;
            case R.id.v_me_follow: {
                Bundle bundle = new Bundle();
                bundle.putString("follow", "follow");
                FollowListFragment followListFragment = new FollowListFragment();
                followListFragment.setArguments(bundle);
                addFragment(followListFragment);
            }
                break;
            case R.id.v_me_detail: {
                AppRouter.openProfile(activity, UserSession.getUid());
            }
            break;
            case R.id.v_uid_copy: {
                // Copies the id exactly as displayed, which refreshUserInfo sets to suid when it
                // is positive and to the session uid otherwise.
                ClipboardHelper.copyText(activity, uidText.getText().toString(), true);
            }
            break;
            case R.id.v_me_gold: {
                // The charge page open is tracked with a source label for this entry before the
                // activity starts.
                EventTracker.trackEventWithPair("recharge_recharge_page_open_page", "source", "我的_金币充值");
                openActivity(ChargeActivity.class);
            }
            break;
            case R.id.v_me_income: {
                openActivity(IncomeNewActivity.class);
            }
            break;
            case R.id.v_me_grade:{
                // The level page is a remote HTML page opened in the in-app web view with a fixed
                // title.
                WebLauncher.getInstance().openUrlWithTitle(activity, RemoteApi.resourceUrl("app/butterfly_h5/my_level.html"), "我的等级");
            }
            break;
            case R.id.v_me_online: {
                // When the login type is not 1, the app logs in to Lorrolor first, using the uid as
                // both arguments. The chat opens whether that login succeeds or fails.
                if (XNAccountManager.getInstance().getLogintype() != 1) {
                    Lorrolor.getInstance().login(String.valueOf(UserSession.getUid()), UserSession.getUid() + "", new LorrolorCoreCallback() {
                        @Override
                        public void successed() {
                            openCustomerService();
                        }

                        @Override
                        public void failed(int i) {
                            openCustomerService();
                        }
                    });
                } else {
                    openCustomerService();
                }
            }
            break;
            case R.id.v_me_setting: {
                addFragment(new SettingFragment());
            }
            break;
            case R.id.v_me_bag:
                openActivity(BackPackActivity.class);
                break;
            case R.id.v_me_shop:
                openActivity(ShopActivity.class);
                break;
            case R.id.v_me_invite:
                addFragment(new InviteFragment());
                break;
        }
    }

    public void openCustomerService() {
        ChatParamsBody paramsBody = new ChatParamsBody();
        paramsBody.settingId = "YOUR_LORROLOR_SETTING_ID";
        // The fixed setting id is used when meInfo has not been loaded yet or its xiaoneng field
        // is empty; otherwise the server-supplied value replaces it.
        if (UserDataManager.meInfo != null) {
            if (TextUtils.isEmpty(UserDataManager.meInfo.xiaoneng)) {
                paramsBody.settingId = "YOUR_LORROLOR_SETTING_ID";
            } else {
                paramsBody.settingId = UserDataManager.meInfo.xiaoneng;
            }
        }
        Lorrolor.getInstance().startChat(activity, paramsBody);
    }

    private void refreshUserInfo() {
        // The cached session profile fills the avatar and name at once, before the network result
        // arrives; if there is no profile, that step is skipped.
        if(UserSession.getProfile() != null){
            ImageUtils.loadDefaultAvatar(headerImage, UserSession.getProfile().avatarUrl);
            nameText.setText(UserSession.getProfile().name);
        }
        new AsyncLoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                return dataManager.getMeInfo();
            }

            @Override
            protected void onResult(View rootView, Object object) {
                MeInfo meInfo = (MeInfo) object;

                // bag_new controls the red dot on the backpack entry.
                if (meInfo.bag_new) {
                    pointBagView.setVisibility(View.VISIBLE);
                } else {
                    pointBagView.setVisibility(View.GONE);
                }
                followCountText.setText(String.valueOf(meInfo.my_follow_num));
                fansCountText.setText(String.valueOf(meInfo.follow_me_num));
                // Only alipay_status 2 shows the red dot on the income entry; every other value
                // hides it.
                if (meInfo.alipay_status == 2) {
                    pointIncomeView.setVisibility(View.VISIBLE);
                } else {
                    pointIncomeView.setVisibility(View.GONE);
                }
                // Asks HomeActivity to refresh its tab badge, passing 2, after each load.
                HomeActivity.updateTabBadge(2);

                // A positive suid is shown in place of the uid; for example suid 0 with session
                // uid 123456 shows "123456".
                if (meInfo.suid > 0) {
                    uidText.setText(meInfo.suid + "");
                } else {
                    uidText.setText(UserSession.getUid() + "");
                }
            }
        };
    }

    @Override
    public void onEvent(BaseFragment event) {
        // Only events that are HomeActivity instances trigger a refresh; all other events are
        // ignored.
        if (event instanceof HomeActivity) {
            refreshUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the charge, settings or shop screens re-applies
        // immersive mode and reloads the counts and dots.
        UserViewUtils.enableImmersiveMode(getActivity());
        refreshUserInfo();
    }
}
