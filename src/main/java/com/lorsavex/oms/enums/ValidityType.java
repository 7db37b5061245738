/*
 * Gives validity periods integer codes equal to their month count, with display labels for
 * pickers.
 */
package com.lorsavex.oms.enums;

import com.lorsavex.oms.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum ValidityType {
	VALIDITY_TYPE_1(1,"1个月"),
	VALIDITY_TYPE_3(3,"3个月"),
	VALIDITY_TYPE_6(6,"6个月"),
	VALIDITY_TYPE_12(12,"12个月"),
	VALIDITY_TYPE_18(18,"18个月"),
	VALIDITY_TYPE_24(24,"24个月");

	private int value;
	private String text;

	private ValidityType(int value, String text){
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
	 * Only 1, 3, 6, 12, 18 and 24 match; an in-between month count such as 2 returns null rather
	 * than the nearest period.
	 */
	public static ValidityType getType(int value) {
		ValidityType[] list = ValidityType.values();
		if(null != list) {
			for(ValidityType obj : list) {
				if(obj.getValue() == value) {
					return obj;
				}
			}
		}

		return null;
	}

	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<>();

		for(ValidityType obj : ValidityType.values()) {
			list.add(new TextValueObj(obj.getText(), obj.getValue()));
		}
		return list;
	}
}
