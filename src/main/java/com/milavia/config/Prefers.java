/*
 * Keeps a few user settings in prefers.txt in the app's files directory, which is loaded once when
 * the singleton is built. Setters change the in-memory Properties and mark them dirty only when
 * the value differs, and save writes the file only after such a change. MyEnvironment.context must
 * be set before the first getThis call.
 */
package com.milavia.config;

import com.milavia.common.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Prefers {
	
	Properties mProperties = new Properties();
	String m_strPath;
	boolean m_bChange;
	
	static Prefers prefers;
	/**
	 * Builds the single instance on the first call, which also loads the file.
	 */
	public static Prefers getThis() {
		
		if(prefers == null) {
			
			prefers = new Prefers();
		}
		return prefers;
	}
	
	private Prefers() {
		
		File filesDir = MyEnvironment.context.getFilesDir();
		
		if (!filesDir.exists()) {
            filesDir.mkdirs();
         }
		m_strPath = filesDir.getAbsolutePath() + "/prefers.txt";

		load();
	}
	
	public void setVol(int vol) {

		if (getVol() != vol) {
			mProperties.put("Vol", String.valueOf(vol));
			m_bChange = true;
		}
	}
	
	public int getVol() {
		// Stored values go through Integer.parseInt, so a non-numeric entry in the file throws
		// NumberFormatException.
		String ret = mProperties.getProperty("Vol", "50");
		return Integer.parseInt(ret);
	}
	
	public void setWebScale(int scale) {

		if (getWebScale() != scale) {
			mProperties.put("Webscale", String.valueOf(scale));
			m_bChange = true;
		}
	}
	
	public int getWebScale() {
		
		String ret = mProperties.getProperty("Webscale", "-1");
		int nRet = Integer.parseInt(ret);
		// -1 means unset, and the default scales 130 by DefaultScale; for example, DefaultScale
		// 1.5 gives 195.
		if(nRet == -1) {
			nRet = Math.round(MyEnvironment.DefaultScale * 130);
		}
		return nRet;
	}
	
	public int getOpenglFit() {
		
		String ret = mProperties.getProperty("TxtFit", "-1");
		return Integer.parseInt(ret);
	}
	
	public void setOpenglFit(int type) {
		
		if(getOpenglFit() != type){
			
			mProperties.put("TxtFit", String.valueOf(type));
			m_bChange = true;
		}
	}

	public void save() {


		// Properties.save does not throw on write errors, so only a failure to open the file is
		// caught.
		if(m_bChange) {

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(m_strPath);
				mProperties.save(fos, "this is for guangxi mstore Funvv config.");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				Helper.closeOutputStream(fos);
			}
		}
	}

	private void load() {

		File file = new File(m_strPath);
		// A missing file leaves the Properties empty, so every getter returns its default.
		if (!file.exists())
			return;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			mProperties.load(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Helper.closeInputStream(fis);
		}
	}
}
