/*
 * Collects portlet output in memory. The writer and the stream both feed one byte buffer, and an
 * int flag marks the output as HTML or wiki.
 */
package com.talrimex.confluence.macros.portlet;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 *
 * Initial PortletResponse class implementation.
 */
public class PortletResponse {

    public static final int CONTENT_TYPE_TEXT_HTML = 0;
    public static final int CONTENT_TYPE_TEXT_WIKI = 1;

    private ByteArrayOutputStream baout = new ByteArrayOutputStream();
    /**
     * Autoflush only acts on println, printf and format, so text written with print stays in the
     * writer until a flush.
     */
    private PrintWriter writer = new PrintWriter(baout, true);
    private int contentType = CONTENT_TYPE_TEXT_HTML;

    public PortletResponse() {
    }

    public PrintWriter getWriter() {
        return writer;
    }

    public OutputStream  getPortletOutputStream() {
        return baout;
    }

    /**
     * Flushes the writer first so that pending characters land in the buffer before it is cleared.
     */
    public void resetBuffer() {
        writer.flush();
        baout.reset();
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getContentType() {
        return contentType;
    }

    /**
     * Returns the path unchanged, with no session id or prefix added.
     */
    public String encodeURL(String path) {
        return path;
    }


}
