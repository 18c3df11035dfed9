/*
 * Shows one anime's summary and episode list in a two-tab pager and plays a chosen episode in an
 * external video player. onCreate reads the anime's link, title and genres from the launching
 * intent and sets the favorite button from the local AnimeDatabase. It then scrapes the anime page
 * with Jsoup on a background thread, and infoHandler fills the views on the main thread. Tapping
 * an episode records it as last watched, scrapes its embed frame for a stream URL on another
 * thread, and videoHandler opens that URL. Facebook and AdMob interstitials are requested around
 * playback, and an AdMob ad is shown on the next onResume after a video attempt.
 */
package com.rt.kissanime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import data.Anime;
import data.AnimeDatabase;
import data.Episode;
import data.WatchedEpisode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EpisodeActivity extends AppCompatActivity {

    /**
     * Filled by the loading thread before infoHandler runs; list positions match adapter rows,
     * which the click listener relies on to map a tap back to its Episode.
     */
    private ArrayList<Episode> episodes = new ArrayList<>();
    /**
     * An empty videoUrl means no stream was found; it is reset before each fetch and tested by
     * videoHandler.
     */
    private String animeLink, animeTitle, genres, videoUrl = "", synopsis;
    private ProgressDialog progressDialog;
    /**
     * isSaved mirrors whether animeLink is in favorites, episodeSaved whether a watched record
     * exists for this anime, loadingVideo switches what an episode tap does, and showAdOnResume is
     * a one-shot flag consumed by onResume.
     */
    private boolean isSaved = false, episodeSaved = false, loadingVideo = false, showAdOnResume = false;
    private AnimeDatabase favorites;
    private InterstitialAd facebookAd;
    private com.google.android.gms.ads.InterstitialAd adMobAd;
    private ViewPager viewPager;
    /**
     * Static so the static SectionFragment can publish its views here; infoHandler assumes both
     * pages have built their views before it runs.
     */
    private static TextView genresView, descView;
    private static ListView episodeListView;
    private static LinearLayout summaryLayout;
    private static FloatingActionButton fab;
    private SectionsPagerAdapter sectionsAdapter;

    /**
     * Builds a new Facebook interstitial on each call, replacing the previous one; its listener
     * shows the ad as soon as it loads.
     */
    private void setupFacebookAd() {
        // Setup Facebook Ad
        facebookAd = new InterstitialAd(EpisodeActivity.this, "YOUR_PLACEMENT_ID");
        facebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On a failed Facebook load, the AdMob interstitial is shown instead, but only if
                // it has already finished loading.
                Toast.makeText(EpisodeActivity.this, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                if (adMobAd.isLoaded()) {
                    adMobAd.show();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode);
        // Setup Google AdMob
        adMobAd = new com.google.android.gms.ads.InterstitialAd(this);
        // Loaded once here; the onAdClosed listener below requests a new ad after each one is
        // closed, so a later onResume can find one ready.
        adMobAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobAd.loadAd(adRequest);
        adMobAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                adMobAd.loadAd(adRequest);
            }
        });


        // The launching intent must carry extras under Link, Title and Genres; animeLink is the
        // key matched against stored favorites and watched records.
        Bundle data = getIntent().getExtras();
        animeLink = data.getString("Link");
        animeTitle = data.getString("Title");
        genres = data.getString("Genres");
        // Set Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(animeTitle);
        setSupportActionBar(toolbar);
        // Setup Pager
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(sectionsAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // The two listeners link pager and tabs both ways, so swiping selects the tab and tapping
        // a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // Check Favorites
        favorites = new AnimeDatabase(EpisodeActivity.this);
        // Linear scan by exact link equality, stopping at the first match.
        ArrayList<Anime> animes = favorites.getAnimes();
        for (Anime anime : animes) {
            String animeUrl = anime.getLink();
            if (animeUrl.equals(animeLink)) {
                isSaved = true;
                break;
            }
        }
        // Setup Favorite Button(FAB)
        fab = findViewById(R.id.fab);
        // Alpha encodes the favorite state: 0.5 means not saved and 1 means saved; the click
        // listener keeps the same convention.
        if (!isSaved) {
            fab.setAlpha(.5f);
        } else {
            fab.setAlpha(1f);
        }
        // Toggles the favorite, keeping the database row, isSaved and the button alpha in step.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSaved) {
                    favorites.addAnime(animeLink);
                    isSaved = true;
                    fab.setAlpha(1f);
                    Snackbar.make(view, "Anime Saved !!", Snackbar.LENGTH_SHORT)
                            .setAction("Saved", null).show();
                } else {
                    favorites.removeAnime(animeLink);
                    isSaved = false;
                    fab.setAlpha(.5f);
                    Snackbar.make(view, "Anime Removed !!", Snackbar.LENGTH_SHORT)
                            .setAction("Removed", null).show();
                }
            }
        });
        // Stays up until infoHandler dismisses it; both the success and the exception path of the
        // loading thread send the message that triggers this.
        progressDialog = new ProgressDialog(EpisodeActivity.this);
        progressDialog.setTitle("Showing Info");
        progressDialog.setMessage("Loading...Please Wait");
        progressDialog.show();
        // Handler for loading description and episodes
        final Handler infoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                final EpisodeAdapter adapter;
                // Both views are made visible only when at least one episode was scraped;
                // otherwise they keep their layout visibility.
                if (episodes.size() > 0) {
                    summaryLayout.setVisibility(View.VISIBLE);
                    episodeListView.setVisibility(View.VISIBLE);
                }
                adapter = new EpisodeAdapter(EpisodeActivity.this, episodes);
                episodeListView.setAdapter(adapter);
                descView.setText(synopsis);
                genresView.setText("Genres: " + genres);
                // Check if Episode already seen
                ArrayList<WatchedEpisode> videos = favorites.getWatched();
                for (WatchedEpisode video : videos) {
                    if (video.getAnimeLink().equals(animeLink)) {
                        episodeSaved = true;
                        String episodeUrl = video.getEpisodeLink();
                        for (int i = 0; i < episodes.size(); i++) {
                            Episode episode = episodes.get(i);
                            if (episode.getLink().equals(episodeUrl)) {
                                adapter.markWatched(i);
                            }
                        }
                        break;
                    }
                }
                // Attached only after the list is loaded, so positions always refer to the scraped
                // episodes.
                episodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row is marked watched on every tap, whichever branch follows.
                        adapter.markWatched(position);
                        // When no load is in progress, a tap only requests a Facebook ad and sets
                        // loadingVideo; the stream fetch runs on a tap while loadingVideo is true,
                        // and videoHandler clears the flag afterwards.
                        if (!loadingVideo) {
                            setupFacebookAd();
                            facebookAd.loadAd();
                            loadingVideo = true;
                        } else {
                            final String episodeUrl = episodes.get(position).getLink();
                            // Remember the last watched episode
                            if (episodeSaved) {
                                favorites.removeWatched(animeLink);
                            }
                            favorites.addWatched(animeLink, episodeUrl);
                            episodeSaved = true;
                            // Handler for playing video
                            final Handler videoHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    progressDialog.dismiss();
                                    loadingVideo = false;
                                    // Success and failure alike queue the AdMob ad for the next
                                    // onResume, which runs after returning from the player.
                                    showAdOnResume = true;
                                    if (videoUrl.equals("")) {
                                        Toast.makeText(EpisodeActivity.this, "Error in loading video!", Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setDataAndType(Uri.parse(videoUrl), "video/mp4");
                                        startActivity(i);
                                    }
                                }
                            };
                            // Show loading dialog
                            progressDialog.setTitle("Getting Link");
                            progressDialog.setMessage("Loading...It may take several minutes");
                            progressDialog.show();
                            // Cleared so a failed fetch leaves an empty string rather than the
                            // previous episode's URL.
                            videoUrl = "";
                            // Get Video
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Document episodePage = Jsoup.connect(episodeUrl).get();
                                        Elements iframes = episodePage.getElementsByTag("iframe");
                                        String embedLink = "";
                                        for (Element iframe : iframes) {
                                            String src = iframe.attr("src");
                                            // Takes the first iframe whose src contains one of
                                            // four host substrings; if none matches, embedLink
                                            // stays empty, new URL("") throws
                                            // MalformedURLException and the catch below reports
                                            // failure.
                                            if (src.contains("videowing") || src.contains("playbb") || src.contains("videozoo") || src.contains("easyvideo")) {
                                                embedLink = src;
                                                break;
                                            }
                                        }
                                        URL episodeEmbedUrl = new URL(embedLink);
                                        String inputLine, streamLink = "";
                                        // The embed page is joined into one string without line
                                        // breaks, so the search below can span the original lines.
                                        try (BufferedReader in = new BufferedReader(new InputStreamReader(episodeEmbedUrl.openStream()))) {
                                            while ((inputLine = in.readLine()) != null) {
                                                streamLink += inputLine;
                                            }
                                        }
                                        if (streamLink.contains("gateway.play44")) {
                                            int start = streamLink.indexOf("http://ga");
                                            streamLink = streamLink.substring(start, start + 600);
                                            start = streamLink.indexOf("http");
                                            int end = streamLink.indexOf(",");
                                            videoUrl = streamLink.substring(start, end - 1);
                                        }
                                        // Sent on both paths so the dialog always closes and
                                        // loadingVideo is reset once the thread reaches either
                                        // branch.
                                        videoHandler.sendEmptyMessage(0);
                                    } catch (Exception e) {
                                        videoHandler.sendEmptyMessage(0);
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }
                });
            }
        };
        // Loading description and episodes
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expects an element with id videos whose first ul holds li items, each with
                    // an anchor for the title and link; any missing element throws and falls to
                    // the catch, keeping episodes already added.
                    Document episodePage = Jsoup.connect(animeLink).get();
                    // Get episodes
                    Element videos = episodePage.getElementById("videos");
                    Element recentEps = videos.getElementsByTag("ul").first();
                    Elements episodeItems = recentEps.getElementsByTag("li");
                    for (Element item : episodeItems) {
                        Element anchor = item.getElementsByTag("a").first();
                        String desc = anchor.text();
                        String link = anchor.attr("href");
                        episodes.add(new Episode(desc, link));
                    }
                    // Get description
                    Element div = episodePage.getElementById("full_notes");
                    // The synopsis comes from the element with id full_notes; if absent, the catch
                    // sets it to N/A.
                    synopsis = div.text();
                    infoHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    synopsis = "N/A";
                    infoHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // facebookAd exists only after the first episode tap, hence the null check.
        if (facebookAd != null) {
            facebookAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the queued AdMob ad at most once per video attempt, and only if it has loaded; the
        // flag is cleared either way.
        if (showAdOnResume) {
            if (adMobAd.isLoaded()) {
                adMobAd.show();
            }
            showAdOnResume = false;
        }
    }

    /**
     * One class serves both tabs: section 1 inflates the summary layout and any other number the
     * episode list, each publishing its views into the activity's static fields.
     */
    public static class SectionFragment extends Fragment {
        public SectionFragment() {
        }

        public static SectionFragment newInstance(int sectionNumber) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            View rootView;
            // The section number comes from newInstance, which SectionsPagerAdapter calls with
            // position plus one.
            if (getArguments().getInt("section_number") == 1) {
                rootView = inflater.inflate(R.layout.layout_info, container, false);
                summaryLayout = rootView.findViewById(R.id.summary);
                genresView = rootView.findViewById(R.id.genres);
                descView = rootView.findViewById(R.id.desc);
                descView.setMovementMethod(new ScrollingMovementMethod());
            } else {
                rootView = inflater.inflate(R.layout.layout_list, container, false);
                episodeListView = rootView.findViewById(R.id.lst_ep);
            }
            return rootView;
        }
    }

    /**
     * Fixed two-page adapter; position 0 maps to section 1 (summary) and position 1 to section 2
     * (episodes).
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return SectionFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SUMMARY";
                case 1:
                    return "EPISODES";
            }
            // Only reached for positions other than 0 and 1, which a count of 2 never produces.
            return null;
        }
    }
}
