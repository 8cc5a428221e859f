/*
 * Lists other apps read from a remote JSON file and opens the store page of the one tapped.
 * onCreate sets an empty adapter and starts a LoadAppsTask, and each swipe-to-refresh starts
 * another. Each task downloads off the main thread, then parses the text and, when at least one
 * app came back, replaces the adapter. The click handler reads from whichever adapter was set
 * last.
 */
package com.prisanex.rainbow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends ListFragment {

    private SwipeRefreshLayout swipeLayout;
    AppListAdapter adapter;
    private List<AppInfo> apps;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment2, container, false);
        swipeLayout = rootView.findViewById(R.id.swipeContainer);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    LoadAppsTask task = new LoadAppsTask(false);
                    task.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // adapter points at the adapter last set on the list, so position matches the rows on
        // screen.
        AppInfo app = adapter.getItem(position);

        if (app != null) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + app.getId())));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The empty view shows while the list has no rows, such as before the first load ends or
        // after a load returns no apps.
        this.getListView().setEmptyView(rootView.findViewById(android.R.id.empty));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apps = new ArrayList<>();
        // An empty list is attached first so the list has an adapter before the background load
        // finishes.
        this.adapter = new AppListAdapter(this.getActivity(), R.layout.app_info_item, apps);
        this.setListAdapter(adapter);
        try {
            LoadAppsTask task = new LoadAppsTask(true);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class LoadAppsTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;

        public LoadAppsTask(boolean displayProgressDialog) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url = "https://files.example/apps.json?dl=1";
            // The same address is passed both as the value to look up with and as the fallback, so
            // it is used whenever the remote setting can't be read.
            return HttpUtils.loadAppsJson(url, "https://files.example/apps.json?dl=1");
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // The refresh spinner stops whether or not the download worked.
            swipeLayout.setRefreshing(false);
            try {
                // If parsing throws, apps keeps its previous list.
                apps = HttpUtils.parseApps(json, getContext().getPackageName());

            } catch (Exception e) {

            }

            if (apps != null) {
                // An empty result leaves the current adapter, and its rows, on screen.
                if (apps.size() > 0) {
                    adapter = new AppListAdapter(getActivity(), R.layout.app_info_item, apps);
                    setListAdapter(adapter);
                }
            }

        }
    }
}
