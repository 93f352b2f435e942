/*
 * Runs resumable file downloads and multipart form uploads asynchronously through one lazily
 * created shared client, and hands each result to a ResultListener by posting it to a Handler. A
 * download adds a Range header and a progress wrapper for that call only, then writes the body
 * into a file at the given offset. An upload sends text fields and files with upload progress. On
 * a 401 or 402 it asks AccountManager to log in again and resends, counting attempts in
 * AccountManager's status field. A "token" response header updates the token in PublicCache, and
 * failures with no usable response are reported as 404.
 */
package app.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.account.AccountManager;
import app.progress.ProgressListener;
import app.progress.ProgressRequestBody;
import app.progress.ProgressResponseBody;
import app.util.FileIoHelper;
import app.util.Logger;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpClient2 {

	public static final boolean DEBUG = false;

	public static final String AUTH_TOKEN_HEADER = "x-auth-token";
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";

	public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
	public static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

	private static HttpClient2 instance;
	private HttpClient client;
	private Handler mainHandler;
	/**
	 * Limit on consecutive re-logins during uploads. For example, status 0 and a 401 raise status
	 * to 1 and retry; a second 401 raises it to 2 and retries; a third 401 finds status 2 >= 2 and
	 * reports the error.
	 */
	private int maxRetryCount = 2;

	/**
	 * Connect, read and write timeouts are each 15 seconds, and calls retry on connection failure.
	 */
	private HttpClient2() {
		HttpClient.Builder builder = new HttpClient.Builder();

		builder.connectTimeout(15 * 1000, TimeUnit.MILLISECONDS);
		builder.readTimeout(15 * 1000, TimeUnit.MILLISECONDS);
		builder.writeTimeout(15 * 1000, TimeUnit.MILLISECONDS);

		builder.retryOnConnectionFailure(true);
		client = builder.build();
		new HttpClient();
		// Bound to the main looper, so listener callbacks run on the main thread unless setHandler
		// replaces it.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The null check runs a second time under the class lock, so two first callers racing here
	 * still create a single instance.
	 */
	public static HttpClient2 getInstance() {
		if (instance == null) {
			synchronized (HttpClient2.class) {
				if (instance == null) {
					instance = new HttpClient2();
				}
			}
		}
		return instance;
	}

	public Handler getHandler() {
		return mainHandler;
	}

	public void setHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	public HttpClient getClient() {
		return client;
	}

	public void setClient(HttpClient client) {
		this.client = client;
	}

	/**
	 * startPosition is the number of bytes already in the file. The file is named after the URL's
	 * last path segment inside dir, and tag is the key that cancelByTag matches.
	 */
	public void downloadFile(final String url, final String dir, final String tag, final long startPosition, final ResultListener listener, final ProgressListener progress) {

		// Added to a client derived from the shared one, so only this download carries the Range
		// header and the progress body.
		okhttp3.Interceptor interceptor = new okhttp3.Interceptor() {
			@Override
			public okhttp3.Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
				// With startPosition 1000 the header is "bytes=1000-", which asks for everything
				// from byte 1000 to the end.
				okhttp3.Response originalResponse = chain.proceed(chain.request().newBuilder()
						.header("RANGE", "bytes=" + startPosition + "-").build());
				return originalResponse.newBuilder()
						.body(new ProgressResponseBody(originalResponse.body(), progress))
						.build();
			}
		};
		client.newBuilder().addInterceptor(interceptor).build().newCall(new Request2.RequestBuilder()
				.url(url)
				.tag(tag)
				.build())
				.enqueue(new HttpCallback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// Network failures come back as 404 with an empty message, the same as a
						// bad status.
						notifyResult(404, "", listener);
					}

					@Override
					public void onResponse(Call call, Response response) {

						// Only 200 and 206 are written to disk; any other status is reported as
						// 404.
						if (response.code() != 200 && response.code() != 206) { // 206: the rest from startPosition
							notifyResult(404, "", listener);
						} else {
							try {
								File file = new File(dir, getFileName(url));
								FileOutputStream fos = new FileOutputStream(file, true); // keeps the part already there
								RandomAccessFile raf = new RandomAccessFile(file.getAbsoluteFile(), "rw");
								// New bytes go right after the existing ones; with startPosition
								// 1000 writing starts at byte 1000.
								raf.seek(startPosition);
								FileIoHelper.copy(response.body().source(), raf);

								ApiResponse result = new ApiResponse();
								// On success, data holds the file's absolute path.
								result.data = file.getAbsolutePath();
								notifyResult(200, result, listener);
							} catch (IOException e) {
								e.printStackTrace();
								notifyResult(404, "", listener);
							}
						}
					}
				});

	}



	/**
	 * files must be non-null. params may be null or empty, in which case no text parts are sent.
	 */
	public void requestMultipart(final ResultListener listener, final String url
			, final Map<String, String> params, final List<FileInput> files, final ProgressListener progress) {
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

		addFormParts(builder, params);

		for (int i = 0; i < files.size(); i++) {
			FileInput fileInput = files.get(i);

			// The MIME type comes from the file name's extension.
			BaseRequestBody fileBody = BaseRequestBody.create(MediaType.parse(getMimeType(fileInput.filename)), fileInput.file);
			builder.addFormDataPart(fileInput.key, fileInput.filename, fileBody);
		}

		MultipartBody requestBody = builder.build();
		// Wrapping the finished multipart body lets progress follow the bytes as they are written.
		ProgressRequestBody progressBody = new ProgressRequestBody(requestBody, progress);

		Request2 request = new Request2.RequestBuilder()
				.url(url)
				.post(progressBody)
				.build();

		client.newCall(request).enqueue(new HttpCallback() {
			@Override
			public void onFailure(Call call, IOException e) {
				notifyResult(404, "", listener);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// If reading the body throws IOException, the catch below reports 404.
					String bodystr = response.body().string();

					Logger.info(bodystr);
					// A non-empty token header replaces the cached token, which the retry path
					// reads after logging in.
					String token = response.header("token");
					if (!TextUtils.isEmpty(token)) {
						PublicCache.getInstance().put("token", token);
					}
					ApiResponse result = new ApiResponse();
					result.code = response.code();
					result.parse(bodystr, null);

					result.rawBody = bodystr;


					if (result.code != 200) {
						// Codes other than 401 and 402, and any rejection once status has reached
						// maxRetryCount, go straight to the listener, with a blank message turned
						// into "".
						if ((result.code != 401 && result.code != 402)
								|| AccountManager.getInstance((Context) null).status >= maxRetryCount) {
							if (TextUtils.isEmpty(result.message)) {
								result.message = "";
							}
							notifyResult(result.code, result.message, listener);
						} else {
							// Token rejected: log in again, then repeat the request with the new token.
							AccountManager.getInstance((Context) null).status++;

							AccountManager.getInstance((Context) null).autoLogin(new AccountManager.LoginCallback() {
								@Override
								public void onSuccess(UserInfo user) {

									// The retry puts the fresh token into params and resends with
									// the same listener, files and progress. The listener
									// therefore hears only the final attempt's result.
									String token = (String) PublicCache.getInstance().get("token");
									params.put("token", token);

									requestMultipart(listener, url, params, files, progress);
								}

								@Override
								public void onFailure(int errCode, String errInfo) {
									// A failed re-login clears the cached user and token before
									// reporting 401.
									PublicCache.getInstance().remove("UserInfo");
									PublicCache.getInstance().remove("token");

									notifyResult(401, "需要重新登录", listener);
								}
							});
						}
					} else {
						// A success resets the counter, so a later rejection gets the full retry
						// allowance again.
						AccountManager.getInstance((Context) null).status = 0;
						notifyResult(result.code, result, listener);
					}
				} catch (IOException e) {
					e.printStackTrace();
					notifyResult(404, "", listener);
				}
			}
		});
	}

	/**
	 * tag must be non-null because it is compared with equals. Both running and queued calls are
	 * searched.
	 */
	public void cancelByTag(Object tag) {
		for (Call call : client.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : client.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	/**
	 * A null listener means the posted result is dropped.
	 */
	private synchronized void notifyResult(final int code, final String message, final ResultListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onResult(code, message);
				}
			}
		});
	}

	private synchronized void notifyResult(final int code, final ApiResponse data, final ResultListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onResult(code, data);
				}
			}
		});
	}

	/**
	 * Each entry becomes a form-data part named by its key, with a body that has no media type.
	 */
	private void addFormParts(MultipartBody.Builder builder, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return;
		}

		for (String key : params.keySet()) {
			Headers headers = Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"");
			BaseRequestBody body = BaseRequestBody.create(null, params.get(key));
			builder.addPart(headers, body);
		}
	}

	private String getFileName(String pathandname) {
		int start = pathandname.lastIndexOf("/");
		if (start >= 0) {
			pathandname = pathandname.substring(start + 1, pathandname.length());
		}
		Pattern p = Pattern.compile("");
		Matcher m = p.matcher(pathandname);
		return m.replaceAll("").trim();
	}

	private String getMimeType(String filename) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentTypeFor = fileNameMap.getContentTypeFor(filename);
		if (contentTypeFor == null) {
			// Names with no known extension fall back to application/octet-stream.
			contentTypeFor = "application/octet-stream";
		}
		return contentTypeFor;
	}

	/**
	 * key is the form field name, filename is sent in the part and used for the MIME lookup, and
	 * file supplies the bytes.
	 */
	public static class FileInput {
		public String key;

		public String filename;

		public File file;

		public FileInput() {
		}

		public FileInput(String key, String filename, File file) {
			this.key = key;
			this.filename = filename;
			this.file = file;
		}

		@Override
		public String toString() {
			return "FileInput{" +
					"key='" + key + '\'' +
					", filename='" + filename + '\'' +
					", file=" + file +
					'}';
		}
	}

}
