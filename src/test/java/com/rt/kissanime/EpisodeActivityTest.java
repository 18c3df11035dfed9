package com.rt.kissanime;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import data.AnimeDatabase;
import data.WatchedEpisode;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screen's jobs against stubs/site, served from here on a free port. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeActivityTest {
    private static HttpServer site;
    private static String host, anime;

    @BeforeClass
    public static void serveSite() throws Exception {
        site = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        host = "localhost:" + site.getAddress().getPort();
        anime = "http://" + host + "/anime.html";
        site.createContext("/", exchange -> {
            Path page = Paths.get("stubs/site" + exchange.getRequestURI().getPath());
            byte[] body = Files.isRegularFile(page)
                    ? new String(Files.readAllBytes(page), StandardCharsets.UTF_8).replace("localhost:8000", host).getBytes(StandardCharsets.UTF_8)
                    : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        site.start();
    }

    @AfterClass
    public static void stopSite() {
        site.stop(0);
    }

    @Test
    public void opensWithSummaryAndEpisodesInPageOrder() throws Exception {
        EpisodeActivity screen = Start.open(anime, "Moon Patrol", "Action, Space").get();
        assertEquals(asList("Moon Patrol Episode 1", "Moon Patrol Episode 2", "Moon Patrol Episode 3"), Start.rows(screen));
        assertEquals("Three cadets guard the far side of the moon.", Start.text(screen, R.id.desc));
        assertEquals("Genres: Action, Space", Start.text(screen, R.id.genres));

        screen = Start.open("http://" + host + "/missing.html", "Gone", "Drama").get();
        assertEquals("N/A", Start.text(screen, R.id.desc));
        assertEquals(Collections.emptyList(), Start.rows(screen));
    }

    @Test
    public void favoriteClickSavesAndASecondOneRemoves() throws Exception {
        EpisodeActivity screen = Start.open(anime, "Moon Patrol", "Action").get();
        assertEquals(.5f, screen.findViewById(R.id.fab).getAlpha(), 0);
        assertEquals("Anime Saved !!", clickFab(screen));

        screen = Start.open(anime, "Moon Patrol", "Action").get();
        assertEquals(1f, screen.findViewById(R.id.fab).getAlpha(), 0);
        assertEquals("Anime Removed !!", clickFab(screen));
        assertEquals(.5f, screen.findViewById(R.id.fab).getAlpha(), 0);
        assertEquals(Collections.emptyList(), new AnimeDatabase(screen).getAnimes());
    }

    @Test
    public void secondTapPlaysTheEpisodeAndAReopenedScreenMarksIt() throws Exception {
        EpisodeActivity screen = Start.open(anime, "Moon Patrol", "Action").get();
        Start.tap(screen, 1);
        assertEquals("Error: No fill", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        Start.tap(screen, 1);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://gateway.play44." + host + "/videos/moon-patrol.mp4?st=k29f&e=1700000000", player.getDataString());
        assertEquals("video/mp4", player.getType());
        List<WatchedEpisode> watched = new AnimeDatabase(screen).getWatched();
        assertEquals(1, watched.size());
        assertEquals("http://" + host + "/episode.html?ep=2", watched.get(0).getEpisodeLink());

        screen = Start.open(anime, "Moon Patrol", "Action").get();
        assertEquals(asList("Moon Patrol Episode 1", "Moon Patrol Episode 2 (watched)", "Moon Patrol Episode 3"), Start.rows(screen));
        Start.tap(screen, 2);
        Start.tap(screen, 2);
        assertEquals("Error in loading video!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static String clickFab(EpisodeActivity screen) {
        screen.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();
        return Start.text(screen, android.support.design.R.id.snackbar_text);
    }
}
