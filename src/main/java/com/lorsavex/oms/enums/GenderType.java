/*
 * Fixes the two gender choices, each with a numeric value and a display text. getType maps a value
 * back to its constant and getList turns them into TextValueObj rows for TextValueAdapter, in
 * declaration order.
 */
package com.lorsavex.oms.enums;

import com.lorsavex.oms.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum GenderType {
	GENDER_TYPE_MALE(1, "男"),
	GENDER_TYPE_FEMALE(2, "女");

	private int value;
	private String text;

	private GenderType(int value, String text){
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
	 * Linear search over both constants; getType(3) or any value other than 1 or 2 gives null.
	 */
	public static GenderType getType(int value) {
		for(GenderType obj : GenderType.values()) {
			if(obj.getValue() == value) {
				return obj;
			}
		}

		return null;
	}

	/**
	 * A new list on each call, so callers may change it freely; the first row holds value 1.
	 */
	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<>();

		for(GenderType obj : GenderType.values()) {
			list.add(new TextValueObj(obj.getText(), obj.getValue()));
		}
		return list;
	}
}
