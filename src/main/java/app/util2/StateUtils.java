package app.util2;

public class StateUtils {

    /**
     * True when the drawable state set contains the given state attribute, e.g.
     * android.R.attr.state_pressed.
     */
    public static boolean hasState(int[] stateSet, int state) {
        for (int s : stateSet) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }
}
