package com.velreren.t.data;

/**
 * Status part of every reply: code 200 means success.
 */
public class BaseItem {
	public int code;
	public String message;
	public int total;
}
