/*
 * Reads an M3U playlist from a local file path into a Playlist of PlaylistChannel objects, then
 * broadcasts the group titles it found. parse reads the file line by line and sends each trimmed
 * line, by its prefix, to parseHeader, parseChannelInfo, parseVlcOpt or parseUrlLine. Header and
 * channel lines both go through parseInfoLine, a small state machine that turns attribute text
 * into a key/value map. A channel is built on #EXTINF and held in currentChannel while later
 * option and URL lines fill it; flushChannel adds it to the playlist when the next #EXTINF or the
 * end of the file arrives. groupTitles is static, so every instance shares it, and each parse call
 * resets it.
 */
package ua.calvatix.livechannels.m3u;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

import ua.calvatix.livechannels.utils.CharsetDetector;

public class M3UParser {
    /**
     * Group titles in first-seen order; a map keeps each title once, and the value is always true.
     */
    private static Map<String, Boolean> groupTitles = new LinkedHashMap<String, Boolean>();
    /**
     * Returns -1 when value is null or not a whole decimal int, e.g. "abc" or "1.5".
     */
    private int parseIntSafe(String value) {
        int output = -1;
        try {
            output = Integer.parseInt(value);
        } catch (Exception ignored) {
        }

        return output;
    }

    /**
     * Looks a name up in three spellings in turn: bare, then with a "tvg-" prefix, then with a
     * "-tvg" suffix; e.g. "logo" matches a "tvg-logo" attribute. Returns null when none is
     * present.
     */
    private String findAttribute(Map<String, String> map, String attribute) {
        String output = map.get(attribute);
        if(output == null) {
            output = map.get("tvg-" + attribute);
            if (output == null) {
                output = map.get(attribute + "-tvg");
            }
        }
        return output;
    }

    private void clearBuffer(StringBuffer buffer) {
        buffer.delete(0, buffer.length());
    }
    /**
     * States of the scanner in parseInfoLine: between pairs, inside a key, after '=' waiting for a
     * value, and inside an unquoted value.
     */
    private enum Status {
        READY,
        READING_KEY,
        KEY_READY,
        READING_VALUE;
    }

    private void putTrimmed(Map<String, String> map, String key, String value) {
        map.put(key, value.trim());
    }

    /**
     * Copies the playback attributes onto either the playlist or a channel. Deinterlace is set
     * only when its text is non-empty, so a missing attribute leaves the default 0 rather than -1.
     */
    private void parseMediaEntry(MediaEntry entry, Map<String, String> map) {
        if(entry == null || map == null)
            return;
        entry.setType(findAttribute(map, "type"));
        entry.setDlnaExtras(findAttribute(map, "dlna_extras"));
        entry.setPlugin(findAttribute(map, "plugin"));
        entry.setShift(findAttribute(map, "shift"));
        entry.setMimeType(findAttribute(map, "mime-type"));
        String deinterlace = findAttribute(map, "deinterlace");
        if(!TextUtils.isEmpty(deinterlace))
            entry.setDeinterlace(parseIntSafe(deinterlace));
        entry.setAspectRatio(findAttribute(map, "aspect-ratio"));
    }

    /**
     * Falls back to UTF-8 when the path is empty or the file is missing; otherwise CharsetDetector
     * decides.
     */
    private Charset detectCharset(String path) {
        if(TextUtils.isEmpty(path) || !new File(path).exists()) {
            return StandardCharsets.UTF_8;
        }
        return CharsetDetector.detectCharset(path);
    }

