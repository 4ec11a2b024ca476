/*
 * Tests the card's XML readers against small documents. Folder lists and config go through their
 * SAX handlers, fed from a temporary file by the parse helper. File lists go through
 * DeviceClient.parseFileList as a string. The checks cover counts, field values, a size beyond int
 * range, a missing URL element, entity text split across callbacks, and a truncated reply.
 */
package com.b.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The card's folder list, file list and config, read from files by the handlers that DeviceClient
 * joins to its parser.
 */
public class CardXmlTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the XML as UTF-8 into a new temporary file, which the TemporaryFolder rule deletes
	 * after each test.
	 */
	private File write(String xml) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Uses a namespace-aware SAX reader with the handler as its content handler and closes the
	 * stream even when parsing throws.
	 */
	private static void parse(File file, DefaultHandler handler) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader xr = spf.newSAXParser().getXMLReader();
		xr.setContentHandler(handler);
		try (InputStream in = new FileInputStream(file)) {
			xr.parse(new InputSource(in));
		}
	}

	@Test
	public void folderListGivesEachFolderItsFileCount() throws Exception {
		File file = write("<folders>\n"
				+ "<folder type=\"0\"><name>100CANON</name><fileCount>12</fileCount><path>/DCIM/100CANON</path></folder>\n"
				+ "<folder type=\"0\"><name>101CANON</name><fileCount>3</fileCount><path>/DCIM/101CANON</path></folder>\n"
				+ "</folders>");
		// The handler fills this list as it reads, one entry per folder element, in document
		// order.
		List<FolderEntry> folders = new ArrayList<FolderEntry>();
		parse(file, new FolderListHandler(folders));

		assertEquals(2, folders.size());
		assertEquals(12, folders.get(0).getFileCount());
		assertEquals(3, folders.get(1).getFileCount());
	}

	@Test
	public void fileListGivesNameSizeTimeAndUrls() throws Exception {
		File file = write("<files>\n"
				+ "<photo type=\"0\"><name>IMG_0001.JPG</name><fileSize>2048</fileSize><createTime>1316250000</createTime>"
				+ "<thumbURL>http://card/thumb/IMG_0001.JPG</thumbURL><imgURL>http://card/DCIM/IMG_0001.JPG</imgURL></photo>\n"
				+ "<file type=\"1\"><name>MVI.0002.MOV</name><fileSize>9000000000</fileSize><createTime>1316250010</createTime></file>\n"
				+ "</files>");
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The file list is read from the file back into a string, because parseFileList takes text
		// rather than a file.
		List<FileEntry> files = DeviceClient.getInstance(null).parseFileList(xml);

		assertEquals(2, files.size());
		FileEntry photo = files.get(0);
		assertEquals(0, (int) photo.getType());
		// The extension is lower-cased, and dots before it are dropped.
		assertEquals("IMG_0001.jpg", photo.getName());
		assertEquals(2048L, photo.getSize());
		assertEquals("1316250000", photo.getCreateTime());
		assertEquals("http://card/thumb/IMG_0001.JPG", photo.getThumbUrl());
		assertEquals("http://card/DCIM/IMG_0001.JPG", photo.getImgUrl());
		FileEntry video = files.get(1);
		assertEquals(1, (int) video.getType());
		assertEquals("MVI0002.mov", video.getName());
		// 9000000000 is above Integer.MAX_VALUE (2147483647), so this only passes if the size is
		// kept as a long throughout.
		assertEquals(9000000000L, video.getSize());
		// The video entry has no imgURL element, so its image URL is expected to stay null rather
		// than become empty.
		assertNull(video.getImgUrl());
	}

	@Test
	public void brokenFileListGivesNoList() throws Exception {
		// The second file element is cut off inside fileSize, so the document is not well-formed.
		File file = write("<files><file type=\"0\"><name>A.JPG</name><fileSize>1</fileSize></file>"
				+ "<file type=\"0\"><name>B.JPG</name><fileSize>");
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		List<FileEntry> files = DeviceClient.getInstance(null).parseFileList(xml);

		// A cut reply is a failed listing, as a failed request is, not a shorter list.
		assertNull(files);
	}

	@Test
	public void configGivesWifiAndAdminSettings() throws Exception {
		File file = write("<device><ssid>WIFISD</ssid><password>12345678</password><chanel>6</chanel>"
				+ "<auth>admin</auth><mac>00:11:22:33:44:55</mac><repeater>0</repeater></device>");
		DeviceConfig config = new DeviceConfig();
		parse(file, new ConfigHandler(config));

		assertEquals("WIFISD", config.getSsid());
		assertEquals("12345678", config.getPassword());
		// The text 6 in the chanel element is expected back as the int 6.
		assertEquals(6, config.getChannel());
		assertEquals("admin", config.getAuth());
		assertEquals("00:11:22:33:44:55", config.getMac());
	}

	@Test
	public void configKeepsAPasswordWithAnAmpersandWhole() throws Exception {
		// The parser hands the text before, of and after the entity over in three pieces.
		File file = write("<device><ssid>Card &amp; Co</ssid><password>ab&amp;cd12</password></device>");
		DeviceConfig config = new DeviceConfig();
		parse(file, new ConfigHandler(config));

		// Besides the password, the ssid checks that text with spaces around an entity is joined
		// back into one value.
		assertEquals("Card & Co", config.getSsid());
		assertEquals("ab&cd12", config.getPassword());
	}
}
