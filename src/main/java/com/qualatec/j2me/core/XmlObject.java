/*
 * Represents one XML element as a tree node with a name, a text value, an attribute table and an
 * ordered array of children, and resolves slash-separated paths against that tree. Nodes are
 * filled in through the setters and add, which grows the child array by one copy per call.
 * getXmlObject strips a leading slash and matches the first path segment against this node's own
 * name. It then walks down one segment per recursive call, picking the n-th same-named child when
 * a segment carries an index such as item[2].
 */
package com.qualatec.j2me.core;

import java.util.Hashtable;

public class XmlObject {
    private String iElementName = null;
    private String iValue = null;
    private Hashtable iAttributes = null;
    private XmlObject[] iChildList = null;

    public XmlObject() {

    }

    /**
     * 添加元素
     */
    public void add(XmlObject child) {
        // Copies the whole array on every add, so building a node with k children costs O(k²)
        // element copies. Insertion order is kept.
        if (iChildList != null) {
            XmlObject[] temp = new XmlObject[iChildList.length + 1];
            for (int i = 0; i < iChildList.length; i++) {
                temp[i] = iChildList[i];
            }
            temp[temp.length - 1] = child;

            iChildList = temp;
        } else {
            iChildList = new XmlObject[1];
            iChildList[0] = child;
        }
    }

    /**
     *  取节点名称
     */
    public String getElementName() {
        return iElementName;
    }

    /**
     * 设置节点名称
     */
    public void setElementName(String name) {
        iElementName = name;
    }

    /**
     * 取节点值
     */
    public String getValue() {
        return iValue;
    }

    /**
     * 设置节点值
     */
    public void setValue(String value) {
        iValue = value;
    }

    /**
     * 取节点属性
     */
    public String getAttribute(String aAttrName) {
        // Null when no attribute table has been set or the name is absent; stored values are cast
        // to String.
        return iAttributes != null ? (String)iAttributes.get(aAttrName) : null;
    }

    /**
     * 设置节点属性
     */
    public void setAttribute(Hashtable iAtt) {
        // Keeps the given table itself, so later changes to it show through getAttribute.
        iAttributes = iAtt;
    }

    /**
     * 取子节点个数
     */
    public int getSize() {
        return iChildList != null ? iChildList.length : 0;
    }

    /**
     * 取子节点
     */
    public XmlObject getChild(int aIndex) {
        // An index past the end gives null instead of throwing.
        return (iChildList != null && iChildList.length > aIndex) ? iChildList[aIndex] : null;
    }

    /**
     * 解析XPath表达方式
     */
    public XmlObject getXmlObject(String aXPath) {
        return getXmlObject((aXPath.startsWith("/") ? aXPath.substring(1) : aXPath), 0);
    }

    public XmlObject getXmlObject(String aXPath, int i) {
        XmlObject obj = null;

        // The full path is split again at every level, and i selects the segment this node
        // handles.
        String[] names = Api.split(aXPath, "/");
        if (i < names.length) {
            /* 匹配根节点 */
            if (i == 0) {
                // The root segment must match this node's own name. i++ then moves to the first
                // child segment, and a one-segment path returns this node.
                if (getPurePath(names[i++]).equals(getElementName())) {
                    if (names.length == 1) {
                        return this;
                    }
                } else {
                    return null;
                }
            }
            /* 匹配当前节点 */
            int n = getPathIndex(names[i]);
            // n counts down over same-named children, so [2] picks the second match, while a
            // missing index (0) and [1] both pick the first. For example, "root/item[2]/name"
            // descends into the second item and then its first name child.
            for (int j = 0; j < getSize(); j++) {
                if (getPurePath(names[i]).equals(getChild(j).getElementName())) {
                    if (--n <= 0) {
                        obj = getChild(j).getXmlObject(aXPath, i+1);
                        break;
                    }
                }
            }
        } else {
            // All segments are consumed, so this node is the result.
            obj = this;
        }

        return obj;
    }

    /**
     * 取出XPath表达式中的数字
     */
    private int getPathIndex(String node) {
        int n = 0;

        int n1 = node.indexOf('[');
        int n2 = node.lastIndexOf(']');
        if (n1 >= 0 && n2 >= 0) {
            // A non-numeric index such as item[x] throws NumberFormatException.
            String ss = node.substring(n1+1, n2);
            n = Integer.parseInt(ss);
        }

        return n;
    }

    /**
     * 取出XPath路径中去掉下标后的节点名
     */
    private String getPurePath(String node) {
        String ss = null;

        int n1 = node.indexOf('[');
        int n2 = node.lastIndexOf(']');
        // When '[' has no closing bracket after it, the segment is used whole as the name.
        if (n1 >= 0 && n1 <= n2) {
            ss = node.substring(0, n1);
        } else {
            ss = node;
        }

        return ss;
    }
}
