/*
 * Gives loan products integer codes 1 to 8 and display labels, used to fill product pickers and to
 * map stored codes back to constants.
 */
package com.lorsavex.oms.enums;

import com.lorsavex.oms.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum ProductType {
	PRODUCT_TYPE_ELITE(1,"英杰贷"),
	PRODUCT_TYPE_WAGE(2,"工薪贷"),
	PRODUCT_TYPE_OWNERS_LOAN(3,"业主贷"),
	PRODUCT_TYPE_BUSINESS(4,"经营贷"),
	PRODUCT_TYPE_POS(5,"POS贷"),
	PRODUCT_TYPE_COMMERCIAL(6,"商贷宝"),
	PRODUCT_TYPE_OFFICIAL(7,"公务贷"),
	PRODUCT_TYPE_SALARY(8,"薪贷宝");

	private int value;
	private String text;

	private ProductType(int value, String text){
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
	 * Scans all eight constants; a code with no match, such as 9, returns null.
	 */
	public static ProductType getType(int value) {
		ProductType[] list = ProductType.values();
		if(null != list) {
			for(ProductType obj : list) {
				if(obj.getValue() == value) {
					return obj;
				}
			}
		}

		return null;
	}

	/**
	 * Each call allocates a new list in declaration order, which here is also code order.
	 */
	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<>();

		for(ProductType obj : ProductType.values()) {
			list.add(new TextValueObj(obj.getText(), obj.getValue()));
		}
		return list;
	}
}
