/*
 * Sends one HTTP or HTTPS request on a worker thread, configured through public fields before the
 * thread starts. run hands off to performRequest, which opens the connection and, for three server
 * types, pins HTTPS to a bundled BKS truststore. It then sets timeouts and sends a GET or a POST:
 * a plain, JSON, XML or SOAP body, or a multipart body assembled from buildFormParts,
 * buildFilePartHeader and getBoundary. Transport failures are mapped to numeric codes 700 to 805,
 * and the body, error text and code are delivered either to the overridable onResult hook or as a
 * Handler message.
 */
package com.mivanor.sdk.network;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivanor.sdk.network.errors.ErrorMessages;
import com.mivanor.wisepad.sdk.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Each instance is a Thread and can be started only once, so one object serves one request; all
 * public fields must be set before start(), because performRequest reads them on the worker
 * thread.
 */
public class HttpRequestTask extends Thread {
	/**
	 * When false the request is a GET: body, multipart parts and custom headers are not sent,
	 * since headers are applied only in POST branches.
	 */
	public boolean post;
	/**
	 * Consulted only for POSTs that are neither JSON nor multipart; while false such a body is
	 * sent as form-urlencoded whatever contentType holds.
	 */
	public boolean customContentType;
	public boolean jsonMode;
	/**
	 * In a POST this takes precedence over jsonMode and customContentType; the body field is then
	 * not sent, and formFields plus fileParts make up the payload.
	 */
	public boolean multipart;
	public boolean logEnabled;
	/**
	 * Chooses which bundled truststore, if any, pins HTTPS; any type without its own branch below
	 * uses the platform's default trust.
	 */
	public ServerType server;
	public ContentType contentType;
	public String url;
	public String body;
	/**
	 * Holds error text, not the response body, and is recreated at the start of every
	 * performRequest call.
	 */
	private StringBuffer response;
	private boolean useKeepAlive;
	private boolean retryEnabled;
	private Handler handler;
	private Context context;
	/**
	 * Copied onto the connection only for POSTs in jsonMode or with contentType JSON.
	 */
	public Hashtable<String, String> headers;
	public Hashtable<String, String> formFields;
	/**
	 * Each entry becomes one image part named fileUpload1, fileUpload2 and so on; a null entry
	 * still gets its header and trailing line end, with no content.
	 */
	public ArrayList<byte[]> fileParts;
	/**
	 * Precedes the boundary on every delimiter line and, written a second time after it, marks the
	 * end of the multipart body.
	 */
	private String boundaryPrefix;
	private String lineEnd;
	
	public enum ServerType {
		MIVANOR, 
		MSWIPEOTASTORE, 
		F2A2MSWIPEOTASTORE, 
		MCHARGEMSWIPEOTASTORE, 
		MCARDAPI, 
		MSWIPEAPI, 
		MSWIPETECHCOIN, 
		EMITOKEN, 
		NONE
	}
	
	public enum ContentType {
		SOAP_XML, 
		XML, 
		JSON, 
		NONE
	}
	
	/**
	 * Apart from the given context, every setting starts at a default: a GET of an empty URL, SOAP
	 * content type, the first server type, and empty headers and parts.
	 */
	public HttpRequestTask(Context _context) {
		this.post = false;
		this.customContentType = false;
		this.jsonMode = false;
		this.multipart = false;
		this.logEnabled = false;
		this.server = ServerType.MIVANOR;
		this.contentType = ContentType.SOAP_XML;
		this.url = "";
		this.body = "";
		this.useKeepAlive = true;
		this.retryEnabled = true;
		this.handler = null;
		this.context = null;
		this.headers = new Hashtable<String, String>();
		this.formFields = new Hashtable<String, String>();
		this.fileParts = new ArrayList();
		this.boundaryPrefix = "--";
		this.lineEnd = "\r\n";
		this.context = _context;
	}
	
	/**
	 * Emits one part per form field in Hashtable enumeration order, which is unspecified; an empty
	 * table yields an empty string. For "id" mapped to "5" the part is the delimiter line,
	 * Content-Disposition with name="id", a blank line, then 5 and CRLF. The delimiter comes from
	 * getBoundary().
	 */
	String buildFormParts(final String _boundary) {
		final StringBuffer formPartsBuffer = new StringBuffer();
		final Enumeration<String> en = this.formFields.keys();
		while (en.hasMoreElements()) {
			final String key = en.nextElement();
			final String value = this.formFields.get(key);
			formPartsBuffer.append(this.boundaryPrefix + this.getBoundary() + this.lineEnd);
			formPartsBuffer.append("Content-Disposition: form-data; name=\"");
			formPartsBuffer.append(key);
			formPartsBuffer.append("\"\r\n");
			formPartsBuffer.append("\r\n");
			formPartsBuffer.append(value);
			formPartsBuffer.append("\r\n");
		}
		return formPartsBuffer.toString();
	}
	
