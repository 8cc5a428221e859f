/*
 * Checks the wallpaper preview dialog. It asks for storage permission before downloading. It
 * stores a downloaded video under the app's external files and saves that path under "uri". It
 * reuses a stored file, and it applies the wallpaper from the button or after a rewarded ad. It
 * keeps nothing from a download that is cut off or that outlives the dialog.
 */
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLServerSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {

    private static File videoFile(MainActivity activity, VideoPreviewFragment preview) {
        // The stored file is named by the last path segment of the video link, so
        // "/videos/sea.mp4" gives "sea.mp4" inside VideoLWP4K4U.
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

    /**
     * An HTTPS server with the backend's certificate (the JVM's key store) that answers once go is
     * counted down, and cuts every answer off after 1 KiB.
     */
    private static ServerSocket serverThatCutsDownloads(CountDownLatch go) throws Exception {
        ServerSocket server = SSLServerSocketFactory.getDefault()
                .createServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads and ignores the request up to the blank line that ends its headers, so
                    // the answer goes out only after the whole request is in.
                    while (!request.readLine().isEmpty()) { }
                    // With a latch of zero the answer goes out at once; with a latch of one it
                    // waits until the test counts down.
                    go.await();
                    OutputStream answer = socket.getOutputStream();
                    // Chunk size 400 is hex for 1024, so the server sends one 1 KiB chunk. Closing
                    // the socket then ends the body without the final zero-size chunk, and the
                    // client sees a cut download.
                    answer.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes());
                    answer.write(new byte[1024]);
                    answer.flush();
                } catch (Exception e) {
                    return;
                }
            }
        });
        // As a daemon, the thread cannot keep the JVM alive after the tests end.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /** Opens the preview of a video on server, as a tap in the gallery does. */
    private static VideoPreviewFragment openPreview(MainActivity activity, ServerSocket server) {
        Bundle arguments = new Bundle();
        arguments.putString("video_url", "http://127.0.0.1:" + server.getLocalPort() + "/videos/cut.mp4");
        VideoPreviewFragment preview = VideoPreviewFragment.newInstance();
        preview.setArguments(arguments);
        preview.show(activity.getSupportFragmentManager().beginTransaction(), "video");
        AppRunner.waitUntil(() -> preview.getView() != null);
        return preview;
    }

    @Test
    public void withoutPermissionAsksForItAndDownloadsNothing() {
        MainActivity activity = AppRunner.launch();
        AppRunner.openPreview(activity);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The test checks the request code 112 and the single WRITE_EXTERNAL_STORAGE permission,
        // then checks that the download folder was not even created.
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
        // The stored bytes must equal the served file of the same name in stubs/files/videos,
        // which shows the download was complete.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/videos", file.getName())),
                Files.readAllBytes(file.toPath()));
        assertEquals(file.getPath(),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("uri", null));
        assertEquals(file.getPath(),
                shadowOf((VideoView) preview.getView().findViewById(R.id.videoview)).getVideoPath());
        assertEquals(View.GONE, preview.getView().findViewById(R.id.pBar).getVisibility());

        // The file is overwritten with "kept" before reopening. The second open must use the
        // stored file, because a new download would have restored the video bytes.
        Files.write(file.toPath(), "kept".getBytes());
        preview.dismiss();
        // Waits until the dismissed dialog is removed, so that the next lookup by tag finds the
        // new preview and not the old one.
        AppRunner.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("video") == null);
        openDownloaded(activity);
        assertEquals("kept", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void buttonWithNoAdLoadedAppliesTheLiveWallpaper() {
        MainActivity activity = AppRunner.launch();
        VideoPreviewFragment preview = AppRunner.openPreview(activity);
        // Clears the activities started earlier, so the next one read is the one the button
        // starts.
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

        // Closing the ad before any reward starts nothing. After onRewarded, one close applies the
        // wallpaper. A further close without a new reward starts nothing again.
        preview.rewardedAdListener.onRewardedVideoAdClosed();
        assertNull(screen.getNextStartedActivity());

        preview.rewardedAdListener.onRewarded(null);
        preview.rewardedAdListener.onRewardedVideoAdClosed();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER",
                screen.getNextStartedActivity().getAction());

        preview.rewardedAdListener.onRewardedVideoAdClosed();
        assertNull(screen.getNextStartedActivity());
    }

    @Test
    public void anInterruptedDownloadLeavesNoFileToReuse() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity activity = AppRunner.launch();
        try (ServerSocket server = serverThatCutsDownloads(new CountDownLatch(0))) {
            VideoPreviewFragment preview = openPreview(activity, server);
            View button = preview.getView().findViewById(R.id.btnSetWallpaper);
            AppRunner.waitUntil(() -> button.getVisibility() == View.VISIBLE);

            // Once the button shows, the partly written file must be gone or never created.
            assertFalse(videoFile(activity, preview).exists());
        }
    }

    @Test
    public void closingBeforeTheDownloadEndsStoresNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity activity = AppRunner.launch();
        CountDownLatch answer = new CountDownLatch(1);
        try (ServerSocket server = serverThatCutsDownloads(answer)) {
            // The dialog is dismissed and its transaction run before the server answers, so the
            // download can end only after the preview is gone.
            openPreview(activity, server).dismiss();
            activity.getSupportFragmentManager().executePendingTransactions();
            answer.countDown();

            CountDownLatch downloaded = new CountDownLatch(1);
            // Tasks on the serial executor run one at a time in order, so this task finishes only
            // after any download queued there before it has ended. Idling the main looper
            // afterwards runs whatever that work posted back.
            AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
            downloaded.await();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("uri", null));
        }
    }
}
