/*
 * Checks the two URL rewrites in ProxyUtils against preferences in the "tvchannels" file.
 * Multicast udp and rtp links become HTTP paths on a local proxy, but only while the proxy is
 * enabled and has an address and port. Plain http links are wrapped behind a fixed script path.
 */
package ua.calvatix.livechannels.player;

import android.content.Context;

import org.junit.Test;

import ua.calvatix.livechannels.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static ua.calvatix.livechannels.utils.ProxyUtils.applyUdpProxy;
import static ua.calvatix.livechannels.utils.ProxyUtils.toProxiedUrl;

public class ProxyUtilsTest extends AppTestCase {
    @Test
    public void udpAndRtpGoThroughTheProxyOnlyWhenItIsOn() {
        assertEquals("udp://@239.0.0.1:1234", applyUdpProxy(context, "udp://@239.0.0.1:1234"));
        context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE).edit().putBoolean("udp_proxy_enabled", true).commit();
        // With the switch on and no address or port saved, the default host and port are used. The
        // scheme becomes a path segment, the @ is dropped and surrounding spaces are trimmed, as
        // the rtp case shows.
        assertEquals("http://127.0.0.1:1234/udp/239.0.0.1:1234", applyUdpProxy(context, "udp://@239.0.0.1:1234"));
        assertEquals("http://127.0.0.1:1234/rtp/239.0.0.2:5", applyUdpProxy(context, " rtp://239.0.0.2:5 "));
        assertEquals("http://tv.example/a", applyUdpProxy(context, "http://tv.example/a"));
        context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE).edit().putString("udp_proxy_address", "127.0.0.2")
                .putString("udp_proxy_port", "8080").commit();
        assertEquals("http://127.0.0.2:8080/udp/239.0.0.1:1234", applyUdpProxy(context, "udp://239.0.0.1:1234"));
        // An empty port turns the rewrite off again, so links come back unchanged even though the
        // switch is still on.
        context.getSharedPreferences("tvchannels", Context.MODE_PRIVATE).edit().putString("udp_proxy_port", "").commit();
        assertEquals("udp://239.0.0.1:1234", applyUdpProxy(context, "udp://239.0.0.1:1234"));
    }

    @Test
    public void httpRewriteWrapsOnlyPlainHttp() {
        assertEquals("http://127.0.0.1/demo3.cgi?http://tv.example/a", toProxiedUrl(context, "http://tv.example/a"));
        // https is left as it is, and null passes through as null.
        assertEquals("https://tv.example/a", toProxiedUrl(context, "https://tv.example/a"));
        assertNull(toProxiedUrl(context, null));
    }
}
