/*
 * Gives scripts one static entry point to the device, storage, data, network and task services,
 * mostly by delegating to SysApi, MtdpConfig, KNetworkClient, ThreadPool, AnyResource and the XML
 * parsers. File names passed to readFile and saveFile are resolved under an application root on
 * external storage, or in the internal files directory when there is none; that root is worked out
 * lazily on first use. All table methods share one in-memory DataSet, and each positions that
 * table's single cursor before reading or writing. Objects such as images and callbacks cross the
 * boundary as Integer handles from SysApi, which invoke and doPost turn back into objects. User
 * APIs named in the configuration are created by reflection on the first invokeApi call and then
 * reached through "Prefix.method" names.
 */
package com.qualatec.j2me.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.Vibrator;

import com.qualatec.j2me.Main;
import com.qualatec.j2me.config.MtdpConfig;
import com.qualatec.j2me.dataset.DataSet;
import com.qualatec.j2me.dataset.Table;
import com.qualatec.j2me.log.KLogger;
import com.qualatec.j2me.network.KNetworkClient;
import com.qualatec.j2me.resource.AnyResource;
import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.ui.lcdui.KImage;
import com.qualatec.j2me.worker.ThreadPool;
import com.qualatec.j2me.worker.UserTask;
import com.qualatec.j2me.xml.CommonLightXmlParserHandler;
import com.qualatec.j2me.xml.LightXmlParser;
import com.qualatec.j2me.xml.StreamXmlParserHandler;
import com.qualatec.j2me.zip.GZIP;
import com.qualatec.j2me.zip.ZipResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * static api
 * 
 */
public class Api
{
    /**
     * int
     */
    public static final int INT_TYPE = 0;

    /**
     * long
     */
    public static final int LONG_TYPE = 1;

    /**
     * String
     */
    public static final int STRING_TYPE = 2;

    /**
     * Date
     */
    public static final int DATE_TYPE = 3;

    /**
     * byte
     */
    public static final int BYTE_TYPE = 4;

    /**
     * byte[]
     */
    public static final int ABYTE_TYPE = 5;

    /**
     * value:msd window.<br>
     * get:Size width*height([KEY_CANVAS_SIZE]88*100) <br>
     * get:工作区宽 工作区高 状态条 选项条 工作区起始行 工作区起始列([KEY_CANVAS_SIZE]88 100 8 20 0 0).
     */
    public static final String CANVAS_SIZE = "CANVAS_SIZE";

    /**
     * value:name host proxy_ip proxy_port;<br>
     * set name host proxy_ip proxy_port.<br>
     * set netqname reset.
     */
    public static final String NETWORK_NAME = "NETWORK_NAME";
    
    /**
     * value:proxy_ip proxy_port.<br>
     * set proxy_ip proxy_port.<br>
     */
    public static final String PROXY_ADDRESS = "PROXY_ADDRESS";
    
    /**
     * value:timeout APN_in_seconds.<br>
     * set timeout n.
     */
    public static final String NETWORK_TIMEOUT = "NETWORK_TIMEOUT";
    
    /**
     * value:0 or 1 <br>
     * set useProxy 0 or 1
     */
    public static final String NETWORK_USEPROXY = "NETWORK_USEPROXY";
    
    /**
     * One Object instance created when the class loads; being a plain Object, it is equal only to
     * itself.
     */
    public static final Object DATASET_NULL_OBJECT = new Object();

    private static byte[] skipBuffer = null;

    private static final int SKIP_BUFFER_SIZE = 2048;

    /**
     * Logger shared by most methods here; some methods call KLogger.getLogger() directly instead,
     * which goes through the same factory.
     */
    private static KLogger _log = KLogger.getLogger();

    private static String brandName = "android";

    /**
     * Stays null until getAppFileRoot first runs initAppRoot. Once set, it always ends in "/",
     * which lets fixFilePath append a relative name directly. If initAppRoot fails, it stays null
     * and the next lookup tries again.
     */
    private static String AppRoot = null;

    /**
     * Maps the prefix before the first '.' in an invokeApi name to a UserApi instance. It is
     * filled once, by initUserApi.
     */
    private static final Hashtable userApi = new Hashtable();

    /**
     * The single DataSet behind every table method, so a table added by one caller is visible to
     * all. clearDataSet empties it.
     */
    private static DataSet AppDataSet = new DataSet();

    /**
     * The task most recently started by setTimeout. It is kept so that the next setTimeout can
     * cancel it first, which means only one such timeout is tracked at a time.
     */
    private static UserTask timeout;

    /**
     * Maps resource ids to ZipResource objects. The methods here that change it are synchronized
     * on the class.
     */
    public static final Hashtable zipResources = new Hashtable();

    /**
     * Set after the first invokeApi has loaded the user APIs, so that later calls skip the
     * loading.
     */
    private static boolean userApiInited = false;

    /**
     * Process-wide name/value store behind setVar and getVar. As a Hashtable, it throws
     * NullPointerException for a null name or value.
     */
    private final static Hashtable globalVar = new Hashtable();

    static String CORE_VER="2.0.0_Build_20101028";

    /**
     * Walks the configured map of key to class name and instantiates each class through its
     * no-argument constructor. Only instances implementing UserApi are kept. Any failure,
     * including a missing class, is logged and skipped, so one bad entry does not stop the others
     * from loading.
     */
    private final static void initUserApi()
    {
    	Hashtable ht = MtdpConfig.getUserApi();
        Enumeration en = ht.keys();  
        String key;
        String clazz;
        while (en.hasMoreElements())  
        {  
        	key = (String) en.nextElement();
        	clazz = (String) ht.get(key);
        	try 
        	{
				Object api = java.lang.Class.forName(clazz).newInstance();
				if(api instanceof UserApi)
		        {
		        	userApi.put(key,api);
		        }
				else 
				{
					_log.error("load user api error,class:" + clazz + " not implements UserApi.");
				}
			} 
        	catch (Throwable e) 
			{
				_log.error("load user api error," + e.getMessage());
			}
        }
	}


