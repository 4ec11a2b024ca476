/*
 * Sends a body by PUT or by a given method and returns the reply text when the status is 200. The
 * body comes from an HttpEntity set by setEntity, read into bytes each time Volley calls getBody,
 * or else from the array set by setBytes. The entity wins when both are set, and a setter should
 * run before the request is queued, since getBody reads these fields when Volley sends. On success
 * the parsed cache headers are kept in responseHeaders and handed, with the body, to
 * UploadCallback.onSuccess.
 */
package com.solsator.sdk.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

public class UploadRequest extends Request<String> implements ProgressListener {
	/**
	 * Caps the bytes the ByteArrayPool keeps for reuse; reads take 1024-byte buffers from it.
	 */
	private static int DEFAULT_BUFFER_SIZE = 4096;

	private HttpEntity entity;
	private byte[] bodyBytes;
	private String contentType;
	private Map<String, String> headers;
	/**
	 * Starts empty, so onSuccess gets a non-null map when parseCacheHeaders returns null.
	 */
	private Map<String, String> responseHeaders = new HashMap<String, String>();
	private UploadCallback listener;

	/**
	 * Implementers write only onError, because the default onErrorResponse routes Volley's errors
	 * to it.
	 */
	public static interface UploadCallback extends Response.ErrorListener, ProgressListener {

		public void onError(VolleyError error);

		@Override
		default void onErrorResponse(VolleyError error) {
			onError(error);
		}

		public void onSuccess(String response, Map<String, String> headers);

	}

	public UploadRequest(int method, String url, Map<String, String> headers,
			UploadCallback listener) {
		super(method, url, listener);

		this.setRetryPolicy(new DefaultRetryPolicy(7000, 2, 2.0F));
		this.setShouldCache(false);
		this.listener = listener;
		this.headers = headers;
	}

	/**
	 * Same setup as the other constructor, with PUT as the method.
	 */
	public UploadRequest(String url, Map<String, String> headers,
			UploadCallback listener) {
		super(Method.PUT, url, listener);

		this.setRetryPolicy(new DefaultRetryPolicy(7000, 2, 2.0F));
		this.setShouldCache(false);
		this.listener = listener;
		this.headers = headers;
	}

	/**
	 * Reads the contents of HttpEntity into a byte[].
	 */
	private byte[] readEntityBytes(HttpEntity entity) throws IOException, ServerError {
		ByteArrayPool pool = new ByteArrayPool(DEFAULT_BUFFER_SIZE);
		PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(pool,
				(int) entity.getContentLength());
		byte[] buffer = null;
		InputStream in = null;

		try {
			in = entity.getContent();
			if (in == null) {
				// A missing content stream is thrown here; getBody() turns every failure into
				// AuthFailureError.
				throw new ServerError();
			}
			int count;
			buffer = pool.getBuf(1024);
			// Copies up to 1024 bytes per read until the stream ends.
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toByteArray();
		} finally {
			try {
				// Close the InputStream and release the resources by
				// "consuming the content".
				entity.consumeContent();
			} catch (IOException e) {
				// This can happen if there was an exception above that left the
				// entity in
				// an invalid state.
				VolleyLog.e("Error occured when calling consumingContent");
			}
			// Returns the read buffer to the pool for later getBuf calls.
			pool.returnBuf(buffer);
			bytes.close();
			
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		if (response.statusCode == HttpStatus.SC_OK) {
			String jsonString;
			try {
				jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
			} catch (UnsupportedEncodingException e) {
				// An unsupported charset falls back to the platform default charset.
				jsonString = new String(response.data);
			}
			Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
			if (cache != null) {
				responseHeaders = cache.responseHeaders;
			}

			return Response.success(jsonString, cache);
		}
		// Every other status, 201 included, becomes an error whose message ends with the code, for
		// example "UploadRequest Error 201".
		return Response.error(new VolleyError("UploadRequest Error "+ response.statusCode));
	}

	@Override
	public void onProgress(long iProgress, long iSize) {
		if (listener != null) {
			listener.onProgress(iProgress, iSize);
		}
	}

	public void setEntity(String contentType, HttpEntity entity) {
		// This also replaces any content type set by setBytes, and getBody still prefers this
		// entity over bytes.
		this.contentType = contentType;
		this.entity = entity;
	}

	/**
	 * An empty array counts as no body, so getBody() falls back to super.getBody().
	 */
	public void setBytes(String contentType, byte[] data) {
		this.contentType = contentType;
		this.bodyBytes = data;
	}

	@Override
	protected void deliverResponse(String response) {
		notifySuccess(response);
	}

	protected void notifySuccess(String response) {
		if (listener != null) {
			listener.onSuccess(response, responseHeaders);
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		if (headers != null) {
			// A non-null map replaces Volley's default headers rather than adding to them.
			return headers;
		}
		return super.getHeaders();
	}

	@Override
	public String getBodyContentType() {
		if (contentType != null) {
			return contentType;
		}
		return super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The entity is read again on every call to getBody().
		if (entity != null) {
			try {
				return readEntityBytes(entity);
			} catch (Exception e) {
				VolleyLog.e("UploadRequest.getBody()-> Http Entity Error");
				// Any read failure is rethrown as AuthFailureError, the only checked type getBody()
				// declares.
				throw new AuthFailureError();
			}

		} else if (bodyBytes != null && bodyBytes.length > 0) {
			return bodyBytes;
		}

		// With neither body set, Volley's default encodes getParams(), which gives null here
		// because getParams() is not overridden.
		return super.getBody();
	}

	@Override
	public Priority getPriority() {
		return Priority.NORMAL;
	}
}
