/*
 * A five-column grid of private stickers that wires a StickerListAdapter back to itself so the
 * adapter reports clicks, touches and preview requests here. A preview request in portrait mode
 * shows a popup anchored on the item and gives it a pressed background. Later touches on that same
 * item dismiss the popup on release or once the finger leaves the item, while interception is
 * turned off so the grid keeps the gesture away from scrolling. Download results refresh the
 * matching item and re-show the popup if it was previewing that sticker.
 */
package com.belrozo.videobox.view.mm.sticker;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.androidlib.utils.ZmUIUtils;
import us.zoom.androidlib.widget.GridItemDecoration;
import us.zoom.videomeetings.R;

public class PrivateStickerListView extends RecyclerView
    implements StickerListAdapter.StickerTouchListener {

  private static final String TAG = "PrivateStickerListView";
  /**
   * Read only once in initView, so changing it afterwards does not change the grid's column count.
   */
  private int spanCount = 5;
  private StickerListAdapter adapter;
  private StickerPreviewPopup stickerPreviewPopup;
  private StickerClickListener clickListener;

  public PrivateStickerListView(Context context) {
    super(context);
    initView();
  }

  public PrivateStickerListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public PrivateStickerListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  /**
   * Shared by all three constructors, so the popup and adapter exist before any callback can
   * arrive.
   */
  private void initView() {
    stickerPreviewPopup = new StickerPreviewPopup(getContext());
    adapter = new StickerListAdapter(getContext());
    adapter.setOnStickerListener(this);
    setAdapter(adapter);
    setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    addItemDecoration(new GridItemDecoration.Builder(getContext())
        .setColorResource(R.color.zm_transparent)
        .setHorizontalSpan(25.0f)
        .setVerticalSpan(16.0f)
        .setShowLastLine(false)
        .build());
  }

  /**
   * Copies the entries into a new list before handing it to the adapter; a null argument throws
   * from addAll.
   */
  public void setStickers(List<StickerItem> data) {
    if (adapter != null) {
      ArrayList<StickerItem> dataList = new ArrayList<>();
      dataList.addAll(data);
      adapter.submitList(dataList);
    }
  }

  /**
   * Only a result of 0 is acted on; the id is mapped through the primary lookup, then the
   * fallback, and nothing is refreshed if both give an empty or null id.
   */
  public void onStickerDownloaded(String id, int result) {
    if (result == 0) {
      ZMLog.i(TAG, "onStickerDownloaded id: %s", id);
      String itemId = StickerUtils.lookupStickerId(id);
      if (ZmStringUtils.isEmptyOrNull(itemId)) {
        itemId = StickerUtils.lookupFallbackStickerId(id);
      }
      if (ZmStringUtils.isEmptyOrNull(itemId)) {
        return;
      }
      refreshSticker(itemId);
      if (stickerPreviewPopup != null && stickerPreviewPopup.isShowing()) {
        if (ZmStringUtils.isSameString(itemId, stickerPreviewPopup.getCurrentId())) {
          // Finds the holder by the id's hash code, so this only succeeds when the adapter reports
          // that hash as the stable item id.
          RecyclerView.ViewHolder holder = findViewHolderForItemId(itemId.hashCode());
          if (holder != null) {
            stickerPreviewPopup.show(holder.itemView, itemId);
          }
        }
      }
    }
  }

  private void refreshSticker(String id) {
    if (adapter != null) {
      adapter.updateSticker(id);
    }
  }

  @Override
  public void onStickerClick(View view) {
    if (clickListener == null) {
      return;
    }
    Object tag = view.getTag();
    if (tag instanceof StickerItem) {
      StickerItem stickerItem = (StickerItem) tag;
      clickListener.onStickerClick(stickerItem);
    }
  }

  @Override
  public void onStickerTouch(View view, MotionEvent event) {
    Object tag = view.getTag();
    if (!(tag instanceof StickerItem)) {
      return;
    }
    StickerItem stickerItem = (StickerItem) tag;
    // Ignores touches on any item other than the one currently previewed, including items whose id
    // is null.
    if (stickerItem.getId() == null || stickerPreviewPopup == null || !stickerItem.getId()
        .equals(stickerPreviewPopup.getCurrentId())) {
      return;
    }

    // Dismiss the preview on release or when the finger leaves the sticker
    if (event.getAction() == MotionEvent.ACTION_UP) {
      stickerPreviewPopup.dismiss();
      view.setBackgroundResource(R.drawable.zm_mm_private_sticker_bg);
    } else {
      // Any action other than ACTION_UP, cancel included, only dismisses the popup when the raw
      // pointer position falls outside the item's visible rectangle.
      Rect rect = new Rect();
      view.getGlobalVisibleRect(rect);
      if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
        stickerPreviewPopup.dismiss();
        view.setBackgroundResource(R.drawable.zm_mm_private_sticker_bg);
      }
    }
  }

  @Override
  public void onStickerPreview(View view) {
    Context context = getContext();
    if (context == null) {
      return;
    }
    // In landscape mode preview requests do nothing.
    if (ZmUIUtils.isPortraitMode(context)) {
      Object tag = view.getTag();
      if (tag instanceof StickerItem) {
        StickerItem stickerItem = (StickerItem) tag;
        if (stickerPreviewPopup != null) {
          stickerPreviewPopup.show(view, stickerItem.getId());
          view.setBackgroundResource(R.drawable.zm_mm_private_sticker_press_bg);
        }
      }
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // While the preview is shown, keep touch events on the sticker item
    if (stickerPreviewPopup != null && stickerPreviewPopup.isShowing()) {
      return false;
    }

    return super.onInterceptTouchEvent(ev);
  }

  public interface StickerClickListener {

    void onStickerClick(StickerItem stickerItem);
  }

  /**
   * Passing null stops clicks from being forwarded, since onStickerClick returns early without a
   * listener.
   */
  public void setOnStickerClickListener(StickerClickListener listener) {
    this.clickListener = listener;
  }
}
