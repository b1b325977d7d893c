package ex;

import alib.DataIo;

import java.net.URLEncoder;

/**
 * The purchase receipt server: a completed purchase is credited only when the server answers "ok".
 */
public class S {
	static String url;
	static int    sec;

	public static void init(String url, int sec){
		S.url = url;
		S.sec = sec;
	}

	public static boolean verify(String receipt, String signature){
		if(url == null){
			return false;
		}
		try{
			String q = url + (url.contains("?") ? "&" : "?") + "receipt=" + URLEncoder.encode(receipt, "UTF-8") + "&sign=" + URLEncoder.encode(signature, "UTF-8");
			// sec sets the connect, read and whole-request limits; 0 means none. Any failure or
			// non-200 status counts as unverified.
			return "ok".equals(DataIo.binToUtf8(DataIo.urlToBin(q, false, sec * 1000, sec * 1000, sec * 1000)));
		} catch(Throwable e){
			return false;
		}
	}
}
