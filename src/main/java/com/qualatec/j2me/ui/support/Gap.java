/*
 * Holds horizontal and vertical spacing, both zero unless the two-argument constructor sets them.
 */
package com.qualatec.j2me.ui.support;

public class Gap {
	public int horizontalGap;//横向Gap间距
	public int verticalGap;//纵向Gap间距
	
	//构造函数
	public Gap(){
		
	}
	
	//构造函数
	public Gap(int horizontalGap,int verticalGap){
		this.horizontalGap=horizontalGap;
		this.verticalGap=verticalGap;
	}
}
