package com.android.viewerlib.pages;

import com.android.viewerlib.utility.UnavailableException;

import java.util.ArrayList;
import java.util.List;

/**
 * The document open in the reader: its name, its pages (in page order) and the current page
 * number (1-based). The reader sets it when it opens a volume.
 */
public class PageManager {

    private static String documentName;
    private static List<Page> pages = new ArrayList<Page>();
    private static int currentPage = 1;

    public static void open(String name, List<Page> documentPages) {
        documentName = name;
        pages = documentPages;
        currentPage = 1;
    }

    public static String getDocumentName() {
        return documentName;
    }

    public static void setCurrentPage(int page) {
        currentPage = page;
    }

    public static int getCurrentPage() {
        return currentPage;
    }

    /**
     * The page with the given page number.
     */
    public static Page getPage(int pageNum) throws UnavailableException {
        for (Page page : pages) {
            if (page.getPageNum() == pageNum)
                return page;
        }
        throw new UnavailableException("page " + pageNum + " is not in " + documentName);
    }

    public static List<Page> getPages() {
        return pages;
    }
}
