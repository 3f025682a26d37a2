import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas
{

    private int    nextTrack;
    public byte    largeFontHeight;
    public byte    smallFontHeight;
    public int     tick;
    public int[]   itemIds;
    private int    selectedIdIndex;
    private int    x;
    private int    y;
    private int    w;
    private int    h;
    private int    visibleCount;
    public int     selectedIndex;
    private int    firstVisible;
    private int    listTop;
    private int    rowHeight;
    private int    fontId;
    private int    selectedStyle;
    private int    normalStyle;
    private int    rowSpacing;
    private int    alignment;
    private int    lineHeight;
    private int    textWidths[];
    private int    textX[];
    private String items[];
    private Image  rowImage;
    private Image  selectedRowImage;
    private int    rowX;
    private int    textYOffset;
    private int    tileWidth;
    private boolean tiled;
    private int    marqueeTimer;
    private int    marqueeStart;
    private int    marqueeSpeed;
    private int    marqueeOffset;
    private int    marqueeStep = 2;
    private int    marqueeDelay = 50;
    private int    slideOffsets[];
    private int    layoutMode;
    private int    arrowAreaWidth = -1;
    public boolean pointerReleased;
    public boolean pointerClicked;

    public final void reset()
    {
        // The pointer flags are cleared along with the base state, so an earlier tap does not act
        // on the next screen.
        super.reset();
        pointerClicked = false;
        pointerReleased = false;
    }


    public final void configure(int posX, int posY, int width, int height, String labels[], int spacing, int font,
                            int normal, int selected, int align, int startIndex,
                            int reserveSpace, Image image, Image selectedImage, boolean tile,
                            int mode)
    {
        // Rows are laid out in place, with no slide-in.
        layout(posX, posY, width, height, labels, spacing, font, normal, selected, align,
                 startIndex, image, selectedImage, tile, mode, false);
    }


    private void layout(int posX, int posY, int width, int height, String labels[], int spacing, int font, int normal, int selected, int align, int startIndex, Image image, Image selectedImage, boolean tile, int mode, boolean slideIn)
    {
        x = posX;
        y = posY;
        w = width;
        h = height;
        fontId = font;
        normalStyle = normal;
        selectedStyle = selected;
        rowSpacing = spacing;
        items = labels;
        alignment = align;
        textX = null;
        textWidths = null;
        if(mode == 1 && image == null)
        {
            // Without an image, mode 1 quadruples the spacing between rows.
            rowSpacing = (spacing << 2);
        }
        layoutMode = mode;
        if(layoutMode == 0)
        {
            // leave room for the "<" and ">" arrows
            x += measureText("< ", fontId, normalStyle <= 4);
            w = w - measureText("< ", fontId, normalStyle <= 4) - measureText(" >", fontId, normalStyle <= 4);
        }
        rowImage = image;
        selectedRowImage = selectedImage;
        tiled = tile;
        if(normal < 8)
        {
            lineHeight = (int)smallFontHeight;
        }
        else
        {
            lineHeight = (int)largeFontHeight;
        }
        rowHeight = lineHeight + rowSpacing;
        if(rowImage != null)
        {
            // If the row image is narrower than the text area, the area shrinks to the image width
            // minus smallFontHeight and stays centred. For w=200, image 150 and font 10, this
            // gives w=140 and x += 30.
            if(rowImage.getWidth() - smallFontHeight < w)
            {
                x += (w - rowImage.getWidth() + smallFontHeight) >> 1;
                w = rowImage.getWidth() - smallFontHeight;
            }
            rowX = x + ((w - rowImage.getWidth()) >> 1);
            // Centres one text line inside the row image. For an image height of 30 and a font
            // height of 12, the offset is 9.
            textYOffset = (rowImage.getHeight() - (normalStyle > 4 ? largeFontHeight : smallFontHeight)) >> 1;
            rowHeight = rowImage.getHeight() + rowSpacing;
            if(tiled)
            {
                // In tiled mode the row is built from slices a third of the text width wide,
                // starting at x.
                tileWidth = w / 3;
                rowX = x;
            }
        }
        else if(selectedRowImage != null)
        {
            rowX = x + ((w - selectedRowImage.getWidth()) >> 1);
            textYOffset = (selectedRowImage.getHeight() - (normalStyle > 4 ? largeFontHeight : smallFontHeight)) >> 1;
            rowHeight = selectedRowImage.getHeight() + rowSpacing;
            if(tiled)
            {
                tileWidth = w / 3;
                rowX = x;
            }
        }
        else
        {
            rowX = x;
            textYOffset = 0;
        }
        // rows start off screen to the right and slide in, each one a little later
        slideOffsets = new int[items.length];
        for(int i = 0; i < slideOffsets.length; i++)
        {
            if(slideIn)
            {
                // For screenWidth 240 and x 20, row 0 starts 220 px to the right, row 1 starts 250
                // px and row 2 starts 280 px.
                slideOffsets[i] = (screenWidth - x) + ((screenWidth >> 3) * i);
            }
            else
            {
                slideOffsets[i] = 0;
            }
        }
        marqueeStart = 0;
        marqueeSpeed = marqueeStep;
        marqueeOffset = 0;
        marqueeTimer = 0;
        selectedIndex = startIndex;
        visibleCount = 0;
        firstVisible = 0;
        textX = new int[items.length];
        textWidths = new int[items.length];
        // Two line heights are held back for the scroll arrows drawn above and below the list. For
        // example, h=200, lineHeight=12, rowHeight=20 gives (200-24)/20 = 8 rows.
        visibleCount = h - (lineHeight << 1);
        visibleCount /= rowHeight;
        visibleCount = visibleCount >= items.length ? items.length : visibleCount;
        // If exactly one item would be hidden, all items are shown instead of scrolling. With 9
        // items and 8 rows fitting, all 9 are shown.
        if(visibleCount + 1 == items.length)
        {
            visibleCount = items.length;
        }
        // The list is centred vertically. Adding rowSpacing back removes the trailing gap under
        // the last row: 8 rows of 20 with spacing 4 in h=200 gives y + 22.
        listTop = y + ((h - (visibleCount * rowHeight) + rowSpacing) >> 1);
        if(layoutMode == 0)
        {
            // Mode 0 shows only the selected item, so its single row is centred.
            listTop = y + ((h - rowHeight) >> 1);
        }
        for(int i = 0; i < items.length; i++)
        {
            String label = items[i];
            int ellipsisWidth = measureText("...", fontId, normalStyle <= 4);
            // textWidths keeps the full width even when the label is clipped, because the marquee
            // needs it. textX is computed from the clipped label.
            textWidths[i] = measureText(label, fontId, normalStyle < 8);
            if(textWidths[i] >= w)
            {
                label = new StringBuffer().append(clipText(label, 0, fontId, normalStyle, w - ellipsisWidth)).append("...").toString();
            }
            if(alignment == 1)
            {
                textX[i] = x + ((w - measureText(label, fontId, normalStyle < 8)) >> 1);
            }
            else if(alignment == 2)
            {
                textX[i] = x + w - measureText(label, fontId, normalStyle < 8);
            }
            else
            {
                textX[i] = x;
            }
        }
        if(selectedIndex >= items.length)
        {
            selectedIndex = 0;
        }
        // The window starts at the selection, pulled back so it does not run past the end. For 10
        // items, 4 rows and start 8, firstVisible becomes 6.
        if(selectedIndex >= visibleCount)
        {
            firstVisible = selectedIndex;
            if(firstVisible + visibleCount >= items.length)
            {
                firstVisible = items.length - visibleCount;
            }
        }
    }

    private void setItem(int index, String text)
    {
        // Indexes at or beyond the end are ignored. Width and x position are recomputed the same
        // way layout does.
        if(index >= items.length)
        {
            return;
        }
        items[index] = text;
        int ellipsisWidth = measureText("...", fontId, normalStyle <= 4);
        textWidths[index] = measureText(text, fontId, normalStyle < 8);
        if(textWidths[index] >= w)
        {
            text = new StringBuffer().append(clipText(text, 0, fontId, normalStyle, w - ellipsisWidth)).append("...").toString();
        }
        if(alignment == 1)
        {
            textX[index] = x + ((w - measureText(text, fontId, normalStyle < 8)) >> 1);
        }
        else if(alignment == 2)
        {
            textX[index] = x + w - measureText(text, fontId, normalStyle < 8);
        }
        else
        {
            textX[index] = x;
        }
    }

    public final void handleInput()
    {
        if(layoutMode == 0)
        {
            // Taps count within two small-font heights above or below the row, and within two of
            // the left or right edge.
            if(pointerClicked && pointerY > (y - (smallFontHeight << 1)) && pointerY < (y + rowHeight + (smallFontHeight << 1)))
            {
                if(pointerX < (x + (smallFontHeight << 1)))
                {
                    leftTouched = true;
                }
                else if(pointerX > (x - (smallFontHeight << 1) + w))
                {
                    rightTouched = true;
                }
            }
            // Left wins when both directions arrive in the same tick. Every flag is cleared once
            // handled, so one press moves the selection by one.
            if(!leftTouched && !leftKey)
            {
                if(rightTouched || rightKey)
                {
                    rightTouched = false;
                    rightKey = false;
                    // The sound plays only when the selection will actually move, never at either
                    // end.
                    if(items.length > 1 && selectedIndex < items.length - 1 && currentState != 69 && currentState != 10)
                    {
                        playSound(8);
                    }
                    // Any change of selection restarts the marquee from the beginning of the
                    // label.
                    selectedIndex++;
                    marqueeTimer = 0;
                    marqueeOffset = 0;
                    marqueeSpeed = marqueeStep;
                    if(selectedIndex >= items.length)
                    {
                        selectedIndex = items.length - 1;
                    }
                }
            }
            else
            {
                leftTouched = false;
                leftKey = false;
                if(items.length > 1 && selectedIndex > 0 && currentState != 69 && currentState != 10)
                {
                    playSound(8);
                }
                selectedIndex--;
                marqueeTimer = 0;
                marqueeOffset = 0;
                marqueeSpeed = marqueeStep;
                if(selectedIndex < 0)
                {
                    selectedIndex = 0;
                }
            }
        }
        else
        {
            if(pointerDown)
            {
                // Each row's hit band is shifted up by half the spacing, so the gap is shared
                // between neighbouring rows.
                for(int i = 0; i < visibleCount; i++)
                {
                    if(pointerY >= listTop + i * rowHeight - (rowSpacing >> 1) && pointerY <= listTop + (i + 1) * rowHeight - (rowSpacing >> 1))
                    {
                        selectedIndex = i + firstVisible;
                    }
                }
            }
            else if(pointerReleased && !pointerDown && pointerX > x && pointerX < (x + w) && pointerY > listTop && pointerY < (listTop + (visibleCount * rowHeight)))
            {
                firePressed = true;
            }
            if(pointerClicked && visibleCount < items.length)
            {
                // taps just above or below the list scroll it
                if(pointerY < listTop && pointerY > (listTop - (smallFontHeight << 1)))
                {
                    upTouched = true;
                    pointerClicked = false;
                }
                if(pointerY > ((listTop + (visibleCount * rowHeight)) - smallFontHeight) && pointerY < ((listTop + (visibleCount * rowHeight)) + smallFontHeight))
                {
                    downTouched = true;
                    pointerClicked = false;
                }
            }
            if(pointerClicked && pointerX > x && pointerX < (x + w) && pointerY > listTop && pointerY < (listTop + (visibleCount * rowHeight)))
            {
                firePressed = true;
                pointerClicked = false;
            }
            if(!upKey && !upTouched)
            {
                if(downKey || downTouched)
                {
                    downKey = false;
                    downTouched = false;
                    if(items.length > 1 && selectedIndex < items.length - 1 && currentState != 69 && currentState != 10)
                    {
                        playSound(8);
                    }
                    selectedIndex++;
                    marqueeTimer = 0;
                    marqueeOffset = 0;
                    marqueeSpeed = marqueeStep;
                    // Scroll one row once the selection passes the bottom of the window. Past the
                    // last item, both the selection and the window are pinned to the end.
                    if(selectedIndex - firstVisible >= visibleCount)
                    {
                        firstVisible++;
                    }
                    if(selectedIndex >= items.length)
                    {
                        selectedIndex = items.length - 1;
                        firstVisible = items.length - visibleCount;
                    }
                    if(selectedIndex >= (firstVisible + visibleCount))
                    {
                        selectedIndex = firstVisible + visibleCount - 1;
                    }
                }
            }
            else
            {
                upKey = false;
                upTouched = false;
                if(items.length > 1 && selectedIndex > 0 && currentState != 69 && currentState != 10)
                {
                    playSound(8);
                }
                selectedIndex--;
                marqueeTimer = 0;
                marqueeOffset = 0;
                marqueeSpeed = marqueeStep;
                // This mirrors the down case: scroll up one row, and pin both values to 0 before
                // the first item.
                if(selectedIndex < firstVisible)
                {
                    firstVisible--;
                }
                if(selectedIndex < 0)
                {
                    selectedIndex = 0;
                    firstVisible = 0;
                }
                if(selectedIndex < firstVisible)
                {
                    selectedIndex = firstVisible;
                }
            }
        }
        // Slide-in easing works in three stages. First it moves a tenth of the screen per tick,
        // then it halves while above 2, then it steps down by one to exactly 0. At width 240 this
        // means steps of 24.
        for(int i = 0; i < slideOffsets.length; i++)
        {
            if(slideOffsets[i] > (screenWidth / 10))
            {
                slideOffsets[i] -= screenWidth / 10;
            }
            else if(slideOffsets[i] > 2)
            {
                slideOffsets[i] = slideOffsets[i] / 2;
            }
            else if(slideOffsets[i] > 0)
            {
                slideOffsets[i]--;
            }
        }
        // scroll a too-long selected label back and forth after a pause
        if(textWidths[selectedIndex] > w)
        {
            // The selected label waits marqueeDelay ticks, then moves marqueeStep px per tick. It
            // reverses at either end and pauses again. For a 300 px label in w=200, the offset
            // swings between 0 and about -100.
            if(marqueeTimer++ > marqueeDelay)
            {
                marqueeOffset -= marqueeSpeed;
                if((marqueeSpeed > 0 && marqueeOffset < -(textWidths[selectedIndex] - w)) || (marqueeSpeed < 0 && marqueeOffset > 0))
                {
                    marqueeSpeed = -marqueeSpeed;
                    marqueeTimer = 0;
                }
            }
        }
    }

    public final void render(Graphics g)
    {
        if(layoutMode == 0)
        {
            String s = items[selectedIndex];
            int shift = 0;
            int textY = listTop;
            if(textWidths[selectedIndex] > w)
            {
                shift = findCharOffset(s, marqueeOffset, fontId, normalStyle);
                s = clipText(items[selectedIndex], marqueeOffset, fontId, normalStyle, w);
            }
            drawText(g, s, textX[selectedIndex] + shift, textY, fontId, selectedStyle, 0, 0);
            // (tick & 7) > 3 is true for 4 of every 8 ticks, so the arrows blink. Each arrow
            // appears only if there is more in its direction.
            if((tick & 7) > 3 && selectedIndex != 0)
            {
                drawText(g, "<", x - measureText("< ", fontId, normalStyle <= 4), listTop, 0, normalStyle, 0, 0);
            }
            if((tick & 7) > 3 && items.length - 1 > selectedIndex)
            {
                drawText(g, ">", x + w + measureText(" ", fontId, normalStyle <= 4), listTop, 0, normalStyle, 0, 0);
            }
        }
        else
        {
            for(int row = 0; row < visibleCount; row++)
            {
                int index = firstVisible + row;
                int rowY = listTop + row * rowHeight;
                String s1 = items[index];
                int shift = 0;
                if(textWidths[index] > w)
                {
                    if(index == selectedIndex)
                    {
                        shift = findCharOffset(s1, marqueeOffset, fontId, normalStyle);
                        s1 = clipText(items[index], marqueeOffset, fontId, normalStyle, w);
                    }
                    else
                    {
                        // Unselected long labels are re-clipped here with "..." on every frame,
                        // since items keeps the full text.
                        s1 = new StringBuffer().append(clipText(s1, 0, fontId, normalStyle, w - measureText("...", fontId, normalStyle <= 4))).append("...").toString();
                    }
                }
                if(index == selectedIndex)
                {
                    drawHighlight(g, rowX - slideOffsets[index], rowY, selectedRowImage, true);
                    int textY = rowY + textYOffset;
                    drawText(g, s1, textX[index] + shift + slideOffsets[index], textY, fontId, selectedStyle, 0, 0);
                }
                else
                {
                    drawHighlight(g, rowX - slideOffsets[index], rowY, rowImage, false);
                    int textY = rowY + textYOffset;
                    drawText(g, s1, textX[index] + slideOffsets[index], textY, fontId, normalStyle, 0, 0);
                }
            }

            if(firstVisible > 0 && (tick & 7) > 3)
            {
                if(arrowAreaWidth == -1)
                {
                    drawText(g, "{", x + ((w - measureText("{", fontId, normalStyle <= 4)) >> 1), listTop - lineHeight, 0, normalStyle, 0, 0);
                }
                else
                {
                    drawText(g, "{", (x + w) - (arrowAreaWidth >> 1) - (measureText("{", fontId, normalStyle <= 4) >> 1), listTop - lineHeight, 0, normalStyle, 0, 0);
                }
            }
            if(firstVisible + visibleCount < items.length && (tick & 7) > 3)
            {
                if(arrowAreaWidth == -1)
                {
                    drawText(g, "}", x + ((w - measureText("{", fontId, normalStyle <= 4)) >> 1), listTop + visibleCount * rowHeight - rowSpacing, 0, normalStyle, 0, 0);
                }
                else
                {
                    drawText(g, "}", (x + w) - (arrowAreaWidth >> 1) - (measureText("{", fontId, normalStyle <= 4) >> 1), listTop + visibleCount * rowHeight - rowSpacing, 0, normalStyle, 0, 0);
                }
            }
        }
    }

    private void drawHighlight(Graphics g, int px, int py, Image img, boolean highlight)
    {
        if(img == null)
        {
            // The image branches leave the clip narrowed, so the full screen is restored before
            // the drawn box.
            g.setClip(0, 0, screenWidth, screenHeight);
            if(highlight)
            {
                // The box reaches 8 px past the text area on each side, with light edges at top
                // and left and dark edges at bottom and right.
                BarPainter.fillGradient(g, px - 8, py - (rowSpacing >> 2) - 1, w + 16, rowHeight - (rowSpacing >> 1), 5210515, 15660021, true);
            }
            g.setColor(5810106);
            g.fillRect(px - 8, py - (rowSpacing >> 2) - 1, w + 16, 2);
            g.fillRect(px - 8, py - (rowSpacing >> 2) - 1, 2, rowHeight - (rowSpacing >> 1));
            g.setColor(2713218);
            g.fillRect(px - 8, (py - (rowSpacing >> 2)) - (rowSpacing >> 1) + rowHeight - 1, w + 16, 2);
            g.fillRect((px + 8) + w - 2, (py - (rowSpacing >> 2)) - 1 + 2, 2, (rowHeight - (rowSpacing >> 1)) - 2);
            return;
        }
        if(tiled)
        {
            // left cap, repeated middle slices, then right cap
            g.setClip(px - tileWidth, py, tileWidth, img.getHeight());
            // 0x14 is Graphics.TOP | Graphics.LEFT. The clip shows only the first tileWidth
            // columns of the image as the left cap.
            g.drawImage(img, px - tileWidth, py, 0x14);
            int next;
            for(int i = 0; i < w; i = (next = i + tileWidth) > w ? next - w : next)
            {
                g.setClip(px + i, py, tileWidth, img.getHeight());
                // Shifting the image left by tileWidth makes each clip window show its columns
                // from tileWidth onward as a middle slice.
                g.drawImage(img, px + i - tileWidth, py, 0x14);
            }
            g.setClip(x + w, py, tileWidth, img.getHeight());
            // Aligned so the clip at the right edge shows the image's last tileWidth columns as
            // the right cap.
            g.drawImage(img, (x + w) - (img.getWidth() - tileWidth), py, 0x14);
        }
        else
        {
            g.setClip(px, py, img.getWidth(), img.getHeight());
            g.drawImage(img, px, py, 0x14);
        }
    }

    private void selectById(int id)
    {
        // The first matching id wins. An id that is not found selects index 0.
        for(int i = 0; i < itemIds.length; i++)
        {
            if(itemIds[i] == id)
            {
                selectedIdIndex = i;
                return;
            }
        }

        selectedIdIndex = 0;
    }

}
