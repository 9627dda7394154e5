/*
 * Loads bitmaps by path and keeps each successful one in a table keyed by that path, so later
 * requests reuse it until it is released. A first load tries KImage.createImage on the path
 * itself, then falls back to reading the "img" resource through AnyResource and decoding that
 * stream.
 */
package com.qualatec.j2me.resource;

import android.graphics.Bitmap;

import com.qualatec.j2me.log.KLogger;
import com.qualatec.j2me.ui.lcdui.KImage;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * image load manager
 */
public class ImageManager {

    /**
     * singleon instance
     */
    public static final ImageManager instance = new ImageManager();

    /**
     * image hashtable
     */
    private final Hashtable images = new Hashtable<String, Bitmap>();

    /**
     * 读取图片，自动检测该图片是否存在于缓存中.
     * 
     * @param resourcePath
     *            图片名称
     * @return Image
     */
    public Bitmap getImage(String resourcePath) {
        Bitmap img = null;

        // A null or empty path returns null without touching the cache.
        if (resourcePath != null && resourcePath.length() != 0) {
            if (images.containsKey(resourcePath)) {
                img = (Bitmap) images.get(resourcePath);
            } else {
                // 先从本地rom读取图片.
                try {
                    // Any error here, as on the stream path below (including the
                    // IllegalArgumentException AnyResource raises for a missing image), is
                    // swallowed and just leaves img null.
                    img = KImage.createImage(resourcePath);
                } catch (Throwable toe) {
                }

                // 若未读取到
                if (img == null) {
                    InputStream is = null;
                    try {
                        is = AnyResource.instance.getResource(resourcePath, "img");

                        if (is != null) {
                            // Decoded from the whole stream, however it hands out its bytes.
                            img = KImage.createImage(is);
                        }
                    } catch (Throwable toe) {
                    } finally {
                        if (is != null) {
                            try {is.close();} catch (Throwable t) {}
                        }
                    }
                }

                // Only successful loads are cached, so a path that fails is logged and tried again
                // on the next call.
                if (img != null)
                    images.put(resourcePath, img);
                else
                    KLogger.getLogger().error("Error loading : " + resourcePath);
            }

        }
        return img;
    }

    /**
     * Releases an image from the memory
     * 
     * @param resourcePath
     *            图片名称
     */
    public void releaseImage(String resourcePath) {
        if (images.containsKey(resourcePath)) {
            images.remove(resourcePath);
        }
    }

    /**
     * Releases all images from the memory
     */
    public void releaseAll() {
        images.clear();
        // Clearing the table drops its references; System.gc then asks the VM to reclaim bitmaps
        // nothing else still holds.
        System.gc();
    }
}
