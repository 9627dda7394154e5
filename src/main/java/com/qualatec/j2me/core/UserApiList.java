/*
 * Implements the helpers behind the string-dispatched API: crypto and encoding wrappers, contact
 * access, sound playback, decimal arithmetic on strings, transfer-task submission, and network and
 * APN settings. Contact calls share one PIMInfo created lazily by initPIM. Sound calls share a
 * single PlaySound created when the class loads. Download and upload resolve a callback from an
 * integer handle, check the network and hand a task to the shared thread pool, so they return
 * before any transfer runs. UI-related calls reach the MIDlet through Ui.getCanvas() and either
 * set its fields directly or post a message to its handler.
 */
package com.qualatec.j2me.core;

import android.os.Build;
import android.os.Message;
import android.telephony.gsm.SmsManager;

import com.qualatec.j2me.contact.PIMInfo;
import com.qualatec.j2me.crypto.AES;
import com.qualatec.j2me.crypto.Base64;
import com.qualatec.j2me.crypto.MD5Digest;
import com.qualatec.j2me.network.APNOpera;
import com.qualatec.j2me.network.KNetworkClient;
import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.worker.ThreadNetworkTask;
import com.qualatec.j2me.worker.ThreadPool;
import com.qualatec.j2me.worker.ThreadUploadTask;

import java.math.BigDecimal;
import java.util.Hashtable;

public class UserApiList {
    /**
     * Created on the first contact call by initPIM and then reused by each contact method.
     */
    private static PIMInfo pimInfo = null;
    /**
     * Single player shared by all sound methods; initSound changes its source path instead of
     * creating a new player.
     */
    private static PlaySound playSound = new PlaySound();

    public static String getMD5Digest(Object dataBytes) {
        // Any argument that is not a String is cast to byte[], so other types throw
        // ClassCastException.
        if (dataBytes instanceof String) {
            return getMD5Digest((String) dataBytes);
        } else {
            return getMD5Digest((byte[]) dataBytes);
        }
    }

    private static String getMD5Digest(byte[] dataBytes) {
        return MD5Digest.calcMD5(dataBytes);
    }

    private static String getMD5Digest(String mdStr) {
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        return MD5Digest.calcMD5(mdStr.getBytes());
    }

    public static byte[] AESEncrypt(byte[] dataBytes, String key) {
        return AES.Encrypt(dataBytes, key);
    }

    public static byte[] AESDecrypt(byte[] dataBytes, String key) {
        return AES.Decrypt(dataBytes, key);
    }

    public static byte[] encodeBase64(byte[] dataBytes) {
        return Base64.encodeBase64(dataBytes);
    }

    public static byte[] decodeBase64(byte[] dataBytes) {
        return Base64.decodeBase64(dataBytes);
    }

    public static String bytes2String(byte[] bytes) {
        // Both conversions use the platform default charset, so they round-trip only for text that
        // charset can encode.
        return new String(bytes);
    }

    public static byte[] string2Bytes(String str) {
        return str.getBytes();
    }

    public static void doDownload(String aId, String url, int rangeStart,
                                  int rangeLen, int sleepTime, Integer callBack) {
        // The Integer handle is resolved to an object; anything that is not a CallBack is replaced
        // by null before being passed on.
        Object handle = SysApi.getHandleObject(callBack);
        CallBack callback = handle instanceof CallBack ? (CallBack) handle : null;
        // A failure in checkNetwork or in submitting the task is printed and reported to the
        // callback as a failed connection.
        try {
            KNetworkClient.instance.checkNetwork();
            // The task runs on the pool, so this method returns before any data arrives, and
            // results reach the caller only through the callback.
            ThreadPool.instance.processTask(new ThreadNetworkTask(aId, KNetworkClient.instance.getNetwork(),
                    url, null, rangeStart, rangeLen, sleepTime,
                    callback));
        } catch (Exception e) {
            e.printStackTrace();
            KNetworkClient.callStartFail(callback);
        }
    }

