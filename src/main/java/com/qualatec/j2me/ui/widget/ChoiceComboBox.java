/*
 * A popup list of ChoiceItem entries that holds the current selection and places itself next to an
 * anchor box on a Desktop. Items are grandchildren, held under the scroll pane's container. Both
 * add and ChoiceItem.setValue pass each new item to processNewChoiceItemValue, so a value
 * requested before its item exists (kept in wantedValue) is selected once that item arrives. show
 * sizes and positions the pane, focuses the selected item and adds it as a popup; the focus
 * manager closes it on certain keys or on an unconsumed pointer event of type 21, and onRemoved
 * resets the shared state.
 */
package com.qualatec.j2me.ui.widget;

import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.core.focus.FocusManager;
import com.qualatec.j2me.ui.layout.LayoutData;
import com.qualatec.j2me.ui.layout.StaticLayoutData;
import com.qualatec.j2me.ui.support.Metrics;
import com.qualatec.j2me.util.StringTokenizer;

import java.util.Vector;

public class ChoiceComboBox extends ScrollPane{	
	//标志是否显示点击ChoiceCombox出现的list 1表示显示  0不显示
	public static int listShown=0;
	
	private String onChange;
	
	public FocusManager focusManager=null;
	
	private ChoiceItem selectedChoiceItem=null;
	/**
	 * Value asked for by setSelectedValue while no item matched; a matching item added later is
	 * selected through processNewChoiceItemValue.
	 */
	private String wantedValue;
	private final StaticLayoutData layoutData=new StaticLayoutData(null, -1, -1);
	/**
	 * Becomes true only after the first show, and until then setSelectItem never fires onChange.
	 */
	private boolean init=false;
	/**
	 * Vertical space chosen in show, above or below the anchor; getHeight never reports more than
	 * this.
	 */
	int h=0;
	/**
	 * Anchor width passed to show, used as the pane width and the minimum width.
	 */
	int w=0;
	/**
	 * 增加焦点默认在当前上对其他控件屏蔽的类,并处理当combobox为popup时的键盘事件
	 */
	public ChoiceComboBox() {
		super("combobox");
		// Key events of type 10 or 12: key 16 runs the change action and then closes, keys 32, 64
		// and 256 only close, and any other key goes to default handling and then to soft-key
		// handling.
		focusManager=new FocusManager(this,true){
			public boolean processKeyEvent(byte type, int keyCode) {
				switch(type){
				case 10:
				case 12:
					switch(keyCode){
					case 16:
						ChoiceComboBox.this.setSelectItem();
						hideMenuPopup();
						return true;
						
		            case 32:
		            case 64:
		            case 256:
		            	hideMenuPopup();
		            	return true;
		            default :
		            	return super.processKeyEvent(type, keyCode)?true:processSoftKeyEvent(type,keyCode);
					}
				}return super.processKeyEvent(type, keyCode)?true:processSoftKeyEvent(type,keyCode);
			}
			public boolean processPointerEvent(byte type,int x,int y){
		    	 boolean flage = super.processPointerEvent(type,x,y);
		    	 // A type 21 pointer event that default handling left unconsumed closes the popup
		    	 // and is reported as handled.
		    	 if(type==21){
		    		 if(!flage){
		    			 hideMenuPopup();
		    			 flage = true;
		    		 }
		    	 }
		    	 return flage;
		    } 
			
			// Hides through the linked Choice unless that Choice sits directly in a
			// ChoiceComboBox, in which case the root pane removes itself.
			private void hideMenuPopup(){
				ChoiceComboBox comboBox=((ChoiceComboBox)rootWidget);
				//隐藏弹出的列表
				if(ChoiceComboBox.this.getChoice()!=null&&!(ChoiceComboBox.this.getChoice().parent instanceof ChoiceComboBox)){
					ChoiceComboBox.this.getChoice().hideComboBox();
				}else{
					comboBox.hide();
				}
				
			}
		};
	}
	
	public boolean getInitState(){
		return init;
	}
	
	/**
	 * Runs the onChange action only when one is set and the popup has been shown; the result is
	 * always false.
	 */
	public boolean setSelectItem(){
		if(onChange!=null&&init){
			Ui.callActionMethod(Ui.parseMethod(onChange,this));
		}
		return false;
	}
	
	public void setOnChange(String onChange) {
		this.onChange = onChange;
	}
	
