/*
 * Callback delivering a CatalogData list, or notice that there is none.
 */
package app.listener;

import com.ralvotor.app.core.CatalogData;

import java.util.ArrayList;

public interface WebListListener {
    void onList(ArrayList<CatalogData> data);
    void onEmpty();
}
