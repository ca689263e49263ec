/*
 * Callback that receives the header map HeaderedInputStream parses before any body byte is read.
 */
package com.telbero.android.lib.core.c.a.reader;

import java.util.HashMap;

public abstract interface HeaderListener
{
    public abstract void onHeaders(final HashMap<String, String> headers);
}
