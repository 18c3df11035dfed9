package data;

/** One episode scraped from an anime page: the link text and the episode page's URL. */
public class Episode {
    private final String desc, link;

    public Episode(String desc, String link) {
        this.desc = desc;
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    /** The text the episode list shows. */
    @Override
    public String toString() {
        return desc;
    }
}
