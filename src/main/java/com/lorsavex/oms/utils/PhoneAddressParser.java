/*
 * Pulls one value out of an XML response by stepping through parser events and returning the text
 * of the first element named string, or null when the document has none.
 */
package com.lorsavex.oms.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhoneAddressParser {

	public static String parseResponseXML(String stringXml) throws XmlPullParserException, IOException {
		
		XmlPullParser pullParser = Xml.newPullParser();
		
		pullParser.setInput(new StringReader(stringXml));
		
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String nodeName = pullParser.getName();
				if ("string".equals(nodeName)) {
					// nextText reads only plain text up to the matching end tag, so an element
					// holding child tags makes it throw.
					return pullParser.nextText();
				}
				break;

			default:
				break;
			}
			
			eventType = pullParser.next();
		}
		
		return null;
	}

}
