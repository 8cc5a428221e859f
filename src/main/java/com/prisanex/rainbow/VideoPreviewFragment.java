/*
 * Shows a full-screen dialog that previews a video wallpaper and lets the user apply it as the
 * live wallpaper. onCreate reads the preview and video URLs from the arguments. onCreateView loads
 * the preview image, starts a background download of the video into external storage, and plays
 * the downloaded file muted in a loop once the task finishes. The set-wallpaper button is made
 * visible after the download. It first offers a rewarded ad, then an interstitial, and otherwise
 * opens the wallpaper picker directly. The interstitial close handler always opens the picker, the
 * rewarded one only after a reward.
 */
package com.prisanex.rainbow;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoPreviewFragment extends DialogFragment {

    private View rootView;
    private ImageView placeholder;
    private VideoView videoView;
    private ProgressBar progressBar;
    private String previewUrl;
    private String videoUrl;
    private Button setWallpaperButton;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;

    /**
     * Set by onRewarded, then read and cleared by onRewardedVideoAdClosed, so one earned reward
     * applies the wallpaper exactly once; closing the ad without a reward leaves it false and
     * nothing is applied.
     */
    private boolean rewardGranted = false;

    /**
     * Builds a fresh interstitial on each onCreateView call; after it is closed, the next one is
     * requested before the picker opens, so a later tap may find it loaded again.
     */
    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
                setLiveWallpaper();
            }
        });
    }

    /**
     * Only onRewarded and onRewardedVideoAdClosed act; the close handler requests the next ad
     * before checking the reward, so a later tap can show another one.
     */
    RewardedVideoAdListener rewardedAdListener = new RewardedVideoAdListener() {

        @Override
        public void onRewardedVideoAdLoaded() {}

        @Override
        public void onRewarded(RewardItem rewardItem) {
            rewardGranted = true;

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {}

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            loadRewardedAd();
            // Only apply the wallpaper once the reward was actually earned
            if (rewardGranted) {
                setLiveWallpaper();
                rewardGranted = false;
            }
        }

        @Override
        public void onRewardedVideoStarted() {}

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    };

    /**
     * The null check creates and registers the rewarded ad only once per fragment instance, even
     * if onCreateView runs again.
     */
    private void setupRewardedAd() {
        if (rewardedAd == null) {
            rewardedAd = MobileAds.getRewardedVideoAdInstance(getContext());
            rewardedAd.setRewardedVideoAdListener(rewardedAdListener);
            loadRewardedAd();
        }
    }

    /**
     * Requires setupRewardedAd to have assigned rewardedAd, since loadAd is called on it directly.
     */
    private void loadRewardedAd() {

        rewardedAd.loadAd(
                getResources().getString(R.string.admob_rewarded_id),
                new AdRequest.Builder().build()
        );
    }

    static VideoPreviewFragment newInstance() {
        return new VideoPreviewFragment();
    }

    /**
     * Tries up to four ways to reach a wallpaper screen, each after the previous one throws: the
     * change-live-wallpaper intent naming this app's WallpaperService with a lock-screen extra,
     * the generic live-wallpaper chooser, a device-specific change-wallpaper action, and the
     * change-live-wallpaper intent again with a differently built component name. The toast
     * appears only when that last attempt throws.
     */
    private void setLiveWallpaper() {
        try {
            Intent pickWallpaper = new Intent( "android.service.wallpaper.CHANGE_LIVE_WALLPAPER" );
            pickWallpaper.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                    new ComponentName( getActivity(), getActivity().getPackageName() + ".WallpaperService"));
            pickWallpaper.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
            getActivity().startActivity(pickWallpaper);
        } catch (Exception e1) {
            try {
                Intent pickWallpaper = new Intent( WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER );
                getActivity().startActivity(pickWallpaper);
            } catch (ActivityNotFoundException e2) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e3) {

                    try {
                        Intent pickWallpaper2 = new Intent( "android.service.wallpaper.CHANGE_LIVE_WALLPAPER" );
                        pickWallpaper2.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                                new ComponentName( getActivity(), getActivity().getPackageName() + "WallpaperService"));
                        pickWallpaper2.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
                        getActivity().startActivity(pickWallpaper2);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Your phone not support live wallpaper", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_video_dialog, container, false);
        placeholder = rootView.findViewById(R.id.placeholder);
        videoView = rootView.findViewById(R.id.videoview);
        progressBar = rootView.findViewById(R.id.pBar);

        loadInterstitialAd();
        setupRewardedAd();

        setWallpaperButton = rootView.findViewById(R.id.btnSetWallpaper);
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Falls through in order: a loaded rewarded ad, then a loaded interstitial, then
                // the picker with no ad; an ad that is still loading counts as not loaded.
                if(rewardedAd != null && rewardedAd.isLoaded()) {
                    rewardedAd.show();
                } else
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    setLiveWallpaper();
                }
            }
        });

        // The preview image is cached on disk in both original and transformed form and stays
        // visible until the video renders its first frame.
        Glide.with(getContext())
            .load(previewUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(placeholder);

        // On Android 6 and later, a missing permission only triggers the request, and no download
        // starts from this call.
        if (hasStoragePermission()) {
            videoUrl = videoUrl.replace("http:", "https:");
            new VideoDownloadTask().execute(videoUrl);
        }

        // Fires only after onPostExecute has set the video path; playback loops without sound and
        // is scaled to fill the view with cropping.
        videoView.setOnPreparedListener(mediaPlayer -> {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

                // The placeholder is hidden on the first rendered frame rather than at prepare
                // time; returning true marks that event handled, and other info codes return
                // false.
                mediaPlayer.setOnInfoListener((mediaPlayer1, what, extra) -> {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        placeholder.setVisibility(View.GONE);
                        return true;
                    }
                    return false;
                });
                mediaPlayer.start();
            } catch (Exception e) {
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The normal dialog style, combined with a full-screen theme without a
        // title bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Without arguments both URLs stay null; onCreateView uses them, and it calls replace on
        // videoUrl, so a bundle with preview_url and video_url must be set before the fragment is
        // shown.
        if (getArguments() != null) {
            previewUrl = getArguments().getString("preview_url");
            videoUrl = getArguments().getString("video_url");
        }
    }

    /**
     * Below Android 6 it returns true without checking further, since the permission is granted at
     * install time there; from Android 6 on, a missing permission is requested through the
     * activity with request code 112, so the result reaches the activity, and false is returned.
     */
    public Boolean hasStoragePermission() {
        boolean hasPermission;
        hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) || hasPermission) {
            return true;
        } else {
            getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},112);
            return false;
        }
    }

    /**
     * Downloads the video once in the background, then on the main thread stores the resulting
     * path in preferences and hands it to the video view.
     */
    class VideoDownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            // Nothing is downloaded for a preview that was closed before this task started.
            if (getContext() == null) return null;
            // From Android 10 the app-specific external files directory is used, before that the
            // root of shared external storage.
            String externalFilesDir=
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            ? getContext().getExternalFilesDir(null).toString()
                            : Environment.getExternalStorageDirectory().toString();

            String videoFolder = externalFilesDir + "/" + "VideoLWP4K4U";
            String output = videoFolder + "/" + Uri.parse(f_url[0]).getLastPathSegment();

            try {
                File fileCheck = new File(output);

                // Reuse a previously downloaded copy
                if (fileCheck.exists()) {
                    return output;
                }

                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                int lengthOfFile = connection.getContentLength();
                InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);

                File fileFolder = new File(videoFolder);
                if(!fileFolder.exists())
                    fileFolder.mkdirs();

                OutputStream outputStream = new FileOutputStream(output);

                byte[] dataChunk = new byte[1024];
                long total = 0;

                while ((count = inputStream.read(dataChunk)) != -1) {
                    total += count;
                    // Progress is the integer percentage of the reported content length, e.g.
                    // 512000 of 1024000 bytes gives 50; onProgressUpdate ignores it.
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    outputStream.write(dataChunk, 0, count);
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (Exception e) {
                Log.e("MCApp", "--- Error: " + e.getMessage());
                // A partly written file is removed, so that the next open downloads it again.
                new File(output).delete();
            }
            // The path is returned even after a failed download whose file was deleted, so
            // onPostExecute still receives it; only a missing context yields null.
            return output;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * Runs on the main thread; commit writes the path under the key uri synchronously before
         * the video view is pointed at the file, which leads to the prepared listener set in
         * onCreateView.
         */
        @Override
        protected void onPostExecute(String downloadedFile) {
            // Nothing is stored or shown once the preview has been closed.
            if (getActivity() == null) return;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putString("uri", downloadedFile);
            editor.commit();
            videoView.setVideoPath(downloadedFile);
            progressBar.setVisibility(View.GONE);
            setWallpaperButton.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
