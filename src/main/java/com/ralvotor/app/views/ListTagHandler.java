package com.ralvotor.app.views;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * <p>
 * Handler used by TextView to render Html list element.
 * </p>
 * <p/>
 * <p>
 * To use this handler, pass it to the fromHtml method as follows:
 * </p>
 * <p/>
 * <p>
 * Html.fromHtml(source, null, <b>new ListTagHandler()</b>);
 */
public class ListTagHandler implements Html.TagHandler {
    /**
     * handleTag runs for both the opening and the closing li. Toggling itemOpen instead of reading
     * the opening flag assumes every li is closed.
     */
    boolean itemOpen = true;
    String listType = null;
    /**
     * Numbering is not reset by a new ol, so use one handler per fromHtml call.
     */
    int itemNumber = 1;

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {

        if (tag.equals("ul")) {
            listType = "ul";
        } else if (tag.equals("ol")) {
            listType = "ol";
        }
        if (tag.equals("li")) {
            // An li must be inside a ul or ol; while listType is null, equals throws.
            if (listType.equals("ul")) {
                if (itemOpen) {
                    output.append("\n\t\u2022");
                    itemOpen = false;
                } else {
                    itemOpen = true;
                }
            } else {
                if (itemOpen) {
                    output.append("\n\t" + itemNumber + ". ");
                    itemOpen = false;
                    itemNumber++;
                } else {
                    itemOpen = true;
                }
            }
        }
    }
}
