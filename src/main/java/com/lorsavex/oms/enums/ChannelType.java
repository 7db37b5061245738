/*
 * Gives customer acquisition channels integer codes and display labels, used for option lists and
 * for turning stored codes back into constants.
 */
package com.lorsavex.oms.enums;

import com.lorsavex.oms.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum ChannelType {
	CHANNEL_TYPE_AGENT(1,"中介"),
	CHANNEL_TYPE_RECOMMEND(2,"客户推荐"),
	CHANNEL_TYPE_STRANGER_VISIT(3,"陌生拜访"),
	CHANNEL_TYPE_COMMUNITY_PROMOTE(4,"小区推广"),
	CHANNEL_TYPE_SMS(5,"短信"),
	CHANNEL_TYPE_INTERNET(6,"网络营销"),
	CHANNEL_TYPE_NEWSPAPER(7,"报纸"),
	/**
	 * Declaration order, not code order, decides list order: codes 9 and 10 come before 8, so the
	 * catch-all code 8 is the last picker item.
	 */
	CHANNEL_TYPE_DIRECT_SELLING(9,"直销"),
	CHANNEL_TYPE_PROMOTION(10,"促销活动"),
	CHANNEL_TYPE_OTHER(8,"其他");

	private int value;
	private String text;

	private ChannelType(int value, String text){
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
	 * Unknown codes such as 0 or 11 return null.
	 */
	public static ChannelType getType(int value) {
		ChannelType[] list = ChannelType.values();
		if(null != list) {
			for(ChannelType obj : list) {
				if(obj.getValue() == value) {
					return obj;
				}
			}
		}

		return null;
	}

	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<>();

		for(ChannelType obj : ChannelType.values()) {
			list.add(new TextValueObj(obj.getText(), obj.getValue()));
		}
		return list;
	}
}
