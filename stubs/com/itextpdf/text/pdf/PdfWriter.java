/* Stand-in for iText's PdfWriter (not used: AGPL): hands the document on to OpenPDF's PdfWriter. */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter {

	/**
	 * Returns OpenPDF's writer, where iText returns its own PdfWriter.
	 */
	public static com.lowagie.text.pdf.PdfWriter getInstance(Document document, OutputStream os)
			throws DocumentException {
		try {
			return com.lowagie.text.pdf.PdfWriter.getInstance(document.pdf, os);
		} catch (com.lowagie.text.DocumentException e) {
			throw new DocumentException(e.getMessage());
		}
	}
}
