/*
 * Supplies the tabs of a clip screen: position 0 is a ClipListFragment built from the given clips,
 * and position 1 is a ClipbookFragment. The page count and titles come from the caller, so titles
 * needs at least pageCount entries.
 */
package app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralvotor.app.core.Clips;

import app.shelf.ClipbookFragment;
import app.shelf.ClipListFragment;

import java.util.ArrayList;

public class ClipsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    CharSequence[] titles;
    int pageCount;
    private final ArrayList<Clips> clips;
    Context context;

    public ClipsPagerAdapter(Context context, FragmentManager fm, ArrayList<Clips> clips, CharSequence[] titles, int pageCount) {
        super(fm);
        this.context = context;
        this.clips = clips;
        this.titles = titles;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 fall through the switch and get this empty Fragment.
        Fragment f = new Fragment();
        switch (position) {
            case 0:
                f = ClipListFragment.newInstance(this.context, clips);
                break;
            case 1:
                f = ClipbookFragment.newInstance(this.context);
                break;
        }
        return f;
    }
}
