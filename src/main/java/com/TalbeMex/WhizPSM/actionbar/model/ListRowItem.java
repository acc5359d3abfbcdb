/*
 * A plain value holder pairing a drawable id with a title for CustomListViewAdapter.
 */
package com.TalbeMex.WhizPSM.actionbar.model;

/**
 * One row of an icon-and-title list (QCPFragment's feature list): the drawable id and the text.
 */
public class ListRowItem {
	private Integer imageId;
	private String title;

	public ListRowItem(Integer imageId, String title) {
		this.imageId = imageId;
		this.title = title;
	}

	public Integer getImageId() {
		return imageId;
	}

	public String getTitle() {
		return title;
	}
}
