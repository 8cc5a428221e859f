package com.prisanex.rainbow;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {

    private static File videoFile(MainActivity activity, VideoPreviewFragment preview) {
        String name = Uri.parse(preview.getArguments().getString("video_url")).getLastPathSegment();
        return new File(activity.getExternalFilesDir(null), "VideoLWP4K4U/" + name);
    }

    /** Opens the first wallpaper's preview and waits until its video is in. */
    private static VideoPreviewFragment openDownloaded(MainActivity activity) {
        VideoPreviewFragment preview = AppRunner.openPreview(activity);
        View button = preview.getView().findViewById(R.id.btnSetWallpaper);
        AppRunner.waitUntil(() -> button.getVisibility() == View.VISIBLE);
        return preview;
    }

    @Test
    public void withoutPermissionAsksForItAndDownloadsNothing() {
        MainActivity activity = AppRunner.launch();
        AppRunner.openPreview(activity);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(112, request.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertFalse(new File(activity.getExternalFilesDir(null), "VideoLWP4K4U").exists());
    }

    @Test
    public void withPermissionDownloadsThenPlaysTheVideoAndReusesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity activity = AppRunner.launch();
        VideoPreviewFragment preview = openDownloaded(activity);

        File file = videoFile(activity, preview);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/videos", file.getName())),
                Files.readAllBytes(file.toPath()));
        assertEquals(file.getPath(),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("uri", null));
        assertEquals(file.getPath(),
                shadowOf((VideoView) preview.getView().findViewById(R.id.videoview)).getVideoPath());
        assertEquals(View.GONE, preview.getView().findViewById(R.id.pBar).getVisibility());

        Files.write(file.toPath(), "kept".getBytes());
        preview.dismiss();
        AppRunner.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("video") == null);
        openDownloaded(activity);
        assertEquals("kept", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void buttonWithNoAdLoadedAppliesTheLiveWallpaper() {
        MainActivity activity = AppRunner.launch();
        VideoPreviewFragment preview = AppRunner.openPreview(activity);
        shadowOf(activity).clearNextStartedActivities();

        preview.getView().findViewById(R.id.btnSetWallpaper).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", intent.getAction());
        assertEquals(new ComponentName(activity, "com.prisanex.rainbow.WallpaperService"),
                intent.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
    }

    @Test
    public void rewardedAdAppliesTheWallpaperOncePerReward() {
        MainActivity activity = AppRunner.launch();
        VideoPreviewFragment preview = AppRunner.openPreview(activity);
        ShadowActivity screen = shadowOf(activity);
        screen.clearNextStartedActivities();

        preview.rewardedAdListener.e0();
        assertNull(screen.getNextStartedActivity());

        preview.rewardedAdListener.a(null);
        preview.rewardedAdListener.e0();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER",
                screen.getNextStartedActivity().getAction());

        preview.rewardedAdListener.e0();
        assertNull(screen.getNextStartedActivity());
    }
}
