/*
 * Turns a touch in screen pixels into a fraction of the page's width and height, finds the links
 * under it, and runs each matched link's action on the activity: go to a page, open a URI, play a
 * video or audio clip, or open a gallery. An analytics event is then recorded. Both entry points
 * clear the shared static linkList and reload the current page's links on every call, so the list
 * always holds the last page handled. handlePdfClick matches with a 0.07 tolerance when the screen
 * is taller than the page and exactly otherwise, and acts on every match. handleImageClick always
 * uses the tolerance and acts only on the last match.
 */
package com.android.viewerlib.plugin;

import android.util.DisplayMetrics;

import com.android.viewerlib.activity.ImageViewerActivity;
import com.android.viewerlib.activity.PdfViewerActivity;
import com.android.viewerlib.helpers.AppUtils;
import com.android.viewerlib.model.PluginLink;
import com.android.viewerlib.pages.PageManager;
import com.android.viewerlib.utility.Logger;
import com.android.viewerlib.utility.PageMetrics;

import java.util.ArrayList;

public class PluginHandler
{
    /**
     * Shared by both handlers. Each call replaces its contents with the links of the page being
     * handled.
     */
    private static ArrayList<PluginLink> linkList=new ArrayList<PluginLink>();

    public static void handlePdfClick(PdfViewerActivity activity, int pageNo,float f_x,float f_y)
    {
        if (PluginHandler.linkList!=null)
        {
            // Clearing first makes the size check below always true, so every click reloads the
            // page's links from LinkLoader rather than reusing those of an earlier page.
            PluginHandler.linkList.clear();
        }
        if (linkList.size()== 0)
        {
            Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler"," checkPluginClick >>>  linkArrlist nulll");
            linkList = LinkLoader.loadLinks(activity,pageNo);
        }

        if(linkList.size()>0)
        {
            Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler"," checkPluginClick >>>  enter else");
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler"," checkPluginClick >>>  dv_width==" + (float) metrics.heightPixels);

            // When the screen is taller than the page, the vertical offset below is removed from
            // the touch, and matching uses the tolerance box.
            if (metrics.heightPixels > PageMetrics.pageHeight)
            {
                float relative_height=0;
                if (metrics.heightPixels > PageMetrics.pageHeight)
                {
                   // Half the spare height is subtracted, so the page is treated as centred
                   // vertically. For example, a screen 1920 pixels high and a page 1600 pixels
                   // high give an offset of 160.
                   relative_height = (metrics.heightPixels-PageMetrics.pageHeight)/2f;
                }

                Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler"," checkPluginClick >>>  relative_height==" + relative_height);
                // Scroll offsets move the touch into page pixels before dividing by the page size.
                // For example, f_x 300, scrollX 100 and pageWidth 800 give 0.5. f_y 500, scrollY
                // 0, an offset of 160 and pageHeight 1600 give 340 / 1600 = 0.2125.
                float relative_x = (f_x + PageMetrics.scrollX) / PageMetrics.pageWidth;
                float relative_y = (f_y + PageMetrics.scrollY - relative_height) / PageMetrics.pageHeight;
                Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler"," checkPluginClick >>>  relative_x=" + relative_x + " , relative_y=" + relative_y);

                // The touch becomes a square of ±0.07 page fractions, and a link is hit when its
                // box overlaps that square. For example, a link spanning x from 0.55 to 0.7 is hit
                // by a touch at x = 0.5, because 0.55 <= 0.57.
                double tolerance=0.07;

                double rel_x_plus_tolerance = relative_x + tolerance ;
                double rel_x_minus_tolerance = relative_x - tolerance;
                double rel_y_plus_tolerance = relative_y + tolerance;
                double rel_y_minus_tolerance = relative_y - tolerance;
                Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler","after checkPluginClick >>>  relative_x+0.03=" + rel_x_plus_tolerance + ">>relative_x-0.03=" +rel_x_minus_tolerance + ", relative_y+0.3="+ rel_y_plus_tolerance + ", relative_y-0.03=" + rel_y_minus_tolerance );

                // Links are tested in list order, and each match runs its action, so overlapping
                // links can all fire on one touch.
                for (int i=0;i<linkList.size();i++)
                {
                    // Coordinates are stored as strings. A link whose value is not a number is
                    // skipped.
                    float[] corners = coordinates(linkList.get(i));
                    if (corners == null) continue;
                    float x0 = corners[0], y0 = corners[1], x1 = corners[2], y1 = corners[3];

                    Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler", "x0_coor y0_coor x1_coor y1_coor" + x0 + " " + y0 + "  " + x1 + "  " + y1);

                    // every link that matches the touch is handled
                    PluginLink currentLink=null;
                    if (x0 <= rel_x_plus_tolerance && rel_x_minus_tolerance <= x1
                            && y0 <= rel_y_plus_tolerance && rel_y_minus_tolerance <= y1)
                    {
                        Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler", " checkPluginClick >>>  coordinate match");

                        Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler", "x0_coor y0_coor x1_coor y1_coor" + x0 + " " + y0 + "  " + x1 + "  " + y1);

                        currentLink=linkList.get(i);
                        Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler", " checkPluginClick >>>  _currentPageno==" + currentLink.getValue());

                    }

                    if (currentLink!=null)
                    {
                        if (currentLink.getType().equals("dest"))
                        {
                            // The value of a dest link must be a whole page number; a non-numeric
                            // value makes Integer.parseInt throw NumberFormatException, which is
                            // not caught here. The page is refreshed after the jump.
                            activity.goToPage(Integer.parseInt(currentLink.getValue()));
                            activity.refreshPage();

                        } else if (currentLink.getType().equals("uri")) {

                            activity.openUri(currentLink.getValue());

                        } else if (currentLink.getType().equals("youtube-link")) {

                            activity.playYoutubeVideo(currentLink.getValue());


                        }
                        else if(currentLink.getType().equals("upload_video"))
                        {
                            activity.playUploadedVideo(currentLink.getValue());
                        }
                        else if (currentLink.getType().equals("gallery"))
                        {
                            Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler", "  opening plugin gallery >>> ");
                            // Gallery links pass their gallery items instead of their value
                            // string.
                            activity.openGallery(currentLink.getGalleryItems());
                        }

                        else if (currentLink.getType().equals("audio"))
                        {

                            activity.playAudio(currentLink.getValue());
                        }

                        // The event is recorded for any matched link, even one whose type matched
                        // none of the branches above. Its label combines the document name, page
                        // number and link type.
                        AppUtils.trackEvent(activity, "Plugin : ",
                                PageManager.getDocumentName() + " : " + pageNo + " : " + currentLink.getType(), "PdfViewerActivity", 0);

                    }
                }

            }
            else
            {

                // This branch runs only when the screen is no taller than the page, so no vertical
                // offset applies and relative_y is simply (f_y + scrollY) / pageHeight.
                float relative_height=0;
                if (metrics.heightPixels > PageMetrics.pageHeight)
                {
                   relative_height = (metrics.heightPixels-PageMetrics.pageHeight)/2f;

                }
                Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler"," checkPluginClick >>>  relative_height==" + relative_height);
                float relative_x = (f_x + PageMetrics.scrollX) / PageMetrics.pageWidth;
                float relative_y = (f_y + PageMetrics.scrollY - relative_height) / PageMetrics.pageHeight;
                Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler"," checkPluginClick >>>  relative_x=" + relative_x + " , relative_y=" + relative_y);
                // relative_x and relative_y are fractions (0-1) of the page width and height


                for (int i=0;i<linkList.size();i++)
                {
                    float[] corners = coordinates(linkList.get(i));
                    if (corners == null) continue;
                    float x0 = corners[0], y0 = corners[1], x1 = corners[2], y1 = corners[3];

                    Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler", "x0_coor y0_coor x1_coor y1_coor" + x0 + " " + y0 + "  " + x1 + "  " + y1);

                    PluginLink currentLink=null;
                    // Here the test is exact and includes both edges. A touch at x = 0.5 misses a
                    // link spanning 0.55 to 0.7, which the tolerance branch would hit.
                    if (x0 <= relative_x && relative_x <= x1
                            && y0 <= relative_y && relative_y <= y1)
                    {
                        Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler", " checkPluginClick >>>  coordinate match");
                        currentLink=linkList.get(i);
                        Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler", " checkPluginClick >>>  _currentPageno==" + currentLink.getValue());

                    }

                    if (currentLink!=null) {
                        if (currentLink.getType().equals("dest")) {
                            activity.goToPage(Integer.parseInt(currentLink.getValue()));
                            activity.refreshPage();


                        } else if (currentLink.getType().equals("uri")) {

                            activity.openUri(currentLink.getValue());

                        } else if (currentLink.getType().equals("youtube-link")) {

                            activity.playYoutubeVideo(currentLink.getValue());

                        }
                        else if(currentLink.getType().equals("upload_video"))
                        {
                            activity.playUploadedVideo(currentLink.getValue());
                        }
                        else if (currentLink.getType().equals("gallery"))
                        {
                            Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler", "  opening plugin gallery >>> ");
                            activity.openGallery(currentLink.getGalleryItems());
                        }
                        else if (currentLink.getType().equals("audio"))
                        {
                            Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler", "  opening plugin gallery >>> ");
                            activity.playAudio(currentLink.getValue());

                        }
                        // Unlike the tolerance branch, this event uses fixed labels, with no
                        // document name, page or type.
                        AppUtils.trackEvent(activity, "Plugin", "clicked",
                                "PdfViewerActivity", 0);
                    }
                }

            }

        }
    }

