// Stand-in for the PageOffice server library (com.zhuozhengsoft.pageoffice), written from its
// callers in this project only: Maven Central serves only a javax.servlet build.
package com.zhuozhengsoft.pageoffice;

/**
 * Office program the client opens documents with.
 */
public enum OfficeVendorType {
    AutoSelect
}
