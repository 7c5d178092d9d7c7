// Stand-in for the PageOffice server library (com.zhuozhengsoft.pageoffice), written from its
// callers in this project only: Maven Central serves only a javax.servlet build.
package com.zhuozhengsoft.pageoffice;

/**
 * How PageOfficeCtrl.webOpen opens a document: document kind and read-only or edit.
 */
public enum OpenModeType {
    docReadOnly, docNormalEdit, xlsReadOnly, xlsNormalEdit, pptReadOnly, pptNormalEdit, vsdNormalEdit, mppNormalEdit
}
