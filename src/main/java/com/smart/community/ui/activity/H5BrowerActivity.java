/*
 * Opens a web URL passed by intent extra inside a WebView. The title comes from the extra or, when
 * none was given, from the loaded page. The static open methods pack the extras, onCreate reads
 * them, and initViews sets up the WebView with its chrome and navigation clients before loading
 * the URL. Links to a mall host, pay scheme URLs and tel: links are intercepted in the navigation
 * client, and pages under the app's own web host get the login token through JavaScript once
 * loaded. The header back button and the hardware back key both run through goBack, which skips
 * marked history entries and closes the screen when nothing is left.
 */
package com.smart.community.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.smart.community.R;
import com.smart.community.base.XUtilsBaseActivity;
import com.smart.community.data.UserData;
import com.smart.community.utils.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 用来显示H5页
 */
@ContentView(R.layout.activity_h5_brower)
public class H5BrowerActivity extends XUtilsBaseActivity {

    /**
     * Both are read from the extras in initViews; titleStr stays null when open was called with an
     * empty title, which lets the page's own title be shown instead.
     */
    private String mWebViewUrl;
    private String titleStr;

    @ViewInject(R.id.header_left_close_rl)
    private RelativeLayout header_left_close_rl;

    @ViewInject(R.id.webview)
    private WebView mWebview;

    @ViewInject(R.id.wv_pg)
    private ProgressBar wv_pg;

    public static void open(Context context, String webUrl, String title) {
        // Shorthand that keeps both the login check and the permission check switched on.
        open(context, webUrl, title, true, true);
    }

    public static void open(Context context, String webUrl, String title, boolean checkLoginFlag, boolean checkPermissionFlag) {
        Intent intent = new Intent();
        intent.setClass(context, H5BrowerActivity.class);
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("checkLoginFlag", checkLoginFlag);
        intent.putExtra("checkPermissionFlag", checkPermissionFlag);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        // NEW_TASK lets a non-activity context start this screen; CLEAR_TOP removes any activities
        // stacked above an existing instance of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //判断是否需要权限验证
        try {
            // The flags are assigned before super.onCreate is called and fall back to true when
            // absent; a missing extras bundle throws here and is only logged, leaving the fields
            // unchanged.
            checkLoginFlag = getIntent().getExtras().getBoolean("checkLoginFlag", true);
            checkPermissionFlag = getIntent().getExtras().getBoolean("checkPermissionFlag", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorStatusBarDefault), 0, true);

        initViews();
    }

