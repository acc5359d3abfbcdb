/* Stand-in for iText's Image (not used: AGPL): wraps an OpenPDF image read from PNG or JPEG bytes. */
package com.itextpdf.text;

import java.io.IOException;
import java.net.MalformedURLException;

public class Image {

	final com.lowagie.text.Image image;

	private Image(com.lowagie.text.Image image) {
		this.image = image;
	}

	public static Image getInstance(byte[] imgb) throws DocumentException, MalformedURLException, IOException {
		try {
			return new Image(com.lowagie.text.Image.getInstance(imgb));
		} catch (com.lowagie.text.BadElementException e) {
			// This stub throws a plain DocumentException; iText throws its BadElementException
			// subclass.
			throw new DocumentException(e.getMessage());
		}
	}

	public void scaleToFit(com.lowagie.text.Rectangle rectangle) {
		image.scaleToFit(rectangle.getWidth(), rectangle.getHeight());
	}
}
