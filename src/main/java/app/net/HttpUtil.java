/*
 * Blocking HTTP helpers built on HttpURLConnection that return a response as a stream, text or
 * bytes. The convenience methods funnel into openGetStream or openPostBytesWithTimeout, which
 * return the response stream only for status 200 and null otherwise. readText or readBytes then
 * drain and close that stream. Network and read failures are logged rather than thrown, so callers
 * detect them by a null result. Every call blocks, so it must run off the Android main thread.
 */
package app.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpUtil {
	private static final String TAG = "HttpUtil";

	public static String getText(String url){
		// The connect timeout here is 5 s; the read timeout is fixed at 5 s inside openGetStream
		// for every caller.
		return getTextWithTimeout(url,5);
	}

	public static String getTextWithTimeout(String url,int timeout){
		InputStream in = openGetStream(url,timeout);
		return readText(in);
	}

	public static String getTextWithParams(String url, Map<String, String> params) {
		// For example, base with {q: "a b"} requests base?q=a+b.
		return getText(url+"?"+encodeParams(params));
	}

	public static InputStream openGet(String url) {
		return openGetStream(url,5);
	}

	/**
	 * timeout is in seconds and covers connecting only. On a non-200 status the connection is
	 * dropped and null returned. On 200 the open stream is returned, and the caller must close it.
	 */
	public static InputStream openGetStream(String url,int timeout) {
		InputStream inputStream = null;
		try {
			URL u = new URL(url);
			HttpURLConnection c= (HttpURLConnection)u.openConnection();
			c.setRequestMethod("GET");
			c.setConnectTimeout(timeout*1000);
			c.setReadTimeout(5000);
			c.connect();
			if(c.getResponseCode()==HttpURLConnection.HTTP_OK){
				inputStream = c.getInputStream();
			}else{
				Log.v(TAG, "J/get code!=200");
				c.disconnect();
			}
		} catch (Exception e) {
			Log.v(TAG, "J/get error:connect failed"+e.getMessage());
		}
		return inputStream;
	}

	public static InputStream openGetWithParams(String url, Map<String, String> params) {
		return openGet(url+"?"+encodeParams(params));
	}

	public static String postText(String url, String postTxt){
		// getBytes() encodes with the platform default charset.
		return postBytesText(url, postTxt.getBytes());
	}

	public static String postTextWithParams(String url, Map<String, String> params){
		return postText(url,encodeParams(params));
	}

	public static String postBytesText(String url, byte[] data) {
		return postBytesTextWithTimeout(url,data,5);
	}

	public static String postBytesTextWithTimeout(String url, byte[] data,int timeout) {
		InputStream in = openPostBytesWithTimeout(url, data,timeout);
		return readText(in);
	}

	public static byte[] postBytesRaw(String url, byte[] data,int timeout) {
		InputStream in = openPostBytesWithTimeout(url,data,timeout);
		return readBytes(in);
	}

	public static InputStream openPost(String url, String postTxt) {
		return openPostBytes(url,postTxt.getBytes());
	}

	public static InputStream openPostWithParams(String url, Map<String, String> params) {
		return openPost(url,encodeParams(params));
	}

	public static InputStream openPostBytes(String url, byte[] data) {
		return openPostBytesWithTimeout(url,data,5);
	}
	/**
	 * The body is written and the output stream closed before getResponseCode, which waits for the
	 * status. Redirects are followed and caching is off.
	 */
	public static InputStream openPostBytesWithTimeout(String url, byte[] data,int timeout) {
		InputStream inputStream = null;
		try {
			URL u = new URL(url);
			HttpURLConnection c = (HttpURLConnection)u.openConnection();
			c.setRequestMethod("POST");
			c.setConnectTimeout(timeout*1000);
			c.setReadTimeout(5000);
			c.setDoOutput(true);
			c.setDoInput(true);
			c.setUseCaches(false);
			c.setInstanceFollowRedirects(true);
			c.setRequestProperty("Connection", "Keep-Alive");
			c.connect();
			DataOutputStream out = new DataOutputStream(c.getOutputStream());
			out.write(data);
			out.flush();
			out.close();
			if(c.getResponseCode()==HttpURLConnection.HTTP_OK){
				inputStream = c.getInputStream();
			}else{
				Log.v(TAG, "J/post code!=200");
				c.disconnect();
			}
		} catch (Exception e) {
			Log.v(TAG, "J/post error:connect failed"+e.getMessage());
		}
		return inputStream;
	}

	/**
	 * Only values are URL-encoded, as UTF-8; names go in as given. Pairs are joined with & in the
	 * map's iteration order, so an ordered {a: "x y", b: "1"} gives a=x+y&b=1.
	 */
	public static String encodeParams( Map<String, String> params){
		StringBuilder postParams = new StringBuilder();
		int count=0;
		for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
			String name = it.next();
			// count tells whether a separator is needed before this pair.
			if(count>0)postParams.append("&");
			count++;
			try {
				postParams.append(String.format("%s=%s",name,URLEncoder.encode(params.get(name),"utf-8")));
			} catch (UnsupportedEncodingException e) {
				Log.v(TAG, "J/map2string error："+e.getMessage());
			}
		}
		return postParams.toString();
	}

	/**
	 * Returns a copy without the final byte, so {1,2,3} becomes {1,2}. Null input returns null. An
	 * empty array makes the allocation size -1, which throws, is caught, and also yields null.
	 */
	public static byte[] trimLastByte(byte[] bts) {
		if(bts==null)return null;
		byte[] newBt = null;
		try {
			newBt = new byte[bts.length - 1];
			for (int i = 0; i < bts.length - 1; i++) {
				newBt[i] = bts[i];
			}
		} catch (Exception ex) {
			Log.i(TAG, "error5:" + ex.getMessage());
			ex.printStackTrace();
		}

		return newBt;
	}

	public static byte[] readBytes(InputStream inputStream)  {
		// try-with-resources closes the stream. A null stream is skipped at close, but reading it
		// throws, which is caught below, so the method returns null.
		try (inputStream) {

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int len = 0;
			// Copies in 1 KB chunks until read reports -1 at end of stream.
			while ((len = inputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			byteArrayOutputStream.close();
			return byteArrayOutputStream.toByteArray();
		} catch (Exception ex){
			Log.e(TAG,ex.toString());
		}
		return null;
	}

	public static String readText(InputStream inputStream) {

		String result = "";
		// Decodes with the platform default charset. A null stream makes the reader constructor
		// throw, which is caught and yields null.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
			String line = "";
			// readLine strips line endings and a newline follows every line, so a\r\nb comes back
			// as a\nb\n and an empty body as "".
			while ((line = reader.readLine()) != null) {
				result += line;
				result += "\n";
			}
			return result;
		} catch (Exception ex){
			Log.e(TAG,ex.toString());
		}
		return null;
	}
}
