/*
 * Replacement for the XML path-rule parser library's error, which no registry serves: the
 * document could not be read as XML.
 */
package com.feeds.parser;

public class ParseException extends RuntimeException {
    public ParseException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
