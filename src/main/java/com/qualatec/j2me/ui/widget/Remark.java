/*
 * Shows a popup note beside another widget, the bound widget, and can hide it again after a delay.
 * The note copies the bound widget's display bounds and works out a position beside it from the
 * "align" style (BOTTOM_RIGHT by default) and the "margin" style. It then shifts that position
 * left so the note stays within the desktop width. The isinit flag ties the pieces together:
 * initSizeParam clears it, initPosition sets it, getLayoutData and paintImpl call initPosition
 * while it is false, and the show task checks it. A nonzero waitingTimer makes show and
 * setVisible(true) queue Worker tasks that call setVisible(false) once that many milliseconds have
 * passed.
 */
package com.qualatec.j2me.ui.widget;

import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.core.focus.FocusManager;
import com.qualatec.j2me.ui.layout.BorderLayout;
import com.qualatec.j2me.ui.layout.Layout;
import com.qualatec.j2me.ui.layout.LayoutData;
import com.qualatec.j2me.ui.layout.StaticLayoutData;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.support.Alignment;
import com.qualatec.j2me.ui.support.Insets;
import com.qualatec.j2me.worker.Worker;
import com.qualatec.j2me.worker.WorkerTask;

public class Remark extends PopupBox 
{
	/**
	 * True once initPosition has placed slayoutdata for the current bind bounds; paintImpl paints
	 * nothing while it is false.
	 */
	private boolean isinit;
	private boolean isShow;
    public Widget bindWidget;
	public int bindX;
	public int bindY;
	public int bindW;
	public int bindH;
    private StaticLayoutData slayoutdata;
    /**
     * Delay in milliseconds before the note hides itself; 0 turns off both hide tasks.
     */
    private long waitingTimer=0;
    private WorkerTask showRemarkTask;
    private WorkerTask showRemarkVisibleTask;
    
    /**
     * Base offsets taken at construction; initPosition starts from them each time, so repeated
     * calls do not add up.
     */
    private int bakX;
    private int bakY;
    
    public Remark(Widget bindWidget)
    {    
    	this.setTag("remark");
        this.bindWidget=bindWidget;
        this.initSizeParam();

        slayoutdata=new StaticLayoutData(Alignment.TOP_LEFT);
        bakX=slayoutdata.x;
        bakY=slayoutdata.y;
    }
    
    /**
     * Re-reads the bound widget's bounds and clears both flags, so the next getLayoutData or
     * paintImpl repositions the note; with a null bindWidget nothing changes.
     */
    public void initSizeParam()
    {
    	if(bindWidget!=null){
         bindX = bindWidget.getDisplayX();
         bindY = bindWidget.getDisplayY();
         bindW=bindWidget.getWidth();
         bindH=	bindWidget.getHeight();
         isinit=false;
         isShow=false;
    	}
    }
    
    public Widget getInternalChildInstance(String s)
    {
        return null;
    }

    public MenuItem getFirstMenuItem()
    {
        return null;
    }

    public MenuItem getSecondMenuItem()
    {
        return null;
    }

    public Layout getLayout()
    {
        return BorderLayout.instance;
    }

    protected void doLayout()
    {
        markAsValidate();
        Layout layout = getLayout();
        if(layout != null)
            layout.doLayout(this);
    }
    
    public FocusManager getFocusManager()
    {
        return null;
    }

    public boolean isBarsOnTop()
    {
        return false;
    }

    public Widget getBottomBar()
    {
        return null;
    }
    
