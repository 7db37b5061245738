/*
 * Gives the options for whether family may be informed integer codes 1 to 3 and display labels,
 * used for option lists and for decoding stored codes.
 */
package com.lorsavex.oms.enums;

import com.lorsavex.oms.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum NotifyFamilyType {
	NOTIFY_FAMILY_TYPE_CAN_INFO(1,"可告知"),
	NOTIFY_FAMILY_TYPE_DONT(2,"绝不可告知"),
	NOTIFY_FAMILY_DONT_CARE(3,"无所谓");

	private int value;
	private String text;

	private NotifyFamilyType(int value, String text){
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
	 * Returns null when no constant has the code, such as 4.
	 */
	public static NotifyFamilyType getType(int value) {
		NotifyFamilyType[] list = NotifyFamilyType.values();
		if(null != list) {
			for(NotifyFamilyType obj : list) {
				if(obj.getValue() == value) {
					return obj;
				}
			}
		}

		return null;
	}

	/**
	 * Adds one TextValueObj per constant, with the label as text and the code as value.
	 */
	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<>();

		for(NotifyFamilyType obj : NotifyFamilyType.values()) {
			list.add(new TextValueObj(obj.getText(), obj.getValue()));
		}
		return list;
	}
}
