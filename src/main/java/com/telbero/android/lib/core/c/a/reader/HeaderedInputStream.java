/*
 * Wraps a raw HTTP response stream: the constructor consumes the header block and hands the parsed
 * map to a HeaderListener, so reads return only body bytes. For a chunked body each chunk is read
 * whole into memory, gunzipped if the headers say gzip, and served from a byte-array buffer until
 * drained, after which releaseIfEmpty clears the state so the next fillBuffer reads the next
 * length line. One gzip decoder is carried across chunks, so a compressed member split over
 * several chunks keeps decoding. A body that isn't chunked is read to the end of the source in one
 * pass.
 */
package com.telbero.android.lib.core.c.a.reader;

import android.util.Log;

import com.telbero.android.lib.core.stream.ResponseHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class HeaderedInputStream extends InputStream
{
    private InputStream source;

    private String tag = this.getClass()
                             .getSimpleName();
    /**
     * Bytes of the chunk being served, already decoded when gzip is on; null when no chunk is
     * loaded.
     */
    private ByteArrayInputStream rawBuffer = null;
    /**
     * Set from the chunked-encoding check; when false the body has no length lines and is read
     * until the source ends.
     */
    private boolean hasByteCount = false;
    private HeaderListener listener;
    /**
     * Assigned only from rawBuffer and cleared together with it, so both refer to the same buffer.
     */
    private InputStream contentStream = null;
    /**
     * Kept between chunks while a gzip member is unfinished, so its inflater state carries over to
     * the next chunk.
     */
    private ResettableGzipInputStream gzipStream = null;
    /**
     * Length of the current chunk in bytes, parsed from hex; -1 means no chunk is pending and a
     * length line must be read next.
     */
    private int byteCount = -1;
    /**
     * Set only when the source ends while a length line is being read; after that fillBuffer
     * reports nothing to fill.
     */
    private boolean closed = false;
    private boolean gzipEncoded = false;
    private boolean gzipUnfinished = false;

    public HeaderedInputStream(final InputStream source, final HeaderListener listener)
    {
        this.listener = listener;

        this.source = source;

        // Headers are consumed here, so the first read already sees body bytes.
        this.readHeader();
    }

    /**
     * Reads one byte at a time until the parser finds the header end; a source that ends before it
     * leaves the headers unread and the body empty.
     */
    private void readHeader()
    {
        try
        {
            final StringBuilder builder = new StringBuilder();

            // The whole text so far is rescanned after every byte; each byte becomes one char with
            // no charset decoding.
            while (ResponseHeaderParser.findHeaderEnd(builder.toString()) == -1)
            {
                final int read = source.read();
                if (read == -1)
                {
                    throw new IOException("Stream ended before the header end");
                }
                builder.append((char)read);
            }
            Log.i(tag, "Found header");
            final HashMap<String, String> headers = ResponseHeaderParser.parseHeaders(builder.toString());

            // Reached only once the header end was found; the gzip and chunking flags are set
            // after the listener returns.
            this.listener.onHeaders(headers);
            this.gzipEncoded = ResponseHeaderParser.isGzipped(headers);
            this.hasByteCount = ResponseHeaderParser.isChunked(headers);
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
    }

    private void parseByteCount(final String content) throws IOException
    {

        StringBuffer buffer = new StringBuffer();

        // Example: a length line "1f4" gives byteCount 500. A line holding anything besides hex
        // digits, such as a chunk extension, makes parseInt throw NumberFormatException, which
        // readLengthLine does not catch.
        byteCount = Integer.parseInt(
                content,
                16
        );

        // A zero-length chunk doesn't end the body here; the next length line is read instead, so
        // with chunking the stream only ends when the source does.
        if (byteCount == 0)
        {
            readLengthLine();
        }
        else
        {
            // A chunk of one of these two lengths, a keep-alive plain or gzipped, is skipped whole
            // and a new length is read in place of this one.
            if (byteCount == 22 || byteCount == 2)
            {
                // The CRLF after these skipped bytes stays in the source and comes back as a blank
                // line that readLengthLine passes over.
                for (int skipped = 0; skipped < byteCount; skipped++)
                {
                    buffer.append((char)source.read());
                }
                readLengthLine();
            }
        }
    }

    /**
     * Reads one line up to and including '\n' and parses it as a chunk length; blank lines, such
     * as the CRLF closing the previous chunk's data, are skipped by calling itself again, and
     * skipped chunks come back here through parseByteCount, so each skip adds a stack frame.
     */
    private void readLengthLine()
    {
        char read;
        try
        {
            StringBuffer buffer = new StringBuffer();
            do
            {
                final int i = source.read();
                if (i == -1)
                {
                    byteCount = -1;
                    Log.w(
                            tag,
                            "Closing Stream"
                    );

                    closed = true;
                    return;
                }
                read = (char)i;
                buffer = buffer.append(read);
            } while (read != '\n');

            final String content = buffer.toString()
                                         .trim();
            if (content.length() == 0)
            {
                Log.i(
                        tag,
                        "Rereading because no string length"
                );

                readLengthLine();
            }
            else
            {
                parseByteCount(content);
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Loads the next chunk when none is loaded and returns false only when the stream was marked
     * closed; a true result doesn't promise any bytes are available.
     */
    private boolean fillBuffer() throws IOException
    {
        boolean canBeFilled = false;

        // byteCount is -1 after construction and after each drained chunk, so this reads the next
        // chunk's length line.
        if (byteCount == -1 && hasByteCount)
        {
            Log.i(
                    tag,
                    "No ByteCount is found, reading"
            );

            readLengthLine();
            Log.v(
                    tag,
                    "ByteCount " + byteCount
            );
        }

        if (closed)
        {
            Log.w(
                    tag,
                    "Marked Stream as closed"
            );
        }
        else
        {

            // Chunked bodies need a parsed length first; a plain body loads whenever no buffer is
            // held, reading the rest of the source into memory.
            if ((!hasByteCount || byteCount != -1) && rawBuffer == null)
            {
                Log.i(
                        tag,
                        "No Bis, Creating"
                );
                // Fill the buffer
                final ByteArrayOutputStream output = new ByteArrayOutputStream();
                int byteRead = 0;
                int length = 0;
                do
                {
                    byteRead = source.read();
                    if (byteRead == -1)
                    {
                        break;
                    }
                    output.write(byteRead);
                    length++;
                } while (!hasByteCount || length != byteCount);
                rawBuffer = new ByteArrayInputStream(output.toByteArray());

                if (gzipEncoded)
                {
                    Log.i(
                            tag,
                            "Content is gzip encoded. Reading as GZIP"
                    );
                    // A fresh decoder parses a new gzip header, while setInput on the kept one
                    // continues a member the previous chunk left unfinished.
                    if (gzipStream == null)
                    {
                        gzipStream = new ResettableGzipInputStream(rawBuffer);
                    }
                    else
                    {
                        gzipStream.setInput(rawBuffer);
                    }

                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int tmpByte = 0;
                    // Collect the gzip-decoded bytes
                    try
                    {
                        while (true)
                        {
                            // When a chunk ends mid-member the inflater runs out of input and
                            // throws an IOException, caught below, so the bytes decoded so far are
                            // still kept.
                            tmpByte = gzipStream.read();
                            if (tmpByte == -1)
                            {
                                break;
                            }
                            baos.write(tmpByte);
                        }
                    }
                    catch (final IOException e)
                    {
                        Log.w(
                                tag,
                                "IOException Gzip, Try to continue"
                        );
                    }
                    // Only a decoder that reached the end of its member is dropped, so the next
                    // chunk starts a new one.
                    if (!gzipStream.isEnded())
                    {
                        Log.i(
                                tag,
                                "GZIP not ended"
                        );
                        gzipUnfinished = true;
                    }
                    else
                    {
                        gzipStream = null;
                        gzipUnfinished = false;
                    }

                    // The compressed bytes are replaced by the decoded ones, so everything
                    // downstream sees plain data.
                    rawBuffer = new ByteArrayInputStream(baos.toByteArray());

                }


            }
            if (contentStream == null && rawBuffer != null)
            {
                contentStream = rawBuffer;
            }
            // True even when no source bytes were read, for example on a plain body whose source
            // already ended.
            canBeFilled = true;
        }
        return canBeFilled;
    }

    /**
     * Resets for the next chunk once the current one is fully drained; a gzip member left pending
     * goes on decoding from the next chunk.
     */
    private void releaseIfEmpty() throws IOException
    {
        // Both checks look at the same object, since contentStream is only ever set from
        // rawBuffer.
        if (rawBuffer != null && rawBuffer.available() == 0
                && (contentStream != null && contentStream.available() == 0))
        {
            Log.v(
                    tag,
                    "ByteArrayInputStream is empty"
            );
            Log.v(
                    tag,
                    "And IS? : " + (contentStream.available() > 0 ? "hat noch was" : "leer")
            );

            rawBuffer.close();
            rawBuffer = null;
            contentStream = null;
            // Resetting byteCount makes the next fillBuffer read a new length line, or for a plain
            // body read from the source again.
            byteCount = -1;
        }
    }

    @Override
    public void close() throws IOException
    {
        Log.e(
                tag,
                "Close is called!"
        );
        source.close();
        if (contentStream != null)
        {
            contentStream.close();
        }
        if (gzipStream != null)
        {
            gzipStream.close();
        }
        if (rawBuffer != null)
        {
            rawBuffer.close();
        }
    }

    /**
     * Returns -1 once fillBuffer reports the stream closed, and also whenever the loaded buffer is
     * empty, such as after a plain body's source ended.
     */
    @Override
    public int read() throws IOException
    {
        int read = -1;
        if (fillBuffer())
        {

            if (contentStream != null)
            {
                read = contentStream.read();
            }

            releaseIfEmpty();
        }
        return read;
    }

    /**
     * Returns at most the bytes left in the current decoded chunk, so callers get short reads at
     * chunk boundaries; fillBuffer's result is ignored and -1 comes from contentStream being null.
     */
    @Override
    public int read(final byte[] buffer, final int byteOffset, final int byteCount)
            throws IOException
    {
        int read = -1;
        fillBuffer();

        if (contentStream != null)
        {
            read = contentStream.read(
                    buffer,
                    byteOffset,
                    byteCount
            );
        }
        releaseIfEmpty();

        return read;
    }

}
