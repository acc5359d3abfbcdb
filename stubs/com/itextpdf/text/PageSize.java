/* Stand-in for iText's PageSize (not used: AGPL): the A4 page of OpenPDF. */
package com.itextpdf.text;

public class PageSize {

	/**
	 * An OpenPDF Rectangle, not iText's.
	 */
	public static final com.lowagie.text.Rectangle A4 = com.lowagie.text.PageSize.A4;
}
