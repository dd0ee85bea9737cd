/*
 * Tests whether a string is null or has zero length.
 */
package com.ta.utdid2.a.a;

public class f
{
  public static boolean isEmpty(String str)
  {
    return (str == null) || (str.length() == 0);
  }
}
