/*
 * Draws an overlay for one page: a shaded rectangle over each link and a 64 by 64 icon centred on
 * video, audio and gallery links. On each draw it first passes the canvas clip bounds and view
 * size to the hosting activity. It then loads the page's links from LinkLoader if none are cached,
 * and scales each link's fractional corners to view pixels. Errors while drawing are logged, not
 * thrown.
 */
package com.android.viewerlib.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.android.viewerlib.DrawableIds;
import com.android.viewerlib.activity.ImageViewerActivity;
import com.android.viewerlib.activity.PdfViewerActivity;
import com.android.viewerlib.model.PluginLink;

import java.util.ArrayList;

public class LinkOverlayView extends View
{
    private int pageNo=0;
    private ArrayList<PluginLink> links=new ArrayList<PluginLink>();

    private Context context;
    private PdfViewerActivity pdfActivity;
    private ImageViewerActivity imageActivity;
    private Boolean isImageViewer=false;

    private Bitmap videoIcon;
    private Bitmap speakerIcon;
    private Bitmap galleryIcon;

    private float x0,y0,x1,y1;
    private float left,top,right,bottom;

    /**
     * The context must be a PdfViewerActivity, or the cast below throws ClassCastException during
     * construction. pageNo selects which page's links LinkLoader returns.
     */
    public LinkOverlayView(Context context, int pageNo)
    {
        super(context);
        this.context=context;
        pdfActivity=(PdfViewerActivity)context;
        this.pageNo=pageNo;

        // Each icon is decoded and scaled to 64 by 64 pixels once, here, so every icon is drawn at
        // that size whatever the size of the link box.
        videoIcon=BitmapFactory.decodeResource(getResources(), DrawableIds.play);
        videoIcon=Bitmap.createScaledBitmap(videoIcon,64,64,true);

        speakerIcon=BitmapFactory.decodeResource(getResources(), DrawableIds.ic_speaker_icon);
        speakerIcon=Bitmap.createScaledBitmap(speakerIcon,64,64,true);

        galleryIcon=BitmapFactory.decodeResource(getResources(), DrawableIds.gallery_icon);
        galleryIcon=Bitmap.createScaledBitmap(galleryIcon, 64, 64, true);

    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Any exception in the steps below, including one from LinkLoader or the activity
        // callback, is caught at the end, so drawing of the remaining links stops for this frame
        // and the view itself does not fail.
        try
        {
            Rect bounds=canvas.getClipBounds();

            // The clip bounds are passed on before any link is drawn, together with the view's
            // full width and height.
            if(isImageViewer)
                imageActivity.updateVisibleBounds(bounds, getWidth(), getHeight());
            else
                pdfActivity.updateVisibleBounds(bounds, getWidth(), getHeight());

            // The links are kept in a field and reloaded only while the list is empty, so a page
            // that has no links calls LinkLoader on every draw.
            if (links.size()== 0)
            {
                links = LinkLoader.loadLinks(context,pageNo);
            }

            if(links.size()>0)
            {

                for (int i=0;i<links.size();i++)
                {
                    // A non-numeric coordinate is logged and only that link is skipped.
                    try
                    {
                    x0 = Float.parseFloat(links.get(i).getX0());
                    y0 = Float.parseFloat(links.get(i).getY0());
                    x1 = Float.parseFloat(links.get(i).getX1());
                    y1 = Float.parseFloat(links.get(i).getY1());
                    }
                    catch (NumberFormatException e)
                    {
                        Log.w("LinkOverlayView", "Invalid link coordinates on page " + pageNo, e);
                        continue;
                    }

                    // link coordinates are fractions of the view size
                    left = (x0 * getWidth());
                    // For example, x0 = 0.25 and x1 = 0.75 on a view 800 pixels wide give left =
                    // 200 and right = 600; y0 = 0.1 on a view 1000 pixels high gives top = 100.
                    top = (y0 * getHeight());
                    right = (x1 * getWidth());
                    bottom = (y1 * getHeight());


                    Paint paint = new Paint();
                    paint.setColor(Color.parseColor("#33000000"));
                    paint.setStrokeWidth(3);

                    canvas.drawRect(left, top, right, bottom, paint);

                    // youtube-link and upload_video share the video icon. Links of any other type,
                    // such as dest or uri, get only the rectangle.
                    if(links.get(i).getType().equals("youtube-link")||
                                    links.get(i).getType().equals("upload_video"))
                    {

                        Paint paint1= new Paint();

                        float centerx = (left) + ((right - left) / 2f);
                        float centery = (top) + ((bottom - top) / 2f);
                        float bx=videoIcon.getWidth();
                        float by=videoIcon.getHeight();
                        // (centerx + (centerx - bx)) / 2 equals centerx - bx / 2, which centres
                        // the icon on the box. For example, left 100 and right 300 give centerx
                        // 200, and with bx 64 the icon's left edge is (200 + 136) / 2 = 168.
                        canvas.drawBitmap(videoIcon,  (centerx + (centerx - bx))/2f, (centery + (centery - by))/2f, paint1);



                    }
                    if(links.get(i).getType().equals("audio"))
                    {

                        Paint paint1= new Paint();

                        float centerx = (left) + ((right - left) / 2f);
                        float centery = (top) + ((bottom - top) / 2f);
                        float bx=speakerIcon.getWidth();
                        float by=speakerIcon.getHeight();
                        canvas.drawBitmap(speakerIcon,  (centerx + (centerx - bx))/2f, (centery + (centery - by))/2f, paint1);



                    }

                    if(links.get(i).getType().equals("gallery"))
                    {

                        Paint paint1= new Paint();

                        float centerx = (left) + ((right - left) / 2f);
                        float centery = (top) + ((bottom - top) / 2f);
                        float bx=galleryIcon.getWidth();
                        float by=galleryIcon.getHeight();
                        canvas.drawBitmap(galleryIcon,  (centerx + (centerx - bx))/2f, (centery + (centery - by))/2f, paint1);



                    }
                }


            }
        }
        catch (Exception e)
        {
            // errors while drawing the overlay are logged
            Log.e("LinkOverlayView", "Failed to draw link overlay for page " + pageNo, e);
        }

        super.onDraw(canvas);

    }
}
