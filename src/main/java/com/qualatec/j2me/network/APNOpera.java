/*
 * Reads and changes the device's preferred APN through the telephony carriers content provider.
 * init derives codes from the SIM operator and builds two row templates; switchAPN finds a row
 * matching the chosen template, inserts it if absent, and writes that row's id as preferred.
 * readCurrentAPN and getApnList both read every carrier row through createApnList, which keeps
 * only rows whose mcc is 460 or 310.
 */
package com.qualatec.j2me.network;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * APN类型操作类,获得和设置APN
 */
public class APNOpera {
	
    private static final Uri CONTENT_URI = Uri.parse("content://telephony/carriers");
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    private static final String PREFER_APN_ID_KEY = "apn_id"; // 当前使用的apnId
    private static final String ID = "_id";
    
    private Activity context = null;
    private ContentResolver contentResolver = null;
    private String simOper;
    /**
     * Stay null unless the SIM operator string matches one of the two codes tested in init, in
     * which case the templates carry null mcc and mnc.
     */
    private String mcc = null, mnc = null;
    private ContentValues cvWAP, cvGPRS;
    
    public APNOpera(Activity ctx) {        
        context = ctx;
        init();
    }    
   
    private void init() {
    	contentResolver = context.getContentResolver();
        
        TelephonyManager tm = ((TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE ));
        // The operator string is the mcc followed by the mnc, so "46000" is split into "460" and
        // "00".
        simOper = tm.getSimOperator();
        
        // 移动
        if ("46000".equals(simOper)) {
        	mcc = "460";
        	mnc = "00";
        } else if ("46002".equals(simOper)) { // 联通
        	mcc = "460";
        	mnc = "02";
        }
        
        // Template used for "cmwap", the only one with a proxy and port.
        cvWAP = new ContentValues();
        cvWAP.put("name", "Lumen WAP");
        cvWAP.put("apn", "cmwap");
        cvWAP.put("type", "default");
        cvWAP.put("proxy", "10.0.0.172");
        cvWAP.put("port", "80");
        cvWAP.put("mcc", mcc);
        cvWAP.put("mnc", mnc);
        cvWAP.put("numeric", simOper);
        
        
        // Template used for "cmnet", with no proxy.
        cvGPRS = new ContentValues();
        cvGPRS.put("name", "Lumen GPRS");
        cvGPRS.put("apn", "cmnet");
        cvGPRS.put("type", "default");
        cvGPRS.put("mcc", mcc);
        cvGPRS.put("mnc", mnc);
        cvGPRS.put("numeric", simOper);
    }
    
