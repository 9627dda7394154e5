/*
 * Holds a column span and a row span, both zero unless set together.
 */
package com.qualatec.j2me.ui.support;

public class Span {
	public int colspan;//列
	public int rowspan;//行
	
	//构造函数
	public Span(){
		
	}
	
	//构造函数
	public Span(int colspan,int rowspan){
		this.colspan=colspan;
		this.rowspan=rowspan;
	}


}
