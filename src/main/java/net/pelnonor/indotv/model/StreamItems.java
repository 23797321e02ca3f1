/*
 * Groups StreamItem objects under one label; getItems returns the live list, so callers that
 * change it change this object.
 */
package net.pelnonor.indotv.model;

import java.util.ArrayList;
import java.util.List;

public class StreamItems {
	
	private String label;
	private List<StreamItem> items;
	
	public StreamItems(String label)
	{
		this.label=label;
		// The starting capacity of 3 only sizes the list; the list still grows past it.
		this.items=new ArrayList<StreamItem>(3);
	}

	public String getLabel() {
		return label;
	}

	public void addItem(StreamItem item) {
		this.items.add(item);
	}

	public List<StreamItem> getItems() {
		return items;
	}
}
