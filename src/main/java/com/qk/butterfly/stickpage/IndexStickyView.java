/*
 * Builds a RelativeLayout in code that stacks an XRecyclerView, a pinned section header, a side
 * index bar and a centered floating letter. setAdapter must run before any scrolling: it creates
 * the pinned header from the adapter, inserts it just below the side bar in child order, gives the
 * bar its index entries, and makes this view the observer of ObservableHolder after clearing the
 * others. On each scroll, the first visible item picks the bar's highlighted index and the
 * header's text, and a following group-title row pushes the header upward. Touching the bar
 * scrolls to that section's first position. An observer update replaces the bar's entries and
 * returns the list to the top.
 */
package com.qk.butterfly.stickpage;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.main.adapter.recyclerview.XRecyclerView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.IndexEntry;
import unnamed.IndexStickyAdapter;
import unnamed.ObservableHolder;

/**
 * 带索引并且固定置顶item的RecyclerView
 */
public class IndexStickyView extends RelativeLayout implements XRecyclerView.Callback, SideBar.OnIndexTouchListener, Observer {
    /**
     * Shared by the list, the scroll listener and the side bar touch handler, so scrolling and
     * index jumps act on the same positions.
     */
    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private TextView floatingLetterView;
    private IndexStickyAdapter adapter;
    private SideBar sideBar;
    /**
     * Text last bound into the pinned header; set to null when the header is hidden, which also
     * turns off the push-up offset in onScrolled.
     */
    private String currentSection;
    private int sideBarWidth;
    private RecyclerView.ViewHolder stickyHeader; // 最上面的title
    /**
     * Dereferenced without a check in notifyAttached, so it must be set through setListener before
     * the XRecyclerView calls back.
     */
    public RecyclerAttachListener listener;

    public IndexStickyView(Context context) {
        this(context, null);
    }

