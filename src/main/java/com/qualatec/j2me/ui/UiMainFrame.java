/*
 * Acts as the startup frame: when added it clears the data set and the log and starts the KVM. Its
 * onMessage acknowledges system actions, swaps itself for a configured launcher frame on "!Main",
 * and passes any other message to the KVM.
 */
package com.qualatec.j2me.ui;

import com.qualatec.j2me.config.MtdpConfig;
import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.kvm.KVM;
import com.qualatec.j2me.log.KLogger;
import com.qualatec.j2me.resource.ImageManager;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.core.UiApi;
import com.qualatec.j2me.ui.frame.Frame;

import java.util.Hashtable;

public class UiMainFrame implements Frame {

	private final static Hashtable systemAction = new Hashtable();
	static {
		systemAction.put("!exit", "");
	}
	public static final UiMainFrame instance = new UiMainFrame(); 
	
	public boolean onMessage(Object identifier, Object[] arguments) {
		boolean result = false;
		try {
			// "!exit" is only acknowledged with true here. A null identifier makes Hashtable
			// throw, and the outer catch turns that into true.
			if(systemAction.containsKey(identifier)){
				result = true;
			}else if("!Main".equals(identifier)){
				String launcherClass = MtdpConfig.getAttribute("APP_LAUNCHER_CLASS");
				if(launcherClass!=null && launcherClass.trim().length()>0){
					try{
						Api.clearZipResource();//清除缓存
						UiApi.removeAllStyles();//样式表
						ImageManager.instance.releaseAll();//图片资源
						
						// The launcher class needs a public no-argument constructor and must
						// implement Frame. It is pushed before this frame removes itself; any
						// failure is logged, the log is saved, and result stays false.
						Object object = Class.forName(launcherClass).newInstance();
						Ui.getFrameHandler().pushFrame((Frame)object);
						onRemoved();
					}catch(Throwable t){
						Api.error(t.getMessage());
						Api.forceSaveLog();
					}
				}
			}else{
				result = KVM.executeVoidMethod(identifier, arguments);
			}
		}catch(Exception ex){
			result = true;
			KLogger.getLogger().printStackTrace(ex);
		}
		return result;
	}
	
	public void onAdded() {
		Api.clearDataSet();
		Api.clearLog();
		KVM.start();
	}

	public void onRemoved(){
		Ui.getFrameHandler().removeFrame(this);
		System.gc();
	}

}
