package ex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.util.AdError;

import ex.ad.AD;
import ex.ad.AdGAD;
import ex.ad.AdGDT;
import ex.view.BootViewTest;
import ex.view.LinkView;
import ex.view.MainViewCocos;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class NativeBridgeCallsTest extends GameCase {
	static final String PKG = "air.en.ball.pool.e8.billiards.b2016.super";

	@Before public void engine(){
		Cocos2dxRenderer.isSkipRender = false;
		Cocos2dxRenderer.snapshot     = null;
	}

	static Intent next(){
		return shadowOf(App.ins()).getNextStartedActivity();
	}

	static String conf(String key){
		return ((String)App.ins().g.conf.get(key)).replace("{appVer}", "92.26");
	}

	static boolean logged(String tag, String msg){
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
	}

	@Test public void infoCalls(){
		boot();
		call(2, "trace me");
		assertTrue(logged("Patch", "trace me"));
		assertEquals("test success:hi", call(3, "hi"));
		assertEquals("", call(4));
		assertEquals("http://h/92.26/{x}", call(5, "http://h/{appVer}/{x}"));
		assertEquals("92.26", call(1000, "appVer"));
		assertEquals("", call(1000, "noSuchThing"));
		assertEquals("", call(1001));
		App.ins().getPackageManager().setInstallerPackageName(PKG, "com.android.vending");
		assertEquals("com.android.vending", call(1001));
		assertEquals("MwIjYuMHZyFWasxWai5COl5Cbv9GcuwGbhJmLuVmLylWY=IXZwV3cuYT", call(1002));
		assertTrue(call(1500).matches("\\d+\\.\\d\\d \\| \\d+\\.\\d\\d \\| \\d+\\.\\d\\d"));
	}

	@Test public void share() throws IOException{
		boot();
		File cache = App.ins().getCacheDir();
		call(1201);
		File[] shots = cache.listFiles((d, n) -> n.matches("snapshot_\\d+\\.jpg"));
		assertEquals(1, shots.length);
		assertTrue(shots[0].length() > 0);
		assertImageView(next(), shots[0].getAbsolutePath());

		call(1202);
		ClipboardManager cm = (ClipboardManager)App.ins().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(conf("appUrl"), cm.getPrimaryClip().getItemAt(0).getText().toString());

		String path = call(1301);
		assertTrue(path.endsWith(".jpg") && new File(path).length() > 0);
		assertImageView(next(), path);
	}

	static void assertImageView(Intent it, String path) throws IOException{
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("image/*", it.getType());
		assertEquals("content", it.getData().getScheme());
		assertEquals(path, it.getData().getPath());
		try(InputStream in = App.ins().getContentResolver().openInputStream(it.getData())){
			assertArrayEquals(Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
		}
	}

	@Test public void dataScreenToast(){
		MainViewCocos main = boot();
		call(1401, "best", "120");
		assertEquals("120", call(1402, "best"));
		assertEquals("", call(1402, "none"));
		call(1401, "nick", "");
		assertEquals("", call(1402, "nick"));
		call(1501, "1");
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		call(1501, "0");
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		call(400, "hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test public void reviewStoreWeb(){
		boot();
		call(700);
		assertEquals(conf("rateUrl"), next().getDataString());
		call(800);
		assertEquals(conf("appUrl"), next().getDataString());
		call(1101, "https://example.com/news");
		Intent web = next();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://example.com/news", web.getDataString());

		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(App.ins().getPackageManager()).installPackage(store);
		call(700);
		assertNull(next());
		assertTrue(logged("Patch", "review!"));
		call(800);
		assertEquals("market://details?id=" + PKG, next().getDataString());
	}

	@Test public void linkView(){
		boot();
		call(1102, "https://example.com/link");
		Intent it = next();
		assertEquals(LinkView.class.getName(), it.getComponent().getClassName());
		assertEquals("https://example.com/link", it.getStringExtra("url"));

		LinkView view = Robolectric.buildActivity(LinkView.class, it).setup().get();
		WebView web = (WebView)shadowOf(view).getContentView();
		assertEquals("https://example.com/link", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(web, "http://example.com/next"));
		assertFalse(view.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(web, "pool://room?id=7"));
		assertTrue(view.isFinishing());
		assertEquals("pool://room?id=7", call(4));
	}

	@Test public void iframe(){
		MainViewCocos main = boot();
		call(1103, "http://127.0.0.1:{port}/web/index.html");
		assertEquals(View.VISIBLE, main.iframe.getVisibility());
		assertTrue(Cocos2dxRenderer.isSkipRender);
		assertEquals("http://127.0.0.1:" + App.ins().g.httpPort + "/web/index.html", shadowOf(main.iframe).getLastLoadedUrl());
		call(1104, "it's 1");
		assertEquals("javascript:OnWebViewCall('it\\u0027s 1');", shadowOf(main.iframe).getLastLoadedUrl());
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, main.iframe.getVisibility());
		assertFalse(Cocos2dxRenderer.isSkipRender);
	}

	@Test public void runCmd(){
		boot();
		call(1105, "echo hi");
		Start.idle(1000);
		assertTrue(calls(), calls().contains("core_call\tNativeOnRunCmd\techo hi" + SEP + "hi"));
		call(1105, "seq 30000");
		Start.idle(2000);
		assertTrue(calls().contains("core_call\tNativeOnRunCmd\tseq 30000" + SEP + "12"));
	}

	@Test public void adsGAD(){
		MainViewCocos main = boot();
		AD ad = App.ins().g.ad;
		assertTrue(ad instanceof AdGAD);
		Object shown = ad.getUnit("inter").get("ins");
		assertEquals("1", call(501, "inter"));
		assertNotSame(shown, ad.getUnit("inter").get("ins"));
		assertTrue(ad.getLoaded("inter"));
		boolean[] drawn = {false};
		Cocos2dxRenderer.snapshot = bmp -> drawn[0] = true;
		Start.idle(100);
		assertTrue("game view resumed", drawn[0]);

		assertEquals("1", call(501, "reward"));
		assertTrue(calls(), calls().contains("core_call\tNativeOnRewardAd\treward" + SEP + "1"));
		assertEquals("", call(501, "nope"));

		assertEquals("1", call(501, "banner"));
		View banner = ad.getViewBy("banner");
		assertSame(main.iframe.getParent(), banner.getParent());
		assertEquals(View.VISIBLE, banner.getVisibility());
		call(502, "banner");
		assertEquals(View.GONE, banner.getVisibility());

		call(503, "1");
		assertTrue(main.getSharedPreferences("boot", Context.MODE_PRIVATE).getBoolean("isAd0", false));
	}

	@Test public void adsGDT(){
		HashMap conf = BootViewTest.conf();
		((HashMap)((HashMap)conf.get("ad")).get("selectors46")).put("googleplay", 1);
		BootViewTest.cache(conf);
		boot();
		assertTrue(App.ins().g.ad instanceof AdGDT);
		assertEquals("1", call(501, "reward"));
		assertTrue(calls(), calls().contains("core_call\tNativeOnRewardAd\treward" + SEP + "1"));
		assertEquals("1", call(501, "inter"));
		RewardVideoAD.showError = new AdError(5002, "playback");
		assertEquals("1", call(501, "reward"));
		RewardVideoAD.showError = null;
		assertEquals("1", call(501, "inter"));
	}
}
