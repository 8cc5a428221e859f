package com.prisanex.rainbow;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Grid of wallpaper thumbnails in two columns; a tap opens a video preview dialog.
 */
public class GalleryFragment extends Fragment {

    private WallpaperViewModel viewModel;
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    private SwipeRefreshLayout swipeLayout;
    private View rootView;

    private void openPreview(int position) {
        // Reads from the adapter on screen, which the position belongs to; a refresh may already
        // have replaced the field with a newly shuffled or an empty one.
        Wallpaper wallpaper = ((WallpaperAdapter) recyclerView.getAdapter()).getItem(position);

        Bundle bundle = new Bundle();
        bundle.putString("preview_url", wallpaper.previewUrl);
        bundle.putString("video_url", wallpaper.videoUrl);

        // create dialog
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        VideoPreviewFragment videoPreviewFragment = VideoPreviewFragment.newInstance();
        videoPreviewFragment.setArguments(bundle);

        // show dialog
        videoPreviewFragment.show(ft, "video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.tab_gallery_fragment, container, false);
        // The adapter is built off the main thread, so the grid has no item to tap before
        // onPostExecute sets it.
        InitAdapterTask adapterTask = new InitAdapterTask(false);
        adapterTask.execute();
        recyclerView = rootView.findViewById(R.id.rv_wallpapers);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new WallpaperAdapter.GestureTouchListener(getContext(),
                recyclerView, new WallpaperAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openPreview(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to the activity, so it must be set here before onCreateView starts
        // the task that reads it.
        viewModel = ViewModelProviders.of(this.requireActivity()).get(WallpaperViewModel.class);
    }

    private class InitAdapterTask extends AsyncTask<Void, Void, Boolean> {

        public InitAdapterTask(boolean b) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Stays false if building the adapter throws; onPostExecute ignores the flag and sets
            // whatever adapter is present.
            Boolean result = false;

            try {
                adapter = new WallpaperAdapter(getContext(), viewModel.getShuffledWallpapers());
                result = true;
            } catch (Exception e) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            recyclerView.setAdapter(adapter);

            // The swipe listener is attached only after the first load has ended, whether or not
            // it built an adapter.
            swipeLayout = rootView.findViewById(R.id.swipeContainer);
            swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        RefreshAdapterTask task = new RefreshAdapterTask(false);
                        task.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private class RefreshAdapterTask extends AsyncTask<Void, Void, Boolean> {

        public RefreshAdapterTask(boolean b) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean result = false;

            try {
                // Each refresh reloads and reshuffles the full list, so the order changes on every
                // swipe.
                adapter = new WallpaperAdapter(getContext(), viewModel.getShuffledWallpapers());
                result = true;
            } catch (Exception e) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            swipeLayout.setRefreshing(false);
            // An empty result keeps the previous adapter on screen. If the first load and this one
            // both failed, adapter is still null and nothing is shown.
            if (adapter != null && adapter.getItemCount() > 0) {
                recyclerView.setAdapter(adapter);
            }
        }
    }
}
