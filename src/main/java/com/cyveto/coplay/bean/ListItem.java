/*
 * Generic holder pairing a list of DATA items with type, title and masks strings.
 */
package com.cyveto.coplay.bean;

import java.util.List;

public class ListItem<DATA> {
	private List<DATA> data;
	private String type;
	private String title;
	private String masks;
}
