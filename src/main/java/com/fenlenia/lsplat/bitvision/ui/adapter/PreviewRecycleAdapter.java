/*
 * Shows capture files as a name plus a thumbnail, decoding picture files on bind and falling back
 * to a video icon. SimpleItemTouchCallback reads getData and getOnItemListener to pass swipe
 * deletes to the owner, who edits that same list.
 */
package com.fenlenia.lsplat.bitvision.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.work.mode.ImageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Capture thumbnails. The list handed to setData is kept, not copied, so its owner can remove an
 * item and notify.
 */
public class PreviewRecycleAdapter extends RecyclerView.Adapter<PreviewRecycleAdapter.Holder> {
    private final Context context;
    /**
     * Starts empty so getItemCount works before setData; a null passed to setData is read by
     * getItemCount as zero rows.
     */
    private List<ImageInfo> data = new ArrayList<>();
    private OnItemListener onItemListener;

    public PreviewRecycleAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ImageInfo> data) {
        this.data = data;
        // The whole list is replaced, so every row is redrawn.
        notifyDataSetChanged();
    }

    public List<ImageInfo> getData() {
        return data;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public OnItemListener getOnItemListener() {
        return onItemListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_preview_image, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageInfo info = data.get(position);
        holder.name.setText(info.getFileName());
        // A record, or a file that is no image, shows the video icon instead.
        Bitmap bitmap = info.getPlayMode() == 0 ? thumbnail(new File(info.getPath(), info.getFileName())) : null;
        if (bitmap != null) {
            holder.image.setImageBitmap(bitmap);
        } else {
            holder.image.setImageResource(R.drawable.icon_index_video3x);
        }
    }

    /**
     * Decodes on the calling thread on every bind, so scrolling back re-reads the file.
     * inSampleSize 4 keeps every fourth pixel each way: a 1920x1080 capture becomes 480x270, a
     * sixteenth of the pixels.
     */
    private static Bitmap thumbnail(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        // try-with-resources closes the stream on both paths. A missing file throws
        // FileNotFoundException, which is an IOException, so it returns null.
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            name = itemView.findViewById(R.id.item_name);
        }
    }

    public interface OnItemListener {
        /**
         * Gets the whole list and the position, so the listener can remove the item itself and
         * then notify the adapter.
         */
        void swipeDelete(List<ImageInfo> data, int position);
    }
}
