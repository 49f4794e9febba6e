package com.ixnevio.gamecenter.net;

import java.io.IOException;
import java.util.Map;

import ixnevio.sdk.listener.CallBack;
import ixnevio.sdk.utl.HttpUtil;

/**
 * 表单 POST 请求
 */
public class HttpConnect {

    /**
     * Posts the map as key=value pairs joined by '&', each value as the caller gives it, on a
     * background thread. The CallBack gets the answer's text, or the error's text.
     */
    public void post(final String url, final Map map, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = request(url, map);
                } catch (IOException e) {
                    result = e.toString();
                }
                callBack.callBack(result);
            }
        }).start();
    }

    private static String request(String url, Map<?, ?> map) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return HttpUtil.request(url, form.toString());
    }
}
