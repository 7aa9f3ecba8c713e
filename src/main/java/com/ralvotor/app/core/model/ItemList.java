/*
 * Serializable wrapper around one list of BookInfo items; the list reference is stored and
 * returned as given, so callers share it.
 */
package com.ralvotor.app.core.model;

import com.ralvotor.app.core.BookInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemList implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private ArrayList<BookInfo> items;

	public ArrayList<BookInfo> getItems() {
		return items;
	}

	public void setItems(ArrayList<BookInfo> items) {
		this.items = items;
	}

	
	
}
