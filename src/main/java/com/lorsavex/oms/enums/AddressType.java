/*
 * Maps address kinds to integer codes and display labels for selection lists; getType turns a
 * stored code back into a constant and getList builds the picker items.
 */
package com.lorsavex.oms.enums;

import com.lorsavex.oms.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum AddressType {
	ADDRESS_TYPE_RESIDENCE(1, "现居住地"),
	ADDRESS_TYPE_REGISTER(2, "经营地"),
	ADDRESS_TYPE_ESTATES(4, "单位");
	
	private int value;
	private String text;

	private AddressType(int value, String text){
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
	 * Linear scan; the codes are 1, 2 and 4, so getType(3) returns null, as does any other code
	 * not listed.
	 */
	public static AddressType getType(int value) {
		AddressType[] list = AddressType.values();
		if(null != list) {
			for(AddressType obj : list) {
				if(obj.getValue() == value) {
					return obj;
				}
			}
		}

		return null;
	}

	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<>();

		for(AddressType obj : AddressType.values()) {
			list.add(new TextValueObj(obj.getText(), obj.getValue()));
		}
		return list;
	}
}
