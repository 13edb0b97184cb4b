/*
 * Turns emoticon labels inside chat text into inline images. parseEmoticons wraps the text in a
 * SpannableString and has applyEmoticonSpans scan it with the panel's pattern. Each match, without
 * its first and last character, is looked up case-insensitively in the panel's name table. When a
 * match is found, its drawable replaces the label on screen.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;

public class EmoticonParser
{

    public static SpannableString parseEmoticons(Context context, String content)
    {
        SpannableString ss = new SpannableString(content);
        try
        {
            applyEmoticonSpans(context, ss, 0);
        }
        catch (Exception e)
        {
            // Any failure while building spans yields null, and ChatAdapter then shows the raw
            // text.
            return null;
        }
        return ss;
    }

    private static void applyEmoticonSpans(Context context, SpannableString str, int start)
    {
        Matcher matcher = EmoticonPanel.EMOTICON_PATTERN.matcher(str);

        // 遍历字符串中的内容
        while (matcher.find())
        {
            final String group = matcher.group();

            // Matches that begin before start were handled by an earlier call and are skipped.
            if (matcher.start() < start)
            {
                continue;
            }

            if (!TextUtils.isEmpty(group) && group.length() >= 2)
            {
                // The label is the match without its first and last character.
                Drawable drawable = findEmoticonDrawable(context, group.substring(1, group.length() - 1));
                if (drawable != null)
                {
                    final ImageSpan span = new ImageSpan(drawable);
                    final int end = matcher.start() + group.length();
                    // After one span is set, the rest of the text is handled by a recursive call
                    // that starts at the span's end, and this loop stops. The recursion goes one
                    // level deeper for each emoticon that ends before the end of the text.
                    str.setSpan(span, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    if (end < str.length())
                    {
                        applyEmoticonSpans(context, str, end);
                    }
                    break;
                }
            }
        }
    }

    public static Drawable findEmoticonDrawable(Context context, String label)
    {
        if (TextUtils.isEmpty(label))
        {
            return null;
        }

        Drawable drawable;
        for (int i = 0; i < EmoticonPanel.EMOTICON_CODES.length; i++)
        {
            // Names and codes are paired by index, and the first case-insensitive match wins.
            if (label.equalsIgnoreCase(EmoticonPanel.EMOTICON_NAMES[i]))
            {
                drawable = context.getResources().getDrawable(EmoticonPanel.EMOTICON_CODES[i]);
                // An ImageSpan needs bounds on its drawable to draw it; here the drawable's
                // intrinsic size is used.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        }

        return null;
    }
}
