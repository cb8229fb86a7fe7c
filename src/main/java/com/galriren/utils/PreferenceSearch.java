/*
 * Holds one searchable preference: an id, the screen that contains it, the label shown to the user
 * and extra search text.
 */
package com.galriren.utils;

public class PreferenceSearch {
        private String id;
        private String screen;
        private String label;
        private String search;

        public PreferenceSearch(String id, String screen, String label, String search) {
            this.id = id;
            this.screen = screen;
            this.label = label;
            this.search = search;
        }

        public String getId() {
            return id;
        }

        public String getScreen() {
            return screen;
        }

        public void setScreen(String screen) {
            this.screen = screen;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Joins the label and the extra text with a space so a search matches either. For example,
         * label "Impresora" with search "bluetooth" gives "Impresora bluetooth".
         */
        public String getSearch() {
            return label + " " + search;
        }

        /**
         * Returns only the label, so anything that displays the object through toString shows the
         * label.
         */
        @Override
        public String toString() {
            return label;
        }
    }
