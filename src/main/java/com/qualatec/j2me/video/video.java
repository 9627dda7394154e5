package com.qualatec.j2me.video;

import android.os.Message;

import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.widget.UnpaintableWidget;
import com.qualatec.j2me.ui.widget.Widget;

public class video extends UnpaintableWidget
{
	private VideoApi	m_video = null;
	private String		url = null;
  public video() {
        super("video");
  }
  
  
  /**
   * Only "src" is handled here; it stores the URL that onAdded passes to VideoApi.
   */
  public boolean setAttribute(String name, String value) {
      if ("src".equals(name)) {
    	  url = value;
          return true;
      }
      return super.setAttribute(name, value);
  }
 
  /**
   * A pending cancel shows the retry-later prompt instead of downloading. A src without the fsx
   * suffix is rejected by setURL, so start returns false and nothing runs.
   */
  protected void onAdded(Widget parent) {
	    if(Ui.getCanvas().getInitializer().getMIDlet().bCancel == true)
	    {
		    // 5: show the prompt to retry later
		    Message msg = new Message();
			msg.what = MainMIDlet.START_VIDEO_VIEW_PROMPT;
			Ui.getCanvas().getInitializer().getMIDlet().mHandler.sendMessage(msg);	
	    }
	    else
	    {
		    m_video = new VideoApi(Ui.getCanvas().getInitializer().getMIDlet());
		    m_video.setURL(url);
		    m_video.start();
	    }
  }
  
}
