// Stand-in for Firebase App Indexing's Indexables (not served / cannot answer here): factory of the
// IndexableBuilders the code uses.
package com.google.firebase.appindexing.builders;

public class Indexables {
    private Indexables() {
    }

    public static DigitalDocumentBuilder digitalDocumentBuilder() {
        return new DigitalDocumentBuilder();
    }
}
