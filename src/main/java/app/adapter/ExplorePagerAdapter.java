/*
 * Supplies the explore pager with its tab pages, building each fragment on demand in getItem from
 * the tab position and titling it from the array passed in. The page count and titles come from
 * the caller, while getItem handles positions 0 to 4. The page at position 0 receives the category
 * list, and the other pages receive only the context.
 */
package app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.shelf.BookArchiveFragment;
import app.shelf.ComicArchiveFragment;
import app.shelf.JournalArchiveFragment;
import app.shelf.MagazineArchiveFragment;
import app.shelf.NewspaperFragment;

import com.ralvotor.app.core.model.Section;

import java.util.ArrayList;

public class ExplorePagerAdapter extends AttachedPagerAdapter
{
    Context context;
    int count;
    CharSequence Titles[];
    private final ArrayList<Section> categories;

    public ExplorePagerAdapter(Context context,FragmentManager fm,
                               ArrayList<Section> categories, CharSequence[] mTitles, int count) {
        super(fm);
        this.context = context;
        this.categories = categories;
        Titles = mTitles;

        this.count = count;
    }

    @Override
    public int getCount(){return count;}

    @Override
    public CharSequence getPageTitle(int position) {
        // Position must be a valid index into Titles. For example, a count of 5 with only four
        // titles throws ArrayIndexOutOfBoundsException at position 4.
        return Titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 4 matches no case, so this bare Fragment is returned.
        Fragment fragmentToShow = new Fragment();
        switch (position){
            case 0:
                // Only the first page is given the categories passed to the constructor.
                fragmentToShow =  NewspaperFragment.newInstance(context,categories);
                break;
            case 1:
                fragmentToShow =  MagazineArchiveFragment.newInstance(context);
                break;

            case 2:
                fragmentToShow =  ComicArchiveFragment.newInstance(context);
                break;

            case 3:
                fragmentToShow =  BookArchiveFragment.newInstance(context);
                break;

            case 4:
                fragmentToShow =  JournalArchiveFragment.newInstance(context);
                break;
        }
        return fragmentToShow;
    }
}
