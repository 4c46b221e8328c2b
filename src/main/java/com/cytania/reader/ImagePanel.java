package com.cytania.reader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * Swing component that paints an image at its natural size.
 */
public class ImagePanel extends JComponent {
    private Image image;

    public ImagePanel(Image image) {
        this.image = image;
    }

    public Dimension getPreferredSize() {
        // Image.getWidth and getHeight return -1 while the size is unknown, which gives a negative
        // preferred size.
        return new Dimension(image.getWidth(this), image.getHeight(this));
    }

    protected void paintComponent(Graphics g) {
        g.drawImage(image, 0, 0, this);
    }
}
