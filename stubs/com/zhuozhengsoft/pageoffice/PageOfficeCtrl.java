// Stand-in for the PageOffice server library (com.zhuozhengsoft.pageoffice), written from its
// callers in this project only: Maven Central serves only a javax.servlet build.
package com.zhuozhengsoft.pageoffice;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Office (Word, Excel, PowerPoint, Visio, Project) view/edit control. getHtmlCode renders the
 * settings made as a plain HTML fragment (a div with data-* attributes, the toolbar buttons and a
 * link to the document) instead of the real browser plug-in.
 */
public class PageOfficeCtrl extends Control {

    public PageOfficeCtrl(HttpServletRequest request) {
        super(request);
    }

    /**
     * The writer (a WordDocument) is rendered through its toString().
     */
    public void setWriter(Object writer) {
        settings.put("writer", String.valueOf(writer));
    }

    public void setCaption(String caption) {
        settings.put("caption", caption);
    }

    public void setTitlebar(boolean visible) {
        settings.put("titlebar", String.valueOf(visible));
    }

    public void setMenubar(boolean visible) {
        settings.put("menubar", String.valueOf(visible));
    }

    public void setOfficeToolbars(boolean visible) {
        settings.put("office-toolbars", String.valueOf(visible));
    }

    public void setCustomToolbar(boolean visible) {
        settings.put("custom-toolbar", String.valueOf(visible));
    }

    public void setAllowCopy(boolean allow) {
        settings.put("allow-copy", String.valueOf(allow));
    }

    public void setTimeSlice(int minutes) {
        settings.put("time-slice", String.valueOf(minutes));
    }

    public void setSaveFilePage(String saveFilePage) {
        settings.put("save-file-page", saveFilePage);
    }

    public void setOfficeVendor(OfficeVendorType vendor) {
        settings.put("office-vendor", vendor.name());
    }

    public void webOpen(String url, OpenModeType openMode, String userName) {
        settings.put("document-url", url);
        settings.put("open-mode", openMode.name());
        settings.put("user-name", userName);
    }
}
