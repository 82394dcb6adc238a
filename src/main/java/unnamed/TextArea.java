/*
 * Turns markup text into laid-out rows of text and icon segments, then draws them. The constructor
 * parses the markup into parallel lists of packed attribute words and character codes split into
 * runs, lays each run out with layoutSegment inside its column's x range (recursing onto new rows
 * when it wraps), shifts aligned groups with alignLine, and builds per-emphasis Segment objects.
 * Each row in lines is a flat list of four-int records that drawLines, drawDecorations and the
 * Segment draw methods read back. fontId, set by the markup, serves both layout and drawing, and
 * the static scratch arrays and sharedRoot are shared by all instances.
 */
package unnamed;

public final class TextArea {
    /**
     * Text of every laid-out text segment in layout order; the third int of a text record indexes
     * it.
     */
    private ObjectList segmentTexts = new ObjectList();
    private String fontKey;
    /**
     * One list per emphasis level, level n at n-1, filled by allocateBuckets; stays null when the
     * text used no emphasis.
     */
    private ObjectList[] lineBuckets;
    private int lineHeight;
    private String tooltipText;
    private String labelText;
    private int alignment;
    private int contentWidth;
    /**
     * Set by the last $F code in the text, so one font serves the whole area in layout and
     * drawing.
     */
    private int fontId;
    private int areaHeight;
    private int scrollPosition;
    /**
     * One IntList per row of four-int records: text is x, spacing<<16|color, segmentTexts index,
     * emphasis<<16|width or 0; an icon is x, vertical offset, negated icon code, width.
     */
    private ObjectList lines = new ObjectList();
    /**
     * Five argument slots reused by the paint callbacks in drawLabel across all instances; each
     * use rewrites the slots before the call.
     */
    private static Variant sharedRoot = new Variant(new ObjectList());
    private Variant labelStyle;
    /**
     * Scratch tables for layoutSegment: glyphX[k] is the row advance before the k-th buffered
     * character and glyphOffsets[k] the segment width before it, so a wrap can roll both back to a
     * break point.
     */
    private static float[] glyphX;
    private static float[] glyphOffsets;
    private static Color2 clipState;
    private static Color2 drawState;

    static {
        for (int i = 0; i < 5; i++) {
            sharedRoot.getArray().add(new Variant());
        }
        glyphX = new float[512];
        glyphOffsets = new float[512];
        clipState = new Color2();
        drawState = new Color2();
    }

    /**
     * Lays out with no icon image, no alignment and no letter spacing.
     */
    public TextArea(String text, Variant range, int lineHeight, int scrollPosition,
                    int areaHeight, int defaultColor) {
        this(text, null, range, lineHeight, scrollPosition, areaHeight, defaultColor, 0, 0);
    }

