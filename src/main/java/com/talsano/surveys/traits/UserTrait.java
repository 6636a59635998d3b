/*
 * Holds a targeting fact as a key and a value; the two nested classes fix the key to "userId" or
 * "firstName" and take only the value.
 */
package com.talsano.surveys.traits;

/** A key/value fact about the user that surveys can target. */
public class UserTrait {
    public final String key;
    public final String value;

    public UserTrait(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static class UserId extends UserTrait {
        public UserId(String value) {
            super("userId", value);
        }
    }

    public static class FirstName extends UserTrait {
        public FirstName(String value) {
            super("firstName", value);
        }
    }
}
