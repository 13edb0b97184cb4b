/*
 * Binds a list of ChatMessage objects to chat rows, with one layout for the user's own messages
 * and another for the peer's, and reacts to taps, long presses and touches on them. For each row,
 * getView picks the holder for the row type, hides every optional part, and then shows only the
 * part that matches the message type: text, voice, picture, gift or live room. Clicks and menu
 * choices go to the ChatEventListener given at construction. The long-press dialog calls back into
 * onSelect. The adapter reads the list given to setMessages and changes message state in it,
 * marking old pending sends as failed, and it tracks the playing voice row in playingPosition.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息适配器
 */
public class ChatAdapter extends BaseListAdapter implements ChatActionCallback
{

    /**
     * Log tag used while the picture browser list is built in the click handler.
     */
    private static final String TAG = "act";

    private LayoutInflater     inflater;
    /**
     * Long-press entries for text messages. In onSelect, index 0 copies the text and index 1
     * passes the message to the listener.
     */
    private List<String>       textMenu;
    private List<String>       imageMenu;
    /**
     * Single-entry menu shown on long press for every non-text type. Its only index, 0, goes to
     * the listener in onSelect.
     */
    private List<String>       liveMenu;

    /**
     * The caller's list itself. While it is null, getCount returns 0.
     */
    private List<ChatMessage>  messages;
    private ChatEventListener  listener;
    private boolean            richTextEnabled;
    private String             sessionId;

    private Bitmap             selfAvatar;
    /**
     * Written by the background thread started in the constructor and read on the UI thread in
     * getView. Being volatile makes the finished circle bitmap visible there. It stays null until
     * loading succeeds.
     */
    private volatile Bitmap    peerAvatar;
    private String             selfAvatarUrl;
    private String             peerAvatarUrl;
    /**
     * Position of the voice message whose animation is running, or -1 when none is. A tap on a
     * voice row sets or clears it, and getView compares against it to choose the animated or the
     * static icon.
     */
    public int                 playingPosition = -1;

    /**
     * Loads both avatars on background threads and builds the long-press menus. The position of
     * each menu entry becomes the menuId that onSelect receives.
     */
    public ChatAdapter(MyActivity activity, ChatEventListener listener, boolean richTextEnabled, String sessionId, final String peerAvatarUrl)
    {
        this.activity = activity;
        this.listener = listener;
        this.richTextEnabled = richTextEnabled;
        this.sessionId = sessionId;
        // The inflater comes from the activity, so rows inflate with its theme.
        this.inflater = LayoutInflater.from(activity);

        /* 加载对方头像-异步线程执行 */
        this.peerAvatarUrl = peerAvatarUrl;
        TaskRunner.executeTimed(new Runnable()
        {
            public void run()
            {
                // Only the bitmap already cropped to a circle is published to peerAvatar. getView
                // therefore sees either null or the final image.
                Bitmap bitmap = BitmapCache.loadBitmap(activity, peerAvatarUrl, true);
                if (bitmap != null)
                {
                    peerAvatar = ImageUtils.toCircleBitmap(bitmap);
                }
            }
        });

        /* 加载自己头像-异步线程执行 */
        this.selfAvatarUrl = UserSession.getProfile().avatarUrl;
        TaskRunner.executeTimed(new Runnable()
        {
            public void run()
            {
                selfAvatar = BitmapCache.loadBitmap(activity, selfAvatarUrl, true);
                if (selfAvatar != null)
                {
                    selfAvatar = ImageUtils.toCircleBitmap(selfAvatar);
                }
            }
        });

        /* 长按菜单项 */
        this.textMenu = new ArrayList<>();
        this.textMenu.add("复制");
        this.textMenu.add("删除");
        this.imageMenu = new ArrayList<>();
        this.imageMenu.add("保存");
        this.imageMenu.add("删除");
        this.liveMenu = new ArrayList<>();
        this.liveMenu.add("删除");
    }

    /**
     * Stores the given list by reference, not as a copy, so later changes to it appear after
     * notifyDataSetChanged. Passing null makes the list show no rows.
     */
    public void setMessages(List<ChatMessage> msgList)
    {
        messages = msgList;
    }

