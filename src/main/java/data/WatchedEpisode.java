package data;

/** The last watched episode of one anime. */
public class WatchedEpisode {
    private final String animeLink, episodeLink;

    public WatchedEpisode(String animeLink, String episodeLink) {
        this.animeLink = animeLink;
        this.episodeLink = episodeLink;
    }

    public String getAnimeLink() {
        return animeLink;
    }

    public String getEpisodeLink() {
        return episodeLink;
    }
}
