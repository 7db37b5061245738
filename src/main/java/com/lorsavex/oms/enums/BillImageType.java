/*
 * Ties image categories to integer codes, a label and a per-category path that can be changed at
 * runtime.
 */
package com.lorsavex.oms.enums;

import com.lorsavex.oms.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum BillImageType {
	TYPE_REFRIGERATOR(4, "冰箱", ""),
	TYPE_LIVING_ROOM(5, "起居室", ""),
	TYPE_GARDEROBE(6, "衣柜", "");

	private int value;
	private String text;
	private String path;

	private BillImageType(int value, String text, String path){
		this.value = value;
		this.text = text;
		this.path = path;
	}

	public int getValue(){
		return this.value;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Enum constants are single shared instances, so a path set here is seen by every caller for
	 * the rest of the process.
	 */
	public void setPath(String path) {
		this.path = path;
	}


	public String getText() {
		return text;
	}

	public static BillImageType getType(int value) {
		BillImageType[] list = BillImageType.values();
		if(null != list) {
			for(BillImageType obj : list) {
				if(obj.getValue() == value) {
					return obj;
				}
			}
		}

		return null;
	}

	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<>();

		for(BillImageType obj : BillImageType.values()) {
			// Items carry the path, not the label, as their text, so getList reflects whatever
			// setPath last stored.
			list.add(new TextValueObj(obj.getPath(), obj.getValue()));
		}
		return list;
	}
}
