/*
 * A list entry widget that turns direction keys into sideways scrolling of its nearest enclosing
 * ScrollPane, focus steps through its own children, or a move of focus to the neighbouring sibling
 * entry. processKeyEvent looks up the scroll pane on the first press or repeat and caches it, then
 * per key either walks focusWidget, shifts xOffset by offSize, or calls turnLine with previous or
 * next. xOffset is kept in step with the pane's offset and copied into the target entry when focus
 * moves. Key states other than press and repeat, and keys other than the four directions, go to
 * ActionWidget.
 */
package com.qualatec.j2me.ui.widget;

import com.qualatec.j2me.ui.layout.InlineLayout;
import com.qualatec.j2me.ui.layout.Layout;
import com.qualatec.j2me.ui.support.Alignment;
import com.qualatec.j2me.util.BooleanUtil;

/**
 * ListItem 列表条目控件
 * 
 */
public class ListItem extends ActionWidget {
    /**
     * One layout instance shared by every ListItem, returned only when the "layout" style key has
     * no other value.
     */
    private static final Layout LIST_ITEM_DEFAULT_LAYOUT = new InlineLayout(true, Alignment.FILL);

    //容器控件
    public ScrollPane scrollPane = null;
    
    //焦点控件
    public Widget focusWidget = null;
    
    //x轴偏移
    private int xOffset = 0;
    
    //偏移尺寸
    private int offSize = 10;
    
    /**
     * Set through the "showanother" attribute; when true, activation enlarges the pane and scrolls
     * so this entry sits at the top.
     */
    private boolean isShowAnother = false;
    
    /**
     * 构造函数
     * @param name
     *            名称
     */
    public ListItem(String name) {
        super(name);
    }
    
    public ListItem() {
        this("listitem");
    }

    protected Object getDefaultStylePropertyValue(String key) {
        if ("layout".equals(key)) {
            return LIST_ITEM_DEFAULT_LAYOUT;
        } else {
            return super.getDefaultStylePropertyValue(key);
        }
    }

    public boolean processActionEvent() {
        if (isShowAnother) {
            ScrollPane sp = getFocusManager().findFirstScrollPaneParent(this);
            // Content height grows by one inner height, e.g. 300 plus 100 gives 400, so even an
            // entry near the end can be scrolled up to the top.
            sp.setContentHeight(sp.getContentHeight()+sp.getContainer().getInnerHeight());
            
            // Adds the y of this entry and of each ancestor up to the container, minus its top
            // inset, e.g. entry y 20 inside a parent at y 50 with inset 5 gives 65.
            int itemY = getY() - sp.container.getInsets().top;
            Widget w = parent;
            while (w != null && w != sp.container) {
                itemY += w.getY();
                w = w.parent;
            }
            sp.setYOffset(itemY);
            sp.updateScrollBarValues();
        }
        return super.processActionEvent();
    }
    
    public boolean setAttribute(String name, String value) {
        boolean processed = false;
        if ("showanother".equals(name)) {
            setShowAnother(BooleanUtil.parseBoolean(value));
            processed = true;
        } else {
            processed = super.setAttribute(name, value);
        }
        return processed;
    }
    
    /**
     * 设置按下后是否继续展开
     * @param isShowAnother
     */
    public void setShowAnother(boolean isShowAnother) {
        this.isShowAnother = isShowAnother;
    }
    
