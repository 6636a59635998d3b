package com.belrozo.videobox.ptapp;

// Stand-in for the native meeting engine's phone address-book cache.
import java.util.ArrayList;
import java.util.List;

public class ABContactsCache {
    public static class Contact {
        public String displayName;
        public String normalizedNumber;
        public Contact(String displayName, String normalizedNumber) { this.displayName = displayName; this.normalizedNumber = normalizedNumber; }
    }
    private static final ABContactsCache INSTANCE = new ABContactsCache();
    private final List<Contact> contacts = new ArrayList<>();
    public static ABContactsCache getInstance() { return INSTANCE; }
    public List<Contact> getAllCacheContacts() { return contacts; }
}
