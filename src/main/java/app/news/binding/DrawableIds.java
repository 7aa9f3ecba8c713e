package app.news.binding;

/** Drawable resource ids used by the NewsLens screens. */
public final class DrawableIds
{
	public static final int ic_baseline_keyboard_arrow_down_24 = R.drawable.ic_baseline_keyboard_arrow_down_24;
	public static final int ic_baseline_keyboard_arrow_up_24 = R.drawable.ic_baseline_keyboard_arrow_up_24;
}