    /**
     * 读取当前APN
     * @return
     */
    public String readCurrentAPN() {

        String result = null;
        
        Cursor cursor = null;
        List<ApnInfo> apnList = null;
        long curAPNID = getPreferredApnId();
              
        // -1 means the preferred-APN query returned no row.
        if(curAPNID == -1) {
        	result = null;
        }
        else{
        	try {
                cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                	apnList = createApnList(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
            // The whole list is scanned, so a later row with the same id wins; a preferred row
            // filtered out by mcc leaves the result null.
            if(apnList != null){
            	Iterator<ApnInfo> it = apnList.iterator();
            	while(it.hasNext()){
            		ApnInfo ai = it.next();
            		if(ai.id == curAPNID)
            			result = ai.apn;
            	}
            }
        }
        return result;
    }

    /**
     * 切换APN
     * @param newAPN  apn类型(只能是cmwap或cmnet)
     */
    public long switchAPN(String newAPN){
    	
    	ContentValues value = null;
    	// Only these two strings are accepted; anything else is logged and -1 returned.
    	if("cmwap".equals(newAPN)){
    		value = cvWAP;
    	}else if("cmnet".equals(newAPN)){
    		value = cvGPRS;
    	}else{
    		Log.e("kestrel", "apn必须为cmwap或cmnet");
    		return -1;
    	}
    	
    	// Reusing a matching row keeps repeated switches from adding duplicate rows; if the insert
    	// also fails, _id is -1.
    	int _id = findAPNId(value);
    	if(_id == -1)
    		_id = insertAPN(value);
    	
    	ContentValues values = new ContentValues();
        values.put(PREFER_APN_ID_KEY, _id);

        int updateRow = contentResolver.update(PREFERRED_APN_URI, values, null, null);
        // A zero update count is only logged, and the id is still returned.
        if (updateRow <= 0) {
        	Log.e("kestrel", "updateRow = " + updateRow);
        }
        
        return _id;
    }
    
    // 是否存在该APN配置
    private int findAPNId(ContentValues cv) {
    	int id = -1;
    	
    	Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
    	if (cursor != null) {
    		while(cursor.moveToNext()){
    			if(cursor.getString(cursor.getColumnIndex("name")).equals(cv.get("name"))
    					&& cursor.getString(cursor.getColumnIndex("apn")).equals(cv.get("apn"))
    					&& cursor.getString(cursor.getColumnIndex("numeric")).equals(cv.get("numeric"))
    					&& cursor.getString(cursor.getColumnIndex("numeric")).equals(cv.get("numeric"))){
    				id = cursor.getShort(cursor.getColumnIndex(ID));
    				break;
    			}
    		}
    		cursor.close();
    	}
    	return id;
    }
    
    // 插入新APN配置
    private int insertAPN(ContentValues value) {
    	int apn_Id = -1;	
    	// Insert returns the new row's URI, which is queried back to read its _id.
    	Uri newRow = contentResolver.insert(CONTENT_URI, value);	
    	if (newRow != null) {
    		Cursor cursor = contentResolver.query(newRow, null, null, null, null);
    		int idIdx = cursor.getColumnIndex(ID);
    		cursor.moveToFirst();
    		apn_Id = cursor.getShort(idIdx);	
    		cursor.close();
    	}
    	return apn_Id;
    }

    /**
     * 获取当前使用的apn id
     * 
     * @return
     */
    public long getPreferredApnId() {
        
        // The projection holds only _id, so column 0 is the id; an empty cursor yields -1.
        Cursor cursor = contentResolver.query(PREFERRED_APN_URI, new String[] {ID}, null, null, null);

        if (cursor != null) {
            try {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return -1;
    }
    
    /**
     * 返回系统apn列表(只有mcc为460或310的apn)
     * 
     * @return
     */
    public String getApnList() {
    	
    	String result = "";
    	List<ApnInfo> apnList = null;
    	
    	Cursor cursor = null;
        try {
            cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
            if (cursor != null) {
            	apnList = createApnList(cursor);
            	Iterator<ApnInfo> it = apnList.iterator();
            	while(it.hasNext()){
            		ApnInfo ai = it.next();
            		result += ai.name + "@@@@" + ai.apn + "####";
            	}
            	return result;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    private List<ApnInfo> createApnList(Cursor mCursor) {
    	
        List<ApnInfo> result = new ArrayList<ApnInfo>();
        
        // Walks from the first row until past the last, skipping rows whose mcc is neither 460 nor
        // 310, including null.
        mCursor.moveToFirst();
        while(!mCursor.isAfterLast()) {    
            String mcc = mCursor.getString(mCursor.getColumnIndex("mcc"));
            if("460".equals(mcc) || "310".equals(mcc)){
            	long id = mCursor.getLong(mCursor.getColumnIndex(ID));
	        	String name = mCursor.getString(mCursor.getColumnIndex("name"));
	        	String apn = mCursor.getString(mCursor.getColumnIndex("apn"));
	        	String proxy = mCursor.getString(mCursor.getColumnIndex("proxy"));
	        	String port = mCursor.getString(mCursor.getColumnIndex("port"));
	        	mcc = mCursor.getString(mCursor.getColumnIndex("mcc"));
	        	String mnc = mCursor.getString(mCursor.getColumnIndex("mnc"));
	        	String type = mCursor.getString(mCursor.getColumnIndex("type"));
	        	result.add(new ApnInfo(id, name, apn, proxy, port, mcc, mnc, type));
            }
            mCursor.moveToNext();
		}                
        return result;
    }

    /**
     * Holds the column values of one carrier row as read by createApnList.
     */
    static final class ApnInfo {
        final long id;
        final String name;
        final String apn;
        final String proxy;
        final String port;
        final String mcc;
        final String mnc;
        final String type;

        public ApnInfo(long id, String name, String apn, String proxy, String port, String mcc, String mnc, String type) {
           this.id = id;
           this.name = name;
           this.apn = apn;
           this.proxy = proxy;
           this.port = port;
           this.mcc = mcc;
           this.mnc = mnc;
           this.type = type;
        }
    }
}
