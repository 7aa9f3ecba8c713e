/*
 * Holds one process-wide, mutable list of CatalogData in a static field.
 */
package app.account;

import com.ralvotor.app.core.CatalogData;

import java.util.ArrayList;

public class ItemCache {
    public static ArrayList<CatalogData> items = new ArrayList<>();
}
