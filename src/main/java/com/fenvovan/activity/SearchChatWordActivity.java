/*
 * Shows an online encyclopedia search for the word passed in the intent's "word" extra, inside an
 * embedded WebView with a progress view that is hidden once a page finishes loading. findViewById
 * sets the title and wires a back button that steps back through the WebView's history before
 * closing the screen. processLogic needs those views already found: it clears cache and history,
 * loads the search URL and keeps every followed link inside the same WebView.
 */
package com.fenvovan.activity;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.widget.MyLinearLayout;

public class SearchChatWordActivity extends BaseActivity{
	/**
	 * Base search address; processLogic appends the URL-encoded word, so the word "a b" ends the
	 * request in "word=a%20b".
	 */
	private  String url="http://wapbaike.baidu.com/search/?word=";
	private  WebView webView;
	private  MyLinearLayout myProgressBar;
	private TextView topbar_tv_title;
	private ImageView topbar_tv_back;
	private String word;
	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_search_chat_word);
	}

	@Override
	protected void findViewById() {
		myProgressBar = (MyLinearLayout)findViewById(R.id.myProgressBar);
		webView = (WebView)findViewById(R.id.webview);
		topbar_tv_title = (TextView)findViewById(R.id.topbar_tv_title);
		topbar_tv_title.setText("搜索");
		topbar_tv_back=(ImageView)findViewById(R.id.topbar_tv_back);
		topbar_tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// History is cleared before the first load, so on the first result page this
				// finishes the activity instead of going back.
				if (webView.canGoBack()) {
					webView.goBack();
				}else {
					finish();
				}
			}
		});
		topbar_tv_back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void processLogic() {
		word = getIntent().getStringExtra("word");
		try {
				// Clearing cache and history and turning off caching makes each visit fetch fresh
				// results; any exception here is swallowed so the page still loads.
				webView.clearCache(true);
				webView.clearHistory();
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			} catch (Exception e) {
			}
		webView.loadUrl(url + Uri.encode(word));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			//重写，当再次点击链接时不更改为系统浏览器
			 @Override  
	         public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	             // Loading the clicked URL here and returning true keeps navigation inside this
	             // WebView rather than handing it to another app.
	             view.loadUrl(url);  
	             return true;  
	         }
			// 页面加载完成
			 @Override
			public void onPageFinished(WebView view, String url) {
				 // Runs after every page load, so the progress view stays hidden once the first
				 // page has finished.
				 myProgressBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
	     // Only KEYCODE_UNKNOWN finishes here; every key, including that one, is still passed on
	     // to the superclass.
	     if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {  
	         finish();  
	     }
	        return super.onKeyDown(keyCode, event);  
	 } 


}
