/*
 * Gson maps the JSON keys ResultState and List onto these fields; when List is absent from the
 * JSON, getList returns null.
 */
package com.selritia.ydt.data.api.response.base;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 接口返回的列表数据：ResultState 为 1 表示成功，List 为数据
 */
public class BaseArrayModel<T> {

	@SerializedName("ResultState")
	private int resultState;

	@SerializedName("List")
	private List<T> list;

	public int getResultState() {
		return resultState;
	}

	public List<T> getList() {
		return list;
	}
}
