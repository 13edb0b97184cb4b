/*
 * Hosts the home page fragment, starts background work on creation, and opens profile or live-room
 * links passed in the scheme extra, both at start and through onNewIntent. A static fragment list
 * is shared across instances: addFragment and setHomeActivity fill it and removeFragment trims it.
 * currentFragment reads that list to decide whether the back key goes to the home page.
 */
package com.qk.butterfly.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.xiaoneng.account.XNAccountManager;
import cn.lorrolor.api.Lorrolor;
import cn.xiaoneng.manager.inf.outer.LorrolorCoreCallback;

import com.bugtags.library.Bugtags;
import com.qk.butterfly.R;
import com.qk.butterfly.service.TcpService;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.TaskRunner;
import unnamed.PermissionUtils;
import unnamed.UserSession;
import unnamed.LocationHelper;
import unnamed.HomeActivity;
import unnamed.AppRouter;
import unnamed.ActiveManager;
import unnamed.ResultCallback;
import unnamed.SensitiveWords;
import unnamed.ClipboardHelper;
import unnamed.UserViewUtils;
import unnamed.StatsAgent;

public class MainActivity extends MyActivity implements ResultCallback {

	public static List<Fragment> fragments;

	@Override
	public void onNewIntent(Intent intent) {
		// Resets AppRouter.backTime whenever this activity is reused for a new intent, such as one
		// sent by the launcher's openMain.
		AppRouter.backTime = 0;
		int type = intent.getIntExtra("type", 0);

		String scheme = intent.getStringExtra("scheme");
		handleScheme(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnabled(false);

		UserViewUtils.setTransparentStatusBar((Activity) this);

		// Records this main page's task id in AppRouter.
		AppRouter.mainTaskId = getTaskId();
		Bugtags.setUserData("uid", String.valueOf(UserSession.getUid()));
		StatsAgent.initUser(this, UserSession.getUid());
		initPage(R.layout.fragment_main);
		// On recreation the fragment manager restores the home fragment itself, so it is added
		// only on a fresh start to avoid a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeActivity()).commit();
		}
		ActiveManager.getInstance().checkUserActive(true);
		TcpService.startTcp(this);
		PermissionUtils.checkPermissions(this, 0, true);
		// Location starts only when the permission for request code 0 is already held.
		if (PermissionUtils.hasPermission(this, 0)) {
			LocationHelper.getInstance(this).startLocating();
		}
		PermissionUtils.requestRemaining(this, 0);
		loginLorrolor();
		TaskRunner.executeTimed(new Runnable() {

			@Override
			public void run() {
				try {
					// split takes a regular expression, so the pipe is escaped; any failure is
					// printed and leaves the keyword list unchanged.
					SensitiveWords.extraKeywords = activity.getString(R.string.sen_string).split("\\|");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void initData() {
		if (getIntent() != null) {
			handleScheme(getIntent());
		}
	}

	public void loginLorrolor() {
		// Logs in only for login type 0 with a loaded profile, passing the uid as both arguments;
		// both outcomes are ignored.
		if (XNAccountManager.getInstance().getLogintype() == 0 && UserSession.getProfile() != null) {
			Lorrolor.getInstance().login(String.valueOf(UserSession.getUid()), UserSession.getUid() + "", new LorrolorCoreCallback() {

				@Override
				public void successed() {
				}

				@Override
				public void failed(int i) {
				}
			});
		}
	}

	private void handleScheme(Intent intent) {
		String scheme = intent.getStringExtra("scheme");
		openScheme(activity, scheme);
	}

	public static void openScheme(MyActivity activity, String scheme) {
		if (!TextUtils.isEmpty(scheme)) {
			// A link whose type parameter is not a decimal integer is ignored. Types other
			// than 1 and 100 are ignored.
			int type;
			try {
				type = Integer.parseInt(ClipboardHelper.getParam(scheme, "type"));
			} catch (NumberFormatException e) {
				return;
			}
			// With type 100 and uid 42 this enters live room 42 with 1 as the third argument; with
			// type 1 it opens profile 42.
			long id = ClipboardHelper.getLongParam(scheme, "uid");

			switch (type) {
				case 1:
					AppRouter.openProfile(activity, id);
					break;
				case 100:
					AppRouter.enterLiveRoom(activity, id, 1);
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the home page's own handler, and is consumed, only when the home
		// page is the single registered fragment.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment() instanceof HomeActivity) {
			((HomeActivity) currentFragment()).onBackKey(keyCode,event);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public Fragment currentFragment() {
		// Returns a fragment only when the list holds exactly one; with [home, page] it returns
		// null, and the back key takes the default path.
		if (fragments == null || fragments.size() <= 0 || fragments.size() != 1) {
			return null;
		}
		return fragments.get(0);
	}

	public static void addFragment(Fragment fragment) {
		if (fragments == null) {
			fragments = new ArrayList<>();
		}
		// Duplicates are not checked here, unlike in setHomeActivity.
		fragments.add(fragment);
	}

	/**
	 * The home page is attached without the main-page flag, so onCreateView never registers it.
	 * It is put at the bottom of the list here, so that while it is the only page the back key
	 * reaches it, and a page closed above it reports it as the page on top.
	 */
	public static void setHomeActivity(HomeActivity homeActivity) {
		if (fragments == null) {
			fragments = new ArrayList<>();
		}
		if (!fragments.contains(homeActivity)) {
			fragments.add(0, homeActivity);
		}
	}

	public static void removeFragment(Fragment fragment) {
		if (fragments != null && fragments.size() > 0) {
			// Removes only the first occurrence; a fragment not in the list leaves it unchanged.
			fragments.remove(fragment);
		}
	}

	@Override
	public void onResult(int code, String result) {

	}
}
