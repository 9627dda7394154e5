/*
 * Tracks one- and two-finger gestures over a bitmap so it can be zoomed and panned.
 * processTouchEvent runs a NONE/DRAG/ZOOM state machine and keeps the zoom factor, zoom centre and
 * accumulated offsets in fields. computeTouchRect turns these into the shared src and dst
 * rectangles, which are handed to the TouchCallback for drawing. A scale of -1 means no zoom is
 * active, and touchReset returns all offsets to that state. The bitmap must be set first, since
 * events are ignored while it is null.
 */
package com.qualatec.j2me.ui.core;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

public class MulitiTouch{
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Minimum raw movement in pixels, on both axes; below it a release or move counts as a tap and
	 * is ignored.
	 */
	private static float MOVE_GAP = 1f;

	private int touchMode = NONE; // 触屏模式
	private PointF start = new PointF();
	/**
	 * (-1,-1) marks that no zoom centre has been fixed yet; the first two-finger press sets it.
	 */
	private PointF mid = new PointF(-1, -1);
	/**
	 * adjTran1 collects the corrections made when the zoom centre moves, so the visible window
	 * does not jump when a new pinch starts.
	 */
	private PointF adjTran1 = new PointF(0, 0); //图像变换偏移V
	private PointF adjTran2 = new PointF(0, 0);
	private float oldDist = 1f; // 两点间距
	private Bitmap touchBitmap = null; // 有效图像范围的图片
	private float scale = -1f; // 缩放大小

	private Rect src = new Rect();
	private Rect dst = new Rect();
	/**
	 * moveDst1 holds the offsets of finished drags in bitmap pixels, which is screen distance
	 * divided by scale; computeTouchRect adds the drag in progress on top of it.
	 */
	private PointF moveDst1 = new PointF(0, 0); // 移动偏移V
	private PointF moveDst2= new PointF(0, 0);
	
	private TouchCallback callback=null;
	
	public void setCallback(TouchCallback callback){
		this.callback=callback;
	}
	
	public void touchReset(){
		touchMode = NONE;
		scale = -1f;
		adjTran1.set(0, 0);
		adjTran2.set(0, 0);
		mid.set(-1, -1);
		moveDst1.set(0, 0);
		moveDst2.set(0, 0);
	}
	
	public void setTouchBitmap(Bitmap srcBitmap){
		this.touchBitmap=srcBitmap;
	}
	
	public Bitmap getTouchBitmap(){
		return this.touchBitmap;
	}
	/**
	 *屏幕是否缩放
	 */
	public boolean isScale(){
		return (this.scale!=-1f);
	}
	
	/**
	 * Only the y coordinate is compared, against the bitmap height; x is not checked.
	 */
	public boolean isInTouchBox(MotionEvent event) {
		if (touchBitmap != null) {
			int y = (int) event.getY();
			if (y <= touchBitmap.getHeight()) {
				return true;
			}
		}
		return false;
	}

