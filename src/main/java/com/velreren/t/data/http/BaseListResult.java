/*
 * Generic list response that inherits BaseItem fields and adds a typed item list.
 */
package com.velreren.t.data.http;

import com.velreren.t.data.BaseItem;

import java.util.List;

public class BaseListResult<E> extends BaseItem {
	public List<E> itemList;
}
