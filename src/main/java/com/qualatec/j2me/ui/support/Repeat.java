/*
 * Holds tile counts along x and y, both zero unless set by the two-argument constructor.
 */
package com.qualatec.j2me.ui.support;

public class Repeat {
	public int repeatX;//x轴的平铺次数
	public int repeatY;//y轴的平铺次数
	
	//构造函数
	public Repeat(){
		
	}
	
	//构造函数
	public Repeat(int repeatX,int repeatY){
		this.repeatX=repeatX;
		this.repeatY=repeatY;
	}
}
