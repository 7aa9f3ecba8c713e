/*
 * Callback contract with three hooks: a Section list, a BookInfo list, or an empty result.
 */
package app.listener;

import com.ralvotor.app.core.BookInfo;
import com.ralvotor.app.core.model.Section;

import java.util.ArrayList;

public interface AggregateListener{
    void onAggregates(ArrayList<Section> sections);
    void onFilters(ArrayList<BookInfo> books);
    void onEmpty();
}
