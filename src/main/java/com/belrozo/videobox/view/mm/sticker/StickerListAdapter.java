/*
 * Shows a list of StickerItem as image cells and forwards click, long press and touch on any cell
 * to one StickerTouchListener. Each bound cell carries its StickerItem as its view tag, which is
 * how the listener and StickerPreviewPopup find the sticker behind a view.
 */
package com.belrozo.videobox.view.mm.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import us.zoom.videomeetings.R;

/** The sticker grid's adapter: one picture per sticker, tagged with its item; item ids are the sticker ids' hashes. */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.Holder> {
    public interface StickerTouchListener {
        void onStickerClick(View view);
        void onStickerTouch(View view, android.view.MotionEvent event);
        void onStickerPreview(View view);
    }
    static class Holder extends RecyclerView.ViewHolder { Holder(View v) { super(v); } }

    private final Context context;
    private final List<StickerItem> items = new ArrayList<>();
    private StickerTouchListener listener;

    /**
     * Stable ids let RecyclerView match cells across full refreshes.
     */
    public StickerListAdapter(Context context) { this.context = context; setHasStableIds(true); }
    public void setOnStickerListener(StickerTouchListener l) { listener = l; }
    @SuppressLint("NotifyDataSetChanged")
    public void submitList(List<StickerItem> list) {
        items.clear();
        if (list != null) items.addAll(list);
        StickerUtils.setKnownStickers(items);
        notifyDataSetChanged();
    }
    public void updateSticker(String id) {
        // The id must not be null. Every position holding that id is redrawn, so duplicate entries
        // all refresh.
        for (int i = 0; i < items.size(); i++) if (id.equals(items.get(i).getId())) notifyItemChanged(i);
    }
    public StickerItem getItem(int position) { return items.get(position); }
    @Override public int getItemCount() { return items.size(); }
    /**
     * A null id maps to NO_ID; any other id uses its String hash.
     */
    @Override public long getItemId(int position) { String id = items.get(position).getId(); return id == null ? RecyclerView.NO_ID : id.hashCode(); }

    @NonNull @Override
    @SuppressLint("ClickableViewAccessibility")
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView v = new ImageView(context);
        v.setBackgroundResource(R.drawable.zm_mm_private_sticker_bg);
        // The listener is read when the event happens, so a listener set after the cells exist
        // still receives their events.
        v.setOnClickListener(view -> { if (listener != null) listener.onStickerClick(view); });
        // Returning true consumes the long press, so no click follows a preview.
        v.setOnLongClickListener(view -> { if (listener != null) listener.onStickerPreview(view); return true; });
        // Returning false leaves the touch unconsumed, so click and long-click detection still
        // run.
        v.setOnTouchListener((view, e) -> { if (listener != null) listener.onStickerTouch(view, e); return false; });
        return new Holder(v);
    }
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        StickerItem item = items.get(position);
        holder.itemView.setTag(item);
        ((ImageView) holder.itemView).setImageBitmap(item.getPath() == null ? null : BitmapFactory.decodeFile(item.getPath()));
    }
}
