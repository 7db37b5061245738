/*
 * Gives marital-status options integer codes 1 to 5 and display labels, which feed option lists
 * and decode saved codes.
 */
package com.lorsavex.oms.enums;

import com.lorsavex.oms.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum MarriageType {
	MARRIAGE_TYPE_MARRIAGED(1,"已婚"),
	MARRIAGE_TYPE_UNMARRIAGED(2,"未婚"),
	MARRIAGE_TYPE_DIVORCE(3,"离异"),
	MARRIAGE_TYPE_REMARRIAGE(4,"再婚"),
	MARRIAGE_TYPE_WIDOWED(5,"丧偶");

	private int value;
	private String text;

	private MarriageType(int value, String text){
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
	 * Matches on the code alone; 0, negatives or anything above 5 return null.
	 */
	public static MarriageType getType(int value) {
		MarriageType[] list = MarriageType.values();
		if(null != list) {
			for(MarriageType obj : list) {
				if(obj.getValue() == value) {
					return obj;
				}
			}
		}

		return null;
	}

	/**
	 * Builds a fresh list in declaration order, one label/code item per constant.
	 */
	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<>();

		for(MarriageType obj : MarriageType.values()) {
			list.add(new TextValueObj(obj.getText(), obj.getValue()));
		}
		return list;
	}
}
