// Stand-in for xUtils' HttpUtils: sends the request through android-async-http and reports on the main thread (POST is the only method).
package com.lidroid.xutils;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;

public class HttpUtils {

	private final AsyncHttpClient client = new AsyncHttpClient();

	public void configCookieStore(CookieStore cookieStore) {
		client.setCookieStore(cookieStore);
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
		com.loopj.android.http.RequestParams body = params == null ? null : params.toLoopj();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResponseInfo<T> info = new ResponseInfo<T>();
				info.result = (T) TextHttpResponseHandler.getResponseString(responseBody, getCharset());
				callBack.onSuccess(info);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				String msg = "HTTP " + statusCode + (error == null ? "" : ": " + error.getMessage());
				callBack.onFailure(new HttpException(msg, error), msg);
			}
		};
		// The method argument is ignored and every request goes out as a POST, while xUtils'
		// HttpUtils sends with the method it is given.
		client.post(url, body, handler);
	}
}
