/*
 * Lookup table from each PlayerState ordinal to a case number: ENDED is 1, PAUSED is 2, PLAYING is
 * 3, and any other state holds 0.
 */
package player.state.switchmap;

import player.state.PlayerState;

public final class PlayerStateSwitchMap {
    // Case index for each player state, by ordinal
    public static final int[] $SwitchMap$player$state$PlayerState = new int[PlayerState.values().length];

    static {
        $SwitchMap$player$state$PlayerState[PlayerState.ENDED.ordinal()] = 1;
        $SwitchMap$player$state$PlayerState[PlayerState.PAUSED.ordinal()] = 2;
        $SwitchMap$player$state$PlayerState[PlayerState.PLAYING.ordinal()] = 3;
    }
}
