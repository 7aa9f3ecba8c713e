/*
 * A TextView that picks a bundled Roboto font and a fixed text size from an integer style
 * attribute in XML. parseAttributes reads the style value, and createTypeface maps it to a font
 * asset and sets the textsize field as a side effect. Only after that is the size applied. Views
 * built in code with the single-argument constructor keep the platform typeface and size.
 */
package com.ralvotor.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import com.ralvotor.app.R;

public class MyTextView extends TextView {


    /**
     * These values must match the integers the MyTextView style attribute takes in XML, since the
     * switch in createTypeface compares against them.
     */
    private final static int LABEL = 0;
    private final static int HEADING_REGULAR = 1;
    private final static int HEADING_CONDENSED = 2;
    private final static int SUBHEADING = 3;
    private final static int SUB_SUBHEADING = 4;
    private final static int DESCRIPTION = 5;

    private final static int SMALL_DESCRIPTION = 6;

    private final static int TINY_DESCRIPTION = 7;
    private final static int SUB_SUBHEADING_CONDENSED = 8;


    /**
     * Keyed by style value; obtaintTypeface stores each created typeface here.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<Typeface>(7);
    /**
     * Starts at 14 and is overwritten by createTypeface before it is applied.
     */
    private float textsize = 14;

    private static String TAG = MyTextView.class.getName();

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {

        super(context, attrs); // assurez vous de rediriger le constructeur parent

        parseAttributes(context, attrs);


    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle); // assurez vous de rediriger le constructeur parent

        parseAttributes(context, attrs);

    }

    private void parseAttributes(Context context, AttributeSet attrs) {

        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);

        // Index 0 of R.styleable.MyTextView holds the style value. When it is absent, LABEL applies,
        // which gives Roboto Regular at 26sp.
        int typefaceValue = values.getInt(0, LABEL);

        // The TypedArray is recycled once the value is read, and must not be used after that.
        values.recycle();
        // Order matters: obtaintTypeface sets textsize, so setTextSize must come after it or the
        // size would not match the chosen style.
        setTypeface(obtaintTypeface(context, typefaceValue));
        // The one-argument setTextSize uses scaled pixels, so a textsize of 26 means 26sp.
        setTextSize(textsize);
    }

    private Typeface obtaintTypeface(Context context, int typefaceValue) throws IllegalArgumentException {
        // A new Typeface is created from the asset on every call, and the cache entry for that
        // value is replaced.
        Typeface typeface = createTypeface(context, typefaceValue);
        mTypefaces.put(typefaceValue, typeface);
        return typeface;
    }

    private Typeface createTypeface(Context context, int typefaceValue) throws IllegalArgumentException {
        Typeface typeface;

        // Heading styles use Regular or Condensed Bold at 22, descriptions use Light at 14, 12 or
        // 10, and any value not listed falls back to Light at 14, the same as DESCRIPTION.
        switch (typefaceValue) {
            case LABEL:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                textsize = 26;
                break;
            case SUBHEADING:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                textsize = 17;
                break;
            case HEADING_REGULAR:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                textsize = 22;
                break;
            case HEADING_CONDENSED:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
                textsize = 22;
                break;
            case SUB_SUBHEADING:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                textsize = 16;
                break;
            case DESCRIPTION:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                textsize = 14;
                break;
            case SMALL_DESCRIPTION:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                textsize = 12;
                break;
            case TINY_DESCRIPTION:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                textsize = 10;
                break;

            case SUB_SUBHEADING_CONDENSED:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                textsize = 16;
                break;
            default:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                textsize = 14;
                break;
        }

        return typeface;
    }

}
