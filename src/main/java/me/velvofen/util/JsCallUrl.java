/*
 * Parses URLs after removing the fixed js-call prefix, through UrlParser.
 */
package me.velvofen.util;

public class JsCallUrl extends UrlParser {

    public JsCallUrl(String url) {
        super(url);
    }

    @Override
    protected String getPrefix(String url) {
        return "js-call://main/";
    }

}