    /**
     * areaHeight sets the glyph scale (areaHeight over the font texture size) and lineHeight the
     * row pitch; the instance is fully laid out when this returns.
     */
    public TextArea(String text, String fontKey, Variant range,
                    int lineHeight, int scrollPosition, int areaHeight, int defaultColor,
                    int alignment, int letterSpacing) {
        this.fontKey = fontKey;
        int[] x;

        // Type 5 is an array of column boundaries, e.g. 0,100,250 gives column 1 at 0..100, column
        // 2 at 100..250 and column 0 across 0..250; any other value is a single width.
        if (range.getType() == 5) {
            ObjectList ints = range.getArray();
            x = new int[ints.size()];

            for (int i = 0; i < ints.size(); i++) {
                x[i] = ((Variant) ints.get(i)).asInt();
            }
        } else {
            x = new int[]{0, range.asInt()};
        }

        this.lineHeight = lineHeight;
        this.scrollPosition = scrollPosition;
        this.areaHeight = areaHeight;
        this.alignment = alignment;
        contentWidth = x[x.length - 1];

        // A zero width means unbounded: the column end becomes Short.MAX_VALUE, which alignLine
        // skips, and the real width is taken from the layout afterwards.
        if (contentWidth == 0) {
            x[1] = Short.MAX_VALUE;
            this.lineHeight = this.areaHeight;
        }

        int iconCount = 0;

        if (fontKey != null) {
            iconCount = CachedImage.load(fontKey).getQuadCount();
        }

        // Letter spacing is split into an even part put in every packed word and a remainder that
        // seeds sizeOffset, so the size field starts at letterSpacing; e.g. 5 gives 4 and 1.
        int spacingEven = (letterSpacing / 2) * 2;
        int committedSize = letterSpacing - spacingEven;
        int lineAlign = 0;
        int prevIcon = 0;
        // attributeCodes and characterCodes grow in step, one entry per emitted character;
        // codeBoundaries holds run end offsets into them, with -1 marking a $N break.
        IntList attributeCodes = new IntList(text.length());
        IntList characterCodes = new IntList(attributeCodes.getSize());
        IntList codeBoundaries = new IntList();
        codeBoundaries.add(0);
        ObjectList lineLimits = new ObjectList();
        int prevColor = defaultColor;
        int sizeOffset = committedSize;
        int color = defaultColor;
        int prevIndent = 0;
        int maxEmphasis = 0;
        int prevEmphasis = 0;
        int emphasis = 0;
        int indent = 0;

        // Markup: "$$" literal, $A align, $C color, $E emphasis toggle, $F font,
        // $I inline icon, $N new line, $S size, $T column; codes take two characters
        for (int h = 0; h < text.length(); h++) {
            char ch = text.charAt(h);
            int emit = 0;
            int icon = 0;

            // The code character is consumed with the '$'; codes with a parameter read the next
            // two characters as a number and skip them, and an unknown code character is dropped.
            if (ch == '$') {
                h++;
                ch = text.charAt(h);

                switch (ch) {
                    case '$':
                        emit = 1;
                        break;

                    case 'A':
                    case 'a':
                        // Only the first $A on a line counts until $N or $T resets lineAlign.
                        if (lineAlign == 0) {
                            lineAlign = StringUtil.parseNumber(text, h + 1, h + 3);
                        }

                        h += 2;
                        break;

                    case 'C':
                    case 'c':
                        color = StringUtil.parseNumber(text, h + 1, h + 3);

                        // A non-negative code becomes the color, and on a change defaultColor
                        // takes the last committed color, so a later negative code returns to it.
                        if (color >= 0) {
                            if (color != prevColor) {
                                defaultColor = prevColor;
                            }
                        } else {
                            color = defaultColor;
                        }

                        h += 2;
                        break;

                    case 'E':
                    case 'e':
                        emphasis = StringUtil.parseNumber(text, h + 1, h + 3) + 1;
                        h += 2;

                        // Repeating the committed emphasis level switches emphasis off, e.g. $E00
                        // twice gives 1 then 0.
                        if (emphasis == prevEmphasis) {
                            emphasis = 0;
                        }

                        break;

                    case 'F':
                    case 'f':
                        fontId = StringUtil.parseNumber(text, h + 1, h + 3);
                        h += 2;
                        break;

                    case 'I':
                    case 'i':
                        ch = (char) (StringUtil.parseNumber(text, h + 1, h + 3) + 1);

                        if (ch > '\0' && ch <= iconCount) {
                            emit = 1;
                            icon = 1;
                        } else {
                            emit = 0;
                            icon = 0;
                        }

                        h += 2;
                        break;

                    case 'N':
                    case 'n':
                        // The last entry can still be -1 here only before any character is
                        // emitted, since appendLineEnd adds nothing then; the 0,0 pair makes each
                        // leading break a -1 followed by an offset, which the layout pass counts
                        // as a new row.
                        appendLineEnd(attributeCodes, codeBoundaries);

                        if (codeBoundaries.get(codeBoundaries.getSize() - 1) == -1) {
                            codeBoundaries.add(0);
                            codeBoundaries.add(0);
                        }

                        codeBoundaries.add(-1);
                        lineAlign = 0;
                        break;

                    case 'S':
                    case 's':
                        // $S replaces the value added to spacingEven in the bits from 16 up;
                        // getSpacingMode later reads only the low two bits of that sum.
                        sizeOffset = StringUtil.parseNumber(text, h + 1, h + 3);
                        h += 2;
                        break;

                    case 'T':
                    case 't':
                        // $T nn selects column nn+1, the range x[nn]..x[nn+1]; column 0, the
                        // default, spans the whole width.
                        indent = StringUtil.parseNumber(text, h + 1, h + 3) + 1;
                        lineAlign = 0;
                        h += 2;
                        break;

                    default:
                        break;
                }
            } else {
                icon = 0;
                emit = 1;
            }

            // Each emitted character gets one packed word (+ binds before <<); e.g. size 2, column
            // 1, align 1, emphasis 1, color 5 pack to 133701.
            if (emit != 0) {
                if (emphasis > maxEmphasis) {
                    maxEmphasis = emphasis;
                }

                // size << 16 | icon << 15 | column << 11 | align << 9 | emphasis << 6 | color
                int packed = spacingEven + sizeOffset << 16 | icon << 15 | indent << 11
                             | lineAlign << 9 | emphasis << 6 | color;

                // Any attribute change closes the current run, so each run has uniform attributes;
                // prevIcon becomes -1 for an icon, which never equals icon, so every icon is a run
                // of its own, the one-character case layoutSegment draws as an icon.
                if (prevIcon != icon || prevIndent != indent || prevColor != color
                        || prevEmphasis != emphasis || committedSize != sizeOffset) {
                    appendLineEnd(attributeCodes, codeBoundaries);
                    prevEmphasis = emphasis;
                    prevIcon = icon > 0 ? -1 : 0;
                    prevIndent = indent;
                    prevColor = color;
                    committedSize = sizeOffset;
                }

                attributeCodes.add(packed);
                characterCodes.add(ch);
            }
        }

        // Closes the last run so codeBoundaries ends with the final offset.
        appendLineEnd(attributeCodes, codeBoundaries);
        int[] cursor = new int[2];
        int savedLine = 0;
        int lineX = 0;
        int currentColumn = 0;
        int lineIndex = 0;

        // Walks consecutive boundary pairs: a pair ending in -1 is skipped, a -1 followed by an
        // offset starts a new row, and two offsets bound one run; e.g. ab$Ncd gives 0,2,-1,2,4:
        // run 0..2, new row, run 2..4.
        for (int positionOffset = 0; positionOffset < codeBoundaries.getSize() - 1; positionOffset++) {
            if (codeBoundaries.get(positionOffset + 1) != -1) {
                if (codeBoundaries.get(positionOffset) < 0) {
                    lineX = 0;
                    lineIndex++;
                } else {
                    int startOffset;

                    for (startOffset = positionOffset; codeBoundaries.get(startOffset) < 0; startOffset++) {
                    }

                    int rangeBegin = codeBoundaries.get(startOffset);
                    int endOffset;

                    for (endOffset = positionOffset + 1; codeBoundaries.get(endOffset) < 0; endOffset++) {
                    }

                    int rangeEnd = codeBoundaries.get(endOffset);
                    // The run's column comes from its first attribute word.
                    int column = getIndentLevel(attributeCodes.get(codeBoundaries.get(positionOffset)));
                    int beginX;
                    int endX;

                    if (column > 0) {
                        beginX = x[column - 1];
                        endX = x[column];
                    } else {
                        beginX = x[0];
                        endX = x[x.length - 1];
                    }

                    int restoreLine;

                    // Moving to a higher column restarts at savedLine, the row where the columns
                    // began, so columns sit side by side; moving to a lower column first sets
                    // savedLine past all rows so far; in the same column layout continues at
                    // lineIndex.
                    if (currentColumn != column) {
                        if (currentColumn >= column) {
                            savedLine = lines.size();
                        }

                        currentColumn = column;
                        restoreLine = savedLine;
                        lineX = 0;
                    } else {
                        restoreLine = savedLine;
                        savedLine = lineIndex;
                    }

                    cursor[0] = savedLine;
                    cursor[1] = lineX;
                    // cursor carries row and x in and out, since layoutSegment may wrap onto later
                    // rows and leaves the end position there.
                    layoutSegment(attributeCodes, characterCodes, lineLimits, cursor,
                                  rangeBegin, rangeEnd, beginX, endX);
                    lineX = cursor[1];
                    lineIndex = cursor[0];
                    // savedLine is restored so that only a column change moves it.
                    savedLine = restoreLine;
                }
            }
        }

        // With unbounded width the area is as wide as the end x of the last run laid out.
        if (contentWidth == 0) {
            contentWidth = cursor[1];
        }

        // lineLimits rows match lines rows, two ints (align, beginX<<16|endX) per segment, and
        // consecutive segments with the same bounds are aligned as one group.
        for (int positionOffset = 0; positionOffset < lines.size(); positionOffset++) {
            IntList intarray = (IntList) lineLimits.get(positionOffset);

            if (intarray.getSize() != 0) {
                int rangeStart = 0;
                int icount = 2;

                while (icount < intarray.getSize() - 1) {
                    if (intarray.get(icount + 1) == intarray.get(rangeStart + 1)) {
                        icount += 2;
                        continue;
                    }

                    alignLine(intarray, positionOffset, rangeStart, icount);
                    // rangeStart moves but icount does not, so the next pass compares the new
                    // group's first segment with itself and advances.
                    rangeStart = icount;
                }

                if (rangeStart != icount) {
                    alignLine(intarray, positionOffset, rangeStart, icount);
                }
            }
        }

        // Segments for emphasis are built only if some text used $E.
        if (maxEmphasis > 0) {
            allocateBuckets(maxEmphasis);
        }
    }