    /**
     * Prefers the external storage directory and falls back to the app's internal files directory
     * when that is null or absent, then appends getUID() and a slash. For example, an external
     * path "/sdcard" gives "/sdcard/" + getUID() + "/".
     */
    private final static void initAppRoot()
    {
        try
        {
            File f = Environment.getExternalStorageDirectory();
            if(f == null||!f.exists())
            {
                AppRoot=Main.getDefault().getMIDlet().getFilesDir().getPath()+"/"+ getUID()+"/";
            }
            else
            {
                AppRoot=f.getPath()+"/"+ getUID()+"/";
            }
            // The root is kept even if the directory cannot be created here; saveFile calls
            // createDir again for each file's parent directory.
            createDir(AppRoot);
        }
        catch (Throwable e)
        {
            _log.error("app root>" + e.getMessage());
        }
    }

    /**
     * free handle
     * 
     * @param handle
     *            Integer
     */
    public final static void freeHandle(Integer handle)
    {
        // Handles are owned by SysApi; freeing one lets its object be reached no more through
        // getHandleObject.
        SysApi.freeHandle(handle);
    }

    /**
     * Does exactly the same as freeHandle.
     */
    public final static void removeHandle(Integer handle)
    {
        SysApi.freeHandle(handle);
    }

    /**
     * set runtime parameter
     * 
     * @param name
     *            String
     * @param value
     *            String
     */
    public final static void setRuntimeParameter(String name, String value)
    {
        // Runtime parameters live in MtdpConfig, not in globalVar, so getVar cannot see them.
        MtdpConfig.setAttribute(name, value);
    }

    /**
     * get runtime parameter
     * 
     * @param name
     *            String
     * @return String
     */
    public final static String getRuntimeParameter(String name)
    {
        return MtdpConfig.getAttribute(name);
    }

    public final static void setVar(String name, Object value)
    {
        globalVar.put(name, value);
    }

    public final static Object getVar(String name)
    {
        return globalVar.get(name);
    }

    /**
     * A name without a leading slash gets one, so "data/x" becomes "/data/x", an absolute path. It
     * returns true when the directory already exists; otherwise mkdirs also creates any missing
     * parents. A null name throws before the try block is reached.
     */
    public final static boolean createDir(String name)
    {
        boolean success = true;
        if (!name.startsWith("/"))
        {
            name = "/" + name;
        }
        try
        {
            File dir = new File(name);
            if (!dir.exists())
                success = dir.mkdirs();
        }
        catch (Exception e)
        {
            KLogger.getLogger().printStackTrace(e);
            success = false;
        }
        return success;
    }

    /**
     * Resolves the root lazily and retries on every call while it is still null.
     */
    private static final String getAppFileRoot()
    {
        if (AppRoot == null)
        {
            initAppRoot();
        }
        return AppRoot;
    }

    /**
     * file 2 String
     * 
     * @param fileName
     *            String
     * @return String
     */
    public final static String file2String(String fileName)
    {
        // Reads through readFile, so the name is resolved under the app root, and decodes with the
        // platform default charset in chunks of 1024 chars. For a missing file, readFile gives
        // null, the stream constructor throws, and the catch returns null.
        StringBuffer buf = new StringBuffer();
        byte[] b = readFile(fileName);
        char[] cbuf = new char[1024];
        try
        {
            ByteArrayInputStream in = new ByteArrayInputStream(b);
            InputStreamReader r = new InputStreamReader(in);
            while (true)
            {
                int size = r.read(cbuf);
                if (size <= 0)
                {
                    break;
                }
                buf.append(cbuf, 0, size);
            }
        }
        catch (Throwable e)
        {
            _log.error("file2String error," + e.getMessage());
            return null;
        }
        return buf.toString();
    }

    public final static String[] listFiles(String path)
    {
        // Uses the path exactly as given, without fixFilePath. It gives null when the path is
        // missing or is not a directory.
        File fpath = new File(path);

        if (fpath.exists() && fpath.isDirectory())
        {
            return fpath.list();
        }
        else
        {
            return null;
        }
    }

    public final static boolean isFile(String path)
    {
        File fpath = new File(path);

        return fpath.isFile();
    }

    public static String fixFilePath(String file)
    {
        // A null or blank name maps to the root itself. Only one leading slash is stripped:
        // "/a/b.txt" becomes root + "a/b.txt", while "//a" becomes root + "/a". Every name is
        // treated as relative to the root.
        String path = null;
        if (file == null || file.trim().length() <= 0)
        {
            path = getAppFileRoot();
        }
        else
        {
            if (file.startsWith("/"))
            {
                file = file.substring(1);
            }
            path = getAppFileRoot() + file;
        }
        return path;
    }

