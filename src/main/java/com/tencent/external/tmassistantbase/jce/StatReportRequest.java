package com.tencent.external.tmassistantbase.jce;

import java.util.ArrayList;

/** The statistics items to report. */
public class StatReportRequest {
	public ArrayList<StatItem> data;
}
