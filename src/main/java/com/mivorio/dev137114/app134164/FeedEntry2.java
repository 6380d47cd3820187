/*
 * Keeps one item's values between reset and saving, plus a few channel values that outlive each
 * item. Links and image URLs are resolved against xml:base at the moment they are set, and dates
 * are rewritten into DateParser's stored form.
 */
package com.mivorio.dev137114.app134164;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * The entry being parsed: the feed rules set its values, and EntrySaver stores it at the end of
 * each item. Its texts are never null, so an item without a field stores "".
 */
final class FeedEntry2 {
    final ContentResolver resolver;
    final long channelId;
    final boolean thumbnailsEnabled;
    final boolean upscaleImages;
    /** Where EntrySaver stores the entry: the RSS provider, or the YouTube one for a video feed. */
    Uri entriesUri = EntriesContract.ENTRIES_URI;
    boolean shouldSave;
    boolean hasDate;
    String title = "", guid = "", link = "", mediaLink = "", description = "", content = "", fallbackText = "",
            pubDate = "", updated = "", thumb = "", lastUpdate = "";
    /** The channel's image, kept from item to item. */
    String defaultThumb = "";
    private String xmlBase = "", feedXmlBase = "";
    /** The time of this refresh: the last_update of every entry it saves, and pubdate when an entry has none. */
    private final String refreshTime = DateParser.getCurrentDate();

    FeedEntry2(ContentResolver resolver, long channelId, boolean thumbnailsEnabled, boolean upscaleImages) {
        this.resolver = resolver;
        this.channelId = channelId;
        this.thumbnailsEnabled = thumbnailsEnabled;
        this.upscaleImages = upscaleImages;
    }

    /** A new item starts. */
    void reset() {
        // feedXmlBase and defaultThumb are left alone, so they carry over from item to item.
        title = guid = link = mediaLink = description = content = fallbackText = updated = thumb = xmlBase = "";
        // Both start at the refresh time, so an item without a date of its own still has one to
        // sort by; setValue replaces pubDate when the item has one.
        pubDate = lastUpdate = refreshTime;
        hasDate = false;
        shouldSave = true;
    }

    void setValue(String key, String value) {
        // A null value leaves the field as it was, and an unknown key is ignored.
        if (value == null) {
            return;
        }
        switch (key) {
            case "title": title = value; break;
            case "guid": guid = value; break;
            // Resolution happens now, with whatever base is in force at this moment, so an xmlbase
            // value must be set before the links it should apply to.
            case "link": link = resolve(value); break;
            case "description": description = value; break;
            case "content": content = value; break;
            case "encoded": fallbackText = value; break;
            case "thumb": thumb = resolve(value); break;
            case "media_link": mediaLink = resolve(value); break;
            case "channel_image": defaultThumb = resolve(value); break;
            case "pubdate": pubDate = normalDate(value); break;
            case "updated": updated = normalDate(value); break;
            case "xmlbase": xmlBase = value; break;
            case "feed_xmlbase": feedXmlBase = value; break;
            default: break;
        }
    }

    /** Takes the first image of the HTML as the thumb. */
    boolean findImage(String html) {
        if (html == null || html.isEmpty()) {
            return false;
        }
        // Only the first img with a src counts; when there is none, thumb keeps its value and
        // false is returned.
        Element image = Jsoup.parse(html).select("img[src]").first();
        if (image == null) {
            return false;
        }
        thumb = resolve(image.attr("src"));
        return true;
    }

    /** A relative URL against the entry's xml:base, else the feed's. */
    private String resolve(String url) {
        // Example: with xmlBase empty and feedXmlBase set, the feed's base is used; with both
        // empty, the URL is returned untouched.
        String base = !xmlBase.isEmpty() ? xmlBase : feedXmlBase;
        return base.isEmpty() ? url : NetUtils.resolveUrl(url, base);
    }

    /** Feed dates in the stored form, which sorts as text; a date DateParser can't read stays as it is. */
    private static String normalDate(String value) {
        Date date = DateParser.parse(value);
        return date != null ? DateParser.format(date) : value;
    }
}
