/*
 * Draws a block of text inside a list row. onAction wraps the text to the item width minus 4,
 * picks which wrapped lines fit the height and maxLines, and shortens the kept edge line with an
 * ellipsis; layoutLineOffsets then stores a position for each kept line. updateVisibility sets the
 * height from maxLines, or from the wrapped line count when maxLines is 0. onAction divides that
 * height by the line step, so the height must be right before refresh. paintFill only draws the
 * precomputed lines, so changes to text, font, width or alignment show after refresh or setText.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageItem extends ListItem
{
	public String text;

	public TextMeasurer font;
	public int textColor;
	public int align;
	public int truncateAtEnd;
	public int maxLines;
	public int style;

	private String[] lines;
	private int[] lineX;
	private int[] lineY;

	public MessageItem(int x, int y, int width, int height) {
		super(x, y, width, height);

		setEnabled(false);

		font = com.vk.main.DeviceConfig.getInstance().getRegularFont();
		textColor = 0x00000000;
		// 0 = left, 1 = center, 2 = right
		align = 0;
		// With 1 the first lines are kept and the last one ends in "..."; any other value keeps
		// the last lines and puts "..." before the first.
		truncateAtEnd = 1;
		maxLines = 1;
	}

	public final void updateVisibility() {
		if(text != null) {
			// Keep width and calculate height

			if(maxLines == 0) {
				// Each line takes the font height plus 2 pixels; three wrapped lines in a 12-pixel
				// font give a height of 42.
				int count = ImageFrame.wrapText(text, font, width - 4).length;
				height = count * (font.getHeight2() + 2);
			} else {
				height = maxLines * (font.getHeight2() + 2);
			}
		}
	}

	/**
	 * Change text and recompute the line layout
	 */
	public final void setText(String text) {
		this.text = text;

		onAction();
	}

	public final void onAction() {
		if(text == null) {
			lines = null;
			lineX = null;
			lineY = null;
		} else {
			// Fill as much as possible and don't wrap line beyond line bounds
			String[] allLines = ImageFrame.wrapText(text, font, width - 4);

			int allLinesHeight = allLines.length * (font.getHeight2() + 2);
			// For example, a height of 40 with a line step of 14 fits 2 lines; a partial line is
			// not counted.
			int displayLineCount = height / (font.getHeight2() + 2);

			if(maxLines == 0) {
				// With maxLines 0 all wrapped lines are kept when they fit; otherwise only as many
				// as the height allows.
				if(allLinesHeight <= height) {
					lines = allLines;
				} else {
					lines = new String[displayLineCount];
					if(truncateAtEnd == 1) {
						System.arraycopy(allLines, 0, lines, 0, displayLineCount);
						lines[lines.length - 1] = ImageFrame.ellipsize(lines[lines.length - 1] + "...", font, width - 4, true);
					} else {
						System.arraycopy(allLines, allLines.length - displayLineCount, lines, 0, displayLineCount);
						lines[0] = ImageFrame.ellipsize("..." + lines[0], font, width - 4, false);
					}
				}
			} else if(maxLines == 1) {
				// With maxLines 1, a height that fits more lines is treated like maxLines 0;
				// otherwise the whole text is shortened to one line.
				if(displayLineCount > maxLines) {
					if(allLinesHeight <= height) {
						lines = allLines;
					} else {
						// Fit lines to display line count

						lines = new String[displayLineCount];
						if(truncateAtEnd == 1) {
							System.arraycopy(allLines, 0, lines, 0, displayLineCount);
							lines[lines.length - 1] = ImageFrame.ellipsize(lines[lines.length - 1] + "...", font, width - 4, true);
						} else {
							System.arraycopy(allLines, allLines.length - displayLineCount, lines, 0, displayLineCount);
							lines[0] = ImageFrame.ellipsize("..." + lines[0], font, width - 4, false);
						}
					}
				} else {
					// At most one line fits the height, so truncate the text to a single line

					lines = new String[1];
					if(truncateAtEnd == 1) {
						lines[0] = ImageFrame.ellipsize(text, font, width - 4, true);
					} else {
						lines[0] = ImageFrame.ellipsize(text, font, width - 4, false);
					}			
				}
			} else {
				// With maxLines above 1, at most the smaller of maxLines and the fitting line
				// count is kept, and "..." is added only when lines were dropped. Example:
				// maxLines 2, room for 4 lines, text wraps to 5, so the first 2 are kept and the
				// second ends in "...".
				if(maxLines <= displayLineCount) {
					if(allLinesHeight <= height) {
						lines = allLines;
					} else {
						// Fit lines to max line count

						lines = new String[maxLines];
						if(truncateAtEnd == 1) {
							System.arraycopy(allLines, 0, lines, 0, maxLines);
							if(allLines.length > maxLines) {
								lines[lines.length - 1] = ImageFrame.ellipsize(lines[lines.length - 1] + "...", font, width - 4, true);
							}
						} else {
							System.arraycopy(allLines, allLines.length - maxLines, lines, 0, maxLines);
							if(allLines.length > maxLines) {
								lines[0] = ImageFrame.ellipsize("..." + lines[0], font, width - 4, false);
							}
						}
					}
				} else {
					if(allLinesHeight <= height) {
						lines = allLines;
					} else {
						// Fit lines to display line count

						lines = new String[displayLineCount];
						if(truncateAtEnd == 1) {
							System.arraycopy(allLines, 0, lines, 0, displayLineCount);
							if(allLines.length > displayLineCount) {
								lines[lines.length - 1] = ImageFrame.ellipsize(lines[lines.length - 1] + "...", font, width - 4, true);
							}
						} else {
							System.arraycopy(allLines, allLines.length - displayLineCount, lines, 0, displayLineCount);
							if(allLines.length > displayLineCount) {
								lines[0] = ImageFrame.ellipsize("..." + lines[0], font, width - 4, false);
							}
						}
					}
				}
			}

			layoutLineOffsets();
		}

		super.refresh();
	}

	private void layoutLineOffsets() {
		if(lines != null) {
			// Offset to center vertically
			int y = (height - (lines.length * (font.getHeight2() + 2))) / 2;

			int x;
			lineX = new int[lines.length];
			lineY = new int[lines.length];

			for(int i = 0; i < lines.length; ++i) {
				int width = font.stringWidth(lines[i]);

				// 2 aligns right and 1 centres; any other value aligns left. The 2-pixel margins
				// match the width−4 used for wrapping.
				if(align == 2) {
					x = this.width - width - 2;
				} else if(align == 1) {
					x = (this.width - width) / 2;
				} else {
					x = 2;
				}

				lineX[i] = x;
				lineY[i] = y;

				y += font.getHeight2() + 2;
			}
		}
	}

	public final void setPosition(int x, int y) {
		super.setPosition(x, y);
	}

	public final void refresh() {
		onAction();
	}

	public final void paint(Graphics graphics) {
		paintFill(graphics);
	}

	public final void paintFill(Graphics graphics) {
		if(isVisible() == true) {
			// Save clip
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			int translateX = graphics.getTranslateX();
			int translateY = graphics.getTranslateY();

			// Intersect with item bounds
			graphics.clipRect(x, y, width, height);
			// -1 means no background
			if(bgColor != -1) {
				graphics.setColor(bgColor);
				graphics.fillRect(x, y, width, height);
			}

			graphics.setColor(textColor);
			if(lines != null) {
				// Offset graphics
				graphics.translate(x, y);

				// Visible vertical range
				int top = graphics.getClipY();
				int bottom = top + graphics.getClipHeight();

				for(int i = 0; i < lines.length; i++) {
					// A line is drawn only when its top edge lies inside the clip, so a line whose
					// top is above the clip is skipped even if part of it would show.
					if(lineY[i] >= top && lineY[i] < bottom) {
						font.drawString(graphics, lines[i], lineX[i], lineY[i], Graphics.LEFT | Graphics.TOP);
					}
				}

				// Restore offset
				graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
			}

			// Restore clip
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	public final void clearListener() {
		// Drops the text, the font and the computed layout before the base class clears its own
		// references.
		text = null;

		font = null;

		lines = null;
		lineX = null;
		lineY = null;

		super.clearListener();
	}
}
