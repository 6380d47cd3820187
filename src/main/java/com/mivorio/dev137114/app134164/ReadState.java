/*
 * Decodes HTML entities one character at a time. process takes the next character, the entity-name
 * queue and the output queue, and returns the next state. Outside an entity, process queues
 * nothing. Inside one, the raw characters are queued, so an unknown or broken entity can be handed
 * on unchanged, and jsoup's unescapeEntities decides which entities are known.
 */
package com.mivorio.dev137114.app134164;

import org.jsoup.parser.Parser;

/**
 * The states of EntityDecodingReader. From '&' on, the raw characters also go to the output queue
 * and the entity's name to the entity queue; at ';' a known entity replaces the raw characters.
 * An unknown or broken entity is handed on as it was read.
 */
enum ReadState {
    NORMAL, IN_AMP, FLUSHING, FLUSHING_WITHIN_AMP;

    ReadState process(char c, CharQueue entity, CharQueue out) {
        // NORMAL, FLUSHING and FLUSHING_WITHIN_AMP all read a character in the same way. Only
        // IN_AMP continues an entity.
        if (this != IN_AMP) {
            if (c != '&') {
                return NORMAL;
            }
            entity.clear();
            out.add(c);
            return IN_AMP;
        }
        out.add(c);
        if (c == ';') {
            // Example: entity holds amp, so raw is &amp; and decoded is &, which replaces the raw
            // characters in out. For &foo;, decoded equals raw and the raw characters stay.
            String raw = "&" + entity + ";";
            String decoded = Parser.unescapeEntities(raw, false);
            if (!decoded.equals(raw)) {
                out.clear();
                for (int i = 0; i < decoded.length(); i++) {
                    out.add(decoded.charAt(i));
                }
            }
            return FLUSHING;
        }
        // Names take letters, digits and #, so numeric references such as &#39; decode too.
        if (Character.isLetterOrDigit(c) || c == '#') {
            entity.add(c);
            return IN_AMP;
        }
        // A '&' ends this entity and starts the next one, which the reader keeps in the queue.
        entity.clear();
        // Either way, out still holds the raw characters read so far, including this one, as in &a
        // followed by a space.
        return c == '&' ? FLUSHING_WITHIN_AMP : FLUSHING;
    }

    /**
     * Both checks are true only inside an unfinished entity.
     */
    boolean needsFlush() {
        return this == IN_AMP;
    }

    boolean needsMoreInput() {
        return this == IN_AMP;
    }

    /**
     * At the end of the input: an unfinished entity is handed on as it was read, and its raw
     * characters are in the output queue already.
     */
    static void flushEntity(CharQueue out) {
    }
}
