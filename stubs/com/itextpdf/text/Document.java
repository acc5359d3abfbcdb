/*
 * Stand-in for iText's Document (not used: AGPL). Only the members the app calls; the work is
 * handed on to OpenPDF's com.lowagie.text.Document, which writes a real PDF.
 */
package com.itextpdf.text;

public class Document {

	public final com.lowagie.text.Document pdf;

	public Document(com.lowagie.text.Rectangle pageSize, float marginLeft, float marginRight, float marginTop,
			float marginBottom) {
		pdf = new com.lowagie.text.Document(pageSize, marginLeft, marginRight, marginTop, marginBottom);
	}

	public void open() {
		pdf.open();
	}

	public boolean add(Image image) throws DocumentException {
		try {
			return pdf.add(image.image);
		} catch (com.lowagie.text.DocumentException e) {
			// Only the message survives; OpenPDF's exception is not attached as the cause.
			throw new DocumentException(e.getMessage());
		}
	}

	public void close() {
		pdf.close();
	}
}
