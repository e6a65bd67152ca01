/*
 * Loads AWT images from URLs or class resources, caches them per URL, and can block until an image
 * has fully loaded through one shared MediaTracker. Grayed and aura variants are derived from a
 * source image and cached per source. A missing resource or a failed createImage yields a 16x16
 * red placeholder. loadedImages records each image that has already been waited on, so every image
 * blocks its caller at most once. The Class-based overloads resolve the name to a URL and go
 * through the same URL cache.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.GrayFilter;

public final class Images {
    private static final int iconSize=16;
    private static final BufferedImage blankImage=new BufferedImage(iconSize,iconSize,BufferedImage.TYPE_INT_RGB);
    /**
     * MediaTracker needs a Component to be built, and this empty anonymous subclass exists only
     * for that. Every image is tracked under ID 0, which is why waitForImage is synchronized.
     */
    private static final MediaTracker mediaTracker=new MediaTracker(new Component() {});

    private static final HashMap urlImageCache=new HashMap();
    /**
     * Holds images whose loading is complete, so that waitForImage returns at once for them.
     */
    private static final HashSet loadedImages=new HashSet();
    private static HashMap disabledImageCache;
    private static HashMap auraImageCache;
    static long loadCounter;
    static {
        Graphics g=blankImage.createGraphics();
        g.setColor(Color.red);
        g.fillRect(0,0,iconSize,iconSize);
        // The placeholder is drawn fully in memory, so it is marked loaded and never goes through
        // the tracker.
        loadedImages.add(blankImage);

        disabledImageCache=new HashMap();
        auraImageCache=new HashMap();
        loadCounter=0;
    }

    private Images() {
    }

    public static synchronized Image getDisabledImage(Image src) {
        if (src==null)
            return null;

        Image disabledImg=(Image)disabledImageCache.get(src);
        if (disabledImg==null) {
            disabledImg = GrayFilter.createDisabledImage(src);
            // Grayed images from GrayFilter are produced asynchronously, so this waits before
            // caching so that callers get a finished image.
            waitForImage(disabledImg);
            disabledImageCache.put(src,disabledImg);
        }
        return disabledImg;
    }

    public static Image getAuraImage(Image src) {
        if (src==null)
            return null;

        Image auraImg=(Image)auraImageCache.get(src);
        if (auraImg==null) {
            AuraImageBorder border=new AuraImageBorder(src);
            auraImg=border.createAuraImage();
            auraImageCache.put(src,auraImg);
        }
        return auraImg;
    }

    public static Image getImage(Class resClass, String name) {
        return getImage(resClass, name, true);
    }

    public static Image getImage(Class resClass, String name, boolean wait) {
        URL url=resClass.getResource(name);
        // A resource that is not found returns the shared placeholder directly, without caching or
        // waiting.
        return url==null ? blankImage : getImage(url,wait);
    }

    public static Image getImage(URL url) {
        return getImage(url,true);
    }

    public static synchronized Image getImage(URL url, boolean wait) {
        Image image=(Image)urlImageCache.get(url);
        if (image==null) {
            // Toolkit.createImage only starts an asynchronous load; the pixels arrive later, and
            // waitForImage is what blocks until they do.
            image=Toolkit.getDefaultToolkit().createImage(url);
            if (image==null)
                image=blankImage;

            urlImageCache.put(url, image);
        }
        // With wait false, the returned image may still be loading when it is drawn.
        if (wait)
            waitForImage(image);

        return image;
    }

    public static synchronized void waitForImage(Image image) {
        if (loadedImages.contains(image))
            return;

        mediaTracker.addImage(image,0);
        try {
            // Blocks until every image under ID 0 finishes. An interrupt ends the wait early, and
            // the image is then still added to loadedImages below.
            mediaTracker.waitForID(0);
        }
        catch (InterruptedException e) {}
        // Removing the image after the wait keeps the shared tracker from holding on to every
        // image it has ever waited for.
        mediaTracker.removeImage(image);

        loadedImages.add(image);
    }
}
