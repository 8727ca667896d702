/*
 * Draws translucent fills by tiling small pre-built ARGB images, and computes colour gradients.
 * The static block builds the 32 by 32 tiles once, refilling one shared pixel buffer before each
 * image is created. The fill methods pass one of these tiles to tileImage, which clips to the
 * target rectangle and restores the caller's clip afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw
{

	private static Image dimTile;
	private static Image darkTile;
	private static Image lightTile;
	
	static {

		dimTile = null;
		darkTile = null;
		lightTile = null;

		int pixels[] = new int[32 * 32];

		for( int i = 0; i < pixels.length; i++ )
		{
			pixels[ i ] = 0x66ffffff;
		}

		Image.createRGBImage( pixels, 32, 32, true );

		for( int i = 0; i < pixels.length; i++ )
		{
			pixels[ i ] = 0x66000000;
		}

		// Translucent black tile with alpha 0x66.
		dimTile = Image.createRGBImage( pixels, 32, 32, true );

		for( int i = 0; i < pixels.length; i++ )
		{
			pixels[ i ] = 0xcc000000;
		}

		Image.createRGBImage( pixels, 32, 32, true );

		for( int i = 0; i < pixels.length; i++ )
		{
			pixels[ i ] = 0x55000000;
		}

		// Translucent black tile with alpha 0x55.
		darkTile = Image.createRGBImage( pixels, 32, 32, true );

		for( int i = 0; i < pixels.length; i++ )
		{
			pixels[ i ] = 0x66d3d9df;
		}

		// Tile of colour 0xd3d9df at alpha 0x66.
		lightTile = Image.createRGBImage( pixels, 32, 32, true );
	}

	public static int[] makeGradient( int fromColor, int toColor, int length )
	{
		// Lengths of two or less are rejected.
		if( length <= 2 )
		{
			throw new IllegalArgumentException( "Length of the gradient must be greater than two." );
		}

		int[] result = new int[length];
		int fa = (fromColor >>> 24);
		int fr = (fromColor >>> 16) & 0xff;
		int fg = (fromColor >>> 8) & 0xff;
		int fb = fromColor & 0xff;
		int ta = (toColor >>> 24);
		int tr = (toColor >>> 16) & 0xff;
		int tg = (toColor >>> 8) & 0xff;
		int tb = toColor & 0xff;

		result[ 0 ] = fromColor;

		// Steps are spread over length - 1 gaps, so the final entry reaches toColor when the
		// division is exact.
		length--;

		// We work with colour components fixed point 8:8.
		int deltaA = ((ta - fa) << 8) / length;
		int deltaR = ((tr - fr) << 8) / length;
		int deltaG = ((tg - fg) << 8) / length;
		int deltaB = ((tb - fb) << 8) / length;

		fa <<= 8;
		fr <<= 8;
		fg <<= 8;
		fb <<= 8;

		for( int i = 0; i < length; i++ )
		{
			fa += deltaA;
			fr += deltaR;
			fg += deltaG;
			fb += deltaB;
			// From 0xFF000000 to 0xFF0000FF with length 3, deltaB = (255 << 8) / 2 = 32640. Step
			// one gives blue 32640 >>> 8 = 127 and step two gives 65280 >>> 8 = 255, so the result
			// is 0xFF000000, 0xFF00007F, 0xFF0000FF.
			result[ i + 1 ] = ((fa << 16) & 0xff000000) | ((fr << 8) & 0x00ff0000) |
					((fg) & 0x0000ff00) | ((fb >>> 8));
		}

		return result;
	}

	private static void tileImage( Graphics g, int x, int y, int width, int height,
			Image i )
	{
		// The caller's clip is saved here and restored at the end, so drawing outside this call is
		// unaffected.
		int oldX = g.getClipX();
		int oldY = g.getClipY();
		int oldWidth = g.getClipWidth();
		int oldHeight = g.getClipHeight();

		// clipRect intersects with the current clip, so tiles that run past the right or bottom
		// edge are cut off.
		g.clipRect( x, y, width, height );

		int tileWidth = 32;
		int tileHeight = 32;

		// The outer loop walks x and the inner loop walks y, both in 32-pixel steps.
		for( int row = x; row < x + width; row += tileWidth )
		{
			for( int col = y; col < y + height; col += tileHeight )
			{
				g.drawImage( i, row, col, 0 );
			}
		}

		g.setClip( oldX, oldY, oldWidth, oldHeight );
	}

	public static void fillDimmed( Graphics g, int x, int y, int width, int height )
	{
		tileImage( g, x, y, width, height, dimTile );
	}

	public static void fillDark( Graphics g, int x, int y, int width, int height )
	{
		tileImage( g, x, y, width, height, darkTile );
	}
	public static void fillLight( Graphics g, int x, int y, int width, int height )
	{
		tileImage( g, x, y, width, height, lightTile );
	} 
	
	public static Image createBlankImage( int width, int height )
	{
		int pixels[] = new int[width * height];

		for( int i = 0; i < pixels.length; i++ )
		{
			pixels[ i ] = 0x66ffffff;
		}

		// Returns a width by height image of translucent white pixels with alpha 0x66.
		Image image = Image.createRGBImage( pixels, width, height, true );
		
		return image;
	}
}
