/*
 * Splits a URL, after removing a prefix chosen by the subclass, into a base part and a map of
 * decoded query parameters.
 */
package me.velvofen.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class UrlParser {

    protected Map<String, String> params;
    protected String remaining;
    protected String baseUrl;
    protected String url;

    public UrlParser(String url) {
        // Parsing runs inside the constructor, so a subclass's getPrefix runs before that
        // subclass's own fields are set and must not depend on them.
        parse(url);
    }

    /**
     * Returns the index of the first occurrence of the character, or the length of the string if it is absent.
     */
    private int indexOfChar(String url, char character) {
        int length = url.length();
        int i = 0;
        for (; i < length; i++) {
            char c = url.charAt(i);
            if (character == c) {
                break;
            }
        }
        return i;
    }

    protected abstract String getPrefix(String url);

    private void parse(String url) {
        this.url = url;
        // replace drops every occurrence of the prefix, not only a leading one.
        remaining = url.replace(getPrefix(this.url),"");
        params = new HashMap<String, String>();
        parseParams();
    }

    private void parseParams() {
        int index = indexOfChar(remaining, '?');
        baseUrl = remaining.substring(0, index);
        remaining = remaining.substring(index);
        if (remaining.length() > 0) remaining = remaining.substring(1);
        while (remaining.length() > 0) {
            // A key ends at the first '=' or '&', so "b&c=2" yields key b with an empty value,
            // then c with 2.
            int keyIndex = Math.min(indexOfChar(remaining, '='), indexOfChar(remaining, '&'));
            String key = remaining.substring(0, keyIndex);
            remaining = remaining.substring(keyIndex);
            if (remaining.startsWith("=")) remaining = remaining.substring(1);

            int valueIndex = indexOfChar(remaining, '&');
            String value = remaining.substring(0, valueIndex);
            remaining = remaining.substring(valueIndex);
            if (remaining.length() > 0) remaining = remaining.substring(1);

            // Keys are stored as written and only values are decoded; a repeated key keeps its
            // last value.
            putDecodedParam(key, value);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Returns the live map, so changes through putParam or callers show up in QueryUrl.parseQuery.
     */
    public Map<String, String> getParams() {
        return params;
    }

    protected void putDecodedParam(String key, String value) {
        // parseParams never passes null, but a direct call with null stores an empty string.
        if (value == null) {
            value = "";
        } else {
            try {
                // Turns '+' into a space. A malformed %-escape leaves the value empty.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
                value = "";
            }
        }
        params.put(key, value);
    }

}
