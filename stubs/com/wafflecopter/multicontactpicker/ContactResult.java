// Stand-in for MultiContactPicker's ContactResult (com.wafflecopter.multicontactpicker), which no registry serves:
// one picked contact, its display name and its picked phone numbers.
package com.wafflecopter.multicontactpicker;

import java.util.ArrayList;
import java.util.List;

public class ContactResult {
    private final String displayName;
    private final List<PhoneNumber> phoneNumbers = new ArrayList<>();

    ContactResult(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public static class PhoneNumber {
        private final String number;

        PhoneNumber(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }
}
