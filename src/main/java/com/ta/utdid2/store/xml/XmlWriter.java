/*
 * Serializes XML into an 8192-character buffer. flush empties that buffer either through a charset
 * encoder and byte buffer into an OutputStream, or directly into a Writer. A caller sets an
 * output, then calls startDocument, startTag, attribute, text and endTag in document order, and
 * ends with endDocument to flush. inStartTag records that a start tag is still open so the next
 * tag, text or end tag closes it first, and mPos is the fill level shared by every append path.
 * Methods outside that subset throw UnsupportedOperationException, except setFeature for one
 * accepted name.
 */
package com.ta.utdid2.store.xml;

import com.landarix.feiji.StringDecoder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import org.xmlpull.v1.XmlSerializer;

public class XmlWriter implements XmlSerializer {

    /**
     * Holds pending characters in positions 0 to mPos-1 until flush hands them to the output.
     */
    private final char[] charBuffer = new char[8192];

    private OutputStream outputStream;
    private CharsetEncoder encoder;
    /**
     * Receives encoder output; flushBytes drains it, so 8192 bytes caps one write, not one flush.
     */
    private ByteBuffer byteBuffer = ByteBuffer.allocate(8192);

    private Writer writer;

    private int mPos;

    private boolean inStartTag;

    /**
     * Indexed by character code, so only characters below 64 can have replacements; characters
     * whose entries are null pass through unchanged.
     */
    private static final String[] ESCAPES = new String[64];
    static {
        ESCAPES['\"'] = StringDecoder.decode("");
        ESCAPES['<'] = StringDecoder.decode("");
        ESCAPES['>'] = StringDecoder.decode("");
        ESCAPES['&'] = StringDecoder.decode("");
    }

    /**
     * Copies runs of plain characters as one slice and swaps each escapable character for its
     * table entry; for "a<b" it writes "a", the entry for '<', then "b".
     */
    private void writeEscaped(String s) throws IOException {
        int start = 0;

        int length = s.length();
        String[] buffer = ESCAPES;
        int bufferLength = buffer.length;

        int i = 0;
        for (; i < length; i++) {
            char c = s.charAt(i);

            if (c < bufferLength) {
                String escaped = buffer[c];

                if (escaped != null) {
                    // Write characters up to this point.
                    if (start < i) {
                        writeString(s, start, i - start);
                    }

                    // Skip this character and write the escaped char.
                    start = i + 1;
                    append(escaped);
                }
            }
        }

        if (start < i) {
            writeString(s, start, i - start);
        }
    }

    private void writeString(String value, int start, int length) throws IOException {
        // A slice longer than the buffer is split into buffer-sized pieces written recursively;
        // 20000 characters go as 8192, 8192 and 3616.
        if (length > charBuffer.length) {
            int end = start + length;

            for (int i = start; i < end; i += charBuffer.length) {
                int nextLength = (i + charBuffer.length < end) ? charBuffer.length
                        : end - i;
                writeString(value, i, nextLength);
            }
            return;
        }

        int p = mPos;
        // Flushes first when the slice would not fit, since flush resets mPos to 0.
        if (p + length > charBuffer.length) {
            flush();
            // snitch the new p
            p = mPos;
        }

        value.getChars(start, start + length, charBuffer, p);

        mPos = p + length;
    }

    /**
     * Same run-and-replace scan as the String overload, over c[start] to c[start+length-1].
     */
    private void writeEscaped(char[] c, int start, int length) throws IOException {
        int i = start;

        String[] buffer = ESCAPES;
        int bufferLength = buffer.length;

        int end = i + length;
        for (; i < end; i++) {
            char ch = c[i];

            if (ch < bufferLength) {
                String escaped = buffer[ch];

                if (escaped != null) {
                    // Write characters up to this point.
                    if (start < i) {
                        append(c, start, i - start);
                    }

                    // Skip this character and write the escaped char.
                    start = i + 1;
                    append(escaped);
                }
            }
        }

        if (start < i) {
            append(c, start, i - start);
        }
    }

    private void append(char c) throws IOException {
        int p = mPos;

        // Flushes once only one free slot is left, so a single character never lands in the
        // buffer's last position.
        if (p >= (charBuffer.length - 1)) {
            flush();
            // snitch the new p
            p = mPos;
        }

        charBuffer[p++] = c;
        mPos = p;
    }

    private void append(String s) throws IOException {
        writeString(s, 0, s.length());
    }

    /**
     * Mirrors writeString for char arrays: oversized ranges are split, and the buffer is flushed
     * when a range would overflow the remaining space.
     */
    private void append(char[] c, int i, int length) throws IOException {
        if (length > charBuffer.length) {
            int end = i + length;

            for (int j = i; j < end; j += charBuffer.length) {
                int nextLength = (j + charBuffer.length < end) ? charBuffer.length
                        : end - j;
                append(c, j, nextLength);
            }
            return;
        }

        int p = mPos;
        if (p + length > charBuffer.length) {
            flush();
            // snitch the new p
            p = mPos;
        }

        System.arraycopy(c, i, charBuffer, p, length);
        mPos = p + length;
    }

