/*
 * Reads an XML description file: one method pulls a version attribute and caches it in a static
 * field, the other turns each file entry into an XmlFiles bean with type, path and destination
 * path. Parse errors are printed and swallowed, so callers get null or a partial list instead of
 * an exception.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.util.Log;

import com.evretec.smartposapi.systemupdate.util.oem.bean.XmlFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RedFileXMLUtil {
	
	
	private static final String TAG = "RedFileXMLUtil";

	/**
	 * Cache shared by all callers; once set, getOemVersionStr returns it without reading any file,
	 * whatever path is passed.
	 */
	public static String version ;

	public static String getOemVersionStr(String strPath) {
		try {
			if (version==null) {
				File path = new File(strPath);
				if(!path.exists()){
					// A missing file returns null and leaves the cache unset, so a later call
					// tries again.
					return null;
				}
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(path);
				Element element = doc.getDocumentElement();
				NodeList nodeList = element.getChildNodes();
				if(nodeList!= null&& nodeList.getLength()>1){
					// Only child index 1 is examined, and only if it is an element (node type 1);
					// with indentation, index 0 is the text node before the first child element.
					Node node = nodeList.item(1);
					if (node.getNodeType() == 1) {
						NamedNodeMap namedNodeMap = node.getAttributes();
						Node attributeNode = namedNodeMap.getNamedItem("version");
						version= attributeNode.getNodeValue();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("", ""+version);
		return version;
	}

	public List<XmlFiles> getFiles(String redfileStr, Context context) {
		File xmlPath = new File(redfileStr);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		List<XmlFiles> filesList = new ArrayList<XmlFiles>();
		try {
			builder = factory.newDocumentBuilder();
			Document doc = builder.parse(xmlPath);
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName("file");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				XmlFiles xmlFiles = new XmlFiles();
				// Values are paired by position: the temp-th type, path and dest_path elements in
				// the document go with the temp-th file element, so each file entry needs exactly
				// one of each, in order.
				String type = doc.getElementsByTagName("type").item(temp)
						.getFirstChild().getNodeValue();
				Log.i(TAG, "type:" + type);
				String path = doc.getElementsByTagName("path").item(temp)
						.getFirstChild().getNodeValue();
				Log.i(TAG, "path:" + path);
				String destPath = doc.getElementsByTagName("dest_path")
						.item(temp).getFirstChild().getNodeValue();
				Log.i(TAG, "dest_path:" + destPath);

				xmlFiles.setType(type);
				xmlFiles.setPath(path);
				xmlFiles.setDestPath(destPath);
				filesList.add(xmlFiles);
			}
		} catch (Exception e) {
			// An error stops the loop; entries built before it are still returned.
			e.printStackTrace();
		}
		return filesList;

	}
}
