/*
 * Gives loan purposes integer codes 1 to 7 and display labels, used to fill option lists and to
 * decode stored codes back into constants.
 */
package com.lorsavex.oms.enums;

import com.lorsavex.oms.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum BorrowType {
	BORROW_TYPE_HOUSE_PURCHASE(1,"购房"),
	BORROW_TYPE_BUY_CAR(2,"购车"),
	BORROW_TYPE_TRAVEL(3,"旅游"),
	BORROW_TYPE_CAPITAL_TURNOVER(4,"结婚"),
	BORROW_TYPE_LOAN(5,"资金周转"),
	BORROW_TYPE_BORROW(6,"装修"),
	BORROW_TYPE_OTHER(7,"其他");


	private int value;
	private String text;

	private BorrowType(int value, String text){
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
	 * Returns the first constant whose code matches, or null for codes outside 1 to 7.
	 */
	public static BorrowType getType(int value) {
		BorrowType[] list = BorrowType.values();
		if(null != list) {
			for(BorrowType obj : list) {
				if(obj.getValue() == value) {
					return obj;
				}
			}
		}

		return null;
	}

	/**
	 * Builds a new list on each call, so callers may modify it freely.
	 */
	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<>();

		for(BorrowType obj : BorrowType.values()) {
			list.add(new TextValueObj(obj.getText(), obj.getValue()));
		}
		return list;
	}
}
