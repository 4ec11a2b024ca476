/*
 * SAX handler that pulls an integer data version from a dataversion element. startElement records
 * the current tag and clears the text buffer, and characters collects text and reparses it.
 * endElement clears the tag, so text between elements is ignored.
 */
package com.b.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlVersionParser extends DefaultHandler {
	int dataVersion = 0;

	private String currentTag = null;
	private StringBuilder text = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) {
		if (currentTag != null) {
			text.append(ch, start, length);
			String value = text.toString();

			// Keeps only digits and drops everything else, so "v1.2" becomes 12. Text that arrives
			// in several chunks is read whole.
			if (currentTag.equals("dataversion")) {
				String number = "";
				for (int i = 0; i < value.length(); i++) {
					if (Character.isDigit(value.charAt(i)))
						number += value.charAt(i);
				}
				try {
					// A digit run beyond int range also throws and keeps the previous value;
					// dataVersion stays 0 if no such element is seen.
					dataVersion = Integer.valueOf(number);
				} catch (Exception e) {
					// no digits: keep the previous version
				}
			}
		}

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		this.currentTag = null;
	}

	@Override
	public void startDocument() {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		System.out.println(localName + "---" + qName);
		if (localName.equals("dataversion")) {

		}
		this.currentTag = localName;
		text.setLength(0);
	}
}
