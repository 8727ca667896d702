package com.vk.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Helper class to set Full Screen Mode properly
 */
final class FullScreenCanvas extends Canvas
{
    public FullScreenCanvas(DeviceConfig platform)
	{
		setFullScreenMode(true);
    }

	protected final void paint(final Graphics graphics) { }
}
