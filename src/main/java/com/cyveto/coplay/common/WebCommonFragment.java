/*
 * Shows a web page in a JavaScript bridge WebView and connects page scripts to app features. The
 * WebViewItem, or a plain "url" argument, comes from the fragment arguments; onCreateView
 * configures the WebView and its clients, then onViewCreated registers the login, share and jumpTo
 * bridge handlers before loading the URL. Page progress drives a progress bar and page titles go
 * to a TitleListener. A login event arriving on EventBus re-syncs cookies and passes the stored
 * user token to the page through its loginCallback handler. Wechat and Alipay links are handed to
 * other apps instead of being loaded.
 */
package com.cyveto.coplay.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cyveto.coplay.R;
import com.cyveto.coplay.common.callback.NetCallbacks;
import com.cyveto.coplay.helper.WebBridge;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.share.ShareDialog;
import com.cyveto.coplay.share.ShareHelper;
import com.cyveto.coplay.web.WebViewItem;
import com.cyveto.sports.common.base.BaseFragment;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.NetworkUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class WebCommonFragment extends BaseFragment implements View.OnClickListener, IHandlerMessage {


    protected static final String TAG = WebCommonFragment.class.getSimpleName();
    /**
     * 分享对话框
     */
    private ShareDialog shareDialog;



    protected BridgeWebView webView;

    /**
     * Filled from the arguments in onViewCreated only while still null, so an item already
     * assigned is kept.
     */
    protected WebViewItem item;

    protected ProgressBar progressBar;

    protected LinearLayout webContainer;

    protected FragmentListener listener;
    protected Handler handler;

    protected String url;

    /**
     * Stores the item under "webview_item", the key onViewCreated reads back.
     */
    public static WebCommonFragment newInstance(WebViewItem item) {
        WebCommonFragment fragment = new WebCommonFragment();
        Bundle args = new Bundle();
        args.putSerializable("webview_item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler<>(this);
        // Paired with the unregister in onDestroy, so events are received from creation to
        // destruction, not only while the view exists.
        EventBus.getDefault().register(this);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_web_bridge, container, false);
        webView = (BridgeWebView) rootView.findViewById(R.id.common_webview);
        webContainer = (LinearLayout) rootView.findViewById(R.id.ll_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_loading);


        // 同步Cookies
        WebBridge.syncCookies(getActivity(), LoginHelper.isLoggedIn());

        // JavaScript must run for the page to call the login, share and jumpTo handlers registered
        // in onViewCreated.
        WebSettings settings = webView.getSettings();
        /**
         *  允许执行Javascript脚本
         *  设置JavaScript是否可以执行，默认不允许执行
         */
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);

        // 设置可以支持缩放
        settings.setSupportZoom(true);
        // 设置是否出现缩放工具
        settings.setBuiltInZoomControls(false);
        // 设置可在大视野范围内上下左右拖动，即可任意看网页的内容
        settings.setUseWideViewPort(true);
        // 设置默认加载的可视范围是大视野范围
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 是否根据ViewPort来缩放网页，默认false
        settings.setLoadWithOverviewMode(true);

        //Set Client
        webView.setWebViewClient(new WebClient(webView));

        //Set Chrome Client
        webView.setWebChromeClient(new WebChromeClient() {

            // At 100 the bar hides; any lower value shows it again if hidden and sets it, so a new
            // navigation after a finished load brings the bar back, e.g. 40 shows it at 40, then
            // 100 hides it.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Titles reported before a listener is set are dropped.
                if (titleListener != null) {
                    titleListener.onTitle(title);
                }
            }
        });


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Fallback for bridge messages that name no registered handler.
        webView.setDefaultHandler(new DefaultHandler());

        // Payload and callback are unused; the page hears about the login later through
        // onMessageEvent's loginCallback call.
        webView.registerHandler("login", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction function) {
                LoginActivity.start(getActivity());
            }
        });

        // Payload is unused; the dialog always shares the fixed content from ShareClickListener,
        // not anything from the page.
        webView.registerHandler("share", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction function) {
                //点击分享按钮，弹出分享面板
                showShareDialog();
            }
        });

        // Empty payloads are skipped, and bad JSON only prints a stack trace, so the page gets no
        // reply either way.
        webView.registerHandler("jumpTo", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction function) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        WebBridge.dispatchJsonAction(WebCommonFragment.this, s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // The item's URL replaces url only when the item exists; if url is still empty, a bare
        // "url" string argument is tried, so callers may pass either.
        if (item == null) {
            item = (WebViewItem) getArguments().getSerializable("webview_item");
            url = item != null ? item.getUrl() : url;
        }
        if (TextUtils.isEmpty(url)) {
            url = getArguments().getString("url");
        }

        // 加载网页内容
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // When the network check fails nothing is loaded, and this method makes no later
            // attempt.
            webView.loadUrl(url);
        }


    }

    /**
     * Delivered on the main thread because it calls into the WebView. Cookies are re-synced with
     * the current login state first, then the stored user_token goes to the page's loginCallback,
     * whose reply is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetCallbacks.BoolHolder event) {
        WebBridge.syncCookies(getActivity(), LoginHelper.isLoggedIn());
        String user_token = LoginHelper.getLoginValue("user_token");
        webView.callHandler("loginCallback", user_token, new CallBackFunction() {
            @Override
            public void onCallBack(String s) {
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }

    }

    @Override
    public void onDestroy() {
        //注销EventBus
        EventBus.getDefault().unregister(this);
        // Null when no view was ever created; child views are removed before the WebView is
        // destroyed.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * WebActivity sets it before adding the fragment; read on each onReceivedTitle.
     */
    TitleListener titleListener;

    public final void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public interface TitleListener {
        void onTitle(String title);
    }

    private final class WebClient extends BridgeWebViewClient {

        public WebClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Log.e(TAG,"web url="+url);
            if (url.startsWith("weixin://") //微信
                    || url.startsWith("alipays://") //支付宝
                    ) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "no activity for url=" + url);
                }
            } else if (!super.shouldOverrideUrlLoading(view, request)) {

                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (listener != null) {
                FragmentListener fragmentListener = listener;
            }

        }

    }

    public interface FragmentListener {
    }

    @Override
    public void handlerCallback(Message msg) {


    }

    /**
     * 点击分享按钮时弹出分享页面
     */
    public final void showShareDialog() {
        // Built once and reused, so later calls show the same dialog with the same listener.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity(), new ShareClickListener());
        }
        shareDialog.show();
    }

    /**
     * Each dialog button maps to one ShareSDK platform, and all of them send the same title, text,
     * link and image with an empty last argument. Any other button shares nothing, yet the dialog
     * is still dismissed.
     */
    private class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String title = getString(R.string.sharetitle);
            String text = getString(R.string.share_conent);
            String titleUrl = "https://download.example/main/download/index.html";
            String imagePath = "http://image.example/c9ff8347c82f6da7768db3aff8d2a370";


            //分享
            switch (v.getId()) {
                case R.id.wechat_friend_circle_btn:
                    ShareHelper.share(getActivity(), title, text, titleUrl, imagePath, WechatMoments.NAME, "");
                    break;
                case R.id.wechat_friend_btn:
                    ShareHelper.share(getActivity(), title, text, titleUrl, imagePath, Wechat.NAME, "");
                    break;
                case R.id.qq_friends_btn:
                    ShareHelper.share(getActivity(), title, text, titleUrl, imagePath, QQ.NAME, "");
                    break;
                case R.id.qq_zone_btn:
                    ShareHelper.share(getActivity(), title, text, titleUrl, imagePath, QZone.NAME, "");
                    break;
                case R.id.sina_weibo_btn:
                    ShareHelper.share(getActivity(), title, text, titleUrl, imagePath, SinaWeibo.NAME, "");
                    break;
            }
            //关闭对话框
            shareDialog.dismiss();
        }
    }


}
