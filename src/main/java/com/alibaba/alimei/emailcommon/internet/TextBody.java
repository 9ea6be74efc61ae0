/*
 * Holds a fixed string as a message body; getInputStream and writeTo both produce its UTF-8 bytes,
 * whatever encoding was set. The composed offset and length are plain values kept for callers and
 * default to 0. Nothing checks them against the length of the text.
 */
package com.alibaba.alimei.emailcommon.internet;

import com.alibaba.alimei.emailcommon.mail.MessagePart;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A text body being composed, with where the user's own text sits in it (composed offset and
 * length) apart from the quoted text.
 */
public class TextBody implements MessagePart {

    private final String mText;
    private String mEncoding;
    private int mComposedLength;
    private int mComposedOffset;

    public TextBody(String text) {
        // A null text becomes "", so getText never returns null and the streams always have
        // content to read.
        this.mText = text == null ? "" : text;
    }

    public String getText() {
        return mText;
    }

    public void setComposedLength(int composedLength) {
        this.mComposedLength = composedLength;
    }

    public int getComposedLength() {
        return mComposedLength;
    }

    public void setComposedOffset(int composedOffset) {
        this.mComposedOffset = composedOffset;
    }

    public int getComposedOffset() {
        return mComposedOffset;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(mText.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mText.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void setEncoding(String encoding) {
        // Only recorded for getEncoding; it does not change the bytes written.
        this.mEncoding = encoding;
    }

    public String getEncoding() {
        return mEncoding;
    }
}
