// Stand-in for the old support library's android.support.v4.util.SparseArrayCompat, which the Etsy
// StaggeredGridView calls (see android.support.v4.view.ViewCompat here): the framework's SparseArray.
package android.support.v4.util;

import android.util.SparseArray;

public class SparseArrayCompat<E> extends SparseArray<E> {
}