    @Override
    public int getCount()
    {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int i)
    {
        // Returns null before a list is set. An index out of range throws from List.get.
        return messages != null ? messages.get(i) : null;
    }

    @Override
    public long getItemId(int i)
    {
        // Item ids are just positions, so they shift when messages are inserted or removed.
        return i;
    }

    @Override
    public int getViewTypeCount()
    {
        // There are two row layouts: item_chat_msg_right for own messages and item_chat_msg_left
        // for the peer's. The list view recycles a row only into a position of the same type, and
        // that is what lets getView cast the tag of convertView to a holder filled for that
        // layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (messages != null && messages.size() > position)
        {
            // Returns 0 for own messages and 1 for the peer's. An index past the end falls back to
            // 0.
            return (messages.get(position).isFromMe ? 0 : 1);
        }
        else
        {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
        // This read is outside the try, so a missing list or a bad position throws to the caller
        // instead of being printed.
        final ChatMessage message = messages.get(position);

        // Any exception while binding is printed. The row is then returned only partly bound.
        try
        {
            ChatViewHolder holder;
            // The two branches inflate different layouts and fill different holder fields. Only
            // own rows get sendingView and failedView, and only peer rows get the live fields.
            if (message.isFromMe)
            {
                if (convertView == null)
                {
                    // The row is inflated against the parent but not attached to it, as list rows
                    // must be.
                    convertView = inflater.inflate(R.layout.item_chat_msg_right, viewGroup, false);

                    holder = new ChatViewHolder();
                    holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.headView = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
                    // The avatar is applied only when a row is first inflated, and a recycled row
                    // keeps what it got then. Rows inflated before the background load finished
                    // keep whatever ImageUtils.loadDefaultAvatar set.
                    if (selfAvatar != null)
                    {
                        holder.headView.setImageBitmap(selfAvatar);
                    }
                    else
                    {
                        ImageUtils.loadDefaultAvatar(holder.headView, selfAvatarUrl);
                    }
                    holder.msgView = convertView.findViewById(R.id.v_msg);
                    holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.voiceView = convertView.findViewById(R.id.v_voice);
                    holder.voiceIcon = (ImageView) convertView.findViewById(R.id.iv_voice);
                    holder.voiceTimeView = (TextView) convertView.findViewById(R.id.tv_voice);
                    holder.picView = convertView.findViewById(R.id.v_pic);
                    holder.picImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
                    holder.giftView = convertView.findViewById(R.id.v_gift);
                    holder.giftImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_gift);
                    holder.giftNameView = (TextView) convertView.findViewById(R.id.tv_gift_name);
                    holder.sendingView = convertView.findViewById(R.id.pb_state_sending);
                    holder.failedView = convertView.findViewById(R.id.iv_state_failed);
                    holder.promptView = (TextView) convertView.findViewById(R.id.tv_prompt);

                    // Keeping the holder in the tag saves repeating the findViewById lookups when
                    // the row is recycled.
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ChatViewHolder) convertView.getTag();
                }

                /* 默认隐藏发送状态视图 */
                holder.sendingView.setVisibility(View.INVISIBLE);
                // The sending indicator is set INVISIBLE, which keeps its space in the layout,
                // while the failed icon is set GONE. The state switch below turns on whichever one
                // applies.
                holder.failedView.setVisibility(View.GONE);
            }
            else
            {
                if (convertView == null)
                {
                    convertView = inflater.inflate(R.layout.item_chat_msg_left, viewGroup, false);

                    holder = new ChatViewHolder();
                    holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.headView = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
                    if (peerAvatar != null)
                    {
                        holder.headView.setImageBitmap(peerAvatar);
                    }
                    else
                    {
                        ImageUtils.loadDefaultAvatar(holder.headView, peerAvatarUrl);
                    }
                    holder.msgView = convertView.findViewById(R.id.v_msg);
                    holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.voiceView = convertView.findViewById(R.id.v_voice);
                    holder.voiceIcon = (ImageView) convertView.findViewById(R.id.iv_voice);
                    holder.voiceTimeView = (TextView) convertView.findViewById(R.id.tv_voice);
                    holder.picView = convertView.findViewById(R.id.v_pic);
                    holder.picImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
                    holder.giftView = convertView.findViewById(R.id.v_gift);
                    holder.giftImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_gift);
                    holder.giftNameView = (TextView) convertView.findViewById(R.id.tv_gift_name);
                    holder.promptView = (TextView) convertView.findViewById(R.id.tv_prompt);
                    holder.liveView = convertView.findViewById(R.id.v_live);
                    holder.liveTitleView = (TextView) convertView.findViewById(R.id.tv_live_title);
                    holder.liveCenterView = (TextView) convertView.findViewById(R.id.tv_live_center);
                    holder.liveImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_live);

                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ChatViewHolder) convertView.getTag();
                }

                /* 默认隐藏直播视图 */
                holder.liveView.setVisibility(View.GONE);
            }

            /* 默认隐藏所有子视图 */
            holder.timeView.setVisibility(View.GONE);
            // Every optional part is reset because a recycled row may still show what its previous
            // message turned on. The type switch then shows only the part it fills.
            holder.contentView.setVisibility(View.GONE);
            holder.voiceView.setVisibility(View.GONE);
            holder.picView.setVisibility(View.GONE);
            holder.giftView.setVisibility(View.GONE);
            holder.promptView.setVisibility(View.GONE);

            // A new listener is set on each bind so it refers to this row's current message, not
            // the message the recycled row showed before.
            holder.headView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (message.isFromMe)
                    {
                        AppRouter.openProfile(activity, UserSession.getUid());
                    }
                    else
                    {
                        // Peer profiles are opened with the message's userId and this chat's
                        // sessionId.
                        AppRouter.openProfileWithName(activity, message.userId, sessionId);
                    }
                }
            });

            /* 显示消息发送时间 */
            if (position == 0 || message.forceShowTime || (messages.get(position - 1).timestamp + 180000L < message.timestamp))
            {
                // The time shows on the first row, when forced, or when more than 180000 ms passed
                // since the previous message. For example, with the previous message at 1,000,000,
                // a message at 1,180,001 shows its time and one at 1,180,000 does not. The
                // position 0 test comes first, so index -1 is never read.
                holder.timeView.setText(message.timeText);
                holder.timeView.setVisibility(View.VISIBLE);
            }

            /* 设置消息内容 */
            switch (message.type)
            {
                // Type codes are 1 text, 4 voice, 2 picture, 3 gift and 5 live room, the same
                // codes as in the click, long-press and onSelect switches. Any other type leaves
                // every part hidden.
                case 1: // 文字
                    // Empty or null text leaves contentView hidden.
                    if (!TextUtils.isEmpty(message.content))
                    {
                        // Emoticon parsing is used unless rich text is enabled and the message
                        // carries info. In that case the content and info go to
                        // UserViewUtils.setHyperlinkText.
                        if (!richTextEnabled || TextUtils.isEmpty(message.info))
                        {
                            CharSequence text = EmoticonParser.parseEmoticons(activity, message.content);
                            // parseEmoticons returns null when building spans throws, and the raw
                            // content is shown instead.
                            holder.contentView.setText(text == null ? message.content : text);
                        }
                        else
                        {
                            UserViewUtils.setHyperlinkText(activity, holder.contentView, message.content, message.info);
                        }

                        holder.contentView.setVisibility(View.VISIBLE);
                    }
                    break;

                case 4: // 语音
                    // Integer division rounds down before one is added: voiceSeconds 4500 shows 5
                    // and 999 shows 1, each followed by a double-quote mark.
                    holder.voiceTimeView.setText((message.voiceSeconds / 1000 + 1) + "\"");
                    // The bubble grows 10 dp for each full 5000 of voiceSeconds, from a base of 85
                    // dp: 4500 gives 85 dp and 12000 gives 105 dp. The width is set on every bind
                    // because recycled rows keep the old one.
                    holder.voiceView.getLayoutParams().width = ScreenUtil.dpToPx(85 + (message.voiceSeconds / 5000) * 10);

                    // Only the row at playingPosition gets the animated drawable. The resource
                    // must inflate to an AnimationDrawable for the cast below to hold.
                    if (playingPosition == position)
                    {
                        holder.voiceIcon.setImageResource(message.isFromMe ? R.drawable.anim_chat_msg_voice_right : R.drawable.anim_chat_msg_voice_left);
                        AnimationDrawable animDrawable = (AnimationDrawable) holder.voiceIcon.getDrawable();
                        animDrawable.start();
                    }
                    else
                    {
                        // Other voice rows get the static icon, which replaces any animation a
                        // recycled row was still showing.
                        holder.voiceIcon.setImageResource(message.isFromMe ? R.drawable.ic_chat_msg_voice_right_0 : R.drawable.ic_chat_msg_voice_left_0);
                    }

                    holder.voiceView.setVisibility(View.VISIBLE);
                    break;

                case 2: // 图片
                    if (!TextUtils.isEmpty(message.picUrl))
                    {
                        int width = 0, height = 0;

                        /* 判断图片是来自网络还是本地 */
                        Bitmap bitmap = BitmapCache.get(activity, message.picUrl, true);
                        // URLs starting with chatpic name a private local file. Its size is read
                        // from the bitmap, which is loaded and cached on a cache miss.
                        if (message.picUrl.startsWith("chatpic"))
                        {
                            if (bitmap == null)
                            {
                                bitmap = ImageUtils.loadPrivateBitmap(activity, message.picUrl);
                                if (bitmap != null)
                                {
                                    BitmapCache.put(activity, message.picUrl, true, bitmap);
                                }
                            }

                            /* 图片原始宽高 */
                            if (bitmap != null)
                            {
                                width = bitmap.getWidth();
                                height = bitmap.getHeight();
                            }
                        }
                        else
                        {
                            // For other URLs, the width and height come from two AppRouter helpers
                            // applied to the URL string. A result of 0 or less hides the picture
                            // below.
                            width = AppRouter.parseFirstSegmentNumber(message.picUrl);
                            height = AppRouter.parseLastSegmentNumber(message.picUrl);
                        }

                        /* 设置消息图片尺寸 */
                        if (width > 0 && height > 0)
                        {
                            // The longer side is fixed at 120 dp and the shorter side is scaled to
                            // keep the ratio, but never below 40 dp. For example, 300x900 gives
                            // 40x120; 100x1000 computes 12, which is raised to 40; 800x600 gives
                            // 120x90; a square gives 120x120.
                            if (height > width)
                            {
                                holder.picImage.getLayoutParams().height = ScreenUtil.dpToPx(120);
                                // Multiplying before dividing keeps the integer result close: with
                                // width 300 and height 900 it is 36000 / 900 = 40.
                                int scaledWidth = 120 * width / height;
                                if (scaledWidth < 40)
                                {
                                    scaledWidth = 40;
                                }
                                holder.picImage.getLayoutParams().width = ScreenUtil.dpToPx(scaledWidth);
                            }
                            else
                            {
                                holder.picImage.getLayoutParams().width = ScreenUtil.dpToPx(120);
                                int scaledHeight = 120 * height / width;
                                if (scaledHeight < 40)
                                {
                                    scaledHeight = 40;
                                }
                                holder.picImage.getLayoutParams().height = ScreenUtil.dpToPx(scaledHeight);
                            }
                            holder.picView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // Without a usable size the picture bubble is hidden, but the image is
                            // still set or loaded below.
                            holder.picView.setVisibility(View.GONE);
                        }

                        /* 设置消息图片内容 */
                        if (bitmap != null)
                        {
                            holder.picImage.setImageBitmap(bitmap);
                        }
                        else
                        {
                            // Without a bitmap, the image is loaded by URL with the size found
                            // above. That size stays 0 for a local file that could not be loaded.
                            ImageUtils.loadImage(holder.picImage, message.picUrl, width, height);
                        }
                    }
                    break;

                case 3: // 礼物
                    // Gift rows show the picture and use prompt as the gift name.
                    ImageUtils.loadImage(holder.giftImage, message.picUrl);
                    holder.giftNameView.setText(message.prompt);
                    holder.giftView.setVisibility(View.VISIBLE);
                    break;

                case 5: // 直播
                    // The cover is loaded before the JSON is parsed, so it is set even when the
                    // live view stays hidden.
                    ImageUtils.loadWithDefaultRadius(holder.liveImage, message.picUrl);
                    // When info is null or not JSON the live view stays hidden.
                    // room_title falls back to an empty string if it is missing.
                    try
                    {
                        JSONObject jsonObject = new JSONObject(message.info);
                        String subject = jsonObject.optString("room_title");
                        holder.liveTitleView.setText(subject);
                        holder.liveCenterView.setText(message.content);
                        holder.liveView.setVisibility(View.VISIBLE);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }

            /* 显示消息发送进度和失败信息 */
            if (message.isFromMe)
            {
                /* 超过1分钟未响应则自动标记为失败 */
                if (message.state == 0 && (AppRouter.getServerTime() - message.timestamp) > 60000L)
                {
                    // Only the message in memory changes. A send that has been pending for more
                    // than 60000 ms of server time since its timestamp is shown as failed from
                    // then on. Because this is set before the switch, the same pass already takes
                    // the failed case.
                    message.state = -1;
                }
                // State codes are 0 for sending and -1 for failed. Any other value shows neither
                // indicator.
                switch (message.state)
                {
                    case -1: // 发送失败
                        holder.failedView.setVisibility(View.VISIBLE);
                        // A final copy lets the nested listeners reach this row's holder.
                        final ChatViewHolder holderRef = holder;
                        holder.failedView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Confirming in the dialog switches the row to the sending
                                // indicator and sets state to 0 before the resend is handed off.
                                new PromptDialog(activity, true, null, "重发消息？", "取消", "确定", new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        holderRef.failedView.setVisibility(View.GONE);
                                        holderRef.sendingView.setVisibility(View.VISIBLE);
                                        message.state = 0;

                                        /* 重发消息 */
                                        switch (message.type)
                                        {
                                            // Text and voice go straight to MessageManager, and
                                            // pictures go back to the listener. Other types are
                                            // only marked as sending.
                                            case 1:
                                            case 4:
                                                MessageManager.getInstance().sendMessage(message);
                                                break;

                                            case 2:
                                                listener.onMessageResend(message);
                                                break;
                                        }
                                    }
                                }, true).show();
                            }
                        });
                        break;

                    case 0: // 发送中
                        /* 超过1分钟未响应则自动标记为失败 */
                        if ((AppRouter.getServerTime() - message.timestamp) > 60000L)
                        {
                            message.state = -1;
                        }
                        else
                        {
                            // Within the limit, the indicator replaces the INVISIBLE default set
                            // above.
                            holder.sendingView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            /* 显示交互提示信息 */
            if (message.type == 1)
            {
                // Only text rows get a prompt. promptView stays hidden from the reset above unless
                // UserViewUtils.setJsonLinkText shows it.
                UserViewUtils.setJsonLinkText(activity, holder.promptView, message.prompt);
            }
            else
            {
                holder.promptView.setVisibility(View.GONE);
            }

            /* 添加消息点击事件 */
            holder.msgView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    switch (message.type)
                    {
                        case 4:
                            // Tapping another voice row moves playingPosition to it, and tapping
                            // the playing row clears it. notifyDataSetChanged rebinds the rows so
                            // the animated icon follows, and the listener is told which position
                            // to start or stop.
                            if (playingPosition != position)
                            {
                                playingPosition = position;
                                notifyDataSetChanged();
                                listener.onVoiceToggle(position, true);
                            }
                            else
                            {
                                playingPosition = -1;
                                notifyDataSetChanged();
                                listener.onVoiceToggle(position, false);
                            }
                            break;

                        case 2:
                            // Builds the browser list from every picture message in the chat, in
                            // list order, so the viewer opens at the tapped picture among all of
                            // them.
                            List<String> picUrls = new ArrayList<>();
                            int picIndex = 0;

                            /* 获取对话中所有图片列表 */
                            for (int i = 0; i < messages.size(); i++)
                            {
                                ChatMessage chatMsg = messages.get(i);
                                if (chatMsg.type == 2 && !TextUtils.isEmpty(chatMsg.picUrl))
                                {
                                    String picPath = chatMsg.picUrl;
                                    // Remote URLs are cut with
                                    // AppRouter.getPrefixBeforeUnderscore. A local picture is used
                                    // as a file URI only when its bitmap is in the cache, and is
                                    // skipped otherwise.
                                    if (picPath.startsWith("http"))
                                    {
                                        picPath = AppRouter.getPrefixBeforeUnderscore(picPath);
                                    }
                                    else
                                    {
                                        Bitmap bitmap = BitmapCache.get(activity, picPath, true);
                                        if (bitmap != null)
                                        {
                                            picPath = "file://" + PathUtils.getLocalPath(picPath);
                                            Logger.debug(TAG, "picUrl:" + picPath);
                                        }
                                        else
                                        {
                                            continue;
                                        }
                                    }

                                    picUrls.add(picPath);
                                    if (position == i)
                                    {
                                        // picIndex is the tapped message's index in the collected
                                        // list. With pictures at positions 2, 5 and 7 and position
                                        // 5 tapped, it is 1. If the tapped picture was skipped, it
                                        // stays 0.
                                        picIndex = picUrls.size() - 1;
                                    }
                                }
                            }

                            // Nothing opens when no picture could be collected.
                            if (picUrls.size() > 0)
                            {
                                /* 显示全部图片的图片浏览器 */
                                String[] array = picUrls.toArray(new String[picUrls.size()]);
                                ImageUtils.openImageBrowser(activity, picIndex, array);
                            }
                            break;

                        case 5:
                            /* 进入直播间 */
                            try
                            {
                                JSONObject roomInfo = new JSONObject(message.info);
                                // room_id becomes 0 when the key is missing. Info that is not
                                // valid JSON is printed and no room opens.
                                AppRouter.enterLiveRoom(activity, roomInfo.optLong("room_id"), 1);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            break;

                        case 1:
                            // Tapping a text bubble does nothing.
                            break;
                    }
                }
            });

            /* 添加消息长按事件 */
            holder.msgView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    switch (message.type)
                    {
                        case 1:
                            // The position goes into the dialog and comes back to onSelect
                            // together with the index of the chosen entry.
                            DialogFactory.showListDialog(activity, true, position, textMenu, ChatAdapter.this).show();
                            break;

                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            // Every non-text type gets the single-entry menu. Its entry has menuId
                            // 0, which onSelect passes to the listener.
                            DialogFactory.showListDialog(activity, true, position, liveMenu, ChatAdapter.this).show();
                            break;
                    }

                    // Returning true consumes the event, so the click handler does not also
                    // run when the finger lifts.
                    return true;
                }

            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // This is set outside the try, so it is attached even when binding failed part way.
        // Returning false lets the touch go on to the click handlers and to list scrolling, while
        // each ACTION_DOWN also notifies the listener.
        convertView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    listener.onListTouch();
                }
                return false;
            }
        });

        return convertView;
    }

    /**
     * Called by the dialog with the row position and the index of the chosen entry. The message is
     * looked up again by position, so the list must still reach that position when the choice is
     * made.
     */
    @Override
    public void onSelect(int position, int menuId)
    {
        ChatMessage message = messages.get(position);
        if (message != null)
        {
            switch (message.type)
            {
                case 1:
                    // For text, 0 copies the content to the clipboard without the last flag, and 1
                    // passes the message to the listener's onMessageClick.
                    if (menuId == 0)
                    {
                        ClipboardHelper.copyText(activity, message.content, false);
                    }
                    else if (menuId == 1)
                    {
                        listener.onMessageClick(message);
                    }
                    break;

                case 2:
                case 4:
                case 3:
                case 5:
                    // Other types show a single entry, so only 0 is handled.
                    if (menuId == 0)
                    {
                        listener.onMessageClick(message);
                    }
                    break;
            }
        }
    }

    /**
     * One holder exists per inflated row and is kept in the row's tag. Own-message rows leave the
     * live fields null and peer rows leave sendingView and failedView null, so each branch of
     * getView touches only its own fields.
     */
    class ChatViewHolder
    {
        TextView timeView;
        SimpleDraweeView headView;
        View msgView;
        TextView contentView;
        View voiceView;
        ImageView voiceIcon;
        TextView voiceTimeView;
        View picView;
        SimpleDraweeView picImage;
        View giftView;
        SimpleDraweeView giftImage;
        TextView giftNameView;
        View sendingView;
        View failedView;
        TextView promptView;
        TextView liveTitleView;
        View liveView;
        SimpleDraweeView liveImage;
        TextView liveCenterView;
    }
}