    /**
     * file exists
     * 
     * @param fileName
     *            String
     * @return boolean
     */
    public static final boolean fileExists(String fileName)
    {
    	
        // Checks the path as given, without fixFilePath, so fileExists and readFile resolve the
        // same name to different places.
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * read file
     * 
     * @param fileName
     *            String
     * @return byte[]
     */
    public static final byte[] readFileFromRMS(String fileName)
    {
        // The RMS store is opened and closed around each call, so no RMS state is held between
        // calls.
        RMSFile.open();
        byte[] c = RMSFile.read(fileName);
        RMSFile.close();
        return c;
    }

    public static final byte[] readFile(String fileName)
    {
    	String s;
        // Reads the whole file into an array of exactly f.length() bytes. It gives null when the
        // file is missing, when reading fails, or when the stream ends before that many bytes
        // arrive.
        s = fixFilePath(fileName);
        File f = new File(s);
        FileInputStream fis = null;
        if (f == null || !f.exists())
            return null;
        try
        {

            int len = (int) f.length();
            fis = new FileInputStream(f);
            byte[] data = new byte[len];
            int all = 0;
            while (true)
            {
                // A read may return fewer bytes than asked, so the loop adds them up; for a
                // 5000-byte file, reads of 4096 and 904 end the loop. For an empty file, the first
                // read asks for 0 bytes and gets 0, so an empty file also gives null.
                int dn = fis.read(data, all, data.length - all);
                if (dn <= 0)
                {
                    // nothing more could be read before the file was complete
                    return null;
                }
                else
                {
                    all += dn;
                }
                if (all == len)
                {
                    break;
                }
            }
            return data;
        }
        catch (Exception e)
        {
            KLogger.getLogger().printStackTrace(e);
        }
        finally
        {
            try
            {
                if (fis != null)
                {
                    fis.close();
                }
            }
            catch (IOException e1)
            {
                KLogger.getLogger().printStackTrace(e1);
            }
        }
        return null;
    }

    /**
     * 保存文件到rms.
     * 
     * @param fileName
     *            String
     * @param content
     *            String
     * @param append
     *            boolean
     * 
     * @return boolean
     */
    public static final boolean saveFileToRMS(String fileName, String content, boolean append)
    {
        RMSFile.open();
        boolean result = RMSFile.save(fileName, content, append);
        RMSFile.close();
        return result;
    }

    public static final boolean saveFile(String fileName, String content, boolean append)
    {
        try
        {
            // Encodes the text with the platform default charset, then writes it through the
            // byte[] overload. Null content throws inside the try and gives false.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            OutputStreamWriter w = new OutputStreamWriter(out);
            w.write(content);
            w.flush();
            return saveFile(fileName, out.toByteArray(), append);
        }
        catch (Throwable e)
        {
            _log.error("saveFile error," + e.getMessage());
        }
        return false;
    }

    /**
     * 保存文件到rms.
     * 
     * @param fileName
     *            String
     * @param data
     *            byte[]
     * @param append
     *            boolean
     * 
     * @return boolean
     */
    public static final boolean saveFileToRMS(String fileName, byte[] data, boolean append)
    {
        RMSFile.open();
        boolean result = RMSFile.save(fileName, data, append);
        RMSFile.close();
        return result;
    }

    /**
     * 保存文件.
     * 
     * @param fileName
     *            文件名
     * @param data
     *            文件内容
     * @param append
     *            是否追加
     * 
     * @return 成功标记
     */
    public static final boolean saveFile(String fileName, byte[] data, boolean append)
    {
        // For example, "logs/a.txt" resolves to root + "logs/a.txt". Because the root ends in "/",
        // lastIndexOf('/') always finds a slash. The parent directory, here root + "logs", is
        // created first.
        String saveFileName = fixFilePath(fileName);
        File file = null;
        FileOutputStream fos = null;
        try
        {
            String saveDir = saveFileName.substring(0, saveFileName.lastIndexOf('/'));
            if (createDir(saveDir) == false)
            {
                return false;
            }
            file = new File(saveFileName);
            if (!file.exists())
            {
                file.createNewFile();
            }

            // With append false, the file is truncated; for a newly created file, both modes
            // behave the same. Null data throws here and gives false.
            fos = new FileOutputStream(file, append);
            fos.write(data);
            fos.flush();
        }
        catch (Throwable e)
        {
            _log.error("saveFile:" + e.getMessage());
            return false;
        }
        finally
        {
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
            }
            catch (Throwable e)
            {
                _log.error("saveFile close:" + e.getMessage());
            }
        }
        // Gives true once the write and flush have succeeded; a failure while closing is only
        // logged and does not change the result.
        return true;
    }

    /**
     * get platform
     * 
     * @return String
     */
    public final static String getPlatform()
    {
        return "ANDROID";
    }

    /**
     * get uid
     * 
     * @return String
     */
    public final static String getUID()
    {
        // Used as the directory name under both storage roots, so changing it changes where every
        // file is read and written.
        return "sampleco";
    }

    public final static String[] getFileRoots()
    {
        // Makes the same storage choice as initAppRoot but creates no directory.
        String externalRoot = null;
        String internalRoot = null;
        try
        {
            File f = Environment.getExternalStorageDirectory();
            if(f == null||!(f.exists()))
            {
                internalRoot=Main.getDefault().getMIDlet().getFilesDir().getPath()+"/"+ getUID()+"/";
            }
            else
            {
                externalRoot=f.getPath()+"/"+ getUID()+"/";
            }
        }
        catch (Throwable e)
        {
            _log.error("app root>" + e.getMessage());
            return null;
        }

        if (externalRoot != null)
        {
            // On this path internalRoot was never computed, so the second element is null.
            return new String[] { externalRoot, internalRoot };
        }
        else
        {
            return new String[] { internalRoot };
        }
    }
    /**
     * 删除文件
     * @param url
     * @return 是否删除了文件
     */
    public final static boolean deleFile(String url)
    {
    	 try
    	 {
        	 // Uses the path as given. It gives true whenever no exception occurs, even if the
        	 // file was absent or delete() itself returned false.
        	 File delFile = new File(url);
        	 if(delFile.exists())
        	 {
        		 delFile.delete();
        	 }
        	 return true;
    	 }
    	 catch(Throwable e)
    	 {
    		 return false;
    	 }
    }
    /**
     * "http" opens the URL in a viewer and "tel" places a call; both branches start an activity
     * and then return false. Any other non-empty type is passed to the "Document" user api, and
     * only its result Boolean.TRUE gives true.
     */
    public final static boolean OpenDocument(String url,String documentType)
    {
//       调用android自带的应用程序（浏览器、电话）
       if("http".equals(documentType))
       {
           // Shows the URL with whatever activity handles ACTION_VIEW for it; the call returns at
           // once, so the result is still false.
           Uri uri = Uri.parse(url);     
           Intent intent = new Intent(Intent.ACTION_VIEW, uri);     
           Main.getDefault().startActivity(intent); 
       }
       else if("tel".equals(documentType))
       {
           Uri uri = Uri.parse( "tel://"+url ); 
           Intent intent = new Intent(Intent.ACTION_CALL, uri ); 
           Main.getDefault().startActivity(intent);
       }
        else if(url != null && url.trim().length() > 0 && documentType != null && documentType.length() > 0)
        {
            // Both the URL and the type must be non-empty to reach the user api; otherwise the
            // result is false.
            return Boolean.TRUE.equals(invokeApi("Document.OpenDocument", new Object[] { url, documentType }));
        }
        return false;
    }

    public final static Integer createResource(byte[] data, String resourceType)
    {
        // Null or empty data gives null. "IMAGE" data is decoded locally with KImage; any other
        // type is built by the "Resource" user api, and whatever that returns, even null, is
        // wrapped in a new handle.
        if (data != null && data.length > 0)
        {
            if("IMAGE".equals(resourceType))
                return SysApi.mallocHandle(KImage.createImage(data,0,data.length));
            else
                return SysApi.mallocHandle(invokeApi("Resource.createResource", new Object[] { data, resourceType }));
        }
        return null;
    }

