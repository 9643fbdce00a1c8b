/*
 * Gives FeedRefreshWorker.parse one document at a time, with a Feed whose flags choose the reader,
 * and checks the single Entry that comes back. RSS and Atom are told apart by the document itself.
 * Each JSON flag picks its own shape: a JSON Feed, items with author.displayName, or a bare array
 * with title.rendered.
 */
package feed.reader.app.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.model.Entry;
import app.model.Feed;

/** Each feed document is read as the feed's flags say. */
@RunWith(RobolectricTestRunner.class)
public class FeedRefreshWorkerTest {

    private static Entry only(Feed feed, String body) throws Exception {
        // Any count other than one fails here, so a reader that splits, merges or drops items
        // shows up at once.
        List<Entry> entries = FeedRefreshWorker.parse(feed, body);
        assertEquals(1, entries.size());
        return entries.get(0);
    }

    @Test
    public void readsRssAndAtomWithTheirNamespacedTags() throws Exception {
        // A new Feed has no JSON flag set, so its body is read as XML.
        Entry rss = only(new Feed(), "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>Site</title><item><title>Pont</title>"
                + "<link>http://h/pont</link><pubDate>Fri, 03 May 2024 08:00:00 +0000</pubDate><dc:creator>Ana</dc:creator>"
                + "<description>Court</description><content:encoded><![CDATA[<p>Long</p>]]></content:encoded>"
                + "<enclosure url=\"http://h/p.png\" type=\"image/png\"/></item></channel></rss>");
        assertEquals("http://h/pont", rss.url);
        assertEquals("Ana", rss.author);
        // content:encoded fills content and description the excerpt, so an item keeps both.
        assertEquals("<p>Long</p>", rss.content);
        assertEquals("Court", rss.excerpt);
        assertEquals("http://h/p.png", rss.thumbUrl);
        // Fri, 03 May 2024 08:00:00 +0000 in epoch milliseconds.
        assertEquals(1714723200000L, rss.dateMillis);

        Entry atom = only(new Feed(), "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
                + "<title>Site</title><entry><title>Match</title><link rel=\"alternate\" href=\"http://h/match\"/>"
                + "<published>2024-05-03T08:00:00Z</published><author><name>Bo</name></author>"
                + "<media:thumbnail url=\"http://h/m.png\"/><content type=\"html\">Texte</content></entry></feed>");
        assertEquals("http://h/match", atom.url);
        assertEquals("Bo", atom.author);
        assertEquals("http://h/m.png", atom.thumbUrl);
        // Here the excerpt comes from the Atom content element.
        assertEquals("Texte", atom.excerpt);
    }

    @Test
    public void readsEachJsonKindByItsFlag() throws Exception {
        Feed json = new Feed();
        json.isJson = 1;
        // a JSON null counts as an absent field: the excerpt and the image come from the content
        Entry nulls = only(json, "{\"items\":[{\"url\":\"http://h/a\",\"title\":\"A\",\"summary\":null,\"image\":null,"
                + "\"content_html\":\"<p>T</p><img src=\\\"http://h/i.png\\\">\"}]}");
        // The excerpt is the raw content_html, tags and all.
        assertEquals("<p>T</p><img src=\"http://h/i.png\">", nulls.excerpt);
        // The thumbnail is the src of the img inside that content.
        assertEquals("http://h/i.png", nulls.thumbUrl);
        Feed blog = new Feed();
        blog.isGoogleJson = 1;
        // isGoogleJson reads the author from a nested object's displayName.
        assertEquals("Cy", only(blog, "{\"items\":[{\"url\":\"http://h/b\",\"author\":{\"displayName\":\"Cy\"}}]}").author);
        Feed wordpress = new Feed();
        wordpress.isWordpressJson = 1;
        // isWordpressJson reads a bare array, with each title under rendered.
        assertEquals("W", only(wordpress, "[{\"link\":\"http://h/w\",\"title\":{\"rendered\":\"W\"}}]").title);
    }
}