	/**
	 * Runs the whole request synchronously on the calling thread and always ends by reporting
	 * once. A code of 0 means a 200 response was read; otherwise the code is the HTTP status or
	 * one of the client codes 700 to 805 set in the catch blocks.
	 */
	public void performRequest() {
		this.response = new StringBuffer();
		HttpURLConnection urlConnection = null;
		BufferedInputStream in = null;
		BufferedOutputStream wr = null;
		URL url = null;
		int responseCode = 0;
		// Collects the response body, or just the status message for non-JSON 201, 400 and 401
		// replies.
		final StringBuffer body = new StringBuffer();
		KeyStore keyStore = null;
		InputStream inputStream = null;
		TrustManagerFactory tmf = null;
		SSLContext context = null;
		try {
			url = new URL(this.url);
			if (Build.VERSION.SDK_INT < 8) {
				System.setProperty("http.keepAlive", "false");
			}
			// Sets a process-wide system property, so keep-alive is turned off for every
			// HttpURLConnection in the app, not only this one.
			System.setProperty("http.keepAlive", "false");
			final URLConnection connection = url.openConnection();
			if (connection instanceof URLConnection) {
				// The protocol is lower-cased first, so an uppercase scheme in the URL still gets
				// the pinned setup.
				if (url.getProtocol().toLowerCase().equals("https")) {
					if (this.server == ServerType.MIVANOR) {
						// The TrustManagerFactory is initialised with only this keystore, so the
						// server's certificate must chain to a certificate in the raw resource;
						// the resource stream is closed right after loading.
						keyStore = KeyStore.getInstance("BKS");
						inputStream = this.context.getResources().openRawResource(R.raw.mivanor);
						keyStore.load(inputStream, "TRUSTSTORE_PASSWORD".toCharArray());
						inputStream.close();
						tmf = TrustManagerFactory.getInstance("X509");
						tmf.init(keyStore);
						context = SSLContext.getInstance("TLS");
						context.init(null, tmf.getTrustManagers(), null);
						final HttpsURLConnection sslConnection = (HttpsURLConnection) connection;
						// API level 19 and below goes through TlsSocketFactory wrapping the
						// context's factory; newer levels use the context's factory directly.
						if (Build.VERSION.SDK_INT <= 19) {
							final TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(context.getSocketFactory());
							sslConnection.setSSLSocketFactory(tlsSocketFactory);
						}
						else {
							sslConnection.setSSLSocketFactory(context.getSocketFactory());
						}
						urlConnection = sslConnection;
					}
					else if (this.server == ServerType.MSWIPEAPI) {
						// Same pinning steps as the branch above, using the same raw resource.
						keyStore = KeyStore.getInstance("BKS");
						inputStream = this.context.getResources().openRawResource(R.raw.mivanor);
						keyStore.load(inputStream, "TRUSTSTORE_PASSWORD".toCharArray());
						inputStream.close();
						tmf = TrustManagerFactory.getInstance("X509");
						tmf.init(keyStore);
						context = SSLContext.getInstance("TLS");
						context.init(null, tmf.getTrustManagers(), null);
						final HttpsURLConnection sslConnection = (HttpsURLConnection) connection;
						if (Build.VERSION.SDK_INT <= 19) {
							final TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(context.getSocketFactory());
							sslConnection.setSSLSocketFactory(tlsSocketFactory);
						}
						else {
							sslConnection.setSSLSocketFactory(context.getSocketFactory());
						}
						urlConnection = sslConnection;
					}
					else if (this.server == ServerType.EMITOKEN) {
						// Same pinning steps, but loading a different raw truststore resource.
						keyStore = KeyStore.getInstance("BKS");
						inputStream = this.context.getResources().openRawResource(R.raw.apmswipeotacomtok);
						keyStore.load(inputStream, "TRUSTSTORE_PASSWORD".toCharArray());
						inputStream.close();
						tmf = TrustManagerFactory.getInstance("X509");
						tmf.init(keyStore);
						context = SSLContext.getInstance("TLS");
						context.init(null, tmf.getTrustManagers(), null);
						final HttpsURLConnection sslConnection = (HttpsURLConnection) connection;
						if (Build.VERSION.SDK_INT <= 19) {
							final TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(context.getSocketFactory());
							sslConnection.setSSLSocketFactory(tlsSocketFactory);
						}
						else {
							sslConnection.setSSLSocketFactory(context.getSocketFactory());
						}
						urlConnection = sslConnection;
					}
					else {
						// Any other server type keeps the platform's default trust and socket
						// factory.
						urlConnection = (HttpsURLConnection)connection;
					}
				}
				else {
					urlConnection = (HttpURLConnection)connection;
				}
				// 15 s to connect and 60 s per read; exceeding either raises
				// SocketTimeoutException, which is mapped below to 803 or 804.
				urlConnection.setConnectTimeout(15000);
				urlConnection.setReadTimeout(60000);
				// In a GET, jsonMode only adds the Content-Type header.
				if (!this.post) {
					urlConnection.setAllowUserInteraction(false);
					urlConnection.setRequestMethod("GET");
					if (this.jsonMode) {
						urlConnection.setRequestProperty("Content-Type", "application/json");
					}
					urlConnection.setInstanceFollowRedirects(true);
					urlConnection.connect();
				}
				else {
					urlConnection.setDoOutput(true);
					urlConnection.setDoInput(true);
					final byte[] body2;
					if (!this.multipart) {
						// Because post is already true here, jsonMode alone selects this JSON
						// path.
						if (this.post && this.jsonMode) {
							urlConnection.setRequestProperty("Content-Type", "application/json");
							if (this.headers != null && this.headers.size() > 0) {
								final Set<Map.Entry<String, String>> entries = this.headers.entrySet();
								for (final Map.Entry<String, String> entry : entries) {
									urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
								}
							}
						}
						else {
							// Content type is chosen in order: form-urlencoded unless
							// customContentType is set, then XML, then JSON with extra headers,
							// otherwise SOAP.
							if (!this.customContentType) {
								urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							}
							else if (this.contentType == ContentType.XML) {
								urlConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8;");
								urlConnection.setRequestProperty("Accept", "application/xml;");
							}
							else if (this.contentType == ContentType.JSON) {
								urlConnection.setRequestProperty("accept-language", "en-US,en;q=0.8");
								urlConnection.setRequestProperty("content-type", "application/json");
								urlConnection.setRequestProperty("accept", "*/*");
								// Custom headers are applied after the defaults, so an entry with
								// the same key replaces the default value.
								if (this.headers != null) {
									final Set<Map.Entry<String, String>> entries = this.headers.entrySet();
									for (final Map.Entry<String, String> entry : entries) {
										urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
									}
								}
							}
							else if (this.jsonMode) {
								urlConnection.setRequestProperty("Content-Type", "application/json");
							}
							else {
								urlConnection.setRequestProperty("Content-Type", "application/soap+xml;");
							}
						}
						// The stream length must be the byte count, not the character count,
						// because fixed-length streaming expects exactly that many bytes. For
						// example, "é" is one character but two UTF-8 bytes.
						body2 = this.body.getBytes("UTF-8");
						urlConnection.setFixedLengthStreamingMode(body2.length);
						wr = new BufferedOutputStream(urlConnection.getOutputStream());
						wr.write(body2);
						wr.flush();
						wr.close();
					}
					else {
						// The boundary in this header must match every delimiter written below, so
						// all of them come from getBoundary().
						urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.getBoundary());
						final OutputStream output = urlConnection.getOutputStream();
						final StringBuffer formPartsString = new StringBuffer();
						final String formParts = this.buildFormParts(this.getBoundary());
						formPartsString.append(formParts);
						// Form fields are written before any file parts, encoded with the
						// platform's default charset.
						output.write(formParts.getBytes());
						int i = 0;
						while (i < this.fileParts.size()) {
							final byte[] bytes = this.fileParts.get(i);
							final String fileHeader = this.buildFilePartHeader(i);
							output.write(fileHeader.getBytes());
							formPartsString.append(fileHeader);
							if (bytes != null) {
								int offset = 0;
								try {
									// Writes in 1024-byte chunks and shortens the last one. For
									// 2500 bytes it writes 1024 at offset 0, 1024 at offset 1024,
									// then 452 at offset 2048, and stops once the offset reaches
									// 2500.
									for (int bufferSize = 1024; offset < bytes.length; offset += bufferSize, bufferSize = bufferSize) {
										if (offset + bufferSize > bytes.length) {
											bufferSize = bytes.length - offset;
										}
										output.write(bytes, offset, bufferSize);
									}
								}
								catch (Exception ex) {
									// a failed chunk write only ends this file part
								}
							}
							// The CRLF ends the part's content before the next delimiter line.
							final String imageEnd = this.lineEnd;
							output.write(imageEnd.getBytes());
							formPartsString.append(imageEnd);
							++i;
						}
						// The closing delimiter, boundary followed by two dashes and CRLF, ends
						// the multipart body.
						final String end = this.boundaryPrefix + this.getBoundary() + this.boundaryPrefix + this.lineEnd;
						output.write(end.getBytes());
						formPartsString.append(end);
						output.close();
					}
				}
				// For POSTs this is where the request finishes and the status line is read.
				responseCode = urlConnection.getResponseCode();
				final String responseMessage = urlConnection.getResponseMessage();
				// A 200 always reads the input stream. In jsonMode any 2xx or 3xx also reads it,
				// and other codes read the error stream. Non-JSON 201, 400 and 401 keep only the
				// status message.
				if (responseCode == 200) {
					in = new BufferedInputStream(urlConnection.getInputStream());
				}
				else if (jsonMode) {
					if (responseCode >= 200 && responseCode < 400) {
						in = new BufferedInputStream(urlConnection.getInputStream());
					} else {
						final InputStream errorStream = urlConnection.getErrorStream();
						if (errorStream != null) {
							in = new BufferedInputStream(errorStream);
						} else {
							// Without an error stream, only error text is reported and the body
							// stays empty.
							response.append(ErrorMessages.getMessage(this.context, 10001) + responseCode + " " + responseMessage);
						}
					}
				} else if (responseCode == 201 || responseCode == 401) {
					body.append(urlConnection.getResponseMessage());
					response.append(responseMessage);
				} else if (responseCode == 400) {
					body.append(urlConnection.getResponseMessage());
					response.append(responseMessage);
				} else {
					response.append(ErrorMessages.getMessage(this.context, 10001) + responseCode + " " + responseMessage);
				}
				// Reads the whole stream into a byte buffer before decoding as UTF-8, so a
				// multibyte character split across two 1024-byte reads still decodes correctly.
				if (in != null) {
					int bytesRead2 = 0;
					final byte[] buffer2 = new byte[1024];
					final ByteArrayBuffer baf2 = new ByteArrayBuffer(1024);
					while ((bytesRead2 = in.read(buffer2)) != -1) {
						baf2.append(buffer2, 0, bytesRead2);
					}
					body.append(new String(baf2.toByteArray(), "UTF-8"));
					baf2.clear();
					in.close();
					if (responseCode == 200) {
						// a successful read reports code 0
						responseCode = 0;
					}
					else if (responseCode == 204) {
						// A 204 can only get here in jsonMode, as the only non-200 code that reads
						// a stream.
						this.response.append("no data found");
					}
				}
			}
			else {
				this.response.append(ErrorMessages.getMessage(this.context, 10006));
			}
		}
		catch (MalformedURLException e3) {
			// Reported with code 0, so only the error text tells it apart from a successful 200
			// read.
			responseCode = 0;
			e3.printStackTrace();
			final String reason = ((e3.getLocalizedMessage() == null) ? "" : (", " + e3.getLocalizedMessage()));
			this.response.append(ErrorMessages.getMessage(this.context, 10001) + reason);
		}
		catch (UnknownHostException ex3) {
			// The code depends on connectivity: 801 when ErrorMessages reports no network,
			// otherwise 805 for a host that could not be resolved.
			if (!ErrorMessages.isNetworkAvailable(this.context)) {
				this.response.append(ErrorMessages.getMessage(this.context, 10001) + " (" + 801 + "), " + ErrorMessages.getMessage(this.context, 801));
				responseCode = 801;
			}
			else {
				this.response.append(ErrorMessages.getMessage(this.context, 10001) + " (" + 805 + "), " + ErrorMessages.getMessage(this.context, 805));
				responseCode = 805;
			}
			ex3.printStackTrace();
		}
		catch (SocketTimeoutException ex4) {
			ex4.printStackTrace();
			final String reason = (ex4.getLocalizedMessage() == null) ? "" : (", " + ex4.getLocalizedMessage());
			// A message containing "read timed out" means a read timeout (804); any other timeout
			// is treated as a connect timeout (803).
			if (ex4.getLocalizedMessage() != null && ex4.getLocalizedMessage().toLowerCase().contains("read timed out")) {
				this.response.append(ErrorMessages.getMessage(this.context, 10001) + " (" + 804 + ")" + reason);
				responseCode = 804;
			}
			else {
				this.response.append(ErrorMessages.getMessage(this.context, 10001) + " (" + 803 + ")" + reason);
				responseCode = 803;
			}
		}
		catch (ConnectException ce) {
			if (!ErrorMessages.isNetworkAvailable(this.context)) {
				this.response.append(ErrorMessages.getMessage(this.context, 10001) + " (" + 801 + "), " + ErrorMessages.getMessage(this.context, 801));
				responseCode = 801;
			}
			else {
				this.response.append(ErrorMessages.getMessage(this.context, 10001) + " (" + 802 + "), " + ErrorMessages.getMessage(this.context, 802));
				ce.printStackTrace();
				responseCode = 802;
			}
		}
		catch (IOException e2) {
			// Any other I/O failure, including keystore loading errors that are IOExceptions, is
			// reported as 701.
			final String reason = (e2.getLocalizedMessage() == null) ? "" : (", " + e2.getLocalizedMessage());
			this.response.append(ErrorMessages.getMessage(this.context, 10001) + " (" + 701 + ")" + reason);
			e2.printStackTrace();
			responseCode = 701;
		}
		catch (Exception e) {
			// Catches the rest, such as KeyStore, TrustManagerFactory or SSLContext failures,
			// which are not IOExceptions, as 700.
			final String reason = (e.getLocalizedMessage() == null) ? "" : (", " + e.getLocalizedMessage());
			this.response.append(ErrorMessages.getMessage(this.context, 10001) + " (" + 700 + ")" + reason);
			e.printStackTrace();
			responseCode = 700;
		}
		finally {
			// Cleanup runs on every path; close and disconnect exceptions are swallowed so they
			// cannot replace the result being reported.
			if (in != null) {
				try {
					in.close();
				}
				catch (Exception ex2) {}
			}
			if (wr != null) {
				try {
					wr.flush();
					wr.close();
				}
				catch (Exception ex) {}
			}
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				}
				catch (Exception ex5) {}
			}
		}
		String error = this.response.toString();
		// For codes 801 to 805 the accumulated text is replaced by that code's localized message,
		// formatted with the code as its argument; for 804 that is format(message 804, "804").
		// Other codes keep the accumulated text.
		if (responseCode == 801) {
			error = String.format(ErrorMessages.getMessage(this.context, 801), "" + responseCode);
		}
		else if (responseCode == 802) {
			error = String.format(ErrorMessages.getMessage(this.context, 802), "" + responseCode);
		}
		else if (responseCode == 803) {
			error = String.format(ErrorMessages.getMessage(this.context, 803), "" + responseCode);
		}
		else if (responseCode == 804) {
			error = String.format(ErrorMessages.getMessage(this.context, 804), "" + responseCode);
		}
		else if (responseCode == 805) {
			error = String.format(ErrorMessages.getMessage(this.context, 805), "" + responseCode);
		}
		// With no handler, onResult runs on this same worker thread. Otherwise a what=0 Message
		// carries the results under the bundle keys httperror, networkErrCode and responsedata.
		if (this.handler == null) {
			this.onResult(body.toString(), error, "" + responseCode);
		}
		else {
			final Message msg = new Message();
			final Bundle bundle = new Bundle();
			msg.what = 0;
			bundle.putString("httperror", error);
			bundle.putString("networkErrCode", "" + responseCode);
			bundle.putString("responsedata", body.toString());
			msg.setData(bundle);
			this.handler.sendMessage(msg);
		}
	}
	
	/**
	 * Override to receive the body, error text and code as a string; the default does nothing.
	 * When started through start(), it runs off the caller's thread.
	 */
	protected void onResult(final String result, final String error, final String code) {
	}
	
	/**
	 * Calling start() runs the request on this new thread; calling run() directly would block the
	 * caller instead.
	 */
	@Override
	public void run() {
		this.performRequest();
	}
	
	/**
	 * Numbers parts from 1: index 0 gives name fileUpload1 and filename filename1.jpg. Every part
	 * is labelled image/jpg, and the header ends with a blank line so the raw bytes follow
	 * immediately.
	 */
	String buildFilePartHeader(final int idx) {
		final int imgNumber = idx + 1;
		final String fileUploadString = "fileUpload" + imgNumber;
		final String fileNameString = "filename" + imgNumber + ".jpg";
		return new StringBuffer().append(this.boundaryPrefix + this.getBoundary() + this.lineEnd).append("Content-Disposition: form-data; name=\"" + fileUploadString + "\"; filename=\"" + fileNameString + "\"" + this.lineEnd).append("Content-Type: image/jpg" + this.lineEnd).append(this.lineEnd).toString();
	}
	
	/**
	 * A fixed boundary shared by the Content-Type header and every delimiter; it must not occur
	 * inside any field value or file bytes.
	 */
	String getBoundary() {
		return "----V2ymHFg03ehbqgZCaKO6jy";
	}
}
