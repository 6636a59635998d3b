package us.zoom.androidlib.widget.recyclerview;

// Stand-in for the meeting SDK's vendor UI library multi-type list item (us.zoom.androidlib).
public interface ZMMultiItemEntity {
    int getItemType();
}
