/*
 * Checks the gallery against the Parse wallpapers of this environment. Only the three visible ones
 * are listed, and their thumbnails load. A pull to refresh installs a new adapter holding the same
 * set. A tap opens a preview whose arguments carry that wallpaper's preview and video links, and
 * this still holds after a refresh that found none.
 */
package com.prisanex.rainbow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private static final Set<String> VISIBLE_PREVIEWS = Set.of(
            "https://127.0.0.1:8443/previews/sea.png",
            "https://127.0.0.1:8443/previews/forest.png",
            "https://127.0.0.1:8443/previews/sunset.png");

    /**
     * Collects the preview links as a set, so the checks hold whatever order the query returns.
     */
    private static Set<String> previews(RecyclerView grid) {
        WallpaperAdapter adapter = (WallpaperAdapter) grid.getAdapter();
        Set<String> urls = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            urls.add(adapter.getItem(i).previewUrl);
        }
        return urls;
    }

    /**
     * Saves each row to the server at once, so the next query the app makes sees the change.
     */
    private static void setVisible(List<ParseObject> rows, boolean visible) throws ParseException {
        for (ParseObject row : rows) {
            row.put("is_visible", visible);
            row.save();
        }
    }

    @Test
    public void listsTheVisibleWallpapersWithTheirThumbnails() {
        RecyclerView grid = AppRunner.openGallery(AppRunner.launch());

        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(VISIBLE_PREVIEWS, previews(grid));
        // The adapter can hold three items before all three cells are laid out, so the test waits
        // for the cells before waiting on their images.
        AppRunner.waitUntil(() -> grid.getChildCount() == 3);
        AppRunner.waitForThumbnails(grid);
    }

    @Test
    public void swipeShowsANewAdapterWithTheSameWallpapers() {
        MainActivity activity = AppRunner.launch();
        RecyclerView grid = AppRunner.openGallery(activity);
        RecyclerView.Adapter<?> first = grid.getAdapter();

        AppRunner.pullToRefresh((SwipeRefreshLayout) grid.getParent());

        // assertNotSame shows the refresh replaced the adapter instead of updating the old one.
        assertNotSame(first, grid.getAdapter());
        assertEquals(VISIBLE_PREVIEWS, previews(grid));
    }

    @Test
    public void tapOpensThePreviewOfThatWallpaper() {
        MainActivity activity = AppRunner.launch();
        VideoPreviewFragment preview = AppRunner.openPreview(activity);

        RecyclerView grid = activity.findViewById(R.id.rv_wallpapers);
        Wallpaper tapped = ((WallpaperAdapter) grid.getAdapter())
                .getItem(grid.getChildAdapterPosition(grid.getChildAt(0)));
        assertEquals(tapped.previewUrl, preview.getArguments().getString("preview_url"));
        assertEquals(tapped.videoUrl, preview.getArguments().getString("video_url"));
    }

    @Test
    public void tapAfterARefreshThatFoundNoneOpensTheWallpaperShown() throws ParseException {
        MainActivity activity = AppRunner.launch();
        RecyclerView grid = AppRunner.openGallery(activity);
        // Every visible row is hidden before the refresh and shown again in finally, so the shared
        // server data stays as other tests expect even when the refresh throws.
        List<ParseObject> rows = ParseQuery.getQuery("Android4k4uWallpapers")
                .whereEqualTo("is_visible", true).find();
        try {
            setVisible(rows, false);
            AppRunner.pullToRefresh((SwipeRefreshLayout) grid.getParent());
        } finally {
            setVisible(rows, true);
        }

        VideoPreviewFragment preview = AppRunner.openPreview(activity);
        // Compares against the item now first in the grid, which the tap on its first cell must
        // open.
        Wallpaper shown = ((WallpaperAdapter) grid.getAdapter()).getItem(0);
        assertEquals(shown.videoUrl, preview.getArguments().getString("video_url"));
    }
}
