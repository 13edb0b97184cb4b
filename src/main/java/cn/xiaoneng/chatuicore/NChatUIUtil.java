/*
 * Builds the chat screen's function entries and routes clicks on them, working on the shared
 * function list held by NewFunctionCallBack. setNewChatFunctions must run first: it picks built-in
 * entries from clientType and the conversation manager's enable flags, appends the default plus
 * functions, and registers the list with a click callback. That callback checks queuing, video
 * state, permissions and evaluation status before it starts an activity or calls a listener.
 * getChatBottomList, setEvaluateSuccess and refreshEvaluateSuccess read NewFunctionCallBack's
 * functionList and change its entries in place, so the isClickable flags they set are seen by
 * every later reader of that list.
 */
package cn.xiaoneng.chatuicore;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import cn.xiaoneng.album.ShowAlbumActivity;
import cn.xiaoneng.api.impl.XNSDKUICore;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.conversation.cManager.ConversationInfo;
import cn.xiaoneng.conversationsum.ConversationSumActivity;
import cn.xiaoneng.fastresponse.FastResponseActivity;
import cn.xiaoneng.funcplus.FunctionSettingsBody;
import cn.xiaoneng.funcplus.NewFunctionCallBack;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.common.ToastUtils;
import cn.xiaoneng.utils.permisions.PermisionUtils;
import cn.xiaoneng.utils.rom.RomUtils;
import cn.xiaoneng.valuation.ValuationActivity;
import cn.xiaoneng.video.RecordVideoActivity;
import cn.xiaoneng.videochat.VideoChatProxy;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

public class NChatUIUtil
{
    /**
     * Set by getIns on first use; the class keeps no other state, and every list it reads or
     * builds lives in NewFunctionCallBack.
     */
    private static NChatUIUtil util;

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static NChatUIUtil getIns(){
        if(util == null){
            util = new NChatUIUtil();
        }
        return util;
    }

    /**
     * 获得聊天界面底部功能列表（最多5个）
     */
    public ArrayList<FunctionSettingsBody> getChatBottomList(Context context)
    {
        List<FunctionSettingsBody> allFunctions;
        // The result holds the same objects as the shared list, so a later change to isClickable
        // on one of them shows in both.
        allFunctions = NewFunctionCallBack.getInstance().functionList;
        ArrayList<FunctionSettingsBody> temp = new ArrayList<FunctionSettingsBody>();
        // Example: with plusFunctionType values [0,1,0,0,0,0,0], indexes 0, 2, 3, 4 and 5 are
        // added, index 1 is skipped, and the loop breaks at index 6 because five are already held.
        for (int i = 0; i < allFunctions.size(); i++)
        {
            FunctionSettingsBody function = allFunctions.get(i);
            // Checked before adding, so at most 5 entries come back, taken in list order; entries
            // with plusFunctionType other than 0 are skipped and don't count.
            if (temp.size() >= 5)
            {
                break;
            }
            if (function.plusFunctionType == 0)
            {
                temp.add(function);
            }
        }
        return temp;
    }

    /**
     * 已经评价过，不可点击
     */
    public void setEvaluateSuccess(Context context)
    {
        List<FunctionSettingsBody> allFunctions;
        // Each entry needs a non-null functionName, since equals is called on it. This only
        // switches entries off; refreshEvaluateSuccess is what can switch them on again.
        allFunctions = NewFunctionCallBack.getInstance().functionList;
        for (FunctionSettingsBody function : allFunctions)
        {
            // Matches by localized name, so every entry with the evaluate label is disabled.
            if (function.functionName.equals(context.getResources().getString(R.string.xn_function_evaluate)))
            {
                function.isClickable = false;
            }
        }
    }