    public final static void vibrate(int m)
    {
        // Vibrates for m milliseconds through the system Vibrator service; on Android this needs
        // the VIBRATE permission.
        Vibrator vibrator = (Vibrator) Main.getDefault().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(m);
    }

    /**
     * now
     * 
     * @return int[]
     */
    public final static int[] now()
    {
        // Returns [year, month counting January as 0, day, hour 0 to 23, minute, second, day of
        // week with Sunday as 1].
        Calendar c = Calendar.getInstance();
        int[] r = new int[7];
        r[0] = c.get(Calendar.YEAR);
        r[1] = c.get(Calendar.MONTH);
        r[2] = c.get(Calendar.DAY_OF_MONTH);
        // HOUR runs from 0 to 11, so 12 is added in the afternoon: 3 pm gives 15, noon gives 0 +
        // 12 = 12, and midnight stays 0.
        if (c.get(Calendar.AM_PM)== Calendar.AM)
        {
        	r[3] = c.get(Calendar.HOUR); 
        }
        else
        {
        	r[3] = c.get(Calendar.HOUR)+12; 
        }
        r[4] = c.get(Calendar.MINUTE);
        r[5] = c.get(Calendar.SECOND);
        r[6] = c.get(Calendar.DAY_OF_WEEK);
        return r;
    }

    /**
     * get brand name
     * 
     * @return String
     */
    public final static String getBrandName()
    {
        return (brandName == null) ? "android" : brandName;
    }

