// Stand-in for Firebase App Indexing's DigitalDocumentBuilder (not served / cannot answer here): an
// IndexableBuilder for a "DigitalDocument".
package com.google.firebase.appindexing.builders;

public class DigitalDocumentBuilder extends IndexableBuilder<DigitalDocumentBuilder> {
    DigitalDocumentBuilder() {
        super("DigitalDocument");
    }
}
