/*
 * Lists upload and review states with integer codes and display labels; getType decodes a stored
 * code and getList builds picker items in declaration order.
 */
package com.lorsavex.oms.enums;

import com.lorsavex.oms.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum BillStatus {
	SENT_FAIL(-1, "等待上传"),
	REVIEWING(0, "上传中"),
	NOT_PASS(1, "审核未通过"),
	SENT_SUCCESS(2, "成功批贷"),
	EXPIRE(3, "审核过期");

	private int value;
	private String text;

	private BillStatus(int value, String text){
		this.value = value;
		this.text = text;
	}

	public int getValue(){
		return this.value;
	}

	public String getText() {
		return text;
	}

	/**
	 * Codes run from -1 to 3; any other code, such as 4, makes this return null, which callers
	 * must handle.
	 */
	public static BillStatus getType(int value) {
		BillStatus[] list = BillStatus.values();
		if(null != list) {
			for(BillStatus obj : list) {
				if(obj.getValue() == value) {
					return obj;
				}
			}
		}

		return null;
	}

	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<>();

		for(BillStatus obj : BillStatus.values()) {
			list.add(new TextValueObj(obj.getText(), obj.getValue()));
		}
		return list;
	}
}
