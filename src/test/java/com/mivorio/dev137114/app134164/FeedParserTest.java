/*
 * Runs each feed format's item rules over small XML samples and checks, through the content
 * resolver, what ends up in the entries table. parse builds the rules for a format, wraps them in
 * a ParserChain and feeds the XML into one FeedEntry2, and the rows read back show what was
 * stored. stored returns those rows as text in id order. The DATE expression turns entries without
 * a date of their own into "undated", so refresh times do not change the expected rows.
 */
package com.mivorio.dev137114.app134164;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.feeds.parser.ParserChain;
import com.feeds.parser.elements.ElementParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feed rules on the parser replacement: what each format's entries store. */
@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {
    /** An entry without a date of its own has the refresh time, its last_update. */
    private static final String DATE = "CASE WHEN pubdate=last_update THEN 'undated' ELSE pubdate END";

    /**
     * group is passed through to addItemFields unchanged; only the video feed test sets it.
     */
    private static void parse(BaseRssParser format, boolean group, String xml) {
        ArrayList<com.b.a.a.b<FeedEntry2>> rules = new ArrayList<>();
        new EntryFieldsBuilder().addItemFields(rules, format, true, group, true);
        FeedEntry2 entry = new FeedEntry2(RuntimeEnvironment.getApplication().getContentResolver(), 7, false, false);
        // The rule list becomes the chain's element parsers, and the XML is read as UTF-8 bytes.
        new ParserChain<FeedEntry2>(rules.toArray(new ElementParser[0])).parse(new ByteArrayInputStream(xml.getBytes(UTF_8)), entry);
    }

    /** One "a|b|c" line per stored entry, in the order stored. */
    private static List<String> stored(String... columns) {
        List<String> rows = new ArrayList<>();
        // Columns may be expressions, such as DATE. Every value is read with getString and joined
        // with "|".
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(EntriesContract.ENTRIES_URI, columns, null, null, "_id")) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    row.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void rssPathsMatchWholeNamespacedPathsAndAttributesInOrder() {
        // "  One" is stored trimmed, and the dc:title is not used as the title. Thumbnails come
        // from media:thumbnail, from an image enclosure, or from a media thumbnail whose namespace
        // lacks the trailing slash. Three's audio enclosure gives none, and Four's plain thumbnail
        // element is ignored, so its thumb is empty.
        parse(new Rss20Parser(true), false, "<rss xmlns:media='http://search.yahoo.com/mrss/' xmlns:dc='http://purl.org/dc/elements/1.1/'>"
                + "<channel><title>Channel</title>"
                + "<item><title>  One</title><dc:title>Not the title</dc:title><media:thumbnail url='http://h/1.png'/></item>"
                + "<item><title>Two</title><enclosure url='http://h/2.jpg' type='image/jpeg'/></item>"
                + "<item><title>Three</title><enclosure url='http://h/3.mp3' type='audio/mpeg'/>"
                + "<m:thumbnail xmlns:m='http://search.yahoo.com/mrss' url='http://h/3.png'/></item>"
                + "<item><title>Four</title><thumbnail url='http://h/4.png'/><pubDate>Tue, 04 Mar 2025 09:30:00 +0000</pubDate></item>"
                + "</channel></rss>");
        // Four's pubDate is stored in ISO form, in UTC with milliseconds.
        assertEquals(Arrays.asList("One|http://h/1.png|undated", "Two|http://h/2.jpg|undated", "Three|http://h/3.png|undated",
                "Four||2025-03-04T09:30:00.000Z"), stored("title", "thumb", DATE));
    }

    @Test
    public void atomLinksComeFromRelTypeAndHrefAgainstXmlBase() {
        // Relative hrefs resolve against xml:base. e1 takes its alternate link and image enclosure
        // and skips the edit link. e2 uses its own base, and its link with no rel counts as the
        // link. e3 has no alternate, so it uses the self link and ignores the related one. An
        // image enclosure fills both media_link and thumb.
        String atom = "<feed xmlns='http://www.w3.org/2005/Atom' xml:base='http://h/blog/'>"
                + "<entry><id>e1</id><title>One</title><published>2025-03-05T18:00:00Z</published>"
                + "<link rel='edit' href='edit/1'/><link rel='alternate' type='text/html' href='one.html'/>"
                + "<link rel='enclosure' type='image/png' href='pics/1.png'/></entry>"
                + "<entry xml:base='http://other/'><id>e2</id><title>Two</title><link href='two'/></entry>"
                + "<entry><id>e3</id><title>Three</title><link rel='related' href='x'/><link rel='self' href='three'/></entry></feed>";
        parse(new AtomParser(), false, atom);
        assertEquals(Arrays.asList("e1|http://h/blog/one.html|http://h/blog/pics/1.png|http://h/blog/pics/1.png|2025-03-05T18:00:00.000Z",
                "e2|http://other/two|||undated", "e3|http://h/blog/three|||undated"),
                stored("guid", "link", "media_link", "thumb", DATE));
    }

    @Test
    public void rdfFeedsOfBothVersionsGiveTheirItems() {
        String rdf = "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#' xmlns:dc='http://purl.org/dc/elements/1.1/' ";
        // An RSS 1.0 item: its dc:date at +01:00 is stored in UTC, one hour earlier.
        parse(new RdfParser(), false, rdf + "xmlns='http://purl.org/rss/1.0/'><channel><title>C</title></channel>"
                + "<item><title>One</title><link>http://h/1</link><dc:date>2025-03-01T10:00:00+01:00</dc:date></item></rdf:RDF>");
        // An item from the older RDF version has no date, so it is stored as undated.
        parse(new RdfItemParser(), false, rdf + "xmlns='http://my.netscape.com/rdf/simple/0.9/'>"
                + "<item><title>Old</title><link>http://h/0</link></item></rdf:RDF>");
        assertEquals(Arrays.asList("One|http://h/1|2025-03-01T09:00:00.000Z", "Old|http://h/0|undated"),
                stored("title", "link", DATE));
    }

    @Test
    public void videoFeedTakesTheGroupsThumbnailAndDescription() {
        // With group set, the thumbnail and description come from inside media:group.
        parse(new AtomParser(), true, "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'>"
                + "<entry><id>yt:video:abc</id><title>Clip</title><media:group><media:title>Clip</media:title>"
                + "<media:thumbnail url='http://h/abc.jpg'/><media:description>About the clip</media:description></media:group></entry></feed>");
        assertEquals(Arrays.asList("yt:video:abc|http://h/abc.jpg|About the clip"), stored("guid", "thumb", "description"));
    }
}