    /**
     * Same pipeline as handlePdfClick for the image viewer, but with no screen-height offset and a
     * single action taken after the scan.
     */
    public static void handleImageClick(ImageViewerActivity activity, int pageNo, float f_x, float f_y)
    {
        if (PluginHandler.linkList!=null)
        {
            PluginHandler.linkList.clear();
        }
        if (linkList.size()== 0)
        {
            Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler"," checkPluginClick >>>  linkArrlist nulll");
            linkList = LinkLoader.loadLinks(activity,pageNo);
        }

        // Declared outside the loop so that the match survives the scan; it stays null if no link
        // matches or the page has no links, and then no action runs.
        PluginLink currentLink=null;

        if(linkList.size()>0)
        {
            Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler"," checkPluginClick >>>  enter else");
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler"," checkPluginClick >>>  dv_width==" + metrics.heightPixels);

            // The offset is always zero here, so relative_y is (f_y + scrollY) / pageHeight
            // whatever the screen height.
            float relative_height=0;
            Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler"," checkPluginClick >>>  relative_height==" + relative_height);
            float relative_x = (f_x + PageMetrics.scrollX) / PageMetrics.pageWidth;
            float relative_y = (f_y + PageMetrics.scrollY - relative_height) / PageMetrics.pageHeight;
            Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler"," checkPluginClick >>>  relative_x=" + relative_x + " , relative_y=" + relative_y);

            // the last matching link wins
            for (int i=0;i<linkList.size();i++)
            {
                float[] corners = coordinates(linkList.get(i));
                if (corners == null) continue;
                float x0 = corners[0], y0 = corners[1], x1 = corners[2], y1 = corners[3];
                Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler", "x0_coor y0_coor x1_coor y1_coor" + x0 + " " + y0 + "  " + x1 + "  " + y1);

                // The same ±0.07 overlap test as the tolerance branch of handlePdfClick, written
                // inline.
                if (x0 <= relative_x+0.07 && relative_x-0.07 <= x1
                            && y0 <= relative_y+0.07 && relative_y-0.07 <= y1)
                {
                    Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler", " checkPluginClick >>>  coordinate match");
                    currentLink = linkList.get(i);
                    Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler", " checkPluginClick >>>  _currentPageno==" + currentLink.getValue());
                }

            }
        }


            // Runs at most once per click, for the last matching link in list order.
            if (currentLink != null)
            {
                if (currentLink.getType().equals("dest"))
                {
                    activity.goToPage(Integer.parseInt(currentLink.getValue()));
                    activity.refreshPage();

                }
                else if (currentLink.getType().equals("uri"))
                {
                    activity.openUri(currentLink.getValue());

                }
                else if (currentLink.getType().equals("youtube-link"))
                {
                    activity.playYoutubeVideo(currentLink.getValue());
                }
                else if(currentLink.getType().equals("upload_video"))
                {
                    activity.playUploadedVideo(currentLink.getValue());
                }
                else if (currentLink.getType().equals("gallery"))
                {
                    Logger.debug("com.ralvotor.app.v3.viewer.PluginHandler", "  opening plugin gallery >>> ");
                    activity.openGallery(currentLink.getGalleryItems());
                }
                else if (currentLink.getType().equals("audio"))
                {
                    activity.playAudio(currentLink.getValue());

                }
                // Recorded once per handled click, whatever the link's type.
                AppUtils.trackEvent(activity, "Plugin:",
                        PageManager.getDocumentName() + " : " + pageNo + " : " + currentLink.getType(), "PdfViewerActivity", 0);
                }

    }

    /** The link's x0, y0, x1, y1 as numbers, or null when one is not a number. */
    private static float[] coordinates(PluginLink link)
    {
        // The array order x0, y0, x1, y1 is what callers unpack by index.
        try {
            return new float[] {Float.parseFloat(link.getX0()), Float.parseFloat(link.getY0()),
                    Float.parseFloat(link.getX1()), Float.parseFloat(link.getY1())};
        } catch (NumberFormatException e) {
            // A single bad value drops the whole link, because callers skip it on null.
            return null;
        }
    }
}
