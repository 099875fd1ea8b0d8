/*
 * A holder pairing one statistics type with its record strings, set through the constructor or the
 * public fields.
 */
package com.tencent.external.tmassistantbase.jce;

import java.util.ArrayList;

/** Records of one statistics type. */
public class StatItem {
	public int type;
	public ArrayList<String> records;

	public StatItem(int type, ArrayList<String> records) {
		this.type = type;
		this.records = records;
	}
}
