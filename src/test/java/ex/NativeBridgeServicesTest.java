/*
 * Drives the game-call ops for exit, billing, Google sign-in, voice recording and playback, SQLite
 * databases and analytics through GameCase.call. It checks their effects in three places: the
 * core_calls printed back to the game, Robolectric shadows (started activities, permission
 * requests, toasts, media players, log tags) and files under the app's data path. Every test boots
 * the app first. The purchase test also sets static stub state and a receipt URL, and its finally
 * block resets them so later tests start from an unpaid stub.
 */
package ex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import air.pool.App;

import alib.CsvTable;
import alib.LocalDB;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.billingclient.api.BillingClient;

import ex.view.MainViewCocos;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class NativeBridgeServicesTest extends GameCase {
	@Test public void exitClosesDatabasesAndExitsWithZero(){
		boot();
		call(1410, "x.db", "k");
		// Op 1410 just above opened this database, so the exit path has a live database to close.
		LocalDB db  = App.ins().g.dbs.get("x.db");
		int[] status = {-1};
		// The replacement manager turns System.exit into a SecurityException that carries the
		// code, so the JVM keeps running and the test can read the status. checkPermission is
		// emptied so every other check is allowed, including the reset to null below.
		System.setSecurityManager(new SecurityManager(){
			@Override public void checkPermission(Permission p){
			}
			@Override public void checkExit(int code){
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try{
			call(900);
		} catch(SecurityException e){
		} finally{
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
		assertNull(App.ins());
		// A closed database must fail on use, which is how the test sees that exit closed it. Exit
		// also clears the App instance.
		assertThrows(RuntimeException.class, () -> db.queryCsv("SELECT 1"));
	}

	@Test public void purchase() throws IOException{
		MainViewCocos a = boot();
		try{
			call(1600, "coins_100", "u1");
			// The stub is not marked paid, so the billing flow reports response code 1. The game
			// receives that as Pay Error:1 with the googleplay channel.
			assertTrue(calls(), calls().contains("NativeOnPayError\tPay Error:1" + SEP + "googleplay"));
			BillingClient.setPaid(true);
			// Points receipt checks at a local endpoint that answers ok, which must let the
			// purchase through to NativeOnPay.
			S.init(serve(0, "/ok", 200, "ok".getBytes()), 2);
			call(1600, "coins_100", "u1");
			// The result may arrive after the idle inside call, so the test polls for up to 4 s.
			assertTrue(calls(), until(() -> calls().contains("core_call\tNativeOnPay\t{\"productId\":\"coins_100\",\"obfuscatedAccountId\":\"u1\""), 4000));
			assertTrue(calls().endsWith(SEP + "googleplay\n"));
			// An endpoint answering no must turn the same purchase into a Receipt not verified
			// error.
			S.init(serve(0, "/no", 200, "no".getBytes()), 2);
			call(1600, "coins_100", "u1");
			assertTrue(calls(), until(() -> calls().contains("NativeOnPayError\tReceipt not verified"), 4000));
			// With no billing client, the game is told to install Google Play or allow payment.
			a.mBillingClient = null;
			call(1600, "coins_100", "u1");
			assertTrue(calls(), calls().contains("NativeOnPayError\tYou may need to install \"Google Play\", or allow payment" + SEP + "googleplay"));
		} finally{
			BillingClient.setPaid(false);
			S.init(null, 0);
		}
	}

	@Test public void googleSignIn(){
		MainViewCocos a = boot();
		// Asks for account info before any sign-in. The assertion after the cancelled sign-in
		// checks that no NativeOnSocialInfo was sent.
		call(1703, "2");
		call(1701, "2");
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2000, r.requestCode);
		// A cancelled result is reported as state 0.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		assertTrue(calls(), calls().contains("NativeOnSocialLogin\t{\"socSdk\":2,\"state\":0}"));
		assertFalse(calls().contains("NativeOnSocialInfo"));
		call(1701, "2");
		// Profile fields come back as extras of the result. idToken is reported as token, and the
		// photo URL appears with its slashes escaped.
		Intent data = new Intent().putExtra("displayName", "Ann Lee").putExtra("givenName", "Ann").putExtra("familyName", "Lee")
				.putExtra("email", "ann@x.org").putExtra("id", "g7").putExtra("idToken", "tok").putExtra("photoUrl", "http://p/a.png");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		assertTrue(calls(), calls().contains("NativeOnSocialLogin\t{\"socSdk\":2,\"state\":1}"));
		call(1703, "2");
		assertTrue(calls(), calls().contains("NativeOnSocialInfo\t{\"socSdk\":2,\"displayName\":\"Ann Lee\",\"givenName\":\"Ann\",\"familyName\":\"Lee\",\"email\":\"ann@x.org\",\"id\":\"g7\",\"photoUrl\":\"http:\\/\\/p\\/a.png\",\"token\":\"tok\"}"));
		call(1702, "2");
		assertTrue(calls(), calls().contains("NativeOnSocialLogout\t{\"socSdk\":2,\"state\":1}"));
	}

	@Test public void voice() throws IOException{
		MainViewCocos a = boot();
		String data = App.ins().g.PATH_DATA;
		// Recording needs RECORD_AUDIO. The first request is refused, which must show a toast and
		// leave no recorded path.
		call(1801, "v/a.m4a", "1", "0");
		assertEquals(1801, shadowOf(a).getLastRequestedPermission().requestCode);
		a.onRequestPermissionsResult(1801, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("This feature needs your permission", ShadowToast.getTextOfLatestToast());
		assertEquals("", call(1802));

		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		call(1801, "v/a.m4a", "1", "0");
		assertEquals("0.0", call(1804));
		assertEquals(data + "/v/a.m4a", call(1802));
		assertEquals("0.0", call(1804));
		// With 60000 as the third argument, op 1802 gives an empty path, unlike the runs with 0.
		call(1801, "v/a.m4a", "1", "60000");
		assertEquals("", call(1802));
		call(1801, "v/a.m4a", "1", "0");
		// Starting b after a makes b the path that 1802 reports.
		call(1801, "v/b.m4a", "1", "0");
		assertEquals(data + "/v/b.m4a", call(1802));
		call(1801, "v/b.m4a", "1", "0");
		File b = new File(data, "v/b.m4a");
		// A byte is written so the file exists on disk and op 1803 can be seen to delete it.
		Files.write(b.toPath(), new byte[]{1});
		call(1803);
		assertFalse(b.exists());
		assertEquals("", call(1802));

		String clip = data + "/v/c.m4a";
		// The shadow reports a 1234 ms duration for clip and an IOException for none.m4a. The
		// create listener keeps the latest player, so a replay can be checked to end the previous
		// one.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1234, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(data + "/v/none.m4a"), new IOException("missing"));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, s) -> player[0] = s);
		assertEquals("1234", call(1805, clip));
		ShadowMediaPlayer first = player[0];
		assertEquals("1234", call(1805, clip));
		assertEquals(ShadowMediaPlayer.State.END, first.getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		call(1806);
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
		// A source that fails to load gives 1 instead of a duration.
		assertEquals("1", call(1805, data + "/v/none.m4a"));
	}

	@Test public void database(){
		boot();
		// A query on a database that op 1410 has not opened gives an empty string.
		assertEquals("", call(1411, "d/t.db", "SELECT 1"));
		call(1410, "d/t.db", "key");
		assertTrue(new File(App.ins().g.PATH_DATA, "d/t.db").isFile());
		call(1412, "d/t.db", "CREATE TABLE t(a TEXT, b INTEGER)");
		// The value holds a comma, quotes and a newline, so the CSV from op 1411 must quote it for
		// CsvTable to read it back whole. The NULL in the next row comes back as an empty string.
		call(1412, "d/t.db", "INSERT INTO t VALUES('x, \"y\"\nz', 7)");
		call(1412, "d/t.db", "INSERT INTO t VALUES('it''s', NULL)");
		CsvTable t = CsvTable.New(call(1411, "d/t.db", "SELECT a, b FROM t ORDER BY rowid"));
		assertArrayEquals(new String[]{"a", "b"}, t.head);
		assertEquals(2, t.rows.size());
		assertArrayEquals(new String[]{"x, \"y\"\nz", "7"}, t.rows.get(0));
		assertArrayEquals(new String[]{"it's", ""}, t.rows.get(1));
	}

	@Test public void statsReachAnalytics(){
		boot();
		call(601, "Menu");
		call(602, "ui", "tap", "play");
		call(603, "boom");
		call(604, "net", "load", "conf", "1500");
		call(605, "loop", "main", "slow", "20");
		call(606, "u42");
		// Each stats op must show up as a FirebaseAnalytics log line.
		List<String> logs = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.toList());
		logged(logs, "logEvent screen_view ", "screen_name=Menu");
		logged(logs, "logEvent event ", "category=ui", "action=tap", "label=play");
		logged(logs, "logEvent exception ", "text=boom");
		logged(logs, "logEvent timing ", "category=net", "name=load", "label=conf", "ms=1500");
		logged(logs, "logEvent no_die ", "tag=loop", "name=main", "detail=slow", "ms=20");
		logged(logs, "setUserId u42");
	}

	/**
	 * Parameters are matched with contains, so their order within the message does not matter. A
	 * missing line fails with every logged message listed.
	 */
	static void logged(List<String> logs, String head, String... parts){
		for(String m : logs){
			if(m.startsWith(head) && List.of(parts).stream().allMatch(m::contains)){
				return;
			}
		}
		fail(head + " not in " + logs);
	}
}
