// Stand-in for Firebase App Indexing's Indexable (not served / cannot answer here): a piece of app
// content built by an IndexableBuilder.
package com.google.firebase.appindexing;

public interface Indexable {
}
