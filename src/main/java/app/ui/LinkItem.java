/*
 * Immutable pair of a link's display title and the URL it opens.
 */
package app.ui;

public final class LinkItem {
    public final String title;
    public final String url;

    public LinkItem(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
