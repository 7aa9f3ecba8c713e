package com.google.firebase.t;

/**
 * Interface responsible for reporting heart beat codes
 */
public interface k_2 {
  /**
   * Values used for the Heart Beat Code
   */
  enum a {
    /**
     * Codes are fixed integers. COMBINED (3) equals SDK (1) plus GLOBAL (2).
     */
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int q;

    a(int q) {
      this.q = q;
    }

    /** Returns the integer value associated with the {@link a} */
    public int a() {
      return q;
    }
  }

  /**
   * Returns the heart beat code for the passed in sdk.
   */
  a b(String currentSdk);
}