    public IndexStickyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexStickyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The init order fixes the drawing order: list at the bottom, side bar above it, floating
        // letter on top.
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initRecyclerView(context);
        initSideBar(context, attrs);
        initFloatingView(context);
    }

    /**
     * 初始化 索引sidebar
     */
    private void initSideBar(Context context, AttributeSet attrs) {
        // Default bar width of 24dp, converted to pixels.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        sideBar = new SideBar(context);
        sideBar.setOnIndexTouchListener(this);
        sideBarWidth = width;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndexStickyView);
            sideBar.applyAttributes(a);
            // A styled dimension overrides the width; when it is absent, the 24dp default stays.
            sideBarWidth = a.getDimensionPixelSize(6, width);
            a.recycle();
        }
        // The bar is pinned to the end edge and centered vertically, and its height wraps its
        // content.
        LayoutParams lp = new LayoutParams(sideBarWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(sideBar, lp);
        sideBar.setVisibility(GONE);
    }

    /**
     * 初始化 RecyclerView
     */
    private void initRecyclerView(Context context) {
        layoutManager = new LinearLayoutManager(context);
        recyclerView = new XRecyclerView(context);
        recyclerView.setVerticalScrollBarEnabled(false);//取消滚动条
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setCallback(this);
        // Pull-to-refresh is on and load-more is off, so only the top of the list triggers
        // XRecyclerView's loading.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.addOnScrollListener(new StickyScrollListener());
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(recyclerView, lp);
    }

    /**
     * 初始化中间悬浮的字母
     */
    private void initFloatingView(Context context) {
        // The 18sp size is converted to pixels once and then applied with COMPLEX_UNIT_PX, so it
        // is not scaled a second time.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        int floatingLetterWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75,
                getResources().getDisplayMetrics());
        floatingLetterView = new TextView(context);
        floatingLetterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        floatingLetterView.setTextColor(0xFFFFFFFF);
        floatingLetterView.setGravity(Gravity.CENTER);
        floatingLetterView.setBackgroundResource(R.drawable.shape_blue_round5);
        floatingLetterView.setVisibility(GONE);
        // The letter box is a 75dp square centered in the view.
        LayoutParams lp = new LayoutParams(floatingLetterWidth, floatingLetterWidth);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(floatingLetterView, lp);
    }

    @Override
    public void notifyAttached() {
        // Hands the inner list to the outside listener once XRecyclerView reports that it is
        // attached.
        listener.attachRecycler(recyclerView);
    }


    @Override
    public void onRefreshComplete() {
    }

    /**
     * 触发粘性标题改变
     */
    private void bindStickyHeader(String section, int position) {
        currentSection = section;
        // The adapter fills the header holder for this position; the same holder is rebound on
        // every scroll frame.
        adapter.onBindStickyHeader(stickyHeader, position, currentSection);
    }

    /**
     * 触发索引Sidebar触摸事件
     */
    @Override
    public void onSideBarTouch(View v, MotionEvent event, int sideBarIndex) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                onSectionChanged(sideBar.getIndexText(sideBarIndex));
                // The jump only happens when the touched index differs from the one the scroll
                // listener last highlighted, so a MOVE within the same letter does not rescroll.
                if (sideBarIndex != sideBar.getCurrentIndex()) {
                    // Index 0 goes to position 0 so header views added through addHeaderView also
                    // show; other indexes put the section's first row at the top with no offset.
                    if (sideBarIndex == 0) {
                        layoutManager.scrollToPosition(0);
                    } else {
                        int position = getSectionPosition(sideBarIndex);
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //隐藏中间浮动的字母
                hideFloatingLetter();
                break;
        }
    }

    private void onSectionChanged(String section) {
    }

    /**
     * Maps a bar index to its letter text and then asks the adapter for that letter's list
     * position.
     */
    private int getSectionPosition(int sectionIndex) {
        String s = sideBar.getIndexText(sectionIndex);
        int position = adapter.getPositionForSection(s);
        return position;
    }

    public void setAdapter(IndexStickyAdapter adapter) {
        this.adapter = adapter;
        // The header is created before the list gets the adapter, so it exists before the first
        // onScrolled can reach it.
        setupStickyHeader();
        sideBar.setIndexEntries(adapter.getIndexEntries());
        recyclerView.setAdapter(adapter);
        //观察者
        ObservableHolder.getInstance().clearObservers();
        ObservableHolder.getInstance().addObserver(this);
    }

    /**
     * 添加其他头布局
     */
    public void addHeaderView(View view) {
        recyclerView.addHeaderView(view);
    }


    private void setupStickyHeader() {
        // The header is created only once; a later setAdapter keeps the holder created by the
        // first adapter.
        if (stickyHeader == null) {
            stickyHeader = adapter.onCreateStickyHeader(recyclerView);
            // INVISIBLE rather than GONE keeps its measured height, which the push-up offset in
            // onScrolled compares against.
            stickyHeader.itemView.setVisibility(INVISIBLE);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Inserting at the side bar's index places the header above the list but under the bar
            // and the floating letter; the bar is always a child after init, so the loop finds it.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) == sideBar) {//add before sidebar
                    addView(stickyHeader.itemView, i, lp);
                    break;
                }
            }
        }
    }

    public void hideFloatingLetter() {
        // The view is hidden 100 ms after the finger lifts, and nothing is posted when it is
        // already GONE.
        if (floatingLetterView.getVisibility() != View.GONE) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    floatingLetterView.setVisibility(GONE);
                }
            }, 100);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // A null argument is ignored; any other argument is cast to List<IndexEntry> without a
        // check.
        if (arg == null) {
            return;
        }
        List<IndexEntry> indexEntries = (List<IndexEntry>) arg;

        //刷新sideBar
        sideBar.setIndexEntries(indexEntries);
        //列表滚动到顶部
        layoutManager.scrollToPosition(0);
    }

    /**
     * 滑动监听
     */
    class StickyScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // Skips frames with no visible item (position -1) or a position past the adapter's
            // count.
            if (findFirstVisibleItemPosition >= 0 && findFirstVisibleItemPosition < adapter.getItemCount()) {
                IndexEntry indexEntry = adapter.getIndexEntry(findFirstVisibleItemPosition);
                //设置索引
                sideBar.setCurrentIndex(sideBar.getIndexOf(indexEntry.getLetter()));
                // The header is hidden only when the entry has no display name and the header is
                // currently visible; every other case, including an empty name while the header is
                // already hidden, goes through bindStickyHeader.
                if (TextUtils.isEmpty(indexEntry.getDisplayName())
                        && stickyHeader.itemView.getVisibility() == VISIBLE) {
                    currentSection = null;
                    stickyHeader.itemView.setVisibility(INVISIBLE);
                } else {
                    bindStickyHeader(indexEntry.getDisplayName(), findFirstVisibleItemPosition);
                }
                // The last row has no next row, so the push-up check stops here.
                if (findFirstVisibleItemPosition + 1 >= adapter.getItemCount()) {
                    return;
                }

                //下一项为分组标题
                if (adapter.getIndexEntry(findFirstVisibleItemPosition + 1).getItemType() == 2000000) {
                    View iv = layoutManager.findViewByPosition(findFirstVisibleItemPosition + 1);
                    if (iv != null && stickyHeader.itemView != null && iv.getTop() <= stickyHeader.itemView.getHeight() && currentSection != null) {
                        stickyHeader.itemView.setTranslationY(iv.getTop() - stickyHeader.itemView.getHeight());
                    } else if (stickyHeader.itemView.getTranslationY() != 0) {
                        stickyHeader.itemView.setTranslationY(0);
                    }
                } else {
                    // The offset is reset only when it is nonzero, which avoids redundant property
                    // sets on every frame.
                    if (stickyHeader.itemView.getTranslationY() != 0) {
                        stickyHeader.itemView.setTranslationY(0);
                    }
                }
            }
        }
    }
        public void setListener(RecyclerAttachListener listener){
           this.listener = listener;
    }
    public interface RecyclerAttachListener{
         void attachRecycler(XRecyclerView recyclerView);
    }
}
