package data;

/** A favorite anime, known by its page link. */
public class Anime {
    private final String link;

    public Anime(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