    /**
     * A leading number becomes "duration", key=value pairs follow with quoted or bare values, and
     * the text after the first comma outside a quoted value becomes "channel_name". Example: -1
     * tvg-id="abc" group-title="News",One gives duration -1, tvg-id abc, group-title News and
     * channel_name One.
     */
    private Map<String, String> parseInfoLine(String line) {
        Map<String, String> output = new ArrayMap<>();
        if(line == null || line.equals(""))
            return output;

        Status status = Status.READY;
        StringBuffer buffer = new StringBuffer();
        String key = "";
        char ch;
        ch = line.charAt(0);
        // Only a leading '-' or digit starts a duration; after that first character, digits are
        // taken up to the first non-digit.
        if (ch == '-' || Character.isDigit(ch)) {
            buffer.append(ch);
            for (int j = 1; j < line.length(); j++) {
                ch = line.charAt(j);
                if (Character.isDigit(ch)) {
                    buffer.append(ch);
                } else {
                    break;
                }
            }
            putTrimmed(output, "duration", buffer.toString());
            // Removes the first match of the duration text so the scan below starts at the
            // attributes.
            line = line.replaceFirst(buffer.toString(), "");
            line = trimOrNull(line);
            clearBuffer(buffer);
        }

        for(int i = 0; i < line.length(); i++) {
            ch = line.charAt(i);
            switch (status) {
                case READY:
                    if(Character.isWhitespace(ch))
                        break;
                    else if(ch == ',') {
                        // Everything after the comma, including any further commas, is the name;
                        // setting i to the length ends the loop.
                        putTrimmed(output, "channel_name", line.substring(i+1));
                        i = line.length();
                    }
                    else {
                        buffer.append(ch);
                        status = Status.READING_KEY;
                    }
                    break;
                case READING_KEY:
                    if(ch == '=') {
                        // key is reset to "" after each stored pair, so this normally just takes
                        // the buffer.
                        key += buffer.toString(); //concatenate with previous value
                        key = trimOrNull(key);
                        clearBuffer(buffer);
                        status = Status.KEY_READY;

                    } else
                        buffer.append(ch);
                    break;
                case KEY_READY:
                    if(!Character.isWhitespace(ch)) {
                        boolean isStringValue = false;
                        if (ch == '"')
                            isStringValue = true;
                        else
                            buffer.append(ch);

                        // For a quoted value, jumps straight to the closing quote; with no closing
                        // quote the rest of the line is the value. Setting i to endIndex lets the
                        // loop's increment step past the quote.
                        if (isStringValue && i + 1 < line.length()) { //read until next "
                            int endIndex = line.indexOf("\"", i + 1);
                            if (endIndex == -1)
                                endIndex = line.length();
                            buffer.append(line.substring(i + 1, endIndex));

                            putTrimmed(output, key, buffer.toString());
                            clearBuffer(buffer);
                            status = Status.READY;
                            key = "";
                            i = endIndex;
                        } else
                            status = Status.READING_VALUE;
                    }
                    break;
                case READING_VALUE:
                    // A bare value ends at whitespace or a comma; the comma is read again in READY
                    // so it still starts the channel name.
                    if(Character.isWhitespace(ch) || ch == ',') {
                        if(buffer.length() > 0) {
                            putTrimmed(output, key, buffer.toString());
                            clearBuffer(buffer);
                        }
                        status = Status.READY;
                        if(ch == ',')
                            i--;    //repeat read this character
                        key = "";
                    }
                    else
                        buffer.append(ch);
                    break;
            }
        }

        // Stores a bare value that ran to the end of the line, since no terminator stored it
        // inside the loop.
        if(!key.equals("") && buffer.length() > 0)
            putTrimmed(output, key, buffer.toString());

        return output;
    }

    /**
     * Result of the last parse call; null after parse is given an empty path.
     */
    private Playlist playlist = null;
    /**
     * Channel being filled between its #EXTINF line and the next #EXTINF or the end of the file.
     */
    private PlaylistChannel currentChannel = null;
    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Takes the name and EPG link from the #EXTM3U line, trying the url-tvg spellings first and
     * then tvg-url. It also stores playlist-wide defaults that addChannel later gives to channels
     * that lack them.
     */
    private void parseHeader(String line) {
        Map<String, String> tags = parseInfoLine(line);
        getPlaylist().setName(findAttribute(tags, "name"));
        String epgUrl = findAttribute(tags, "url-tvg");
        if(TextUtils.isEmpty(epgUrl))
            epgUrl = findAttribute(tags, "tvg-url");
        getPlaylist().setEpgUrl(epgUrl);
        parseMediaEntry(getPlaylist(), tags);
    }

    private PlaylistChannel parseChannelInfo(String line) {
        Map<String, String> tags = parseInfoLine(line);
        PlaylistChannel output = new PlaylistChannel();
        output.setChannelName(findAttribute(tags,"channel_name"));
        output.setDuration(parseIntSafe(findAttribute(tags,"duration")));
        output.setLogo(findAttribute(tags, "logo"));
        // Each non-null group title is also recorded for the broadcast at the end of parse.
        String groupTitle = findAttribute(tags, "group-title");
        if(groupTitle != null)
            groupTitles.put(groupTitle, true);
        output.setGroup(groupTitle);
        output.setAudioTrack(findAttribute(tags, "audio-track"));
        output.setTvgName(findAttribute(tags, "tvg-name"));
        // A non-empty tvg-id (found through "id") replaces the tvg-name just set.
        String tvgId = findAttribute(tags, "id");
        if(!TextUtils.isEmpty(tvgId))
            output.setTvgName(tvgId);
        parseMediaEntry(output, tags);
        return output;
    }

