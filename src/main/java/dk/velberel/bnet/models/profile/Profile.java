/*
 * One shared, eagerly created list of children. getChildById scans the list in order and returns
 * the first child with that id, or null if none matches.
 */
package dk.velberel.bnet.models.profile;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    private static final Profile instance = new Profile();

    public final List<Child> children = new ArrayList<>();

    public static Profile getInstance() {
        return instance;
    }

    public Child getChildById(int id) {
        for (Child child : children) if (child.Id == id) return child;

        return null;
    }

    public static class Child {
        public int Id;
        public String profileImageUrl;
    }
}
