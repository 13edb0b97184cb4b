/*
 * Settings screen whose rows open further screens or change preferences through a single onClick
 * switch. On start, initViews wires the rows and calls loadBindState, which fetches the bound
 * phone in the background. boundPhone then steers both the bind-phone and the password rows.
 * onResume relabels the password row from UserDataManager.meInfo.is_pwd, and the animation row
 * flips the stored AppSettings flag together with its icon.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorrolor.api.Lorrolor;

import com.qk.butterfly.R;
import com.qk.butterfly.module.login.CommitPwdActivity;
import com.qk.butterfly.module.me.AuthActivity;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private View bindPhoneRow;
    private View blacklistRow;
    private View cooperateRow;
    private View aboutRow;
    private View logoutRow;
    private View updatePwdRow;
    private View faceRow;
    private View closeAnimRow;
    private TextView bindPhoneText;
    private TextView updatePwdText;
    private ImageView closeAnimIcon;

    /**
     * Stays null until loadBindState returns. Until then both the bind row and the password row
     * take their no-phone paths.
     */
    private String boundPhone = null;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        attachLayout(R.layout.activity_setting, true);
        UserViewUtils.fixStatusBarPadding(activity, rootView);
    }

    @Override
    protected void initViews() {

        setTitleBar("设置");

        bindPhoneRow = rootView.findViewById(R.id.v_set_bind_phone);
        blacklistRow = rootView.findViewById(R.id.v_set_blacklist);
        cooperateRow = rootView.findViewById(R.id.v_set_cooperate);
        bindPhoneText = (TextView) rootView.findViewById(R.id.tv_bind_phone);
        aboutRow = rootView.findViewById(R.id.v_set_about_me);
        logoutRow = rootView.findViewById(R.id.v_set_out);
        updatePwdRow = rootView.findViewById(R.id.v_update_pwd);
        updatePwdText = (TextView) rootView.findViewById(R.id.tv_update_pwd);
        faceRow = rootView.findViewById(R.id.v_get_face);
        closeAnimRow = rootView.findViewById(R.id.v_close_anim);
        closeAnimIcon = (ImageView) rootView.findViewById(R.id.iv_change_close);

        bindPhoneRow.setOnClickListener(this);
        blacklistRow.setOnClickListener(this);
        cooperateRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        logoutRow.setOnClickListener(this);
        updatePwdRow.setOnClickListener(this);
        faceRow.setOnClickListener(this);
        closeAnimRow.setOnClickListener(this);

        // The icon starts from the stored setting, and each tap on the row keeps the two in step.
        closeAnimIcon.setSelected(AppSettings.isRoomAnim());

        loadBindState();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.v_set_blacklist: {
                addFragment(new BlacklistFragment());
                break;
            }

            case R.id.v_set_cooperate: {
                WebLauncher.getInstance().openUrlWithTitle(activity,
                        RemoteApi.resourceUrl("app/butterfly_h5/cooper_matter.html"), "合作事宜");
                break;
            }

            case R.id.v_set_about_me: {
                addFragment(new AboutFragment());
                break;
            }

            // A pushEnabledFlag of 1 shows a toast that verification is done. Any other value
            // opens AuthActivity.
            case R.id.v_get_face: {
                if (UserSession.pushEnabledFlag == 1) {
                    ToastUtils2.show2("已实名认证");
                } else {
                    activity.openActivity(AuthActivity.class);
                }
                break;
            }

            case R.id.v_update_pwd: {
                // Nothing happens while meInfo is null. With a password set, UpdatePwdFragment
                // opens. Without one, the user binds a phone first, or goes to CommitPwdActivity
                // if a phone is already bound.
                if (UserDataManager.meInfo != null) {
                    if (UserDataManager.meInfo.is_pwd) {
                        addFragment(new UpdatePwdFragment());
                    } else {
                        if (TextUtils.isEmpty(boundPhone)) {
                            Bundle b = new Bundle();
                            // The "upPwd" argument marks this as a bind started from the password
                            // row.
                            b.putString("upPwd", "upPwd");
                            BindPhoneFragment bindPhone = new BindPhoneFragment();
                            bindPhone.setArguments(b);
                            addFragment(bindPhone);
                        } else {
                            openActivity(CommitPwdActivity.class);
                        }
                    }
                }
                break;
            }

            case R.id.v_set_bind_phone: {
                // With a bound number, BindPhoneFragment2 opens and shows it under the "number"
                // key it reads. Otherwise the plain bind screen opens.
                if (!TextUtils.isEmpty(boundPhone)) {
                    Bundle bd = new Bundle();
                    bd.putString("number", boundPhone);
                    BindPhoneFragment2 bindPhone2 = new BindPhoneFragment2();
                    bindPhone2.setArguments(bd);
                    addFragment(bindPhone2);
                } else {
                    addFragment(new BindPhoneFragment());
                }
                break;
            }

            case R.id.v_set_out: {
                // The Lorrolor session ends as soon as the row is tapped. AppRouter.logout runs
                // only when the dialog is confirmed.
                Lorrolor.getInstance().logout();
                new PromptDialog(activity, true, true, "退出登录", "确定退出登录吗?",
                        "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppRouter.logout(activity, "");
                    }
                }, true).show();
                break;
            }

            case R.id.v_close_anim: {
                // The icon and the stored setting flip together, so the next tap reads the updated
                // value.
                if (AppSettings.isRoomAnim()) {
                    closeAnimIcon.setSelected(false);
                    AppSettings.setRoomAnim(false);
                } else {
                    closeAnimIcon.setSelected(true);
                    AppSettings.setRoomAnim(true);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Loads the bound phone number off the UI thread. onResult stores it in boundPhone and labels
     * the row either "更绑手机" (rebind) or "绑定手机号" (bind).
     */
    public void loadBindState() {
        new AsyncLoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                return UserDataManager.getInstance().getPhoneNumber();
            }

            @Override
            protected void onResult(View view, Object result) {
                // A null or empty result counts as no bound phone.
                boundPhone = (String) result;
                if (!TextUtils.isEmpty(boundPhone)) {
                    bindPhoneText.setText("更绑手机");
                } else {
                    bindPhoneText.setText("绑定手机号");
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // The label is refreshed on every resume, so it changes after the user sets a password and
        // comes back. With meInfo null it keeps its previous text.
        if (UserDataManager.meInfo != null) {
            if (UserDataManager.meInfo.is_pwd) {
                updatePwdText.setText("修改密码");
            } else {
                updatePwdText.setText("设置密码");
            }
        }
    }
}
