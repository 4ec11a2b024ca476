/*
 * Parses mailto links after stripping the mailto: scheme, through UrlParser.
 */
package me.velvofen.util;

public class MailtoUrl extends UrlParser {

    public MailtoUrl(String url) {
        super(url);
    }

    @Override
    protected String getPrefix(String url) {
        return "mailto:";
    }
}
