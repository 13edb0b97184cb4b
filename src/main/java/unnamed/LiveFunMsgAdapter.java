/*
 * Binds live-room chat messages to list rows, choosing for each message which parts of a row show
 * and how its text is coloured and split across lines. getView reuses rows through ViewHolder and
 * clears the tags on both content views first. It then sets the follow bar, role tag, wealth
 * level, name, expression image and content in that order, because the content split measures the
 * widths left by the views set before it. appendIconText fetches an icon on a background task and
 * appends it on the UI thread, using the view tag as a guard against rows rebound in the meantime.
 * The message list is shared by reference with the caller, and the follow callback removes from it
 * directly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.List;

public class LiveFunMsgAdapter extends BaseListAdapter
{
    /**
     * The widest the first content line may be before the rest wraps, and also the max width given
     * to the overflow view. It is the screen width minus 130 dp: if dpToPx(130) gives 390 px on a
     * 1080 px screen, this is 690 px.
     */
    private float contentMaxWidth;
    /**
     * A fixed width subtracted when the role tag shows, used instead of measuring the tag view.
     */
    private float tagWidth;
    /**
     * Null until setItems is called, which getCount and getItem allow for; getView is only reached
     * when the count is above zero.
     */
    private List<ChatMessage2> items;
    private LiveRoomListener listener;

    public LiveFunMsgAdapter(MyActivity activity, LiveRoomListener listener)
    {
        this.activity = activity;
        this.listener = listener;
        contentMaxWidth = ScreenUtil.screenWidth - ScreenUtil.dpToPx(130);
        tagWidth = ScreenUtil.dpToPx(31);
    }

    /**
     * Keeps the caller's list itself, so later changes on either side are shared with this
     * adapter.
     */
    public void setItems(List<ChatMessage2> items)
    {
        this.items = items;
    }

    /**
     * Message types 1 to 8 each map to a fixed colour; any other type, such as the 2005 follow
     * prompt, falls back to light grey.
     */
    private int getTypeColor(ChatMessage2 c)
    {
        switch (c.type)
        {
            case 1:
                return Color.parseColor("#00fff6");
            case 2:
                return Color.parseColor("#08e16c");
            case 3:
                return Color.parseColor("#ffffff");
            case 4:
                return Color.parseColor("#a5f75c");
            case 5:
                return Color.parseColor("#FFDF06");
            case 6:
                return Color.parseColor("#ff6406");
            case 7:
                return Color.parseColor("#bdbdbd");
            case 8:
                return Color.parseColor("#8BEE80");
            default:
                return Color.LTGRAY;
        }
    }

    @Override
    public int getCount()
    {
        if (items != null)
        {
            return items.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int i)
    {
        if (items != null)
        {
            // Like List.get, this throws for a position outside the list.
            return items.get(i);
        }

        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id moves to another message when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
        final ViewHolder holder;

        View view;
        // A new row is inflated without attaching it to the parent, and each child is looked up
        // once and stored in a holder kept as the view's tag.
        if (convertView == null)
        {
            view = LayoutInflater.from(activity).inflate(R.layout.item_live_fun_msg, viewGroup, false);
            holder = new ViewHolder();
            holder.msgView = view.findViewById(R.id.v_msg);
            holder.tagView = (TextView) view.findViewById(R.id.tv_tag);
            holder.wealthView = view.findViewById(R.id.v_wealth_level);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.gameView = (ImageView) view.findViewById(R.id.iv_game);
            holder.giftView = (SimpleDraweeView) view.findViewById(R.id.iv_gift);
            holder.contentView = (TextView) view.findViewById(R.id.tv_content);
            holder.contentMoreView = (TextView) view.findViewById(R.id.tv_content_more);
            // Set once per inflated row, since contentMaxWidth does not change after construction.
            holder.contentMoreView.setMaxWidth((int) contentMaxWidth);
            holder.followView = view.findViewById(R.id.v_follow);
            holder.followTextView = (TextView) view.findViewById(R.id.tv_follow);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            // A reused row still carries the previous message's state, which is why each view
            // below is set in both branches of its condition.
            holder = (ViewHolder) view.getTag();
        }

        final ChatMessage2 msg = items.get(position);
        // Clearing both tags makes any icon fetch still pending for the row's previous message
        // fail its token check, so that icon is never appended here.
        holder.contentView.setTag(null);
        holder.contentMoreView.setTag(null);
        // The follow prompt toggles a follow of the current room, then removes this message from
        // the shared list and redraws.
        if (msg.type == 2005)
        {
            holder.followView.setVisibility(View.VISIBLE);
            holder.followTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppRouter.toggleFollow(activity, LiveRoomManager.getInstance().roomId, true, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // List.remove(Object) removes the first element equal to msg, so
                                // the row is found by value rather than by a position that may
                                // have shifted.
                                items.remove(msg);
                                notifyDataSetChanged();
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }, null, true);
                }
            });
        }
        else
        {
            holder.followView.setVisibility(View.GONE);
        }

        // Role 2 and role 3 each get a labelled tag with its own background; any other role hides
        // the tag, which the width calculation below reads.
        switch (msg.role)
        {
            case 2:
                holder.tagView.setText("房主");
                holder.tagView.setBackgroundColor(0xFFC98FFF);
                holder.tagView.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.tagView.setText("房管");
                holder.tagView.setBackgroundColor(0xFF71B8EA);
                holder.tagView.setVisibility(View.VISIBLE);
                break;
            default:
                holder.tagView.setVisibility(View.GONE);
        }

        // The wealth level is set only for special messages; its visibility is read again when the
        // remaining content width is computed.
        if (msg.isSpecial())
        {
            UserViewUtils.setWealthLevelImage(msg.wealthLevel, (ImageView) holder.wealthView);
        }
        else
        {
            holder.wealthView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(msg.nickname))
        {
            holder.nameView.setVisibility(View.GONE);
        }
        else
        {
            // Types 1, 3 and 6 put ": " after the name and other types put two spaces; for
            // example, "Amy" on a type 1 message shows as "Amy: ".
            holder.nameView.setText(msg.nickname + ((msg.type == 1 || msg.type == 3 || msg.type == 6) ? ": " : "  "));
            holder.nameView.setTextColor(getNameColor(msg));
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A click on the name passes the whole message to the room listener.
                    listener.onRoomLeft(msg);
                }
            });

            UserInfoManager.getInstance().setOnUserLongClick(activity, holder.nameView, msg.uid, msg.nickname);
        }

        if (msg.expression != null)
        {
            holder.gameView.setVisibility(View.VISIBLE);
            // Ids above 1000 use the local animations from setExpressionImage; lower ids are drawn
            // by GiftEffectManager.
            if (msg.expression.recordId > 1000)
            {
                setExpressionImage(holder.gameView, msg.expression.recordId);
                // An id with no animation here leaves the image empty.
                if (holder.gameView.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) holder.gameView.getDrawable()).start();
                }
            }
            else
            {
                GiftEffectManager.showExpression(msg.expression, holder.gameView);
            }
        }
        else
        {
            // Clearing the image stops a reused row from showing the previous message's
            // expression.
            holder.gameView.setImageResource(0);
            holder.gameView.setVisibility(View.GONE);
        }

        holder.msgView.setVisibility(msg.isSpecial() ? View.VISIBLE : View.GONE);

        // Non-special messages of types above 3, other than 5 and 8, go whole into the overflow
        // view. Special ones of those types go into the first-line view, and all other messages
        // are split between the two views by measured width.
        if (msg.type > 3 && msg.type != 5 && msg.type != 8)
        {
            if (!msg.isSpecial())
            {
                holder.contentMoreView.setText(msg.content);

                // Type 4 with toUid -1 uses its own pink, both here and in the matching checks
                // below.
                if (msg.type == 4 && msg.toUid == -1L)
                {
                    holder.contentMoreView.setTextColor(Color.parseColor("#fe81a7"));
                }
                else
                {
                    holder.contentMoreView.setTextColor(getTypeColor(msg));

                    if(msg.type == 3 && msg.toUid == -100)
                    {
                        SpannableStringBuilder spannableString = new SpannableStringBuilder(msg.content);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffdf06"));
                        // The highlight covers characters 0 to 4. setSpan throws if content has
                        // fewer than 5 characters, so messages with toUid -100 must be at least
                        // that long.
                        spannableString.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.contentView.setText(spannableString);
                    }

                }

                holder.contentMoreView.setVisibility(View.VISIBLE);

                if(!TextUtils.isEmpty(msg.moreContent))
                {
                    // The icon is loaded in the background. When it arrives, it is added only if
                    // the view still shows this binding.
                    appendIconText(holder.contentMoreView,msg.moreContent);
                }

            }
            else
            {
                // Special messages show the whole content on the first line and hide the overflow
                // view.
                holder.contentView.setText(msg.content);

                if (msg.type == 4 && msg.toUid == -1L)
                {
                    holder.contentView.setTextColor(Color.parseColor("#fe81a7"));
                }
                else
                {
                    holder.contentView.setTextColor(getTypeColor(msg));

                    if(msg.type == 3 && msg.toUid == -100)
                    {
                        SpannableString spannableString = new SpannableString(msg.content);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffdf06"));
                        spannableString.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.contentView.setText(spannableString);
                    }

                }

                holder.contentMoreView.setVisibility(View.GONE);

                if(!TextUtils.isEmpty(msg.moreContent))
                {
                    appendIconText(holder.contentView,msg.moreContent);
                }
            }
        }
        else
        {
            // Width left for the content on the first line, beside the tag, level and name
            float maxContentWidth = contentMaxWidth;

            // Each element shown before the content takes its width off the first line. For
            // example, 690 px minus a 93 px tag, a 60 px level image and an 80 px name leaves 457
            // px.
            if (holder.tagView.getVisibility() == View.VISIBLE)
            {
                maxContentWidth -= tagWidth;
            }

            float nameWidth;
            if (holder.wealthView.getVisibility() == View.VISIBLE)
            {
                // An UNSPECIFIED measure gives the level image's natural width, whatever layout
                // pass the row is in.
                holder.wealthView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                nameWidth = holder.wealthView.getMeasuredWidth();
                maxContentWidth -= nameWidth;
            }

            if (holder.nameView.getVisibility() == View.VISIBLE)
            {
                // This measures the name text with its own paint, suffix included, so the ": " or
                // the two spaces also count against the width.
                nameWidth = holder.nameView.getPaint().measureText(holder.nameView.getText().toString());
                maxContentWidth -= nameWidth;
            }

            int fitCount = ClipboardHelper.measureFitLength(holder.contentView, msg.content, maxContentWidth);
            // A fit count equal to the content length means the whole message fits beside the
            // name, so the overflow view is hidden.
            if (fitCount == msg.content.length())
            {
                holder.contentView.setText(msg.content);

                if (msg.type == 4 && msg.toUid == -1L)
                {
                    holder.contentView.setTextColor(Color.parseColor("#fe81a7"));
                }
                else
                {
                    holder.contentView.setTextColor(getTypeColor(msg));

                    if(msg.type == 3 && msg.toUid == -100)
                    {
                        SpannableStringBuilder spannableString = new SpannableStringBuilder(msg.content);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffdf06"));
                        spannableString.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.contentView.setText(spannableString);
                    }

                }

                holder.contentMoreView.setVisibility(View.GONE);

                if(!TextUtils.isEmpty(msg.moreContent))
                {
                    appendIconText(holder.contentView,msg.moreContent);
                }
            }
            else
            {
                // Otherwise the first fitCount characters stay on the first line and the rest go
                // to the overflow view. For example, with 30 characters and fitCount 12,
                // characters 0 to 11 go on the first line and 12 to 29 go below.
                holder.contentView.setText(msg.content.substring(0, fitCount));

                if (msg.type == 4 && msg.toUid == -1L)
                {
                    holder.contentView.setTextColor(Color.parseColor("#fe81a7"));
                    holder.contentMoreView.setTextColor(Color.parseColor("#fe81a7"));
                }
                else
                {
                    int cColor = getTypeColor(msg);
                    holder.contentView.setTextColor(cColor);
                    if(msg.type == 3 && msg.toUid == -100)
                    {
                        SpannableStringBuilder spannableString = new SpannableStringBuilder(msg.content.substring(0,fitCount));
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffdf06"));
                        // The span end is clamped to the head's length, since the part that fits
                        // may be shorter than five characters.
                        spannableString.setSpan(span, 0, Math.min(5, spannableString.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.contentView.setText(spannableString);
                    }

                    // Both halves get the same colour, so the split reads as one message.
                    holder.contentMoreView.setTextColor(cColor);
                }

                holder.contentMoreView.setText(msg.content.substring(fitCount, msg.content.length()));
                holder.contentMoreView.setVisibility(View.VISIBLE);

                if(!TextUtils.isEmpty(msg.moreContent))
                {
                    // contentMoreView holds only the wrapped tail, so the icon follows the second
                    // half rather than the whole message.
                    appendIconText(holder.contentMoreView,msg.moreContent);
                }


            }
        }

        /*Highlight messages that start with @*/
        if(msg.content != null)
        {
            // This runs after all the colour choices above, so a type 3 message that starts with
            // "@" always ends up in this colour.
            if(msg.type == 3 && msg.content.startsWith("@"))
            {
                holder.contentView.setTextColor(Color.parseColor("#fffaa6"));
            }
        }

        // Both views copy the full content, not just their own half, on a long press. Returning
        // false leaves the event unconsumed.
        if(UserSession.isPushEnabled() ||  AppUpdater.isInternalBuild)
        {
            holder.contentView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    ClipboardHelper.copyText(activity, msg.content, true);
                    return false;
                }
            });

            holder.contentMoreView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    ClipboardHelper.copyText(activity, msg.content, true);
                    return false;
                }
            });
        }

        return view;
    }

    /**
     * Every name is white, whatever the message.
     */
    private int getNameColor(ChatMessage2 chatMessage)
    {
        return Color.WHITE;
    }

    /**
     * Fetches an 18x16 dp bitmap from iconUrl off the UI thread. It then sets the text shown at the
     * call again and appends the image on the UI thread.
     */
    public void appendIconText(final TextView textView, final String iconUrl)
    {
        // Each call makes a fresh token and stores it as the tag. Only the latest call on a view
        // appends, and only if getView has not cleared the tag since.
        final Object token = new Object();
        textView.setTag(token);
        // The text is captured now, so the icon goes after the text as it was at the call.
        final CharSequence shown = textView.getText();
        TaskRunner.executeTimed(new Runnable()
        {
            @Override
            public void run()
            {
                // This runs on the TaskRunner thread; the view is touched only inside
                // runOnUiThread below.
                final Bitmap iconView = ImageUtils.fetchScaledBitmap(iconUrl, ScreenUtil.dpToPx(18), ScreenUtil.dpToPx(16));

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (textView.getTag() != token)
                        {
                            return;
                        }
                        ImageSpan imageSpan = new ImageSpan(activity,iconView);
                        // The span covers both placeholder characters, so the two letters are
                        // drawn as the single image.
                        SpannableString spannableString = new SpannableString("ic");
                        spannableString.setSpan(imageSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The captured text is restored before the append, so any text set on the
                        // view in the meantime is replaced by the text plus the icon.
                        textView.setText(shown);
                        textView.append(spannableString);
                    }
                });

            }
        });
    }

    /**
     * Maps expression ids 1001 to 1024 to their animation resources. Any other id clears the image.
     */
    public void setExpressionImage(ImageView imageView,int expression)
    {
        switch (expression)
        {
            case 1001:
                imageView.setImageResource(R.drawable.anim_expression_1001);
                break;
            case 1002:
                imageView.setImageResource(R.drawable.anim_expression_1002);
                break;
            case 1003:
                imageView.setImageResource(R.drawable.anim_expression_1003);
                break;
            case 1004:
                imageView.setImageResource(R.drawable.anim_expression_1004);
                break;
            case 1005:
                imageView.setImageResource(R.drawable.anim_expression_1005);
                break;
            case 1006:
                imageView.setImageResource(R.drawable.anim_expression_1006);
                break;
            case 1007:
                imageView.setImageResource(R.drawable.anim_expression_1007);
                break;
            case 1008:
                imageView.setImageResource(R.drawable.anim_expression_1008);
                break;
            case 1009:
                imageView.setImageResource(R.drawable.anim_expression_1009);
                break;
            case 1010:
                imageView.setImageResource(R.drawable.anim_expression_1010);
                break;
            case 1011:
                imageView.setImageResource(R.drawable.anim_expression_1011);
                break;
            case 1012:
                imageView.setImageResource(R.drawable.anim_expression_1012);
                break;
            case 1013:
                imageView.setImageResource(R.drawable.anim_expression_1013);
                break;
            case 1014:
                imageView.setImageResource(R.drawable.anim_expression_1014);
                break;
            case 1015:
                imageView.setImageResource(R.drawable.anim_expression_1015);
                break;
            case 1016:
                imageView.setImageResource(R.drawable.anim_expression_1016);
                break;
            case 1017:
                imageView.setImageResource(R.drawable.anim_expression_1017);
                break;
            case 1018:
                imageView.setImageResource(R.drawable.anim_expression_1018);
                break;
            case 1019:
                imageView.setImageResource(R.drawable.anim_expression_1019);
                break;
            case 1020:
                imageView.setImageResource(R.drawable.anim_expression_1020);
                break;
            case 1021:
                imageView.setImageResource(R.drawable.anim_expression_1021);
                break;
            case 1022:
                imageView.setImageResource(R.drawable.anim_expression_1022);
                break;
            case 1023:
                imageView.setImageResource(R.drawable.anim_expression_1023);
                break;
            case 1024:
                imageView.setImageResource(R.drawable.anim_expression_1024);
                break;
            default:
                imageView.setImageResource(0);
                break;


        }

    }




    /**
     * Holds the child views looked up once per inflated row, so a reused row needs no new
     * findViewById calls.
     */
    static class ViewHolder
    {
        View msgView;
        TextView tagView;
        View wealthView;
        TextView nameView;
        ImageView gameView;
        SimpleDraweeView giftView;
        TextView contentView;
        TextView contentMoreView;
        View followView;
        TextView followTextView;
    }
}
