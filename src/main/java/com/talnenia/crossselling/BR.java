package com.talnenia.crossselling;

/**
 * use in databinding to bind xml
 */
public class BR {
  /**
   * Zero is the only binding id this class defines.
   */
  public static final int _all = 0;
}
