/*
 * Shows a bundled HTML tips page, named by the tipsHtml intent extra, in a WebView. Back is
 * swallowed, so the close button is the only way out. onCreate reads the extra, wires the button
 * to finish and then loads the page from the app's assets with JavaScript off.
 */
package com.gallefen.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.agent.vivo.R;
import com.calretro.base.GalleFenBaseActivity;

/**
 * 加载游戏内 Tips
 */
public class WebTipsActivity extends GalleFenBaseActivity {

    private WebView webView;
    private Button closeButton;

    private String tipsHtml;

    private void loadTipsPage() {
        webView = findViewById(R.id.privacyWebView);
        webView.loadUrl("file:///android_asset/" + tipsHtml);
        //设置自适应屏幕，两者合用
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //将图片调整到适合webView的大小
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        webView.getSettings().setUseWideViewPort(true); //设置此属性，可任意比例缩放。大视图模式
        webView.getSettings().setBuiltInZoomControls(true); //显示缩放工具
        webView.getSettings().setJavaScriptEnabled(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_tips);
        tipsHtml = getIntent().getStringExtra("tipsHtml");

        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish returns to whichever activity started the tips screen.
                finish();
            }
        });
        // Runs last, after tipsHtml has been read, since the page URL is built from it.
        loadTipsPage();
    }
}