	public String getOnChange() {
		return onChange;
	}
	
	
	public boolean setAttribute(String name,String value){
		boolean flage = false;
		if("value".equals(name)){
			this.setSelectedValue(value);
			flage = true;
		}else if("scroll".equals(name)){
			// Only "true" or "false" change the scroll bar, and only when it differs, but the
			// attribute is reported as handled for any value.
			if(value.equals("true")&&!super.isShowScrollBar()){
				super.setShowScrollBar(true);
			}else if(value.equals("false")&&super.isShowScrollBar()){
				super.setShowScrollBar(false);
			}
			flage = true;
		}else if("onchange".equals(name)){
			this.setOnChange(value);
			flage = true;
		} else{
			flage = super.setAttribute(name,value);
		}
		return flage;

	}

	public Object getAttribute(String name) {
		if("value".equals(name)){
			return getSelectedValue();
		}else if("onchange".equals(name)){
			return this.getOnChange();
		}else{
			return super.getAttribute(name);
		}
	}
	
	public String getSelectedValue(){
		if(selectedChoiceItem!=null){
			return selectedChoiceItem.getValue();
		}else{
			return null;
		}
	}
	
	/**
	 * Selects the first grandchild item whose value equals the argument. With no match, or with
	 * null, it clears the selection and remembers the value: setting "b" before any items exist
	 * leaves nothing selected, and adding an item with value "b" later selects it.
	 */
	public void setSelectedValue(String value){
		if(value!=null){      
				Widget widget=this.getChild().getChild();
				while (widget!=null) {
					if(widget instanceof ChoiceItem){
						ChoiceItem choiceItem=(ChoiceItem) widget;
						if(value.equals(choiceItem.getValue())){
							setSelectedChoiceItem(choiceItem);
							return;
						}
					}
					widget=widget.next;
				}
		}
		setSelectedChoiceItem(null);
		wantedValue=value;
	}
	
	public ChoiceItem getSelectedChoiceItem(){
		return selectedChoiceItem;
	}
	
	/**
	 * Rejects an item whose grandparent is a different widget; an item with no parent is accepted.
	 */
	public void setSelectedChoiceItem(ChoiceItem choiceItem){
		if(choiceItem!=null){			
			Widget parent = choiceItem.parent;
			if((parent!=null)&&(parent.parent!=this))
				return;
		}
		
		// wantedValue is dropped only when a previous selection existed, so setSelectedValue's own
		// call with null keeps the pending value.
		if(selectedChoiceItem!=null){
			wantedValue=null;
		}
		
		if(selectedChoiceItem!=choiceItem){
			selectedChoiceItem=choiceItem;
		}
	}

	public Widget add(Widget widget){
	    // Returns this pane rather than the added widget.
	    super.add(widget);
		if (widget instanceof ChoiceItem) {
			processNewChoiceItemValue((ChoiceItem)widget);
		}
		return this;
	}
	
	public void cleanUp(){
		selectedChoiceItem=null;
		wantedValue=null;
		super.cleanUp();
	}
	
	protected void processNewChoiceItemValue(ChoiceItem choiceItem){
		// On a match, the item is selected and the change action runs, which happens only after
		// the first show.
		if((choiceItem!=null)&&(choiceItem.parent.parent==this)&&(wantedValue!=null)&&(wantedValue.equals(choiceItem.getValue()))){
			setSelectedChoiceItem(choiceItem);
			setSelectItem();
		}
	}
	public  FocusManager getFocusManager(){
		return focusManager;
	}
    public LayoutData getLayoutData(){
	    return layoutData;
    }
 	public int getHeight(){
	 	return super.getHeight()>h?h:super.getHeight();
 	}
 	
 	public Metrics getMinSize(){
	 	Metrics cachedMinSize=new Metrics();
	 	cachedMinSize.width = w;
	    return cachedMinSize;
	}
 	
