/*
 * Parses XML from a stream or from a string with a SAX parser whose factory turns off external
 * general and parameter entities. Element collection for the requested tag is delegated to
 * SaxHandler, whose list of string maps is returned. Any setup or parse failure returns null
 * instead of throwing.
 */
package com.selritia.ydt.utils.data.flash;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SaxService
{
	  /**
	   * 创建不加载外部实体的解析器工厂
	   */
	  private static SAXParserFactory newParserFactory()
	  {
	    SAXParserFactory saxfac = SAXParserFactory.newInstance();
	    try
	    {
	      saxfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
	      saxfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    }
	    catch (Exception e)
	    {
	      // 解析器不支持这些特性时保持默认设置
	    }
	    return saxfac;
	  }

	  /**
	   * readXML 解析xml输入流方法
	   *
	   * @param xml
	   *            xml输入流
	   * @param tagname
	   *            获取的标签名
	   * @return 返回一个List,List包含n个HashMap,每个HashMap包含n个key-value
	   */
	  public static List<HashMap<String, String>> readXML(InputStream xml, String tagname)
	  {
	    try
	    {
	      SAXParserFactory saxfac = newParserFactory();
	      SAXParser saxparser = saxfac.newSAXParser();// 创建解析器saxparser
	      SaxHandler saxhander = new SaxHandler(tagname);// 创建DefaultHandler
	      saxparser.parse(xml, saxhander);// 解析XML

	      // The stream is closed here only after a successful parse; the catch path returns null
	      // without closing it.
	      xml.close();
	      return saxhander.getList();
	    }
	    catch (Exception e)
	    {
	      return null;
	    }

	  }

	  /**
	   * readXML 解析xml字符串
	   *
	   * @param xml
	   *            xml字符串
	   * @param tagname
	   *            获取的标签名
	   * @return 返回一个List,List包含n个HashMap,每个HashMap包含n个key-value
	   */
	  public static List<HashMap<String, String>> readXML(String xml, String tagname)
	  {
	    InputStream byteArrayInputStream = null;
	    try
	    {
	      // The string is encoded as UTF-8 before parsing; a null xml throws here and comes back
	      // as null.
	      byteArrayInputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
	      SAXParserFactory saxfac = newParserFactory();
	      SAXParser saxparser = saxfac.newSAXParser();// 创建解析器saxparser
	      SaxHandler saxhander = new SaxHandler(tagname);// 创建DefaultHandler
	      saxparser.parse(byteArrayInputStream, saxhander);// 解析XML

	      byteArrayInputStream.close();
	      return saxhander.getList();
	    }
	    catch (Exception e)
	    {
	      return null;
	    }

	  }
}
