package com.rt.kissanime;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts EpisodeActivity under Robolectric, its host here, as its caller does (an Intent with the
 * "Link", "Title" and "Genres" extras), and prints what the screen shows. The default test run
 * skips it: mvn -q test -Dtest=Start -Dlink=URL -Dtitle=T -Dgenres=G [-Dfav] [-Dplay=N]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        ActivityController<EpisodeActivity> screen = open(System.getProperty("link"), System.getProperty("title"), System.getProperty("genres"));
        EpisodeActivity activity = screen.get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        System.out.println("title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("tabs: " + tabs.getTabAt(0).getText() + " | " + tabs.getTabAt(1).getText());
        System.out.println(text(activity, R.id.genres));
        System.out.println("synopsis: " + text(activity, R.id.desc));
        for (String row : rows(activity)) {
            System.out.println("  " + row);
        }
        View fab = activity.findViewById(R.id.fab);
        System.out.println("favorite: " + (fab.getAlpha() == 1f ? "saved" : "not saved"));
        if (System.getProperty("fav") != null) {
            fab.performClick();
            shadowOf(getMainLooper()).idle();
            System.out.println("snackbar: " + text(activity, android.support.design.R.id.snackbar_text));
            System.out.println("favorite: " + (fab.getAlpha() == 1f ? "saved" : "not saved"));
        }
        if (System.getProperty("play") != null) {
            for (int tap = 1; tap <= 2; tap++) {
                int toasts = ShadowToast.shownToastCount();
                tap(activity, Integer.parseInt(System.getProperty("play")));
                System.out.println("tap " + tap + (ShadowToast.shownToastCount() > toasts ? ", toast: " + ShadowToast.getTextOfLatestToast() : ""));
            }
            Intent player = shadowOf(activity).getNextStartedActivity();
            System.out.println(player == null ? "no player started" : "player: " + player.getData() + " (" + player.getType() + ")");
            screen.pause().resume();
            for (String row : rows(activity)) {
                System.out.println("  " + row);
            }
        }
    }

    static ActivityController<EpisodeActivity> open(String link, String title, String genres) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("Link", link).putExtra("Title", title).putExtra("Genres", genres);
        ActivityController<EpisodeActivity> screen = Robolectric.buildActivity(EpisodeActivity.class, intent).setup();
        settle();
        return screen;
    }

    /** Taps an episode row, then waits for what the tap started. */
    static void tap(EpisodeActivity activity, int row) throws InterruptedException {
        ((ListView) activity.findViewById(R.id.lst_ep)).performItemClick(null, row, row);
        settle();
    }

    /** Runs the main looper until the screen's progress dialog is gone, for ten seconds at most. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the screen is still loading");
    }

    /** Each episode row's text, with " (watched)" behind the rows shown as watched. */
    static List<String> rows(EpisodeActivity activity) {
        ListView list = activity.findViewById(R.id.lst_ep);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView row = (TextView) adapter.getView(i, null, list);
            rows.add(row.getText() + (row.getCurrentTextColor() == EpisodeAdapter.WATCHED_COLOR ? " (watched)" : ""));
        }
        return rows;
    }

    static String text(EpisodeActivity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}
