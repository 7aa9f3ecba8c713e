/*
 * Two lookup tables from a PlayerState ordinal to a case number, each serving a separate switch.
 * States a table does not list hold 0 in that table.
 */
package player.state.ui;

import player.state.PlayerState;

public final class PlayerUiSwitchMap {
    // Case indices for each player state, by ordinal, for two separate switches
    public static final int[] $SwitchMap$player$state$PlayerState = new int[PlayerState.values().length];
    /**
     * Sized in the static block, after the first table is filled; it numbers seven states, from
     * PLAYING as 1 through ENDED as 7.
     */
    public static final int[] $SwitchMap$player$state$PlayerState$;

    static {
        $SwitchMap$player$state$PlayerState[PlayerState.ENDED.ordinal()] = 1;
        $SwitchMap$player$state$PlayerState[PlayerState.PAUSED.ordinal()] = 2;
        $SwitchMap$player$state$PlayerState[PlayerState.PLAYING.ordinal()] = 3;
        // UNSTARTED is case 4 in the first table, which lists one more state than the matching
        // tables in the events and switchmap packages.
        $SwitchMap$player$state$PlayerState[PlayerState.UNSTARTED.ordinal()] = 4;
        $SwitchMap$player$state$PlayerState$ = new int[PlayerState.values().length];
        $SwitchMap$player$state$PlayerState$[PlayerState.PLAYING.ordinal()] = 1;
        $SwitchMap$player$state$PlayerState$[PlayerState.PAUSED.ordinal()] = 2;
        $SwitchMap$player$state$PlayerState$[PlayerState.VIDEO_CUED.ordinal()] = 3;
        $SwitchMap$player$state$PlayerState$[PlayerState.BUFFERING.ordinal()] = 4;
        $SwitchMap$player$state$PlayerState$[PlayerState.UNSTARTED.ordinal()] = 5;
        $SwitchMap$player$state$PlayerState$[PlayerState.UNKNOWN.ordinal()] = 6;
        $SwitchMap$player$state$PlayerState$[PlayerState.ENDED.ordinal()] = 7;
    }
}
