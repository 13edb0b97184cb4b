/*
 * Binds each user from a search to one item_search_user row: avatar, name, ID text, gender and
 * level icons, with a tap opening that user's profile.
 */
package unnamed;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.gson.SearchUserInfo;
import com.qk.butterfly.view.activity.MyActivity;

public class SearchUserAdapter extends HeaderFooterAdapter<SearchUserInfo.UserInfoList> {

	public SearchUserAdapter(MyActivity activity) {
		super(activity);
	}

	@Override
	protected void convertItem(CommonViewHolder holder, final SearchUserInfo.UserInfoList user, int position) {
		SimpleDraweeView headView = (SimpleDraweeView) holder.findView(R.id.iv_head);
		ImageUtils.loadDefaultAvatar(headView, user.head);
		holder.setText2(R.id.tv_name, user.name);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile is opened with both uid and name from this row.
				AppRouter.openProfileWithName(activity, user.uid, user.name);
			}
		});

		View wealthLevelIcon = holder.findView(R.id.v_wealth_level);
		View charmLevelIcon = holder.findView(R.id.v_charm_level);
		View levelTitleView = holder.findView(R.id.v_level_title);



		// Shows suid when it is non-zero, otherwise uid: suid 0 with uid 123 gives "ID: 123".
		if (user.suid != 0) {
			holder.setText2(R.id.tv_user_uid, "ID: "+user.suid);
		} else {
			holder.setText2(R.id.tv_user_uid, "ID: "+user.uid);
		}

		// 用户性别
		UserViewUtils.setSexBackground(user.gender,holder.findView(R.id.iv_user_sex));

		// 用户财富等级
		UserViewUtils.setWealthLevelIcon(user.wealth_level, wealthLevelIcon);

		// 用户魅力等级
		UserViewUtils.setCharmLevelIcon(user.charm_level, charmLevelIcon);

		// 用户等级称号
		UserViewUtils.setLevelTitle(user.wealth_level, user.gender, levelTitleView);
		
	}

	@Override
	protected int getItemType(int position, SearchUserInfo.UserInfoList data) {
		// Every row uses the same layout, and its resource id serves as the view type.
		return R.layout.item_search_user;
	}

}
