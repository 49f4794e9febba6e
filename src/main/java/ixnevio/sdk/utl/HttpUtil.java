package ixnevio.sdk.utl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ixnevio.sdk.listener.ResponseListener;
import ixnevio.sdk.ui.BaseActivity;

/**
 * 账号服务器请求。地址以 BaseActivity.BASEURL 开头；系统属性 ixnevio.baseurl 在请求时替换这一前缀
 */
public class HttpUtil {
    public static final String BASEURL_PROPERTY = "ixnevio.baseurl";

    public static final String CODE = BaseActivity.BASEURL + "code";
    public static final String PHONEREGIST = BaseActivity.BASEURL + "phoneregist";
    public static final String LOGIN = BaseActivity.BASEURL + "login";
    public static final String BINDCARD = BaseActivity.BASEURL + "bindcard";
    public static final String PAY = BaseActivity.BASEURL + "pay";

    /**
     * GET on a background thread. The listener is called on that thread: onSuccess with the body
     * of a 200 answer, onFailure with the error otherwise.
     */
    public static void get(final String url, final ResponseListener listener) {
        post(url, null, listener);
    }

    /**
     * As get, but POSTs the form (a=1&b=2) as the body, so that what it holds stays out of the URL
     * and the log. A null form makes it a GET.
     */
    public static void post(final String url, final String form, final ResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = request(url.replace(BaseActivity.BASEURL,
                            System.getProperty(BASEURL_PROPERTY, BaseActivity.BASEURL)), form);
                } catch (IOException e) {
                    listener.onFailure(e.toString());
                    return;
                }
                listener.onSuccess(response);
            }
        }).start();
    }

    /**
     * The request itself, on the calling thread: a GET, or a POST of the form when it is not null.
     */
    public static String request(String url, String form) throws IOException {
        LogUtil.v((form == null ? "GET " : "POST ") + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The body of a 200 answer as UTF-8 text; any other status is an IOException.
     */
    private static String readResponse(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + status);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
