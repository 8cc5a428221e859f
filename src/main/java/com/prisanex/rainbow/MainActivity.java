package com.prisanex.rainbow;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * The launcher activity: the home, gallery and apps pages side by side.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        // The count 3 must match the home, gallery and apps pages; MainActivityTest expects
        // exactly three.
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), 3));
    }
}
