// Stand-in for MultiContactPicker's picker screen (com.wafflecopter.multicontactpicker), which no registry serves:
// lists every phone number of the device's contacts ("name  number"), sorted by name, as a checkable list, with a
// Done button that returns the checked rows for MultiContactPicker.obtainResult.
package com.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.util.ArrayList;

public class MultiContactPickerActivity extends Activity {
    private final ArrayList<String> ids = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> numbers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(MultiContactPicker.EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        setTitle("Select contacts");
        // One row is made per phone number, so a contact with two numbers shows twice and a
        // contact with no number is left out; the library's list has one row per contact.
        try (Cursor c = getContentResolver().query(Phone.CONTENT_URI,
                new String[] {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null,
                Phone.DISPLAY_NAME + " COLLATE NOCASE ASC")) {
            while (c != null && c.moveToNext()) {
                String number = c.getString(2);
                if (number == null || number.isEmpty()) continue;
                ids.add(c.getString(0));
                names.add(c.getString(1) == null ? number : c.getString(1));
                numbers.add(number);
            }
        }
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) rows.add(names.get(i) + "  " + numbers.get(i));

        boolean multiple = getIntent().getIntExtra(MultiContactPicker.EXTRA_CHOICE_MODE,
                MultiContactPicker.CHOICE_MODE_MULTIPLE) == MultiContactPicker.CHOICE_MODE_MULTIPLE;
        ListView list = new ListView(this);
        list.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, multiple ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, rows));
        list.setFastScrollEnabled(getIntent().getBooleanExtra(MultiContactPicker.EXTRA_SHOW_TRACK, false));
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> finishWith(list.getCheckedItemPositions()));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void finishWith(SparseBooleanArray checked) {
        ArrayList<String> pickedIds = new ArrayList<>();
        ArrayList<String> pickedNames = new ArrayList<>();
        ArrayList<String> pickedNumbers = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            if (checked != null && checked.get(i)) {
                pickedIds.add(ids.get(i));
                pickedNames.add(names.get(i));
                pickedNumbers.add(numbers.get(i));
            }
        }
        setResult(RESULT_OK, new Intent()
                .putStringArrayListExtra(MultiContactPicker.EXTRA_IDS, pickedIds)
                .putStringArrayListExtra(MultiContactPicker.EXTRA_NAMES, pickedNames)
                .putStringArrayListExtra(MultiContactPicker.EXTRA_NUMBERS, pickedNumbers));
        finish();
    }
}
