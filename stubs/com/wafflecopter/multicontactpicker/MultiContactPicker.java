// Stand-in for MultiContactPicker (com.wafflecopter.multicontactpicker), which no registry serves: the Builder
// starts MultiContactPickerActivity (a checkable list of the device's contacts with phone numbers, READ_CONTACTS
// granted by the caller) for a result, and obtainResult reads the picked contacts back from the result Intent.
package com.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.Intent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MultiContactPicker {
    static final String EXTRA_THEME = "stubs.contacts.theme";
    static final String EXTRA_SHOW_TRACK = "stubs.contacts.show_track";
    static final String EXTRA_CHOICE_MODE = "stubs.contacts.choice_mode";
    static final String EXTRA_IDS = "stubs.contacts.ids";
    static final String EXTRA_NAMES = "stubs.contacts.names";
    static final String EXTRA_NUMBERS = "stubs.contacts.numbers";

    /** setChoiceMode value for several contacts; any other value allows one. */
    static final int CHOICE_MODE_MULTIPLE = 0;

    private MultiContactPicker() { }

    /** The picked contacts, in list order, each with its picked numbers; empty when data holds none. */
    public static List<ContactResult> obtainResult(Intent data) {
        Map<String, ContactResult> byContact = new LinkedHashMap<>();
        if (data != null) {
            ArrayList<String> ids = data.getStringArrayListExtra(EXTRA_IDS);
            ArrayList<String> names = data.getStringArrayListExtra(EXTRA_NAMES);
            ArrayList<String> numbers = data.getStringArrayListExtra(EXTRA_NUMBERS);
            if (ids != null && names != null && numbers != null) {
                for (int i = 0; i < ids.size(); i++) {
                    ContactResult contact = byContact.get(ids.get(i));
                    if (contact == null) {
                        contact = new ContactResult(names.get(i));
                        byContact.put(ids.get(i), contact);
                    }
                    contact.getPhoneNumbers().add(new ContactResult.PhoneNumber(numbers.get(i)));
                }
            }
        }
        return new ArrayList<>(byContact.values());
    }

    public static class Builder {
        private final Activity activity;
        private int theme;
        private boolean showTrack;
        private int choiceMode = CHOICE_MODE_MULTIPLE;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Theme of the picker screen. */
        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        /** Shows the fast-scroll track beside the list. */
        public Builder showTrack(boolean showTrack) {
            this.showTrack = showTrack;
            return this;
        }

        /** The plain list has no search field, so there is no search icon to colour. */
        public Builder searchIconColor(int color) {
            return this;
        }

        /** 0: several contacts may be checked; any other value: one. */
        public Builder setChoiceMode(int choiceMode) {
            this.choiceMode = choiceMode;
            return this;
        }

        /** The plain list shows no letter bubble while scrolling, so there is nothing to colour. */
        public Builder bubbleColor(int color) {
            return this;
        }

        /** See bubbleColor. */
        public Builder bubbleTextColor(int color) {
            return this;
        }

        /** The contacts are read in one query, so there is no loading style to choose. */
        public Builder setLoadingType(int loadingType) {
            return this;
        }

        /** Only PHONE exists: the list holds the contacts' phone numbers. */
        public Builder limitToColumn(LimitColumn column) {
            return this;
        }

        public void showPickerForResult(int requestCode) {
            Intent intent = new Intent(activity, MultiContactPickerActivity.class)
                    .putExtra(EXTRA_THEME, theme)
                    .putExtra(EXTRA_SHOW_TRACK, showTrack)
                    .putExtra(EXTRA_CHOICE_MODE, choiceMode);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
