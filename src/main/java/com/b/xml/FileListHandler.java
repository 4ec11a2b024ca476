/*
 * SAX handler that creates a FileEntry at each photo or file start tag and adds it to the given
 * list at its end tag. Text for name, fileSize, createTime, thumbURL and imgURL goes to the
 * current entry. In pdclient mode, the first three are re-decoded from ISO-8859-1 bytes as UTF-8
 * or GB2312, chosen by the flag DeviceClient passes as pandoraEnabled.
 */
package com.b.xml;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Entries go straight into the caller's list, so entries added before a parse error remain in that
 * list.
 */
public class FileListHandler extends DefaultHandler {
	private List<FileEntry> files = null;
	private FileEntry currentFile;
	private String currentTag = null;
	StringBuffer buffer = new StringBuffer();
	boolean useUtf8 = false;
	DeviceClient client;
	
	public FileListHandler(List<FileEntry> files, DeviceClient client, boolean useUtf8) {
		this.files = files;
		this.client = client;
		this.useUtf8 = useUtf8;
	}
	
	/**
	 * The buffer is cleared before every chunk except inside name, so name text accumulates in the
	 * buffer while the other fields see one chunk at a time and append it to the stored value.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		if(!"name".equals(currentTag)) {
			buffer.delete(0, buffer.length());
		}
		buffer.append(ch, start, length);
		
		// Text outside a tag still lands in the buffer, but the next startElement clears it.
		if(currentTag == null) {
			return;
		}
		
		String val = buffer.toString();
		if(currentTag.equals("name")) {
			
			try {
				// in pdclient mode the text is re-decoded as UTF-8 or GB2312
				if(client.getConnectionMode() == DeviceClient.MODE_PDCLIENT) {
					if(useUtf8) {
						// ISO-8859-1 turns each character back into one byte (characters above
						// U+00FF become '?'), and those bytes are then decoded in the target
						// charset.
						val = new String(buffer.toString().getBytes("ISO-8859-1"), "UTF-8");
					} else {
						val = new String(buffer.toString().getBytes("ISO-8859-1"), "GB2312");
					}
				}
			} catch(UnsupportedEncodingException e) {
				
			}
			// If the charset is unsupported, val keeps the undecoded text.
			currentFile.setName(val);
			
			return;
		}
		
		if(currentTag.equals("fileSize")) {
			try {
				// in pdclient mode the text is re-decoded as UTF-8 or GB2312
				if(client.getConnectionMode() == DeviceClient.MODE_PDCLIENT) {
					if(useUtf8) {
						val = new String(buffer.toString().getBytes("ISO-8859-1"), "UTF-8");
					} else {
						val = new String(buffer.toString().getBytes("ISO-8859-1"), "GB2312");
					}
				}
			} catch(UnsupportedEncodingException e) {
				
			}
			// Chunks "12" then "34" give 12, then Long.parseLong("1234"). Text that is not digits,
			// such as whitespace, throws NumberFormatException, and parseFileList then returns
			// null.
			if(currentFile.getSize() == 0) {
				currentFile.setSize(Long.parseLong(val));
			}else {
				currentFile.setSize(Long.parseLong(currentFile.getSize() + val));
			}
			
			return;
		}
		
		if(currentTag.equals("createTime")) {
			try {
				// in pdclient mode the text is re-decoded as UTF-8 or GB2312
				if(client.getConnectionMode() == DeviceClient.MODE_PDCLIENT) {
					if(useUtf8) {
						val = new String(buffer.toString().getBytes("ISO-8859-1"), "UTF-8");
					} else {
						val = new String(buffer.toString().getBytes("ISO-8859-1"), "GB2312");
					}
				}
			} catch(UnsupportedEncodingException e) {
				
			}
			// A time split over chunks is rebuilt by appending each piece.
			if(currentFile.getCreateTime() == null) {
				currentFile.setCreateTime(val);
			}else {
				currentFile.setCreateTime(currentFile.getCreateTime() + val);
			}
			
			
			return;
		}
		
		// URLs are never re-decoded; their pieces are only appended.
		if(currentTag.equals("thumbURL")) {
			if(currentFile.getThumbUrl() == null) {
				currentFile.setThumbUrl(val);
			}else {
				currentFile.setThumbUrl(currentFile.getThumbUrl() + val);
			}
			return;
		}
		
		if(currentTag.equals("imgURL")) {
			if(currentFile.getImgUrl() == null) {
				currentFile.setImgUrl(val);
			}else {
				currentFile.setImgUrl(currentFile.getImgUrl() + val);
			}
			return;
		}
		
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Any end tag clears currentTag, so text after it is not assigned to a field.
		if(localName.equals("photo") || localName.equals("file")) {
			files.add(currentFile);
			currentFile = null;
		}
		currentTag = null;
		
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public void startDocument() {
		if(files == null) {
			files = new ArrayList<FileEntry>();
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		buffer.delete(0, buffer.length());
		if(localName.equals("photo") || localName.equals("file")) {
			currentFile = new FileEntry();
			// A missing type attribute makes Integer.parseInt(null) throw NumberFormatException,
			// which ends the parse.
			currentFile.setType(Integer.parseInt(attributes.getValue("type")));
			
		}
		currentTag = localName;
		super.startElement(uri, localName, qName, attributes);
	}
	
}
