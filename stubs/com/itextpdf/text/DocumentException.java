/* Stand-in for iText's DocumentException (not used: AGPL), thrown by the stand-in Document and PdfWriter. */
package com.itextpdf.text;

public class DocumentException extends Exception {

	public DocumentException(String message) {
		super(message);
	}
}
