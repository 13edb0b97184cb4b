/*
 * Feeds the input-guide list. updateData stores the latest keyword and up to MAX_GUIDE_ITEM_COUNT
 * questions, and getView shows each question in a recycled row. When both the question and the
 * keyword are non-empty, the text is colored with SPAN_COLOR where the keyword matches. Matching
 * is either by the whole keyword (exact mode) or one character at a time (inexact mode, the
 * setting in use since MATCH_EXACTLY is false). Each highlight covers only the first occurrence
 * found by indexOf.
 */
package cn.xiaoneng.inputguide;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.xiaoneng.network.utils.NLogger.NLogger;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入引导适配器
 */
public class InputGuideAdapter extends BaseAdapter {

    /**
     * 最大显示项
     */
    private final int mMaxItemCount = InputGuideContract.InputGuidePresenter.MAX_GUIDE_ITEM_COUNT;

    /**
     * 最新的关键字
     */
    private String mLastKeyword;

    /**
     * 是否替换颜色
     */
    private final boolean mNeedSpan = InputGuideContract.InputGuidePresenter.NEED_SPAN_KEYWORD;

    /**
     * 是否精确匹配
     * 精确：每次仅替换整个关键字；非精确：把关键字拆分成每个字再分别替换
     */
    private final boolean mMatchExactly = InputGuideContract.InputGuidePresenter.MATCH_EXACTLY;

    /**
     * 颜色
     */
    private final int mSpanColor = InputGuideContract.InputGuidePresenter.SPAN_COLOR;

    /**
     * 问题列表
     */
    private final List<String> mData = new ArrayList<>();

    /**
     * 更新布局
     *
     * @param lastKeyword
     * @param questions
     */
    public void updateData(String lastKeyword, List<String> questions) {
        // The keyword is stored before notifyDataSetChanged so the rows redrawn next are
        // highlighted against the new keyword.
        mLastKeyword = lastKeyword;
        mData.clear();
        // The clipped list may be a subList view of the caller's list. addAll copies its elements
        // into mData, so later changes to the caller's list do not reach the adapter.
        mData.addAll(clipListByMaxItemCount(questions));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Rows are recycled: a new view is inflated only when none is passed in, and its TextView
        // is cached in the tag for reuse.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.nt_item_input_guide, null);
            holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.tv_input_guide);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        fillItemContent(holder.tv, getItem(position));

        return convertView;
    }


    /**
     * 裁剪 List
     *
     * @param originList
     * @return
     */
    private List<String> clipListByMaxItemCount(List<String> originList) {
        if (originList == null) {
            return new ArrayList<>();
        }
        // With MAX_GUIDE_ITEM_COUNT of 3, a list of 5 questions is cut to its first 3. A list of 3
        // or fewer is returned as is, and null becomes an empty list.
        if (originList.size() <= mMaxItemCount) {
            return originList;
        }
        return originList.subList(0, mMaxItemCount);
    }


    private void fillItemContent(TextView tv, String content) {
        if (tv == null) {
            return;
        }
        // A row without content, or with no keyword to match, is shown as plain text.
        if (!checkNeedSpan(content)) {
            tv.setText(content);
            return;
        }
        if (matchExactly()) {
            tv.setText(setSpanExactly(content));
        } else {
            tv.setText(setSpanInexactly(content));
        }
    }

    /**
     * 是否需要分割关键字
     *
     * @param content
     * @return
     */
    private boolean checkNeedSpan(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (TextUtils.isEmpty(mLastKeyword)) {
            return false;
        }
        return true;
    }


    /**
     * 精确匹配
     *
     * @param content
     * @return
     */
    private SpannableString setSpanExactly(String content) {
        return setSpan(mLastKeyword, content, null);
    }

    /**
     * 非精确匹配（逐字替换）
     *
     * @param content
     * @return
     */
    private SpannableString setSpanInexactly(String content) {
        SpannableString spannableString = null;
        // Each character gets its own span on the same SpannableString, which is created on the
        // first pass. For example, keyword "在不" and content "在不在?" give "在" the range 0..1 and "不"
        // the range 1..2. Characters are taken as single UTF-16 units. checkNeedSpan guarantees a
        // non-empty keyword, so the result is not null here.
        for (int i = 0; i < mLastKeyword.length(); i++) {
            String template = mLastKeyword.substring(i, i + 1);
            spannableString = setSpan(template, content, spannableString);
        }
        return spannableString;
    }

    /**
     * 要替换的颜色
     *
     * @param template
     * @param content
     * @param spannableString
     * @return
     */
    private SpannableString setSpan(String template, String content, SpannableString spannableString) {

        // The first call creates the SpannableString; later calls add spans to the one passed in,
        // so highlights accumulate.
        if (spannableString == null) {
            spannableString = new SpannableString(content);
        }

        boolean contain = content.contains(template);
        NLogger.t("输入引导").e("target=" + content + ", template=" + template + ", contains = " + contain);

        if (contain) {
            // Only the first match is colored. In exact mode, keyword "在不" in "在不在?" gives start 0
            // and end 2, and the later "在" stays uncolored.
            int start = content.indexOf(template);
            int end = start + template.length();
            NLogger.t("输入引导").e("start=" + start + ", end=" + end);

            spannableString.setSpan(
                    new ForegroundColorSpan(mSpanColor),
                    start,
                    end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }


    private boolean matchExactly() {
        return mMatchExactly;
    }


    static class ViewHolder {
        TextView tv;

        ViewHolder() {

        }
    }

}
