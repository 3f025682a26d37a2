import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {
	public  BarPainter          flagsLayer;
	public  String[]            itemNames;
	public  String[]            countryNames;
	public  int[]               highlights = new int[3];
	public  boolean             active;
	private int[]               bounds = { 0, 0, 0, 0 };
	private int                 screenId;
	private int[]               columnWidths;
	private boolean[][]         multiline;
	private char[]              alignments;
	private int[]               rowHeights = { 0, 0, 0 };
	private boolean             canScrollDown;
	private int                 drawCount;
	public  int                 frameCounter;
	public  int                 dragThreshold;
	public  byte                bigMargin;
	public  byte                margin;
	public  int                 bottomBarHeight;
	private int                 bodyTop;
	private int                 bodyHeight;
	private int[]               colors = { 0, 0, 0, 0, 0, 0 };
	public  boolean             dirty;
	public  int                 sideMargin;
	private Menu                dialogPanel;
	private String[]            lines;
	private Image               image;

	// ---------------------------------------------------------------------------
	// drawTable(): draws a scrollable table of columns. While active is set the
	// column widths and the row height are computed first; dbFrom (0 to 4)
	// selects the column layout and the cell format.
	// ---------------------------------------------------------------------------
	public final void drawTable(final Graphics g, final String[][] cells, final int pageTop, final int y, int pageWidth, final int pageHeight, final boolean isSelected, final int selected,
			final int dbFrom, final int[] temp) {
		this.bounds[0] = pageTop;
		this.bounds[1] = y;
		this.bounds[2] = pageWidth;
		this.bounds[3] = pageHeight;
		g.setColor(this.colors[3]);
		g.setColor(65793);
		g.setClip(0, 0, this.width, this.height);
		int rowFrom = 0;
		final int rowHeight = (this.width << 1) * 3;
		int longestCell = 0;
		int contentHeight = y;
		int longestCols = 0;
		int tableWidth = 0;
		g.setClip(0, 0, this.width, this.height);
		if (this.active) {
			this.active = false;
			scrollX = 0;
			scrollY = 0;
			final int yPos = 0;
			int availableWidth = this.width - this.sideMargin - 4;
			this.dragThreshold = 0;
			int totalWidth = 0;
			int leftOffset = 0;
			if (dbFrom == 0) {
				this.columnWidths = new int[cells.length];
				this.multiline = new boolean[cells.length][cells[0].length];
				for (int i = 0; i < cells.length; i++) {
					for (int j = 0; j < cells[i].length; j++) {
						this.multiline[i][j] = false;
						if (cells[i][j] != "") {
							final String[] renderedCellText = this.wrapLines(cells[i][j], rowHeight, 16, 1);
							final int rowHeightNeeded = 2 + renderedCellText.length * (2 + this.bigMargin);
							this.dragThreshold = (rowHeightNeeded > this.dragThreshold) ? rowHeightNeeded : this.dragThreshold;
							if (renderedCellText.length > 1) {
								this.multiline[i][j] = true;
							}
							for (int k = 0; k < renderedCellText.length; k++) {
								if (renderedCellText[k] != "") {
									if (longestCell < this.measureText(renderedCellText[k], 1, false)) {
										longestCell = this.measureText(renderedCellText[k], 1, false);
									}
								}
							}
						}
					}
					int cellMargins = 2 + 2;
					if (temp != null && temp[i] > 999) {
						if (this.flagsLayer != null) {
							cellMargins += this.flagsLayer.getWidth(0) + 4;
						}
					}
					this.columnWidths[i] = longestCell + cellMargins;
					longestCell = 0;
				}
				int totalColumnWidth = 0;
				int col = 0;
				while (col < this.columnWidths.length) {
					totalColumnWidth += this.columnWidths[col];
					col++;
				}
				int leftMargin;
				if ((leftMargin = availableWidth - totalColumnWidth) > 3) {
					for (col = 0; col < this.columnWidths.length; ++col) {
						int percentWidth;
						if (temp != null && temp.length > col && temp[col] % 100 != 0) {
							percentWidth = 0 + temp[col] % 100 * totalColumnWidth / 100;
						} else {
							percentWidth = 0 + this.columnWidths[col];
						}
						this.columnWidths[col] += 0 + leftMargin * percentWidth / totalColumnWidth;
					}
				}
				tableWidth = 0;
			}
			if (dbFrom == 1) {
				this.multiline = new boolean[cells.length][cells[0].length];
				this.columnWidths = new int[cells.length];
				int i = 0 + 6;
				this.dragThreshold = i + (this.bigMargin << 1);
				final int dbColumnHeight = 0 + 4 + this.margin;
				this.dragThreshold = ((this.dragThreshold > dbColumnHeight) ? this.dragThreshold : dbColumnHeight);
				for (i = 0; i < cells.length; i++) {
					for (int j = 0; j < cells[i].length; j++) {
						this.multiline[i][j] = false;
					}
				}

				int totalColumnWidth = 0;
				this.columnWidths[i = 0] = this.measureText("99", 0, true) + 4;
				if (this.menuKind == 67 || this.menuKind == 86 || this.menuKind == 84) {
					this.columnWidths[i] = this.measureText("9", 0, true) + 4;
					this.dragThreshold += 4;
				}
				if (this.menuKind == 11 && this.screenId == 8) {
					this.dragThreshold -= 2 + this.bigMargin;
				}
				this.columnWidths[i + 1] = this.measureText("999.9", 0, true) + 4;
				int nameWidth = 0;
				for (int col = 0; col < this.itemNames.length; ++col) {
					if (nameWidth < this.measureText(this.itemNames[col], 1, false)) {
						nameWidth = this.measureText(this.itemNames[col], 1, false);
					}
				}
				nameWidth += 2;
				if (this.flagsLayer != null) {
					nameWidth += this.flagsLayer.getWidth(0) + 2;
				}
				final int scoreWidth = 0 + this.measureText("999.9", 1, false) * 2 + 4;
				this.columnWidths[i + 1] += (nameWidth > scoreWidth) ? nameWidth : scoreWidth;
				this.columnWidths[i + 2] = 0;
				totalColumnWidth = this.columnWidths[i] + this.columnWidths[i + 1];
				if ((leftOffset = availableWidth - totalColumnWidth) > 3) {
					int col = 0;
					while (col < 2) {
						int percentWidth;
						if (temp != null && temp.length > col) {
							percentWidth = 0 + temp[col] % 100 * totalColumnWidth / 100;
						} else {
							percentWidth = 0 + this.columnWidths[col];
						}
						this.columnWidths[col] += leftOffset * percentWidth / totalColumnWidth;
						++col;
					}
				}
			}
			if (dbFrom == 2) {
				this.multiline = new boolean[cells.length][cells[0].length];
				this.columnWidths = new int[cells.length];
				this.dragThreshold = 8 + (this.bigMargin << 1) + this.margin + this.bigMargin;
				for (int col = 0; col < cells.length; ++col) {
					for (int k = 0; k < cells[col].length; ++k) {
						if (col == -1) {
							this.multiline[col][k] = false;
						} else {
							this.multiline[col][k] = true;
						}
					}
				}

				this.columnWidths[0] = availableWidth;
				this.columnWidths[1] = (this.columnWidths[2] = 0);
			}
			if (dbFrom == 3) {
				this.multiline = new boolean[cells.length][cells[0].length];
				this.columnWidths = new int[cells.length];
				int i = 0 + 6;
				this.dragThreshold = i + (this.bigMargin << 1);
				final int dbColumnHeight = 0 + 4 + this.margin;
				this.dragThreshold = ((this.dragThreshold > dbColumnHeight) ? this.dragThreshold : dbColumnHeight);
				for (i = 0; i < cells.length; i++) {
					for (int j = 0; j < cells[i].length; j++) {
						if (i == 1) {
							this.multiline[i][j] = true;
						} else {
							this.multiline[i][j] = false;
						}
					}
				}

				this.columnWidths[i = 0] = this.measureText("99", 0, true) + 4;
				this.columnWidths[i + 2] = 0;
				longestCell = 0;
				for (int col = 0; col < this.countryNames.length; ++col) {
					if (longestCell < this.measureText(this.countryNames[col], 1, false)) {
						longestCell = this.measureText(this.countryNames[col], 1, false);
					}
				}
				this.columnWidths[i + 1] = longestCell;
				totalWidth += this.columnWidths[i] + this.columnWidths[i + 1];
				if ((leftOffset = availableWidth - totalWidth) > 3) {
					int col = 0;
					while (col < 2) {
						int percentWidth;
						if (temp != null && temp.length > col) {
							percentWidth = 0 + temp[col] % 100 * totalWidth / 100;
						} else {
							percentWidth = 0 + this.columnWidths[col];
						}
						this.columnWidths[col] += leftOffset * percentWidth / totalWidth;
						++col;
					}
				}
			}
			if (dbFrom == 4) {
				this.multiline = new boolean[cells.length][cells[0].length];
				this.columnWidths = new int[cells.length];
				this.drawCount = 0;
				this.dragThreshold = 4 + this.bigMargin + this.bigMargin + 2 + 4;
				for (int i = 0; i < this.multiline.length; i++) {
					for (int j = 0; j < this.multiline[i].length; j++) {
						this.multiline[i][j] = false;
					}
				}

				longestCell = 0;
				for (int col = 0; col < this.itemNames.length; ++col) {
					if (longestCell < this.measureText(this.itemNames[col], 1, false)) {
						longestCell = this.measureText(this.itemNames[col], 1, false);
					}
				}
				longestCell += 2;
				if (this.flagsLayer != null) {
					longestCell += this.flagsLayer.getWidth(0) + 2;
				}
				this.columnWidths[0] = this.measureText("9", 0, true) + 4;
				this.columnWidths[1] = longestCell * 2 + this.measureText("VS", 0, true) + 4;
				this.columnWidths[2] = 0;
				totalWidth += this.columnWidths[0] + this.columnWidths[1];
				if ((leftOffset = availableWidth - totalWidth) > 3) {
					int col = 0;
					while (col < 2) {
						int percentWidth;
						if (temp != null && temp.length > col) {
							percentWidth = 0 + temp[col] % 100 * totalWidth / 100;
						} else {
							percentWidth = 0 + this.columnWidths[col];
						}
						this.columnWidths[col] += leftOffset * percentWidth / totalWidth;
						++col;
					}
				} else {
					this.columnWidths[1] = availableWidth - this.columnWidths[0];
				}
			}
			++this.dragThreshold;
			this.alignments = new char[this.columnWidths.length];
			int align = 0;
			for (int k = 0; k < this.alignments.length; ++k) {
				align = 0;
				if (temp != null && temp.length > k) {
					align = temp[k] % 1000 / 100;
				}
				this.alignments[k] = (char) align;
			}

			final int visibleRowCount = pageHeight / this.dragThreshold;
			if (selected >= visibleRowCount) {
				this.rowHeights[2] = selected - visibleRowCount + 1;
			}
			if (this.menuKind == 11) {
				return;
			}
		}
		rowFrom = this.dragThreshold;
		int totalWidth2 = 0;
		int xPos = 0;
		while (xPos < this.columnWidths.length) {
			totalWidth2 += this.columnWidths[xPos];
			++xPos;
		}
		final int tableLeft = this.width - totalWidth2 >> 1;
		if (dbFrom != 2) {
			pageWidth = this.width - (tableLeft << 1) + 8;
		}
		if (this.rowHeights[1] > 0) {
			this.drawText(g, "<", tableLeft - 2 - this.measureText("<", 0, true), y + (pageHeight >> 1) - (this.margin >> 1), 1, 0, 0, 0);
		}
		if (this.canScrollDown) {
			this.drawText(g, ">", this.width - tableLeft + 2, y + (pageHeight >> 1) - (this.margin >> 1), 1, 0, 0, 0);
		}
		for (int col = 0; col < cells.length; ++col) {
			if (longestCols < cells[col].length) {
				longestCols = cells[col].length;
			}
		}
		if (cells[0].length - this.rowHeights[2] < pageHeight / rowFrom && longestCols * rowFrom > pageHeight) {
			this.rowHeights[2] = longestCols - pageHeight / rowFrom;
		} else if (longestCols * rowFrom < pageHeight) {
			this.rowHeights[2] = 0;
		}
		if (this.rowHeights[2] > 0) {
			this.drawText(g, "{", this.width - this.measureText("{", 0, true) >> 1, y - 1 - this.margin, 1, 0, 0, 0);
		}
		if (longestCols * rowFrom > pageHeight && pageHeight / rowFrom + this.rowHeights[2] < longestCols) {
			this.drawText(g, "}", this.width - this.measureText("}", 0, true) >> 1, y + 1 + pageHeight, 1, 0, 0, 0);
		}
		if (cells[0].length * rowFrom < pageHeight) {
			contentHeight = y + (pageHeight - (cells[0].length - this.rowHeights[2]) * rowFrom >> 1);
		}
		int highlightRow = selected;
		++this.drawCount;
		for (int currentRow = this.rowHeights[1] + 1; currentRow < cells.length + 1; ++currentRow) {
			final int colWidth = this.columnWidths[currentRow - 1];
			rowFrom = this.dragThreshold;
			if (tableWidth + colWidth >= pageWidth || colWidth <= 0) {
				if (colWidth > 0) {
					this.canScrollDown = true;
				}
				break;
			}
			this.canScrollDown = false;
			if (currentRow > 0) {
				for (int visibleRow = 0; visibleRow < cells[currentRow - 1].length - this.rowHeights[2]; ++visibleRow) {
					if ((visibleRow + 1) * rowFrom >= pageHeight + 1) {
						continue;
					}
					this.rowHeights[0] = visibleRow;
					String[] cellLines;
					if (this.multiline[currentRow - 1][visibleRow + this.rowHeights[2]]) {
						cellLines = splitByNewline(cells[currentRow - 1][visibleRow + this.rowHeights[2]]);
					} else {
						(cellLines = new String[1])[0] = cells[currentRow - 1][visibleRow + this.rowHeights[2]];
					}
					if (visibleRow + this.rowHeights[2] == selected) {
						highlightRow = selected;
					}
					for (int l = 0; l < this.highlights.length; ++l) {
						if (visibleRow + this.rowHeights[2] == this.highlights[l]) {
							highlightRow = visibleRow + this.rowHeights[2];
						}
					}
					final boolean focused = visibleRow + this.rowHeights[2] == highlightRow && highlightRow > -1 && (this.frameCounter & 0x7) < 3;
					for (int m = 0; m < cellLines.length; ++m) {
						if (dbFrom == 0) {
							int flagWidth = 0;
							int countryId = 0;
							if (temp != null) {
								if (this.flagsLayer != null) {
									if (temp[currentRow - 1] > 999) {
										// the cell text starts with a flag id followed by '+'
										flagWidth = this.flagsLayer.getWidth(0) + 4;
										final int plusIdx = cellLines[m].indexOf("+");
										countryId = Integer.parseInt(cellLines[m].substring(0, plusIdx));
										cellLines[m] = cellLines[m].substring(plusIdx + 1);
									}
								}
							}
							int textX = (colWidth - flagWidth - this.measureText(cellLines[m], 1, false) >> 1);
							final int lineSpacing = (rowFrom - cellLines.length * this.bigMargin) / (cellLines.length + 1);
							if (this.alignments[currentRow - 1] == '\u0001') {
								textX = 2;
							} else if (this.alignments[currentRow - 1] == '\u0002') {
								textX = colWidth - flagWidth - this.measureText(cellLines[m], 1, false) - 2;
							}
							if (temp != null) {
								if (this.flagsLayer != null) {
									if (temp[currentRow - 1] > 999) {
										this.flagsLayer.draw(g, tableLeft + tableWidth + textX, rowFrom * visibleRow + contentHeight + 2
												+ (this.bigMargin - this.flagsLayer.getHeight(0) >> 1), countryId);
										textX += this.flagsLayer.getWidth(0) + 4;
									}
								}
							}
							if (focused) {
								this.drawText(g, cellLines[m], tableLeft + tableWidth + textX, rowFrom * visibleRow + lineSpacing + contentHeight + m * (this.bigMargin + lineSpacing), 1, 12, 0,
										0);
							} else {
								this.drawText(g, cellLines[m], tableLeft + tableWidth + textX, rowFrom * visibleRow + lineSpacing + contentHeight + m * (this.bigMargin + lineSpacing), 1, 16, 0,
										0);
							}
						}
						if (dbFrom == 1 && currentRow - 1 == 1) {
							int textX = tableLeft + tableWidth + 4;
							final String[] nameFlag = splitByNewline(cellLines[0]);

							if (this.flagsLayer != null) {
								this.flagsLayer.draw(g, textX, rowFrom * visibleRow + contentHeight + 2 + (this.bigMargin - this.flagsLayer.getHeight(0) >> 1),
										Integer.parseInt(nameFlag[0]));
								textX += this.flagsLayer.getWidth(0) + 4;
							}
							this.drawText(g, nameFlag[1], textX, rowFrom * visibleRow + contentHeight + 2, 1, focused ? 12 : 16, 0, 0);
							final String[] nationInfo = splitByNewline(cells[currentRow][visibleRow + this.rowHeights[2]]);
							if (this.menuKind == 84 || this.menuKind == 86) {
								this.drawText(g, nationInfo[0], tableLeft + tableWidth + colWidth - this.measureText(nationInfo[0], 0, true) - 4, rowFrom * visibleRow + contentHeight + 2, 0,
										focused ? 4 : 0, 0, 0);
							} else {
								this.drawText(g, nationInfo[0], tableLeft + tableWidth + colWidth - this.measureText(nationInfo[0], 0, true) - 4,
										rowFrom * visibleRow + contentHeight + (rowFrom - this.margin >> 1), 0, focused ? 4 : 0, 0, 0);
							}
							if (this.screenId != 8 || this.menuKind == 86) {
								this.drawText(g, nationInfo[1], tableLeft + tableWidth + 4,
										rowFrom * visibleRow + contentHeight + rowFrom - 2 - this.bigMargin - 1, 1, focused ? 12 : 16, 0, 0);
							}
						} else if (dbFrom == 2) {
							int textX = tableLeft + tableWidth + 4;
							int lineIndex = 0;
							final int charHeight = rowFrom - this.margin - (this.bigMargin << 1) - 8 >> 1;
							if (m == 0) {
								if (this.flagsLayer != null) {
									this.flagsLayer.draw(g, textX, rowFrom * visibleRow + contentHeight + 2 + charHeight, Integer.parseInt(cellLines[m]));
								}
							} else {
								if (m > 0) {
									lineIndex = 0 + 1;
									if (this.flagsLayer != null) {
										textX += this.flagsLayer.getWidth(0) + 4;
									}
								}
								this.drawText(g, cellLines[lineIndex], textX, rowFrom * visibleRow + contentHeight + 2 + charHeight, 0, 4, 0, 0);
								int lineY = rowFrom * visibleRow + contentHeight + 4 + this.margin + charHeight;
								for (int side = 0; side < 2; ++side) {
									final String[] pair = splitByNewline(cells[side + 1][visibleRow + this.rowHeights[2]]);
									this.drawText(g, pair[0], textX, lineY, 1, 16, 0, 0);
									this.drawText(g, pair[1], tableLeft + tableWidth + colWidth - 4 - this.measureText(pair[1], 1, false), lineY, 1, 16, 0, 0);
									lineY += 2 + this.bigMargin;
								}
							}
						} else if (dbFrom == 3 && currentRow - 1 > 0) {
							int textX = tableLeft + tableWidth + 4;
							if (m == 0) {
								this.drawText(g, cellLines[0], textX, rowFrom * visibleRow + contentHeight + 2, 1, focused ? 12 : 16, 0, 0);
							} else {
								this.drawText(g, cellLines[1], textX, rowFrom * visibleRow + contentHeight + 4 + this.bigMargin, 1, focused ? 12 : 16, 0, 0);
								if (this.flagsLayer != null) {
									this.flagsLayer.draw(g,
											tableLeft + tableWidth + colWidth - 4
													- this.flagsLayer.getWidth(0), rowFrom * visibleRow + contentHeight
													+ (rowFrom - this.flagsLayer.getHeight(0) >> 1), Integer
													.parseInt(cells[currentRow][visibleRow + this.rowHeights[2]]));
								}
							}
						} else if (dbFrom == 4 && currentRow - 1 == 1) {
							int textX = tableLeft + tableWidth + 4;
							final String[] nameFlag = splitByNewline(cells[currentRow - 1][visibleRow + this.rowHeights[2]]);
							final String[] nameFlag2 = splitByNewline(cells[currentRow][visibleRow + this.rowHeights[2]]);
							int dbFocus = 0;
							if (nameFlag.length > 2 && nameFlag2.length > 2 && cells.length > 3) {
								dbFocus = Integer.parseInt(cells[currentRow + 1][visibleRow + this.rowHeights[2]]);
							}
							if (this.drawCount <= 40 || (this.drawCount > 40 && dbFocus != 1)) {
								if (this.flagsLayer != null) {
									this.flagsLayer.draw(g, textX, rowFrom * visibleRow + contentHeight + 2 + (this.bigMargin - this.flagsLayer.getHeight(0) >> 1),
											Integer.parseInt(nameFlag[0]));
									textX += this.flagsLayer.getWidth(0) + 4;
								}
								this.drawText(g, nameFlag[1], textX, rowFrom * visibleRow + contentHeight + 2, 1, focused ? 12 : 16, 0, 0);
								if (nameFlag.length > 2) {
									this.drawText(g, nameFlag[2], textX, rowFrom * visibleRow + contentHeight + 2 + this.bigMargin, 1, focused ? 12 : 16, 0, 0);
								}
							}
							if (this.drawCount <= 40 || (this.drawCount > 40 && dbFocus != 2)) {
								final int vsMidX = tableLeft + tableWidth + (colWidth >> 1) + (this.measureText("VS.", 1, false) >> 1);
								textX = vsMidX + 2;
								textX += 2;
								if (this.flagsLayer != null) {
									textX += this.flagsLayer.getWidth(0) + 4;
								}
								this.drawText(g, nameFlag2[1], textX, rowFrom * visibleRow + contentHeight + rowFrom - this.bigMargin - 2 - 1, 1, focused ? 12 : 16, 0, 0);
								if (nameFlag2.length > 2) {
									this.drawText(g, nameFlag2[2], textX, rowFrom * visibleRow + contentHeight + rowFrom - (this.bigMargin << 1) - 2 - 1, 1,
											focused ? 12 : 16, 0, 0);
								}
								if (this.flagsLayer != null) {
									final int flagX = textX - (this.flagsLayer.getWidth(0) + 4);
									this.flagsLayer.draw(g, flagX, rowFrom * visibleRow + contentHeight + rowFrom - this.bigMargin
											+ (this.bigMargin - this.flagsLayer.getHeight(0) >> 1) - 2 - 1, Integer.parseInt(nameFlag2[0]));
								}
							}
							this.drawText(g, "VS.", tableLeft + tableWidth + (colWidth - this.measureText("VS.", 1, false) >> 1), rowFrom * visibleRow + contentHeight
									+ (rowFrom - this.bigMargin >> 1), 1, 16 + (focused ? 4 : 0), 0, 0);
						} else if (dbFrom != 0 && currentRow - 1 == 0) {
							final int textOffset = colWidth - this.measureText(cellLines[m], 0, true) >> 1;
							final int lineGap = (rowFrom - cellLines.length * this.margin) / (cellLines.length + 1);
							if (focused) {
								this.drawText(g, cellLines[m], tableLeft + tableWidth + textOffset, rowFrom * visibleRow + lineGap + contentHeight + m * (this.margin + lineGap), 0, 4, 0, 0);
							} else {
								this.drawText(g, cellLines[m], tableLeft + tableWidth + textOffset, rowFrom * visibleRow + lineGap + contentHeight + m * (this.margin + lineGap), 0, 0, 0, 0);
							}
						}
					}
				}
			}
			tableWidth += colWidth;
		}
		g.setClip(0, 0, this.width, this.height);
		if (dbFrom != 12) {
			for (int currentRow = 0; currentRow < longestCols + 1 - this.rowHeights[2]; ++currentRow) {
				if (longestCols - this.rowHeights[2] != 0 && currentRow * rowFrom < pageHeight + 1) {
					g.drawLine(tableLeft, contentHeight + currentRow * rowFrom - 1, tableLeft + tableWidth, contentHeight + currentRow * rowFrom - 1);
				}
			}
		}
	}

	// Wraps the title and the body text, loads the image and centres the
	// dialog box vertically, shrinking the body area when it does not fit.
	public final void setContent(final String menuString, final String content, final String imagePath) {
		int yOffset = 0;

		this.dirty = true;
		this.lines = this.wrapLines(menuString, this.width - (this.sideMargin << 1), 0, 0);

		final int height = 5 + this.margin * this.lines.length + this.margin;
		yOffset += height;
		this.image = null;
		this.image = this.loadImage(imagePath);
		if (this.image != null) {
			yOffset += this.image.getHeight() + 5;
		}
		final int thirdHeight = yOffset;
		yOffset += this.bigMargin << 1;
		final String[] contentLines = this.wrapLines(content, this.width - (this.sideMargin << 1), 8, 1);

		int fourthHeight = contentLines.length * (this.bigMargin + 5) + this.bigMargin;
		if (yOffset + fourthHeight > this.height - (this.bottomBarHeight << 1)) {
			fourthHeight = this.height - (this.bottomBarHeight << 1) - yOffset;
			this.bodyTop = this.bottomBarHeight - 2;
			this.bodyHeight = this.height - (this.bottomBarHeight << 1);
		} else {

			this.bodyTop = this.height - (yOffset + fourthHeight) >> 1;
			this.bodyHeight = yOffset + fourthHeight;
		}

		this.dialogPanel.show(content, this.sideMargin, this.bodyTop + thirdHeight, this.width - (this.sideMargin << 1), fourthHeight, 8, 1, 1, 0);
	}

	public final void paintContent(final Graphics g) {
		if (this.dirty) {
			int yPos = this.bodyTop + (this.margin * 3 >> 2);
			this.drawFocusBox(g, this.sideMargin >> 1, this.bodyTop, this.width - this.sideMargin, this.bodyHeight);
			this.dialogPanel.reset();
			if (this.lines != null) {
				for (int i = 0; i < this.lines.length; i++) {
					this.drawText(g, this.lines[i], this.width - this.measureText(this.lines[i], 0, true) >> 1, yPos + i * this.margin, 0, 0, 0, 0);
				}
				yPos += this.lines.length * this.margin + 5 + (this.margin >> 2);
			}
			if (this.image != null) {
				int imageWidth = this.image.getWidth();
				if (this.menuKind == 120) {
					imageWidth >>= 1;
				}
				g.setClip(this.width - imageWidth >> 1, yPos, imageWidth, this.image.getHeight());
				g.drawImage(this.image, this.width - imageWidth >> 1, yPos, 20);
			}
			this.dialogPanel.draw(g);
			if ((this.frameCounter & 0x7) > 3) {
				this.drawText(g, this.string(148), this.width - this.measureText(this.string(148), 1, false) >> 1,
						this.bodyTop + this.bodyHeight - this.bigMargin - (this.bigMargin >> 1), 1, 16, 0, 0);
			}
		}
	}

}