	/**
	 * With clientHeight 320, anchor y=200 and h=20, the space below is 320-200-20=100 and the
	 * space above is 200, so the list opens upward with this.h=200. A list 150 high then goes to
	 * y=50. With anchor y=50 the space below is 250, so the list goes to y=70. With x=100, w=60
	 * and a list width of 90, x becomes 70, which right-aligns the list with the anchor.
	 */
	public void show(Desktop desktop,int x,int y,int w,int h){	
		if(desktop!=null){
			this.w = w;
			listShown=1;
			int clientWidth=desktop.getWidth();
			int clientHeight=desktop.getHeight();
			Metrics size=this.getPreferredSize(clientWidth);
			int menuWidth=size.width;
			int maxHeight;
			if(size.height>clientHeight)
				maxHeight=clientHeight;
			else
				maxHeight=size.height;
			
			this.setWidth(this.w);
			//在combobox.show的时候确定combobox显示的位置，如果在上边，则取y值，否则取desktop高度-y-h的值
			int comboboxHeight=0;
			if(y>(clientHeight-y-h)){
				comboboxHeight=y;
			}else{
				comboboxHeight=clientHeight-y-h;
			}
			
			this.h = comboboxHeight;
			//popup出现的位置的右边要和按钮的右边对齐
			x=x+w-menuWidth;			
			
			if(y>(clientHeight-y-h)){
				if(maxHeight>this.h)
					y=y-this.h;
				else
					y=y-maxHeight;
			}else{
				y=y+h;
			}
			
			// These coordinates are exposed through getLayoutData as the popup's static position.
			this.layoutData.x=x;
			this.layoutData.y=y;
			// The list opens on its selected item (addPopup focuses the first only when none is),
			// so the release of the fire key that opened it selects nothing else.
			focusManager.requestFocus(selectedChoiceItem);
			desktop.addPopup(this);
			// Set after the popup is added, so onChange can fire from the first show onward.
			init=true;
		}
	}
	private Choice choice;
	public void setChoice(Choice choice){
		this.choice=choice;
	}
	public Choice getChoice(){
		
		return choice;
	}

	public void hide(){
		// Only an attached pane hides: nested ChoiceComboBox children hide their Choices first,
		// then remove triggers onRemoved.
		if(parent!=null){
			Widget choiceNested = getChild();
			while(null!=choiceNested){
				if(choiceNested instanceof ChoiceComboBox)
					((ChoiceComboBox)choiceNested).getChoice().hideComboBox();
					
				choiceNested = choiceNested.next;
			}
			this.remove();
		}
	}
	
	protected void onRemoved(Widget parent){
		listShown=0;
		focusManager.reset();
	}
	//通过java层设置choicebox的值列表
	public void setAllValue(String[] newValue){
		// cleanUp clears the selection and wantedValue, so adding the new items selects none of
		// them.
		this.cleanUp();
		Widget widget=this.getChild().getChild();
		Widget tempWid;
		while(widget!=null){
			// The next sibling is read before remove, so the walk survives the item being
			// unlinked.
			tempWid=widget.next;
			if(widget instanceof ChoiceItem)
				widget.remove();
			widget=tempWid;
		}
		if(newValue!=null){
			for(int ix=0;ix<newValue.length;ix++){
				ChoiceItem ci=new ChoiceItem();
				// Each entry is "value,text": the first token becomes the item value and the
				// second its displayed Text.
				StringTokenizer stValue=new StringTokenizer(newValue[ix],",");
				String sValue=stValue.nextToken();
				String sContent=stValue.nextToken();
				ci.setAttribute("value", sValue);
				Text txt=new Text();
				txt.setText(sContent);
				ci.add(txt);
				this.add(ci);
			}
		}
	}
	//获取choicebox中当前值列表
	public Vector getAllValue(String text){
		// Builds "value,text" from each item's first Text child, or from the text argument when
		// there is none. An item with value "1" and Text "One" gives "1,One"; one without Text,
		// given "-", gives "1,-".
		Vector vecList=new Vector(1,1);
		Widget widget=this.getChild().getChild();
		while(widget!=null){
			String[] sValue=new String[2];
			if(widget instanceof ChoiceItem){
				sValue[0]=(String) ((ChoiceItem)widget).getAttribute("value");
				if(widget.getChild()!=null){
					Widget wChild=widget.getChild();
					while(wChild!=null){
						if(wChild instanceof Text){
							break;
						}
						wChild=wChild.next;
					}
					if(wChild!=null&&wChild instanceof Text){
						sValue[1]=((Text)wChild).getText();
					}else{
						sValue[1]=text;
					}
				}else{
					sValue[1]=text;
				}
				vecList.addElement(sValue[0]+","+sValue[1]);
			}
			widget=widget.next;
		}
		return vecList;
	}
}
