/*
 * Checks the live wallpaper service. With a path saved under "uri", its engine plays that video
 * looped and muted once a surface is created. With no path it creates no player. The manifest must
 * declare the service with the wallpaper binding permission and its wallpaper XML.
 */
package com.prisanex.rainbow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {

    /** The players that the service's engine creates when its surface comes. */
    private static List<MediaPlayer> playersOnSurface() {
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener records each MediaPlayer made from here on, so the list shows what
        // onSurfaceCreated built without reaching into the engine.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Engine engine = Robolectric.setupService(WallpaperService.class).onCreateEngine();
        // Calls onSurfaceCreated directly with the engine's own holder, as the system does when
        // the surface appears.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        return players;
    }

    @Test
    public void playsTheSavedVideoLoopedAndMuted() {
        String path = "/videos/sea.mp4";
        // Registers media for the path with a 1000 ms duration and no preparation delay, so
        // prepare completes at once and start can succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // commit writes synchronously, so the path is already saved when the engine reads it on
        // surface creation.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("uri", path).commit();

        MediaPlayer player = playersOnSurface().get(0);

        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(DataSource.toDataSource(path), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertTrue(player.isLooping());
        assertEquals(0f, shadow.getLeftVolume(), 0f);
        assertEquals(0f, shadow.getRightVolume(), 0f);
    }

    @Test
    public void withNoSavedVideoStartsNothing() {
        // Without a saved path the engine returns before creating a player, so the listener
        // records none.
        assertTrue(playersOnSurface().isEmpty());
    }

    @Test
    public void manifestNamesItAsTheLiveWallpaper() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServiceInfo service = context.getPackageManager().getServiceInfo(
                new ComponentName(context, context.getPackageName() + ".WallpaperService"),
                PackageManager.GET_META_DATA);

        assertEquals(WallpaperService.class.getName(), service.name);
        assertEquals("android.permission.BIND_WALLPAPER", service.permission);
        assertEquals(R.xml.wallpaper, service.metaData.getInt("android.service.wallpaper"));
    }
}
