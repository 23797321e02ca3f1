/*
 * Static HTTP helper that shares one lazily built HttpClient across threads through a thread-safe
 * connection manager. The GET methods return a decoded Bitmap or the response body as a string,
 * and postStringFromServer sends a JSON string body. When a ClientProtocolException or IOException
 * occurs, the request is aborted and the shared client is dropped, so the next call to
 * getHttpClient builds a new one. The GET methods swallow the error and return null or an empty
 * string, while the POST method rethrows it. isNetworkConnected lets callers check the active
 * network before they make requests.
 */
package net.pelnonor.indotv.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/*
 * Description : Http Client Helper for HTTP GET and POST
 * 
 */
public class SimpleHttpRequestHelper {
	protected static final String TAG="SimpleHttpRequestHelper";
	
	private static HttpClient mHttpClient;
	
	protected static final String APPLICATION_TAG="Cinemator";
	
	/**
	 * 1 * 60 * 1000 = 60000 ms, used as both the connect timeout and the socket read timeout.
	 */
	public static final int CONNECTION_TIMEOUT = 1 * 60 * 1000;
	
	/**
	 * Synchronized so that only one thread at a time can find the field null and build the client.
	 */
	private static synchronized HttpClient getHttpClient()
	{
		if(null==mHttpClient)
		{
			createHttpClient();
		}
		
		return mHttpClient;
	}
	
	private static void createHttpClient()
	{
		HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // The standard http.proxyHost / http.proxyPort settings, when given, route every request.
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null) {
            // Integer.getInteger falls back to port 80 when http.proxyPort is unset or not a
            // number.
            ConnRouteParams.setDefaultProxy(params, new HttpHost(proxyHost, Integer.getInteger("http.proxyPort", 80)));
        }

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only the http scheme on port 80 is registered with this connection manager.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // The thread-safe manager lets the one shared client serve requests from several threads
        // at once.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        mHttpClient= new DefaultHttpClient(cm, params);
	}
	
	public static Bitmap getImageFromServer(String url)
	{
		Log.d(TAG, "GET IMAGE on "+url);
		Bitmap bm=null;
			
		HttpClient client=getHttpClient();
		HttpGet httpGet=new HttpGet(url);
		
		try
		{
			HttpResponse response=client.execute(httpGet);
			
			InputStream inStream=response.getEntity().getContent(); 
			
			Log.d(TAG, "Image Size : "+response.getEntity().getContentLength());
			
			BufferedInputStream bis = new BufferedInputStream(inStream, 8192);
			
			// BitmapFactory.decodeStream returns null when the bytes cannot be decoded as an
			// image.
			bm =BitmapFactory.decodeStream(bis);
			
			bis.close();
			
			// Consuming the entity releases the connection back to the manager so it can be
			// reused.
			response.getEntity().consumeContent();
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
			httpGet.abort();
			client=null;
			// Clearing the shared field makes the next getHttpClient call build a new client.
			mHttpClient=null;
		} catch (IOException e) {
			e.printStackTrace();
			httpGet.abort();
			client=null;
			mHttpClient=null;
		}
		// Null when the request failed or the image could not be decoded.
		return bm;
	}
	
	public static String getStringFromServer(String url)
	{
		Log.d(TAG, "GET Data from "+url);
		
		String content="";
		
		HttpClient client=getHttpClient();
		HttpGet httpGet=new HttpGet(url);
		
		try {
			// BasicResponseHandler returns the body as text and throws a ClientProtocolException
			// for a status of 300 or above, so for example a 404 returns "" and resets the client.
			content = client.execute(httpGet, new BasicResponseHandler());
		}catch (ClientProtocolException e) {
			e.printStackTrace();
			httpGet.abort();
			client=null;
			mHttpClient=null;
		} catch (IOException e) {
			e.printStackTrace();
			httpGet.abort();
			client=null;
			mHttpClient=null;
		}
		
		return content;
	}
	
	public static String postStringFromServer(String url, String param) throws ClientProtocolException, IOException
	{
		Log.d(TAG, "Post Data from "+url);
		
		HttpClient client=getHttpClient();
		HttpPost httppost=new HttpPost(url);
		
		httppost.addHeader("Content-Type", "application/json");
		
		String content="";
		
		try
		{
			StringEntity entity=new StringEntity(param.toString());
			httppost.setEntity(entity);
			
			content = client.execute(httppost, new BasicResponseHandler());
		}
		catch (ClientProtocolException e) {
			httppost.abort();
			client=null;
			mHttpClient=null;
			// The client is reset before the exception is rethrown, so the caller sees the failure
			// and the next call starts with a new client.
			throw e;
		} catch (IOException ex) {
			httppost.abort();
			client=null;
			mHttpClient=null;
			throw ex;
		}
		
		return content;
	}
	
	/**
	 * Reads the body by hand depending on the stated length: for 1 to 1023 bytes, one read into a
	 * buffer of exactly that size (500 gives a 500-byte buffer), and for 1024 or more, 1024-byte
	 * chunks until end of stream. When the length is 0 or -1 (unknown), nothing is read, so the
	 * result is "".
	 */
	private static String getStringFromServerManually(String url)
	{
		Log.d(TAG, "GET Data from "+url);
		
		String content="";
		
		HttpClient client=getHttpClient();
		HttpGet httpGet=new HttpGet(url);
		
		try
		{
			HttpResponse response=client.execute(httpGet);
			
			Log.i(TAG," response : "+response.getStatusLine());
			
			HttpEntity entity=response.getEntity();
			
			if(null!=entity)
			{
				StringBuffer sb=new StringBuffer(1024);
				sb.delete(0, sb.length());
				
				InputStream inStream=entity.getContent(); 
				
				long length=entity.getContentLength();
				
				Log.d(TAG, "content length "+length);
				
				if(length>0 && length<1024)
				{
					byte[] tmp=new byte[(int) length];
					
					inStream.read(tmp);
					
					sb.append(new String(tmp));
				}
				else if(length>=1024)
				{  
					byte[] tmp=new byte[1024];
					
					int l=0;
					
					while ( (l = inStream.read(tmp)) != -1) {
						
						// Only the l bytes filled by this read are turned into text, so a short
						// last chunk adds no stale bytes.
						String tmpString=new String(tmp, 0, l);
						Log.d(TAG, tmpString);
						sb.append(tmpString);
					}
				}
				
				inStream.close();
				
				content=sb.toString();
				
				entity.consumeContent();
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			httpGet.abort();
			client=null;
			mHttpClient=null;
		} catch (IOException e) {
			e.printStackTrace();
			httpGet.abort();
			client=null;
			mHttpClient=null;
		}
		
		return content;
		
	}
	
	public static void reset()
	{
		// Drops the current client and builds a new one straight away, instead of waiting for the
		// next request.
		mHttpClient=null;
		createHttpClient();
	}
	
	public static boolean isNetworkConnected(Context context)
    {
		android.net.ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo network=mgr.getActiveNetworkInfo();
			
		// True only when an active network exists and reports that it is both available and
		// connected.
		return (network!=null && network.isAvailable() && network.isConnected());
    }
}
