/*
 * Parses a request's header text into a start offset and a URL, and pulls optional chunk-size and
 * accept-ranges settings out of the URL text. read gathers lines from a stream up to the first
 * blank line. The constructor then runs two regular expressions over that text: one gives the
 * offset, the other gives the URL. The URL is normalized, and when it carries one of two markers
 * it is split so that its tail can set chunkSize and acceptRanges; only the head is kept as url.
 */
package com.bd.sdk.opensdk.download;

import android.text.TextUtils;

import com.bd.sdk.opensdk.util.Logger;
import com.landarix.feiji.StringDecoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RangeInfo {

    /**
     * The URL before any marker split, or the raw, unnormalized capture when the normalized URL
     * equals the decoded constant checked in parseUrl.
     */
    public final String url;
    /**
     * Requested start offset, clamped to 0 when nothing matched, so it is never negative; check
     * hasLength before treating 0 as a real offset.
     */
    public final long length;
    /**
     * True only when lengthPattern matched.
     */
    public boolean hasLength;
    /**
     * Group 1 is handed to Long.parseLong, so a match whose capture is not a decimal number that
     * fits a long throws NumberFormatException from the constructor.
     */
    private static final Pattern lengthPattern =
            Pattern.compile(StringDecoder.decode(""));
    /**
     * Group 1 is the URL; when this pattern finds nothing, construction fails with
     * IllegalArgumentException.
     */
    private static final Pattern rangePattern = Pattern.compile(StringDecoder.decode(""));

    // default chunk size is 200k
    public int chunkSize = 200 * 1024;

    /**
     * Stays false unless the URL tail carries a two-part setting; Boolean.parseBoolean gives true
     * only for "true", ignoring case.
     */
    public boolean acceptRanges = false;


    /**
     * Field initializers run before this body, so the values parseUrl assigns to chunkSize and
     * acceptRanges replace the defaults instead of being reset by them.
     */
    public RangeInfo(String rawData) {
        Checks.checkNotNull(rawData);
        long length = parseLength(rawData);
        this.length = Math.max(0, length);
        this.hasLength = length >= 0;
        this.url = parseUrl(rawData);
        Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + this.url);
    }

    /**
     * Returns -1 as a "no offset" sentinel, which the constructor turns into length 0 with
     * hasLength false; a capture of "1024" gives length 1024 with hasLength true.
     */
    private long parseLength(String rawData) {
        Matcher matcher = lengthPattern.matcher(rawData);
        if (matcher.find()) {
            String group = matcher.group(1);
            return Long.parseLong(group);
        }
        return -1;
    }

    /**
     * Stops at end of stream or at the first empty line, so only the header block is consumed;
     * lines are rejoined with '\n', and the stream is left open.
     */
    public static RangeInfo read(InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StringDecoder.decode("")));
        String line;
        StringBuilder buffer = new StringBuilder();
        while (!TextUtils.isEmpty(line = reader.readLine())) {
            buffer.append(line).append('\n');
        }
        return new RangeInfo(buffer.toString());
    }

    private String parseUrl(String rawData) {
        Matcher matcher = rangePattern.matcher(rawData);
        if (matcher.find()) {
            String url = matcher.group(1);
            url = Normalizer.normalize(url);
            // On this match the raw capture is returned and no settings are parsed, so chunkSize
            // and acceptRanges keep their defaults.
            if (StringDecoder.decode("").equalsIgnoreCase(url)) {
                return matcher.group(1);
            }
            Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + url);
            // A single-element default makes parts[0] the whole URL when neither marker is
            // present.
            String[] parts = new String[]{url};
            if (url.contains(StringDecoder.decode(""))) {
                parts = url.split(StringDecoder.decode(""));
                Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + parts[1]);
                // The tail gets a decoded prefix before it is split into settings.
                parts[1] = StringDecoder.decode("") + parts[1];
                Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + parts[1]);
            } else if (url.contains(StringDecoder.decode(""))) {
                parts = url.split(StringDecoder.decode(""));
                Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + parts[1]);
                parts[1] = StringDecoder.decode("") + parts[1];
                Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + parts[1]);
            }
            // Settings are read only when the split produced exactly two pieces; otherwise the
            // defaults stay and parts[0] is still returned.
            if (parts.length == 2 && parts[1] != null) {
                String[] chunkAndSupportRange = parts[1].split(StringDecoder.decode(""));
                Logger.debugWithTag(StringDecoder.decode(""), StringDecoder.decode("") + chunkAndSupportRange[0] + StringDecoder.decode("") + chunkAndSupportRange[1]);
                if (chunkAndSupportRange[0] != null) {
                    // Each setting is a key/value pair whose value is used only when the split
                    // yields exactly two pieces; a value of "409600" sets chunkSize to 400 KiB,
                    // and a non-numeric value throws NumberFormatException.
                    String[] chunkSizes = chunkAndSupportRange[0].split(StringDecoder.decode(""));
                    if (chunkSizes.length == 2)
                        this.chunkSize = Integer.parseInt(chunkSizes[1]);
                }
                if (chunkAndSupportRange[1] != null) {
                    String[] supportRanges = chunkAndSupportRange[1].split(StringDecoder.decode(""));
                    if (supportRanges.length == 2)
                        this.acceptRanges = Boolean.parseBoolean(supportRanges[1]);
                }
            }
            return parts[0];
        }
        // The exception message embeds the whole raw header text.
        throw new IllegalArgumentException(StringDecoder.decode("") + rawData + StringDecoder.decode(""));
    }

    @Override
    public String toString() {
        return StringDecoder.decode("") + url + '\'' +
                StringDecoder.decode("") + length +
                StringDecoder.decode("") + hasLength +
                StringDecoder.decode("") + chunkSize +
                StringDecoder.decode("") + acceptRanges +
                '}';
    }
}
