package ex.view;

import air.pool.App;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the "url" extra; a link that is not http or https calls the app: it is kept for getArgv
 * and the page closes.
 */
public class LinkView extends Activity {
	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient(){
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url){
				// false lets the WebView load http and https itself; any other scheme is saved for
				// getArgv and the page closes.
				if(url.startsWith("http://") || url.startsWith("https://")){
					return false;
				}
				App.ins().LinkViewCall2Param = url;
				finish();
				return true;
			}
		});
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
