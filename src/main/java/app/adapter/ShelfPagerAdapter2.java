/*
 * Supplies the shelf pager with tab pages built on demand from the position. The first page is a
 * title list from the ItemList, and the next five are one fragment per shelf type. The titles and
 * page count come from the caller. finishUpdate catches a NullPointerException from the base class
 * and logs it to FirebaseCrash rather than letting it propagate. saveState returns null, so the
 * adapter saves no state of its own.
 */
package app.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crash.FirebaseCrash;
import com.ralvotor.app.core.model.ItemList;

import app.shelf.BookShelfFragment;
import app.shelf.ComicShelfFragment;
import app.shelf.JournalShelfFragment;
import app.shelf.MagazineShelfFragment;
import app.shelf.NewspaperShelfFragment;
import app.shelf.TitleListFragment;

public class ShelfPagerAdapter2 extends AttachedPagerAdapter
{
    Context context;
    int count;
    CharSequence Titles[];
    ItemList categories;

    public ShelfPagerAdapter2(Context context,FragmentManager fm,
                              ItemList categories, CharSequence[] mTitles, int count) {
        super(fm);
        this.context = context;
        this.categories = categories;
        Titles = mTitles;
        this.count = count;
    }

    @Override
    public void finishUpdate(ViewGroup container)
    {
        // A NullPointerException from super.finishUpdate is caught and a message is passed to FirebaseCrash.log
        // instead of propagating.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException e) {
           FirebaseCrash.log("custom crash : shelf pager adapter ");
        }
    }

    @Override
    public int getCount(){return count;}

    @Override
    public CharSequence getPageTitle(int position) {
        // Position must be a valid index into Titles, or an ArrayIndexOutOfBoundsException is
        // thrown.
        return Titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 5 matches no case, so this bare Fragment is returned.
        Fragment fragmentToShow = new Fragment();
        switch (position){
            case 0:
                // Only the first page receives the items, which requires categories to be
                // non-null.
                fragmentToShow =  TitleListFragment.newInstance(context,categories.getItems());
                break;

            case 1:
                fragmentToShow =  NewspaperShelfFragment.newInstance(context);
                break;

            case 2:
                fragmentToShow =  MagazineShelfFragment.newInstance(context);
                break;

            case 3:
                fragmentToShow =  ComicShelfFragment.newInstance(context);
                break;

            case 4:
                fragmentToShow =  BookShelfFragment.newInstance(context);
                break;

            case 5:
                fragmentToShow =  JournalShelfFragment.newInstance(context);
                break;
        }
        return fragmentToShow;
    }

    @Override
    public Parcelable saveState() {
        // Returning null gives the pager no adapter state to restore, instead of whatever the base
        // class would save.
        return null;
    }


}
