/*
 * Sends a POST to the URL a BusinessRequestSource supplies and, for a 200 reply, parses the body
 * with fastjson into a BusinessResponse that Volley passes to the success listener. The source's
 * URL, cache and retry flags are read in the constructor, and its content type and parameters when
 * Volley builds the body. The reply's own shouldCache flag and expiry then decide whether, and for
 * how long, Volley caches it.
 */
package com.solsator.sdk.http;

import com.alibaba.fastjson.JSON;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solsator.sdk.util.Logger;

import java.util.Map;

import org.apache.http.HttpStatus;

public class BusinessRequest extends Request<BusinessResponse> {
	
	private final Response.Listener<BusinessResponse> responseListener;

	private final Map<String, String> headers;
	
	private final BusinessRequestSource source;

	public static interface BusinessRequestSource {
		
		public String getUrl();

		public Map<String, String> getExtraHeaders();

		public boolean shouldCache();
		
		public boolean isRetryable();
		
		public String getContentType();
		
	}
	
	public BusinessRequest(BusinessRequestSource source
			, Map<String, String> headers
			, Response.Listener<BusinessResponse> responseListener
			, Response.ErrorListener errorListener) {
		super(Method.POST, source.getUrl(), errorListener);
		// cache flag of the request
		this.setShouldCache(source.shouldCache());
		this.setShouldRetryServerErrors(source.isRetryable());
		// Gives three attempts, and with isRetryable true Volley retries 5xx replies too. The
		// timeout starts at 7000 ms and grows by twice itself per retry: 7000, 21000, then 63000
		// ms.
		this.setRetryPolicy(new DefaultRetryPolicy(7000, 2, 2.0F));
		this.source = source;
		this.headers = headers;
		this.responseListener = responseListener;
	}

	@Override
	protected Response<BusinessResponse> parseNetworkResponse(NetworkResponse response) {

		try {
			// Any status other than 200, including other 2xx codes, is reported as a ServerError
			// without reading the body.
			if (response.statusCode != HttpStatus.SC_OK) {
				return Response.error(new ServerError(response));
			}

			String jsonString = new String(response.data
					, HttpHeaderParser.parseCharset(response.headers));
			
			Logger.info("Business.Request=%s", jsonString);
			
			BusinessResponse result = JSON.parseObject(jsonString, BusinessResponse.class);

			Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
			// The server's shouldCache flag chooses the branch; for example, getExpires() of 300
			// sets ttl to the current time plus 300000 ms.
			if (shouldCache() && !result.shouldCache()) {
				// Volley checks this flag after parsing, so turning it off here keeps the reply
				// out of the cache even though a cache entry is still passed on.
				this.setShouldCache(false);
			} else if (cache != null && result.shouldCache()){
				// expires is given in seconds
				cache.ttl = System.currentTimeMillis() + result.getExpires()*1000L;
			}

			return Response.success(result, cache);

		} catch (Exception e) {
			// Decoding, parsing and cache steps all end here, so a malformed body reaches the
			// error listener as a ParseError.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(BusinessResponse response) {
		notifySuccess(response);
	}
	
	protected void notifySuccess(BusinessResponse response) {
		if(responseListener != null) {
			responseListener.onResponse(response);
		}
	}
	
	@Override
	public String getBodyContentType() {
		return source.getContentType();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A non-null header map replaces super.getHeaders() entirely; the two are not merged.
		if(headers != null) {
			return headers;
		}
		return super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		
		Map<String, String> requestParams = source.getExtraHeaders();

		// A null or empty map from the source falls back to super.getParams().
		if(requestParams != null && requestParams.size() > 0) {
			// Volley's default getBody() form-encodes this map as the POST body, so the source's
			// extra-headers map serves as the parameters.
			return requestParams;
		}
		return super.getParams();
	}

	@Override
	public Priority getPriority() {
		return Priority.IMMEDIATE;
	}
}
