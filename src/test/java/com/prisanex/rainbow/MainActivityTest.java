/*
 * Checks that launch puts a MainPagerAdapter with three pages on the pager, and that turning to
 * positions 0, 1 and 2 shows the home, gallery and apps fragments.
 */
package com.prisanex.rainbow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheThreePages() {
        MainActivity activity = AppRunner.launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertTrue(pager.getAdapter() instanceof MainPagerAdapter);
        assertEquals(3, pager.getAdapter().getCount());

        // isShown is true only when the view and every ancestor are visible and attached to a
        // window.
        assertTrue(AppRunner.page(activity, 0, HomeFragment.class).getView().isShown());
        assertTrue(AppRunner.page(activity, 1, GalleryFragment.class).getView().isShown());
        assertTrue(AppRunner.page(activity, 2, AppsFragment.class).getView().isShown());
    }
}
