/*
 * Writes one parsed feed entry as a row through the entry's ContentResolver on the end tag. Before
 * inserting, it fills gaps: fallback text for description and content, updated for the date, and
 * mediaLink, an image found in the text or the default for the thumbnail. It builds a plain-text
 * summary with Jsoup. When thumbnails are on, it downloads the thumb twice, first for its size and
 * then to decode it down-sampled, and stores the result as JPEG data in the new row.
 */
package com.mivorio.dev137114.app134164;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

final class EntrySaver extends com.b.a.a.a {
    final EntryFieldsBuilder parser;

    EntrySaver(EntryFieldsBuilder parser, com.b.a.a.c type, String path, String... attributes) {
        super(type, path, attributes);
        this.parser = parser;
        return;
    }

    @Override
    public final void a(boolean isStartTag, Object userObject) {
        FeedEntry2 entry = ((FeedEntry2) userObject);
        if(isStartTag) {
            entry.reset();
            return;
        }

        // Entries not flagged shouldSave are dropped without touching the resolver.
        if(!entry.shouldSave) {
            return;
        }

        ContentValues values = new ContentValues();
        if(((entry.description == null) || (entry.description.equals(""))) && ((entry.fallbackText != null) && (!entry.fallbackText.equals("")))) {
            entry.description = entry.fallbackText;
        }

        if(((entry.content == null) || (entry.content.equals(""))) && ((entry.fallbackText != null) && (!entry.fallbackText.equals("")))) {
            entry.content = entry.fallbackText;
        }

        // When pubDate equals lastUpdate, a non-empty updated becomes the date; otherwise the row
        // is marked as having no date. pubDate must not be null here.
        if(entry.pubDate.equals(entry.lastUpdate)) {
            if((entry.updated != null) && (!entry.updated.equals(""))) {
                entry.pubDate = entry.updated;
                entry.hasDate = true;
            }
            else {
                entry.hasDate = false;
            }
        }
        else {
            entry.hasDate = true;
        }

        if(((entry.thumbnailsEnabled) && ((entry.thumb == null) || (entry.thumb.equals(""))))) {
            entry.thumb = entry.mediaLink;
        }

        if(entry.thumbnailsEnabled) {
            // findImage is tried on description, content and fallbackText in turn and stops at the
            // first true result; defaultThumb is used only when thumb is empty and all three
            // return false.
            if(((((entry.thumb == null) || (entry.thumb.equals(""))) && (!entry.findImage(entry.description))) && (!entry.findImage(entry.content))) && (!entry.findImage(entry.fallbackText))) {
                entry.thumb = entry.defaultThumb;
            }
        }

        // Example: thumb ".../192x/p.jpg" gives mediaLink ".../736x/p.jpg", and title "Cat"
        // becomes "Cat..."; thumb itself keeps the small size.
        if((entry.upscaleImages) && (entry.thumb != null) && (entry.thumb.contains("/192x/"))) {
            String largeImage = entry.thumb.replace("/192x/", "/736x/");
            if((largeImage != null) && (!largeImage.equals(""))) {
                entry.mediaLink = largeImage;
                if((entry.title != null) && (!entry.title.equals(""))) {
                    entry.title = (entry.title + "...");
                }
            }
        }

        values.put("title", entry.title);
        values.put("guid", entry.guid);
        values.put("link", entry.link);
        values.put("media_link", entry.mediaLink);
        values.put("description", entry.description);
        values.put("content", entry.content);
        values.put("channel_id", Long.valueOf(entry.channelId));
        values.put("pubdate", entry.pubDate);
        values.put("updated", entry.updated);
        values.put("thumb", entry.thumb);
        // The summary falls back to content, then to an empty string, is reduced to body text, and
        // is cut to its first 300 characters.
        String summary = entry.description;
        if((summary == null) || (summary.equals(""))) {
            summary = (entry.content != null) ? entry.content : "";
        }

        Document document = Jsoup.parse(summary);
        if(document == null) {
            document = Jsoup.parseBodyFragment(summary);
        }

        if(document != null) {
            summary = document.body().text();
        }

        if((summary.length() > 300)) {
            summary = summary.substring(0, 300);
        }

        values.put("summary", summary);
        values.put("has_date", Boolean.valueOf(entry.hasDate));
        new StringBuilder("Setting LAST_UPDATE for entry to: ").append(entry.lastUpdate).toString();
        values.put("last_update", entry.lastUpdate);
        Bitmap bitmap = null;
        if((entry.thumbnailsEnabled) && ((entry.thumb != null) && (!entry.thumb.equals("")))) {
            try {
                InputStream content = ((InputStream) new URL(entry.thumb).getContent());
                BufferedInputStream stream = new BufferedInputStream(content, 4096);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // first pass only reads the image size to pick a sample size
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(new ResettableStream(stream), null, options);
                // When the bounds pass cannot read a size, options becomes null and the second
                // decode runs with default settings.
                if(((options.outWidth == -1) || (options.outHeight == -1))) {
                    options = null;
                }
                else {
                    // True when height is at least as far from 100 as width, so the side farther
                    // from 100 sets the sample size.
                    boolean useHeight = !(Math.abs(options.outHeight - 100) < Math.abs(options.outWidth - 100));

                    if(((options.outHeight * options.outWidth) > 40000)) {
                        double scaledSide;
                        if(useHeight) {
                            scaledSide = ((double)(options.outHeight / 100));
                        }

                        else {
                            scaledSide = ((double)(options.outWidth / 100));
                        }
                        // Example: 800 by 600 is over 40000 pixels; height is farther from 100,
                        // 800 / 100 is 8 in integer division, and the largest power of two not
                        // above 8 is 8. A 250 by 250 image gives 2; images of 40000 pixels or
                        // fewer keep the default sample size.
                        options.inSampleSize = ((int)(Math.pow(2.0, Math.floor(Math.log(scaledSide) / Math.log(2.0)))));

                    }

                    options.inJustDecodeBounds = false;
                }

                stream.close();
                if(content != null) {
                    content.close();
                }

                // The image is fetched a second time because the bounds pass already consumed the
                // first stream.
                InputStream imageContent = ((InputStream) new URL(entry.thumb).getContent());
                BufferedInputStream imageStream = new BufferedInputStream(imageContent, 4096);
                bitmap = BitmapFactory.decodeStream(new ResettableStream(imageStream), null, options);
                if(bitmap == null) {
                    values.put("thumb", "");
                }

                imageStream.close();
                if(imageContent != null) {
                    imageContent.close();
                }
            }
            catch(Exception e) {
                // Any failure while fetching or decoding clears the thumb column, but the row is
                // still inserted.
                values.put("thumb", "");
            }
        }

        Uri uri = entry.resolver.insert(entry.entriesUri, values);
        // The bitmap is compressed as JPEG at quality 50 into the stream opened on the inserted
        // row's Uri; exceptions here are caught and the row stays as inserted.
        if(bitmap != null) {
            try {
                OutputStream output = entry.resolver.openOutputStream(uri, "w");
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
                output.flush();
                output.close();
            }
            catch(Exception e) {
            }
        }

        return;
    }
}
