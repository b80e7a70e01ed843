/*
 * The warehouse server's addresses and its request/reply encoding. The address is chosen in
 * SettingActivity and kept in SPUtil under "baseUrl": 0 is the production address (https, the one
 * App's useVpn check matches) and 1 the test address. A request is a GET whose "data" parameter
 * carries the URL-encoded request JSON; a reply's "data" is the reply text in Base64 (UTF-8).
 */
package com.example.sc.ui.utils;

import android.util.Base64;

import com.example.aioxpda.App;
import com.example.sc.ui.cache.SPUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpConfig {
    /**
     * Indexed by the "baseUrl" value, in the order of SettingActivity's address dialog.
     */
    private static final String[] NET_TYPES = {"正式地址", "测试地址"};
    private static final String[] NET_URLS = {"https://203.0.113.10:8443/pda/api", "http://203.0.113.20:8080/pda/api"};

    public static String getUrl() {
        return NET_URLS[SPUtil.getInt(App.getContext(), "baseUrl")];
    }

    public static String getNetType(int type) {
        return NET_TYPES[type];
    }

    public static String getUrl(String baseUrl, String json) throws UnsupportedEncodingException {
        return baseUrl + "?data=" + URLEncoder.encode(json, "UTF-8");
    }

    /**
     * Returns the reply text carried Base64-encoded in data, or null when data is not Base64.
     * Base64.decode passes over characters outside the alphabet, so data counts as Base64 only
     * when its bytes encode back to it. The timestamp comes with every reply; the decoding does
     * not need it.
     */
    public static String getDecodeReq(String data, String timestamp) {
        try {
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            if (!data.equals(Base64.encodeToString(bytes, Base64.NO_WRAP))) {
                return null;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
