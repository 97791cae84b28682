/*
 * Public-field tab description made of a type code, a title and a count.
 */
package com.cyveto.coplay.taker.model;

public final class TabItem {
	public int type;
	public String title;
	public int count;

	public TabItem(int type,String title,int count){
		this.type = type;
		this.title = title;
		this.count = count;
	}

	public TabItem(int type) {
		// A count of -1 lies outside any real count, so a tab made this way can be told apart from
		// one whose count is 0.
		this(type, "", -1);
	}
}
