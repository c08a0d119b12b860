/*
 * Draws a white panel with a one-pixel black border and centers one image in it: the animated
 * image while animation is on and one is set, otherwise the static logo. The panel passes itself
 * as image observer, so imageUpdate repaints it as new frames arrive, which keeps the animation
 * moving.
 */
package de.evbelor.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class LogoComponent extends JPanel
{
	private boolean doAnim = true;
	private boolean doPaint = true;
	private Image   logo;
	private Image   animated;
	
	public LogoComponent( Image logo, Image animated )
	{
		this.logo = logo;
		this.animated = animated; 
	}
	
	public void setAnimated(boolean b)
	{
		this.doAnim = b;
	}

	public void setPainted(boolean b)
	{
		this.doPaint = b;
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#imageUpdate(java.awt.Image, int, int, int, int, int)
	 */
	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y,
			int width, int height) {
		// Only an exact FRAMEBITS or ALLBITS value triggers a repaint.
		if (infoflags == FRAMEBITS || infoflags == ALLBITS)
			repaint();
		return super.imageUpdate(img, infoflags, x, y, width, height);
	}

	@Override
	public void paint(Graphics g)
	{
		if (! doPaint)
			return;
		
		g.setColor(new Color(0xffffff));
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(new Color(0x000000));
		g.drawRect(0, 0, getWidth()-1, getHeight()-1);
		if (doAnim && animated != null)
		{
			g.drawImage(animated, (getWidth() - animated.getWidth(this)) / 2, (getHeight() - animated.getHeight(this)) / 2, this );			
		}
		else if (logo != null)
			g.drawImage(logo, (getWidth() - logo.getWidth(this)) / 2, (getHeight() - logo.getHeight(this)) / 2, this );	
		
	}
	
	
}