    public static void doUpload(String aId, String filePath, String url,
                                String serverName, Hashtable<?, ?> data, String dataKey,
                                int rangeStart, int rangeLen, int sleepTime, Integer callBack) {
        Object handle = SysApi.getHandleObject(callBack);
        CallBack callback = handle instanceof CallBack ? (CallBack) handle : null;

        // As in doDownload, a failure to start the upload is printed and reported to the callback.
        try {
            KNetworkClient.instance.checkNetwork();
            // As with the download, the upload is queued and finishes asynchronously, reporting
            // only through the callback.
            ThreadPool.instance.processTask(new ThreadUploadTask(aId, KNetworkClient.instance.getNetwork(),
                    filePath, url, serverName, data, dataKey, rangeStart, rangeLen, sleepTime,
                    callback));
        } catch (Exception e) {
            e.printStackTrace();
            KNetworkClient.callStartFail(callback);
        }
    }

    /**
     * 发送短信
     * @return 返回发送成功或失败
     */
    public final static boolean sendSMS(String aDestinationAddress, String aMsg) {
        boolean result = false;
        try {
            //得到系统默认短信对象
            SmsManager sms = SmsManager.getDefault();
            //发送短信到目的手机号
            sms.sendTextMessage(aDestinationAddress, null, aMsg, null, null);
            // true means only that sendTextMessage returned without throwing. No sent or delivery
            // intents are passed, so actual delivery is never reported back.
            result = true;
        } catch (Throwable ex) {
        }

        // Any Throwable leaves the result false and is otherwise silent, including a
        // SecurityException when the SMS permission is missing.
        return result;
    }

    // PIM初始化
    public static void initPIM() {
        if (pimInfo == null) {
            pimInfo = new PIMInfo();
        }
    }

    /**
     * 小数点运算
     * @param first first
     * @param operator operator
     * @param second second
     */
    public final static String floatOperation(String first, String operator, String second) {
        // Fixes the precision at two decimals. For example "1.5" * "3" gives 4.5, printed "4.5"
        // and returned unchanged because it has only one decimal.
        return floatOperationByDecimals(first, operator, second, 2);
    }

    /**
     * 小数点运算
     * @param first first
     * @param operator operator
     * @param second second
     * @param decimals decimals
     */
    public final static String floatOperationByDecimals(String first,
                                                        String operator, String second, int decimals) {
        // Both operands are parsed as float, so the arithmetic carries float precision (about
        // seven significant digits) before rounding. A non-numeric string throws
        // NumberFormatException.
        float fFirst = Float.parseFloat(first);
        float fSecond = Float.parseFloat(second);
        float freturn;

        if (operator.equals("+")) {
            freturn = fFirst + fSecond;
        } else if (operator.equals("-")) {
            freturn = fFirst - fSecond;
        } else if (operator.equals("*")) {
            freturn = fFirst * fSecond;
        } else if (operator.equals("/")) {
            // Dividing by zero gives Infinity or NaN. round returns those strings unchanged
            // because they contain no dot.
            freturn = fFirst / fSecond;
        } else {
            // An unrecognized operator yields -1, which round returns as "-1.0".
            freturn = -1;
        }

        // Rounds the float's decimal text rather than its binary value.
        return round(String.valueOf(freturn), decimals);
    }

    /**
     * 取小数点几位
     */
    public final static String round(String num, int decimals) {
        String s;
        // Exponent notation, as the float formatter prints values below 0.001 or from ten million,
        // is written out in plain digits first: "1.0E-4" becomes "0.00010".
        if (num.indexOf('E') >= 0) {
            num = new BigDecimal(num).toPlainString();
        }
        int dec = num.indexOf(".");
        // Integers, and strings with no more than decimals fractional digits, are returned as they
        // are without padding: "4.5" with 2 stays "4.5".
        if (dec < 0) {
            s = num;
        } else if (num.length() - dec - 1 <= decimals) {
            s = num;
        } else {
            // Only the first dropped digit decides. To 2 places, "3.14159" reads '1' and is cut to
            // "3.14", and "1.2349" reads '4' and gives "1.23".
            int remaind = Integer.parseInt(num.substring(dec + decimals + 1,
                    dec + decimals + 2));
            if (remaind < 5) {
                s = num.substring(0, dec + decimals + 1);
            } else {
                // Rounding up treats the kept digits as one integer with the dot removed: "2.675"
                // to 2 places gives ss "267", comp 268, and finally "2.68".
                String ss = num.substring(0, dec).concat(
                        num.substring(dec + 1, dec + decimals + 1));
                int comp;
                boolean nega = false;
                // For negatives the magnitude grows by subtracting one, so halves round away from
                // zero: "-1.235" gives ss "-123", comp -124, and then "-1.24".
                if (ss.startsWith("-")) {
                    nega = true;
                    comp = Integer.parseInt(ss) - 1;
                } else {
                    comp = Integer.parseInt(ss) + 1;
                }
                String buff = String.valueOf(comp);
                // The sign is removed before left-padding and restored afterwards, so padding
                // zeros go between the sign and the digits.
                if (nega) {
                    buff = buff.substring(1, buff.length());
                }
                // Pads to at least decimals+1 digits so that a whole-number digit stays before the
                // dot: "0.005" gives comp 1, padded to "001", then "0.01".
                while (buff.length() < (decimals + 1)) {
                    buff = "0" + buff;
                }
                if (nega) {
                    buff = "-" + buff;
                }
                buff = buff.substring(0, buff.length() - decimals) + "."
                        + buff.substring(buff.length() - decimals);
                s = buff;
            }
        }
        return s;
    }

