package com.sellanor.android;

/**
 * Ids of the data binding variables (normally generated).
 */
public class BR {
    public static final int _all = 0;
    public static final int color = 1;
    public static final int icon = 2;
    public static final int summary = 3;
    public static final int title = 4;
}
