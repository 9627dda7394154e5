/*
 * Static entry points that let scripted code drive the UI through integer handles. Objects come in
 * as Integer handles resolved by SysApi.getHandleObject, and objects going out are registered with
 * SysApi.mallocHandle. Loaded screens and widgets can be kept in widgetCache by url. Optional
 * loading and error screens set through setSystemScreen are shown by forward around page loads.
 * removeAllStyles empties the cache and forgets both system screens as well as the styles.
 */
package com.qualatec.j2me.ui.core;

import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.core.SysApi;
import com.qualatec.j2me.log.KLogger;
import com.qualatec.j2me.resource.ImageManager;
import com.qualatec.j2me.ui.core.model.DataProvider;
import com.qualatec.j2me.ui.core.model.DefaultDataProvider;
import com.qualatec.j2me.ui.lcdui.KFont;
import com.qualatec.j2me.ui.widget.Desktop;
import com.qualatec.j2me.ui.widget.Menu;
import com.qualatec.j2me.ui.widget.Screen;
import com.qualatec.j2me.ui.widget.Widget;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UiApi {
	/** widget缓存列表 Hashtable<String,Widget> */
	private final static Hashtable widgetCache = new Hashtable();
	private static Screen errorScreen = null;
	private static Screen loadingScreen = null;
	
	

	/** 错误页面 */
	public static final int ERROR_SCREEN = 0x00;
	/** 载入页面 */
	public static final int LOADING_SCREEN = 0x01;

	/**
	 * 创建数据仓库
	 */
	public synchronized static Integer createDataProvider() {
		DataProvider dp = new DefaultDataProvider();
		return SysApi.mallocHandle(dp);
	}

	/**
	 * 删除tml缓存内容
	 */
	public final static synchronized void removeWidget(String url) {
		widgetCache.remove(url);
	}

	/**
	 * 设置系统页面
	 */
	public final static synchronized void setSystemScreen(Integer screen, int screenType) {
		// The screen stays referenced until removeAllStyles. Any screenType other than
		// ERROR_SCREEN or LOADING_SCREEN is ignored.
		Screen s = (Screen) SysApi.getHandleObject(screen);
		if (screenType == ERROR_SCREEN) {
			errorScreen = s;
		}else if(screenType == LOADING_SCREEN){
			loadingScreen = s;
		}
	}
	
	/**
	 * 动态调用
	 */
	public final static synchronized Object invoke(Integer object,String method,Object[] args) {
		Object result = null;
		// A null or blank method name returns null without touching args.
		if(method!=null && method.trim().length()>0){
			if(args!=null){
				for(int i=0;i<args.length;i++){
					// Each Integer argument that resolves to a live handle is replaced in the
					// caller's array by its object, so plain numbers and handles share one value
					// space.
					if(args[i] instanceof Integer && SysApi.getHandleObject((Integer)args[i])!=null){
						args[i] = SysApi.getHandleObject((Integer)args[i]);
					}
				}
			}
			if(object==null){
				// With no target object, only "removeAllStyles" is recognised. It calls
				// Ui.removeAllStyles directly, leaving widgetCache and the system screens
				// untouched.
				if("removeAllStyles".equals(method)){
					Ui.removeAllStyles();
				}
			}else{
				Object o = SysApi.getHandleObject(object);
				if(o instanceof DefaultDataProvider){
					DefaultDataProvider dp = (DefaultDataProvider)o;
					result = dp.invoke(method, args);
				}else if(o instanceof Widget){
					Widget widget = (Widget)o;
					result = widget.invoke(method, args);
				}
				// Results that are not plain values (see nativeType), null included, are returned
				// as a new handle rather than as the object itself.
				if(!nativeType(result)){
					result = SysApi.mallocHandle(result);
				}
			}
		}
		return result;
	}	
	
	private final static boolean nativeType(Object o){
		// Only these types are returned as-is by invoke; anything else, such as a Float or a
		// Widget, gets wrapped in a handle.
		if(o!=null 
				&&	(
						 	o instanceof Integer || o instanceof Long 		|| o instanceof String || o instanceof Vector 
						|| 	o instanceof Hashtable || o instanceof Enumeration || o instanceof Character
						|| 	o instanceof Short || o instanceof Byte || o instanceof Boolean			
						|| 	o instanceof byte[] || o instanceof int[] || o instanceof char[]
					)
			){
			return true;
		}
		return false;
	}

	/**
	 * 跳转到cache页面
	 */
	public final static void forward(String url) {
		forward(url, null);
	}
	
	/**
	 * 加载样式表
	 */
	public final static synchronized void loadCss(String url) {
		Ui.loadCss(url);
	}

	/**
	 * 删除所有样式
	 */
	public final static synchronized void removeAllStyles() {
		widgetCache.clear();
		UiApi.errorScreen = null;
		UiApi.loadingScreen = null;
		Ui.removeAllStyles();
	}

	/**
	 * 跳转到cache页面
	 */
	public final static synchronized void forward(String url, Integer dataProvider) {
		try {
			Integer i = getCacheWidget(url);
			Screen screen = (Screen) SysApi.getHandleObject(i);

			// A cached screen is shown through a temporary handle that is then freed; the cache
			// entry itself stays in place.
			if (screen != null) {
				forward(i);
				SysApi.freeHandle(i);
			} else {
				// On a cache miss, the loading screen (if set) is shown while the page loads, and
				// the loaded screen then replaces it.
				if (loadingScreen != null) {
					Integer screenid = SysApi.mallocHandle(loadingScreen);
					forward(screenid);
					SysApi.freeHandle(screenid);
				}

				Object dp = SysApi.getHandleObject(dataProvider);
				// The data provider handle must resolve to a DataProvider; otherwise the screen
				// loads without one.
				if (dataProvider != null && dp instanceof DataProvider) {
					Ui.loadScreen(url, (DataProvider) dp).setCurrent();
				} else {
					Ui.loadScreen(url, null).setCurrent();
				}
			}
		} catch (Throwable t) {
			// Any failure, including a failed load, shows the error screen if one is set and logs
			// the url.
			if (errorScreen != null) {
				Integer screenid = SysApi.mallocHandle(errorScreen);
				forward(screenid);
				SysApi.freeHandle(screenid);
			}
			Api.error("forward " + url + "error," + t.getMessage());
			KLogger.getLogger().printStackTrace(t);
		} finally {
			// The data provider handle is freed in every case, so callers must not use it after
			// forward.
			SysApi.freeHandle(dataProvider);
		}
	}

	/**
	 * 切换页面
	 */
	public final static synchronized void forward(Integer screen) {
		Object s = SysApi.getHandleObject(screen);
		if (s instanceof Screen) {
			((Screen) s).setCurrent();
		}
	}

	/**
	 * 展现dialog效果
	 */
	public final static synchronized void splashDialog(Integer splash, int time, String actionName) {
		Object s = SysApi.getHandleObject(splash);
		if (s instanceof Widget) {
			Ui.splash(time, (Widget) s, actionName);
		}
	}

	/**
	 * 展现dialog效果
	 */
	public final static synchronized void splashDialog(String url, int time, String actionName) {
		splashDialog(url, time, actionName, null);
	}
	
	public final static synchronized void splashDialog(String url, int time, String actionName,Integer dataProvider) {
		Integer splash = loadWidget(url, dataProvider);
		// The handle only carries the object: it is freed at once, and the object is cast to
		// Widget for Ui.splash.
		Object s = SysApi.getHandleObject(splash);
		SysApi.freeHandle(splash);
		Ui.splash(time, (Widget) s, actionName);
	}

	/**
	 * 展现一个弹出一个提示窗口
	 */
	public final static synchronized void showPopupBox(String url,Integer dataProvider) {
		Object dp = SysApi.getHandleObject(dataProvider);
		// Any object that is not a DataProvider is replaced by null before the popup is shown.
		if (!(dp instanceof DataProvider)) {
			dp = null;
		}
		Ui.showPopupBox(url, (DataProvider) dp);
	}
	
	/**
	 * 展现一个弹出对话框
	 */
	public final static synchronized void showPopupBox(String classid, int timeout,
			Integer widget, String softLabel,String softCommand, String hardLabel, String hardCommand,String onCloseAction) {
		Object o = SysApi.getHandleObject(widget);
		Ui.showPopupBox(classid, timeout, o, softLabel, softCommand, hardLabel,hardCommand, onCloseAction);
	}

	/**
	 * 删除当前页面所有内容
	 */
	public final static synchronized void clearScreen(boolean removeScreen) {
		Desktop desktop = Ui.getCanvas().getDesktop();
		if (desktop.getCurrentScreen() != null) {
			// Images are released before the current screen is cleaned up. System.gc runs even
			// when there is no current screen.
			ImageManager.instance.releaseAll();
			desktop.getCurrentScreen().cleanUp();
			if (removeScreen) {
				desktop.getCurrentScreen().remove();
			}
		}
		System.gc();
	}

	/**
	 * 加载Menu内容
	 */
	public final static synchronized void loadMenu(Integer menu, String url,Integer dataProvider) {
		Object dp = SysApi.getHandleObject(dataProvider);
		Object m = SysApi.getHandleObject(menu);
		// Both handles are cast without checks, so menu must resolve to a Menu and dataProvider to
		// a DataProvider or null.
		Ui.loadMenuContent((Menu) m, url, (DataProvider) dp);
	}

	public final static boolean firstIsLeft() {
		return Ui.firstIsLeft;
	}

	/**
	 * 加载缓存的widget
	 */
	public final static synchronized Integer getCacheWidget(String filename) {
		// Each call allocates a new handle for whatever is cached under filename.
		return SysApi.mallocHandle(widgetCache.get(filename));
	}

	/**
	 * 加载Widget
	 */
	public final static synchronized Integer loadWidget(String url, Integer dataProvider) {
		Object dp = SysApi.getHandleObject(dataProvider);
		if(!(dp instanceof DataProvider)){
			dp = null;
		}
		return SysApi.mallocHandle(Ui.loadWidget(url, (DataProvider) dp));
	}

	public final static synchronized Integer instanceWidget(String xmlContent,Integer dataProvider) {
		Integer handle = null;
		// Null or blank XML returns a null handle without parsing.
		if (xmlContent != null && xmlContent.trim().length() > 0) {
			Widget widget = null;
			ByteArrayInputStream fstream = null;
			try {
				// The string is parsed from its UTF-8 bytes. If parsing fails, the error is
				// logged, widget stays null, and it is still passed to mallocHandle below.
				fstream = new ByteArrayInputStream(xmlContent.getBytes("UTF-8"));
				Object dp = SysApi.getHandleObject(dataProvider);
				if(!(dp instanceof DataProvider)){
					dp = null;
				}
				
				widget = Ui.loadWidget(fstream,(DataProvider) dp);
			} catch (Throwable t) {
				KLogger.getLogger().printStackTrace(t);
			} finally {
				if (fstream != null) {
					try {fstream.close();} catch (Throwable t) {}
				}
			}
			
			handle = SysApi.mallocHandle(widget);
		}
		return handle;
	}

	/**
	 * 缓存Screen内容
	 */
	public final static synchronized void cacheScreen(String url) {
		cacheScreen(url, null);
	}

	/**
	 * 缓存Screen内容
	 */
	public final static synchronized void cacheScreen(String url, Integer dataProvider) {
		// The first load for a url is kept: later calls change nothing, even with a different data
		// provider, and the data provider handle is not freed here.
		if (!widgetCache.containsKey(url)) {
			Object dp = SysApi.getHandleObject(dataProvider);
			Widget widget = null;
			if (dp instanceof DataProvider) {
				widget = Ui.loadScreen(url, (DataProvider) dp);
			} else {
				widget = Ui.loadScreen(url, null);
			}
			widgetCache.put(url, widget);
		}
	}

	/**
	 * 缓存widget内容
	 */
	public final static synchronized void cacheWidget(String url) {
		cacheWidget(url, null);
	}

	/**
	 * 缓存widget内容
	 */
	public final static synchronized void cacheWidget(String url, Integer dataProvider) {
		// Shares one cache with cacheScreen, keyed by url, so a url already cached as a screen is
		// not reloaded as a widget.
		if (!widgetCache.containsKey(url)) {
			Object dp = SysApi.getHandleObject(dataProvider);
			Widget widget = null;
			if (dp instanceof DataProvider) {
				widget = Ui.loadWidget(url, (DataProvider) dp);
			} else {
				widget = Ui.loadWidget(url, null);
			}
			widgetCache.put(url, widget);
		}
	}

	public final static boolean inWidgetCache(String url) {
		return widgetCache.containsKey(url);
	}

	/**
	 * 打开alert窗口
	 */
	public final static synchronized void alert(String message) {
		Ui.alert(message);
	}

	/**
	 * 查找Screen/Widget的handle
	 */
	public final static synchronized Integer findWidget(String widgetId) {
		Desktop desktop = Ui.getCanvas().getDesktop();
		// The lookup covers only the canvas desktop, and the result is always wrapped in a new
		// handle.
		return SysApi.mallocHandle(desktop.getWidget(widgetId));
	}

	/**
	 * 重新绘制widget
	 */
	public final static synchronized void repaint() {
		Ui.getCanvas().repaintNextFrame();
	}
	
	/**
	 * 设置是否使用字库
	 */
	public final static void setUseFontLattice(String src,int fontWidth,int fontHeight,boolean isSetFont){
		// A null src keeps the current lattice and only switches its in-use flag. Nothing happens
		// if no lattice was ever set.
		if(src!=null){
			KFont.setFontLattice(src,fontWidth,fontHeight);
		}
		if(KFont.getFontLattice()!=null){
			KFont.getFontLattice().setInUse(isSetFont);
		}
	}

}
