package app.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * A FragmentStatePagerAdapter that keeps the fragments it has attached, by position, so
 * getFragment returns the live one (the shelf and archive screens reach their tabs through it).
 */
public abstract class AttachedPagerAdapter extends FragmentStatePagerAdapter {
    private final SparseArray<Fragment> attached = new SparseArray<>();

    public AttachedPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        attached.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        attached.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment attached at this position, or null when the pager holds none there.
     */
    public Fragment getFragment(int position) {
        return attached.get(position);
    }
}
