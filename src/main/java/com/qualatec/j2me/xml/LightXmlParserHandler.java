package com.qualatec.j2me.xml;

import java.util.Hashtable;

/**
 * Expected order: startDocument, matched startElement/endElement pairs with characters inside,
 * then endDocument.
 */
public interface LightXmlParserHandler {
    /**
     * 处理Document开始
     */
    public void startDocument();

    /**
     * 处理Document结束
     */
    public void endDocument();

    /**
     * 得到开始元素信息
     * @param name     元素名字
     * @param attributes 属性
     */
    public void startElement(String name, Hashtable attributes);

    /**
     * 得到结束元素信息
     * @param name     元素名字
     */
    public void endElement(String name);

    /**
     * 元素的值
     */
    public void characters(String charactersArg, boolean isCDATA);
}
