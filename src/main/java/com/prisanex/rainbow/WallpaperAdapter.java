/*
 * Binds a list of wallpapers to grid thumbnails loaded by Glide and detects taps and long presses
 * on the grid's items. The adapter keeps the list it is given and indexes it directly, so
 * getItemCount and getItem follow that list. GestureTouchListener watches every touch on the
 * RecyclerView without consuming it. It feeds each touch to a GestureDetector and reports the item
 * under a tap or long press, with its position.
 */
package com.prisanex.rainbow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ThumbnailHolder> {
    private List<Wallpaper> wallpapers;
    private Context context;

    /**
     * The list is kept as given, not copied; a null list makes getItemCount throw.
     */
    public WallpaperAdapter(Context context, List<Wallpaper> list) {
        this.context = context;
        this.wallpapers = list;
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        Wallpaper wallpaper = wallpapers.get(position);

        // Loads the preview URL with Glide; requestBuilder.thumbnail(0.5f) is applied to the same builder
        // before into.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(wallpaper.previewUrl);
        requestBuilder.thumbnail(0.5f);
        // DiskCacheStrategy.ALL keeps both the fetched source and the resized image on disk, so
        // rebinding a cell that was scrolled back into view need not fetch it again.
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false);
        return new ThumbnailHolder(itemView);
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }

    }

    public Wallpaper getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return wallpapers.get(position);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public static class GestureTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ItemClickListener listener;

        public GestureTouchListener(Context context, final RecyclerView recyclerView, ItemClickListener itemClickListener) {
            listener = itemClickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report the finger-up of a
                    // tap, which is what triggers onItemClick below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Looks up the item under the original down event; the long press fires from a
                    // timer while the finger stays down.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // Every event reaches the gesture detector, so a press that ends between items ends its
            // gesture there; only taps on an item reach the listener.
            if (gestureDetector.onTouchEvent(motionEvent) && child != null && listener != null) {
                listener.onItemClick(child, recyclerView.getChildPosition(child));
            }

            // Returning false never claims the gesture, so the RecyclerView still scrolls and this
            // class's onTouchEvent is not called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }
}
