/*
 * Shows a bottom dialog with two swipeable pages, a message page at index 0 and a public square
 * page at index 1, plus matching tabs. The pager and the tabs are kept in sync: a swipe selects
 * the tab, and a tab tap moves the pager, both through selectTab. Tapping the outside area
 * dismisses the dialog. The dismiss listener is called when the view is destroyed, except during
 * configuration changes.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk.butterfly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间的信息弹窗，包含消息和公屏两个页面
 */
public class LiveMessageDialog extends BaseDialogFragment {

    public OnDismissListener dismissListener;

    private View rootView;
    private View otherView;
    private ViewPager pager;
    private TextView messageTab;
    private TextView messageLine;
    private TextView publicTab;
    private TextView publicLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_live_message, container, false);
        // The slide animation is applied only when the dialog and its window exist, as they may
        // not when the fragment is shown embedded.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.DialogBottomAnim);
        }

        // New page fragments are built on each view creation. FragmentPagerAdapter calls getItem
        // only for pages not already held by the child fragment manager, so restored pages are
        // reused.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(MessagePageFragment.newInstance(2));
        fragments.add(SquareFragment.newInstance(2));

        pager = rootView.findViewById(R.id.vp_message);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        otherView = rootView.findViewById(R.id.v_dialog_other);
        otherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This must come after the pager is set, because initViews attaches a page-change listener
        // to it.
        initViews();

        return rootView;
    }

    public void initViews() {
        messageTab = rootView.findViewById(R.id.tv_dialog_message);
        messageLine = rootView.findViewById(R.id.tv_dialog_message_line);
        publicTab = rootView.findViewById(R.id.tv_dialog_public);
        publicLine = rootView.findViewById(R.id.tv_dialog_public_line);

        // A selected page calls selectTab, which sets the current item to the page that is already
        // shown.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        messageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        publicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
    }

    /**
     * Both tabs are cleared first, then the chosen one is highlighted. Any value other than 0
     * selects the public page.
     */
    private void selectTab(int tab) {
        resetTabs();
        if (tab == 0) {
            messageTab.setTextColor(Color.parseColor("#a25fe3"));
            messageLine.setVisibility(View.VISIBLE);
            pager.setCurrentItem(tab);
        } else {
            publicTab.setTextColor(Color.parseColor("#a25fe3"));
            publicLine.setVisibility(View.VISIBLE);
            pager.setCurrentItem(tab);
        }
    }

    /**
     * Hides both underlines and greys both labels, so exactly one tab is highlighted after
     * selectTab.
     */
    public void resetTabs() {
        messageLine.setVisibility(View.GONE);
        publicLine.setVisibility(View.GONE);
        messageTab.setTextColor(Color.parseColor("#666666"));
        publicTab.setTextColor(Color.parseColor("#666666"));
    }

    @Override
    public void onDestroyView() {
        // Fires whenever the view is destroyed, except during configuration changes.
        super.onDestroyView();
        // If the fragment is already detached from its activity, the listener is still notified.
        if (dismissListener != null
                && (getActivity() == null || !getActivity().isChangingConfigurations())) {
            dismissListener.onDismiss();
        }
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
