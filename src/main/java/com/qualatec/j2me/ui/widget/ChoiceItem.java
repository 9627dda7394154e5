/*
 * A list entry carrying a string value that reports to the ChoiceComboBox above its scroll
 * container. Setting the value lets the box select it as a pending choice, and activating it
 * selects it, runs the box's change action and hides the linked Choice.
 */
package com.qualatec.j2me.ui.widget;

public class ChoiceItem extends ListItem {
	private String value;
	public ChoiceItem(){
		this("choiceitem");
	}
	public  ChoiceItem(String tag) {
		super(tag);
	}

	public boolean setAttribute(String name,String value){
		boolean flage = false;
		if("value".equals(name)){
			this.setValue(value);
			flage = true;
		}else{
			flage = super.setAttribute(name,value);
		}
		return flage;

	}
	
	public Object getAttribute(String name){
		if("value".equals(name)){
			return getValue();
		}
		else{
			return super.getAttribute(name);
		}
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		ChoiceComboBox comboBox=getChoiceComboBox();
		if(comboBox!=null)
			comboBox.processNewChoiceItemValue(this);
	}

	//注意：ChoiceItem为ChoiceComboBox的grandson
	public ChoiceComboBox getChoiceComboBox(){
		// A box is found only when the parent is tagged "scrollpanecontainer"; the grandparent is
		// then cast.
		if(parent!=null&&parent.getTag().equals("scrollpanecontainer"))
			return (ChoiceComboBox)parent.parent;
		return null;
	}

	protected void internalSetSelected(){
		ChoiceComboBox comboBox=getChoiceComboBox();
		if(comboBox!=null)
			comboBox.setSelectedChoiceItem(this);
	}

	
	/**
	 * Key 1, 2 or 16 with event type 11 selects this item; it always returns false, leaving the
	 * event unconsumed.
	 */
	public boolean processKeyEvent(byte type,int keyCode){
		if(
				(keyCode==1||keyCode==2||keyCode==16)
				&&type==11) {
			internalSetSelected();
		}
		return  false;
	}

	public boolean processActionEvent(){
		// The grandparent is read before the base action handling runs.
		Widget tmpParent=parent.parent;
		super.processActionEvent();
		internalSetSelected();
		if(tmpParent!=null && tmpParent instanceof ChoiceComboBox){
			ChoiceComboBox comboBox=((ChoiceComboBox)tmpParent);
			comboBox.setSelectItem();
			comboBox.getChoice().hideComboBox();
		}
		return  true;
	}

}
