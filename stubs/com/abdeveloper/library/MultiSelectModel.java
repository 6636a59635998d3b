// Stand-in for MultiSelectDialog's MultiSelectModel (com.abdeveloper.library), which no registry serves:
// one entry of the checkable list, an id and the name shown.
package com.abdeveloper.library;

public class MultiSelectModel {
    final Integer id;
    final String name;

    public MultiSelectModel(Integer id, String name) {
        this.id = id;
        this.name = name;
    }
}
