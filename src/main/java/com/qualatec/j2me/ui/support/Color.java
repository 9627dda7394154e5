package com.qualatec.j2me.ui.support;

public class Color {

	public static final Color RED = new Color(0xFF0000);//红色
	public static final Color GREEN = new Color(0x00FF00);//绿色
	public static final Color BLUE = new Color(0x0000FF);//蓝色
	
	public static final Color BLACK = new Color(0x000000);//黑色
	public static final Color WHITE = new Color(0xFFFFFF);//白色
	
	private int rgb;
	
	/**
	 * Create Color
	 * @param rgb
	 */
	public Color(int rgb) {
		this.rgb = rgb;
	}
	
	/**
	 * Create Color
	 * @param rgb
	 */
	public Color(String rgb) {
		// A leading "#" is optional and the rest is read as hex, so "#00FF00" gives 0x00FF00;
		// non-hex text throws NumberFormatException.
		this.rgb = Integer.parseInt(rgb.startsWith("#")?rgb.substring(1):rgb,16);
	}
	
	/**
	 * get color rgb
	 * @return int rgb
	 */
	public int getRGB() {
		return this.rgb;
	}
}
