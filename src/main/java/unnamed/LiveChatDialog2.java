/*
 * Shows a dialog, animated in from the bottom, that hosts a MessageListFragment for the given
 * message type in the v_live_chat container. newInstance stores the type in the arguments and
 * onCreate reads it back. onCreateView either adds a new child fragment or, after recreation,
 * reuses the one the child fragment manager restored. Back requests from the list and taps on the
 * empty area both dismiss the dialog. When the view is torn down, the registered DismissCallback
 * is notified.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qk.butterfly.R;

/**
 * 直播间里消息列表
 */
public class LiveChatDialog2 extends BaseDialogFragment {

    private View chatView;
    /**
     * Stays 0 when there are no arguments, and is passed on to the child list, where only 1
     * selects system notifications.
     */
    private int messageType;
    private MessageListFragment chatFragment;
    public DismissCallback dismissCallback;

    public static LiveChatDialog2 newInstance(int type) {
        LiveChatDialog2 fragment = new LiveChatDialog2();
        Bundle bundle = new Bundle();
        bundle.putInt("mType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            messageType = bundle.getInt("mType");
        }
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chatView = inflater.inflate(R.layout.dialog_live_chat, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.DialogBottomAnim);
        }
        // On recreation the child fragment manager has already restored the list fragment, so
        // adding another would stack a second copy in the container. The restored instance is
        // looked up instead.
        if (savedInstanceState == null) {
            chatFragment = MessageListFragment.newInstance(messageType);
            getChildFragmentManager().beginTransaction().add(R.id.v_live_chat, chatFragment).commit();
        } else if (getChildFragmentManager().findFragmentById(R.id.v_live_chat) instanceof MessageListFragment) {
            chatFragment = (MessageListFragment) getChildFragmentManager().findFragmentById(R.id.v_live_chat);
        }
        // The callback is not restored with the child fragment, so it is attached again on every
        // view creation, including after recreation.
        if (chatFragment != null) {
            chatFragment.setCallback(new ChatFragment.ChatCallback() {
                @Override
                public void onBackRequested() {
                    dismiss();
                }
            });
        }
        //空白处点击关闭
        chatView.findViewById(R.id.v_chat_nothing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return chatView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown, not only after dismiss() is called.
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
