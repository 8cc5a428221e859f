package com.prisanex.rainbow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does, turns its pages and waits for its background work. */
class AppRunner {

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Shows the page at position and gives its fragment. */
    static <T extends Fragment> T page(MainActivity activity, int position, Class<T> type) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // false jumps straight to the page without a scroll animation, and idle then runs the
        // pending fragment work.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives the first fragment of the type among all the manager holds; none throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on page " + position);
    }

    /** Runs the main looper until condition holds, while background tasks and servers answer. */
    static void waitUntil(BooleanSupplier condition) {
        // 40 s of real time; the condition is checked before the deadline, so a condition that
        // already holds returns even when late.
        long end = System.currentTimeMillis() + 40_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs 20 ms of main looper time, then sleeps 20 ms of real time so
            // background threads and servers can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Shows the gallery and gives its grid once the wallpapers are in. */
    static RecyclerView openGallery(MainActivity activity) {
        RecyclerView grid = page(activity, 1, GalleryFragment.class).getView()
                .findViewById(R.id.rv_wallpapers);
        // Both are needed: an adapter alone does not mean a row has been laid out yet.
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return grid;
    }

    /** Waits until every thumbnail laid out in the grid shows its image. */
    static void waitForThumbnails(RecyclerView grid) {
        // Only rows laid out now are checked, not every item of the adapter.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            waitUntil(() -> thumbnail.getDrawable() != null);
        }
    }

    /** Shows the apps page and gives its list once the apps are in. */
    static ListView openApps(MainActivity activity) {
        ListView list = page(activity, 2, AppsFragment.class).getListView();
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /** Taps the first thumbnail of the gallery and gives the preview that opens. */
    static VideoPreviewFragment openPreview(MainActivity activity) {
        RecyclerView grid = openGallery(activity);
        View item = grid.getChildAt(0);
        // Taps the centre of the first row, for example a row at 0..200 by 0..300 is tapped at
        // (100, 150).
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down, well under the long press timeout, so the grid takes it as a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("video") != null);
        return (VideoPreviewFragment) activity.getSupportFragmentManager().findFragmentByTag("video");
    }

    /**
     * Pulls layout down as a user does: its spinner shows and its refresh listener is called (the
     * drag itself ends in a view animation that only a drawn screen finishes); then waits until the
     * spinner stops.
     */
    static void pullToRefresh(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        try {
            // The listener is private, so it is read by name; a renamed field fails here with an
            // AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitUntil(() -> !layout.isRefreshing());
    }
}
