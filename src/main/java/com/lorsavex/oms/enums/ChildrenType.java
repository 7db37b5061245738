/*
 * Gives children-status options integer codes 1 to 3 and display labels; getType decodes a stored
 * code and returns null for any other, and getList yields label/code items.
 */
package com.lorsavex.oms.enums;

import com.lorsavex.oms.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum ChildrenType {
	CHILDREN_TYPE_NONE(1,"无"),
	CHILDREN_TYPE_UNDER_AGE(2,"已成年"),
	CHILDREN_TYPE_ADULT(3,"未成年");

	private int value;
	private String text;

	private ChildrenType(int value, String text){
		this.value = value;
		this.text = text;
	}

	public int getValue(){
		return this.value;
	}

	public String getText() {
		return text;
	}

	public static ChildrenType getType(int value) {
		ChildrenType[] list = ChildrenType.values();
		if(null != list) {
			for(ChildrenType obj : list) {
				if(obj.getValue() == value) {
					return obj;
				}
			}
		}

		return null;
	}

	/**
	 * Items follow declaration order, so code 1 is the first entry and code 3 the last.
	 */
	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<>();

		for(ChildrenType obj : ChildrenType.values()) {
			list.add(new TextValueObj(obj.getText(), obj.getValue()));
		}
		return list;
	}
}
