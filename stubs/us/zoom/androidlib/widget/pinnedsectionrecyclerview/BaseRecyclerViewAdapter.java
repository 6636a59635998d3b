package us.zoom.androidlib.widget.pinnedsectionrecyclerview;

// Stand-in for the meeting SDK's vendor UI library list adapter base (us.zoom.androidlib).
import android.content.Context;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.BaseViewHolder> {
    protected final Context mContext;
    protected List<T> mData = new ArrayList<>();

    public BaseRecyclerViewAdapter(Context context) { mContext = context; }

    public void setData(List<T> data) { mData = data == null ? new ArrayList<>() : data; notifyDataSetChanged(); }
    public List<T> getData() { return mData; }
    public boolean hasHeader() { return false; }
    public T getItem(int position) { return mData == null || position < 0 || position >= mData.size() ? null : mData.get(position); }
    public void update(int position, T item) {
        if (mData == null || position < 0 || position >= mData.size()) return;
        mData.set(position, item);
        notifyItemChanged(position);
    }
    @Override
    public int getItemCount() { return mData == null ? 0 : mData.size(); }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull View itemView) { super(itemView); }
    }
}
