package ua.calvatix.livechannels.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ProxyUtils {
    public static String toProxiedUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http://")) {
                url = "http://127.0.0.1/demo3.cgi?" + url;
            }
        }
        return url;
    }

    public static void saveUdpProxyEnabled(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("udp_proxy_enabled", enabled);
        editor.apply();
    }

    public static boolean isHttpProxyEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("http_proxy_enabled", false);
    }

    public static String applyUdpProxy(Context context, String source) {
        // The source is returned as given unless it is non-empty, the proxy is enabled, and both
        // the stored address and port are non-empty.
        if (!TextUtils.isEmpty(source) && isUdpProxyEnabled(context)) {
            String proxyAddress = getUdpProxyAddress(context);
            String proxyPort = getUdpProxyPort(context);
            if (!TextUtils.isEmpty(proxyAddress) && !TextUtils.isEmpty(proxyPort)) {
                String converted = source
                        .trim()
                        .replaceAll("^udp:\\/\\/@?", String.format("http://%s:%s/udp/", proxyAddress, proxyPort))
                        .trim();
                return converted.replaceAll("^rtp:\\/\\/@?", String.format("http://%s:%s/rtp/", proxyAddress, proxyPort));
            }
        }
        return source;
    }

    public static boolean isUdpProxyEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("udp_proxy_enabled", false);
    }

    public static String getUdpProxyAddress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        return sharedPreferences.getString("udp_proxy_address", "127.0.0.1");
    }

    public static void saveUdpProxyAddress(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("udp_proxy_address", value);
        editor.apply();
    }

    public static String getUdpProxyPort(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        return sharedPreferences.getString("udp_proxy_port", "1234");
    }

    public static void saveUdpProxyPort(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("udp_proxy_port", value);
        editor.apply();
    }
}
