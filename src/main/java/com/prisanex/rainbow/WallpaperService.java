/*
 * Runs the live wallpaper. Each engine builds a MediaPlayer on the saved video path when its
 * surface appears, pauses and resumes it as visibility changes, and releases it when the surface
 * goes. The player field is null when there is no path, when setup failed or when the surface is
 * gone, and each callback checks it before use.
 */
package com.prisanex.rainbow;

import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: loops the video saved under "uri" by the preview, muted, on the wallpaper
 * surface.
 */
public class WallpaperService extends android.service.wallpaper.WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            String path = PreferenceManager.getDefaultSharedPreferences(WallpaperService.this)
                    .getString("uri", null);
            // With no saved video the surface is left empty and the player stays null.
            if (path == null) {
                return;
            }
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(holder.getSurface());
                mediaPlayer.setDataSource(path);
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
                // prepare blocks until the source is ready, because start is only allowed on a
                // prepared player.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                // A failure in setup is logged and the player is dropped, so later visibility
                // changes find null and do nothing.
                Log.e("WallpaperService", "--- Error: " + e.getMessage());
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (mediaPlayer == null) {
                return;
            }
            if (visible) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
