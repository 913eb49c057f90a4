package com.velreren.t.data;

public class SummaryDetailItem {
	public int code;
	public String message;
	public String dataDesc;
}