    /**
     * Adds the note to the desktop on every call; with a timer set, any pending show task is
     * removed first so only one is queued.
     */
    public void show()
    {
    	Ui.getCanvas().getDesktop().addPopup(this);
    	if(waitingTimer!=0)
    	{
    		if(showRemarkTask!=null)
    		{
    			Worker.instance.removeTask(showRemarkTask);
    			showRemarkTask=null;
    		}
    		
    		showRemarkTask=new WorkerTask(){
    			// The clock starts when the task is created. If the note is not yet positioned,
    			// the first run restarts the clock, calls setVisible(true) and returns true. Once
    			// the note is positioned, a run returns true and hides it when more than
    			// waitingTimer has passed: with 3000, it hides on the first run after 3000 ms.
    			// Until then the run returns false.
    			long showRemarkTimer=System.currentTimeMillis();
				public boolean run() {
					boolean ret=false;
					if(showRemarkTimer==0)
					{
						ret=true;
					}
					else if(!isinit)
					{
						showRemarkTimer=System.currentTimeMillis();
						setVisible(true);
						ret=true;
					}
					else if((System.currentTimeMillis()-showRemarkTimer)>waitingTimer)
					{
						setVisible(false);
						invalidateAppearance();
						ret=true;						
					}
					return ret;
				}};
			Worker.instance.pushTask(showRemarkTask);
    	}
    }
    
    public LayoutData getLayoutData() {
    	// Only positive bind values count; if all are zero or negative, the bounds are re-read and
    	// null is returned, so this pass gives no static placement.
    	if(bindX>0||bindY>0||bindW>0||bindH>0)
    	{
    		if(!isinit)
    			initPosition();
    		return slayoutdata;
    	}
    	else
    	{
    		initSizeParam();
    		return null;
    	}
	}
    
    
    public void initPosition()
	{
	    
	    // BOTTOM_RIGHT, BOTTOM and RIGHT are always placed; other alignments are placed only when
	    // the bound widget has a positive width and height.
	    boolean calLocation=false;
		Alignment align=(Alignment)getStylePropertyValue("align",false);
		if((align.value==Alignment.BOTTOM_RIGHT.value||align.value==Alignment.BOTTOM.value||align.value==Alignment.RIGHT.value))
		{
			calLocation=true;
		}
		else if((bindW>0&&bindH>0))
		{
			calLocation=true;
		}
		
		//location recal
		
		if(calLocation)
		{
			slayoutdata.x=this.bakX;
			slayoutdata.y=this.bakY;
	
			// Example: BOTTOM_RIGHT, base offsets 0, bound widget at (10,20) sized 30x40 gives
			// (40,60); a left margin of 2 then makes x 42.
			if(align.value==Alignment.BOTTOM_RIGHT.value)
			{
				slayoutdata.x+=bindX+bindW;
				slayoutdata.y+=bindY+bindH;
			}
			else if(align.value==Alignment.BOTTOM_LEFT.value)
			{
				// Left-side alignments subtract the note's current width, and top alignments
				// subtract its height.
				slayoutdata.x+=bindX-this.getWidth();
				slayoutdata.y+=bindY+bindH;
			}
			else if(align.value==Alignment.BOTTOM.value)
			{
				slayoutdata.x+=bindX;
				slayoutdata.y+=bindY+bindH;
				if((slayoutdata.x+getWidth())>Ui.getCanvas().getDesktop().getWidth())
				{
					slayoutdata.x-=(slayoutdata.x+getWidth()-Ui.getCanvas().getDesktop().getWidth());
				}
			}
			else if(align.value==Alignment.LEFT.value)
			{
				slayoutdata.x+=bindX-this.getWidth();
				slayoutdata.y+=bindY;
			}
			else if(align.value==Alignment.RIGHT.value)
			{
				slayoutdata.x+=bindX+bindW;
				slayoutdata.y+=bindY;
			}
			else if(align.value==Alignment.TOP.value)
			{
				slayoutdata.x+=bindX;
				slayoutdata.y+=bindY-this.getHeight();
			}
			else if(align.value==Alignment.TOP_LEFT.value)
			{
				slayoutdata.x+=bindX-this.getWidth();
				slayoutdata.y+=bindY-this.getHeight();
			}
			else if(align.value==Alignment.TOP_RIGHT.value)
			{
				slayoutdata.x+=bindX+bindW;
				slayoutdata.y+=bindY-this.getHeight();
			}
			else
			{
				slayoutdata.x+=bindX;
				slayoutdata.y+=bindY;
			}
	
			
			// A left margin pushes the note right and a right margin pulls it back; top and bottom
			// margins work the same way vertically.
			Insets margin=(Insets)getStylePropertyValue("margin",false);
			if(margin!=null)
			{
				slayoutdata.x+=margin.left-margin.right;
				slayoutdata.y+=margin.top-margin.bottom;
			}
			// Any alignment is shifted left by the overflow, as BOTTOM is above, so that paintImpl
			// finds the popup inside the desktop.
			if((slayoutdata.x+getWidth())>Ui.getCanvas().getDesktop().getWidth())
			{
				// Continuing the example: with a desktop 100 wide and a note 70 wide, 42+70
				// overflows by 12, so x becomes 30.
				slayoutdata.x-=(slayoutdata.x+getWidth()-Ui.getCanvas().getDesktop().getWidth());
			}

			this.isinit=true;
			this.invalidate();
		}
	}
    
