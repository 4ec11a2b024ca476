/*
 * Copies the text of known child elements of a configuration reply into the DeviceConfig passed to
 * the constructor, which DeviceClient reads once the parse ends. startElement records the
 * element's local name and empties the text buffer. characters appends each chunk and passes the
 * whole text so far to the setter chosen by that name. endElement clears the name, so whitespace
 * between elements reaches no setter.
 */
package com.b.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigHandler extends DefaultHandler {
	private DeviceConfig config;
	private String currentTag = null;
	private StringBuilder text = new StringBuilder();
	
	public ConfigHandler(DeviceConfig config) {
		this.config = config;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		if(currentTag == null) {
			return;
		}
		
		// Chunks accumulate, so a value split over several callbacks is set once per chunk and the
		// last call leaves it whole.
		text.append(ch, start, length);
		String val = text.toString();
		if(currentTag.equals("ssid")) {
			config.setSsid(val);
			return;
		}
		if(currentTag.equals("password")) {
			config.setPassword(val);
			return;
		}
		if(currentTag.equals("auth")) {
			config.setAuth(val);
			return;
		}
		if(currentTag.equals("chanel")) {
			// Integer.valueOf throws NumberFormatException on text that is not a number; the parse
			// then stops and the callers catch it, leaving later fields unset.
			config.setChannel(Integer.valueOf(val));
			return;
		}
		
		if(currentTag.equals("mac")) {
			// Text that is exactly one newline is not stored; control then falls through the
			// remaining checks, none of which match "mac".
			if(!val.equals("\n")) {
				config.setMac(val);
				return;
			}
		}
		
		if(currentTag.equals("repeater")) {
			config.setRepeater(Integer.valueOf(val));
			return;
		}
		
		// Unlike every other tag here, "wanstat" matches in any letter case.
		if(currentTag.equalsIgnoreCase("wanstat")) {
			config.setWanStat(val);
			return;
		}
		
		if(currentTag.equals("repeater_ap1")) {
			config.setRepeaterAp1(val);
			return;
		}
		if(currentTag.equals("repeater_pwd1")) {
			config.setRepeaterPwd1(val);
			return;
		}
		if(currentTag.equals("repeater_ty1")) {
			config.setRepeaterTy1(val);
			return;
		}
		
		if(currentTag.equals("repeater_ap2")) {
			config.setRepeaterAp2(val);
			return;
		}
		if(currentTag.equals("repeater_pwd2")) {
			config.setRepeaterPwd2(val);
			return;
		}
		if(currentTag.equals("repeater_ty2")) {
			config.setRepeaterTy2(val);
			return;
		}
		
		if(currentTag.equals("repeater_ap3")) {
			config.setRepeaterAp3(val);
			return;
		}
		if(currentTag.equals("repeater_pwd3")) {
			config.setRepeaterPwd3(val);
			return;
		}
		if(currentTag.equals("repeater_ty3")) {
			config.setRepeaterTy3(val);
			return;
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		// Without this reset, whitespace after a closing tag would be appended to the field just
		// set and overwrite it.
		currentTag = null;
	}
	
	@Override
	public void startDocument() {
		// Only a handler built with a null config gets a fresh instance here; a config passed in
		// is filled in place.
		if(config == null) {
			config = new DeviceConfig();
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		System.out.println(localName + "---" + qName);
		if(localName.equals("device")) {
			if(config == null) {
				config =new DeviceConfig();
			}
		}
		
		currentTag = localName; 
		// Each element's value starts from an empty buffer, since text is not cleared when an
		// element ends.
		text.setLength(0);
	}
}
