/*
 * Drives startup from the loaded configuration: initApplication fills MtdpConfig, and every other
 * method reads its attributes. The loading-screen getters supply colors, image and message, while
 * initDesktopContent either opens a configured launcher frame or starts KVM with a stored app
 * archive and the main frame.
 */
package com.qualatec.j2me;

import com.qualatec.j2me.config.MtdpConfig;
import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.kvm.KVM;
import com.qualatec.j2me.ui.UiMainFrame;
import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.frame.Frame;
import com.qualatec.j2me.ui.widget.Desktop;

public class Main extends MainMIDlet {

	public void initDesktopStyles() {
	}

	public void initDesktopContent(Desktop desktop) {
		String cls = MtdpConfig.getAttribute(Constants.APP_LAUNCHER_CLASS);
		boolean isCls = false;
		if (cls != null && cls.trim().length() > 0)
			isCls = true;
		// A null or blank class name counts as absent; any failure to load, create or cast the
		// frame is logged and saved, and then no frame is pushed.
		if(isCls){
			try{
				Object o = Class.forName(cls).newInstance();
				Ui.getFrameHandler().pushFrame((Frame) o);
			}catch(Throwable e){
				Api.error(e.getMessage());
				Api.forceSaveLog();
			}
		}else{
			byte[] buf = Api.readFileFromRMS("/app/MtdpApp.dat");
			if(buf!=null){
				Api.makeZipResource(Constants.ZIP_APP_LIB,buf);
			}
	    	KVM.initKVM("/code/code.bin");
			Ui.getFrameHandler().pushFrame(UiMainFrame.instance);
		}
		
	}
	protected void initApplication(){
		MtdpConfig.initConfig();
	}
    public int getInitializationBackgroundColor(){
    	String s = MtdpConfig.getAttribute("LOADING_BACKGROUND_COLOR");
    	if(s==null)s="";else s=s.trim();
    	int i = 0xFFFFFF;		
    	// Accepts "#RRGGBB" hex or plain decimal, e.g. "#FF0000" gives 0xFF0000 and "255" gives
    	// 255; a malformed value throws NumberFormatException.
    	if(s.length()>0){
    		if(s.startsWith("#")){
    			i = Integer.parseInt(s.substring(1),16);
    		}else{
    			i = Integer.parseInt(s);
    		}
    	}
    	return i;
    }
    public int getInitializationMessageColor(){
    	String s = MtdpConfig.getAttribute("LOADING_MESSAGE_COLOR");
    	if(s==null)s="";else s=s.trim();
    	int i = 0x000000;		
    	if(s.length()>0){
    		if(s.startsWith("#")){
    			i = Integer.parseInt(s.substring(1),16);
    		}else{
    			i = Integer.parseInt(s);
    		}
    	}
    	return i;
    }
    public String getInitializationImageFile(){
    	return MtdpConfig.getAttribute("LOADING_IMAGE");
    }
    public String getInitializationMessage(){
    	// Falls back to "Loading" only when the key is absent; an empty configured value is
    	// returned as is.
    	return MtdpConfig.getAttribute("LOADING_MSG")==null?"Loading":MtdpConfig.getAttribute("LOADING_MSG");
    }
}
