/*
 * Callbacks delivering new or additional OfferDetails lists, or notice of no results.
 */
package app.listener;

import com.ralvotor.app.core.OfferDetails;

import java.util.ArrayList;

public interface ResultsListener {
    void onNewResults(ArrayList<OfferDetails> items);
    void onNoResults();
    void onMoreResults(ArrayList<OfferDetails> items);
}
