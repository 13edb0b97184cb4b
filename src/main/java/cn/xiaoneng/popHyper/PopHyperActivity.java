/*
 * Shows a link from a chat bubble inside a WebView panel that covers two-thirds of the screen
 * height, and closes with a slide-out animation when the close icon or the transparent area is
 * tapped. The intent extra "data" is either an http(s) address, which is loaded at once, or a JSON
 * string. For the JSON string, a pooled worker thread takes "requestUrl" out of it, and mHandler
 * hands that address back to the UI thread to load. Once a page finishes loading, its title
 * replaces the header text.
 */
package cn.xiaoneng.popHyper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.http.NtThreadPools;
import cn.xiaoneng.utils.HyperJavascript;

import com.xiaoneng.xnchatui.R;

import org.json.JSONObject;

/**
 * 气泡超链接单独做了一个activity，用来显示内容
 */
public class PopHyperActivity extends Activity implements View.OnClickListener {
    private WebView wv_content;
    private String hyperurl;
    private TextView tv_wv_title; //显示标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true); //activity外触摸关闭
        setContentView(R.layout.xn_pop_hyper_layout);
        // The window fills the screen so that the transparent ll_space area can receive the taps
        // that close the activity.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
        setData();
    }

    private void initView() {
        wv_content = findViewById(R.id.wv_content);
        tv_wv_title = findViewById(R.id.tv_wv_title);
        RelativeLayout rl_pop_hyper = findViewById(R.id.rl_pop_hyper); //气泡超链接容器
        ImageView iv_wv_close = findViewById(R.id.iv_wv_close); //关闭按钮
        iv_wv_close.setOnClickListener(this);
        int height = getResources().getDisplayMetrics().heightPixels; //获取屏幕高度
        ViewGroup.LayoutParams layoutParams = rl_pop_hyper.getLayoutParams();
        // The resize is applied only when the container sits in a LinearLayout; otherwise the
        // layout's own height is kept. On a 1920-pixel-tall screen, 1920 * 2 / 3 gives 1280.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            layoutParams.height = height * 2 / 3; //设置高度为屏幕高度的2/3
            rl_pop_hyper.setLayoutParams(layoutParams);
        }

        LinearLayout ll_space = findViewById(R.id.ll_space); //透明空白区域
        ll_space.setOnClickListener(this);
    }

    private void setData() {
        //记录发送过来的连接
        hyperurl = getIntent().getStringExtra("data");
        // With a missing or empty extra the WebView stays blank, with no settings, client or page
        // applied.
        if (TextUtils.isEmpty(hyperurl)) {
            return;
        }

        WebSettings webSettings = wv_content.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        //5.0以上才开启mixContentMode
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets an https page load some http sub-resources; this setter
            // exists only from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        wv_content.setBackgroundColor(Color.parseColor("#00000000")); //设置WebView的背景为透明色
        webSettings.setDomStorageEnabled(true);
        wv_content.setHorizontalScrollBarEnabled(false);
        wv_content.setVerticalScrollBarEnabled(false);
        // Page script reaches the HyperJavascript object under the name "lorrolor"; this depends
        // on JavaScript being enabled above.
        wv_content.addJavascriptInterface(new HyperJavascript(), "lorrolor");

        wv_content.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);//阻止子视图获取焦点
        webSettings.setBlockNetworkImage(false); //加载图片
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // Pages with no title leave the header text from the layout in place.
                if (!TextUtils.isEmpty(title)) {
                    tv_wv_title.setText(title);
                }
            }
        });
        //非http链接需要先在子线程中解析出请求地址，再回到UI线程加载
        if (hyperurl.startsWith("http:") || hyperurl.startsWith("https:")) {
            wv_content.loadUrl(hyperurl);
        } else {
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    // If the extra is not JSON, createUrl returns it unchanged, it fails the
                    // prefix check below, and nothing is loaded.
                    hyperurl = createUrl();
                    if (hyperurl.startsWith("http:") || hyperurl.startsWith("https:")) {
                        Message msg = mHandler.obtainMessage();
                        // what = 1 is the only case mHandler acts on.
                        msg.what = 1;
                        msg.obj = hyperurl;
                        mHandler.sendMessage(msg);
                    }
                }
            });
        }

    }

    /**
     * 获取超链接的url
     *
     * @return
     */
    private String createUrl() {
        try {
            JSONObject j_url = new JSONObject(hyperurl);
            hyperurl = j_url.optString("requestUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hyperurl;
    }

    /**
     * 在UI线程加载解析出的url
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String s = (String) msg.obj;
                    wv_content.loadUrl(s);
                    break;

            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        //PopHyperActivity消失的动画--没有进入的动画
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_wv_close) {
            finish();
        } else if (v.getId() == R.id.ll_space) {
            finish();
        }
    }
}
