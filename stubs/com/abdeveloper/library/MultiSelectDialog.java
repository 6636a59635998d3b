// Stand-in for MultiSelectDialog (com.abdeveloper.library), which no registry serves: a DialogFragment with a
// titled, checkable list of MultiSelectModel entries, the preselected ids checked. The positive button hands the
// checked ids and names (in list order, and the names joined by ", ") to SubmitCallbackListener.onSelected,
// unless fewer than the minimum are checked; the negative button, back or a tap outside call onCancel.
package com.abdeveloper.library;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;
import java.util.List;

public class MultiSelectDialog extends DialogFragment {

    public interface SubmitCallbackListener {
        void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString);

        void onCancel();
    }

    private String title = "";
    private float titleSize = 20f;
    private String positiveText = "Done";
    private String negativeText = "Cancel";
    private int minSelectionLimit = 1;
    private final List<MultiSelectModel> items = new ArrayList<>();
    private final List<Integer> preSelectedIds = new ArrayList<>();
    private SubmitCallbackListener listener;
    private boolean[] checked;

    public MultiSelectDialog title(String title) {
        this.title = title;
        return this;
    }

    /** Title text size in sp. */
    public MultiSelectDialog titleSize(float size) {
        this.titleSize = size;
        return this;
    }

    public MultiSelectDialog positiveText(String text) {
        this.positiveText = text;
        return this;
    }

    public MultiSelectDialog negativeText(String text) {
        this.negativeText = text;
        return this;
    }

    public MultiSelectDialog setMinSelectionLimit(int limit) {
        this.minSelectionLimit = limit;
        return this;
    }

    public MultiSelectDialog preSelectIDsList(ArrayList<Integer> ids) {
        preSelectedIds.clear();
        if (ids != null) preSelectedIds.addAll(ids);
        return this;
    }

    public MultiSelectDialog multiSelectList(ArrayList<MultiSelectModel> list) {
        items.clear();
        if (list != null) items.addAll(list);
        return this;
    }

    public MultiSelectDialog onSubmit(SubmitCallbackListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[items.size()];
        if (checked == null || checked.length != items.size()) {
            checked = new boolean[items.size()];
            for (int i = 0; i < items.size(); i++) checked[i] = preSelectedIds.contains(items.get(i).id);
        }
        for (int i = 0; i < items.size(); i++) names[i] = items.get(i).name;
        TextView titleView = new TextView(requireContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        titleView.setPadding(pad, pad, pad, pad / 2);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setCustomTitle(titleView)
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(positiveText, null)
                .setNegativeButton(negativeText, (d, which) -> cancelled())
                .create();
        // the positive button is wired after show, so that too few checks keep the dialog open
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> submit()));
        return dialog;
    }

    private void submit() {
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (checked[i]) {
                ids.add(items.get(i).id);
                names.add(items.get(i).name);
            }
        }
        if (ids.size() < minSelectionLimit) {
            Toast.makeText(requireContext(), "Select at least " + minSelectionLimit, Toast.LENGTH_SHORT).show();
            return;
        }
        dismiss();
        if (listener != null) listener.onSelected(ids, names, TextUtils.join(", ", names));
    }

    private void cancelled() {
        if (listener != null) listener.onCancel();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        cancelled();
    }
}
