/*
 * Draws text onto a Canvas in lines that fit a pixel width, following Japanese line-break rules. A
 * character that may not start a line is pulled back onto the previous line, an opening bracket is
 * pushed to the next line, and Latin words are kept whole where possible. drawWrappedText draws
 * lines left-aligned from x, drawCenteredText centres each line across 0 to width, and
 * wrappedHeight runs the same breaking loop without drawing. The three loops are copies, so any
 * change to the break rules must be made in all of them for measured and drawn layouts to stay
 * equal.
 */
package jp.melnozo.graphics2;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class TextWrapper {
    /**
     * Characters that must not begin a line: closing brackets and quotes, the prolonged sound
     * mark, small kana, punctuation, and half- and full-width spaces.
     */
    private static final char[] noLineStartChars = {
            ')', '）', ']', '｝', '〉', '》', '」', '』', '】', '〟', '’', '”', '≫', // 行頭禁則文字
            'ー', 'ァ', 'ィ', 'ゥ', 'ェ', 'ォ', 'ッ', 'ャ', 'ュ', 'ョ', 'ヮ', 'ヵ', 'ヶ',
            'ぁ', 'ぃ', 'ぅ', 'ぇ', 'ぉ', 'っ', 'ゃ', 'ゅ', 'ょ',
            '?', '-', '?',
            '?', '？', '!', '！', '･', '・', '‥', '…', ':', ';', '：', '；', '。', '.', '、', ',', // 句読点
            ' ', '　' // スペース
    };
    // 行末禁則文字
    private static final char[] noLineEndChars = new char[]{
            '(', '（', '[', '｛', '〈', '《', '「', '『', '【', '〝', '‘', '“', '≪'
    };

    /**
     * Placed inside a regex character class, so each of its characters splits a paragraph, as does
     * \n. Two separators in a row give an empty string that is drawn as a blank line. Trailing
     * empty strings are dropped by String.split.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static boolean isSpace(char c) {
        return (c == ' ' || c == '　');
    }

    private static boolean isNoLineStart(char c) {
        for(int i = 0;i < noLineStartChars.length;i++) {
            if(c == noLineStartChars[i]) return true;
        }
        return false;
    }

    private static boolean isNoLineEnd(char c) {
        for(int i = 0;i < noLineEndChars.length;i++) {
            if(c == noLineEndChars[i]) return true;
        }
        return false;
    }

    private static boolean isAlphanumeric(char c) {
        if((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) return true;
        if(c >= '0' && c <= '9') return true;
        return false;
    }

    // Length of the word at the end of the line, or -1 if the whole line is one word
    private static int trailingWordLength(String line) {
        // Walks back from the end while the characters are letters, digits, '-' or '_'. For "go
        // to_bed" it counts the six characters of "to_bed" and stops at the space, giving 6. For
        // "abc-12" no stop is found, so it returns -1.
        int length = 0;
        for(int i = line.length() - 1;i >= 0;i--) {
            char c = line.charAt(i);
            if((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                length++;
            } else if(c >= '0' && c <= '9') {
                length++;
            } else if(c == '-' || c == '_') {
                length++;
            } else return length;
        }
        return -1;
    }

    public static void drawWrappedText(Canvas canvas, Paint paint, String para, float x, float y,
                                       float lineHeight, float width) {
        String[] text = para.split("[" + LINE_SEPARATOR + "\n]");
        int lines = 0;
        boolean loop;
        for(int j = 0;j < text.length;j++) {
            int start = 0;
            int length;
            // A line that already fits is drawn as is; only wider lines go into the breaking loop.
            if(paint.measureText(text[j]) > width) {
                loop = true;
                while(loop) {
                    // Once start reaches the end of the line, this is empty, breakText returns 0,
                    // and the break below ends the loop.
                    String substring = text[j].substring(start);
                    // breakText measures forward and returns how many leading characters fit in
                    // width. A result of 10 means characters 0 to 9 fit.
                    length = paint.breakText(substring, true, width, null);
                    if(length == 0) break;
                    int sublen = substring.length();
                    // Adjust only when the break falls inside the text; if the rest fits, it is
                    // drawn unchanged.
                    if(sublen > length) {
                        char c = text[j].charAt(start + length);
                        // The next line would begin with a forbidden character, so that character
                        // stays on this line even though the line then exceeds width. Any spaces
                        // after it are taken as well. For "あいう。 えお" broken after "う", the line
                        // becomes "あいう。 ".
                        if(isNoLineStart(c)) {
                            if(sublen > ++length) {
                                boolean spf = true;
                                while(spf) {
                                    if(isSpace(text[j].charAt(start + length))) {
                                        length++;
                                        if(sublen <= length) spf = false;
                                    } else spf = false;
                                }
                            }
                        } else if(isNoLineEnd(text[j].charAt(start + length - 1))) {
                            length--;
                        } else if(isAlphanumeric(c)) { // アルファベットの折り返しを軽減する処理
                            // The break falls inside a Latin word, so the partial word moves to
                            // the next line. For "see hel" followed by 'l', the trailing word is
                            // 3, so "see " is drawn. If the whole line is one word (-1), it is
                            // split mid-word.
                            int end = trailingWordLength(text[j].substring(start, start + length));
                            if(end >= 0) {
                                length -= end;
                            }
                        }
                    }
                    // Lines are counted across all paragraphs, so each line sits one lineHeight
                    // below the one before.
                    canvas.drawText(text[j].substring(start, start + length), x, y + lines++
                            * lineHeight, paint);
                    start += length;
                    loop = length != 0; // stop once a line consumed no characters
                }
            } else {
                canvas.drawText(text[j], x, y + lines++ * lineHeight, paint);
            }
        }
    }

    /**
     * Returns the baseline of the last line as drawWrappedText would place it, not a total height.
     */
    public static float wrappedHeight(Paint paint, String para, float y, float lineHeight,
                                      float width) {
        // Splits as the drawing methods do, so each blank line they draw adds a line of height
        // here.
        String[] text = para.split("[" + LINE_SEPARATOR + "\n]");
        int lines = 0;
        boolean loop;
        for(int j = 0;j < text.length;j++) {
            int start = 0;
            int length;
            if(paint.measureText(text[j]) > width) {
                loop = true;
                while(loop) {
                    String substring = text[j].substring(start);
                    length = paint.breakText(substring, true, width, null);
                    if(length == 0) break;
                    int sublen = substring.length();
                    if(sublen > length) {
                        char c = text[j].charAt(start + length);
                        if(isNoLineStart(c)) {
                            if(sublen > ++length) {
                                boolean spf = true;
                                while(spf) {
                                    if(isSpace(text[j].charAt(start + length))) {
                                        length++;
                                        if(sublen <= length) spf = false;
                                    } else spf = false;
                                }
                            }
                        } else if(isNoLineEnd(text[j].charAt(start + length - 1))) {
                            length--;
                        } else if(isAlphanumeric(c)) { // アルファベットの折り返しを軽減する処理
                            int end = trailingWordLength(text[j].substring(start, start + length));
                            if(end >= 0) {
                                length -= end;
                            }
                        }
                    }
                    start += length;
                    // Counts one line for each line that drawWrappedText would draw.
                    lines++;
                    loop = length != 0; // stop once a line consumed no characters
                }
            } else {
                lines++;
            }
        }
        // With y 100, lineHeight 20 and 3 lines, this gives 140. An empty para still splits into
        // one empty line, so it returns y.
        return y + lines * lineHeight - lineHeight;
    }

    /**
     * Takes no x: each line is centred in the band from 0 to width on the canvas.
     */
    public static void drawCenteredText(Canvas canvas, Paint paint, String para, float y,
                                        float lineHeight, float width) {
        String[] text = para.split("[" + LINE_SEPARATOR + "\n]");
        int lines = 0;
        boolean loop;
        for(int j = 0;j < text.length;j++) {
            int start = 0;
            int length;
            if(paint.measureText(text[j]) > width) {
                loop = true;
                while(loop) {
                    String substring = text[j].substring(start);
                    length = paint.breakText(substring, true, width, null);
                    if(length == 0) break;
                    int sublen = substring.length();
                    if(sublen > length) {
                        char c = text[j].charAt(start + length);
                        if(isNoLineStart(c)) {
                            if(sublen > ++length) {
                                boolean spf = true;
                                while(spf) {
                                    if(isSpace(text[j].charAt(start + length))) {
                                        length++;
                                        if(sublen <= length) spf = false;
                                    } else spf = false;
                                }
                            }
                        } else if(isNoLineEnd(text[j].charAt(start + length - 1))) {
                            length--;
                        } else if(isAlphanumeric(c)) { // アルファベットの折り返しを軽減する処理
                            int end = trailingWordLength(text[j].substring(start, start + length));
                            if(end >= 0) {
                                length -= end;
                            }
                        }
                    }
                    String substring2 = text[j].substring(start, start + length);
                    canvas.drawText(substring2, (width - paint.measureText(substring2)) / 2, y
                            + lines++ * lineHeight, paint);
                    start += length;
                    loop = length != 0; // stop once a line consumed no characters
                }
            } else {
                float x2 = (width - paint.measureText(text[j])) / 2;
                canvas.drawText(text[j], x2, y + lines++ * lineHeight, paint);
            }
        }
    }
}
