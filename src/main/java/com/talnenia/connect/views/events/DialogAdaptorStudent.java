/*
 * Feeds a list of Dialogpojo items to a list widget: each row shows an item's titles, subjects and
 * descripts, and tapping the row's card opens EventDetailsActivity with those three values plus
 * the item's join URL as intent extras. The adapter keeps the caller's list by reference, so
 * count, items and click extras all reflect whatever the list holds at that moment.
 */
package com.talnenia.connect.views.events;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.chirm.connect.R;

import java.util.ArrayList;

class DialogAdaptorStudent extends BaseAdapter {
    Activity activity;
    /**
     * Held by reference, not copied; it must be non-null because getCount calls size on it.
     */
    private ArrayList<Dialogpojo> alCustom;
    /**
     * Supplies the layout inflater for rows and is the context that starts the details screen.
     */
    private Activity context;
    private String sturl;

    public DialogAdaptorStudent(Activity context, ArrayList<Dialogpojo> alCustom) {
        this.context = context;
        this.alCustom = alCustom;
    }

    @Override
    public int getCount() {
        return this.alCustom.size();
    }

    @Override
    public Object getItem(int position) {
        return this.alCustom.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they stay stable only while the list order does not change.
        return (long) position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = this.context.getLayoutInflater().inflate(R.layout.row_addapt, null, true);
        TextView txtTitle = row.findViewById(R.id.tv_name);
        TextView txtType = row.findViewById(R.id.tv_type);
        TextView txtDesc = row.findViewById(R.id.tv_desc);
        TextView txtClass = row.findViewById(R.id.tv_class);
        CardView main_layout = row.findViewById(R.id.cdLayoutMain);
        txtTitle.setText(this.alCustom.get(position).getTitles());
        txtType.setText(this.alCustom.get(position).getSubjects());
        txtDesc.setText(this.alCustom.get(position).getDescripts());
        // The item is looked up again at click time using the captured position, so the extras
        // come from the list's contents when the card is tapped.
        main_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in = new Intent(DialogAdaptorStudent.this.context, EventDetailsActivity.class);
                in.putExtra("title", DialogAdaptorStudent.this.alCustom.get(position).getTitles());
                in.putExtra("type", DialogAdaptorStudent.this.alCustom.get(position).getSubjects());
                in.putExtra("desc", DialogAdaptorStudent.this.alCustom.get(position).getDescripts());
                in.putExtra("joininglink", DialogAdaptorStudent.this.alCustom.get(position).getJoinUrl());
                DialogAdaptorStudent.this.context.startActivity(in);
            }
        });
        return row;
    }
}
