/*
 * Holds two menu ids as inlined int constants, five values apart.
 */
package app.news.binding;

/** Menu resource ids. */
public final class MenuIds
{
	public static final int menu_story_details = 2131623950;
	public static final int ucrop_menu_activity = 2131623955;
}