    /**
     * Writes only the bytes encoded so far, then clears the buffer for the next encode pass.
     */
    private void flushBytes() throws IOException {
        int position;
        if ((position = byteBuffer.position()) > 0) {
            ((Buffer) byteBuffer).flip();
            outputStream.write(byteBuffer.array(), 0, position);
            ((Buffer) byteBuffer).clear();
        }
    }

    @Override
    public XmlSerializer attribute(String namespace, String name, String value)
            throws IOException {
        // Valid only while a start tag is open. The namespace is written verbatim as a prefix
        // before a colon, and the value is escaped and closed with a quote.
        append(' ');
        if (namespace != null) {
            append(namespace);
            append(':');
        }
        append(name);
        append(StringDecoder.decode(""));
        writeEscaped(value);
        append('\"');
        return this;
    }

    @Override
    public void cdsect(String text) {
    	throw new UnsupportedOperationException();
    }

    @Override
    public void comment(String text) {
    	throw new UnsupportedOperationException();
    }

    @Override
    public void docdecl(String dd) {
    	throw new UnsupportedOperationException();
    }

    @Override
    public void endDocument() throws IOException {
        // flush when we are done
        flush();
    }

    @Override
    public XmlSerializer endTag(String namespace, String name) throws IOException {
        String tag;
        // A start tag that is still open is closed with one token instead of a separate end tag.
        if (inStartTag) {
            tag = StringDecoder.decode("");
        } else {
            append(StringDecoder.decode(""));
            if (namespace != null) {
                append(namespace);
                append(':');
            }
            append(name);
            tag = StringDecoder.decode("");
        }

        append(tag);

        // Cleared on both paths so a following startTag does not close anything.
        inStartTag = false;

        return this;
    }

    @Override
    public void entityRef(String name) {
    	throw new UnsupportedOperationException();
    }

    @Override
    public void flush() throws IOException {
        int position = mPos;

        // An empty buffer makes flush a no-op, so endDocument right after a flush writes nothing.
        if (position > 0) {
            if (outputStream != null) {
                CharBuffer charBufferWrapper = CharBuffer.wrap(charBuffer, 0, position);
                // Encodes with endOfInput true. On overflow the bytes are drained and encoding
                // resumes where the char buffer stopped, while an error result becomes an
                // IOException.
                CoderResult result = encoder.encode(charBufferWrapper, byteBuffer, true);
                while (true) {
                    if (result.isError()) {
                        throw new IOException(result.toString());
                    } else if (result.isOverflow()) {
                        flushBytes();
                        result = encoder.encode(charBufferWrapper, byteBuffer, true);
                        continue;
                    }
                    break;
                }
                flushBytes();
                outputStream.flush();
            } else {
                writer.write(charBuffer, 0, position);
                writer.flush();
            }

            // Reset only after a successful write, so a thrown IOException leaves the characters
            // pending.
            mPos = 0;
        }
    }

    @Override
    public int getDepth() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getFeature(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getNamespace() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getPrefix(String namespace, boolean generatePrefix) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getProperty(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void ignorableWhitespace(String whitespace) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void processingInstruction(String pi) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFeature(String name, boolean state) {
        // Any other name throws; the accepted name is ignored whatever state is given.
        if (!name.equals(StringDecoder.decode(""))) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void setOutput(OutputStream os, String encoding)
            throws UnsupportedEncodingException {
        if (os == null) {
            throw new IllegalArgumentException();
        }

        // Both charset lookup failures become an UnsupportedEncodingException that keeps the
        // cause; outputStream is set only once the encoder exists.
        try {
            encoder = Charset.forName(encoding).newEncoder();
        } catch (IllegalCharsetNameException e) {
            throw (UnsupportedEncodingException) (new UnsupportedEncodingException(encoding)
                    .initCause(e));
        } catch (UnsupportedCharsetException e) {
            throw (UnsupportedEncodingException) (new UnsupportedEncodingException(encoding)
                    .initCause(e));
        }

        outputStream = os;
    }

    @Override
    public void setOutput(Writer w) {
        writer = w;
    }

    @Override
    public void setPrefix(String prefix, String namespace) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setProperty(String name, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startDocument(String encoding, Boolean standalone) throws IOException {
        String standaloneString;
        // Unboxing means a null standalone throws NullPointerException.
        if (standalone) {
            standaloneString = StringDecoder.decode("");
        } else {
            standaloneString = StringDecoder.decode("");
        }
        append(new StringBuilder(StringDecoder.decode("")).append(standaloneString).append(StringDecoder.decode("")).toString());
    }

    @Override
    public XmlSerializer startTag(String namespace, String name) throws IOException {
        // An open start tag is closed before a nested one begins.
        if (inStartTag) {
            append(StringDecoder.decode(""));
        }

        append('<');
        if (namespace != null) {
            append(namespace);
            append(':');
        }
        append(name);
        // Left open so attribute calls can still add to this tag.
        inStartTag = true;

        return this;
    }

    @Override
    public XmlSerializer text(String text) throws IOException {
        // Text closes any open start tag first, so attributes can no longer follow.
        if (inStartTag) {
            append(StringDecoder.decode(""));
            inStartTag = false;
        }
        writeEscaped(text);
        return this;
    }

    @Override
    public XmlSerializer text(char[] buf, int start, int len) throws IOException {
        if (inStartTag) {
            append(StringDecoder.decode(""));
            inStartTag = false;
        }

        writeEscaped(buf, start, len);

        return this;
    }
}
