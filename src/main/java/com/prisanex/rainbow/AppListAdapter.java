/*
 * Fills one list row per AppInfo: it reuses the recycled row when one is given, else inflates the
 * layout id passed to the constructor, then sets the name text and hands the picture link to Glide
 * to load into the row's image view.
 */
package com.prisanex.rainbow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One row per app: its picture and its name.
 */
public class AppListAdapter extends ArrayAdapter<AppInfo> {
    private int resource;

    public AppListAdapter(Context context, int resource, List<AppInfo> apps) {
        super(context, resource, apps);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false lets the list add the row itself, while passing parent
        // still applies the layout's params.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        AppInfo app = getItem(position);
        ((TextView) row.findViewById(R.id.app_name)).setText(app.getName());
        Glide.with(getContext()).load(app.getPictureLink()).into((ImageView) row.findViewById(R.id.app_picture));
        return row;
    }
}
