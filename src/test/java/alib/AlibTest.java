/*
 * Robolectric tests on GameCase covering JSON conversion types and rejections, language fallback,
 * download to a file with progress and status, the advertising uid read from or written to
 * preferences, and AudioRecordManager16's AAC file output with a fake audio source and encoder.
 */
package alib;

import static org.junit.Assert.*;

import air.pool.App;

import android.content.SharedPreferences;

import ex.GameCase;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

public class AlibTest extends GameCase {
	@Test public void jsonStrToObjTypes(){
		HashMap m = (HashMap)DataIo.jsonStrToObj("{\"i\":3,\"d\":2.5,\"s\":\"x\",\"b\":true,\"n\":null,\"a\":[1,\"y\",{\"k\":false}]}");
		assertEquals(Integer.valueOf(3), m.get("i"));
		assertEquals(Double.valueOf(2.5), m.get("d"));
		assertEquals("x", m.get("s"));
		assertEquals(Boolean.TRUE, m.get("b"));
		assertTrue(m.containsKey("n") && m.get("n") == null);
		Object[] a = (Object[])m.get("a");
		assertEquals(Arrays.asList(1, "y"), Arrays.asList(a[0], a[1]));
		assertEquals(Boolean.FALSE, ((HashMap)a[2]).get("k"));
		// Rejected in turn: a bare word, an unclosed object and trailing data after a value.
		assertNull(DataIo.jsonStrToObj("hello"));
		assertNull(DataIo.jsonStrToObj("{\"a\":1"));
		assertNull(DataIo.jsonStrToObj("[1] 2"));
	}

	@Test public void languageFallsBackToFirstListed(){
		CsvTable langs = CsvTable.New("lang\nzh\nen\n");
		CsvTable texts = CsvTable.New("id,en,zh\n17,Need permission,需要授权\n");
		Locale old = Locale.getDefault();
		try{
			// Relies on getISO_639 following the default locale: en is listed so the en column is
			// used, while fr is not, so the first listed language, zh, is used.
			Locale.setDefault(Locale.ENGLISH);
			Language.Init(langs, texts, null);
			assertEquals("Need permission", Language.id(17));
			Locale.setDefault(Locale.FRENCH);
			Language.Init(langs, texts, null);
			assertEquals("需要授权", Language.id(17));
			assertEquals("", Language.id(99));
		} finally{
			Locale.setDefault(old);
		}
	}

	@Test public void urlToFile() throws Exception{
		// 50000 bytes exceed one 8192-byte buffer, so onLoading must fire several times and end at
		// 50000 of 50000.
		byte[] body = new byte[50000];
		Arrays.fill(body, (byte)7);
		// Holds call count, last received length and last total; an array lets the anonymous
		// listener write to it.
		int[] last = {0, 0, 0};
		DataIoListener l = new DataIoListener(){
			@Override public void onLoading(int got, int all){
				last[0]++;
				last[1] = got;
				last[2] = all;
			}
		};
		File f = new File(App.ins().getCacheDir(), "dl/a.bin");
		assertTrue(DataIo.urlToFile(f, serve(0, "/a", 200, body), l, false, 2000, 2000, 5000));
		assertArrayEquals(body, Files.readAllBytes(f.toPath()));
		assertEquals(200, l.code);
		assertTrue(last[0] > 1);
		assertEquals(50000, last[1]);
		assertEquals(50000, last[2]);
		// A 404 answer returns false and still records the status.
		assertFalse(DataIo.urlToFile(f, serve(0, "/b", 404, new byte[0]), l, false, 2000, 2000, 5000));
		assertEquals(404, l.code);
	}

	@Test public void envirAdUidStoredOrMade() throws Exception{
		SharedPreferences p = App.ins().getSharedPreferences("cache_1", 0);
		// A value stored in preferences cache_1 under key value is returned as is; once cleared, a
		// new R- id is made, saved there and returned again on the next call.
		p.edit().putString("value", "stored-id").commit();
		Envir.preloadAdUid();
		// Gives preloadAdUid time to finish before the id is read.
		Thread.sleep(300);
		assertEquals("stored-id", Envir.getAdUid());
		p.edit().clear().commit();
		String id = Envir.getAdUid();
		assertTrue(id, id.matches("R-[0-9a-f-]{36}"));
		assertEquals(id, p.getString("value", null));
		assertEquals(id, Envir.getAdUid());
	}

	@Test public void audioRecord16WritesAdtsAac() throws Exception{
		AtomicBoolean hold = new AtomicBoolean();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource(){
			@Override public int readInDirectBuffer(ByteBuffer b, int size, boolean blocking){
				try{
					// Each read waits 20 ms and keeps waiting while hold is set, so the test can
					// stall the source.
					do{
						Thread.sleep(20);
					} while(hold.get());
				} catch(InterruptedException e){
				}
				for(int ii=0; ii<size; ii++){
					b.put(ii, (byte)(ii % 40));
				}
				return size;
			}
		});
		// Each encoded frame is 100 bytes; with its 7-byte ADTS header a frame is 107 bytes, as
		// the length field and the second header at offset 107 confirm.
		ShadowMediaCodec.addEncoder(AudioRecordManager16.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(64000, 1000, (in, out) -> out.put(new byte[100])));
		File f = new File(App.ins().getFilesDir(), "r16.aac");
		AudioRecordManager16 r = AudioRecordManager16.ins();
		r.start(f, 1, 0);
		Thread.sleep(500);
		assertTrue(r.getVol() > 0 && r.getVol() <= 1);
		// Holding the source keeps reads waiting while stop runs; it is released once the file is
		// complete.
		hold.set(true);
		Thread.sleep(200);
		assertTrue(r.stop());
		byte[] aac = waitFor(f, d -> d.length > 17 && (d[d.length - 1] & 0xFF) == 0x70);
		hold.set(false);
		assertEquals(0xFF, aac[0] & 0xFF);
		assertEquals(0xF1, aac[1] & 0xFF);
		assertEquals(0x6C, aac[2] & 0xFF);
		assertEquals(107, ((aac[3] & 3) << 11) | ((aac[4] & 0xFF) << 3) | ((aac[5] & 0xFF) >> 5));
		assertEquals(0xFF, aac[107] & 0xFF);
		assertEquals(0, (aac.length - 17) % 107);
		assertEquals(0xF9, aac[aac.length - 16] & 0xFF);

		File g = new File(App.ins().getFilesDir(), "r16b.aac");
		// With 60000 as the third argument, stop returns false and cancel removes the file.
		r.start(g, 1, 60000);
		waitFor(g, d -> d.length > 0);
		assertFalse(r.stop());
		r.cancel();
		assertFalse(g.exists());
	}

	static byte[] waitFor(File f, Predicate<byte[]> done) throws Exception{
		// Polls up to 50 times 100 ms apart, about 5 seconds, returning the bytes once the
		// predicate holds.
		for(int ii=0; ii<50; ii++){
			byte[] d = f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
			if(done.test(d)){
				return d;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not written: " + f);
	}
}