    /**
     * Recomputes clickability of evaluate entries from the current conversation, so an entry can
     * become clickable again; the label comes from the application context's resources.
     */
    public void refreshEvaluateSuccess(Context context){

        List<FunctionSettingsBody> allFunctions;
        allFunctions = NewFunctionCallBack.getInstance().functionList;
        for (FunctionSettingsBody function : allFunctions)
        {
            if (function.functionName.equals(context.getApplicationContext()
                                                     .getResources()
                                                     .getString(R.string.xn_function_evaluate)))
            {
                // The conversation is read once per matching entry, so each match reflects the
                // state at that moment.
                ConversationInfo conversationInfo = NSDKMsgUtils.getInstance().getCurrentConversationInfo();
                // Clickable only when a conversation exists, evaluated is 0 and initiative
                // evaluation is on; a null conversation gives false.
                function.isClickable = conversationInfo != null && conversationInfo.getEvaluated() == 0
                        && conversationInfo.isInitiative_evaluate();
            }
        }
    }

    /**
     * 聊天界面功能设置
     */
    public void setNewChatFunctions(final Context context){
        // A separate ToastUtils instance, used only for the permission-refused toasts; the other
        // toasts go through ToastUtils.getInstance().
        final ToastUtils mToastUtils=new ToastUtils();
        // Captured by the click callback below, so clicks are matched against this list and not
        // against whatever NewFunctionCallBack holds later.
        final ArrayList<FunctionSettingsBody> finalFunctionList = new ArrayList<FunctionSettingsBody>();
        // Created before the null check but added only when the album branch runs.
        final FunctionSettingsBody settings_function = new FunctionSettingsBody();

        // With no global util no function list is set, and callers keep whatever list was there
        // before.
        if(GlobalUtilFactory.getGlobalUtil() == null) return;

        // The enable flags read below are compared against 1; any other value turns that entry
        // off.
        NConversationManager conversationManager = NSDKMsgUtils.getInstance().getConversationManager();

        //根据配置 添加相册和拍摄功能
        if (conversationManager.enable_picture == 1
                && GlobalUtilFactory.getGlobalUtil().clientType == 2
                || GlobalUtilFactory.getGlobalUtil().clientType == 1)
        {// 相册
            settings_function.functionName = context.getResources().getString(R.string.xn_function_album);
            settings_function.functionIcon = R.drawable.nt_new_chat_album_style;
            settings_function.functionClass = ShowAlbumActivity.class;
            finalFunctionList.add(settings_function);
            // 相机
            FunctionSettingsBody function2 = new FunctionSettingsBody();
            function2.functionName = context.getResources().getString(R.string.xn_function_camera);
            function2.functionClass = RecordVideoActivity.class;
            function2.functionIcon = R.drawable.nt_new_chat_camera_style;
            finalFunctionList.add(function2);
        }


        // clientType 1 gets conversation sum, fast response and optionally invite evaluation;
        // clientType 2 gets video and evaluate by flag; any other clientType gets none of these.
        if (GlobalUtilFactory.getGlobalUtil().clientType == 1)
        {
            // 添加会话提取
            FunctionSettingsBody settings_conversationsum = new FunctionSettingsBody();
            settings_conversationsum.functionName = context.getResources()
                                                           .getString(R.string.xn_function_conversation_sum);
            settings_conversationsum.functionClass = ConversationSumActivity.class;
            settings_conversationsum.functionIcon = R.drawable.nt_conversation_sum_style;
            // plusFunctionType 1 keeps this entry out of getChatBottomList, which only takes type
            // 0.
            settings_conversationsum.plusFunctionType = 1;
            finalFunctionList.add(settings_conversationsum);

            // 快捷回复
            FunctionSettingsBody fast_response_function = new FunctionSettingsBody();
            fast_response_function.functionName = context.getResources()
                                                         .getString(R.string.xn_function_conversation_fastresponse);
            fast_response_function.functionClass = FastResponseActivity.class;
            fast_response_function.functionIcon = R.drawable.nt_chat_btn_fastresponse_style;
            fast_response_function.plusFunctionType = 1;
            finalFunctionList.add(fast_response_function);

            //邀请评价功能
            if (GlobalUtilFactory.getGlobalUtil().isAvailableInviteEvaluate)
            {

                // Added only when isAvailableInviteEvaluate is true, and like the other clientType
                // 1 extras it stays out of the bottom list.
                FunctionSettingsBody function_invite_evaluate = new FunctionSettingsBody();
                function_invite_evaluate.functionName = context.getResources()
                                                               .getString(R.string.xn_function_conversation_evaluate);
                function_invite_evaluate.functionClass = null;
                function_invite_evaluate.functionIcon = R.drawable.nt_chat_bnt_invite_evaluate_style;
                function_invite_evaluate.plusFunctionType = 1;
                finalFunctionList.add(function_invite_evaluate);

            }



        }
        else if(GlobalUtilFactory.getGlobalUtil().clientType==2){

                // 视频
                if(conversationManager.enable_smallVideo==1){
                    // Video shares RecordVideoActivity with the camera entry; the click handler
                    // tells them apart by name.
                    FunctionSettingsBody function3=new FunctionSettingsBody();
                    function3.functionName=context.getResources().getString(R.string.xn_function_video);
                    function3.functionClass=RecordVideoActivity.class;
                    function3.functionIcon=R.drawable.nt_new_chat_video_style;
                    finalFunctionList.add(function3);
                }

                // 评价
                if(conversationManager.enable_evaluate==1){

                    FunctionSettingsBody function5=new FunctionSettingsBody();
                    function5.functionName=context.getResources().getString(R.string.xn_function_evaluate);
                    function5.functionClass= ValuationActivity.class;
                    function5.functionIcon=R.drawable.nt_new_chat_evaluate_style;
                    ConversationInfo conversationInfo = NSDKMsgUtils.getInstance().getCurrentConversationInfo();
                    // Same formula as refreshEvaluateSuccess. Example: evaluated 0 with initiative
                    // true gives true; evaluated 1 gives false whatever initiative is.
                    function5.isClickable = conversationInfo != null && conversationInfo.getEvaluated() == 0
                            && conversationInfo.isInitiative_evaluate();
                    finalFunctionList.add(function5);

                }

        }

        // Same precedence as the album check: clientType 1 always gets the emoji entry, clientType
        // 2 only when enable_face is 1.
        if(conversationManager.enable_face==1&&GlobalUtilFactory.getGlobalUtil().clientType==2
                ||GlobalUtilFactory.getGlobalUtil().clientType==1){

            // 表情
            FunctionSettingsBody function1=new FunctionSettingsBody();
            function1.functionName=context.getResources().getString(R.string.xn_function_emoji);
            function1.functionIcon=R.drawable.nt_new_chat_emoji_style;
            // For clientType 2 with every flag at 1 the list so far is album, camera, video,
            // evaluate, emoji, which fills the five bottom slots if their plusFunctionType stays
            // 0.
            finalFunctionList.add(function1);

        }

        // Default plus functions go after the built-in ones, so the built-ins fill the 5 bottom
        // slots first.
        finalFunctionList.addAll(XNSDKUICore.getInstance().getAllDefaultPlusFunctions(context));

        // Names are compared against strings from the setup context's resources, while some checks
        // below use the click-time context's resources instead.
        final Resources resources = context.getResources();
        // 功能点击回调接口

        NewFunctionCallBack.getInstance().setXNFunctions(finalFunctionList, new NewFunctionCallBack.NewntalkerCallBack()
        {
            // Receives the click-time context and the clicked name. The flow is: queue check,
            // entry lookup, special handling for camera, video, invite evaluation and evaluate,
            // then a launch or a listener call.
            @Override
            public void onClickToSelect(Context context, String functionName)
            {
                // While queuing, every click is refused with a toast unless waiterType is 3.
                if(NSDKMsgUtils.getInstance().getConversationManager().isQueuing && NSDKMsgUtils.getInstance().getConversationManager().waiterType!=3)
                {
                    ToastUtils.getInstance().showToast(context,context.getResources().getString(R.string.xn_queuing_toast));
                    return;
                }

                // Stays null when no entry in finalFunctionList has the clicked name.
                FunctionSettingsBody finalSettings_function = null;

                // Entries are matched by their localized display name with no break, so if two
                // entries share a name the last one wins.
                for (FunctionSettingsBody function: finalFunctionList)
                {
                    if (function.functionName.equals(functionName))
                    {
                        finalSettings_function = function;
                    }
                }
                // The picture name gets a fresh entry that opens the album even when no such entry
                // is in the list; any other unknown name ends the click here.
                if (functionName.equals(resources.getString(R.string.xn_function_picture)))
                {
                    finalSettings_function = new FunctionSettingsBody();
                    finalSettings_function.functionClass = ShowAlbumActivity.class;
                }
                else if (finalSettings_function == null)
                {
                    return;
                }

                /**
                 * 点击相机拍摄按钮
                 */
                if (functionName.equals(resources.getString(R.string.xn_function_camera)))
                {
                    // The matched entry's class is reset on every camera click, so a changed
                    // functionClass can't send the camera elsewhere.
                    finalSettings_function.functionClass = RecordVideoActivity.class;
                    // Camera recording is refused while a video chat is starting, before any
                    // permission is asked for.
                    if (VideoChatProxy.getInstance().isStarting())
                    {
                        ToastUtils.getInstance().showToast(context,
                                                           context.getResources().getString(R.string.xn_toast_chat_video_staring));
                        return;
                    }

                    // 版本低于23或vivo机型，直接检测相机是否可用
                    if ((Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
                            || RomUtils.check("VIVO")) && !PermisionUtils.cameraIsCanUse())
                    {
                        ToastUtils.getInstance().showToast(context,
                                                           context.getResources().getString(R.string.xn_toast_storecamauthority));
                        return;
                    }
                    // Storage and camera are asked for together under request code 200; the video
                    // branch uses the same code.
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA};

                    // The context must be an Activity here. A result of 1 counts as refused, so a
                    // toast is shown and nothing is launched.
                    int result = XNSDKUICore.getInstance().setPermissions((Activity) context, 200, permissions);

                    // Any other result falls through to the launch below in the same click.
                    if (result == 1)
                    {
                        mToastUtils.showToast(context,
                                              context.getResources()
                                                     .getString(R.string.xn_toast_storecamauthority));
                        return;
                    }
                }

                // 视频
                if (functionName.equals(resources.getString(R.string.xn_function_video)))
                {
                    finalSettings_function.functionClass = RecordVideoActivity.class;

                    if ( VideoChatProxy.getInstance().isStarting())
                    {
                        ToastUtils.getInstance().showToast(context,
                                                           context.getResources().getString(R.string.xn_toast_chat_video_staring));
                        return;
                    }

                    //小于23直接判断相机和录音权限
                    if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
                    {
                        //相机
                        boolean isRecord = PermisionUtils.cameraIsCanUse();
                        //录音
                        if ((!isRecord) || PermisionUtils.checkAudioPermission(context))
                        {
                            ToastUtils.getInstance().showToast(context,
                                                               context.getResources().getString(R.string.xn_toast_videoauthority));
                            return;
                        }
                    }


                    // Video also needs RECORD_AUDIO, on top of the camera and storage permissions
                    // the camera branch asks for.
                    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO};
                    // The click context is cast to Activity here as in the camera branch.
                    int result = XNSDKUICore.getInstance().setPermissions((Activity) context, 200, permissions);

                    if (result == 1)
                    {
                        mToastUtils.showToast(context,
                                              context.getResources()
                                                     .getString(R.string.xn_toast_videoauthority));
                        return;
                    }

                }

                // Invite evaluation sends the request for the current converId plus a local system
                // message, then returns, so no activity is started. Its functionClass is null for
                // this reason.
                if (functionName.equals(context.getResources().getString(R.string.xn_function_conversation_evaluate))){
                    //触发sdk的邀请评价
                    SDKCoreManager.getInstance().sendInviteEvaluationConverstion(GlobalUtilFactory.getGlobalUtil().converId);

                    //发送系统提示消息
                    NSDKMsgUtils.getInstance().sendSystemMsg("evaluate",context.getResources().getString(R.string.xn_app_inviteevaluate));
                    return;
                }

                /**
                 * 点击评价按钮
                 */
                if (functionName.equals(resources.getString(R.string.xn_function_evaluate)))
                {
                    // Only clientType 2 is gated here. With a null conversation both checks fail
                    // and the valuation activity is launched.
                    if (GlobalUtilFactory.getGlobalUtil().clientType == 2)
                    {
                        finalSettings_function.functionClass = ValuationActivity.class;
                        ConversationInfo conversationInfo = NSDKMsgUtils.getInstance().getCurrentConversationInfo();
                        // Not initiative and not yet evaluated means evaluation isn't offered; the
                        // entry is disabled until refreshEvaluateSuccess recomputes it.
                        if (conversationInfo != null && (!conversationInfo.isInitiative_evaluate()) && conversationInfo.getEvaluated() == 0)
                        {
                            ToastUtils.getInstance().showBottomToast(context,  context.getResources().getString(R.string.xn_noevaluate));

                            finalSettings_function.isClickable = false;
                            return;
                        }
                        // Example: evaluated 1 fails the check above either way (initiative true
                        // negates to false, or evaluated isn't 0), so it stops here with the
                        // already-evaluated toast and disables the entry.
                        if (conversationInfo != null && conversationInfo.getEvaluated() == 1)
                        {
                            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.xn_evaluate_yet));

                            finalSettings_function.isClickable = false;
                            return;
                        }
                    }
                }

