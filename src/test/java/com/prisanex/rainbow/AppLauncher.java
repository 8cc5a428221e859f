/*
 * Walks the three pages in order, waiting for the gallery's grid and its thumbnails before
 * printing. It dumps each page's view tree as indented lines giving class, id name, text and image
 * state.
 */
package com.prisanex.rainbow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here (README: the start command): opens the launcher
 * activity, turns to each page once its content is in, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        MainActivity activity = AppRunner.launch();
        print("page 0, home", AppRunner.page(activity, 0, HomeFragment.class).getView(), "");
        // The gallery waits twice, first for the grid to fill and then for every laid-out
        // thumbnail's image, so the dump shows loaded images rather than placeholders.
        RecyclerView grid = AppRunner.openGallery(activity);
        AppRunner.waitForThumbnails(grid);
        // The grid's parent is printed so that the refresh layout around the grid appears as well.
        print("page 1, gallery", (View) grid.getParent(), "");
        AppRunner.openApps(activity);
        print("page 2, apps", AppRunner.page(activity, 2, AppsFragment.class).getView(), "");
    }

    /**
     * Prints one line per visible view, then recurses into its children two spaces deeper; a
     * hidden view and its whole subtree are skipped. The title line appears only on the top call,
     * the one with a non-empty title.
     */
    private static void print(String title, View view, String indent) {
        if (!title.isEmpty()) {
            System.out.println("== " + title);
        }
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ImageView) {
            line += ((ImageView) view).getDrawable() != null ? " [image shown]" : " [placeholder]";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print("", ((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
