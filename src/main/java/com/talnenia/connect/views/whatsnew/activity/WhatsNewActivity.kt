/*
 * Shows the feature list the view model loads from the server, one row per feature with its title,
 * version and description. onCreate sets up the toolbar, observes the view model's features and
 * error, and only then asks it to fetch, so the reply reaches an observed screen. Every delivered
 * list swaps in a fresh adapter, and an empty list or an error shows the empty-state panel.
 */
package com.talnenia.connect.views.whatsnew.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.views.whatsnew.viewmodel.WhatsNewItem
import com.talnenia.connect.views.whatsnew.viewmodel.WhatsNewViewModel
import org.koin.android.viewmodel.ext.android.viewModel

/** "What's new" from the drawer: the app's new features, newest version first. */
class WhatsNewActivity : AppCompatActivity() {
    private val viewModel: WhatsNewViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whats_new)
        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "What's new"
        findViewById<View>(ViewIds.btToolbarBack).setOnClickListener { onBackPressed() }
        val list = findViewById<RecyclerView>(ViewIds.rvWhatsNew)
        list.layoutManager = LinearLayoutManager(this)
        // Each delivered list builds a new adapter instead of updating the old one; the
        // empty-state panel is shown only for an empty list and hidden otherwise.
        viewModel.features.observe(this) { items ->
            findViewById<LinearLayout>(ViewIds.llNoWhatsNew).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            list.adapter = Adapter(items)
        }
        // An error only reveals the empty-state panel; whatever list is already shown stays in
        // place.
        viewModel.error.observe(this) { findViewById<LinearLayout>(ViewIds.llNoWhatsNew).visibility = View.VISIBLE }
        viewModel.fetchWhatsNew()
    }

    private class Adapter(val items: List<WhatsNewItem>) : RecyclerView.Adapter<Adapter.Holder>() {
        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(ViewIds.tvWhatsNewTitle)
            val description: TextView = view.findViewById(ViewIds.tvWhatsNewDescription)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_whats_new, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Title and version join as "title (version)", e.g. "Chat" and 2.1 give "Chat (2.1)";
            // a null field prints as "null".
            holder.title.text = "${items[position].title} (${items[position].version})"
            holder.description.text = items[position].description
        }
    }
}
