/*
 * Reads an update package's XML descriptor with a pull parser and copies the trimmed text of the
 * name, version and file elements into an UpdateSoftware. The parser keeps only the most recently
 * opened tag name, so nesting is ignored and a matching element counts at any depth. Callers reach
 * it through getInstance, which creates one instance on first use and returns that same instance
 * afterwards.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @name: UpdatePackageXMLParse
 * @description: 升级包内容解析类
 */
public class UpdatePackageXMLParse
{	
	/**
	 * 升级包名称
	 */
	public static final String NODE_NAME_NAME = "name";
	
	/**
	 * 升级包描述
	 */
	public static final String NODE_NAME_DESC = "description";
	
	/**
	 * 升级包版本
	 */
	public static final String NODE_NAME_VERSION = "version";
	
	/**
	 * 升级包文件
	 */
	public static final String NODE_NAME_FILE = "file";


	public static UpdatePackageXMLParse self = null;
	
	/**
	 *  获取实例
	 * @return
	*/
	public static UpdatePackageXMLParse getInstance()
	{
		if (self == null)
		{
			self = new UpdatePackageXMLParse();
		}
		
		return self;
	}
	
	/**
	 *  解析升级包描述文件
	 * @param file
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public UpdateSoftware parseXml(File file) throws IOException, XmlPullParserException
	{
		UpdateSoftware updateSoftware = new UpdateSoftware();
		FileInputStream inputStream = null;
		XmlPullParser parser = null;
		try
		{
			inputStream = new FileInputStream(file);
			parser = XmlPullParserFactory.newInstance().newPullParser();
			// The stream is read with UTF-8 as its encoding.
			parser.setInput(inputStream, "utf-8");
			int eventType = parser.getEventType();
			// END_TAG does not clear this, so text after a closing tag is credited to the element
			// just closed. Whitespace such as the newline after </name> trims to empty and is
			// skipped.
			String currentTag = null;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText().trim();
					if (!TextUtils.isEmpty(currentTag) && !TextUtils.isEmpty(text))
					{
						// The checks are independent and later text wins, so two version elements
						// leave the second one's text.
						if (currentTag.equals(NODE_NAME_NAME))
						{
							updateSoftware.setName(text);
						}
						if (currentTag.equals(NODE_NAME_VERSION))
						{
							updateSoftware.setVersion(text);
						}
						if (currentTag.equals(NODE_NAME_FILE))
						{
							updateSoftware.setFile(text);
						}
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		}
		finally
		{
			// Errors while releasing the parser or closing the stream are only printed, so they
			// never replace the result or an exception already thrown from the try.
			try
			{
				if (parser != null) parser.setInput(null);
				if (inputStream != null) inputStream.close();
			}
			catch (XmlPullParserException | IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// Fields whose element was absent or had only whitespace stay null.
		return updateSoftware;
	}
	
	/**
	 * Because this is an inner, non-static class, each instance is tied to an
	 * UpdatePackageXMLParse instance, which is how parseXml creates it.
	 */
	public class UpdateSoftware
	{
		String name;
		
		String desc;
		
		String version;
		
		String file;

		/**
		 * @return the name
		 */
		public String getName()
		{
			return name;
		}

		/**
		 * @return the desc
		 */
		public String getDesc()
		{
			return desc;
		}

		
		/**
		 * @return the version
		 */
		public String getVersion()
		{
			return version;
		}

		
		/**
		 * @return the file
		 */
		public String getFile()
		{
			return file;
		}

		/**
		 * @param name the name to set
		 */
		public void setName(String name)
		{
			this.name = name;
		}

		/**
		 * @param desc the desc to set
		 */
		public void setDesc(String desc)
		{
			this.desc = desc;
		}

		
		/**
		 * @param version the version to set
		 */
		public void setVersion(String version)
		{
			this.version = version;
		}

		
		/**
		 * @param file the file to set
		 */
		public void setFile(String file)
		{
			this.file = file;
		}
		
	}
}
