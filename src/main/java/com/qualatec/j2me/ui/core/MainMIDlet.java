/*
 * Hosts the Android activity that runs the app's canvas-based UI and its worker threads, and moves
 * UI changes onto the main thread. Other code posts Messages to mHandler using the int codes
 * declared below. handleMessage then adds or removes overlay layouts in viewGroup (editors, page
 * and brightness seek bars, wait bar), shows dialogs and toasts, and tracks the book widget on the
 * canvas. The lifecycle callbacks call startApp, which builds the UiCanvas and initializes Ui when
 * Ui is not yet initialized; after a pause it only restarts Worker and ThreadPool, which onPause
 * stopped. surfaceChanged picks a skin index from the screen size, loads that skin's font sizes,
 * and initializes the canvas the first time. The static defaultInstance, set in onCreate, is what
 * the handler and static accessors reach the activity through.
 */
package com.qualatec.j2me.ui.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.qualatec.j2me.R;
import com.qualatec.j2me.config.MtdpConfig;
import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.kvm.KVM;
import com.qualatec.j2me.log.KLogger;
import com.qualatec.j2me.network.APNOpera;
import com.qualatec.j2me.ui.customCtrl.InnerEditBox;
import com.qualatec.j2me.ui.customCtrl.VSeekBar;
import com.qualatec.j2me.ui.lcdui.KGraphics;
import com.qualatec.j2me.ui.lcdui.KTextBox;
import com.qualatec.j2me.ui.widget.TextArea;
import com.qualatec.j2me.ui.widget.TextField;
import com.qualatec.j2me.ui.widget.Widget;
import com.qualatec.j2me.worker.ThreadPool;
import com.qualatec.j2me.worker.Worker;
import com.qualatec.j2me.worker.WorkerErrorListener;
import com.qualatec.j2me.worker.WorkerTask;

import java.io.IOException;
import java.util.List;

/**
 * Subclasses must supply initApplication. They may override isFullscreen, hasScreenTitle,
 * createNewConverterInstance, onStarted and onResumed. The activity also serves as the worker
 * error listener and as a SurfaceHolder callback.
 */
