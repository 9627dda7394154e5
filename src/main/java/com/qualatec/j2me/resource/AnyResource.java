/*
 * Resolves a resource name and type to a path and loads it, first from the ZIP registered under
 * Constants.ZIP_APP_LIB and then from the app's assets. checkUrl adds a folder prefix chosen by
 * type, readZIPResource and the asset lookup each drop the leading slash, and the two getters hand
 * back the data as a byte array or as a stream. When nothing is found, a type other than null or
 * "i18n" raises IllegalArgumentException, while those two return null. The class holds no state,
 * so all callers share the one instance.
 */
package com.qualatec.j2me.resource;

import com.qualatec.j2me.Constants;
import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.log.KLogger;
import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.zip.ZipResource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * any resource
 */
public final class AnyResource {
    /**
     * singleon instance
     */
    public static final AnyResource instance = new AnyResource();

    /**
     * 私有构造器
     */
    private AnyResource() {
        super();
    }

    /**
     * 获取资源名称为sourceName的byte数组，请用此接口获取资源<br>
     * 资源存放的规格：<br>
     * 1.当type为code时，文件目录/code/。<br>
     * 2.当type为img时，文件目录/img/。<br>
     * 3.当type为css时，文件目录/css/。<br>
     * 4.当type为xml时，文件目录/xml/。<br>
     * 5.type为i18n时，文件目录/i18n/<br>
     * 先从zip资源中读取，读取不到时再从assets中读取。
     * 
     * @param sourceName 资源名称
     * @param type 资源类型
     * @return 返回读取结果
     */
    public byte[] getResource4Byte(String sourceName, String type) {
        String url = sourceName;

        // A null name skips both lookups and goes straight to the type check at the end, so (null,
        // "img") throws while (null, "i18n") returns null.
        if (url != null) {
            // 格式化路径
            url = checkUrl(url, type);

            // try to read info from zip
            byte[] info = this.readZIPResource(url);
            // ZIP data wins over an asset with the same path; the asset manager is only asked when
            // the ZIP gives null.
            if (info != null) {
                return info;
            }

            try {

                // 当前的打开方式，要求路径不以/开头
                if (url.startsWith("/"))
                    url = url.substring(1);

                InputStream input = MainMIDlet.getDefault().getAssets().open(url);

                if (input != null) {
                    byte[] buffer = null;
                    try {
                        // The buffer is sized from available() and filled in chunks of at most
                        // 10240 bytes; e.g. 25000 bytes are read as 10240, 10240 and 4520, after
                        // which hasReadLen equals toReadLen and the loop stops.
                        buffer = new byte[input.available()];
                        int toReadLen = buffer.length;
                        int maxReadLen = Math.min(1024 * 10, toReadLen);
                        int hasReadLen = 0;
                        do {
                            int readLen = input.read(buffer, hasReadLen, maxReadLen);
                            // A read of zero or -1 ends the loop early; for an empty asset
                            // maxReadLen is 0, so the first read ends it and an empty array is
                            // returned.
                            if (readLen > 0) {
                                hasReadLen += readLen;
                                maxReadLen = Math.min(toReadLen - hasReadLen, maxReadLen);
                            } else {
                                break;
                            }
                        } while (hasReadLen != toReadLen);
                    } catch (IOException e) {
                        Api.error(e.getMessage());
                    } finally {
                        try {
                            input.close();
                        } catch (IOException ie) {
                            Api.error(ie.getMessage());
                        }
                    }
                    // Reached after the finally block has closed the stream; an IOException while
                    // reading is only logged and the buffer is still returned.
                    return buffer;
                }
            } catch (IOException e) {
                // An asset that cannot be opened is logged here and falls through to the type
                // check below.
                KLogger.getLogger().printStackTrace(e);
            }

        }

        // Only a null type or "i18n" may miss without an exception; every other type, known or
        // not, throws.
        if (type != null && !"i18n".equals(type)) {
            throw new IllegalArgumentException("Unknow Path : " + url);
        }
        return null;
    }

    /**
     * 以流的形式读取资源<br>
     * 资源存放的规格：<br>
     * 1.当type为code时，文件目录/code/。<br>
     * 2.当type为img时，文件目录/img/。<br>
     * 3.当type为css时，文件目录/css/。<br>
     * 4.当type为xml时，文件目录/xml/。<br>
     * 5.type为i18n时，文件目录/i18n/<br>
     * 先从zip资源中读取，读取不到时再从assets中读取。
     * 
     * @param sourceName 资源名称
     * @param type 资源类型
     * @return 返回读取结果
     */
    public InputStream getResource(String sourceName, String type) {
        String url = sourceName;

        if (url != null) {
            // 格式化路径
            url = checkUrl(url, type);

            // try to read info from zip
            byte[] info = this.readZIPResource(url);
            if (info != null) {
                // 基于内存创建
                return new ByteArrayInputStream(info);
            }

            try {

                // 当前的打开方式，要求路径不以/开头
                if (url.startsWith("/"))
                    url = url.substring(1);

                InputStream input = MainMIDlet.getDefault().getAssets().open(url);

                // The open asset stream goes to the caller, who must close it; ZIP data is instead
                // wrapped in a memory stream.
                if (input != null)
                    return input;
            } catch (IOException e) {
                KLogger.getLogger().printStackTrace(e);
            }
        }

        if (type != null && !"i18n".equals(type)) {
            throw new IllegalArgumentException("Unknow Path : " + url);
        }
        return null;
    }

    /**
     * check url
     * 
     * @param url
     * @param type
     * @return String
     */
    private String checkUrl(String url, String type) {
        // Names already starting with "/" are taken as full paths, and an unknown type leaves the
        // name unchanged; e.g. ("logo.png", "img") becomes "/img/logo.png".
        if (!url.startsWith("/")) {
            if ("code".equals(type)) {
                url = new StringBuffer("/code/").append(url).toString();
            } else if ("img".equals(type)) {
                url = new StringBuffer("/img/").append(url).toString();
            } else if ("css".equals(type)) {
                url = new StringBuffer("/css/").append(url).toString();
            } else if ("xml".equals(type)) {
                url = new StringBuffer("/xml/").append(url).toString();
            } else if ("i18n".equals(type)) {
                url = new StringBuffer("/i18n/").append(url).toString();
            }
        }

        return url;
    }

    /**
     * @param uri
     * @return 读取zip下的文件数据
     */
    public byte[] readZIPResource(String uri) {
        // Returns null when no ZIP is registered; otherwise the path without its leading slash,
        // e.g. "img/logo.png", is the key passed to the ZIP's get.
        ZipResource zipResource = (ZipResource) Api.zipResources.get(Constants.ZIP_APP_LIB);

        if (zipResource != null) {
            // 默认指向资源根路径，去掉最前面的/
            if (uri.startsWith("/"))
                uri = uri.substring(1);

            return zipResource.get(uri);
        }
        return null;
    }
}