	public void processTouchEvent(View v, MotionEvent event) {
		if(touchBitmap!=null && isInTouchBox(event)){
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				start.set(event.getRawX(), event.getRawY());
				touchMode = DRAG;
				break;
			case MotionEvent.ACTION_UP:
				if ((Math.abs(event.getRawX() - start.x) < MOVE_GAP && Math.abs(event.getRawY() - start.y) < MOVE_GAP)) {
					// 移动距离太小
				}else if (touchMode == DRAG) { // 鼠标拖拽模式
					// Drags are stored only while zoomed in (scale above 1), divided by scale: a
					// 100 px finger move at scale 2 shifts the window by 50 bitmap pixels.
					if(scale!=1f && scale!=-1f && scale>=1){
						moveDst1.x += (event.getRawX() - start.x)/scale;
						moveDst1.y += (event.getRawY() - start.y)/scale;
						moveDst2.x += (event.getRawX() - start.x)/scale;
						moveDst2.y += (event.getRawY() - start.y)/scale;
					}
				}
				touchMode = NONE;// 结束触摸屏操作
				break;
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Pinches whose fingers are 10 px or less apart are ignored and do not enter ZOOM.
				oldDist = spacing(event);
				// 两点中心位置
				if (oldDist > 10f){
					if(mid.x==-1 && mid.y==-1){
						midPoint(mid, event);
					}else{
						// 每次缩放都要重新计算
						PointF midTemp = new PointF();
						float oldx=mid.x;
						float oldy=mid.y;
						// 触发缩放时
						if (scale >= 1) {
							midPoint(midTemp, event);
	
							// 判断中点是否超出当前变换下的范围
							if ((midTemp.x < moveDst1.x * scale - (oldx- oldx/ scale))) {
								mid.x = 0;
							} else if ((midTemp.x > (touchBitmap.getWidth()- (oldx - oldx / scale)- moveDst1.x)* scale)) {
								mid.x = touchBitmap.getWidth();
							} else {
								// 直接计算出变换后的中点位置
								midTemp.x -= moveDst1.x;
								mid.x = midTemp.x / scale+ oldx - oldx / scale;
							}
	
							if ((midTemp.y < moveDst1.y * scale- (oldy- oldy/ scale))) {
								mid.y = 0;
							} else if ((midTemp.y > (touchBitmap.getHeight()- (oldy- oldy / scale)- moveDst1.y)* scale)) {
								mid.y = touchBitmap.getHeight();
							} else {
								midTemp.y -= moveDst1.y;
								mid.y = midTemp.y / scale+ oldy - oldy / scale;
							}
							// 记录历史坐标系的相对变换后的中点位置，计算移位中需要。
							adjTran1.set(adjTran1.x + (mid.x - mid.x / scale)- (oldx - oldx / scale),
										 adjTran1.y + (mid.y - mid.y / scale)- (oldy - oldy / scale));
						}
					}
					touchMode = ZOOM;
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						// Zoom grows additively by each distance ratio minus 1: going from 100 px
						// to 120 px gives 1.2, and then going to 150 px adds 0.25, giving 1.45.
						if (scale == -1f) {
							scale = newDist / oldDist;
							oldDist = newDist;
						} else {
							scale += (newDist / oldDist - 1);
							oldDist = newDist;
						}
						// 缩放不能小于1
						if (scale >= 1) {
							computeTouchRect(touchBitmap, scale, mid,adjTran1, adjTran2, moveDst1,moveDst2, new PointF(0,0));
						}else{
							computeTouchRect(touchBitmap, 1, new PointF(0,0),new PointF(0,0),
									new PointF(0,0), new PointF(0,0),new PointF(0,0),new PointF(0,0));
							touchReset();
						}
						if(callback!=null){
							callback.drawTouchBitmap(touchBitmap, src, dst);
						}
					}
				} else if (touchMode == DRAG && scale >= 1) {
					if ((Math.abs(event.getRawX() - start.x) < MOVE_GAP && Math.abs(event.getRawY() - start.y) < MOVE_GAP)
						) {
						// 移动距离差太小
					}else{
						//记录历史偏移
						PointF moveTo=new PointF();
						moveTo.set(event.getRawX() - start.x, event.getRawY() - start.y);
						computeTouchRect(touchBitmap, scale, mid,adjTran1, adjTran2, moveDst1,moveDst2, moveTo);
						if(callback!=null){
							callback.drawTouchBitmap(touchBitmap, src, dst);
						}
					}
				}
				break;
			}
		}
	}

	private void computeTouchRect(Bitmap touchBitmap,float scale, PointF mid,PointF adj1,PointF adj2, PointF movedst1,PointF movedst2, PointF moveTo) {
		if (touchBitmap != null) {
			int dstX = 0;
			int dstY = 0;
			if (scale >= 1) {
				// The window origin keeps mid fixed on screen. With width 400, scale 2 and mid.x
				// 200, tranX is 100, so the 200 px wide source window starts at 100 before the
				// drag, the centre corrections and the stored offsets are subtracted.
				PointF tempMoveTo=new PointF(moveTo.x/scale,moveTo.y/scale);
				float tranX = mid.x - mid.x / scale;
				float tranY = mid.y - mid.y / scale;
				
				int TranslateX = (int) (tranX-tempMoveTo.x-adj1.x-movedst1.x);
				int TranslateY = (int) (tranY-tempMoveTo.y-adj1.y-movedst1.y);
				int srcRight = 0, srcBottom = 0, srcLeft = 0, srcTop = 0;
				if (TranslateX >= 0) {
					if (((int) (touchBitmap.getWidth() / scale) + TranslateX) > touchBitmap.getWidth()) {
						srcRight = touchBitmap.getWidth();
					} else {
						srcRight = TranslateX + (int) (touchBitmap.getWidth() / scale);
					}
					srcLeft = TranslateX;
				} else {
					// 到达左边界
					srcLeft = 0;
					// Past the left edge, the source starts at 0 and the destination is pushed
					// right instead: with width 400, scale 2 and TranslateX -20, src is 0..180 and
					// dst is 40..400.
					dstX = (0 - TranslateX);
					srcRight = TranslateX + (int) (touchBitmap.getWidth() / scale);
				}
				if (TranslateY >= 0) {
					if ((TranslateY + (int) (touchBitmap.getHeight() / scale)) > touchBitmap.getHeight()) {
						srcBottom = touchBitmap.getHeight();
					} else {
						srcBottom = TranslateY + (int) (touchBitmap.getHeight() / scale);
					}
					srcTop = TranslateY;
				} else {
					// 到达上边界
					srcTop = 0;
					dstY = (0 - TranslateY);
					srcBottom = TranslateY + (int) (touchBitmap.getHeight() / scale);
				}
				src.set(srcLeft, srcTop, srcRight, srcBottom);
				// dst is the source extent plus any edge offset, multiplied by scale, so src maps
				// onto dst at exactly the zoom factor.
				dst.set((int) (dstX * scale), (int) (dstY * scale),
						(int) ((srcRight - srcLeft + dstX) * scale),
						(int) ((srcBottom - srcTop + dstY) * scale));
			} else {
				float tranX = mid.x - mid.x * scale;
				float tranY = mid.y - mid.y * scale;
				int TranslateX = (int) (moveTo.x +tranX-adj2.x+movedst2.x);
				int TranslateY = (int) (moveTo.y +tranY-adj2.y+movedst2.y);
				int catX = 0, catY = 0;
				int dstLeft = TranslateX;
				int dstTop = TranslateY;
				int dstRight = 0, dstBottom = 0;
				if ((dstLeft + (int) (touchBitmap.getWidth() * scale)) > touchBitmap.getWidth()) {
					dstRight = touchBitmap.getWidth();
					catX = (int) ((TranslateX+(int) (touchBitmap.getWidth() * scale) - touchBitmap.getWidth()) / scale);
				} else {
					dstRight = dstLeft + (int) (touchBitmap.getWidth() * scale);
				}
				if ((dstTop + (int) (touchBitmap.getHeight() * scale)) > touchBitmap
						.getHeight()) {
					dstBottom = touchBitmap.getHeight();
					catY = (int) ((TranslateY+(int) (touchBitmap.getHeight() * scale)- touchBitmap.getHeight()) / scale);
				} else {
					dstBottom = dstTop
							+ (int) (touchBitmap.getHeight() * scale);
				}
				src.set(0, 0, touchBitmap.getWidth() - catX, touchBitmap.getHeight() - catY);
				dst.set(dstLeft, dstTop, dstRight, dstBottom);
			}
		}
	}

	/**
	 * 两点的距离
	 */
	private float spacing(MotionEvent event) {
		// Only pointers 0 and 1 are used; any further fingers are ignored.
		float x = Math.abs(event.getX(0) - event.getX(1));
		float y = Math.abs(event.getY(0) - event.getY(1));
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 两点的中点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
