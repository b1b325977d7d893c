/*
 * Moves data between assets, files, strings, Base64 text, MD5 hex digests, JSON and HTTP.
 * streamToBin is the common reader: it loads a whole stream into memory and closes it. The HTTP
 * helpers share load, which streams a 200 response into any OutputStream; urlToBin keeps it in
 * memory and urlToFile writes it to disk. jsonStrToObj parses with org.json, then jsonToObj turns
 * the tree into plain Java maps and arrays.
 */
package alib;

import air.pool.App;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataIo {

	/**
	 * Null when the asset cannot be opened or read; the error is logged.
	 */
	public static String assetToUtf8(String name){
		try{
			return binToUtf8(streamToBin(App.ins().getAssets().open(name)));
		} catch(IOException e){
			Patch.trace("assetToUtf8:%s", e.toString());
			return null;
		}
	}

	public static void assetToFile(String name, File file) throws IOException{
		binToFile(streamToBin(App.ins().getAssets().open(name)), file);
	}

	public static String fileToUtf8(File file){
		try{
			return binToUtf8(streamToBin(new FileInputStream(file)));
		} catch(IOException e){
			return null;
		}
	}

	public static void utf8ToFile(String text, File file){
		binToFile(text.getBytes(StandardCharsets.UTF_8), file);
	}

	//bytes为null时写入空文件
	public static void binToFile(byte[] bytes, File file){
		// The path must have a parent directory; it is created first so a file in a new folder can
		// be written.
		file.getParentFile().mkdirs();
		// FileOutputStream truncates any existing file; write errors are logged, not thrown.
		try(OutputStream os = new FileOutputStream(file)){
			if(bytes != null){
				os.write(bytes);
			}
		} catch(IOException e){
			Patch.trace("binToFile:%s", e.toString());
		}
	}

	public static String binToUtf8(byte[] bytes){
		return (bytes == null) ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	public static String decodeBase64(String text){
		try{
			// Any failure, including malformed Base64 or null text, gives null.
			return binToUtf8(Base64.decode(text, Base64.DEFAULT));
		} catch(Throwable e){
			return null;
		}
	}

	public static String getHexMd5ByString(String text){
		return hexMd5(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String getHexMd5ByFile(File file){
		try{
			return getHexMd5ByStream(new FileInputStream(file));
		} catch(IOException e){
			return null;
		}
	}

	public static String getHexMd5ByStream(InputStream is) throws IOException{
		return hexMd5(streamToBin(is));
	}

	static String hexMd5(byte[] bytes){
		try{
			StringBuilder sb = new StringBuilder();
			// Masking with 0xff turns each byte into 0..255 so it prints as exactly two lowercase
			// hex digits, e.g. -1 gives ff; the whole digest gives 32 characters.
			for(byte b : MessageDigest.getInstance("MD5").digest(bytes)){
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch(Exception e){
			return null;
		}
	}

	static byte[] streamToBin(InputStream is) throws IOException{
		// The caller's stream is closed here; the loop ends when read returns -1.
		try(InputStream in = is){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for(int n = in.read(buf); n > 0; n = in.read(buf)){
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		}
	}

	/**
	 * JSON text to HashMap (objects), Object[] (arrays), Integer, Long, Double, String, Boolean or
	 * null; null too for text that is not JSON.
	 */
	public static Object jsonStrToObj(String text){
		try{
			JSONTokener tok = new JSONTokener(text);
			Object      obj = tok.nextValue();
			// nextClean() returns 0 only at the end of input, so trailing text as in [1] 2 is
			// rejected; a bare word such as hello parses as a String, so a String counts only when
			// the text starts with a quote.
			if(tok.nextClean() != 0 || (obj instanceof String && !text.trim().startsWith("\""))){
				return null;
			}
			return jsonToObj(obj);
		} catch(Throwable e){
			return null;
		}
	}

	static Object jsonToObj(Object obj) throws Exception{
		if(obj instanceof JSONObject){
			JSONObject jo  = (JSONObject)obj;
			HashMap    map = new HashMap();
			for(Iterator<String> it = jo.keys(); it.hasNext();){
				String key = it.next();
				map.put(key, jsonToObj(jo.get(key)));
			}
			return map;
		}
		if(obj instanceof JSONArray){
			JSONArray ja  = (JSONArray)obj;
			Object[]  arr = new Object[ja.length()];
			for(int ii=0; ii<arr.length; ii++){
				arr[ii] = jsonToObj(ja.get(ii));
			}
			return arr;
		}
		// JSONObject.NULL becomes Java null; numbers and booleans keep the types org.json parsed.
		return (obj == JSONObject.NULL) ? null : obj;
	}

	/**
	 * GET url; the ints are the connect, read and whole-request time limits in ms (0 = none).
	 * Returns the body, or null when the status is not 200.
	 */
	public static byte[] urlToBin(String url, boolean useCaches, int connectMs, int readMs, int totalMs) throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		return (load(url, bos, null, useCaches, connectMs, readMs, totalMs) == 200) ? bos.toByteArray() : null;
	}

	//下载到文件, 仅HTTP 200时为true
	public static boolean urlToFile(File file, String url, DataIoListener listener, boolean useCaches, int connectMs, int readMs, int totalMs) throws IOException{
		file.getParentFile().mkdirs();
		int code;
		// The file is opened, and so emptied, before the request; a non-200 answer leaves it
		// empty.
		try(OutputStream os = new FileOutputStream(file)){
			code = load(url, os, listener, useCaches, connectMs, readMs, totalMs);
		}
		// code is set only when load returns; an exception skips it.
		if(listener != null){
			listener.code = code;
		}
		return code == 200;
	}

	static int load(String url, OutputStream os, DataIoListener listener, boolean useCaches, int connectMs, int readMs, int totalMs) throws IOException{
		long              start = System.currentTimeMillis();
		HttpURLConnection conn  = (HttpURLConnection)new URL(url).openConnection();
		try{
			conn.setUseCaches(useCaches);
			conn.setConnectTimeout(connectMs);
			conn.setReadTimeout(readMs);
			int code = conn.getResponseCode();
			if(code != 200){
				return code;
			}
			// -1 when the server sends no length; the listener gets it unchanged.
			int total    = conn.getContentLength();
			int received = 0;
			try(InputStream is = conn.getInputStream()){
				byte[] buf = new byte[8192];
				for(int n = is.read(buf); n > 0; n = is.read(buf)){
					// The whole-request limit is checked only after a chunk arrives, so a stalled
					// read is bounded by readMs instead; start includes the time spent connecting.
					if(totalMs > 0 && System.currentTimeMillis() - start > totalMs){
						throw new SocketTimeoutException("over " + totalMs + "ms: " + url);
					}
					os.write(buf, 0, n);
					received += n;
					if(listener != null){
						listener.onLoading(received, total);
					}
				}
			}
			return code;
		} finally{
			conn.disconnect();
		}
	}
}
