/*
 * Hosts a ChatFragment for one user inside a translucent dialog fragment in the live room. The
 * user id, name and avatar URL travel in the fragment arguments and are read back in onCreate. The
 * chat fragment is added once and then found again after recreation. Its back request and a tap on
 * the empty area both dismiss the dialog. The dismiss listener is called from onDestroyView.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qk.butterfly.R;

/**
 * 直播间的聊天弹窗
 */
public class LiveChatDialog extends BaseDialogFragment {

    public OnDismissListener dismissListener;

    private View rootView;
    private ChatFragment chatFragment;

    private long uid;
    private String nickname;
    private String headUrl;

    /**
     * The values go into the arguments Bundle so the framework can restore them when it recreates
     * the fragment.
     */
    public static LiveChatDialog newInstance(long uid, String name, String head) {
        LiveChatDialog dialog = new LiveChatDialog();
        Bundle args = new Bundle();
        args.putLong("uid", uid);
        args.putString("name", name);
        args.putString("head", head);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, uid stays 0 and the name and avatar stay null.
        if(bundle!=null){
            this.uid = bundle.getLong("uid");
            this.nickname=  bundle.getString("name");
            this.headUrl=  bundle.getString("head");
        }
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_live_chat, container, false);

        // On first creation, the chat fragment is added. After recreation, the fragment manager
        // has already restored it, so it is looked up instead, which keeps a second copy from
        // being added.
        if (savedInstanceState == null) {
            chatFragment = ChatFragment.newInstance(uid, nickname, headUrl, 2);
            getChildFragmentManager().beginTransaction().add(R.id.v_live_chat, chatFragment).commit();
        } else {
            chatFragment = (ChatFragment) getChildFragmentManager().findFragmentById(R.id.v_live_chat);
        }
        // The callback is not restored with the fragment, so it is set again on every view
        // creation. The lookup can return null, hence the check.
        if (chatFragment != null) {
            chatFragment.setCallback(new ChatFragment.ChatCallback() {
                @Override
                public void onBackRequested() {
                    dismiss();
                }
            });
        }

        rootView.findViewById(R.id.v_chat_nothing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * This runs every time the view is destroyed, configuration changes included.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dismissListener != null) {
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
