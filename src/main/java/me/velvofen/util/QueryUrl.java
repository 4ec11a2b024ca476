/*
 * Parses a URL with no prefix removed and can rebuild it from the base and the current parameter
 * map.
 */
package me.velvofen.util;

import java.util.Map;

public class QueryUrl extends UrlParser{

    public QueryUrl(String url) {
        super(url);
    }

    @Override
    protected String getPrefix(String url) {
        return "";
    }

    /**
     * Values are written back decoded and not re-encoded, in HashMap order, so "p?a=1&b=2" may
     * come back as "p?b=2&a=1".
     */
    public String parseQuery() {
        StringBuilder builder = new StringBuilder(getBaseUrl());
        if (params.size() > 0) {
            builder.append("?");
            boolean flag = false; //dealing the ‘&’
            for (Map.Entry<String,String> entry : params.entrySet()) {
                if (flag) {
                    builder.append("&");
                }
                flag = true;
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue());
            }
            return builder.toString();
        } else {
            return builder.toString();
        }
    }

}
