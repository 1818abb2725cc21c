/*
 * Sends blocking HTTP requests with OkHttp and returns the response body as a string, or an empty
 * string when the call throws IOException or the reply has no body. Each public method uses one of
 * three private request builders: JSON POST, form POST or GET. Each builder first passes the url
 * through MaccUtils.filterWmgUrl, then derives a client with this sender's timeouts from the
 * shared MyOkHttpClient instance. The two Macc variants rename the quoted code and msg tokens so
 * that callers can read status_code and status_msg. execute() is synchronous, so every call blocks
 * its thread until the reply arrives or a timeout ends it.
 */
package cn.com.prirarix.wifibox.version;

import android.content.Context;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.utils.MaccUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**通过HTTP发送请求并返回响应内容*/
public class JsonOverHttpSender {
    /**
     * Timeouts in milliseconds, read from string resources at construction; a non-numeric resource
     * makes the constructor throw NumberFormatException.
     */
    private final int connectTimeOut;

	private final int readTimeOut;

	public JsonOverHttpSender(Context context) {
		connectTimeOut = Integer.parseInt(context.getString(R.string.connectTimeOut));
		readTimeOut = Integer.parseInt(context.getString(R.string.readTimeOut));

	}

	/**
	 * Posts content as the raw JSON body and returns the reply text unchanged.
	 */
	public String send(String url, String content) {
		return okhttpPostBody(url, content);
	}




	private String okhttpGet(String url) {
        String s = "";
        // filter macc url
        url = MaccUtils.filterWmgUrl(url);

        OkHttpClient client = MyOkHttpClient.getInstance();
        // newBuilder derives a separate client, so the timeouts set here leave the shared instance
        // unchanged.
        client = client.newBuilder().connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS).readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        Response response = null;
        try {
            // Only IOException is caught, so a reply with an HTTP error status still yields its
            // body text.
            response = call.execute();
            if(response.body() != null){
                s = response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return s;
    }

	private String okhttpPostBody(String url, String content) {
		String s = "";
        // filter macc url
        url = MaccUtils.filterWmgUrl(url);

		final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

		OkHttpClient client = MyOkHttpClient.getInstance();
		client = client.newBuilder().connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS).readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
		Request request = new Request.Builder().url(url)
				.post(RequestBody.create(mediaType, content))
				.build();

		Call call = client.newCall(request);
        Response response = null;
        try {
			response = call.execute();
			if(response.body() != null){
				s = response.body().string();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	private String okhttpPostFrom(String url, String content) {
		String s = "";
        // filter macc url
        url = MaccUtils.filterWmgUrl(url);

		Headers headers = new Headers.Builder()
				.add("Content-type", "application/json")
				.add("enctype", "multipart/form-data")
				.build();

		// The content goes as a single form field named param, not as the request body itself.
		RequestBody formBody = new FormBody.Builder()
				.add("param", content)
				.build();

		OkHttpClient client = MyOkHttpClient.getInstance();
		client = client.newBuilder().connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS).readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
		Request request = new Request.Builder().url(url)
				.headers(headers)
				.post(formBody)
				.build();

		Call call = client.newCall(request);
        Response response = null;
        try {
			response = call.execute();
			if(response.body() != null){
				s = response.body().string();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	public String connServerForResult(String url, String content) {
		return okhttpPostFrom(url, content);
	}

	 public String connServerForMaccPostResult(String url, String content) {
		// Renames every quoted occurrence, in keys and string values alike; for example
		// {"code":0,"msg":"ok"} becomes {"status_code":0,"status_msg":"ok"}. An empty failure
		// result stays empty.
		return okhttpPostBody(url, content).replace("\"code\"", "\"status_code\"").replace("\"msg\"", "\"status_msg\"");
	}

	/**
	 * Applies the same renaming as connServerForMaccPostResult to a GET reply.
	 */
	public String connServerForMaccGetResult(String url) {
		return okhttpGet(url).replace("\"code\"", "\"status_code\"").replace("\"msg\"", "\"status_msg\"");
	}

}
