/*
 * Volley request that sends a map of form fields and hands the response body to a listener as a
 * String. Volley takes the map from getParams when it builds the body, decodes the bytes in
 * parseNetworkResponse on a worker thread, and then passes the text to deliverResponse. Decoding
 * failures go to the error listener given to the super constructor.
 */
package config;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CustomRequestForString extends Request<String>
{

	private Response.Listener<String> listener;
	private Map<String, String> params;


    public CustomRequestForString(String url, Map<String, String> params, Response.Listener<String> responseListener, Response.ErrorListener errorListener)
	{
		// This constructor always uses POST; the other one takes the method from the caller.
		super(Method.POST, url, errorListener);
		this.listener = responseListener;
		this.params = params;
    }

	public CustomRequestForString(int method, String url, Map<String, String> params, Response.Listener<String> responseListener, Response.ErrorListener errorListener)
	{
		super(method, url, errorListener);
		this.listener = responseListener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError
	{
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response)
	{
		String parsed;
		try
		{
			// The charset comes from the Content-Type header, or Volley's default when none is
			// given.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e)
		{
			// Goes to the error listener instead of the response listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
