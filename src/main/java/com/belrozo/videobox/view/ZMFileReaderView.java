/*
 * Shows a text file line by line in a vertical list, with one TextView per line. setTxtFile checks
 * the path, cancels any earlier load and starts a background task that reads every line into its
 * own list. When the task finishes, it replaces the adapter's rows with that list. The running
 * task is cancelled when the view leaves the window. Each constructor builds the adapter first and
 * then the layout, which attaches that adapter.
 */
package com.belrozo.videobox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.data.ZMAsyncTask;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmCollectionsUtils;
import us.zoom.androidlib.utils.ZmStringUtils;

public class ZMFileReaderView extends RecyclerView {

    private final String logTag = "ZMFileReaderTextView";
    /**
     * Path of the last accepted file; it is set before loading starts, so a repeat call with the
     * same path returns early even if that load failed or was cancelled.
     */
    private String filePath;
    /**
     * The current load, kept so that a newer file or detaching the view can cancel it.
     */
    @Nullable
    private ZMAsyncTask<String, String, Boolean> fileLoadTask;

    TextAdapter adapter;

    public ZMFileReaderView(Context context) {
        super(context);
        adapter = new TextAdapter(getContext());
        setupLayout();
    }

    private void setupLayout() {
        // Rows are TextViews created without layout params, so these defaults give each line the
        // full width and only its own height.
        setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public LayoutParams generateDefaultLayoutParams() {
                return new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }
        });
        setAdapter(adapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fileLoadTask != null) {
            // Cancelling with interruption allowed stops a read still in progress when the view is
            // removed.
            fileLoadTask.cancel(true);
        }
    }

    public void setTxtFile(String filePath) {
        if (ZmStringUtils.isEmptyOrNull(filePath)) {
            return;
        }

        File file = new File(filePath);
        // Missing files and directories are logged and ignored, and the rows already shown stay.
        if (!file.exists() || file.isDirectory()) {
            ZMLog.e(logTag, "setTxtFile invalid file");
            return;
        }

        if (ZmStringUtils.isSameString(filePath, this.filePath)) {
            return;
        }
        this.filePath = filePath;

        if (fileLoadTask != null) {
            // Stops the earlier load before starting one for the new path.
            fileLoadTask.cancel(true);
        }
        fileLoadTask = new ZMAsyncTask<String, String, Boolean>() {
            // Lines collect in the task's own list and reach the adapter only in onPostExecute, so
            // the adapter's list is not changed while the file is read.
            private final List<String> strings = new ArrayList<>();

            @Override
            protected Boolean doInBackground(String... params) {
                String path = params[0];
                // Try-with-resources closes the file even when reading fails; InputStreamReader
                // decodes with the platform default charset.
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        strings.add(line);
                    }
                } catch (Exception e) {
                    ZMLog.e(logTag, e, "setTxtFile doInBackground failed");
                    // On any exception the task reports false, and the lines read up to that point
                    // stay in strings.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // An empty file clears the rows and adds none.
                if (ZmCollectionsUtils.isCollectionEmpty(strings)) {
                    adapter.addItems(strings);
                    return;
                }
                // Replaces the rows of the previously shown file.
                adapter.addItems(strings);
            }
        };
        fileLoadTask.execute(filePath);
    }


    private static class TextViewHolder extends ViewHolder {

        private final TextView textView;

        public TextViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }

        private void showText(String text) {
            textView.setText(text);

        }
    }

    /**
     * Owns the displayed lines; addItems swaps in a whole new list instead of appending to the old
     * one.
     */
    private static class TextAdapter extends RecyclerView.Adapter<TextViewHolder> {

        private Context context;
        private List<String> items = new ArrayList<>();

        private TextAdapter(Context context) {
            this.context = context;
        }

        private void addItems(List<String> strings) {
            items.clear();
            items.addAll(strings);
            // A full refresh is used because the new file may have any number of lines.
            notifyDataSetChanged();
        }

        @Override
        public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a bare TextView, so the layout manager's default params size it.
            return new TextViewHolder(new TextView(context));
        }

        @Override
        public void onBindViewHolder(@NonNull TextViewHolder textViewHolder, int position) {
            // Positions past the end of the list are skipped and the row keeps its old text.
            if (position >= items.size()) {
                return;
            }
            textViewHolder.showText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Like the other constructors, it creates the adapter before setupLayout, which attaches it.
     */
    public ZMFileReaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        adapter = new TextAdapter(getContext());
        setupLayout();
    }

    public ZMFileReaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adapter = new TextAdapter(getContext());
        setupLayout();
    }
}
