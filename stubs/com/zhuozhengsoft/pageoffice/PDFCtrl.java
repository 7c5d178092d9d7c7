// Stand-in for the PageOffice server library (com.zhuozhengsoft.pageoffice), written from its
// callers in this project only: Maven Central serves only a javax.servlet build.
package com.zhuozhengsoft.pageoffice;

import jakarta.servlet.http.HttpServletRequest;

/**
 * PDF/image viewer control. getHtmlCode renders the settings made as a plain HTML fragment
 * (a div with data-* attributes, the toolbar buttons and a link to the document) instead of the
 * real browser plug-in.
 */
public class PDFCtrl extends Control {

    public PDFCtrl(HttpServletRequest request) {
        super(request);
    }

    public void webOpen(String url) {
        settings.put("document-url", url);
    }
}
