/*
 * Holds horizontal and vertical weights, both zero unless set together.
 */
package com.qualatec.j2me.ui.support;

public class Weight {
	public int weightx;//横向权重
	public int weighty;//纵向权重
	
	//构造函数
	public Weight(){
		
	}
	
	//构造函数
	public Weight(int weightx,int weighty){
		this.weightx=weightx;
		this.weighty=weighty;
	}
}