    public boolean processKeyEvent(byte keyState, int keyCode) {
        // 10: 按下, 12: 重复
        if (keyState == 10
                || keyState == 12) {
            // The pane and its step size are fetched once and reused by later key events.
            if (scrollPane == null) {
                scrollPane = getFocusManager().findFirstScrollPaneParent(this);
                if (scrollPane != null)
                    offSize = scrollPane.getOffSize();
            }
            switch (keyCode) {
            case 1: // 上
                if (scrollPane != null) {
                    if (scrollPane.getScroll() != 1) {
                        scrollPane.setForceScroll(false);
                        // A successful move to the previous entry resets focusWidget to the first
                        // child.
                        if (turnLine(previous, 0)) {
                            focusWidget = getChild();
                            return true;
                        }
                    }
                }
                break;
            case 4: // 左
                //判断是否有焦点控件
                if (focusWidget != null) {
                    //判断当前焦点控件是否可聚焦且当前显示坐标在可见范围内
                    if (focusWidget.isFocusable()
                            && focusWidget.getDisplayX() >= 0) {
                        // After focusing the current child, the pointer moves back one so the next
                        // left press targets the child before it.
                        focusWidget.requestFocus();
                        focusWidget = focusWidget.previous;
                        return true;
                    } else if (focusWidget.previous != null
                            && focusWidget.previous.getDisplayX() >= 0) {
                        //焦点控件往前推进
                        focusWidget = focusWidget.previous;
                    }
                } else {
                    //取第一个孩子控件作为焦点控件
                    focusWidget = getChild();
                }
                if (scrollPane != null) {
                    //判断是否横向滚动
                    if (scrollPane.getScroll() != 0) {
                        scrollPane.setForceScroll(true);//强制进行滚动
                        scrollPane.setScrollHDirect(false);
                        // The offset is clamped at 0, e.g. 15 with a step of 10 gives 5, then 0
                        // rather than -5.
                        if (xOffset > 0) {
                            xOffset -= offSize;
                            if (xOffset < 0)
                                xOffset = 0;
                            scrollPane.setXOffset(xOffset);
                        } else {
                            scrollPane.setForceScroll(false);
                            if (previous != null) {
                                if (scrollPane.getContentWidth() > scrollPane
                                        .getInnerWidth()) {
                                    // At the left edge, moves to the previous entry scrolled to
                                    // its far right, e.g. content width 500 minus inner width 200
                                    // gives 300.
                                    turnLine(previous, scrollPane
                                            .getContentWidth()
                                            - scrollPane.getInnerWidth());
                                }
                            } else {
                                // With no previous entry the key is left unhandled.
                                return false;
                            }

                        }
                        scrollPane.updateScrollBarValues();
                        return true;
                    }
                    return super.processKeyEvent(keyState, keyCode);
                }
                break;
            case 8: // 右
                if (focusWidget != null) {
                    if (focusWidget.isFocusable()) {
                        focusWidget.requestFocus();
                        focusWidget = focusWidget.next;
                        return true;
                    } else if (focusWidget.getDisplayX()
                            + focusWidget.getInnerWidth() - offSize < 0) {
                        focusWidget = focusWidget.next;
                    }
                }
                if (scrollPane != null) {
                    // When getScroll() returns 0, right moves straight to the next entry at offset
                    // 0.
                    if (scrollPane.getScroll() == 0) {
                        return turnLine(next, 0);
                    } else {
                        scrollPane.setForceScroll(true);
                        scrollPane.setScrollHDirect(true);
                        if (!scrollPane.isEndLine()) {
                            xOffset += offSize;
                            // After a successful set, xOffset is read back from the pane so both
                            // hold the same value.
                            if (scrollPane.setXOffset(xOffset)) {
                                xOffset = scrollPane.getXOffset();
                                scrollPane.updateScrollBarValues();
                            }
                        } else {
                            // At the end of the line, moves on to the next entry and points
                            // focusWidget at its last child.
                            if (turnLine(next, 0)) {
                                focusWidget = getLastChild();
                            }
                        }
                        return true;
                    }
                }
                break;
            case 2: // 下
                if (scrollPane != null) {
                    if (scrollPane.getScroll() != 1) {
                        scrollPane.setForceScroll(false);
                        if (turnLine(next, 0)) {
                            focusWidget = getLastChild();
                            return true;
                        }
                    }
                    return super.processKeyEvent(keyState, keyCode);
                }
                break;
            default:
                return super.processKeyEvent(keyState, keyCode);
            }
        }

        // Key states other than press and repeat are handled by the superclass.
        return super.processKeyEvent(keyState, keyCode);
    }
    
    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }
    
    /**
     * The first child added becomes the starting focusWidget.
     */
    protected void onChildAdded(Widget child) {
        super.onChildAdded(child);
        if (focusWidget == null) {
            focusWidget = getChild();
        }
    }
    
    /**
     * 更换行
     * @param widget
     * @param xSet
     * @return
     */
    private boolean turnLine(Widget widget, int xSet) {
        // Acts only when the target exists and isVisible() is false: focuses it, applies xSet to
        // this entry, to the target if it is a ListItem, and to the pane, then reports whether it
        // moved.
        boolean turned = false;
        if (widget != null && !widget.isVisible()) {
            widget.requestFocus();
            xOffset = xSet;
            if (widget instanceof ListItem)
                ((ListItem) widget).setXOffset(xOffset);
            scrollPane.setXOffset(xOffset);
            turned = true;
        }
        return turned;
    }
}
