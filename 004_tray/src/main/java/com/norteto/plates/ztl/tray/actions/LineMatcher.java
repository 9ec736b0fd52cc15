package com.norteto.plates.ztl.tray.actions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a text stream line by line (without terminators) and hands each line, in order, to the
 * callback: to onLineMatch when the whole line matches the pattern, else to onLineUnmatch. The
 * caller closes the stream.
 */
public class LineMatcher {

    public interface Callback {
        void onLineMatch(Matcher m) throws IOException;

        void onLineUnmatch(String line) throws IOException;
    }

    private final BufferedReader reader;

    public LineMatcher(InputStream in) {
        this.reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
    }

    public void parseAll(Pattern pattern, Callback callback) throws IOException {
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            final Matcher m = pattern.matcher(line);
            if (m.matches()) {
                callback.onLineMatch(m);
            } else {
                callback.onLineUnmatch(line);
            }
        }
    }
}