public abstract class MainMIDlet extends Activity
  implements UiInitializer, WorkerErrorListener, SurfaceHolder.Callback
{
  /**
   * Menu item ids, also used as each item's order in onCreateOptionsMenu, and matched in
   * onOptionsItemSelected.
   */
  private static final int BOOK_HELP = 3;
  private static final int BOOK_ABOUT = 4;
  /**
   * Brightness mode values; getBrightnessMode returns the manual value (0) when the system setting
   * is missing.
   */
  public static final int SCREEN_BRIGHTNESS_MODE_MANUAL = 0;
  public static final int SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1;
  /**
   * These mirror the values TelephonyManager.getSimState returns; only SIM_STATE_READY (5) is ever
   * compared, in APN_SELECT and startApp.
   */
  public static final int SIM_STATE_UNKNOWN = 0;
  public static final int SIM_STATE_ABSENT = 1;
  public static final int SIM_STATE_PIN_REQUIRED = 2;
  public static final int SIM_STATE_PUK_REQUIRED = 3;
  public static final int SIM_STATE_NETWORK_LOCKED = 4;
  public static final int SIM_STATE_READY = 5;
  /**
   * Values for msg.what on mHandler. Each case expects a particular msg.obj: a Widget for the book
   * notifications, a TextField or TextArea for the editor codes, an Intent for START_VIDEO_VIEW,
   * and a String for APN_TEST_MSG and BOOK_PROMPT.
   */
  public static final int START_EDIT_VIEW = 1;
  public static final int CLOSE_EDIT_VIEW = 2;
  public static final int START_VIDEO_VIEW = 3;
  public static final int START_VIDEO_VIEW_WAIT = 4;
  public static final int START_VIDEO_VIEW_PROMPT = 5;
  public static final int APN_SELECT = 6;
  public static final int APN_PROMPT = 7;
  public static final int APN_TEST_MSG = 8;
  public static final int BOOK_START_NOTIFY = 9;
  public static final int BOOK_EXIT_NOTIFY = 10;
  public static final int DISP_PAGECONTROL_SEEKBAR = 11;
  public static final int DISP_BRIGHTNESS_SEEKBAR = 12;
  public static final int START_WAIT_BAR = 13;
  public static final int STOP_WAIT_BAR = 14;
  public static final int CLEAR_BOOK_SEEK_BAR = 15;
  public static final int BOOK_PROMPT = 16;
  public static final int BOOK_SHOW_LASTPOPBOX = 17;
  public static final int BOOK_SHOW_RESUMEBOOKMARK = 18;
  public static final int INNEREDIT_START = 19;
  public static final int INNEREDIT_CLOSE = 20;
  public static final int INNEREDIT_COMMIT = 21;
  /**
   * Keys into MtdpConfig.textSize; surfaceChanged picks one by skin index, and the value must be
   * in the "small:mid:big" form setKFontSizes parses.
   */
  private static final String TEXTSIZE_QVGA = "TEXTSIZE_QVGA";
  private static final String TEXTSIZE_HVGA = "TEXTSIZE_HVGA";
  private static final String TEXTSIZE_WQVGA400 = "TEXTSIZE_WQVGA400";
  private static final String TEXTSIZE_WQVGA432 = "TEXTSIZE_WQVGA432";
  private static final String TEXTSIZE_WVGA800 = "TEXTSIZE_WVGA800";
  private static final String TEXTSIZE_WVGA854 = "TEXTSIZE_WVGA854";
  /**
   * Set in onCreate to the most recently created activity; the handler, the static getters and the
   * worker shutdown task all go through it.
   */
  private static MainMIDlet defaultInstance = null;
  /**
   * Floor for the brightness slider, so the window brightness never drops below 25/255 ≈ 0.098
   * through it; BRIGHTNESS_MAX is both the slider range and the fallback system brightness.
   */
  private static final int BRIGHTNESS_MIN = 25;
  private static final int BRIGHTNESS_MAX = 255;
  /**
   * Static overlay layouts; null means the overlay is not shown, and every remove path nulls the
   * field so the next show inflates a fresh one.
   */
  private static RelativeLayout pagectrl_layout = null;
  private static RelativeLayout brightness_layout = null;
  private static RelativeLayout waitbar_layout = null;
  /**
   * Holds only the most recently shown ProgressDialog; START_VIDEO_VIEW dismisses whatever dialog
   * is in this field at that moment.
   */
  ProgressDialog m_Dialog;
  /**
   * Set by onPause and cleared by whichever of startApp or onResume runs next, so that the resume
   * work happens once.
   */
  private boolean paused = false;
  /**
   * editbox_layout and edit are non-null exactly while an editor overlay is open; START_EDIT_VIEW
   * and INNEREDIT_START return early while edit is set, so at most one editor exists.
   */
  private RelativeLayout editbox_layout = null;
  private InnerEditBox edit = null;
  /**
   * -1 means the user has not moved the brightness slider yet; otherwise it holds a window
   * brightness between 25/255 and 1.
   */
  private float brightness = -1.0F;
  /**
   * 1-based page chosen on the page seek bar; it is read when the finger lifts.
   */
  private int curSelPage = 0;
  private Toast toast = null;
  /**
   * True while a finger is dragging either seek bar; CLEAR_BOOK_SEEK_BAR does nothing then, so the
   * bar under the finger is not pulled away.
   */
  private boolean seekbarLock = false;
  /**
   * Set to true when the video wait dialog is cancelled; reset to false by START_VIDEO_VIEW_WAIT
   * and START_VIDEO_VIEW.
   */
  public boolean bCancel = false;
  /**
   * Index into mScreenSizeList and mFontSizeList. It starts at 0 (320x480) and keeps its last
   * value when a surface size matches no entry.
   */
  private static int mSkin = 0;

  /**
   * Screen sizes as {width, height} per skin index; surfaceChanged also accepts each size rotated.
   */
  public static int[][] mScreenSizeList = { { 320, 480 }, { 240, 320 }, { 240, 400 }, { 240, 432 }, { 480, 800 }, { 480, 854 } };

  /**
   * Font sizes per skin as {small, mid, big}, used when the configured text size is missing or
   * cannot be parsed.
   */
  public static final int[][] mFontSizeList = { { 18, 22, 25 }, { 14, 16, 18 }, { 14, 16, 18 }, { 14, 16, 18 }, { 25, 30, 35 }, { 25, 30, 35 } };
  /**
   * Created in startApp; most handler cases and the menu callbacks dereference it, so they rely on
   * startApp having run first.
   */
  public UiCanvas canvas = null;
  public FrameLayout viewGroup = null;
  /**
   * The initializer's Handler is replaced in onCreate by the dispatching handler; until then,
   * posted messages are not acted on.
   */
  public android.os.Handler mHandler = new android.os.Handler();
  /**
   * Read only when "cmnet" is chosen, to decide whether Wi-Fi is turned back on.
   */
  private boolean bWIFIStatus = false;
  private long userAPNId = -1L;

  /**
   * The APN name last picked in the APN_SELECT dialog.
   */
  public String userAPN = null;

  /**
   * The id APNOpera.switchAPN returned for the picked APN name.
   */
  public long createAPNId = -1L;
  public KTextBox textBox = null;

  /**
   * Set in startApp: the NETWORK_NAME runtime parameter when the SIM is ready, otherwise "wifi".
   */
  public String NetWorkType = "";

  /**
   * Initial values are skin 0's row; setKFontSizes overwrites all three when the first surface
   * arrives.
   */
  public int kfontSizeBIG = 25;
  public int kfontSizeMID = 22;
  public int kfontSizeSML = 18;

  public static int getSkin()
  {
    return mSkin;
  }

  /**
   * Shared inflater cache: each show path fetches it again before inflating, and the close paths
   * null it.
   */
  private static LayoutInflater inflater = null;

  /**
   * Reads the package of the top activity in the single most recent running task; returns null
   * when no task is reported. It uses defaultInstance, so onCreate must have run.
   */
  public String getAppPackageName()
  {
    String appPackageName = null;
    ActivityManager activityManager = 
      (ActivityManager)defaultInstance.getSystemService("activity");

    List ls = activityManager.getRunningTasks(1);
    if ((ls != null) && (ls.size() > 0)) {
      appPackageName = ((ActivityManager.RunningTaskInfo)ls.get(0)).topActivity.getPackageName();
    }

    return appPackageName;
  }

  /**
   * Returns the system brightness setting (0..255). If the setting is missing, the exception is
   * swallowed and 255 is returned.
   */
  public int getOldBrightness()
  {
    int brightness = BRIGHTNESS_MAX;
    try {
      brightness = Settings.System.getInt(super.getContentResolver(), "screen_brightness");
    }
    catch (Settings.SettingNotFoundException e) {
    }
    return brightness;
  }

  public int getBrightnessMode() {
    int mode = SCREEN_BRIGHTNESS_MODE_MANUAL;
    try {
      mode = 
        Settings.System.getInt(super.getContentResolver(), "screen_brightness_mode");
    } catch (Settings.SettingNotFoundException e) {
    }
    return mode;
  }

  /**
   * Changes only this window's brightness, on the 0..1 scale of
   * WindowManager.LayoutParams.screenBrightness; the system setting is left untouched.
   */
  public void setBrightness(float brightness) {
    WindowManager.LayoutParams lp = super.getWindow().getAttributes();
    lp.screenBrightness = brightness;
    super.getWindow().setAttributes(lp);
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Returns the raw TelephonyManager SIM state, which callers compare with SIM_STATE_READY.
   */
  public int checkSIMCardStatus()
  {
    TelephonyManager tm = (TelephonyManager)getSystemService("phone");
    return tm.getSimState();
  }

  /**
   * Records this activity as defaultInstance, creates the FrameLayout that overlays are added to
   * and removed from, and installs the message handler.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    defaultInstance = this;
    this.viewGroup = new FrameLayout(this);
    // Created here, the handler runs every case on the main thread, so worker code changes views
    // only by posting a message.
    this.mHandler = new Handler() {
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        // The book widget becomes canvas.book. That field decides whether the page seek bar, the
        // menu checks and the help/about items act.
        case BOOK_START_NOTIFY:
          MainMIDlet.this.canvas.book = ((Widget)msg.obj);
          break;
        case BOOK_EXIT_NOTIFY:
          // Besides resetting multi-touch, a leaving book takes all three overlays with it,
          // whichever are shown.
          MainMIDlet.this.canvas.resetMulitiTouch();
          // A book on the next screen has already announced itself: only the leaving one is dropped.
          if (MainMIDlet.this.canvas.book == msg.obj)
            MainMIDlet.this.canvas.book = null;
          if (MainMIDlet.waitbar_layout != null) {
            MainMIDlet.defaultInstance.viewGroup.removeView(MainMIDlet.waitbar_layout);
            MainMIDlet.waitbar_layout = null;
          }
          if (MainMIDlet.pagectrl_layout != null) {
            MainMIDlet.defaultInstance.viewGroup.removeView(MainMIDlet.pagectrl_layout);
            MainMIDlet.pagectrl_layout = null;
          }
          if (MainMIDlet.brightness_layout != null) {
            MainMIDlet.defaultInstance.viewGroup.removeView(MainMIDlet.brightness_layout);
            MainMIDlet.brightness_layout = null;
          }
          break;
        // Any non-null obj shows the prompt; the object itself is not read. setCancelable(false)
        // means the dialog's button is the only way to close it.
        case APN_PROMPT:
          if (msg.obj != null) {
            MainMIDlet.this.m_Dialog = new ProgressDialog(MainMIDlet.this);
            MainMIDlet.this.m_Dialog.setTitle("提示");
            MainMIDlet.this.m_Dialog.setMessage("您还没有指定可用的网络连接点。\n系统无法进行网络通信");
            MainMIDlet.this.m_Dialog.setButton("确定", 
              new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int i) {
                MainMIDlet.this.m_Dialog.dismiss();
              }
            });
            MainMIDlet.this.m_Dialog.setCancelable(false);
            MainMIDlet.this.m_Dialog.show();
          }
          break;
        case APN_SELECT:
          // The APN choice dialog appears only when the SIM is ready; otherwise the message is
          // ignored.
          if (MainMIDlet.this.checkSIMCardStatus() == SIM_STATE_READY) {
            final String[] apnList = { "cmnet", "cmwap" };

            AlertDialog.Builder builder_whichNet = new AlertDialog.Builder(MainMIDlet.this);
            builder_whichNet
              .setTitle("请选择网络连接类型")
              .setItems(apnList, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                APNOpera apnOpera = new APNOpera(MainMIDlet.defaultInstance);
                // switchAPN is called with the picked name, and its returned id is stored. Item 0
                // passes "cmnet" and item 1 passes "cmwap".
                MainMIDlet.this.createAPNId = apnOpera.switchAPN(apnList[which]);
                MainMIDlet.this.userAPN = apnList[which];

                // Picking "cmwap" always turns Wi-Fi off; picking "cmnet" turns it on only when
                // bWIFIStatus is true.
                if (apnList[which].equalsIgnoreCase("cmnet")) {
                  if (MainMIDlet.this.bWIFIStatus) {
                    WifiManager manager = (WifiManager)MainMIDlet.defaultInstance.getSystemService("wifi");
                    manager.setWifiEnabled(true);
                  }
                } else if (apnList[which].equalsIgnoreCase("cmwap")) {
                  WifiManager manager = (WifiManager)MainMIDlet.defaultInstance.getSystemService("wifi");
                  manager.setWifiEnabled(false);
                }

                dialog.dismiss();
              }
            })
              .setCancelable(false)
              .show();
          }

          break;
        // OK sets the "isActive" variable to "false" through Api before closing, the same as the
        // cancel button on the wait dialog.
        case START_VIDEO_VIEW_PROMPT:
          MainMIDlet.this.m_Dialog = new ProgressDialog(MainMIDlet.this);
          MainMIDlet.this.m_Dialog.setTitle("提示");
          MainMIDlet.this.m_Dialog.setMessage("网络阻塞中，请稍后再重试");
          MainMIDlet.this.m_Dialog.setButton("确定", 
            new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int i) {
              Api.setVar("isActive", "false");
              MainMIDlet.this.m_Dialog.dismiss();
            }
          });
          MainMIDlet.this.m_Dialog.setCancelable(false);
          MainMIDlet.this.m_Dialog.show();

          break;
        // The wait dialog stays in m_Dialog until START_VIDEO_VIEW dismisses it or the user
        // presses cancel. Cancel sets bCancel and sets "isActive" to "false".
        case START_VIDEO_VIEW_WAIT:
          MainMIDlet.this.bCancel = false;
          MainMIDlet.this.m_Dialog = new ProgressDialog(MainMIDlet.this);
          MainMIDlet.this.m_Dialog.setTitle("请等待...");
          MainMIDlet.this.m_Dialog.setMessage("视频启动中...");
          MainMIDlet.this.m_Dialog.setButton("取消", 
            new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int i) {
              MainMIDlet.this.bCancel = true;

              Api.setVar("isActive", "false");
              MainMIDlet.this.m_Dialog.dismiss();
            }
          });
          MainMIDlet.this.m_Dialog.setCancelable(false);
          MainMIDlet.this.m_Dialog.show();

          break;
        case START_VIDEO_VIEW:
          MainMIDlet.this.bCancel = false;
          if (msg.obj != null) {
            Intent myIntent = (Intent)msg.obj;
            ActivityManager am = 
              (ActivityManager)defaultInstance.getSystemService("activity");
            List ls = am.getRunningTasks(1);
            // The player intent is started, and the wait dialog closed, only when the top
            // activity's class name starts with this app's package prefix; otherwise the message
            // changes nothing but bCancel.
            if ((ls != null) && (ls.size() > 0) && 
              (((ActivityManager.RunningTaskInfo)ls.get(0)).topActivity.getClassName()
              .startsWith("com.qualatec.j2me"))) {
              defaultInstance.startActivity(myIntent);
              MainMIDlet.this.m_Dialog.dismiss();
            }
          } else {
            // No intent: the download started no player, so its wait dialog closes.
            MainMIDlet.this.m_Dialog.dismiss();
          }

          break;
        // Shows the String in obj as a long toast; a null obj is ignored.
        case APN_TEST_MSG:
          if (msg.obj != null) {
            String msgStr = (String)msg.obj;
            Toast.makeText(MainMIDlet.defaultInstance, msgStr, Toast.LENGTH_LONG).show();
          }
          break;
        // Closes the full-screen editor opened by START_EDIT_VIEW and re-enables the canvas it
        // disabled. The message needs a non-null obj, and only a TextField obj gets focus handed
        // back.
        case CLOSE_EDIT_VIEW:
          if (msg.obj != null) {
            if (MainMIDlet.this.editbox_layout != null) {
              MainMIDlet.this.canvas.setEnabled(true);
              MainMIDlet.defaultInstance.viewGroup.removeView(MainMIDlet.this.editbox_layout);
              MainMIDlet.this.editbox_layout = null;
              MainMIDlet.inflater = null;
              MainMIDlet.this.edit = null;
              if ((msg.obj != null) && ((msg.obj instanceof TextField))) {
                TextField textfield = (TextField)msg.obj;
                textfield.setEnabled(true);
                textfield.setFocused(true);
                textfield.giveFocusToNearestWidget();
              }
            }
            MainMIDlet.this.canvas.requestFocus();
          }
          break;
        case START_EDIT_VIEW:
        {
          // return leaves handleMessage just as break would, since nothing follows the switch; a
          // null obj or an already open editor makes the message a no-op.
          if ((msg.obj == null) || (MainMIDlet.this.edit != null))
          {
            return;
          }
          String dspText = "";
          int inputType = 0;
          View.OnKeyListener listener = null;
          boolean isMutiLines = false;
          // For a TextField, any line count other than 1 means multi-line input. For a TextArea,
          // isMutiLines stays false, and only its constraints shape the input type.
          if ((msg.obj instanceof TextField)) {
            TextField tf = (TextField)msg.obj;
            int mutiLines = tf.getMutiLines();
            if (mutiLines == 1)
              isMutiLines = false;
            else
              isMutiLines = true;
            if (tf.text == null)
              dspText = "";
            else {
              dspText = tf.text;
            }
            inputType = KTextBox.getEditType(tf.constraints, isMutiLines);
            listener = tf;
          } else if ((msg.obj instanceof TextArea)) {
            TextArea ta = (TextArea)msg.obj;
            if (ta.text == null)
              dspText = "";
            else {
              dspText = ta.text;
            }
            inputType = KTextBox.getEditType(ta.constraints, isMutiLines);
            listener = ta;
          }

          // The editboxfull layout is added last to viewGroup, so it is drawn over the canvas.
          MainMIDlet.inflater = (LayoutInflater)MainMIDlet.defaultInstance.getSystemService("layout_inflater");
          MainMIDlet.this.editbox_layout = ((RelativeLayout)MainMIDlet.inflater.inflate(R.layout.editboxfull, null));

          MainMIDlet.defaultInstance.viewGroup.addView(MainMIDlet.this.editbox_layout);

          MainMIDlet.this.edit = ((InnerEditBox)MainMIDlet.this.editbox_layout.findViewById(R.id.editfull));

          // obj must be a TextField or a TextArea: any other type reaches the TextArea cast.
          if ((msg.obj instanceof TextField))
            MainMIDlet.this.edit.textfield = ((TextField)msg.obj);
          else {
            MainMIDlet.this.edit.textarea = ((TextArea)msg.obj);
          }

          MainMIDlet.this.edit.setText(dspText);
          MainMIDlet.this.edit.setInputType(inputType);
          MainMIDlet.this.edit.setTextColor(Color.BLACK);

          if (listener != null)
          {
            // Key events in the editor go to the widget, which implements View.OnKeyListener.
            MainMIDlet.this.edit.setOnKeyListener(listener);
          }

          MainMIDlet.this.edit.requestFocus();

          // The canvas ignores input while this editor is open; only CLOSE_EDIT_VIEW enables it
          // again.
          MainMIDlet.this.canvas.setEnabled(false);
          break;
        }
        // Opens a small editor in place over a TextField, keeping the canvas enabled; any other
        // obj type, a null obj or an already open editor makes the message a no-op.
        case INNEREDIT_START:
        {
          if ((msg.obj == null) || (MainMIDlet.this.edit != null) || (!(msg.obj instanceof TextField)))
          {
            return;
          }
          TextField textfield = (TextField)msg.obj;
          int mutiLines = textfield.getMutiLines();
          boolean isMutiLines;
          if (mutiLines == 1)
            isMutiLines = false;
          else {
            isMutiLines = true;
          }
          MainMIDlet.inflater = (LayoutInflater)MainMIDlet.defaultInstance.getSystemService("layout_inflater");
          MainMIDlet.this.editbox_layout = ((RelativeLayout)MainMIDlet.inflater.inflate(R.layout.editbox, null));

          MainMIDlet.defaultInstance.viewGroup.addView(MainMIDlet.this.editbox_layout);

          MainMIDlet.this.edit = ((InnerEditBox)MainMIDlet.this.editbox_layout.findViewById(R.id.edit));
          MainMIDlet.this.edit.textfield = textfield;
          RelativeLayout.LayoutParams editlayoutparam = (RelativeLayout.LayoutParams)MainMIDlet.this.edit.getLayoutParams();

          // The editor's margins come from the field's display coordinates: a field shown at (10,
          // 120) that is 200 wide gets leftMargin 10, topMargin 120 and width 200.
          editlayoutparam.leftMargin = textfield.getDisplayX();
          editlayoutparam.topMargin = textfield.getDisplayY();
          editlayoutparam.width = textfield.getWidth();
          MainMIDlet.this.edit.setLayoutParams(editlayoutparam);

          MainMIDlet.this.edit.setText(textfield.text == null ? "" : textfield.text);
          MainMIDlet.this.edit.setInputType(KTextBox.getEditType(textfield.constraints, isMutiLines));
          // Both the shown and the maximum line counts equal the field's line count, so the editor
          // keeps the field's height in lines.
          MainMIDlet.this.edit.setLines(mutiLines);
          MainMIDlet.this.edit.setMaxLines(mutiLines);

          MainMIDlet.this.edit.setTextColor(Color.BLACK);
          MainMIDlet.this.edit.setGravity(Gravity.TOP);
          MainMIDlet.this.edit.setOnKeyListener(textfield);

          MainMIDlet.this.edit.requestFocus();

          InputMethodManager imm = (InputMethodManager)MainMIDlet.this.getSystemService("input_method");
          // SHOW_FORCED opens the soft keyboard even when no hardware keyboard event asked for it.
          imm.showSoftInput(MainMIDlet.this.edit, InputMethodManager.SHOW_FORCED);
          break;
        }
        // Removes whichever editor layout is open. Unlike CLOSE_EDIT_VIEW, it does not re-enable
        // the canvas and does not need an obj; a TextField obj gets focus back.
        case INNEREDIT_CLOSE:
          if (MainMIDlet.this.editbox_layout != null) {
            MainMIDlet.defaultInstance.viewGroup.removeView(MainMIDlet.this.editbox_layout);
            MainMIDlet.this.editbox_layout = null;
            MainMIDlet.inflater = null;
            MainMIDlet.this.edit = null;
            if ((msg.obj != null) && ((msg.obj instanceof TextField))) {
              TextField textfield = (TextField)msg.obj;
              textfield.setEnabled(true);
              textfield.setFocused(true);
              textfield.giveFocusToNearestWidget();
            }
            MainMIDlet.this.canvas.requestFocus();
          }
          break;
        // The editor's backNotify runs and the keyboard is hidden, but the layout stays until a
        // close message arrives. getCurrentFocus must return a view here.
        case INNEREDIT_COMMIT:
          if (MainMIDlet.this.editbox_layout != null) {
            MainMIDlet.this.edit.backNotify();
            InputMethodManager imm = (InputMethodManager)MainMIDlet.this.getSystemService("input_method");
            imm.hideSoftInputFromWindow(MainMIDlet.defaultInstance.getCurrentFocus().getWindowToken(), 0);
          }
          break;
        case DISP_PAGECONTROL_SEEKBAR:
          if (MainMIDlet.this.canvas.book != null) {
            // The book keeps its page count and current page as String attributes; a value that is
            // not numeric makes Integer.valueOf throw here.
            int max = Integer.valueOf((String)MainMIDlet.this.canvas.book.getAttribute("allpage")).intValue();
            int curPage = Integer.valueOf((String)MainMIDlet.this.canvas.book.getAttribute("currpage")).intValue();

            // With currpage 0 or below, no bar is shown.
            if (curPage > 0) {
              MainMIDlet.inflater = (LayoutInflater)MainMIDlet.defaultInstance.getSystemService("layout_inflater");
              MainMIDlet.pagectrl_layout = (RelativeLayout)MainMIDlet.inflater.inflate(R.layout.bookseekbar, null);

              MainMIDlet.defaultInstance.viewGroup.addView(MainMIDlet.pagectrl_layout);

              final Button infoBtn = (Button)MainMIDlet.pagectrl_layout.findViewById(R.id.info_btn);
              SeekBar controlseekbar = (SeekBar)MainMIDlet.pagectrl_layout.findViewById(R.id.controlbar_seek);
              // The bar runs from 0 to allpage, and progress 0 is reported as page 1. For
              // allpage 10 the bar spans 0..10, and both 0 and 1 select page 1.
              controlseekbar.setMax(max);
              controlseekbar.setProgress(curPage);
              MainMIDlet.this.curSelPage = curPage;
              // The label is built from the raw attribute strings, so it shows exactly what the
              // book reports.
              infoBtn.setText(new StringBuilder()
                .append("第")
                .append((String)Ui.getCanvas().book.getAttribute("currpage"))
                .append("页")
                .append(" / ")
                .append("共")
                .append((String)Ui.getCanvas().book.getAttribute("allpage"))
                .append("页").toString());

              controlseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
              {
                // When the finger lifts, the bar is removed, and then either the jump or the
                // not-paid message runs. For example, if "paid" is "false", the free limit is 5
                // and page 8 is selected, showNoPaidMsgBox runs and no jump happens.
                public void onStopTrackingTouch(SeekBar seekBar) {
                  MainMIDlet.defaultInstance.viewGroup.removeView(MainMIDlet.pagectrl_layout);
                  MainMIDlet.inflater = null;
                  MainMIDlet.pagectrl_layout = null;
                  if (("false".equalsIgnoreCase((String)Api.getVar("paid"))) && (MainMIDlet.this.curSelPage > Integer.valueOf(Ui.getCanvas().book.invoke("getMaxPageFroNoPaid", null).toString()).intValue()))
                  {
                    KVM.executeVoidMethod("showNoPaidMsgBox", null);
                    MainMIDlet.this.seekbarLock = false;
                  } else {
                    // pageJump receives the page number as a one-element String array.
                    String[] args = { String.valueOf(MainMIDlet.this.curSelPage) };
                    Ui.getCanvas().book.invoke("pageJump", args);
                    MainMIDlet.this.seekbarLock = false;
                  }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                  MainMIDlet.this.seekbarLock = true;
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                  // Only the label follows the drag; the book changes page only in
                  // onStopTrackingTouch.
                  MainMIDlet.this.curSelPage = (progress == 0 ? 1 : progress);
                  infoBtn.setText("第" + Integer.toString(MainMIDlet.this.curSelPage) + "页" + " / " + "共" + (String)Ui.getCanvas().book.getAttribute("allpage") + "页");
                }
              });
            }
          }
          break;
        case DISP_BRIGHTNESS_SEEKBAR:
          // The bar spans 0..255. It starts at this window's chosen brightness, or at the system
          // setting if the user has not moved it yet.
          MainMIDlet.this.toast = Toast.makeText(MainMIDlet.defaultInstance, "", Toast.LENGTH_SHORT);
          MainMIDlet.inflater = (LayoutInflater)MainMIDlet.defaultInstance.getSystemService("layout_inflater");
          MainMIDlet.brightness_layout = ((RelativeLayout)MainMIDlet.inflater.inflate(R.layout.brightnessseekbar, null));

          MainMIDlet.defaultInstance.viewGroup.addView(MainMIDlet.brightness_layout);

          VSeekBar brightnessseekbar = (VSeekBar)MainMIDlet.brightness_layout.findViewById(R.id.brightness_seek);
          brightnessseekbar.setMax(BRIGHTNESS_MAX);
          Float oldvalue;
          if (MainMIDlet.this.brightness == -1.0F) {
            oldvalue = Float.valueOf((float)MainMIDlet.defaultInstance.getOldBrightness());
            brightnessseekbar.setProgress(MainMIDlet.defaultInstance.getOldBrightness());
          }
          else {
            // The stored 0..1 value is scaled back and truncated: 0.5 gives progress 127.
            brightnessseekbar.setProgress((int)(MainMIDlet.this.brightness * 255.0F));
            oldvalue = Float.valueOf(MainMIDlet.this.brightness * 255.0F);
          }

          // The toast shows the value on the 0..1 scale, cut to four characters: a system value of
          // 128 gives 0.50196… and the toast reads "0.50".
          String stroldbrightness = Float.toString(oldvalue.floatValue() / 255.0F);
          if (stroldbrightness.length() > 4) {
            stroldbrightness = stroldbrightness.substring(0, 4);
          }
          MainMIDlet.this.toast.setText(stroldbrightness);
          MainMIDlet.this.toast.show();
          brightnessseekbar.setOnSeekBarChangeListener(new VSeekBar.onSeekBarChangeListener()
          {
            public void onProgressChanged(VSeekBar seekBar, int progress, boolean fromUser) {
              int i = progress;
              // Progress under 25 is raised to 25: progress 10 sets brightness 25/255 =
              // 0.09803922, and the toast reads "0.09".
              if (progress < BRIGHTNESS_MIN)
                i = BRIGHTNESS_MIN;
              MainMIDlet.this.brightness = (i / 255.0F);
              MainMIDlet.defaultInstance.setBrightness(MainMIDlet.this.brightness);

              String strbrightness = Float.toString(MainMIDlet.this.brightness);
              if (strbrightness.length() > 4) {
                strbrightness = strbrightness.substring(0, 4);
              }
              // Cancelling first replaces the visible toast instead of queuing one per progress
              // step.
              MainMIDlet.this.toast.cancel();
              MainMIDlet.this.toast.setText(strbrightness);
              MainMIDlet.this.toast.show();
            }

            public void onStartTrackingTouch(VSeekBar seekBar) {
              MainMIDlet.this.seekbarLock = true;
            }

            // The bar removes itself when the finger lifts; the chosen brightness stays applied to
            // the window.
            public void onStopTrackingTouch(VSeekBar seekBar) {
              MainMIDlet.defaultInstance.viewGroup.removeView(MainMIDlet.brightness_layout);
              MainMIDlet.inflater = null;
              MainMIDlet.brightness_layout = null;
              MainMIDlet.this.seekbarLock = false;
            }
          });
          break;
        case START_WAIT_BAR:
          // Showing the wait bar again while it is up does nothing, so a single STOP_WAIT_BAR
          // removes it.
          if (MainMIDlet.waitbar_layout == null) {
            MainMIDlet.inflater = (LayoutInflater)MainMIDlet.defaultInstance.getSystemService("layout_inflater");
            MainMIDlet.waitbar_layout = ((RelativeLayout)MainMIDlet.inflater.inflate(R.layout.waitbar, null));

            MainMIDlet.defaultInstance.viewGroup.addView(MainMIDlet.waitbar_layout);
          }
          break;
        case STOP_WAIT_BAR:
          if (MainMIDlet.waitbar_layout != null) {
            MainMIDlet.defaultInstance.viewGroup.removeView(MainMIDlet.waitbar_layout);
            MainMIDlet.waitbar_layout = null;
          }
          break;
        case CLEAR_BOOK_SEEK_BAR:
          // Skipped while a bar is being dragged. The shared inflater is nulled only when this
          // clear actually runs.
          if (!MainMIDlet.this.seekbarLock) {
            MainMIDlet.inflater = null;
            if (MainMIDlet.pagectrl_layout != null) {
              MainMIDlet.defaultInstance.viewGroup.removeView(MainMIDlet.pagectrl_layout);
              MainMIDlet.pagectrl_layout = null;
            }
            if (MainMIDlet.brightness_layout != null) {
              MainMIDlet.defaultInstance.viewGroup.removeView(MainMIDlet.brightness_layout);
              MainMIDlet.brightness_layout = null;
            }
          }
          break;
        // Shows the String in obj as a long toast; onPrepareOptionsMenu posts its refusal messages
        // this way.
        case BOOK_PROMPT:
          if (msg.obj != null)
            Toast.makeText(MainMIDlet.this, (String)msg.obj, Toast.LENGTH_LONG).show();
          break;
        default:
          break;
        }
      }
    };
  }

  // Parses "small:mid:big" font sizes; falls back to the skin defaults.
  private void setKFontSizes(String value)
  {
    // A null or empty value falls straight back to the current skin's row. "16:20:24" gives small
    // 16, mid 20, big 24. "16:20" fails at the second indexOf (-1), and "16:20:24:28" fails on
    // parsing "24:28"; both fall back to the skin defaults.
    if ((value == null) || ("".equalsIgnoreCase(value))) {
      this.kfontSizeSML = mFontSizeList[mSkin][0];
      this.kfontSizeMID = mFontSizeList[mSkin][1];
      this.kfontSizeBIG = mFontSizeList[mSkin][2];
      return;
    }
    String data;
    try {
      data = value.substring(0, value.indexOf(":"));
      String s = value.substring(value.indexOf(":") + 1, value.length());
      this.kfontSizeSML = Integer.valueOf(data).intValue();
      data = s.substring(0, s.indexOf(":"));
      String s1 = s.substring(s.indexOf(":") + 1, s.length());
      this.kfontSizeMID = Integer.valueOf(data).intValue();
      this.kfontSizeBIG = Integer.valueOf(s1).intValue();
    } catch (Exception e) {
      Log.e("fontcfg", "setKFontSizes error " + e.toString() + "\n设为缺省值");
      this.kfontSizeSML = mFontSizeList[mSkin][0];
      this.kfontSizeMID = mFontSizeList[mSkin][1];
      this.kfontSizeBIG = mFontSizeList[mSkin][2];
    }
  }

  public static boolean hasSeekbar()
  {
    // True while either book seek bar is shown.
    return (pagectrl_layout != null) || (brightness_layout != null);
  }

  public MainMIDlet getMIDlet()
  {
    return this;
  }

  /**
   * Returns the installed package's version name, or "" when the lookup fails.
   */
  public String getAppVersion()
  {
    String appVersion = getAppProperty("MIDlet-Version");
    return appVersion == null ? "" : appVersion;
  }

  public String getAppProperty(String sProperty)
  {
    String retStr = null;

    // Only "MIDlet-Version" returns a value: the version name of package com.qualatec.j2me. Every
    // other key returns null, "UI-Frame-Duration" included, so startApp never changes the frame
    // duration.
    if (sProperty.equals("MIDlet-Version")) {
      try {
        retStr = getPackageManager().getPackageInfo("com.qualatec.j2me", 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
        // A failed lookup is logged, and null is returned.
        KLogger.getLogger().printStackTrace(e);
      }
    } else if (sProperty.equals("UI-Frame-Duration")) {
    }
    return retStr;
  }

  /**
   * Returns null until an activity's onCreate has run.
   */
  public static MainMIDlet getDefault()
  {
    return defaultInstance;
  }

  /**
   * Passed to the UiCanvas constructor in startApp.
   */
  protected boolean isFullscreen()
  {
    return true;
  }

  protected boolean hasScreenTitle()
  {
    return false;
  }

  /**
   * Called at the start of every startApp, so it runs on the first start and again on each later
   * onStart.
   */
  protected abstract void initApplication();

  /**
   * The converter is handed to Ui.initialize along with the canvas.
   */
  protected UiConverter createNewConverterInstance()
  {
    return new UiConverter();
  }

  /**
   * If the worker is running, shutdown is queued as a worker task, so tasks already queued run
   * before it and it runs on the worker thread; otherwise the same steps run at once. In both
   * paths the process is killed.
   */
  public void destroyImpl()
  {
    if (Worker.instance.isRunning()) {
      Worker.instance.pushTask(new WorkerTask()
      {
        public boolean run() {
          Worker.instance.stop();
          ThreadPool.instance.close();
          Ui.cleanUp();
          Process.killProcess(Process.myPid());
          MainMIDlet.defaultInstance.finish();
          return true;
        }
      });
    }
    else {
      Worker.instance.stop();
      ThreadPool.instance.close();
      Ui.cleanUp();
      Process.killProcess(Process.myPid());
      finish();
    }
  }

  public void fatal(String message)
  {
    fatal(message, null);
  }

  /**
   * Shows an alert whose Exit button runs destroyImpl; the throwable, when given, is also logged.
   */
  public void fatal(String message, Throwable throwable)
  {
    AlertDialog.Builder alert = new AlertDialog.Builder(this);

    alert.setMessage(Ui.composeAltertMessage(message, throwable));
    alert.setTitle("Error");
    alert.setPositiveButton("Exit", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        MainMIDlet.this.destroyImpl();
      }
    });
    alert.create();
    alert.show();

    if (throwable != null)
      KLogger.getLogger().printStackTrace(throwable);
  }

  /**
   * Each time the activity becomes visible, startApp runs.
   */
  protected void onStart()
  {
    super.onStart();

    startApp();
  }

  /**
   * Three paths. After a pause, it repaints and restarts Worker and ThreadPool. On a first start,
   * it builds the canvas and Ui. If Ui is already initialized and the activity was not paused,
   * only initApplication runs.
   */
  protected void startApp()
  {
    initApplication();
    if (!Ui.isInitialized()) {
      // getAppProperty returns null for this key, so the frame duration is left unchanged here.
      String frameDurationValue = getAppProperty("UI-Frame-Duration");
      if (frameDurationValue != null) {
        int frameDuration = Integer.valueOf(frameDurationValue).intValue();
        Worker.instance.setFrameDuration(frameDuration);
      }
    }
    // Clearing paused here keeps onResume, which follows onStart, from running the resume steps a
    // second time.
    if (this.paused) {
      this.paused = false;
      if (Ui.isInitialized()) {
        Ui.getCanvas().repaintNextFrame();
      }
      Worker.instance.start();
      ThreadPool.instance.init();
      onResumed();
    } else if (!Ui.isInitialized()) {
      // Worker is a shared singleton, so stale tasks are dropped and this activity is registered
      // for its errors before the new canvas is created.
      Worker.instance.setWorkerErrorListener(this);
      Worker.instance.removeAllTasks();
      this.canvas = new UiCanvas(this, isFullscreen(), hasScreenTitle());
      Ui.initialize(this, this.canvas, createNewConverterInstance());
      onStarted();

      // NetWorkType depends on the SIM: a ready SIM uses the configured network name, and anything
      // else counts as "wifi".
      if (checkSIMCardStatus() == SIM_STATE_READY)
        this.NetWorkType = checkRequestApn();
      else
        this.NetWorkType = "wifi";
    }
  }

  /**
   * Returns the NETWORK_NAME runtime parameter from Api.
   */
  public String checkRequestApn()
  {
    return Api.getRuntimeParameter("NETWORK_NAME");
  }

  /**
   * Toggles the canvas's debug info display; does nothing before Ui has a canvas.
   */
  public void processDebugInfosKeyEvent()
  {
    UiCanvas canvas = Ui.getCanvas();
    if (canvas != null)
      canvas.setDebugInfosEnabled(!canvas.isDebugInfosEnabled());
  }

  protected void onStarted()
  {
  }

  protected void onPause()
  {
    // An open editor commits through backNotify and hides the keyboard before pausing;
    // getCurrentFocus must return a view.
    if (this.edit != null) {
      this.edit.backNotify();
      InputMethodManager imm = (InputMethodManager)super.getSystemService("input_method");
      imm.hideSoftInputFromWindow(super.getCurrentFocus().getWindowToken(), 0);
    }

    super.onPause();

    // paused makes the next onStart take the resume path in startApp instead of rebuilding the UI;
    // without an onStart, onResume takes it.
    this.paused = true;
    // The worker stops and the thread pool pauses while the activity is not in front.
    Worker.instance.stop();
    ThreadPool.instance.pause();
  }

  protected void onResume()
  {
    super.onResume();

    // When the activity returns without passing through onStart (startApp has then cleared
    // paused), the thread pool and onResumed are resumed here.
    if (this.paused) {
      this.paused = false;
      ThreadPool.instance.init();
      onResumed();
    }
    // The worker is restarted here as well, covering the path where startApp did not start it.
    if (!Worker.instance.isRunning())
      Worker.instance.start();
  }

  protected void onResumed()
  {
  }

  protected void onDestroy()
  {
    super.onDestroy();

    // Cleanup runs only when the activity is finishing, not when it is destroyed to be recreated.
    if (isFinishing()) {
      Worker.instance.stop();
      ThreadPool.instance.close();
      Ui.cleanUp();
      Process.killProcess(Process.myPid());
      finish();
    }
  }

  /**
   * Worker errors and exceptions are both shown through Ui.alert, with the task's toString as the
   * message, or null when there is no task.
   */
  public void onWorkerError(WorkerTask task, Error error)
  {
    Ui.alert(task != null ? task.toString() : null, error);
  }

  public void onWorkerException(WorkerTask task, Exception exception)
  {
    Ui.alert(task != null ? task.toString() : null, exception);
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    // A surface change first closes popups tagged "menupopup" and hides the current screen's
    // second menu.
    if ((this.canvas != null) && (this.canvas.getDesktop() != null)) {
      this.canvas.getDesktop().removeAllPopupFromTag("menupopup");
      if (this.canvas.getDesktop().getCurrentScreen() != null) {
        this.canvas.getDesktop().getCurrentScreen().getSecondMenu().hideMenuTree();
      }
    }

    this.canvas.sizeChanged(width, height);
    // The size is matched in either orientation: 480x800 and 800x480 both select skin 4, which
    // reads TEXTSIZE_WVGA800.
    for (int i = 0; i < mScreenSizeList.length; i++) {
      if (((mScreenSizeList[i][0] == width) && (mScreenSizeList[i][1] == height)) || ((mScreenSizeList[i][0] == height) && (mScreenSizeList[i][1] == width)))
      {
        mSkin = i;
        break;
      }
    }

    // Font sizes are loaded only until the canvas is initialized, so later size changes keep the
    // first sizes.
    if (!this.canvas.initialized) {
      switch (mSkin)
      {
      case 0:
        setKFontSizes((String)MtdpConfig.textSize.get(TEXTSIZE_HVGA));
        break;
      case 1:
        setKFontSizes((String)MtdpConfig.textSize.get(TEXTSIZE_QVGA));
        break;
      case 2:
        setKFontSizes((String)MtdpConfig.textSize.get(TEXTSIZE_WQVGA400));
        break;
      case 3:
        setKFontSizes((String)MtdpConfig.textSize.get(TEXTSIZE_WQVGA432));
        break;
      case 4:
        setKFontSizes((String)MtdpConfig.textSize.get(TEXTSIZE_WVGA800));
        break;
      case 5:
        setKFontSizes((String)MtdpConfig.textSize.get(TEXTSIZE_WVGA854));
      }

      // One paint runs before canvas.initialize; a paint IOException is logged, and initialization
      // still happens.
      KGraphics g = this.canvas.getGraphics();
      try {
        this.canvas.paint(g);
      } catch (IOException e) {
        KLogger.getLogger().printStackTrace(e);
      }

      this.canvas.initialize();
    }

    this.canvas.requestFocus();
  }

  public void surfaceCreated(SurfaceHolder holder)
  {
  }

  public void surfaceDestroyed(SurfaceHolder holder)
  {
  }

  /**
   * Ends the activity by calling finish.
   */
  public void notifyDestroyed() {
    finish();
  }

  /**
   * Returns the open editor's text, or "" when no editor is open.
   */
  public String getEditText() {
    return this.edit != null ? this.edit.getText().toString() : "";
  }

  /**
   * True while an editor overlay is open.
   */
  public boolean hasEdit()
  {
    return (this.editbox_layout != null) && (this.edit != null);
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // With a book shown, opening the menu first closes both seek bars. Then it refuses, returning
    // false, while the "lastpop" popup is up, while the book reports a wait status, or while the
    // book is scaled; the last two post a BOOK_PROMPT toast explaining why.
    if (this.canvas.book != null) {
      inflater = null;
      if (pagectrl_layout != null) {
        defaultInstance.viewGroup.removeView(pagectrl_layout);
        pagectrl_layout = null;
      }
      if (brightness_layout != null) {
        defaultInstance.viewGroup.removeView(brightness_layout);
        brightness_layout = null;
      }

      if (this.canvas.hasPopBoxByID("lastpop")) {
        return false;
      }

      if (this.canvas.book.invoke("checkIfWaitStatus", null).equals("true")) {
        Message msg = new Message();
        msg.what = BOOK_PROMPT;
        msg.obj = "数据读取中，请稍候。";
        this.mHandler.sendMessage(msg);
        return false;
      }
      if (this.canvas.isBookScale()) {
        Message msg = new Message();
        msg.what = BOOK_PROMPT;
        msg.obj = "图片缩放中，请双击复位图片。";
        this.mHandler.sendMessage(msg);
        return false;
      }
    }
    return true;
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);

    // Adds only two items, help and about, each with its icon.
    menu.add(0, BOOK_HELP, 3, "操作指南").setIcon(R.drawable.help);
    menu.add(0, BOOK_ABOUT, 4, "关于").setIcon(R.drawable.about);

    return true;
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The help and about items act only while a book is shown, calling the named KVM methods; the
    // superclass result is returned either way.
    if (this.canvas.book != null) {
      switch (item.getItemId()) {
      case BOOK_HELP:
        KVM.executeVoidMethod("bookhelp", null);
        break;
      case BOOK_ABOUT:
        KVM.executeVoidMethod("bookabout", null);
      }
    }

    return super.onOptionsItemSelected(item);
  }
}
