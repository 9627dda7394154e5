/*
 * Dispatches API calls named by string to the static helpers in UserApiList and the Wi-Fi helpers
 * in WLanNetwork. invoke compares the method name against each supported name in turn. It then
 * unpacks the positional Object[] arguments, casting them or, for numbers that arrive as strings,
 * parsing them with Integer.parseInt, and calls the matching helper. A result is either returned
 * at once or stored in a local that is returned at the end, so void calls and unknown names both
 * yield null. No state is kept here between calls.
 */
package com.qualatec.j2me.core;

import com.qualatec.j2me.network.WLanNetwork;

import java.util.Hashtable;

public class UserApiImpl implements UserApi {
    /**
     * Each name fixes the position and type of its arguments. A missing element throws
     * ArrayIndexOutOfBoundsException, a wrong type throws ClassCastException, and a non-numeric
     * string in a parsed slot throws NumberFormatException; none of these are caught here.
     */
    public Object invoke(String method, Object[] param) {
        Object obj = null;

        if ("AESEncrypt".equals(method)) {
            obj = UserApiList.AESEncrypt((byte[]) param[0], (String) param[1]);
        } else if ("AESDecrypt".equals(method)) {
            obj = UserApiList.AESDecrypt((byte[]) param[0], (String) param[1]);
        } else if ("encodeBase64".equals(method)) {
            obj = UserApiList.encodeBase64((byte[]) param[0]);
        } else if ("decodeBase64".equals(method)) {
            obj = UserApiList.decodeBase64((byte[]) param[0]);
        } else if ("getMD5Digest".equals(method)) {
            // param[0] is passed uncast because getMD5Digest accepts either a String or a byte
            // array.
            obj = UserApiList.getMD5Digest(param[0]);
        } else if ("bytes2String".equals(method)) {
            obj = UserApiList.bytes2String((byte[]) param[0]);
        } else if ("string2Bytes".equals(method)) {
            obj = UserApiList.string2Bytes((String) param[0]);
        } else if ("getContactList".equals(method)) {
            obj = UserApiList.getContactList();
        } else if ("addContact".equals(method)) {
            UserApiList.addContact((Object[]) param[0]);
        } else if ("deleteContact".equals(method)) {
            UserApiList.deleteContact((Object[]) param[0]);
        } else if ("updateContact".equals(method)) {
            UserApiList.updateContact((Object[]) param[0]);
        } else if ("doDownload".equals(method)) {
            // Layout is id, URL, range start, range length and sleep time as decimal strings, then
            // the callback handle as an Integer, e.g. {"a1", url, "0", "1024", "100", 7}.
            UserApiList.doDownload((String) param[0], (String) param[1], Integer
                    .parseInt((String) param[2]), Integer
                    .parseInt((String) param[3]), Integer
                    .parseInt((String) param[4]), (Integer) param[5]);
        } else if ("doUpload".equals(method)) {
            // Layout is id, file path, URL, server name, a data Hashtable and its key, then range
            // start, range length and sleep time as strings, and the callback handle as an
            // Integer.
            UserApiList.doUpload((String) param[0], (String) param[1],
                    (String) param[2], (String) param[3],
                    (Hashtable<?, ?>) param[4], (String) param[5],
                    Integer.parseInt((String) param[6]),
                    Integer.parseInt((String) param[7]),
                    Integer.parseInt((String) param[8]), (Integer) param[9]);
        } else if ("sendSMS".equals(method)) {
            // Returned at once, with the boolean autoboxed to Boolean, so obj is not involved.
            return UserApiList.sendSMS((String) param[0], (String) param[1]);
        } else if ("initSound".equals(method)) {
            UserApiList.initSound((String) param[0]);
        } else if ("startSound".equals(method)) {
            // The cycle flag goes through toString, so a Boolean true or the string "true" both
            // enable it. The loop count must be a string, and "-1" keeps the current count.
            UserApiList.startSound((String) param[0], param[1].toString(),
                    Integer.parseInt((String) param[2]));
        } else if ("pauseSound".equals(method)) {
            UserApiList.pauseSound();
        } else if ("stopSound".equals(method)) {
            UserApiList.stopSound();
        } else if ("setSoundVol".equals(method)) {
            UserApiList.setSoundVol(Integer.parseInt((String) param[0]));
        } else if ("setLoopCn".equals(method)) {
            UserApiList.setLoopCn(Integer.parseInt((String) param[0]));
        } else if ("setCyclePlay".equals(method)) {
            UserApiList.setCyclePlay(param[0].toString());
        } else if ("changeNetWork".equals(method)) {
            UserApiList.changeNetWork((String) param[0], (String) param[1],
                    (String) param[2], (String) param[3]);
        }
        // 小数点运算
        else if ("floatOperation".equals(method)) {
            return UserApiList.floatOperation((String) param[0],
                    (String) param[1], (String) param[2]);
        } else if ("floatOperationByDecimals".equals(method)) {
            return UserApiList.floatOperationByDecimals((String) param[0],
                    (String) param[1], (String) param[2], Integer
                            .parseInt((String) param[3]));
        } else if ("floatCompare".equals(method)) {
            return UserApiList.floatCompare((String) param[0],
                    (String) param[1], (String) param[2]);
        }
        //Wifi

        else if ("WLanIsSupport".equals(method)) {
            // The four WLan queries return their results directly and take no arguments, so param
            // may be empty for them.
            return WLanNetwork.WLanIsSupport();
        } else if ("GetWLanPowerMode".equals(method)) {
            return WLanNetwork.GetWLanPowerMode();
        } else if ("ScanWLanHotSpot".equals(method)) {
            return WLanNetwork.ScanWLanHotSpot();
        } else if ("GetWLanConnectionMode".equals(method)) {
            return WLanNetwork.GetWLanConnectionMode();
        } else if ("SetWLanHotspot".equals(method))

        {
            // String.valueOf turns a null argument into the text "null" rather than throwing.
            WLanNetwork.SetWLanHotspot(String.valueOf(param[0]));
        }
        else if ("SetNetWorkType".equals(method)) {
            UserApiList.SetNetWorkType((String) param[0]);
        } else if ("SetIap".equals(method)) {
            UserApiList.SetIap();
        } else if ("GetNetworkStau".equals(method)) {
            // The name "GetNetworkStau" is matched exactly as written and routes to
            // GetNetworkStaus.
            return UserApiList.GetNetworkStaus();
        } else if ("GetNetworkIapList".equals(method)) {
            return UserApiList.GetNetworkIapList();
        } else if ("SetNetworkIapName".equals(method)) {
            UserApiList.SetNetworkIapName((String) param[0]);
        } else if ("StartWaitBar".equals(method)) {
            UserApiList.StartWaitBar();
        } else if ("StopWaitBar".equals(method)) {
            UserApiList.StopWaitBar();
        }

        // Reached with obj still null by void calls and unmatched names, and with a value by the
        // eight helpers above that assign obj.
        return obj;
    }
}