	protected Object getDefaultStylePropertyValue(String strPropName) {
		if("align".equals(strPropName))
			return Alignment.BOTTOM_RIGHT;
		return super.getDefaultStylePropertyValue(strPropName);
	}

    public void paintImpl(KGraphics g)
    {
    	// If the bind widget has moved or resized, or was not laid out yet when its bounds were
    	// read (the first frame lays the popups out before the screen), re-read its bounds and
    	// reposition instead of painting this frame; initPosition asks for the next one.
    	if(bindX!=bindWidget.getDisplayX()||
    		bindY!=bindWidget.getDisplayY()||
    		bindW!=bindWidget.getWidth()||
    	bindH!=bindWidget.getHeight())
    	{
    		initSizeParam();
    		this.initPosition();
    	}
    	else if(!this.isinit)
    		return;
    	else if((slayoutdata.x+getWidth())>Ui.getCanvas().getDesktop().getWidth())
    	{
    		this.initPosition();
    	}
    	else
    		super.paintImpl(g);
    }
    
    /**
     * Drops the reference to the bound widget before the parent's own removal handling.
     */
    protected void onRemoved(Widget parent)
    {
        bindWidget=null;
        super.onRemoved(parent);
    }

	public boolean isInit() {
		return isinit;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	
	public boolean setAttribute(String attrName, String attrVal) {
		if("waitingtimer".equals(attrName)){
			// The value is in milliseconds; text that is not a number throws NumberFormatException
			// from Long.parseLong.
			setWaitingTimer(Long.parseLong(attrVal));
			return true;
		}
		return super.setAttribute(attrName, attrVal);
	}

	public long getWaitingTimer() {
		return waitingTimer;
	}

	public void setWaitingTimer(long waitingTimer) {
		this.waitingTimer = waitingTimer;
	}
	
	public  Object invoke(String fnName, Object[] params)
	{
		if(fnName == null)
			return null;
		// Handled only with exactly one parameter, which is cast to String; every other call goes
		// to the superclass.
		if("setWaitingTimer".equals(fnName) && params != null && params.length == 1)
		{
			setWaitingTimer(Long.parseLong((String)params[0]));
			return null;
		}
		return super.invoke(fnName, params);
	}
	
	/**
	 * Only a show queues the hide task; hiding queues nothing, and each show replaces the previous
	 * task.
	 */
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if(visible){
			if(waitingTimer!=0)
			{
				if(showRemarkVisibleTask!=null)
				{
					Worker.instance.removeTask(showRemarkVisibleTask);
					showRemarkVisibleTask=null;
				}
				
				showRemarkVisibleTask=new WorkerTask(){
	    			long showRemarkTimer=System.currentTimeMillis();
					public boolean run() {
						// Returns false during a screen transition without checking the clock. The
						// clock still counts from creation, so the note can hide right after the
						// transition ends.
						if(Ui.getCanvas().isTransitionRunning())return false;
						boolean ret=false;
						if(showRemarkTimer==0)
						{
							ret=true;
						}
						else if((System.currentTimeMillis()-showRemarkTimer)>waitingTimer)
						{
							setVisible(false);
							invalidateAppearance();
							ret=true;						
						}
						return ret;
					}};
				Worker.instance.pushTask(showRemarkVisibleTask);
			}
		}
	}
}
