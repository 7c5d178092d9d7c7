// Stand-in for the PageOffice server library (com.zhuozhengsoft.pageoffice), written from its
// callers in this project only: Maven Central serves only a javax.servlet build.
package com.zhuozhengsoft.pageoffice;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What both controls share: the settings made and the toolbar buttons, which getHtmlCode renders as
 * a plain HTML fragment (a div with data-* attributes, the toolbar buttons and a link to the
 * document) instead of the real browser plug-in.
 */
abstract class Control {

    final Map<String, String> settings = new LinkedHashMap<String, String>();
    private final List<String[]> toolButtons = new ArrayList<String[]>();

    Control(HttpServletRequest request) {
        settings.put("page", request.getRequestURI());
    }

    public void setServerPage(String serverPage) {
        settings.put("server-page", serverPage);
    }

    /**
     * caption "-" is a separator.
     */
    public void addCustomToolButton(String caption, String jsFunction, int icon) {
        toolButtons.add(new String[] { caption, jsFunction, String.valueOf(icon) });
    }

    public void setJsFunction_AfterDocumentOpened(String jsFunction) {
        settings.put("after-document-opened", jsFunction);
    }

    public void setTagId(String tagId) {
        settings.put("tag-id", tagId);
    }

    public String getHtmlCode(String id) {
        StringBuilder html = new StringBuilder("<div id=\"").append(escape(id)).append("\" class=\"pageoffice\" data-control=\"")
                .append(getClass().getSimpleName()).append('"');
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
