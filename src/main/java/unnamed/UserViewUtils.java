/*
 * Static helpers that style Android views from user data and window settings. Level numbers are
 * clamped and mapped to drawable names, text titles with colours, or background ranges, then
 * applied to a view that is shown or hidden to match. Two link helpers strip '#' markers from text
 * and attach ClickableSpans over the marked ranges from a JSON description; the TextView then
 * needs LinkMovementMethod to deliver taps to them. Window helpers change status-bar flags and
 * colour on API 23 and up, and three wrappers forward to MyActivity's progress-dialog calls while
 * swallowing exceptions.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserViewUtils {
    /**
     * Below API 23 the spacer keeps its layout height. From 23 on it is sized to
     * ScreenUtil.statusBarHeight and painted opaque white. rootView must contain a status_bar_fix
     * view, and that view's parent must accept LinearLayout.LayoutParams.
     */
    public static void fixStatusBarPadding(final Activity activity, View rootView) {
        if (Build.VERSION.SDK_INT >= 23) {
            View status_bar_fix = rootView.findViewById(R.id.status_bar_fix);
            status_bar_fix.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.statusBarHeight));
            status_bar_fix.setBackgroundColor(0xffffffff);
        }
    }

    /**
     * Joins the left, coloured and right parts and colours only the middle one: for "Lv", "12",
     * "!" the text is "Lv12!" and the span covers indices 2 to 4, end exclusive. Null left or
     * right parts become empty so the offsets stay correct, while colorStr is used as given.
     * INCLUSIVE_EXCLUSIVE means text later inserted at the span's start takes the colour, and text
     * inserted at its end does not.
     */
    public static android.text.SpannableString buildColoredText(String leftStr,
                                                                String colorStr, int color, String rightStr) {
        if (leftStr == null) {
            leftStr = "";
        }
        if (rightStr == null) {
            rightStr = "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(leftStr);
        sb.append(colorStr);
        sb.append(rightStr);
        android.text.SpannableString spannableString = new android.text.SpannableString(sb.toString());
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(foregroundColorSpan, leftStr.length(),
                leftStr.length() + colorStr.length(), android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * 公共的进度对话框
     */
    public static void sendChatMessage(MyActivity activity, String message,
                                       String tag) {
        // Shows the activity's progress dialog with the given message and tag, passing false
        // through to showProgress unchanged. Any exception is printed and swallowed, so callers
        // never see it.
        try {
            activity.showProgress(message, tag, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 公共的进度对话框
     */
    public static void refreshActivity(MyActivity activity) {
        // Dismisses through dismissProgressWithMinDelay, which decides the timing. A failure is
        // printed, not thrown.
        try {
            activity.dismissProgressWithMinDelay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 公共的进度对话框
     */
    public static void resumeActivity(MyActivity activity) {
        // Dismisses the progress dialog at once via dismissProgress. Exceptions are printed and
        // swallowed, as in the other two wrappers.
        try {
            activity.dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enableImmersiveMode(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        // Replaces every current system UI flag with just these two: the light status bar, so the
        // icons draw dark, and layout fullscreen, so content extends under the status bar.
        // setTransparentStatusBar also calls setSystemUiVisibility, so calling it afterwards drops
        // the light flag.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void setTransparentStatusBar(Activity activity) {
        //透明状态栏
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and system-bar backgrounds enabled for
            // setStatusBarColor to take effect. The layout flag lets content draw under the now
            // transparent bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void keepScreenOn(Activity activity){
        // The flag holds only while this window is visible and stays until it is cleared on the
        // window; nothing here clears it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * Clamps the level to 60 and loads the drawable named ic_charm_level_ plus the level into the
     * iv_charm_level child of the container, so 75 becomes ic_charm_level_60. Visibility is
     * toggled on the container, which is hidden for zero or negative levels.
     */
    public static void setCharmLevelIcon(int charm_level, View ll_charm_level) {
        if (charm_level > 0) {
            if (charm_level > 60) {
                charm_level = 60;
            }
            ImageView iv_charm_level = (ImageView) ll_charm_level.findViewById(R.id.iv_charm_level);
            iv_charm_level.setImageResource(ResourceUtils.getDrawableId(ll_charm_level.getContext(), "ic_charm_level_" + charm_level));
            ll_charm_level.setVisibility(View.VISIBLE);
        } else {
            ll_charm_level.setVisibility(View.GONE);
        }
    }

    /**
     * Same mapping as setCharmLevelIcon, but the ImageView is passed in directly and is itself
     * shown or hidden.
     */
    public static void setCharmLevelImage(int charm_level, ImageView iv_charm_level) {
        if (charm_level > 0) {
            if (charm_level > 60) {
                charm_level = 60;
            }
            iv_charm_level.setImageResource(ResourceUtils.getDrawableId(iv_charm_level.getContext(), "ic_charm_level_" + charm_level));
            iv_charm_level.setVisibility(View.VISIBLE);
        } else {
            iv_charm_level.setVisibility(View.GONE);
        }
    }

    /**
     * Wealth levels clamp at 150 instead of 60: 200 loads ic_wealth_level_150, while 0 or less
     * hides the image.
     */
    public static void setWealthLevelImage(int wealth_level, ImageView iv_wealth_level) {
        if (wealth_level > 0) {
            if (wealth_level > 150) {
                wealth_level = 150;
            }
            iv_wealth_level.setImageResource(ResourceUtils.getDrawableId(iv_wealth_level.getContext(), "ic_wealth_level_" + wealth_level));
            iv_wealth_level.setVisibility(View.VISIBLE);
        } else {
            iv_wealth_level.setVisibility(View.GONE);
        }
    }

    /**
     * Container form of setWealthLevelImage: the iv_wealth_level child gets the drawable and the
     * passed view gets the visibility.
     */
    public static void setWealthLevelIcon(int wealth_level, View ll_wealth_level) {
        if (wealth_level > 0) {
            if (wealth_level > 150) {
                wealth_level = 150;
            }
            ImageView iv_wealth_level = (ImageView) ll_wealth_level.findViewById(R.id.iv_wealth_level);
            iv_wealth_level.setImageResource(ResourceUtils.getDrawableId(ll_wealth_level.getContext(), "ic_wealth_level_" + wealth_level));
            ll_wealth_level.setVisibility(View.VISIBLE);
        } else {
            ll_wealth_level.setVisibility(View.GONE);
        }
    }

    /**
     * Levels of 15 and below hide the title. Higher levels are clamped to 150 and fall into bands
     * of seven or eight levels, each with one title per sex and a hex colour. A sex of 1 takes the
     * first title and any other value the second. Example: level 40 with sex 2 passes the <=38
     * band, matches <=45 and shows 淑女 in #f85944; level 170 clamps to 150 and lands in the final
     * else band.
     */
    public static void setLevelTitle(int level, int sex, View tv_level_title) {
        if (level > 15) {
            if (level > 150) {
                level = 150;
            }
            // The passed container and the TextView inside it share the name tv_level_title. Text
            // and colour go to the child, and visibility goes to the container.
            TextView tv_level_title_text = (TextView) tv_level_title.findViewById(R.id.tv_level_title);
            String title;
            String color;
            if (level <= 23) {
                if (sex == 1) {
                    title = "少年";
                } else {
                    title = "少女";
                }
                color = "#85cc14";
            } else if (level <= 30) {
                if (sex == 1) {
                    title = "才子";
                } else {
                    title = "佳人";
                }
                color = "#fda306";
            } else if (level <= 38) {
                if (sex == 1) {
                    title = "公子";
                } else {
                    title = "千金";
                }
                color = "#28c3a4";
            } else if (level <= 45) {
                if (sex == 1) {
                    title = "暖男";
                } else {
                    title = "淑女";
                }
                color = "#f85944";
            } else if (level <= 53) {
                if (sex == 1) {
                    title = "欧巴";
                } else {
                    title = "萝莉";
                }
                color = "#38865b";
            } else if (level <= 60) {
                if (sex == 1) {
                    title = "大叔";
                } else {
                    title = "御姐";
                }
                color = "#ff3239";
            } else if (level <= 68) {
                if (sex == 1) {
                    title = "书生";
                } else {
                    title = "妖精";
                }
                color = "#8161e2";
            } else if (level <= 75) {
                if (sex == 1) {
                    title = "驸马";
                } else {
                    title = "格格";
                }
                color = "#e23c87";
            } else if (level <= 83) {
                if (sex == 1) {
                    title = "吕布";
                } else {
                    title = "貂蝉";
                }
                color = "#c82b59";
            } else if (level <= 90) {
                if (sex == 1) {
                    title = "英雄";
                } else {
                    title = "美人";
                }
                color = "#40abd2";
            } else if (level <= 98) {
                if (sex == 1) {
                    title = "骑士";
                } else {
                    title = "公主";
                }
                color = "#3d64ae";
            } else if (level <= 105) {
                if (sex == 1) {
                    title = "至尊宝";
                } else {
                    title = "紫霞仙子";
                }
                color = "#c16221";
            } else if (level <= 113) {
                if (sex == 1) {
                    title = "法老";
                } else {
                    title = "艳后";
                }
                color = "#7a003f";
            } else if (level <= 120) {
                if (sex == 1) {
                    title = "帝王";
                } else {
                    title = "帝后";
                }
                color = "#0d0d3d";
            } else if (level <= 128) {
                if (sex == 1) {
                    title = "圣斗士";
                } else {
                    title = "雅典娜";
                }
                color = "#842abf";
            } else if (level <= 135) {
                if (sex == 1) {
                    title = "仙君";
                } else {
                    title = "仙女";
                }
                color = "#893315";
            } else if (level <= 143) {
                if (sex == 1) {
                    title = "上神";
                } else {
                    title = "上仙";
                }
                color = "#156462";
            } else {
                if (sex == 1) {
                    title = "先知";
                } else {
                    title = "灵女";
                }
                color = "#133a74";
            }
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(color)) {
                tv_level_title.setVisibility(View.GONE);
            } else {
                tv_level_title_text.setText(title);
                tv_level_title_text.setTextColor(Color.parseColor(color));
                tv_level_title.setVisibility(View.VISIBLE);
            }
        } else {
            tv_level_title.setVisibility(View.GONE);
        }
    }


    /**
     * Maps the level to one of eight backgrounds in 16-wide ranges from 16 to 127, with the last
     * range stretching to 150, so 70 gets bg_user_rank_64_79. Levels below 16 or above 150 leave
     * the current background unchanged, so a reused view keeps its old one.
     */
    public static void setUserRankBackground(View user_rank, int user_consume_level) {
        if (user_consume_level >= 16 && user_consume_level <= 31) {
            user_rank.setBackgroundResource(R.drawable.bg_user_rank_16_31);
        } else if (user_consume_level >= 32 && user_consume_level <= 47) {
            user_rank.setBackgroundResource(R.drawable.bg_user_rank_32_47);
        } else if (user_consume_level >= 48 && user_consume_level <= 63) {
            user_rank.setBackgroundResource(R.drawable.bg_user_rank_48_63);
        } else if (user_consume_level >= 64 && user_consume_level <= 79) {
            user_rank.setBackgroundResource(R.drawable.bg_user_rank_64_79);
        } else if (user_consume_level >= 80 && user_consume_level <= 95) {
            user_rank.setBackgroundResource(R.drawable.bg_user_rank_80_95);
        } else if (user_consume_level >= 96 && user_consume_level <= 111) {
            user_rank.setBackgroundResource(R.drawable.bg_user_rank_96_111);
        } else if (user_consume_level >= 112 && user_consume_level <= 127) {
            user_rank.setBackgroundResource(R.drawable.bg_user_rank_112_127);
        } else if (user_consume_level >= 128 && user_consume_level <= 150) {
            user_rank.setBackgroundResource(R.drawable.bg_user_rank_128_150);
        }
    }

    /**
     * Each link in text is marked by a pair of '#' characters, and the JSON hyperlinks array holds
     * one entry per pair, in order. An empty option string shows the text as is. Invalid JSON, or
     * more entries than '#' pairs, throws inside the try, and the catch falls back to the raw text
     * with its '#' marks still in it.
     */
    public static void setHyperlinkText(Activity context, TextView textView, String text,
                                        String option_string_string) {
        if (TextUtils.isEmpty(option_string_string)) {
            textView.setText(text);
            return;
        }
        try {
            JSONObject option_string = new JSONObject(option_string_string);
            JSONArray hyperlinks = option_string.getJSONArray("hyperlinks");
            // The displayed string drops every '#', so span offsets must be computed against that
            // stripped text and not the original.
            final SpannableString sb = new SpannableString(text.replace("#", ""));
            int start = 0;
            int end = 0;
            String temp = new String(text);

            // 每个链接以一对 # 包围，逐对去掉 # 后计算其在结果文本中的位置
            for (int i = 0, length = hyperlinks.length(); i < length; i++) {
                // temp already has the earlier pairs removed, so indices found in it match the
                // stripped text. Trace for "a#bc#d#ef#": pass 0 finds start 1, removes the first
                // '#' and finds end 3, which spans "bc". temp becomes "abcd#ef#", and pass 1 gives
                // start 4 and end 6, which spans "ef" in "abcdef".
                start = temp.indexOf("#", end);
                // end is searched after removing only the opening '#', so it is already the
                // exclusive end in stripped coordinates. A missing closing '#' gives -1, and
                // setSpan then throws.
                end = temp.replaceFirst("#", "").indexOf("#", start + 1);
                temp = temp.replaceFirst("#", "").replaceFirst("#", "");

                // Each span captures its own JSON entry. On a tap, type 1 reads value as a user id
                // and opens that profile through AppRouter. Other types do nothing, and read
                // errors are printed.
                final JSONObject sub_option_string = hyperlinks.getJSONObject(i);
                sb.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        try {
                            int type = sub_option_string.getInt("type");
                            switch (type) {
                                case 1:
                                    long user_id = sub_option_string.getLong("value");
                                    AppRouter.openProfile(context, user_id);
                                    break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //使Text通过LinkMovementMethod可跳转
            textView.setLinkTextColor(0xff507daf);
            // setMovementMethod turns focusable, clickable and long-clickable on, so the three
            // resets below must come after it to take effect.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setFocusable(false);
            textView.setClickable(false);
            textView.setLongClickable(false);
            textView.setText(sb);
        } catch (Exception e) {
            e.printStackTrace();
            textView.setText(text);
        }
    }

    /**
     * Handles three cases: empty input hides the view, text wrapped in braces is parsed as JSON
     * with content and type, and anything else is shown verbatim and made visible. Only the first
     * '#' pair in content becomes a span.
     */
    public static void setJsonLinkText(Activity context, TextView textView, String json_link_text) {
        if (TextUtils.isEmpty(json_link_text)) {
            textView.setVisibility(View.GONE);
        } else if (json_link_text.startsWith("{") && json_link_text.endsWith("}")) {
            try {
                JSONObject json = new JSONObject(json_link_text);

                final String content = json.getString("content");
                final int type = json.getInt("type");

                final SpannableString sb = new SpannableString(content.replace("#", ""));
                // Indices come from the original content. For "ab#cd#e", start is 2 and the second
                // '#' is at 5, so end is 5 - 1 = 4, which covers "cd" in "abcde". Content without
                // any '#' gives start -1, so setSpan throws and the catch hides the view, as it
                // also does for missing keys.
                int start = content.indexOf("#");
                int end = content.indexOf("#", start + 1) - 1;
                sb.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        try {
                            switch (type) {
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint tp) {
                        // Draws the span in the TextView's link colour, set below to 0xff5296d0,
                        // without the default underline.
                        tp.setColor(tp.linkColor);
                        tp.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //使Text通过LinkMovementMethod可跳转
                textView.setLinkTextColor(0xff5296d0);
                // Same ordering as in setHyperlinkText: the flag resets must follow
                // setMovementMethod.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setFocusable(false);
                textView.setClickable(false);
                textView.setLongClickable(false);
                textView.setText(sb);
                textView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                textView.setVisibility(View.GONE);
            }
        } else {
            textView.setText(json_link_text);
            textView.setVisibility(View.VISIBLE);
        }
    }


    public static void setSexBackground(int sex, View sex_bg) {
        // A sex of 1 picks the male drawable; every other value, 0 included, picks the female one.
        sex_bg.setBackgroundResource(sex == 1 ? R.drawable.ic_sex_m : R.drawable.ic_sex_f);
    }

    public static void setOnlineBackground(int user_sex, View online) {
        // Uses the same sex test as setSexBackground to choose between the two online indicators.
        online.setBackgroundResource(user_sex == 1 ? R.drawable.ic_online_boy : R.drawable.ic_online_gile);
    }

    public static void setAgeText(String user_birthday, int user_sex,
                                  TextView age) {
        // The age is shown only when it is positive, coloured sex_m for sex 1 and sex_f otherwise.
        // Any other result hides the view.
        int age_value = AppRouter.getAgeFromBirthday(user_birthday);
        if (age_value > 0) {
            age.setText(Integer.toString(age_value));
            age.setTextColor(age.getResources().getColor(user_sex == 1 ? R.color.sex_m : R.color.sex_f));
            age.setVisibility(View.VISIBLE);
        } else {
            age.setVisibility(View.GONE);
        }
    }

}