    /**
     * 比较小数点
     */
    public final static boolean floatCompare(String first, String operator, String second) {
        // Compares as floats, so strings that differ beyond float precision can compare equal
        // under "==". Any operator other than >, < or == returns false.
        float fFirst = Float.parseFloat(first);
        float fSecond = Float.parseFloat(second);

        if (operator.equals(">")) {
            return (fFirst > fSecond);
        } else if (operator.equals("<")) {
            return (fFirst < fSecond);
        } else if (operator.equals("==")) {
            return (fFirst == fSecond);
        } else {
            return false;
        }
    }

    /**
     * 获取系统联系人列表
     */
    public static String[] getContactList() {
        // Build.VERSION.SDK holds the API level as a string. Below ECLAIR (level 5) this returns
        // null without creating or touching PIMInfo.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
            return null;
        } else {
            initPIM();
            return pimInfo.getContactList();
        }
    }

    /**
     * 添加联系人记录
     */
    public static void addContact(Object recordInfo[]) {
        // Below ECLAIR the call does nothing. Otherwise each element is cast to String, so a
        // non-String element throws ClassCastException before PIMInfo is reached.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
            return;
        } else {
            initPIM();
            String[] temp = new String[recordInfo.length];
            for (int i = 0; i < temp.length; i++) {
                temp[i] = (String) recordInfo[i];
            }
            pimInfo.addContact(temp);
            temp = null;
            recordInfo = null;
        }
    }

    /**
     * 删除联系人记录
     */
    public static void deleteContact(Object recordInfo[]) {
        // Same version gate and String conversion as addContact, ending in a delete.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
            return;
        } else {
            initPIM();
            String[] temp = new String[recordInfo.length];
            for (int i = 0; i < temp.length; i++) {
                temp[i] = (String) recordInfo[i];
            }
            pimInfo.deleteContact(temp);
            temp = null;
            recordInfo = null;
        }
    }

    /**
     * 更新联系人记录
     */
    public static void updateContact(Object recordInfo[]) {
        // Same version gate and String conversion as addContact, ending in an update.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
            return;
        } else {
            initPIM();
            String[] temp = new String[recordInfo.length];
            for (int i = 0; i < temp.length; i++) {
                temp[i] = (String) recordInfo[i];
            }
            pimInfo.updateContact(temp);
            temp = null;
            recordInfo = null;
        }
    }

    /**
     * 初始化声音
     */
    public static void initSound(String aSoundPath) {
        // Closes the current sound before the path changes; the same PlaySound object is then
        // reused with the new path.
        if (playSound != null) {
            playSound.closeSound();
        }
        playSound.setSoundPath(aSoundPath);
    }

    /**
     * 开始播放声音
     */
    public static void startSound(String aSoundPath, String aCyclePlay, int aLoopCount) {
        // A null or empty path keeps the previously initialized sound, so repeat plays need no
        // path.
        if (aSoundPath != null && aSoundPath.length() > 0) {
            initSound(aSoundPath);
        }
        if (aCyclePlay != null && playSound != null) {
            // Any text other than "true" turns cycle play off, while null leaves the setting
            // unchanged.
            playSound.setCyclePlay("true".equals(aCyclePlay));
        }
        // -1 keeps the current loop count.
        if (playSound != null && aLoopCount != -1) {
            playSound.setLoopCn(aLoopCount);
        }
        if (playSound != null) {
            playSound.startSound();
        }
    }

    /**
     * 暂停声音播放
     */
    public static void pauseSound() {
        if (playSound != null) {
            playSound.pauseSound();
        }
    }

    /**
     * 关闭播放的声音
     */
    public static void stopSound() {
        if (playSound != null) {
            playSound.stopSound();
        }
    }

    /**
     * 设置音量（目前仅停止播放，音量值未使用）
     */
    public static void setSoundVol(int iVol) {
        if (playSound != null) {
            playSound.stopSound();
        }
    }

    /**
     * 设置多媒体循环播放次数
     */
    public static void setLoopCn(int aCn) {
        if (playSound != null) {
            playSound.setLoopCn(aCn);
        }
    }

    /**
     * 设置循环播放标志
     */
    public static void setCyclePlay(String aFlag) {
        // Only the exact lowercase "true" enables cycling; "TRUE" or null disables it.
        if (playSound != null) {
            playSound.setCyclePlay("true".equals(aFlag));
        }
    }

    /**
     * 切换网络设置
     */
    public static void changeNetWork(String param1, String param2, String param3, String param4) {
        try {
            // Errors are printed and swallowed, so the caller gets no indication that the change
            // failed.
            KNetworkClient.instance.changeNetWork(param1, param2, param3, param4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置网络类型
     * @param type String
     */
    public static void SetNetWorkType(String type) {
        // Stores the raw string on the MIDlet without checking it; its effect depends on whatever
        // reads NetWorkType.
        Ui.getCanvas().getInitializer().getMIDlet().NetWorkType = type;
    }

    /**
     * 弹出IAP设置窗口
     */
    public static void SetIap() {
        // Posts APN_SELECT to the MIDlet's handler rather than opening the chooser here. The
        // chooser therefore runs on the handler's thread, and this call returns before it appears.
        Message msg = new Message();
        msg.what = MainMIDlet.APN_SELECT;
        Ui.getCanvas().getInitializer().getMIDlet().mHandler.sendMessage(msg);
    }

    /**
     * 获取当前网络状态
     * @return String
     */
    public static String GetNetworkStaus() {
        // A new APNOpera is built from the current MIDlet on each call, and readCurrentAPN's
        // string is returned unchanged.
        APNOpera apn = new APNOpera(Ui.getCanvas().getInitializer().getMIDlet());
        return apn.readCurrentAPN();
    }

    /**
     * 获取当前网络运营商可用网络列表
     * @return String
     */
    public static String GetNetworkIapList() {
        APNOpera apn = new APNOpera(Ui.getCanvas().getInitializer().getMIDlet());
        return apn.getApnList();
    }

    /**
     * 设置网络选择
     * @param name String
     */
    public static void SetNetworkIapName(String name) {
        // Selects the named APN (cmnet or cmwap) and records the pick as the APN chooser does.
        MainMIDlet midlet = Ui.getCanvas().getInitializer().getMIDlet();
        // createAPNId is overwritten even when switchAPN returns -1, but userAPN changes only on
        // success and otherwise keeps its previous name.
        midlet.createAPNId = new APNOpera(midlet).switchAPN(name);
        if (midlet.createAPNId != -1) {
            midlet.userAPN = name;
        }
    }

    /**
     * 开始等待条
     */
    public static void StartWaitBar() {
        Message msg = new Message();
        // START_WAIT_BAR and STOP_WAIT_BAR follow the same handler convention as SetIap, and
        // likewise run on the handler's thread.
        msg.what = MainMIDlet.START_WAIT_BAR;
        Ui.getCanvas().getInitializer().getMIDlet().mHandler.sendMessage(msg);
    }

    /**
     * 关闭等待条
     */
    public static void StopWaitBar() {
        // Posted like StartWaitBar to the same handler queue, so a stop sent right after a start
        // is handled after it.
        Message msg = new Message();
        msg.what = MainMIDlet.STOP_WAIT_BAR;
        Ui.getCanvas().getInitializer().getMIDlet().mHandler.sendMessage(msg);
    }
}
