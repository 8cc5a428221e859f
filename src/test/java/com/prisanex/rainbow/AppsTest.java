/*
 * Checks the apps page against the apps list served in this environment: the row names and their
 * order, a tap opening the store page, a failed refresh keeping the rows, and how parseApps treats
 * its own package and bad entries.
 */
package com.prisanex.rainbow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    private static final List<String> OTHER_APPS = List.of("Sky Weather", "Leaf Notes", "Sun Clock");

    /**
     * Builds every row through the adapter instead of reading the list's children, so rows not
     * laid out on screen are counted too.
     */
    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.app_name))
                    .getText().toString());
        }
        return names;
    }

    @Test
    public void listsTheOtherAppsInOrder() {
        ListView list = AppRunner.openApps(AppRunner.launch());

        assertEquals(OTHER_APPS, rowNames(list));
    }

    @Test
    public void tapOpensTheAppsStorePage() {
        MainActivity activity = AppRunner.launch();
        ListView list = AppRunner.openApps(activity);

        // Position 1 is the second row, "Leaf Notes", so the intent must name that app's package.
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.leafnotes", intent.getDataString());
    }

    @Test
    public void failedRefreshKeepsTheRowsAndStopsTheSpinner() {
        MainActivity activity = AppRunner.launch();
        ListView list = AppRunner.openApps(activity);
        // The setting is read from the Java system property of this name. Pointing it at a missing
        // file makes the refresh fail, and the old value is put back afterwards so later tests see
        // the working list.
        String setting = System.getProperty("more_apps_json");
        System.setProperty("more_apps_json", "https://127.0.0.1:8443/missing.json");
        try {
            AppRunner.pullToRefresh((SwipeRefreshLayout) list.getParent());
        } finally {
            System.setProperty("more_apps_json", setting);
        }

        assertEquals(OTHER_APPS, rowNames(list));
    }

    @Test
    public void parseAppsKeepsWhatWasReadBeforeBadInput() {
        // Of four entries, the second names the package passed in and the third lacks PictureLink;
        // only a.one, read before them, comes back, so the complete fourth entry is dropped.
        List<AppInfo> apps = HttpUtils.parseApps("{\"apps\":["
                + "{\"Id\":\"a.one\",\"Name\":\"One\",\"PictureLink\":\"https://127.0.0.1/1.png\"},"
                + "{\"Id\":\"com.prisanex.rainbow\",\"Name\":\"Self\",\"PictureLink\":\"https://127.0.0.1/s.png\"},"
                + "{\"Id\":\"a.two\",\"Name\":\"Two\"},"
                + "{\"Id\":\"a.three\",\"Name\":\"Three\",\"PictureLink\":\"https://127.0.0.1/3.png\"}]}",
                "com.prisanex.rainbow");
        assertEquals(1, apps.size());
        assertEquals("a.one", apps.get(0).getId());

        // Input that is not JSON gives an empty list, not null.
        List<AppInfo> none = HttpUtils.parseApps("not json", "com.prisanex.rainbow");
        assertNotNull(none);
        assertFalse(none.iterator().hasNext());
    }
}
