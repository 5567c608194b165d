/*
 * Builds a small snapshot of the current category's name and color, read from the first Settings
 * row. Because it copies plain strings, the result stays usable after the Realm instance is
 * closed.
 */
package org.fentazo.workresttimer.objects.category;

import io.realm.Realm;

import org.fentazo.workresttimer.settings.Settings;

public class CategoryDataResolver {

    /**
     * Immutable holder, so callers never touch a live Realm object.
     */
    public static class CurrentCategoryData {
        private final String name;
        private final String color;

        public CurrentCategoryData(String name, String color) {
            this.name = name;
            this.color = color;
        }

        public String getColor() {
            return color;
        }

        public String getName() {
            return name;
        }
    }

    public static CurrentCategoryData getCurrentCategoryData() {
        try (Realm realm = Realm.getDefaultInstance()) {
            Settings settings = realm.where(Settings.class).findFirst();
            // Both values default to empty strings when there is no valid settings row or no
            // current category. The color can still come back null if the category's own color is
            // null.
            String name = "";
            String color = "";
            if ((settings != null) && (settings.isValid())) {
                Category currentCategory = settings.getCurrentCategory();
                if (currentCategory != null) {
                    name = getName(currentCategory);
                    color = currentCategory.getColor();
                }
            }

            return new CurrentCategoryData(name, color);
        }
    }

    /**
     * Plain delegate to Category.getName; the category must not be null.
     */
    public static String getName(Category category) {
        return category.getName();
    }
}