    /**
     * invoke: resolves handle arguments to their objects, then calls the object's public method of
     * that name (a static one where the object is a Class) and returns its result; null when no
     * method of that name takes these arguments.
     */
    public static final Object invoke(Object object, String method, Object[] args) throws Exception
    {
        if (object == null)
            return null;
        if (method == null || method.trim().length() <= 0)
        {
            return null;
        }
        if (args != null)
        {
            // The argument array is changed in place: each Integer that names a live handle is
            // replaced by its object. An Integer that is not a handle stays an Integer, which
            // reflection can still unbox for an int parameter.
            for (int i = 0; i < args.length; i++)
            {
                if (args[i] instanceof Integer)
                {
                    if (SysApi.getHandleObject((Integer) args[i]) != null)
                        args[i] = SysApi.getHandleObject((Integer) args[i]);
                }
            }
        }
        // getMethods lists public methods, inherited ones included. The first method with the
        // right name and argument count whose invoke does not throw IllegalArgumentException wins,
        // so overloads of the same arity are chosen by trial. When the target is a Class, only
        // static methods of that class can succeed. Exceptions other than
        // IllegalArgumentException, such as a failure inside the called method, reach the caller.
        Method[] methods = (object instanceof Class ? (Class) object : object.getClass()).getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i].getName().equals(method) && methods[i].getParameterTypes().length == (args == null ? 0 : args.length))
            {
                try
                {
                    return methods[i].invoke(object, args);
                }
                catch (IllegalArgumentException e)
                {
                    // another method of that name may take these arguments
                }
            }
        }
        return null;
    }

    /**
     * invoke user api
     * 
     * @param method
     *            String
     * @param args
     *            Object[]
     */
    public static final Object invokeApi(String method, Object[] args)
    {
        if (method == null)
        {
            return null;
        }
        if (userApiInited == false)
        {
            initUserApi();
            userApiInited = true;
        }
        // Splits at the first dot: "Document.OpenDocument" looks up the api "Document" and calls
        // "OpenDocument", and "A.b.c" calls "b.c" on "A". A name with no dot, or one that starts
        // with a dot, gives null.
        int i = method.indexOf('.');

        if (i > 0)
        {
            String key = method.substring(0, i);
            String value = method.substring(i + 1);
            UserApi api = (UserApi) userApi.get(key);
            // A name whose user api is not registered, or failed to load, gives null.
            return api == null ? null : api.invoke(value, args);
        }
        return null;
    }

    /**
     * for name
     * 
     * @param clazz
     *            String
     * @return Class
     */
    public static final Class classForName(String clazz)
    {
        // Any failure, including a missing class or a failing static initializer, gives null
        // instead of an exception.
        Class c = null;
        try
        {
            c = Class.forName(clazz);
        }
        catch (Throwable e)
        {
        }
        return c;
    }

    /**
     * info log
     * 
     * @param message
     *            String
     */
    public final static void info(String message)
    {
        _log.info(message);
    }

    /**
     * debug log
     * 
     * @param message
     *            String
     */
    public final static void debug(String message)
    {
        // The check skips the logger call when debug output is off, although the caller has
        // already built the message.
        if (_log.isDebug())
        {
            _log.debug(message);
        }
    }

    /**
     * error log
     * 
     * @param message
     *            String
     */
    public final static void error(String message)
    {
        _log.error(message);
    }

    /**
     * error log
     * 
     * @param message
     *            String
     */
    public final static void error(String message, Throwable t)
    {
        _log.error(message, t);
    }

    /**
     * get log text
     * 
     * @return String
     */
    public final static String getLogText()
    {
        return _log.getLog();
    }

    /**
     * clear log
     */
    public final static void clearLog()
    {
        _log.clear();
    }

    /**
     * 创建call back对象.
     * 
     * @param callBackId
     *            call back id
     * @param method
     *            call back method
     * @param args
     *            call back方法参数
     * @return call back句柄
     */
    public final static Integer createCallBack(String callBackId, String method, Object[] args)
    {
        // The returned handle is the kind doPost expects; doPost resolves it back to this
        // callback.
        DefaultCallBack callBack = new DefaultCallBack(callBackId, method, args);
        return SysApi.mallocHandle(callBack);
    }

    /**
     * write2Bytes
     * 
     * @param o
     *            Object
     * @return Object
     */
    public final static byte[] write2Bytes(Object o)
    {
        // Serializes any object that SysApi.write2Stream accepts. Any exception leaves b null, so
        // null means the write failed.
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] b = null;

        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            SysApi.write2Stream(o, dos);

            b = baos.toByteArray();
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (dos != null)
                {
                    dos.close();
                }
                if (baos != null)
                {
                    baos.close();
                }

            }
            catch (Throwable e)
            {
            }
        }
        return b;
    }

    /**
     * readFromStream
     * 
     * @param data
     *            byte[]
     * @return Object
     */
    public final static Object readFromStream(byte[] data) throws Exception
    {
        // Null or empty data gives null. An Exception from SysApi is swallowed as well, so a
        // malformed buffer also gives null despite the throws clause.
        if (data == null || data.length == 0)
            return null;
        Object o = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try
        {
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            o = SysApi.readFromStream(dis);
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (dis != null)
                {
                    dis.close();
                }
                if (bais != null)
                {
                    bais.close();
                }

            }
            catch (Throwable e)
            {
            }
        }
        return o;
    }

    public final static String[] split(String src, String gap)
    {
        // The first pass counts separators, and the second pass cuts the pieces, so that the
        // result array can be sized exactly. For example, "a,,b" split on "," finds separators at
        // 1 and 2, giving n = 3 and {"a", "", "b"}; "a," gives {"a", ""}.
        int n = 0;
        int i = 0;
        int pre;
        try
        {
            // count
            while (true)
            {
                pre = i;
                i = src.indexOf(gap, pre);
                if (i < 0)
                {
                    break;
                }
                n++;
                i += gap.length();
            }
            // trailing part
            if (pre <= src.length())
            {
                n++;
            }

            String[] r = new String[n];

            // content
            i = 0;

            for (int c = 0; c < n; c++)
            {
                pre = i;
                i = src.indexOf(gap, pre);
                if (i >= 0)
                {
                    r[c] = src.substring(pre, i);
                    i += gap.length();
                }
                else
                {
                    r[c] = src.substring(pre);
                }
            }
            return r;
        }
        catch (Throwable e)
        {
            _log.error("split error:" + e.getMessage());
            return null;

        }
    }

    public final static synchronized void doPost(String url, Integer call)
    {
        // The handle is resolved to its object. A handle that is unknown, or whose object is not a
        // CallBack, sends the request with a null callback. All four overloads synchronize on the
        // class, so requests are handed to the client one at a time.
        Object object = SysApi.getHandleObject(call);
        KNetworkClient.instance.doPost(url, object instanceof CallBack ? (CallBack) object : null);
    }

    public final static synchronized void doPost(String url, byte[] data, Integer call)
    {
        Object object = SysApi.getHandleObject(call);
        KNetworkClient.instance.doPost(url, data, object instanceof CallBack ? (CallBack) object : null);
    }

    public final static synchronized void doPost(String url, byte[] data, int rangeStart, Integer call)
    {
        Object object = SysApi.getHandleObject(call);
        KNetworkClient.instance.doPost(url, data, rangeStart, object instanceof CallBack ? (CallBack) object : null);
    }

    public final static synchronized void doPost(String url, byte[] data, int rangeStart, int rangeLen, Integer call)
    {
        Object object = SysApi.getHandleObject(call);
        KNetworkClient.instance.doPost(url, data, rangeStart, rangeLen, object instanceof CallBack ? (CallBack) object : null);
    }

    /**
     * Rows and columns are addressed through the table's shared cursor: absolute moves it, so
     * every accessor here leaves the cursor on the given row, or on no row when there is none.
     */
    public final static Object getTableColumnValue(String table, int row, String column)
    {
        Table t = AppDataSet.getTable(table);
        Object object = null;
        if (t != null)
        {
            // Rows and columns are counted from 1 here, as findTableRow and getTableMeta show. A
            // missing table gives null.
            t.absolute(row);
            object = t.getObject(column);
        }
        return object;
    }

    public final static Object[] getTableRowValue(String table, int row)
    {
        Table t = AppDataSet.getTable(table);
        if (t != null)
        {
            t.absolute(row);
            // Fills one slot per column, in column order 1..n, from the current row.
            Object[] value = new Object[t.getTableMetaData().getColumnCount()];
            for (int i = 0; i < value.length; i++)
            {
                value[i] = t.getObject(i+1);
            }
            return value;
        }
        return null;
    }

    public final static void setTableColumnValue(String table, int row, String column, Object _value)
    {
        Table t = AppDataSet.getTable(table);
        if (t != null)
        {
            t.absolute(row);
            // Writes into the table in memory only; nothing is saved until the table or DataSet is
            // serialized.
            t.updateObject(column, _value);
        }
    }

    public final static void removeTable(String table)
    {
        AppDataSet.removeTable(table);
    }

    public final static void addTable(String table)
    {
        // Replaces any existing table of that name with an empty one.
        AppDataSet.setTable(table, new Table());
    }

    public final static void addTable(String table, byte[] data)
    {
        // Null or empty data gives an empty table. If the bytes cannot be parsed, the constructor
        // throws before setTable runs, so any table already under that name is kept and the error
        // is only logged.
        if (data != null && data.length > 0)
        {
            DataInputStream dis = null;
            ByteArrayInputStream bai = null;
            try
            {
                bai = new ByteArrayInputStream(data);
                dis = new DataInputStream(bai);
                AppDataSet.setTable(table, new Table(dis));

            }
            catch (Exception e)
            {
                KLogger.getLogger().printStackTrace(e);
            }
            finally
            {
                try
                {
                    if (bai != null)
                    {
                        bai.close();
                    }
                    if (dis != null)
                    {
                        dis.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            Api.addTable(table);
        }
    }

    public final static int addTableRow(String table)
    {
        Table t = AppDataSet.getTable(table);
        if (t != null)
        {
            // Returns whatever Table.addRow returns; a missing table gives 0.
            return t.addRow();
        }
        return 0;
    }

    public final static void deleteTableRow(String table, int row)
    {
        Table t = AppDataSet.getTable(table);
        if (t != null)
        {
            // Deleting moves the shared cursor, so a row number read before may point elsewhere
            // afterwards.
            t.absolute(row);
            t.deleteRow();
        }
    }

    public final static void addColumn(String table, String columnName, String columnLabel, int size, int type)
    {
        Table t = AppDataSet.getTable(table);
        if (t != null)
        {
            // Note the order: Table.addTableColumn takes type before size, the reverse of this
            // method's parameters, and takes an empty string first.
            t.addTableColumn("", columnName, columnLabel, type, size);
        }
    }

    public final static void removeColumn(String table, String columnName)
    {
        Table t = AppDataSet.getTable(table);
        if (t != null)
        {
            t.removeTableColumn(columnName);
        }
    }

    public final static int[] findTableRow(String table, String columnName, String value, int pos)
    {
        Table t = AppDataSet.getTable(table);
        if (t != null)
        {
            // pos selects the match: 1 exact, 2 prefix, 3 suffix, 4 contains; any other value
            // matches no row. A null cell counts as "". For cells "ab", "b" and null, searching
            // "b" with pos 3 gives {1, 2}. The scan leaves the cursor on the last row. A missing
            // table gives null, and no match gives an empty array.
            int c = t.findColumn(columnName);
            Vector vt = new Vector();
            for (int i = 1; i <= t.getRowCount(); i++)
            {
                t.absolute(i);
                String v = t.getString(c);
                if (v == null)
                {
                    v = "";
                }
                if (pos == 1)
                {
                    if (v.equals(value))
                    {
                        vt.addElement(new Integer(i));
                    }
                }
                else if (pos == 2)
                {
                    if (v.startsWith(value))
                    {
                        vt.addElement(new Integer(i));
                    }
                }
                else if (pos == 3)
                {
                    if (v.endsWith(value))
                    {
                        vt.addElement(new Integer(i));
                    }
                }
                else if (pos == 4)
                {
                    if (v.indexOf(value) >= 0)
                    {
                        vt.addElement(new Integer(i));
                    }
                }
            }
            int[] r = new int[vt.size()];
            for (int i = 0; i < vt.size(); i++)
            {
                r[i] = ((Integer) vt.elementAt(i)).intValue();
            }
            return r;
        }
        return null;
    }

    public final static int getTableRowCount(String table)
    {
        Table t = AppDataSet.getTable(table);

        if (t != null)
        {
            return t.getRowCount();
        }
        return 0;
    }

    public final static String[][] getTableMeta(String table)
    {
        Table t = AppDataSet.getTable(table);
        if (t != null)
        {
            // One row per column, holding {name, label, type name, size as text}. A table with no
            // columns gives an empty array.
            String[][] r = new String[t.getTableMetaData().getColumnCount()][4];
            for (int i = 1; i <= t.getTableMetaData().getColumnCount(); i++)
            {
                r[i - 1][0] = t.getTableMetaData().getColumnName(i);
                r[i - 1][1] = t.getTableMetaData().getColumnLabel(i);
                r[i - 1][2] = t.type2Name(t.getTableMetaData().getColumnType(i));
                r[i - 1][3] = "" + t.getTableMetaData().getColumnSize(i);
            }
            return r;
        }
        return null;
    }

    public final static boolean existsTable(String table)
    {
        return AppDataSet.exists(table);
    }

    public final static String[] getDataSetTables()
    {
        Enumeration e = AppDataSet.enumerationTable();
        // Sized from getTableCount and then filled from the enumeration, so the two must agree on
        // how many tables there are.
        String[] r = new String[AppDataSet.getTableCount()];
        int i = 0;
        while (e.hasMoreElements())
        {
            r[i++] = (String) e.nextElement();
        }
        return r;
    }

    public final static byte[] writeDataSet2Byte(String[] tables)
    {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] b = null;
        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // Serializes only the named tables. Any failure is logged and gives null.
            AppDataSet.write2Stream(tables, dos);
            b = baos.toByteArray();
        }
        catch (Exception e)
        {
            KLogger.getLogger().printStackTrace(e);
        }
        finally
        {
            try
            {
                if (dos != null)
                {
                    dos.close();
                }
                if (baos != null)
                {
                    baos.close();
                }

            }
            catch (Throwable e)
            {
            }
        }
        return b;
    }

    public final static byte[] writeTable2Byte(String table)
    {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] b = null;

        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // Serializes one table into the same stream format; any failure is logged and gives
            // null.
            AppDataSet.writeTable2Stream(table, dos);
            b = baos.toByteArray();
        }
        catch (Exception e)
        {
            KLogger.getLogger().printStackTrace(e);
        }
        finally
        {
            try
            {
                if (dos != null)
                {
                    dos.close();
                }
                if (baos != null)
                {
                    baos.close();
                }

            }
            catch (Throwable e)
            {
            }
        }
        return b;

    }

    public final static void clearDataSet()
    {
        AppDataSet.clear();
    }

    public final static void appendTableFromStream(String table, byte[] data)
    {
        // Null or empty data is ignored. A parse failure is logged and rethrown as a
        // RuntimeException that carries only the message.
        if (data == null || data.length == 0)
            return;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try
        {
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            AppDataSet.appendFromStream(table, dis);
        }
        catch (Exception e)
        {
            _log.error("AppDataSet appendTableFromStream error," + e.getMessage());
            throw new RuntimeException(e.getMessage());
        }
        finally
        {

            try
            {
                if (dis != null)
                {
                    dis.close();
                }
                if (bais != null)
                {
                    bais.close();
                }

            }
            catch (Throwable e)
            {
            }
        }
    }

    public final static void appendDataSetFromStream(byte[] data)
    {
        // Same contract as appendTableFromStream, but it appends every table found in the stream.
        if (data == null || data.length == 0)
            return;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try
        {
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            AppDataSet.appendFromStream(dis);
        }
        catch (Exception e)
        {
            _log.error("AppDataSet readFromStream error," + e.getMessage());
            KLogger.getLogger().printStackTrace(e);
            throw new RuntimeException(e.getMessage());
        }
        finally
        {

            try
            {
                if (dis != null)
                {
                    dis.close();
                }
                if (bais != null)
                {
                    bais.close();
                }

            }
            catch (Throwable e)
            {
            }
        }
    }

    public final static void cancelNetworkRequest(String requestId, int isWhere)
    {
        // isWhere 1 passes false and any other value passes true, while cancelUserTask passes its
        // boolean through unchanged.
        if (1 == isWhere)
        {
            ThreadPool.instance.cancelTask(requestId, false);
        }
        else
        {
            ThreadPool.instance.cancelTask(requestId, true);
        }
    }

    public final static synchronized boolean makeZipResource(String id, byte[] data)
    {
        boolean result = false;

        try
        {
            // A blank id or empty data returns false and leaves the map unchanged. A valid id
            // loses its old entry before parsing starts, so if the data cannot be parsed, the id
            // ends up with no resource.
            if (data != null && data.length > 0 && id != null && id.trim().length() > 0)
            {
                zipResources.remove(id);
                ZipResource zipResource = new ZipResource(data);
                zipResources.put(id, zipResource);
                result = true;
            }
        }
        catch (Exception e)
        {
            result = false;
        }

        return result;
    }

    public final static synchronized boolean makeZipResource(String id, String uri)
    {
        InputStream is = null;

        boolean result = false;

        try
        {
            // The uri is resolved as a class-path resource relative to Main's class, and a leading
            // "/" makes it absolute. The old entry is removed first, so a missing resource or one
            // that cannot be parsed leaves the id with nothing, and the result is false.
            if (uri != null && uri.trim().length() > 0 && id != null && id.trim().length() > 0)
            {
                zipResources.remove(id);
                is = Main.getDefault().getClass().getResourceAsStream(uri);
                if (is != null)
                {
                    ZipResource zipResource = new ZipResource(is);
                    zipResources.remove(id);
                    zipResources.put(id, zipResource);
                    result = true;
                }
            }
        }
        catch (Exception e)
        {
            result = false;
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                    is = null;
                }
            }
            catch (Exception e1)
            {
            }
        }

        return result;
    }

    public final static synchronized byte[] getResource(String url)
    {
        InputStream in = null;
        byte[] result = null;
        try
        {
            in = AnyResource.instance.getResource(url, null);

            if (in != null)
            {
                // The buffer is sized by in.available() and filled with a single read. Any failure
                // is logged and the result is null, or whatever was allocated before the failure.
                result = new byte[in.available()];
                in.read(result);
            }
        }
        catch (Throwable e)
        {
            KLogger.getLogger().printStackTrace(e);
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {

            }
        }
        return result;
    }

    public final static synchronized byte[] readResource(String uri, String type)
    {

        // Returns the bytes directly from AnyResource, with the type handed on unchanged.
        return AnyResource.instance.getResource4Byte(uri, type);
    }

    public final static synchronized void clearZipResource()
    {
        zipResources.clear();
    }

    public final static String getPlatformProperty(String name)
    {
        String value = null;
        if ("MidpVer".equals(name))
        {
            // "MIDP-2.0" contains "-2" at index 4, so it gives "2". A missing property, as on
            // Android, gives "1".
            String midp = System.getProperty("microedition.profiles");
            if (midp != null && midp.indexOf("-2") > 0)
                value = "2";
            else
                value = "1";
        }
        else if ("CldcVer".equals(name))
        {
            // "CLDC-1.1" gives "1", and "CLDC-1.0", any other version or a missing property gives
            // "0".
            value = System.getProperty("microedition.configuration");
            if (value != null)
            {
                if (value.indexOf("1.0") > 0)
                    value = "0";
                else if (value.indexOf("1.1") > 0)
                    value = "1";
                else
                    value = "0";
            }
            else
                value = "0";
        }
        else if ("CORE_VER".equals(name))
        {
            value = Api.CORE_VER;
        }
        else if ("ScreenSize".equals(name))
        {
            // The skin value is returned in octal: a skin of 8 gives "10".
            value = Integer.toOctalString(MainMIDlet.getSkin());
        }
        else
            value = System.getProperty(name);
        return value;
    }

    public final static void forceSaveLog()
    {
        _log.forceSaveLog();
    }

    /**
     * encode network request
     * @param data request objects
     * @return encoded bytes
     */
    public final static byte[] encodeNetworkRequest(Object[] data)
    {
        // two flag bytes, then every object in turn
        if (data == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] result = null;
        try
        {
            // Both flags are written as false; decodeNetworkRequest(byte[]) reads these two
            // positions back as its zip and push-mode flags. Any failure gives null.
            dos.writeBoolean(false);
            dos.writeBoolean(false);
            for (int i = 0; i < data.length; i++)
            {
            	SysApi.write2Stream(data[i], dos);
            }
            result = baos.toByteArray();
        }
        catch (Throwable e)
        {
            KLogger.getLogger().printStackTrace(e);
        }
        finally
        {
            try
            {
                if (dos != null)
                {
                    dos.close();
                }
                if (baos != null)
                {
                    baos.close();
                }
            }
            catch (Exception e)
            {

            }
        }
        return result;
    }

    public static final byte[] InflaterByte(final byte[] data, int off, int len)
    {
        byte[] result = null;
        try
        {
            // Inflates len bytes starting at off; malformed data gives null.
            result=GZIP.inflate(data,off,len);
        }
        catch (IOException e)
        {
            return null;
        }
        return result;
    }
    
	public final static Object decodeNetworkRequest(byte[] data)
    {
        // A null array throws here, before the try block.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        Object result = null;
        byte[] temp;
        try
        {
            boolean zip = dis.readBoolean();
            boolean pushMode = dis.readBoolean();
            // Layout: zip flag, push flag, int status code. Only status 0 is decoded; any other
            // code gives null.
            int code = dis.readInt();
            if (code == 0)
            	{  
            	   if(zip)
            	   {
                       // A zipped body is an int length followed by compressed bytes. The buffer
                       // takes no more than what remains in the stream, and the bytes actually
                       // read are inflated, so a zipped reply gives a byte[] while a plain one
                       // gives whatever SysApi deserializes. A negative length throws, is logged,
                       // and gives null.
                       int orLen = dis.readInt();
                       if (orLen < 0)
                       {
                           throw new IOException("invalid length:" + orLen);
                       }
                       temp= new byte[Math.min(orLen, dis.available())];
            	       
                       int rs=dis.read(temp);
                       result=InflaterByte(temp, 0, rs);
            	   }
            	   else
            	   {
                     result = SysApi.readFromStream(dis);
            	   }
               }
        }
        catch (Throwable e)
        {
            KLogger.getLogger().printStackTrace(e);
        }
        finally
        {
            try
            {
                if (dis != null)
                {
                    dis.close();
                }
            }
            catch (java.io.IOException e)
            {
                KLogger.getLogger().printStackTrace(e);
            }
        }
        return result;
    }

    /**
     * arraycopy
     * 
     * @param src
     *            Object
     * @param src_position
     *            int
     * @param dst
     *            Object
     * @param dst_position
     *            int
     * @param length
     *            int
     */
    public static void arraycopy(Object src, int src_position, Object dst, int dst_position, int length)
    {
        System.arraycopy(src, src_position, dst, dst_position, length);
    }

	/**
	 * 得到当前系统日期
	 */
	public static long currentTimeMillis() 
	{
		return System.currentTimeMillis();
	}
	
	/**
	 * 调用系统GC
	 */
    public static void gc()
    {
    	System.gc();
    }
    
    public final static long getFreeMemory()
    {
    	return Runtime.getRuntime().freeMemory(); 
    }
    
    public static long getTotalMemory()
    {
		return Runtime.getRuntime().totalMemory();
	}
    
    /**
    * 强制结束应用程序
    */
    public static void  exit()
    {
    	// Ends the application through Main's destroyImpl.
    	Main.getDefault().destroyImpl();
    }

	/*
	    multiTask
	*/
 	/**
	 * set timeout.
	 * 
	 * @param method
	 *            method to be called
	 * @param args
	 *            arguments used to call method, can be null(no args)
	 * @param timeInMSec
	 *            time
	 */
	 public static void setTimeout(String method, Object[] args, long timeInMSec)
	  {
		if (timeout != null)
		{
            // Cancels the previous timeout by id before scheduling the new one, so an earlier
            // timeout that has not yet fired is dropped.
            ThreadPool.instance.cancelTask(timeout.getId(), false);
		}
        // The id is "UserTaskSetTimeOut" followed by the method name, so two timeouts for the same
        // method share an id. The delay is cast to int, so values above Integer.MAX_VALUE wrap.
        timeout = new UserTask("UserTaskSetTimeOut"+method, method, args, -1, (int)timeInMSec);
        ThreadPool.instance.processTask(timeout);
      }
	
    /**
     * 
     * @param id
     * @param method
     *            Method to be called repeatly.
     * @param args
     *            Arguments to pass to the method.
     * @param loopCn
     *            loop count.
     * @param sleepTime
     *            sleep time between runs.
     */
    public final static void proccUserTask(String id, String method, Object[] args, int loopCn, int sleepTime)
    {
       // The id passed here is the one cancelUserTask and pauseUserTask later look up.
       UserTask task = new UserTask(id, method, args, loopCn, sleepTime);
       ThreadPool.instance.processTask(task);
    }

    /**
     * cancel user task.
     * 
     * @param id
     *            task id.
     * @param isWhere
     *            indicates whether search in order queue.
     * @return result of cancelling the task.
     */
    public final static int cancelUserTask(String id, boolean isWhere)
    {
        // The result code comes straight from ThreadPool.cancelTask.
        return ThreadPool.instance.cancelTask(id, isWhere);
    }

    /**
     * pause/resume user task.
     * 
     * @param id
     *            task id.
     * @param pause
     *            set true;set false
     * @param isWhere
     *            indicates whether search in order queue.
     * @return result of pausing or resuming the task.
     */
    public final static int pauseUserTask(String id, boolean pause, boolean isWhere)
    {
        // pause true pauses the task and false resumes it; the result code comes from ThreadPool.
        return ThreadPool.instance.pauseTask(id, pause, isWhere);
    }
    
    /**
     * encode network request
     * @param webServiceName :Web Service服务名 
     * @param data :调用方法参数 
     * @return 
     */
    public final static byte[] encodeNetworkRequest(String webServiceName, Object[] data)
    {
    	// Only data[0] is converted to XML bytes; a null or empty array throws.
    	return StreamXmlParserHandler.RevertToPayXML(data[0]);
    }
    
    /**
     * decode network request
     * @param webServiceName :Web Service服务名 
     * @param data :返回数据 
     * @return 
     */
    public final static Object decodeNetworkRequest(String webServiceName, byte[] data)
    {
    	StreamXmlParserHandler payXml = new StreamXmlParserHandler();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data, 0, data.length);
        try
        {
            // Parses the reply as UTF-8 XML. A parse error is logged at info level, and whatever
            // the handler collected before it is still returned.
            LightXmlParser.parse(inputStream, "UTF-8", payXml);
        }
        catch (Exception e)
        {
            Api.info("decodeNetworkRequest error!");
            
        }
        return payXml.getXMLMap();
    }
    
    /**
     * Create a string from a series of bytes, using the given encoding
     * @param value :
     *            a byte array
     * @param charset :
     *            the charset
     */
    public final static String createString(byte[] value, String charset)
    {
        String result = null;
        try
        {
            // A null or blank charset means the platform default. An unsupported charset, or null
            // bytes, gives null.
            if (charset != null && charset.trim().length() > 0)
                result = new String(value, charset);
            else
                result = new String(value);
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }
    
    /**
     * 解析XML数据
     * @param data :返回数据 
     * @return 
     */
     public  static XmlObject  parseXML(byte[] data)
     {
    	 CommonLightXmlParserHandler xmlHandler=new CommonLightXmlParserHandler();
    	 ByteArrayInputStream inputStream = new ByteArrayInputStream(data, 0, data.length);
         try
         {
             // Works like decodeNetworkRequest(String, byte[]), but with the general handler:
             // after a parse error, the partial result is still returned.
             LightXmlParser.parse(inputStream, "UTF-8", xmlHandler);
         }
         catch (Exception e)
         {
             Api.info("parseXML error!");
         }
         return xmlHandler.getXMLMap();
     }
     
     //选择网络
     public final static void SelectNetworkType()
     {
         // The message is posted to the MIDlet's handler, which chooses the network on the
         // handler's own thread; this method returns at once.
         Message msg=new Message();
         msg.what=MainMIDlet.APN_SELECT;
         Ui.getCanvas().getInitializer().getMIDlet().mHandler.sendMessage(msg);
     }
   
}
