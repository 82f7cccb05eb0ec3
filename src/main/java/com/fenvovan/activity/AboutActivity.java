/*
 * About screen. It registers with the application for bulk exit, builds an HTML page from the app
 * name and the package version, and renders it in a WebView with a progress bar that shows only
 * while the page loads.
 */
package com.fenvovan.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovan.BaseActivity;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.R;

/**
 * 关于我们：本地网页，显示应用名称与版本
 */
public class AboutActivity extends BaseActivity {
	private TextView topbar_tv_title;
	private ImageView topbar_tv_back;
	private WebView webview;
	private ProgressBar pb;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_about);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
		webview = (WebView) findViewById(R.id.webview);
		pb = (ProgressBar) findViewById(R.id.pb);
	}

	@Override
	protected void setListener() {
		topbar_tv_back.setOnClickListener(this);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress);
				// The bar hides once progress reaches 100, so it is visible only for values 0 to
				// 99.
				pb.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	protected void processLogic() {
		topbar_tv_title.setText("关于我们");
		topbar_tv_back.setVisibility(View.VISIBLE);
		String version;
		try {
			// versionName is read from this package's own manifest. If the lookup throws, a
			// fallback label is used and the page is still built.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "未知版本号";
		}
		String html = "<html><body style=\"text-align:center;color:#333333\"><h2>"
				+ getString(R.string.app_name) + "</h2><p>版本 " + version
				+ "</p><p>认识附近的人，打招呼、私聊、找密友，送礼物、讲笑话、听音乐。</p></body></html>";
		// With a null base URL and inline data, no network request is made; the utf-8 encoding is
		// needed for the Chinese text.
		webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_tv_back:
			finish();
			break;
		}
	}
}
