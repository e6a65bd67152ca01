package com.borland.sanctuary.lm.sui.wizard;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class Icons {
    private static HashMap disabledCache = new HashMap();

    private Icons() { }

    public static Icon createBlankIcon(final int width, final int height) {
        Icon rv = new Icon() {
            public int getIconWidth() {
                return width;
            }

            public int getIconHeight() {
                return height;
            }

            public void paintIcon(Component component, Graphics graphics, int x, int y) {
            }
        };

        return rv;
    }

    public static synchronized Icon getDisabledIcon(Icon icon) {
        if (icon == null)
            return null;
        Icon disabled = (Icon) disabledCache.get(icon);

        if (disabled == null) {
            if (icon instanceof ImageSubsetIcon) {
                disabled = ((ImageSubsetIcon) icon).createDisabledIcon();
            } else {
                Image img;
                if (icon instanceof ImageIcon) {
                    img = ((ImageIcon) icon).getImage();
                } else {
                    img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                    icon.paintIcon(null, img.getGraphics(), 0, 0);
                }

                img = GrayFilter.createDisabledImage(img);
                disabled = new ImageSubsetIcon(img, 0, 0, icon.getIconWidth(), icon.getIconHeight());
            }
            disabledCache.put(icon, disabled);
        }

        return disabled;
    }

    public static Icon getIcon(URL imageUrl) {
        return createIcon(Images.getImage(imageUrl));
    }

    public static Icon getResourceIcon(Class context, String relativePath) {
        return createIcon(Images.getImage(context, relativePath, false));
    }

    public static Icon createIcon(Image img) {
        return new ImageSubsetIcon(img, 0, 0, -1, -1);
    }

    public static Icon createSubIcon(Image img, int srcX, int srcY, int width, int height) {
        return new ImageSubsetIcon(img, srcX, srcY, width, height);
    }

    /**
     * Returns an IconFactory which is used to make image icons.
     * @param sourceImage - the source image (translated 0x0)
     * @param maxIconSize - the width and height of all icons made from tthi factory.
     */
    public static IconFactory createFactory(Image sourceImage, int maxIconSize) {
        return createFactory(sourceImage, maxIconSize, maxIconSize);
    }

    /**
     * Returns an IconFactory which is used to make image icons.
     * @param sourceImage - the source image (translated 0x0)
     * @param maxIconWidth - the width of all icons made from thie factory.
     * @param maxIconHeight - the height of all icons made from thie factory.
     */
    public static IconFactory createFactory(Image sourceImage, int maxIconWidth, int maxIconHeight) {
        return new IconFactory(sourceImage, maxIconWidth, maxIconHeight);
    }

    /**
     * Returns an IconFactory which is used to make image icons.
     * @param sourceImage - the source image (translated 0x0)
     * @param maxIconWidth - the width of all icons made from thie factory.
     * @param maxIconHeight - the height of all icons made from thie factory.
     * @param gap - the margin between each icon produced
     */
    public static IconFactory createFactory(Image sourceImage, int maxIconWidth, int maxIconHeight, int gap) {
        return new IconFactory(sourceImage, maxIconWidth, maxIconHeight, gap);
    }

    private static class ImageSubsetIcon implements Icon {
        private Image image;
        private int srcX, srcY, width, height;
        private boolean loaded;

        public ImageSubsetIcon(Image img, int srcX, int srcY, int width, int height) {
            this.image = img;

            this.srcX = srcX;
            this.srcY = srcY;

            this.width = width;
            this.height = height;
        }

        private void load() {
            if (!loaded) {
                Images.waitForImage(image);
                if (width == -1)
                    width = image.getWidth(null);

                if (height == -1)
                    height = image.getHeight(null);

                loaded = true;
            }
        }

        private Icon createDisabledIcon() {
            load();

            return new ImageSubsetIcon(
                    Images.getDisabledImage(image),
                    srcX, srcY,
                    width, height);
        }

        public void paintIcon(Component component, Graphics graphics, int dstX, int dstY) {
            load();
            graphics.drawImage(image,
                    dstX, dstY, dstX + width, dstY + height,
                    srcX, srcY, srcX + width, srcY + height,
                    null);
        }

        public int getIconWidth() {
            load();
            return width;
        }

        public int getIconHeight() {
            load();
            return height;
        }
    }


    public static class IconFactory {
        private Image image;
        private int cellWidth, cellHeight, gap;

        public IconFactory(Image image, int size) {
            this(image, size, size);
        }

        public IconFactory(Image image, int width, int height) {
            this(image, width, height, 0);
        }

        public IconFactory(Image image, int width, int height, int gap) {
            this.image = image;
            cellWidth = width;
            cellHeight = height;
            this.gap = gap;
        }

        public Icon getIcon(int cellX) {
            return getIcon(cellX, 0);
        }

        public Icon getIcon(int cellX, int cellY) {
            cellX = cellX * (cellWidth + gap);
            cellY = cellY * (cellHeight + gap);

            return new ImageSubsetIcon(image,
                    cellX, cellY,
                    cellWidth, cellHeight);
        }
    }
}