    private void initViews() {
        if (getIntent() != null) {
            // The title is null when open skipped it, so the page title takes over later in
            // onReceivedTitle.
            mWebViewUrl = (String) getIntent().getExtras().get("webUrl");
            titleStr = (String) getIntent().getExtras().get("title");
        }

        if (!TextUtils.isEmpty(titleStr)) {
            setTitle(titleStr);
        }

        WebSettings webSettings = mWebview.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        //页面适配
        webSettings.setUseWideViewPort(false);
        // Java script enabled
        webSettings.setJavaScriptEnabled(true);
        //缓存控制
        webSettings.setCacheMode(-1);
        webSettings.setTextZoom(100);
        // Mixed content mode exists from API 21 on; compatibility mode lets an HTTPS page load
        // some HTTP resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title is used only when no title came in through the intent, so an
                // explicit title is never overwritten.
                if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(titleStr)) {
                    setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once loading reaches 100 and shown with the current percentage
                // for any lower value.
                if (newProgress == 100) {
                    wv_pg.setVisibility(View.GONE);
                    // Only pages under the app's own web host get the login token, passed by
                    // calling the page's getToken function; this runs whenever progress reports
                    // 100 for such a page.
                    if (view.getUrl().startsWith("https://app-web.community.example/")) {
                        // 把登录token传给页面
                        view.loadUrl("javascript:getToken('" + UserData.getInstance().getLoginInfo().token + "')");
                    }

                } else {
                    wv_pg.setVisibility(View.VISIBLE);
                    wv_pg.setProgress(newProgress);
                }
            }
        });

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //商城链接带上当前页面作为Referer再请求一次
                String referer = view.getUrl();
                // Mall links are loaded again by hand with the current page as Referer header, and
                // returning true stops the WebView from loading them itself; when the current URL
                // is blank the link falls through to the checks below.
                if (!StringUtils.isTrimEmpty(referer) && url.startsWith("http://partner.mall.example/mall")) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", referer);
                    view.loadUrl(url, extraHeaders);
                    return true;
                }

                // Pay scheme URLs are not loaded in the WebView but handed to whatever app handles
                // them through an ACTION_VIEW intent.
                if (url != null && url.startsWith("weixin://wap/pay")) {
                    ThreadUtils.runOnUiThread(() -> {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    });
                    return true;
                }

                //拨打电话
                if (url != null && url.startsWith("tel:")) {
                    // tel: links open an app that can dial the number; when no app handles the
                    // intent the exception is only logged and the link still counts as handled.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Any other URL is left to the WebView to load normally.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The close button, which finishes the activity at once, is shown only while there
                // is history to go back through.
                if (view.canGoBack()) {
                    header_left_close_rl.setVisibility(View.VISIBLE);
                } else {
                    header_left_close_rl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }
        });
        mWebview.loadUrl(mWebViewUrl);

        // The header back button and the hardware back key share goBack, so both skip the same
        // history entries.
        this.setBackListener(v -> goBack(mWebview));

        header_left_close_rl.setOnClickListener(view -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁Webview
        mWebview.loadUrl("about:blank");
        mWebview.stopLoading();
        // pauseTimers in onPause applies to every WebView in the process, so timers are resumed
        // here before this one is destroyed.
        mWebview.resumeTimers();
        mWebview.setWebChromeClient(null);
        mWebview.setWebViewClient(null);
        mWebview.destroy();
        mWebview = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebview.onResume();
        mWebview.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers pauses JavaScript timers for all WebViews in the process; onResume undoes
        // it.
        mWebview.pauseTimers();
        // When the activity is finishing, the page is swapped for a blank one so it stops running
        // before onDestroy.
        if (isFinishing()) {
            mWebview.loadUrl("about:blank");
        }

    }

    /**
     * 后退时跳过以下浏览历史：
     * 当前页之前链接包含isReplaced=1的页面，
     * 链接包含isGoBack=1或以data:text/html开头的页面。
     * 没有可以后退的页面时关闭当前界面。
     *
     * @param webView
     */
    private void goBack(WebView webView) {
        if (webView == null) {
            return;
        }
        WebBackForwardList backForwardlist = webView.copyBackForwardList();

        // Without a history copy, it falls back to a plain one-step goBack.
        if (backForwardlist == null) {
            webView.goBack();
            return;
        }

        int currentIndex = backForwardlist.getCurrentIndex();
        WebHistoryItem item = backForwardlist.getItemAtIndex(currentIndex);

        // index is the candidate entry to land on, starting one before the current page.
        int index = currentIndex - 1;

        // While the examined entry's URL has isReplaced=1, the search moves one step further back,
        // starting with the current page. Example: for history [A, B, C?isReplaced=1] at current
        // index 2, C matches, B is examined and index becomes 0, so the final step lands on A
        // rather than B.
        while (item != null && !StringUtils.isTrimEmpty(item.getUrl()) && item.getUrl().contains("isReplaced=1")) {
            item = backForwardlist.getItemAtIndex(index);
            index--;
        }

        // Entries marked isGoBack=1 or holding inline data:text/html content are passed over one
        // by one, and a blank or null URL stops the search at that entry. A passed-over entry at
        // index 0 means no page is left, so the activity finishes.
        while (index >= 0) {
            String url = null;
            if (backForwardlist.getItemAtIndex(index) != null) {
                url = backForwardlist.getItemAtIndex(index).getUrl();
            }

            if (!StringUtils.isTrimEmpty(url)
                    && (url.contains("isGoBack=1") || url.startsWith("data:text/html"))) {

                if (index == 0) {
                    H5BrowerActivity.this.finish();
                    return;
                }

            } else {
                break;
            }

            index--;
        }

        // An index below zero means there was no earlier entry; for example, current index 0 gives
        // index -1, so the screen closes instead of going back.
        if (index < 0) {
            H5BrowerActivity.this.finish();
            return;
        }

        // The step count is negative: going from current index 3 to index 1 gives -2.
        webView.goBackOrForward(-currentIndex + index);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; the screen is left only through finish inside goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack(mWebview);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



}
