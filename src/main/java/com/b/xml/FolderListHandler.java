/*
 * SAX handler that creates a FolderEntry at each folder start tag and adds it to the given list at
 * its end tag. Text of the name, fileCount and path children accumulates across chunks and is
 * reapplied in full after each chunk, while text after an end tag is ignored.
 */
package com.b.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FolderListHandler extends DefaultHandler {
	private List<FolderEntry> folders = null;
	private FolderEntry currentFolder;
	private String currentTag = null;
	private StringBuilder text = new StringBuilder();
	
	public FolderListHandler(List<FolderEntry> folders) {
		this.folders = folders;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		if(currentTag == null) {
			return;
		}
		
		text.append(ch, start, length);
		String val = text.toString();
		if(currentTag.equals("name")) {
			currentFolder.setName(val);
			return;
		}
		
		if(currentTag.equals("fileCount")) {
			// Trimming and skipping empty text keep whitespace from throwing, but non-numeric text
			// still throws NumberFormatException.
			String count = val.trim();
			if(count.length() > 0) {
				currentFolder.setFileCount(Integer.parseInt(count));
			}
			return;
		}
		
		if(currentTag.equals("path")) {
			currentFolder.setPath(val);
			return;
		}
		
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		// Only a folder end tag adds the entry, so children in any order end up in it.
		if(localName.equals("folder")) {
			folders.add(currentFolder);
			currentFolder = null;
		}
		currentTag = null;
	}
	
	@Override
	public void startDocument() {
		if(folders == null) {
			folders = new ArrayList<FolderEntry>();
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		System.out.println(localName + "---" + qName);
		text.setLength(0);
		if(localName.equals("folder")) {
			currentFolder = new FolderEntry();
			// A missing or non-numeric type attribute is swallowed, which leaves the type null.
			try {
				currentFolder.setType(Integer.valueOf(Integer.parseInt(attributes.getValue("type"))));
			} catch(Exception e){};
			
		}
		currentTag = localName; 
	}
	
}
