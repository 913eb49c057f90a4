package com.velreren.t.data.http;

import com.velreren.t.data.BaseItem;

import java.util.List;

/**
 * Pairs a BaseItem with the attention list. Both stay null until assigned.
 */
public class AttentionFeedUserItem {
	public BaseItem base = null;
	/**
	 * Holds com.velreren.t.data.AttentionUserItem, not the same-named class in this package.
	 */
	public List<com.velreren.t.data.AttentionUserItem> listAttention = null;
}
