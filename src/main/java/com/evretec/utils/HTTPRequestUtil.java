/*
 * Sends HTTP GET and POST requests through Apache's DefaultHttpClient or HttpsURLConnection and
 * returns the response body as a string. It returns a fixed JSON failure string instead when a
 * request cannot complete or the status is not 200. Each HttpClient-based method builds a fresh
 * client with connect and read timeouts, passes its response through httpResponseProcess, and
 * shuts the client's connection manager down in finally so no connection outlives the call. The
 * HTTPS methods first set process-wide socket-factory and hostname-verifier defaults, then write a
 * JSON body and read the reply line by line. Date helpers format the current clock for request
 * fields.
 */
package com.evretec.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HTTPRequestUtil {

	private static final String TAG = HTTPRequestUtil.class.getSimpleName();

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Returned in place of a body on the failure paths, with status -1, so callers must parse the
	 * result and check status rather than expect an exception.
	 */
	private static final String HTTP_FAIL_RESULT = "{\"status\":-1,\"msg\":\"网络无法连接\"}";

	/**
	 * Milliseconds: 5 000 ms to establish a connection and 30 000 ms (SO_TIMEOUT) for gaps between
	 * received data, used by the methods that take no timeout arguments.
	 */
	private static int CONNECTION_TIMEOUT = 5 * 1000; // 连接超时
	private static int SO_TIMEOUT = 30 * 1000; // 等待数据超时

	/**
	 * Timeouts are in milliseconds and apply only to this call's client. The client stays null
	 * until after URI parsing, so a malformed url reaches its catch with nothing to shut down,
	 * hence the null check in finally.
	 */
	public static String httpGetInfo(String url, int connectionTimeOut, int responseTimeOut) {
		DefaultHttpClient httpClient = null;
		try {
			Log.d(TAG, "get url:" + url);
			// new URI rejects a malformed string, such as one containing a space, with
			// URISyntaxException before any network work starts.
			HttpGet httpGet = new HttpGet(new URI(url));

			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, responseTimeOut);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			return httpResponseProcess(httpResponse);

		} catch (URISyntaxException e) {
			Log.e(TAG, "URL错误");
			return HTTP_FAIL_RESULT;
		} catch (ClientProtocolException e) {
			Log.e(TAG, "协议错误");
			return HTTP_FAIL_RESULT;
		} catch (IOException e) {
			Log.e(TAG, "网络异常");
			return HTTP_FAIL_RESULT;
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Builds its client before the try, so finally can shut it down unconditionally. A null map
	 * throws NullPointerException from entrySet(), which no catch here handles, so it propagates
	 * after the shutdown.
	 */
	private static String httpInfo(String url, Map<String, String> map) {
		DefaultHttpClient httpClient = getHttpClient(CONNECTION_TIMEOUT, SO_TIMEOUT);
		try {
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			// Each map entry becomes one name=value form field, percent-encoded as UTF-8, e.g.
			// {a=1, b=x y} is sent as a=1&b=x+y; field order follows the map's iteration order.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
			HttpPost httpPost = new HttpPost(new URI(url));
			httpPost.setEntity(entity);
			httpPost.addHeader("content-type", "application/x-www-form-urlencoded");
			HttpResponse httpResponse = httpClient.execute(httpPost);
			return httpResponseProcess(httpResponse);
		} catch (URISyntaxException e) {
			Log.e(TAG, "URL错误");
		} catch (ClientProtocolException e) {
			Log.e(TAG, "协议错误");
		} catch (IOException e) {
			Log.e(TAG, "网络异常");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return HTTP_FAIL_RESULT;
	}
	/**
	 * Serialises the map with JSONObject, one JSON member per entry, and posts it as
	 * application/json with the caller's timeouts.
	 */
	private static String httpInfoAES(String url, Map<String, ?> map, String aesKey, int connectionTimeOut, int responseTimeOut) {
		DefaultHttpClient httpClient = getHttpClient(connectionTimeOut, responseTimeOut);
		try {
			StringEntity entity = new StringEntity(new JSONObject(map).toString(), "UTF-8");
			HttpPost httpPost = new HttpPost(new URI(url));
			httpPost.setEntity(entity);
			httpPost.addHeader("content-type", "application/json");
			HttpResponse httpResponse = httpClient.execute(httpPost);
			return httpResponseProcess(httpResponse);
		} catch (URISyntaxException e) {
			Log.e(TAG, "URL错误");
		} catch (ClientProtocolException e) {
			Log.e(TAG, "协议错误");
		} catch (IOException e) {
			Log.e(TAG, "网络异常");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return HTTP_FAIL_RESULT;
	}

	/**
	 * Uses the same form encoding as httpInfo but declares the charset in Content-Type. It creates
	 * its client only after the request is built, so a bad url or encoding error leaves httpClient
	 * null for finally.
	 */
	public static String httpPostInfo(String url, Map<String, String> map) {
		DefaultHttpClient httpClient = null;
		try {
			Log.d(TAG, "post url:" + url);
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
			HttpPost httpPost = new HttpPost(new URI(url));
			httpPost.setEntity(entity);
			httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=\"UTF-8\"");
			////// 设置超时 //////
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
			httpClient = new DefaultHttpClient(httpParams);
			Log.d("", " httpPost " + httpPost.toString());
			HttpResponse httpResponse = httpClient.execute(httpPost);
			return httpResponseProcess(httpResponse);
		} catch (URISyntaxException e) {
			Log.e(TAG, "URL错误");
		} catch (ClientProtocolException e) {
			Log.e(TAG, "协议错误");
		} catch (IOException e) {
			Log.e(TAG, "网络异常");
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return HTTP_FAIL_RESULT;
	}

	/**
	 * Posts the given string as the body unchanged, with no check of its content, under the same
	 * header and fixed timeouts as httpPostInfo.
	 */
	public static String httpPostJson(String url, String json) {

		DefaultHttpClient httpClient = null;
		try {
			StringEntity entity = new StringEntity(json, "UTF-8");
			HttpPost httpPost = new HttpPost(new URI(url));
			httpPost.setEntity(entity);
			httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=\"UTF-8\"");

			////// 设置超时 //////
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

			httpClient = new DefaultHttpClient(httpParams);
			Log.d(TAG, " httpPost " + httpPost.toString());
			HttpResponse httpResponse = httpClient.execute(httpPost);
			return httpResponseProcess(httpResponse);
		} catch (URISyntaxException e) {
			Log.e(TAG, "URL错误");
		} catch (ClientProtocolException e) {
			Log.e(TAG, "协议错误");
		} catch (IOException e) {
			Log.e(TAG, "网络异常");
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return HTTP_FAIL_RESULT;
	}

	/**
	 * Only status 200 yields a body; 404, 500 and every other code, including other 2xx codes such
	 * as 204, log the code and return HTTP_FAIL_RESULT. An IOException while reading the body is
	 * thrown to the caller, whose catch turns it into the same failure string.
	 */
	private static String httpResponseProcess(HttpResponse httpResponse) throws IOException {
		String data = null;
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			// EntityUtils.toString decodes with the charset named in the response's Content-Type,
			// falling back to ISO-8859-1 when none is given.
			data = EntityUtils.toString(httpResponse.getEntity());
		} else if (statusCode == HttpStatus.SC_NOT_FOUND) {// 404
			Log.i(TAG, "http return 404");
			return HTTP_FAIL_RESULT;
		} else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {// 500
			Log.i(TAG, "http return 500");
			return HTTP_FAIL_RESULT;
		} else {
			Log.i(TAG, " http return " + statusCode);
			return HTTP_FAIL_RESULT;
		}
		return data;
	}

	/**
	 * Posts the map as a UTF-8 JSON body over HttpsURLConnection and returns the joined response
	 * lines on status 200. Any other status, or an I/O or TLS setup failure, yields
	 * HTTP_FAIL_RESULT.
	 */
	private static String httpsInfo(String path, Map<String, ?> json, String keyContent, int timeout, int readTimeout) {
			Log.d(TAG, "=====================================================");
			Log.d(TAG, "=====================================================");
			try {
				// init(null, null, null) makes the context use the platform's default key
				// managers, trust managers and random source. The two setDefault calls change the
				// defaults for every HttpsURLConnection opened later in the process, and they run
				// before openConnection so this connection picks them up.
				SSLContext sslcontext = SSLContext.getInstance("TLS");
				sslcontext.init(null, null, null);
				HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
				HttpsURLConnection.setDefaultHostnameVerifier(new HttpsHostnameVerifier());
				URL console = new URL(path);
				HttpsURLConnection conn = (HttpsURLConnection) console.openConnection();

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(readTimeout);
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Content-Type", "application/json");
				// All request properties are set before connect(), since headers cannot change
				// once the connection is open; getOutputStream works only because
				// setDoOutput(true) was called.
				conn.connect();

				DataOutputStream out = new DataOutputStream(conn.getOutputStream());

				byte[] postData;
				postData = new JSONObject(json).toString().getBytes("utf-8");

				out.write(postData, 0, postData.length);
				out.flush();
				out.close();

				if (conn.getResponseCode() == 200) {
					// readLine drops line terminators, so reply lines "ab" and "cd" come back as
					// "abcd".
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					String lines = "";
					String inputLine;
					while ((inputLine = reader.readLine()) != null) {
						lines += inputLine;
					}
					Log.d(TAG, "=====================================================");
					Log.d(TAG, "resp=" + lines);
					Log.d(TAG, "=====================================================");
					reader.close();
					conn.disconnect();
					return lines;
				}

			} catch (IOException e) {
				Log.e(TAG, "网络异常");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}

		return HTTP_FAIL_RESULT;
	}

	/**
	 * Follows the same flow as httpsInfo, except that it installs AesHostnameVerifier as the
	 * process-wide default, which then governs later HTTPS connections opened anywhere in the
	 * process.
	 */
	private static String httpsInfoAES(String path, Map<String, ?> json, String keyContent, int timeout, int readTimeout) {
			Log.d(TAG, "=====================================================");
			Log.d(TAG, "=====================================================");
			try {
				SSLContext sslcontext = SSLContext.getInstance("TLS");
				sslcontext.init(null, null, null);
				HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
				HttpsURLConnection.setDefaultHostnameVerifier(new AesHostnameVerifier());
				URL console = new URL(path);
				HttpsURLConnection conn = (HttpsURLConnection) console.openConnection();

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(readTimeout);
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Content-Type", "application/json");
				conn.connect();

				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				byte[] postData = new JSONObject(json).toString().getBytes("utf-8");
				out.write(postData, 0, postData.length);
				out.flush();
				out.close();

				if (conn.getResponseCode() == 200) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					String lines = "";
					String inputLine;
					while ((inputLine = reader.readLine()) != null) {
						lines += inputLine;
					}
					Log.d(TAG, "=====================================================");
					Log.d(TAG, "resp=" + lines);
					Log.d(TAG, "=====================================================");
					reader.close();
					conn.disconnect();
					return lines;
				}

			} catch (IOException e) {
				Log.e(TAG, "网络异常");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}

		return HTTP_FAIL_RESULT;
	}


	/**
	 * Returns a new client on each call; the caller owns it and must shut down its connection
	 * manager, as httpInfo and httpInfoAES do in finally. A timeout of 0 means wait indefinitely.
	 */
	public static DefaultHttpClient getHttpClient(int timeout, int readTimeout) {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * Unlike the rest of the class, this is an instance method. It builds fixed descriptive form
	 * fields plus the current date, time, Base64 payload and card number, and posts them with
	 * httpPostInfo to a fixed endpoint, returning its body or HTTP_FAIL_RESULT.
	 */
	public String abcHttpSend(byte[] dtxt, String cardNO) {
		Map<String, String> map=new HashMap<String, String>();
		map.put("reqType", "2");
		map.put("osVersion", "android");
		map.put("appVersion", "1.0.0");
		map.put("reserved", "其他");
		map.put("custID", "X990");

		// Date and time come from two separate clock reads, so a call straddling midnight can pair
		// the next day's date with the previous day's time.
		String reqDate =  getCurDateStr("yyyyMMdd");
		String reqTime = getCurDateStr("HHmmss");

		map.put("reqDate", reqDate);
		map.put("reqTime", reqTime);
		// Flag 0 is Base64.DEFAULT, which pads and breaks lines every 76 output characters (3
		// bytes encode to 4 characters); the form encoding then percent-escapes those breaks.
		String sendPackage = Base64.encodeToString(dtxt, 0);
		map.put("sendPackage", sendPackage);

		map.put("cardNO", cardNO);
		String ret = HTTPRequestUtil.httpPostInfo("http://203.0.113.10:9000/upay/UPTP.ebf",map);
		return ret;
	}

	/**
	 * Uses the device's default time zone and locale, through Calendar.getInstance and
	 * SimpleDateFormat.
	 */
	public static String getCurDateStr(String format) {
		return date2Str(Calendar.getInstance(), format);
	}

	public static String date2Str(Calendar d, String format) {
		if (d == null) {
			return null;
		}
		return date2Str(d.getTime(), format);
	}

	/**
	 * A null date gives null rather than an exception, and a null or empty pattern falls back to
	 * FORMAT; pattern "HHmmss" at 14:05:09 gives "140509". A new SimpleDateFormat is made per call
	 * because instances hold mutable state and cannot be shared across threads.
	 */
	public static String date2Str(Date d, String format) {
		String date = null;
		if (d == null) {
			return null;
		}
		if (format == null || format.length() == 0) {
			format = FORMAT;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		date = formatter.format(d);
		return date;
	}

}
