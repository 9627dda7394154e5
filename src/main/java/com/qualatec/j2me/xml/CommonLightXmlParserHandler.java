/*
 * Builds a tree of XmlObject nodes from parser callbacks. startDocument creates the root object,
 * which the first startElement fills in. Each later element becomes a child of the object on top
 * of iXmlObjectStack. A parallel stack of element names lets endElement check that end tags match,
 * and character data goes to whichever object is current. startDocument must run before the first
 * startElement, or the root is still null.
 */
package com.qualatec.j2me.xml;

import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.core.XmlObject;

import java.util.Hashtable;
import java.util.Stack;

public class CommonLightXmlParserHandler implements LightXmlParserHandler {
    /**
     * 根XmlObject
     */
    private XmlObject iRootXmlObject;
    /**
     * 当前处理的XmlObject
     */
    private XmlObject iCurXmlObject;
    /**
     * XmlObject 暂存
     */
    private Stack iXmlObjectStack;
    /**
     * 元素栈
     */
    private Stack elementStack;
    /**
     * 私有的初始化变量
     */
    private void initVar() {
        // 初始化变量
        iRootXmlObject = null;
        iCurXmlObject = null;
        iXmlObjectStack = new Stack();
        elementStack = new Stack();
    }

    public CommonLightXmlParserHandler() {
        super();
        initVar();
    }
    /*
      * 删除xml树
      */
    public void DestroyXMLMap() {
        // Only the root reference is cleared; the stacks and the current object are left
        // unchanged.
        iRootXmlObject = null;
    }

    /**
     * 得到xml树
     */
    public XmlObject getXMLMap() {
        return (iRootXmlObject);
    }

    public void startDocument() {
        iRootXmlObject = new XmlObject();
    }

    public void endDocument() {
    }

    public void startElement(String name, Hashtable attributes) {
        // 第一个元素
        if (iXmlObjectStack.size() == 0) {
            iCurXmlObject = iRootXmlObject;
        } else {
            iCurXmlObject =  new XmlObject();
            XmlObject lastPutChildXMLElement =
                    (XmlObject)iXmlObjectStack.lastElement();
            lastPutChildXMLElement.add(iCurXmlObject);
        }
        iCurXmlObject.setElementName(name);
        //添加属性
        iCurXmlObject.setAttribute(attributes);
        // Both stacks are pushed here and popped together in endElement, so their depths stay
        // equal.
        elementStack.push(name);
        //把当前的元素对象压入栈中
        iXmlObjectStack.push(iCurXmlObject);
    }

    public void endElement(String name) {
        String elementName = (String) elementStack.lastElement();
        // 检查堆栈
        if (!elementName.equals(name)) {
            // A mismatch is reported, but both pops below still run.
            Api.error("CommonLightXmlParserHandler error:Stack ERROR!!!");
        }
        elementStack.pop();
        iXmlObjectStack.pop();
        // Text after a child's end tag belongs to the parent again.
        iCurXmlObject = iXmlObjectStack.isEmpty() ? null : (XmlObject) iXmlObjectStack.lastElement();
    }

    public void characters(String charactersArg, boolean isCDATA) {
        iCurXmlObject.setValue(charactersArg);
    }
}
