/*
 * Shows the current user's invite statistics and lets them share an invite link. initViews builds
 * the share link from a resource path plus the session uid and wires the share and QR-code
 * buttons. initData loads MyInviteInfo in the background and fills five text views. The share
 * dialog is built on first use and then reused. The QR bitmap is also created on first use,
 * cached, and recycled in releaseResources; the top-right action opens InviteRecordFragment.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.MyInviteInfo;

public class InviteFragment extends BaseFragment {

    private TextView haveGiftText;
    private TextView inviteMoneyText;
    private TextView friendMoneyText;
    private TextView friendDoText;
    private TextView ruleText;
    private String   shareUrl;
    private BaseDialog shareDialog;
    /**
     * Stays null until the first QR tap, then holds the generated code so later taps reuse it;
     * releaseResources recycles it and sets it back to null, so the next tap builds a new one.
     */
    private Bitmap   qrBitmap         = null;

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        attachLayout(R.layout.fragment_invite, true);
        UserViewUtils.fixStatusBarPadding(activity, rootView);

    }

    @Override
    protected void initViews() {
        setTitleBar("邀请有礼", "邀请记录");
        haveGiftText = rootView.findViewById(R.id.tv_have_yao);
        inviteMoneyText = rootView.findViewById(R.id.tv_money_yao);
        friendDoText = rootView.findViewById(R.id.tv_friend_do);
        friendMoneyText = rootView.findViewById(R.id.tv_friend_money);
        ruleText = rootView.findViewById(R.id.tv_rule);
        // Built once per initViews with the uid appended as from_id; the QR code and every share
        // target use this same link.
        shareUrl = RemoteApi.resourceUrl("app/butterfly_share/share_app.html") +"?from_id="+ UserSession.getUid();
        rootView.findViewById(R.id.tv_to_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        rootView.findViewById(R.id.tv_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(qrBitmap != null){
                    DialogFactory.showQrCodeDialog(activity, qrBitmap).show();
                }else{
                    // If decoding the logo or creating the code throws, the error is only logged
                    // and qrBitmap stays null, so the next tap tries again.
                    try{
                        Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_center_logo);
                        // A 480 by 480 code of the share link with the app logo drawn on it.
                        qrBitmap = ImageUtils.createQrCode(shareUrl, 480, 480, logoBitmap);
                        DialogFactory.showQrCodeDialog(activity, qrBitmap).show();
                    }catch (Exception e){
                        Logger.error("e" ,e.toString());
                    }
                }
            }
        });
    }

    @Override
    protected void releaseResources() {
        // The isRecycled check stops a second recycle, and resetting to null makes the QR click
        // handler regenerate the bitmap instead of showing a recycled one.
        if(qrBitmap != null &&  !qrBitmap.isRecycled()){
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    @Override
    protected void initData() {
        // doInBackground's return value is handed to onResult; getMyInvite returns null when the
        // request fails or is not OK, so the views then keep their current text.
        new AsyncLoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                return UserDataManager.getInstance().getMyInvite();
            }

            @Override
            protected void onResult(View rootView, Object object) {
                MyInviteInfo inviteInfo = (MyInviteInfo) object;
                if (inviteInfo != null) {
                    haveGiftText.setText(String.valueOf(inviteInfo.invite_user));
                    inviteMoneyText.setText(String.valueOf(inviteInfo.invite_pay_user));
                    friendDoText.setText(String.valueOf(inviteInfo.invite_user_gold));
                    friendMoneyText.setText(String.valueOf(inviteInfo.invite_user_pay_gold));
                    ruleText.setText(inviteInfo.desc);
                }
            }
        };
    }

    @Override
    public void onClickTopRight(View v) {
        addFragment(new InviteRecordFragment());
    }

    protected void showShareDialog() {
        // Without a profile nothing is shown, because the share text below needs the profile name.
        if (UserSession.getProfile() == null) return;

        // The dialog and its listeners are built only once, so shareText keeps the profile name
        // read at that moment for as long as this fragment lives.
        if (shareDialog == null) {
            shareDialog = new BaseDialog(activity, true, R.layout.dialog_share);
            shareDialog.setWindowStyle(false, true);
            shareDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();
                }
            });

            final String shareTitle = "蝶声，你的有声娱乐世界";
            String shareText = "你的好友[ " + UserSession.getProfile().name + " ]正在邀请你一起加入蝶声！";

            System.out.println(shareUrl+"分享地址");
            shareDialog.findViewById(R.id.v_wechat_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();
                    showProgress(null, "请稍候...", false);
                    // Each bitmap share shows a progress dialog, decodes the share image inside
                    // TaskRunner.executeTimed, and dismisses the progress before calling the share
                    // helper.
                    TaskRunner.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ImageUtils.decodeResourceBitmap(R.drawable.ic_invite_share);
                            dismissProgressNow();
                            WechatShare.shareWebpage(activity, 3, UserSession.getUid(), null, shareUrl, bitmap, shareTitle, shareText, false);
                        }
                    });
                }
            });
            shareDialog.findViewById(R.id.v_wechat_circle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();
                    showProgress(null, "请稍候...", false);
                    TaskRunner.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ImageUtils.decodeResourceBitmap(R.drawable.ic_invite_share);
                            dismissProgressNow();
                            // Unlike the friend share, this one joins title and text into the
                            // title argument, passes an empty description and sets the last flag
                            // to true.
                            WechatShare.shareWebpage(activity, 3, UserSession.getUid(), null, shareUrl, bitmap, shareTitle+"，"+shareText, "", true);
                        }
                    });
                }
            });
            shareDialog.findViewById(R.id.v_qq_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();
                    // QQ takes an image URL instead of a decoded bitmap, so this branch skips the
                    // progress dialog and the background decode.
                    QqShareHelper.shareToQq(3, UserSession.getUid(), null, activity, shareUrl, shareTitle, shareText, "https://cdn.example/img/files1/2019/01/16/19/8594721036993172662.png", null);
                }
            });
            shareDialog.findViewById(R.id.v_share_wb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();
                    showProgress(null, "请稍候...", false);
                    TaskRunner.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ImageUtils.decodeResourceBitmap(R.drawable.ic_invite_share);
                            dismissProgressNow();
                            // Weibo gets one string: the title, the text and a trailing hashtag.
                            WeiboShareHelper.shareToSina(activity, 3, null, shareUrl, bitmap, shareTitle+"，"+shareText+"#蝶声交友#");
                        }
                    });
                }
            });
        }
        shareDialog.show();
    }
}
