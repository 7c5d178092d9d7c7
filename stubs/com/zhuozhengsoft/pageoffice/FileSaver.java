// Stand-in for the PageOffice server library (com.zhuozhengsoft.pageoffice), written from its
// callers in this project only: Maven Central serves only a javax.servlet build.
package com.zhuozhengsoft.pageoffice;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Receives a document the client posts back on save: the first file part of a multipart request,
 * or else the request body.
 */
public class FileSaver {

    private final HttpServletResponse response;
    private final byte[] fileBytes;

    public FileSaver(HttpServletRequest request, HttpServletResponse response) {
        this.response = response;
        byte[] bytes = new byte[0];
        try {
            String contentType = request.getContentType();
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
                for (Part part : request.getParts()) {
                    if (part.getSubmittedFileName() != null) {
                        try (InputStream in = part.getInputStream()) {
                            bytes = in.readAllBytes();
                        }
                        break;
                    }
                }
            } else {
                bytes = request.getInputStream().readAllBytes();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ServletException e) {
            throw new IllegalStateException(e);
        }
        this.fileBytes = bytes;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public int getFileSize() {
        return fileBytes.length;
    }

    public void saveToFile(String path) {
        try {
            Files.write(Paths.get(path), fileBytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Ends the save with a short text reply to the client.
     */
    public void close() {
        try {
            response.setContentType("text/plain;charset=UTF-8");
            response.getWriter().write("saved " + fileBytes.length + " bytes");
            response.flushBuffer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
