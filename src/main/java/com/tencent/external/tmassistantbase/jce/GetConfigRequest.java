package com.tencent.external.tmassistantbase.jce;

import java.util.ArrayList;

/** Asks for the settings of the listed types. */
public class GetConfigRequest {
	public ArrayList<Integer> typeList;
}
