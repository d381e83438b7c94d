// Stand-in for xUtils' RequestParams: the form fields of one request.
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

	public void addBodyParameter(String name, String value) {
		// A repeated name replaces its value here; xUtils keeps both.
		bodyParams.put(name, value);
	}

	public com.loopj.android.http.RequestParams toLoopj() {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		for (Map.Entry<String, String> e : bodyParams.entrySet()) {
			params.put(e.getKey(), e.getValue());
		}
		return params;
	}
}
