/*
 * Tests how BootView turns app_conf.json into a start of MainViewCocos: the shipped base64 asset,
 * a copy cached under __ver_ctrl__/92.26, or a conf served locally. It also covers the conf's
 * update, so and iso download, ad and permission sections. Each test edits the decoded shipped
 * conf, writes it back as base64 JSON into the cache, and serves any files through GameCase.serve.
 * It then starts a fresh BootView and waits with until or entered. The tests check the folders,
 * statics, dialogs and prompts that boot leaves behind.
 */
package ex.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;

import alib.DataIo;
import alib.Language;

import android.app.AlertDialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;

import ex.GameCase;
import ex.S;
import ex.Start;
import ex.ad.AdGDT;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BootViewTest extends GameCase {
	BootView view;

	/**
	 * Boot sets these Cocos2dx statics. Clearing them keeps a value from an earlier test from
	 * passing the asserts.
	 */
	@Before public void reset(){
		Cocos2dxActivity.cocos2dluaLoadUri = null;
		Cocos2dxHelper.sAssetUri = null;
	}

	static File file(String path){
		return new File(App.ins().getFilesDir(), path);
	}

	/**
	 * The shipped conf is base64 of JSON. Its arrays come back as Object[], which json below
	 * writes back out.
	 */
	public static HashMap conf(){
		return (HashMap)DataIo.jsonStrToObj(DataIo.decodeBase64(DataIo.assetToUtf8("app_conf.json")));
	}

	/**
	 * Maps become objects and Object[] becomes arrays, recursing into the values. Keys are cast to
	 * String and strings are quoted with JSONObject.quote. Anything else (numbers, booleans, null)
	 * is written through String.valueOf, so 99.5 stays 99.5.
	 */
	static String json(Object o){
		if(o instanceof Map || o instanceof Object[]){
			boolean    isMap = o instanceof Map;
			StringJoiner j   = new StringJoiner(",", isMap ? "{" : "[", isMap ? "}" : "]");
			for(Object v : isMap ? ((Map)o).entrySet().toArray() : (Object[])o){
				j.add(isMap ? JSONObject.quote((String)((Map.Entry)v).getKey()) + ":" + json(((Map.Entry)v).getValue()) : json(v));
			}
			return j.toString();
		}
		return (o instanceof String) ? JSONObject.quote((String)o) : String.valueOf(o);
	}

	static String b64(HashMap conf){
		return Base64.getEncoder().encodeToString(json(conf).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Pairs up the arguments: map("a", 1, "b", 2) gives {a=1, b=2}. An odd count throws on the
	 * missing value.
	 */
	static HashMap map(Object... kv){
		HashMap m = new HashMap();
		for(int ii=0; ii<kv.length; ii+=2){
			m.put(kv[ii], kv[ii + 1]);
		}
		return m;
	}

	/**
	 * The copy sits under the 92.26 folder, the app version these tests run as, and boot reads it
	 * from there.
	 */
	public static void cache(HashMap conf){
		DataIo.utf8ToFile(b64(conf), file("__ver_ctrl__/92.26/app_conf.json"));
	}

	static byte[] zip(String name, String text) throws Exception{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try(ZipOutputStream zos = new ZipOutputStream(bos)){
			zos.putNextEntry(new ZipEntry(name));
			zos.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return bos.toByteArray();
	}

	static String md5(byte[] bytes) throws Exception{
		return DataIo.getHexMd5ByStream(new ByteArrayInputStream(bytes));
	}

	/**
	 * Each start makes a new BootView and replaces view, so the helpers act on the latest one.
	 */
	BootView start(){
		return view = Robolectric.buildActivity(BootView.class).setup().get();
	}

	//runs the started boot until it enters MainViewCocos (true) or ms pass
	boolean entered(int ms){
		// A finish that started anything other than MainViewCocos counts as false.
		return until(view::isFinishing, ms) && shadowOf(view).getNextStartedActivity().getComponent().getClassName().equals(MainViewCocos.class.getName());
	}

	@Test public void bootsToMainViewOnShippedAssets(){
		// A folder for another version must be removed at boot, while the current version's files
		// stay.
		DataIo.utf8ToFile("old", file("__ver_ctrl__/1.0/old.txt"));
		DataIo.utf8ToFile("keep", file("__ver_ctrl__/92.26/keep.txt"));
		assertNotNull(boot());
		assertEquals(1, App.ins().getSharedPreferences("boot", 0).getInt("runTimes", 0));
		assertFalse(file("__ver_ctrl__/1.0").exists());
		assertTrue(file("__ver_ctrl__/92.26/keep.txt").exists());
		// Asset lookups must point at the __iso3__ folder, with a trailing slash.
		assertEquals(file("__iso3__").getAbsolutePath() + "/", Cocos2dxHelper.sAssetUri);
	}

	@Test public void remoteConfKeptOnlyForConfVer() throws Exception{
		HashMap refused = conf();
		refused.put("versionName", "2");
		// Unlike the other tests, this one serves on the fixed port 18080. A served conf whose
		// versionName is 2 must be ignored, which leaves 1 and no cached file.
		serve(18080, "/a/app_conf.json", 200, b64(refused).getBytes(StandardCharsets.UTF_8));
		start();
		assertTrue(entered(10000));
		assertEquals("1", App.ins().g.conf.get("versionName"));
		assertFalse(file("__ver_ctrl__/92.26/app_conf.json").exists());

		HashMap accepted = conf();
		accepted.put("rateUrl", "http://127.0.0.1/served");
		// A conf with the matching version is applied and cached exactly as served, still in
		// base64.
		serve(18080, "/b/app_conf.json", 200, b64(accepted).getBytes(StandardCharsets.UTF_8));
		start();
		assertTrue(entered(10000));
		assertEquals("http://127.0.0.1/served", App.ins().g.conf.get("rateUrl"));
		assertEquals(b64(accepted), DataIo.fileToUtf8(file("__ver_ctrl__/92.26/app_conf.json")));
	}

	@Test public void newerAppVerAsksAndStops() throws Exception{
		HashMap conf = conf();
		// In the first update slot, type 2 shows a dialog with the current version and the new
		// one, printed with two decimals. Its positive button opens openUrl while boot stays on
		// prompt 9.
		HashMap slot = (HashMap)((Object[])((HashMap)conf.get("appUpdate")).get("slots"))[0];
		slot.put("appVer", 99.5);
		slot.put("type", 2);
		slot.put("openUrl", "http://127.0.0.1/new");
		cache(conf);
		start();
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String      msg    = shadowOf(dialog).getMessage().toString();
		assertTrue(msg, msg.contains("92.26") && msg.contains("99.50"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.idle(500);
		assertEquals("http://127.0.0.1/new", shadowOf(App.ins()).getNextStartedActivity().getDataString());
		assertEquals(Language.id(9), view._textPrompt.getText().toString());
		assertFalse(view.isFinishing());

		// Type 8 also asks, and its negative button leaves boot stopped too.
		slot.put("type", 8);
		cache(conf);
		start();
		// The old dialog stays the latest until a new one is shown, so the test waits for a
		// different object.
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 10000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Start.idle(1000);
		assertEquals(Language.id(9), view._textPrompt.getText().toString());
		assertFalse(view.isFinishing());

		byte[] apk = "apk".getBytes(StandardCharsets.UTF_8);
		// Type 4 downloads the apk and its md5 matches. Boot goes on to the game and leaves the
		// file in the cache as app_update.apk.
		slot.put("type", 4);
		slot.put("downloadUrl", serve(0, "/app.apk", 200, apk));
		slot.put("md5", md5(apk));
		cache(conf);
		shadowOf(App.ins()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
		start();
		assertTrue(entered(10000));
		assertEquals("apk", DataIo.fileToUtf8(new File(App.ins().getCacheDir(), "app_update.apk")));
	}

	@Test public void soUpdateUnzippedOnlyWithMatchingMd5() throws Exception{
		byte[]  zip  = zip("libgame.so", "so");
		// This md5 does not match the zip, so nothing is loaded. Boot still reaches the game, and
		// the error text mentions md5. The entry is keyed by the device's first ABI in lower case.
		HashMap so   = map("maxAppVer", 99.0, "fileName", "so.zip", "loadName", "libgame.so", "downloadUrl", serve(0, "/so.zip", 200, zip), "md5", "00000000000000000000000000000000");
		HashMap conf = conf();
		conf.put("soUpdate", map(Build.SUPPORTED_ABIS[0].toLowerCase(), so));
		cache(conf);
		List<String> errors = new ArrayList<String>();
		// Every change to the error text is kept, because a later step may overwrite it before the
		// check runs.
		start()._textError.addTextChangedListener(new TextWatcher(){
			public void beforeTextChanged(CharSequence s, int a, int b, int c){}
			public void onTextChanged(CharSequence s, int a, int b, int c){ errors.add(s.toString()); }
			public void afterTextChanged(Editable s){}
		});
		assertTrue(entered(10000));
		assertNull(Cocos2dxActivity.cocos2dluaLoadUri);
		assertTrue(errors.toString(), errors.toString().contains("md5"));

		// The correct md5 in upper case is accepted, so the comparison ignores case. The so is
		// unzipped into __so__ and becomes the load path.
		so.put("md5", md5(zip).toUpperCase());
		cache(conf);
		start();
		assertTrue(entered(10000));
		assertEquals("so", DataIo.fileToUtf8(file("__so__/libgame.so")));
		assertEquals(file("__so__/libgame.so").getAbsolutePath(), Cocos2dxActivity.cocos2dluaLoadUri);
	}

	@Test public void isoUpdateUnzippedIntoIso3() throws Exception{
		byte[]  zip  = zip("res/up.txt", "up");
		HashMap file = map("type", 2, "fileName", "iso_up.zip", "url", serve(0, "/iso_up.zip", 200, zip), "md5", md5(zip));
		HashMap conf = conf();
		// One update set lists googleplay. The entry's res/up.txt must land under __iso3__ with
		// its folders kept.
		conf.put("isoUpdates", new Object[]{map("rumTimes", 0, "minAppVer", 0.0, "maxAppVer", 0.0, "chans", new Object[]{"googleplay"}, "maxPreLoadMs", 20000, "downloadHost", "", "files", new Object[]{file})});
		cache(conf);
		start();
		assertTrue(entered(15000));
		assertEquals("up", DataIo.fileToUtf8(file("__iso3__/res/up.txt")));
	}

	@Test public void slotSdkQpModeReceiptAndLocation() throws Exception{
		HashMap conf = conf();
		((HashMap)((HashMap)conf.get("ad")).get("selectors46")).put("googleplay", 1);
		conf.put("fakeVer", map("googleplay", 92.26));
		conf.put("purchaseReceipt", map("url", serve(0, "/receipt", 200, "ok".getBytes(StandardCharsets.UTF_8)), "sec", 2));
		cache(conf);
		// With runTimes stored as 2 and no location permission, boot shows prompt 17. Its negative
		// button requests location with code 1024, and granting it lets boot finish within a
		// second.
		App.ins().getSharedPreferences("boot", 0).edit().putInt("runTimes", 2).commit();
		start();
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		assertTrue(App.ins().g.ad instanceof AdGDT);
		assertTrue(App.ins().g.isQPMode);
		assertTrue(S.verify("receipt", "sign"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Language.id(17), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Start.idle(100);
		assertEquals(1024, shadowOf(view).getLastRequestedPermission().requestCode);
		view.onRequestPermissionsResult(1024, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, new int[]{0});
		assertTrue(entered(1000));
	}

	@Test public void launchAdWaitEndsOnLoadedAd(){
		HashMap conf = conf();
		((HashMap)conf.get("ad")).put("maxPreLoadMs", 60000);
		cache(conf);
		App.ins().getSharedPreferences("boot", 0).edit().putInt("runTimes", 2).commit();
		shadowOf(App.ins()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
		start();
		assertTrue(entered(15000));
		assertEquals("launch", App.ins().g.launchAdName);
		assertTrue(App.ins().g.ad.getLoaded("launch"));
	}
}