                // Exceptions from the launch or from the listeners are printed and swallowed, so a
                // failing click leaves the chat screen running.
                try
                {
                    //判断点击的功能是否自定义服务外的功能
                    if (finalSettings_function.isDefineFunc)
                    {
                        if (NSDKMsgUtils.getInstance()._OnPlusFunctionClickListener != null)
                        {
                            NSDKMsgUtils.getInstance()._OnPlusFunctionClickListener.onPlusFunctionClick(functionName);
                        }
                    }
                    else
                    {
                        if (finalSettings_function.functionClass != null)
                        {
                            // Reached only by entries with a class, for example album, the picture
                            // name, video, evaluate, conversation sum and fast response.
                            Intent intent = new Intent(context, finalSettings_function.functionClass);
                            // NEW_TASK lets startActivity work even when the context isn't an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (functionName.equals(resources.getString(R.string.xn_function_camera)))
                            {
                                // Camera and video both open RecordVideoActivity; only the camera
                                // passes isSupportRecord false.
                                intent.putExtra("isSupportRecord", false);
                                context.startActivity(intent);
                            }
                            else if (functionName.equals(resources.getString(R.string.xn_function_video_chat)))
                            {
                                //视频聊天不在此处跳转
                            }
                            else
                            {
                                // Video also arrives here, so it opens RecordVideoActivity without
                                // the isSupportRecord extra.
                                context.startActivity(intent);
                            }

                        }
                        else
                        {
                            // Entries with no class, such as emoji, are handed to the default
                            // listener by name when one is set.
                            if (NSDKMsgUtils.getInstance()._onDefaultPlusFuncClickListener != null)
                            {
                                NSDKMsgUtils.getInstance()._onDefaultPlusFuncClickListener.onDefaultPlusFunctionClick(functionName);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Only the stack trace is printed; no toast or listener call reports the
                    // failure.
                    e.printStackTrace();
                }
            }
        });


    }


}
