/*
 * Makes a new mutable ArrayList holding the strings of the given list, or an empty one when the
 * list is null.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    public static ArrayList<String> copyList(final List<String> origin) {
        ArrayList<String> other = new ArrayList<>();
        if(origin == null) return other;

        other.addAll(origin);
        return other;
    }

}
