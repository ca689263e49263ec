/*
 * GZIPInputStream whose underlying source can be swapped while its inflater state is kept, so one
 * gzip member can be decoded across several buffers, and which reports whether it reached end of
 * stream.
 */
package com.telbero.android.lib.core.c.a.reader;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class ResettableGzipInputStream extends GZIPInputStream {


    public ResettableGzipInputStream(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    public void setInput(InputStream in){
        this.in = in;
    }

    public boolean isEnded(){
        return this.eos;
    }
}
