// Stand-in for the PageOffice server library (com.zhuozhengsoft.pageoffice), written from its
// callers in this project only: Maven Central serves only a javax.servlet build.
package com.zhuozhengsoft.pageoffice.wordwriter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What to write into a Word document when it is opened; handed to PageOfficeCtrl.setWriter,
 * which renders toString() into its HTML.
 */
public class WordDocument {

    private final Map<String, DataRegion> dataRegions = new LinkedHashMap<String, DataRegion>();
    private boolean disableWindowRightClick;
    private boolean disableWindowDoubleClick;

    /**
     * Opening the same name twice gives the same region.
     */
    public DataRegion openDataRegion(String name) {
        return dataRegions.computeIfAbsent(name, DataRegion::new);
    }

    public void setDisableWindowRightClick(boolean disable) {
        this.disableWindowRightClick = disable;
    }

    public void setDisableWindowDoubleClick(boolean disable) {
        this.disableWindowDoubleClick = disable;
    }

    @Override
    public String toString() {
        return "WordDocument[disableWindowRightClick=" + disableWindowRightClick + ", disableWindowDoubleClick="
                + disableWindowDoubleClick + ", dataRegions=" + dataRegions.values() + "]";
    }
}
