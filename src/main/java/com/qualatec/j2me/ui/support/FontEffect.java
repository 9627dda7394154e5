package com.qualatec.j2me.ui.support;

public class FontEffect {

	private int rgb;

	private String direction;

	private String directionvalue;
	
	/**
	 * Create FontEffect
	 */
	public FontEffect() {
		
	}
	
	/**
	 * Create FontEffect
	 * @param rgb
	 */
	public FontEffect(String rgb) {
		if(rgb.startsWith("#")){
			rgb = rgb.substring(1);
		}
		// Text starting with "(" holds a colour, a direction and its value; any other text is a
		// hex colour alone, with direction null.
		if(!rgb.startsWith("(")){
	    	this.rgb = Integer.parseInt(rgb,16);
		}else{
			// The outer brackets are dropped and the first field's first character is skipped:
			// "(#FF0000,a,b)" gives rgb 0xFF0000, direction "a", directionvalue "b".
			rgb = rgb.substring(1, rgb.length()-1);
	    	this.rgb = Integer.parseInt(rgb.substring(1, rgb.indexOf(",")),16);
	    	rgb = rgb.substring(rgb.indexOf(",")+1, rgb.length());
	    	this.direction = rgb.substring(0, rgb.indexOf(","));
	    	rgb = rgb.substring(rgb.indexOf(",")+1, rgb.length());
	    	this.directionvalue = rgb;
		}
	}
	
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getDirectionvalue() {
		return directionvalue;
	}


	public void setDirectionvalue(String directionvalue) {
		this.directionvalue = directionvalue;
	}

	/**
	 * get color rgb
	 * @return int rgb
	 */
	public int getRGB() {
		return this.rgb;
	}
}
