package com.borland.sanctuary.lm.sui.wizard;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Draws an image over a soft light border (an aura) one pixel wide all round.
 */
public class AuraImageBorder {
    private Image src;

    public AuraImageBorder(Image src) {
        this.src=src;
    }

    public Image createAuraImage() {
        Images.waitForImage(src);
        int w=src.getWidth(null), h=src.getHeight(null);
        if (w<=0 || h<=0)
            return src;

        BufferedImage mask=new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        mask.getGraphics().drawImage(src, 0, 0, null);
        BufferedImage aura=new BufferedImage(w+2, h+2, BufferedImage.TYPE_INT_ARGB);
        for (int y=0; y<h; y++) {
            for (int x=0; x<w; x++) {
                if ((mask.getRGB(x, y)>>>24)==0)
                    continue;
                for (int dy=0; dy<3; dy++)
                    for (int dx=0; dx<3; dx++)
                        if ((aura.getRGB(x+dx, y+dy)>>>24)==0)
                            aura.setRGB(x+dx, y+dy, 0x80ffffff);
            }
        }
        Graphics g=aura.getGraphics();
        g.drawImage(mask, 1, 1, null);
        g.dispose();
        return aura;
    }
}
