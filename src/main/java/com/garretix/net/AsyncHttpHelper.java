/*
 * Sends GET, POST and DELETE requests through one shared loopj AsyncHttpClient, adding the same
 * authentication and signing fields to each. The caller computes timestamp and sign. setParams
 * adds them together with access_token and device_token, read from SysConfigTool at call time,
 * plus apiver 1.2 and the device language. Since client is static, setTimeout changes the timeout
 * for every later request.
 */
package com.garretix.net;

import com.garretix.tools.DeviceTool;
import com.garretix.tools.SysConfigTool;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class AsyncHttpHelper {

    private static AsyncHttpClient client = new AsyncHttpClient();//实例话对象
    private static String accessToken;
    private static String deviceToken;

    static {
        // Default timeout of 15000 ms for the shared client, applied once when the class loads.
        client.setTimeout(15000);//设置链接超时
    }

    public static void setTimeout(int time){
        client.setTimeout(time);
    }

    public static void post(String url, RequestParams params, long timestamp, String sign, ResponseHandlerInterface responseHandler) {

        RequestParams getParams = new RequestParams();
        setParams(timestamp, sign, getParams);
        // POST keeps the caller's params as the body, so the signing fields go into the URL query
        // string instead; true asks the library to URL-encode it.
        String urlWithQueryString = AsyncHttpClient.getUrlWithQueryString(true, url, getParams);
        client.post(urlWithQueryString, params, responseHandler);
    }

    public static void get(String url, RequestParams params, long timestamp, String sign, ResponseHandlerInterface responseHandler) {

         if (params == null) {
            params = new RequestParams();
        }
        // GET sends the signing fields alongside the caller's params by adding them to that same
        // object.
        setParams(timestamp, sign, params);

        client.get(url, params, responseHandler);
    }

    public static void delete(String url, RequestParams params, long timestamp, String sign, ResponseHandlerInterface responseHandler) {
        if (params == null) {
            params = new RequestParams();
        }
        setParams(timestamp, sign, params);
        client.delete(null,url,null, params, responseHandler);
    }

    private static void setParams(long timestamp, String sign, RequestParams params) {
        if (null != params) {
            accessToken = SysConfigTool.getAccessToken();
            deviceToken = SysConfigTool.getDeviceToken();
            params.put("access_token",accessToken);
            params.put("device_token",deviceToken);
            params.put("timestamp",timestamp+"");
            params.put("sign",sign);
            params.put("apiver","1.2");
            params.put("lang", DeviceTool.getLanguage());
        }
    }

    /**
     *设置请求头
     */
    private static void setHeader(long timestamp, String sign) {
        accessToken = SysConfigTool.getAccessToken();
        deviceToken = SysConfigTool.getDeviceToken();
        client.addHeader("access_token",accessToken);
        client.addHeader("device_token",deviceToken);
        client.addHeader("timestamp",timestamp+"");
        client.addHeader("sign",sign);
    }
}
