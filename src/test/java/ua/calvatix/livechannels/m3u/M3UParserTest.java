/*
 * Writes a small playlist to the app's files directory and checks what M3UParser builds from it.
 * Four #EXTINF entries give three channels, because the one followed by another #EXTINF instead of
 * a URL is dropped. Comment and blank lines before a URL are skipped. The test covers quoted and
 * unquoted attributes, commas inside names, headers from #EXTVLCOPT lines and URL suffixes, and
 * aspect ratio and deinterlace defaults from the #EXTM3U line.
 */
package ua.calvatix.livechannels.m3u;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import ua.calvatix.livechannels.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class M3UParserTest extends AppTestCase {
    @Test
    public void parsesAttributesOptionsHeadersAndHeaderDefaults() throws Exception {
        File file = new File(context.getFilesDir(), "list.m3u");
        Files.write(file.toPath(), String.join("\n",
                "#EXTM3U url-tvg=\"http://x/epg.xml\" aspect-ratio=16:9 deinterlace=1",
                "#EXTINF:-1 tvg-id=\"id one\" tvg-name=\"Name One\" tvg-logo=\"http://l/1.png\" group-title=\"News, Daily\",Channel, One",
                "#EXTVLCOPT:http-user-agent=VLC/3.0",
                "#EXTVLCOPT:http-referrer=http://ref/?a=b",
                "http://s/1.m3u8",
                "#EXTINF:0 tvg-name=Two logo=http://l/2.png aspect-ratio=4:3,Новини",
                "  http://s/2.ts|User-Agent=Box/1|Referer=http://r/ extra",
                "#EXTINF:-1,No Url",
                "#EXTINF:-1,Three",
                "# comment",
                "",
                "udp://@239.0.0.1:1234").getBytes(StandardCharsets.UTF_8));
        M3UParser parser = new M3UParser();
        parser.parse(context, file.getPath());
        List<PlaylistChannel> channels = parser.getPlaylist().getChannels();
        assertEquals(3, channels.size());

        PlaylistChannel one = channels.get(0);
        // The name starts after the first comma outside quotes, so the quoted group's comma does
        // not split and the name keeps its own comma.
        assertEquals("Channel, One", one.getChannelName());
        // tvg-id takes precedence over tvg-name when both are present.
        assertEquals("id one", one.getTvgName());
        assertEquals("http://l/1.png", one.getLogo());
        assertEquals("News, Daily", one.getGroup());
        assertEquals("http://s/1.m3u8", one.getUrl());
        assertEquals(2, one.getVlcOptions().size());
        // #EXTVLCOPT names are mapped to HTTP header names: http-user-agent to User-Agent,
        // http-referrer to Referer, with the value kept whole after the first '='.
        assertEquals("VLC/3.0", one.getHttpHeaders().get("User-Agent"));
        assertEquals("http://ref/?a=b", one.getHttpHeaders().get("Referer"));
        assertEquals("16:9", one.getAspectRatio());
        assertEquals(1, one.getDeinterlace());

        PlaylistChannel two = channels.get(1);
        assertEquals("Новини", two.getChannelName());
        assertEquals("Two", two.getTvgName());
        // A plain logo attribute is accepted as well as tvg-logo.
        assertEquals("http://l/2.png", two.getLogo());
        assertNull(two.getGroup());
        // Leading spaces and everything from the first '|' are cut from the URL; the suffix pairs
        // become headers, and text after a space in the last value is dropped.
        assertEquals("http://s/2.ts", two.getUrl());
        assertEquals("Box/1", two.getHttpHeaders().get("User-Agent"));
        assertEquals("http://r/", two.getHttpHeaders().get("Referer"));
        // An entry's own aspect-ratio overrides the header's; the third channel has none and gets
        // 16:9 from #EXTM3U.
        assertEquals("4:3", two.getAspectRatio());

        PlaylistChannel three = channels.get(2);
        assertEquals("Three", three.getChannelName());
        assertEquals("udp://@239.0.0.1:1234", three.getUrl());
        assertEquals(0, three.getHttpHeaders().size());
        assertEquals("16:9", three.getAspectRatio());
    }
}