    /**
     * Keeps every option text on the open channel. Referrer and user-agent options, matched
     * without regard to case, also become Referer and User-Agent headers holding the text after
     * the first '='.
     */
    private void parseVlcOpt(String line) {
        if(TextUtils.isEmpty(line))
            return;
        if(currentChannel == null)
            return;

        currentChannel.getVlcOptions().add(line);
        if(line.toLowerCase().startsWith("http-referrer=")) {
            currentChannel.getHttpHeaders().put("Referer", line.substring(line.indexOf("=") + 1));
        }
        if(line.toLowerCase().startsWith("http-user-agent=")) {
            currentChannel.getHttpHeaders().put("User-Agent", line.substring(line.indexOf("=") + 1));
        }
    }

    /**
     * Adds the open channel only if a URL line reached it, so a channel without a URL is dropped;
     * either way currentChannel is cleared.
     */
    private void flushChannel() {
        if(currentChannel != null) {
            if (currentChannel.getUrl() != null)
                getPlaylist().addChannel(currentChannel);
            currentChannel = null;
        }
    }

    private String trimOrNull(String value) {
        return value == null ? null : value.trim();
    }

    private void parseUrlLine(String line) {
        if(currentChannel == null)
            return;
        line = line.trim();
        String[] parts = line.split("\\s+")[0].split("\\|");
        if(parts.length > 1) {
            for (int i = 1; i < parts.length; i++) {
                int index = parts[i].indexOf("=");
                if(index > 0 && index < parts[i].length()) {
                    currentChannel.getHttpHeaders().put(parts[i].substring(0, index).trim(), parts[i].substring(index + 1).trim());
                }
            }
        }
        currentChannel.setUrl(parts[0]);
    }


    public void parse(Context ctx, String url) {
        // Reset so titles from an earlier parse do not reach this broadcast.
        groupTitles = new LinkedHashMap<>();
        if(TextUtils.isEmpty(url)) {
            playlist = null;
            return;
        }
        playlist = new Playlist();

        try {

                Charset charset = detectCharset(url);
                Timber.d("Playlist charset: %s", charset.displayName());
                FileInputStream fis = new FileInputStream(url);
                InputStreamReader isr = new InputStreamReader(fis, charset);

                BufferedReader br = new BufferedReader(isr);

                String line;
                // Lines are trimmed before matching, so indented directives are recognised; the
                // specific # prefixes must be tested before the generic "#" skip.
                while ((line = trimOrNull(br.readLine())) != null) {
                    if (line.startsWith("#EXTM3U")) {
                        parseHeader(trimOrNull(line.replaceFirst("#EXTM3U", "")));
                    } else if (line.startsWith("#EXTINF:")) {
                        // The previous channel is committed before the new #EXTINF replaces it.
                        flushChannel();
                        currentChannel = parseChannelInfo(trimOrNull(line.replaceFirst("#EXTINF:", "")));

                    } else if (line.startsWith("#EXTVLCOPT:")) {
                        parseVlcOpt(trimOrNull(line.replaceFirst("#EXTVLCOPT:", "")));
                    } else if (line.startsWith("#")) {
                        //skip
                    } else if (line.equals("")) {
                        //skip
                    } else {
                        parseUrlLine(line);
                    }
                }
                // Commits the last channel, which has no #EXTINF after it.
                flushChannel();
                br.close();

        } catch (FileNotFoundException e) {
            // On a read error the playlist keeps what was parsed so far, and the group broadcast
            // below still runs.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sends the group titles as one comma-joined extra in first-seen order, then blocks the
        // calling thread for 3 seconds.
        if(groupTitles.size() > 0) {
            Intent i = new Intent();
            i.setAction("com.android.tv.custom.intent.action.SekatorUpdateTVgroups");
            i.putExtra("custom_ch_groups", TextUtils.join(",", groupTitles.keySet().toArray()));
            ctx.sendBroadcast(i);
            try { Thread.sleep(3000); } catch (Exception ignored) {}
        }
    }

}
