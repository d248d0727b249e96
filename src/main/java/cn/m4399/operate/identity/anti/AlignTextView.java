/*
 * Draws short rich text one character at a time and justifies each wrapped line so it fills the
 * width between the side paddings. setRichText sets colour, spacing and size, and then
 * parseSegments turns the markup into per-character cells. The markup covers coloured font, bold
 * coloured font, bold and line breaks. onMeasure wraps those cells into lines and sizes the view
 * to fit them, and onDraw paints the lines using the widths measured there. Measuring and drawing
 * share one Paint, so each step sets the typeface and colour before use.
 */
package cn.m4399.operate.identity.anti;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlignTextView extends View {

    private final Paint paint;
    /**
     * Pixels per one sp and per one dp on this display, used to convert every size the setters
     * take.
     */
    private final float spPx;
    private final float dpPx;
    /**
     * Height of one line from the bold font metrics, so that bold and plain cells both fit.
     */
    private float lineHeight;
    private float lineSpacing;
    private int textColor;
    private float textSize;
    private float horizontalPadding;
    private float topPadding;
    /**
     * Rebuilt by layoutLines on each measure; each Line refers to cells held in chars.
     */
    private List<Line> lines = new ArrayList<>();
    private List<CharCell> chars = new ArrayList<>();
    private String text = "";
    /**
     * Four alternatives are tried in order at each position. They are coloured font (groups 1 and
     * 2), bold wrapping coloured font (groups 3 and 4), bold alone (group 5) and a self-closing
     * line break, which fills no group. Coloured content needs at least one non-space character,
     * while bold content may be empty.
     */
    private static final String RICH_TEXT_PATTERN = "<font\\s+?color=[\"'](\\S+?)[\"']\\s*?>(\\S+?)</font\\s*?>|"
            + "<b\\s*?>\\s*?<font\\s+?color=[\"'](\\S+?)[\"']\\s*?>(\\S+?)</font\\s*?>\\s*?</b\\s*?>|"
            + "<b\\s*?>(\\S*?)</b\\s*?>|"
            + "<br\\s*?/\\s*?>";

    public AlignTextView(Context context, AttributeSet attr) {

        super(context, attr, 0);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.spPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, getResources().getDisplayMetrics());
        this.dpPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
        init();
    }

    private void setLineSpacing(float dp) {
        this.lineSpacing = dp * dpPx;
    }

    private void init() {

        // Defaults are 13sp text, line spacing of a tenth of the text size and 1dp paddings, until
        // setRichText replaces them.
        this.textSize = 13f * spPx;
        this.lineSpacing = textSize * 0.1f;
        this.horizontalPadding = 1f * dpPx;
        this.topPadding = 1f * dpPx;
        this.textColor = Color.BLACK;
        this.text = "";

        parseSegments();
        updateLineHeight();
        paint.setColor(textColor);
        paint.setTextSize(textSize);
    }

    private void setTextSize(float sp) {

        this.textSize = sp * spPx;
        paint.setTextSize(textSize);
    }

    public void setHorizontalPadding(float dp) {
        this.horizontalPadding = dp * dpPx;
    }

    public void setTopPadding(float dp) {
        this.topPadding = dp * dpPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setStyle(Paint.Style.FILL);

        // The first baseline sits one text size below the top padding, and each later line is
        // lineHeight plus lineSpacing lower.
        float y = topPadding + textSize;
        for (int i = 0; i < lines.size(); i++) {
            drawLine(canvas, lines.get(i), y);
            y += lineHeight + lineSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Lines are laid out during measurement, so the cell widths and lines that onDraw uses
        // come from here. The height is always forced to the computed total.
        final float total = layoutLines(widthSize);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) total, MeasureSpec.EXACTLY));
    }

    private void setTextColor(int color) {
        this.textColor = color;
        paint.setColor(color);
    }

    private void updateLineHeight() {

        paint.setTextSize(textSize);
        // Leaves the paint set to bold; drawLine and layoutLines set the typeface per cell before
        // they use it.
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint.FontMetrics fm = paint.getFontMetrics();
        lineHeight = fm.bottom - fm.top;
    }

    private void setText(String text) {
        // A null text keeps the previous cells, while setRichText has already hidden the view.
        if (text == null) {
            return;
        }

        this.text = text;
        parseSegments();
        updateLineHeight();
        requestLayout();
    }

    /**
     * Order matters here. The colour must be set before setText because parseSegments copies
     * textColor into plain and bold-only cells. The size must also come first because
     * updateLineHeight measures with it. Line spacing is taken in dp and text size in sp.
     */
    public void setRichText(String text, int color_id, int lineSpacing, int textSize) {

        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        setTextColor(ResourceUtil.getColorById(color_id));
        setLineSpacing(lineSpacing);
        setTextSize(textSize);
        setText(text);
    }

    private void drawLine(Canvas canvas, Line line, float y) {

        final int n = line.cells.length;
        float x = horizontalPadding;

        for (int i = 0; i < n; i++) {
            CharCell cell = line.cells[i];

            // Typeface and colour are set for every cell because the shared paint holds whatever
            // the previous cell or measurement left.
            Typeface typeface = cell.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            paint.setTypeface(typeface);

            paint.setColor(cell.color);
            canvas.drawText(cell.text, x, y, paint);
            // Adding extraSpacing after each cell spreads a wrapped line across the full width.
            // Lines ending at a break or at the end of the text have zero extra.
            x += cell.width + line.extraSpacing;
        }
    }

    /**
     * @param width total available width, including the horizontal padding
     * @return total height of all laid-out lines plus the vertical padding
     */
    private float layoutLines(float width) {

        lines.clear();

        float charWidth;
        float currentWidth = 0;
        float maxWidth = width - horizontalPadding * 2;

        int start = 0;
        int lineCount = 0;

        // Greedy wrapping: cells are added until one pushes the running width past maxWidth, and
        // that cell then starts the next line.
        for (int i = 0; i < chars.size(); i++) {

            CharCell cs = chars.get(i);

            // A line-break cell closes the line before it, adds no width and is left out of every
            // line.
            if (cs.newLine) {
                lines.add(createLine(start, i, 0));
                start = i + 1;
                lineCount++;
                currentWidth = 0;
                continue;
            } else {

                if (cs.bold) {
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    paint.setTypeface(Typeface.DEFAULT);
                }

                // The width is stored on the cell because drawLine advances by it.
                charWidth = paint.measureText(cs.text);
                cs.width = charWidth;
                currentWidth += charWidth;
            }

            if (currentWidth > maxWidth) {
                // The width left over before the overflowing cell is split among the line's cells.
                // With maxWidth 100 and cells 30 wide, the fourth cell brings the total to 120, so
                // extra is (100 - 120 + 30) / 3 ≈ 3.33. Three cells plus three gaps then fill 100.
                float extra = (maxWidth - currentWidth + charWidth) / (i - start);
                lines.add(createLine(start, i, extra));
                // The overflowing cell opens the next line, so its width starts the new running
                // total.
                currentWidth = cs.width;
                lineCount++;
                start = i;
            }
        }

        // The last line is always added, even when empty, so an empty text still yields one line.
        lines.add(createLine(start, chars.size(), 0));

        // lineCount counts breaks, so there are lineCount + 1 lines and lineCount gaps. Two breaks
        // give three line heights, two spacings, and topPadding at both top and bottom.
        return lineHeight * (lineCount + 1) + lineSpacing * lineCount + topPadding * 2;
    }

    private Line createLine(int start, int end, float extra) {
        Line line = new Line();
        line.cells = new CharCell[end - start];
        line.extraSpacing = extra;
        for (int i = start; i < end; i++) {
            line.cells[i - start] = chars.get(i);
        }
        return line;
    }

    private void parseSegments() {
        chars.clear();

        // All matches are collected first, and the second loop then locates each one in the text.
        Pattern p = Pattern.compile(RICH_TEXT_PATTERN);
        int lastIndex = 0;
        List<TagMatch> matchTags = new ArrayList<>();
        Matcher m = p.matcher(text);
        while (m.find()) {
            TagMatch matchTag = new TagMatch();
            matchTag.raw = m.group(0);
            if (m.group(1) != null) {
                // A colour that Color.parseColor cannot read throws IllegalArgumentException.
                matchTag.color = Color.parseColor(m.group(1));
                matchTag.content = m.group(2);
            } else if (m.group(3) != null) {
                matchTag.color = Color.parseColor(m.group(3));
                matchTag.content = m.group(4);
                matchTag.bold = true;
            } else if (m.group(5) != null) {
                matchTag.content = m.group(5);
                matchTag.bold = true;
                matchTag.color = textColor;
            } else {
                // "enter" marks a line break for the loop below.
                matchTag.content = "enter";
            }

            matchTags.add(matchTag);
        }

        for (TagMatch tag : matchTags) {
            // Searching from lastIndex finds the occurrence just after the previous tag.
            // Everything between the two is copied as plain cells in the default colour.
            int tagPos = text.indexOf(tag.raw, lastIndex);
            for (int i = lastIndex; i < tagPos; i++) {
                CharCell cell = new CharCell(textColor);
                cell.text = String.valueOf(text.charAt(i));
                chars.add(cell);
            }

            // Empty content, as in an empty bold tag, adds no cells and only moves past the tag.
            if (tag.content.isEmpty()) {
                lastIndex = tagPos + tag.raw.length();
                continue;
            }

            if (tag.content.equals("enter")) {
                CharCell cell = new CharCell(textColor);
                cell.text = "";
                cell.newLine = true;
                chars.add(cell);
            } else {
                // Each character of tagged content becomes its own cell carrying the tag's colour
                // and weight.
                char[] chars_ = tag.content.toCharArray();
                for (char ch : chars_) {
                    String c = String.valueOf(ch);
                    CharCell cell = new CharCell(textColor);
                    cell.text = c;
                    cell.color = tag.color;
                    cell.bold = tag.bold;
                    chars.add(cell);
                }
            }

            lastIndex = tagPos + tag.raw.length();
        }

        // Text after the last tag, or all of the text when there is no tag, becomes plain cells.
        for (int i = lastIndex; i < text.length(); i++) {
            CharCell cell = new CharCell(textColor);
            cell.text = String.valueOf(text.charAt(i));
            chars.add(cell);
        }

    }

    /**
     * One laid-out row, plus the gap added after each of its cells.
     */
    private static class Line {
        CharCell[] cells;
        float extraSpacing;
    }

    /**
     * One displayed character. Break cells have empty text and newLine set, and width is filled in
     * by layoutLines.
     */
    private static class CharCell {
        boolean newLine;
        String text;
        int color;
        boolean bold;
        float width;

        CharCell(int color) {
            this.color = color;
        }
    }

    private static class TagMatch {
        int color;
        String content;
        String raw;
        boolean bold;
    }
}
