/*
 * Declares an empty public class with no fields or methods.
 */
package com.almevel.common.util;

public class ExcelToPdf {
}
