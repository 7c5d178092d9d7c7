// Stand-in for the PageOffice server library (com.zhuozhengsoft.pageoffice), written from its
// callers in this project only: Maven Central serves only a javax.servlet build.
package com.zhuozhengsoft.pageoffice;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Office (Word, Excel, PowerPoint, Visio, Project) view/edit control. getHtmlCode renders the
 * settings made as a plain HTML fragment (a div with data-* attributes, the toolbar buttons and a
 * link to the document) instead of the real browser plug-in.
 */
public class PageOfficeCtrl {

    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    private final List<String[]> toolButtons = new ArrayList<String[]>();

    public PageOfficeCtrl(HttpServletRequest request) {
        settings.put("page", request.getRequestURI());
    }

    public void setServerPage(String serverPage) {
        settings.put("server-page", serverPage);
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

    public void setJsFunction_AfterDocumentOpened(String jsFunction) {
        settings.put("after-document-opened", jsFunction);
    }

    /**
     * caption "-" is a separator.
     */
    public void addCustomToolButton(String caption, String jsFunction, int icon) {
        toolButtons.add(new String[] { caption, jsFunction, String.valueOf(icon) });
    }

    public void webOpen(String url, OpenModeType openMode, String userName) {
        settings.put("document-url", url);
        settings.put("open-mode", openMode.name());
        settings.put("user-name", userName);
    }

    public void setTagId(String tagId) {
        settings.put("tag-id", tagId);
    }

    public String getHtmlCode(String id) {
        StringBuilder html = new StringBuilder("<div id=\"").append(escape(id)).append("\" class=\"pageoffice\" data-control=\"PageOfficeCtrl\"");
        for (Map.Entry<String, String> e : settings.entrySet()) {
            html.append(" data-").append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
        }
        html.append(">\n<ul class=\"pageoffice-toolbar\">");
        for (String[] b : toolButtons) {
            html.append("<li data-js=\"").append(escape(b[1])).append("\" data-icon=\"").append(b[2]).append("\">")
                    .append(escape(b[0])).append("</li>");
        }
        String url = settings.get("document-url");
        html.append("</ul>\n<a class=\"pageoffice-document\" href=\"").append(escape(url)).append("\">")
                .append(escape(url)).append("</a>\n</div>");
        return html.toString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
