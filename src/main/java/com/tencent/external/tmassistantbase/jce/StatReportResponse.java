package com.tencent.external.tmassistantbase.jce;

/** The answer to a report; ret 0 means success. */
public class StatReportResponse {
	public int ret;
}