    /**
     * Field layout of packed attribute words; these getters must match the packing in the
     * constructor.
     */
    private int getIconFlag(int packed) {
        return packed >> 15 & 1;
    }

    private int getLineAlign(int packed) {
        return packed >> 9 & 3;
    }

    private int getSpacingMode(int packed) {
        return packed >> 16 & 3;
    }

    /**
     * Picks where to cut buffer when the next glyph overflows: -2 means cut right here because the
     * last buffered code is above 384; otherwise the last space, 59, 44 or code above 384 gives
     * its offset, -1 if that is offset 0, and 0 when none is found.
     */
    private int findBreakIndex(StringBuffer buffer) {
        if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) > 384) {
            return -2;
        } else {
            for (int offset = buffer.length() - 1; offset >= 0; --offset) {
                char character = buffer.charAt(offset);

                if (character == 32 || character == 59 || character == 44 || character > 384) {
                    return offset > 0 ? offset : -1;
                }
            }

            return 0;
        }
    }

    private Variant getChildAt(Variant node, int index) {
        return (Variant) node.getArray().get(index);
    }

    /**
     * Shifts one group of segments on row index1 so it sits centered (align 1) or right (align 2)
     * in its column; index and index2 are pair offsets into lineLimits, index2 exclusive, turned
     * into record offsets into the row's lines entry.
     */
    private void alignLine(IntList intarray1, int index1, int index, int index2) {
        int value1 = intarray1.get(index + 1);
        int value = intarray1.get(index);

        if (value != 0) {
            int finish = value1 & 0xffff;

            // Unbounded single-column text is never aligned.
            if (finish != Short.MAX_VALUE) {
                int start = value1 >> 16;
                // Pairs step by 2 per segment and records by 4; e.g. pairs 0..6 cover segments
                // 0..2, giving records 0 and 8.
                index2 = index2 / 2 * 4 - 4;
                index = index / 2 * 4;
                IntList intarray2 = (IntList) lines.get(index1);
                int startX = intarray2.get(index);
                int finishX = intarray2.get(index2);
                int argOffset = intarray2.get(index2 + 2);

                int totalWidth;

                // The group runs from its first segment's x to the end of its last: a text segment
                // is measured again, an icon uses its stored width.
                if (argOffset >= 0) {
                    float addWidth = FontRenderer.getInstance(fontId).measureText((String) segmentTexts.get(argOffset), 0, areaHeight, false);

                    totalWidth = finishX - startX + Math.round(addWidth);
                } else {
                    totalWidth = finishX - startX + intarray2.get(index2 + 3);
                }

                int rightBound = finish - start;
                int offset = 0;

                // E.g. column 100..300 with a 120-wide group: center shifts by 40, right by 80.
                switch (value) {
                    case 1:
                        offset = (rightBound - totalWidth) / 2;
                        break;

                    case 2:
                        offset = rightBound - totalWidth;
                        break;

                    default:
                        break;
                }

                while (index <= index2) {
                    intarray2.set(index, intarray2.get(index) + offset);
                    index += 4;
                }
            }
        }
    }

    /**
     * Adds the current code count as a run end, doing nothing before any character is emitted;
     * when the last entry is a -1 break and characters followed it, the run start before the break
     * is repeated first so the layout pass sees -1 then the new run's start.
     */
    private void appendLineEnd(IntList codes, IntList boundaries) {
        if (codes.getSize() != 0) {
            boolean flag1 = boundaries.getSize() > 1 && boundaries.get(boundaries.getSize() - 2) != codes.getSize();
            boolean flag2 = boundaries.get(boundaries.getSize() - 1) == -1;

            if (flag1 && flag2) {
                boundaries.add(boundaries.get(boundaries.getSize() - 2));
            }

            boundaries.add(codes.getSize());
        }
    }

    /**
     * Lays out run index1..endPosition from row index[0], x index[1] within beginX..endX, adding a
     * record per row it touches and recursing onto the next row at x 0 when it wraps; on return
     * index holds the row and x where the run ended.
     */
    private void layoutSegment(IntList intarray1, IntList intarray2, ObjectList lineLimits,
                               int[] index, int index1, int endPosition, int beginX, int endX) {
        // Rows are created on demand as a lines/lineLimits pair, so both lists keep the same
        // length.
        while (index[0] >= lines.size()) {
            lines.add(new IntList());
            lineLimits.add(new IntList());
        }

        IntList intarray3 = (IntList) lines.get(index[0]);
        IntList intarray4 = (IntList) lineLimits.get(index[0]);
        int iconFlag = getIconFlag(intarray1.get(index1));

        // Only a one-character icon run takes the icon branch; everything else is text.
        if (endPosition - index1 != 1 || iconFlag <= 0) {
            int cspCode = getSpacingMode(intarray1.get(index1))
                          << 16 | getColorIndex(intarray1.get(index1));
            FontRenderer font = FontRenderer.getInstance(fontId);
            // Glyph advances are in texture units and scaled by areaHeight over texture size.
            float xScale = (float) areaHeight / font.getTextureSize();
            int length = 0;
            float totalAdvance = index[1];
            float maxWidth = 0.0F;
            // A space before this run lets a run whose only break point is its first character
            // move whole to the next row.
            boolean spaceMode = index1 > 0 && intarray2.get(index1 - 1) == 32;
            StringBuffer buffer = new StringBuffer();

            int textPosition;
            int charCode;

            for (textPosition = index1; textPosition < endPosition; textPosition++) {
                charCode = intarray2.get(textPosition);

                // A space is skipped when it would open the row at x 0.
                if (charCode != 32 || textPosition != index1 || totalAdvance != 0.0F) {
                    float adv = font.getGlyphAdvance(charCode) * xScale;

                    // A glyph overflows when beginX plus the row advance plus its own advance
                    // passes endX; the seven listed codes are let past the edge instead.
                    if (beginX + totalAdvance + adv > endX && charCode != 12289
                            && charCode != 65307 && charCode != 65292 && charCode != 12290
                            && charCode != 59 && charCode != 44 && charCode != 46) {
                        int truncatedLength = findBreakIndex(buffer);

                        // No break point and the segment plus this glyph is already the column
                        // width: cut at this glyph, since moving the run to a fresh row would not
                        // help.
                        if (truncatedLength == 0 && maxWidth + adv >= endX - beginX) {
                            truncatedLength = -2;
                        }

                        // -1 with a space before the run: drop the buffer and restart the whole
                        // run on the next row.
                        if (truncatedLength == -1 && spaceMode) {
                            buffer.delete(0, buffer.length());
                            totalAdvance = glyphX[0];
                            maxWidth = glyphOffsets[0];
                            textPosition = index1;
                        }

                        // Cut at the break point and resume after it, dropping the break
                        // character; 0 moves the whole run down. E.g. overflowing "ab cd" gives 2,
                        // keeps "ab" and resumes at index1+3.
                        if (truncatedLength > -1) {
                            buffer.delete(truncatedLength, buffer.length());
                            totalAdvance = glyphX[truncatedLength];
                            maxWidth = glyphOffsets[truncatedLength];
                            textPosition = index1 + (truncatedLength > 0 ? truncatedLength + 1 : truncatedLength);
                        }
                        break;
                    }

                    // Records the rollback point before the glyph is added.
                    glyphX[length] = totalAdvance;
                    glyphOffsets[length] = maxWidth;
                    buffer.append((char) charCode);
                    maxWidth += adv;
                    totalAdvance += adv;
                    ++length;
                }
            }

            // The records are written even for an empty buffer, so a row left empty by a wrap or
            // an empty range still gets a segment.
            intarray4.add(getLineAlign(intarray1.get(index1)));
            intarray4.add(beginX << 16 | endX);
            intarray3.add(index[1] + beginX);
            intarray3.add(cspCode);
            intarray3.add(segmentTexts.size());
            charCode = getEmphasisLevel(intarray1.get(index1));

            if (charCode > 0) {
                // Emphasised text keeps level<<16 | width, which allocateBuckets reads back.
                intarray3.add(charCode << 16 | (int) maxWidth);
            } else {
                intarray3.add(0);
            }

            segmentTexts.add(buffer.toString());

            // Characters left over continue at x 0 on the next row.
            if (textPosition < endPosition) {
                ++index[0];
                index[1] = 0;
                layoutSegment(intarray1, intarray2, lineLimits, index, textPosition, endPosition, beginX, endX);
            } else {
                index[1] = (int) totalAdvance;
            }
        } else {
            CachedImage image = CachedImage.load(fontKey);
            int charIndex = intarray2.get(index1);
            charIndex--;
            int iconWidth = (int) image.getPointX(charIndex);
            int iconHeight = (int) image.getQuadX(charIndex);

            // An icon that does not fit moves to the next row unless it already starts the row,
            // where it is placed anyway.
            if (index[1] + beginX + iconWidth > endX && index[1] > 0) {
                ++index[0];
                index[1] = 0;
                layoutSegment(intarray1, intarray2, lineLimits, index, index1, endPosition, beginX, endX);
            } else {
                intarray4.add(getLineAlign(intarray1.get(index1)));
                intarray4.add(beginX << 16 | endX);
                intarray3.add(index[1] + beginX);
                index[1] += iconWidth;
                // The vertical offset centers the icon in areaHeight, and the negated icon code
                // marks the record as an icon for the draw passes.
                intarray3.add((areaHeight - iconHeight) / 2);
                intarray3.add(-intarray2.get(index1));
                intarray3.add(iconWidth);
            }
        }
    }

    private int getEmphasisLevel(int packed) {
        return packed >> 6 & 7;
    }

    /**
     * Builds one Segment per emphasised text record, filed under its level minus one; count is the
     * highest level seen, so the array covers levels 1..count.
     */
    private void allocateBuckets(int count) {
        lineBuckets = new ObjectList[count];

        for (int i = 0; i < lines.size(); ++i) {
            IntList linearray = (IntList) lines.get(i);

            for (int k = 0; k < linearray.getSize(); k += 4) {
                int value = linearray.get(k + 2);
                int spacingCode = linearray.get(k + 3);

                if (value >= 0 && spacingCode > 0) {
                    int styleIndex = (spacingCode >> 16) - 1;
                    int width = spacingCode & 65535;
                    ObjectList bucket = lineBuckets[styleIndex];

                    if (bucket == null) {
                        bucket = new ObjectList();
                        lineBuckets[styleIndex] = bucket;
                    }

                    Segment icon = new Segment();
                    icon.index = styleIndex;
                    icon.row = i;
                    // sizeIndex takes the record's low 16 bits, the color index written by
                    // layoutSegment.
                    icon.sizeIndex = linearray.get(k + 1) & 65535;
                    icon.x = linearray.get(k);
                    icon.width = width;
                    // The sprite is padded 12 on each side and 4 above and below, matching the x -
                    // 12, y - 4 draw in drawLabel.
                    icon.sprite = new ButtonWidget(width + 24, lineHeight + 8, 0);
                    bucket.add(icon);
                }
            }
        }
    }

    private int getColorIndex(int packed) {
        return packed & 63;
    }

    private int getIndentLevel(int packed) {
        return packed >> 11 & 15;
    }

    public int getTotalWidth() {
        return contentWidth;
    }

    /**
     * Draws the text records of rows from..to-1 at their stored x, scaled as in layout, with
     * spacing and color from the record's second int; icon records, with a negative reference, are
     * left to drawDecorations.
     */
    public void drawLines(GLStateCache state, int from, int to) {
        FontRenderer font = FontRenderer.getInstance(fontId);
        float xScale = (float) areaHeight / font.getTextureSize();
        ShaderManager.setInitialized(false);
        int lastSpacing = -1;
        int lastColor = -1;
        state.pushModel();

        for (int i = from; i < to; i++) {
            IntList intarray = (IntList) lines.get(i);

            for (int j = 0; j < intarray.getSize(); j += 4) {
                int ref = intarray.get(j + 2);

                if (ref >= 0) {
                    String text = (String) segmentTexts.get(ref);

                    if (text.length() >= 1) {
                        int codes = intarray.get(j + 1);
                        int spacing = codes >> 16 & 0xffff;
                        int color = codes & 0xffff;

                        // ShaderManager's flag is cleared whenever spacing or color differ from
                        // the previous segment and set after each draw.
                        if (lastSpacing != spacing || lastColor != color) {
                            ShaderManager.setInitialized(false);
                            lastColor = color;
                            lastSpacing = spacing;
                        }

                        state.pushModel();
                        state.setModelPosition(intarray.get(j), 0.0F, 0.0F);
                        state.scaleModel(xScale, xScale, 1.0F);
                        font.drawText(state, text, 0, color, alignment, false, spacing, 0, false);
                        state.popModel();
                        ShaderManager.setInitialized(true);
                    }
                }
            }

            state.setModelPosition(0.0F, lineHeight, 0.0F);
        }

        state.popModel();
        ShaderManager.setInitialized(false);
    }

    public int getLineCount() {
        return lines.size();
    }

    /**
     * Draws count rows from from, or all remaining rows when count is negative, shifted by the
     * edge and corner offsets for scrollPosition; the RenderContext calls get this instance and
     * the row range.
     */
    public void drawVisible(int from, int count, float baseX, float baseY) {
        if (RenderContext.canDraw()) {
            boolean split = RenderContext.isBatching();
            int total = lines.size();
            int end = from + count;

            // E.g. 12 rows, from 10 and count 5 give end 12.
            if (end > total) {
                end = total;
            }

            if (count < 0) {
                end = total;
            }

            float edgeShift = baseX + CachedImage.getEdgeOffset(scrollPosition, contentWidth);
            float cornerShift;

            // When batching the corner offset is added to baseY, otherwise subtracted.
            if (split) {
                cornerShift = CachedImage.getCornerOffset(scrollPosition, lineHeight * (end - from));
                baseY += cornerShift;
            } else {
                cornerShift = CachedImage.getCornerOffset(scrollPosition, lineHeight * (end - from));
                baseY -= cornerShift;
            }

            boolean applyTransform = edgeShift != 0.0F || baseY != 0.0F;

            // A layer is opened only when there is an offset to apply or batching is off, and
            // closed under the same condition at the end.
            if (applyTransform || !split) {
                RenderContext.flushLayer();

                if (applyTransform) {
                    RenderContext.rotate(edgeShift, baseY, 0.0F);
                }

                if (!split) {
                    RenderContext.translate(1.0F, -1.0F, 1.0F);
                }
            }

            RenderContext.adjustDepth(true);
            CachedImage image = null;

            if (fontKey != null) {
                image = CachedImage.load(fontKey);
            }

            // The image pass runs only for a fontKey image that is not an outline.
            if (image != null && !image.isOutline()) {
                RenderContext.drawTexturedShape(this, image, from, end);
            }

            // Label sprites and drawShape run only when emphasis buckets exist.
            if (lineBuckets != null) {
                for (int i = 0; i < lineBuckets.length; i++) {
                    ObjectList bucket = lineBuckets[i];

                    if (bucket != null) {
                        for (int j = 0; j < bucket.size(); j++) {
                            Segment icon = (Segment) bucket.get(j);
                            icon.drawLabel(from, end);
                        }
                    }
                }

                RenderContext.drawShape(this, from, end);
            }

            RenderContext.drawSprite(this, from, end);
            RenderContext.adjustDepth(false);

            if (applyTransform || !split) {
                RenderContext.finishLayer();
            }
        }
    }

    /**
     * Runs drawIcon for every Segment in every bucket; lineBuckets exists only when the text used
     * $E.
     */
    public void drawBuckets(GLStateCache state, int from, int to) {
        ShaderManager.setInitialized(false);

        for (int i = 0; i < lineBuckets.length; i++) {
            ObjectList bucket = lineBuckets[i];

            if (bucket != null) {
                for (int j = 0; j < bucket.size(); j++) {
                    Segment icon = (Segment) bucket.get(j);
                    icon.drawIcon(state, from, to);
                    ShaderManager.setInitialized(true);
                }
            }
        }

        ShaderManager.setInitialized(false);
    }

    /**
     * Draws the icon records of rows from..to-1 as tiles of image at the record's x and vertical
     * offset; the tile is -ref-1, e.g. a stored -4 draws tile 3.
     */
    public void drawDecorations(GLStateCache state, CachedImage image, int from, int to) {
        ShaderManager.setInitialized(false);
        state.pushModel();

        for (int i = from; i < to; i++) {
            IntList intarray = (IntList) lines.get(i);

            for (int j = 0; j < intarray.getSize(); j += 4) {
                int index = intarray.get(j + 2);

                if (index < 0) {
                    state.pushModel();
                    state.setModelPosition(intarray.get(j), intarray.get(j + 1), 0.0F);
                    image.drawTile(state, -index - 1, 0.0F);
                    state.popModel();
                    ShaderManager.setInitialized(true);
                }
            }

            state.setModelPosition(0.0F, lineHeight, 0.0F);
        }

        state.popModel();
        ShaderManager.setInitialized(false);
    }

    /**
     * A label enables drawLabel, and a non-null tooltip adds tooltip paint there and turns off
     * drawIcon.
     */
    public void setText(Variant paletteStyle, String label, String tooltip) {
        labelStyle = new Variant(paletteStyle);
        labelText = label;
        tooltipText = tooltip;
    }

    public int getTotalHeight() {
        return getLineCount() * lineHeight;
    }

    /**
     * Shows at most the first ten segment texts, then ... if more exist.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        int amount = Math.min(10, segmentTexts.size());

        for (int i = 0; i < amount; i++) {
            buffer.append(segmentTexts.get(i));
        }

        if (amount < segmentTexts.size()) {
            buffer.append("...");
        }

        return "TextArea " + buffer.toString();
    }

    /**
     * One emphasised text segment: its row, x and width on that row, its emphasis slot in index
     * and a sprite drawn behind it.
     */
    final class Segment {
        public int index;
        public int sizeIndex;
        public ButtonWidget sprite;
        public int x;
        public int width;
        public int row;

        private Segment() {
        }

        /**
         * Acts for rows from through to inclusive, only with labelText set; e.g. lineHeight 30 and
         * areaHeight 20 put row 2 at baseY 55 and the sprite at 51.
         */
        public void drawLabel(int from, int to) {
            if (row >= from && row <= to) {
                if (labelText != null) {
                    int mode = sprite.poll(RenderContext.getScene().isRunning());
                    int baseY = row * lineHeight - (lineHeight - areaHeight) / 2;
                    sprite.draw(x - 12, baseY - 4, true);

                    // Mode 3 runs the label paint with slots 0 and 1 filled; mode 2 releases the
                    // active button.
                    if (mode == 3) {
                        getChildAt(sharedRoot, 0).setInt(index);
                        getChildAt(sharedRoot, 1).assign(labelStyle);
                        RenderContext.getPaint(labelText, sharedRoot);
                    } else if (mode == 2) {
                        ButtonWidget.releaseActive();
                    }

                    // The tooltip paint also gets x, baseY and width in slots 2 to 4.
                    if (tooltipText != null) {
                        getChildAt(sharedRoot, 0).setInt(index);
                        getChildAt(sharedRoot, 1).assign(labelStyle);
                        getChildAt(sharedRoot, 2).setInt(x);
                        getChildAt(sharedRoot, 3).setInt(baseY);
                        getChildAt(sharedRoot, 4).setInt(width);
                        RenderContext.getPaint(tooltipText, sharedRoot);
                    }
                }
            }
        }

        /**
         * For rows from..to-1 and only without a tooltip, draws from x to x + width at one unit
         * below areaHeight in the row, in a settings color with the current alpha, then restores
         * the saved state.
         */
        public void drawIcon(GLStateCache state, int from, int to) {
            if (row >= from && row < to && tooltipText == null) {
                clipState.readFrom(state);
                // Color indexes under 10 are shifted by 2, e.g. 3 reads color 5 and 12 reads 12.
                Color2 color = GameSettings.getColor(sizeIndex < 10
                                                     ? sizeIndex + 2 : sizeIndex);
                drawState.setRgba(color.red, color.green, color.blue, clipState.alpha);
                drawState.writeTo(state);
                int baseY = row * lineHeight + areaHeight + 1;
                Shapes.drawVertices(state, x, baseY, 0.0F, x + width, baseY, 0.0F);
                clipState.writeTo(state);
            }
        }
    }
}
