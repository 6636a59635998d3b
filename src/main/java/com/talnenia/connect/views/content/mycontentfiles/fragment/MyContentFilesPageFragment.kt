/*
 * Fills one page of the folder screen from the host activity's shared view model. The "folders"
 * argument picks the subFolder or the files list of the first folder in folderWiseContent. Each
 * new value rebuilds the adapter. A tap opens the subfolder screen or a viewer chosen by file
 * extension, and the download icon hands the url to DownloadUtils.
 */
package com.talnenia.connect.views.content.mycontentfiles.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.utility.DownloadUtils
import com.talnenia.connect.ui.parent.doubts.answerdoubt.BigImageActivity
import com.talnenia.connect.views.ViewPdfActivity
import com.talnenia.connect.views.content.mycontentfiles.activity.MyContentFilesActivityNew
import com.talnenia.connect.views.content.mycontentfiles.activity.MyContentSubfolderActivity
import com.talnenia.connect.views.content.mycontentfiles.adapter.MyContentFilesAdapterNew
import com.talnenia.connect.views.content.mycontentfiles.interfaces.ContentInterface

/** One page of a content folder: its subfolders (open the subfolder screen) or its files (open a viewer, or download). */
class MyContentFilesPageFragment : Fragment(R.layout.fragment_my_content_files_page) {
    companion object {
        fun newInstance(folders: Boolean) = MyContentFilesPageFragment().apply {
            arguments = Bundle().apply { putBoolean("folders", folders) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val folders = requireArguments().getBoolean("folders")
        // Throws ClassCastException when hosted by any other activity. Sharing the host's view
        // model lets both pages show one fetch.
        val host = requireActivity() as MyContentFilesActivityNew
        val list = view as RecyclerView
        list.layoutManager = LinearLayoutManager(requireContext())
        // Bound to the view's lifecycle, and LiveData redelivers its latest value, so a page
        // created after the fetch still fills at once.
        host.contentViewModel.folderWiseContent.observe(viewLifecycleOwner) { content ->
            val items = (if (folders) content.firstOrNull()?.subFolder else content.firstOrNull()?.files).orEmpty()
            list.adapter = MyContentFilesAdapterNew(requireContext(), items, object : ContentInterface {
                override fun open(pos: Int) {
                    // items is the same list the adapter was built with, so positions line up.
                    val item = items[pos]
                    if (folders) {
                        startActivity(Intent(requireContext(), MyContentSubfolderActivity::class.java)
                            .putExtra("folderid", item._id).putExtra("folderName", item.name))
                        return
                    }
                    // A null url makes this null and nothing opens, as does any other extension.
                    // Matching is case-sensitive, so "PDF" opens nothing.
                    when (item.url?.let { DownloadUtils.getFileExtension(requireContext(), Uri.parse(it)) }) {
                        "pdf" -> startActivity(Intent(requireContext(), ViewPdfActivity::class.java)
                            .putExtra("url", item.url).putExtra("fileName", item.name))
                        "png", "jpeg", "jpg", "gif" -> startActivity(Intent(requireContext(), BigImageActivity::class.java)
                            .putExtra("imgurl", item.url))
                    }
                }

                override fun download(pos: Int) {
                    // A null url is passed as an empty string and a null name as "File".
                    DownloadUtils.downloadFiles(arrayListOf(items[pos].url ?: ""), items[pos].name ?: "File", requireContext())
                }
            })
        }
    }
}
