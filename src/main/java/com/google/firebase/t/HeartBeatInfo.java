package com.google.firebase.t;

/**
 * Interface responsible for reporting heart beat codes
 */
public interface HeartBeatInfo {
  /**
   * Values used for the Heart Beat Code
   */
  enum HeartBeat {
    /**
     * Codes are fixed integers. COMBINED (3) equals SDK (1) plus GLOBAL (2).
     */
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int code;

    HeartBeat(int code) {
      this.code = code;
    }

    /** Returns the integer value associated with the {@link HeartBeat} */
    public int getCode() {
      return code;
    }
  }

  /**
   * Returns the heart beat code for the passed in sdk.
   */
  HeartBeat getHeartBeatCode(String currentSdk);
}
