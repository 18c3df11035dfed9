package data;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimeDatabaseTest {
    private final AnimeDatabase db = new AnimeDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void addWatchedReplacesOnlyThatAnimesRecord() {
        db.addWatched("a", "a1");
        db.addWatched("b", "b1");
        db.addWatched("a", "a2");
        assertEquals(asList("a a2", "b b1"), watched());
    }

    @Test
    public void removalsTouchOnlyTheirOwnLink() {
        db.addAnime("a");
        db.addAnime("b");
        db.removeAnime("a");
        assertEquals(1, db.getAnimes().size());
        assertEquals("b", db.getAnimes().get(0).getLink());

        db.addWatched("a", "a1");
        db.addWatched("b", "b1");
        db.removeWatched("b");
        assertEquals(asList("a a1"), watched());
    }

    private List<String> watched() {
        List<String> records = new ArrayList<>();
        for (WatchedEpisode record : db.getWatched()) {
            records.add(record.getAnimeLink() + " " + record.getEpisodeLink());
        }
        Collections.sort(records);
        return records;
    }
}
