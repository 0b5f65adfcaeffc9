/*
 * Tests whether a word appears at a given offset in a string, matching letters case-insensitively
 * and treating Chinese or full-width punctuation as equal to its ASCII form. Each character pair
 * is lowercased, passed through SYMBOL_MAP, then shifted from the full-width block to ASCII before
 * the two are compared.
 */
package edu.jalnevan.student.util;

public class CharUtil {

    //mapping中的每一组值，第一个是全角的符号，第二个是半角的符号。
    private static final char[][] SYMBOL_MAP = new char[][]{
            //中文的标点符号：逗号、句号、问号、感叹号、分号、冒号、双引号。。。。
            {'，', ','},
            {'。', '.'},
            {'？', '?'},
            {'！', '!'},
            {'；', ';'},
            {'：', ':'},
            {'“', '"'},
            {'”', '"'},
            {'‘', '\''},
            {'’', '\''},
            {'（', '('},
            {'）', ')'},
            {'【', '['},
            {'】', ']'},
            {'《', '<'},
            {'》', '>'},
            {'、', ','},
            {'—', '-'}, //中文横杠
            {'…', '.'}, //省略号
            {'～', '~'}, //中文波浪线
            {'．', '.'}, //全角句点
            //全角中文：
            {'＠', '@'},
            {'＃', '#'},
            {'＄', '$'},
            {'％', '%'},
            {'＾', '^'},
            {'＆', '&'},
            {'＊', '*'},
            {'＋', '+'},
            {'－', '-'},
            {'＝', '='},
            {'＼', '\\'},
            {'｜', '|'},
            {'＂', '"'},
            {'＇', '\''},
            {'｀', '`'},
            {'｛', '{'},
            {'｝', '}'},
            {'＜', '<'},
            {'＞', '>'},
            {'＿', '_'},
            {'￣', '~'},
            {'￥', '$'},
            //多余的中文符号：
            {'（', '('},
            {'）', ')'},
            {'［', '['},
            {'］', ']'},
            {'｛', '{'},
            {'｝', '}'},
            {'＜', '<'},
            {'＞', '>'},
            {'＝', '='},
            {'－', '-'},
            {'＼', '\\'},
            {'／', '/'},
            {'｜', '|'},
            {'＃', '#'},
            {'＆', '&'},
            {'＊', '*'},
            {'＠', '@'},
            {'＋', '+'},
            {'＄', '$'},
            {'％', '%'},
            {'＾', '^'},
            {'＂', '"'},
            {'＇', '\''},
            {'｀', '`'},
            {'～', '~'},
            {'。', '.'},
            {'，', ','},
            {'、', ','},
            {'；', ';'},
            {'：', ':'},
            {'？', '?'},
            {'！', '!'},
            {'…', '.'},
    };

    /**
     * 判断restr从preindex开始是否以word开头（忽略大小写及全角/半角差异）
     *
     * @param restr 搜索词语：要在其中找一个单词
     * @param preindex restr的起始位置
     * @param word 搜索词语:要找单词
     */
    public static boolean isStartWithIgnoreCase_SBC_ChEn(String restr, int preindex, String word) {

        // Both strings must be non-null and preindex non-negative, or length or charAt throws; an
        // empty word returns true whenever preindex is not past the end of restr.
        if ((word.length() + preindex) > restr.length())
        {
            //如果能在restr中进行正确的索引，那么它不会超过restr的长度。所以当超出restr的长度之后，这次索引一定无法正确的进行，肯定返回false。
            return false;
        }
        // restr中正在进行判断的字符：
        char c1;
        // word中正在进行判断的字符：
        char c2;
        for (int i = 0; i < word.length(); i++) {
            //先做一次小写，以便之后方便进行匹配。
            c1 = Character.toLowerCase(restr.charAt(preindex + i));
            //先做一次小写，以便之后方便进行匹配。
            c2 = Character.toLowerCase(word.charAt(i));
            //先将中文的分号之类的转成半角，方便之后进行比较。
            for (char[] indexChar : SYMBOL_MAP) {
                // Every row is checked without breaking, so once a character is replaced its ASCII
                // value matches no later row and repeated rows change nothing; several sources
                // share one target, e.g. both '、' and '，' become ','.
                if(c1 == indexChar[0]){
                    c1 = indexChar[1];
                }
                if(c2 == indexChar[0]){
                    c2 = indexChar[1];
                }
            }
            //先将英文转成半角，便于之后进行比较。
            if ((c1 >= '！') && (c1 <= '～')) {
                // Full-width forms U+FF01 to U+FF5E sit 0xFEE0 above ASCII 0x21 to 0x7E, so 'Ａ'
                // lowercased to 'ａ' (0xFF41) becomes 'a' (0x61); characters outside that range,
                // such as Chinese letters, are left as they are.
                int k = c1 - 0xfee0;
                c1 = (char) k;
            }
            if ((c2 >= '！') && (c2 <= '～')) {
                int k = c2 - 0xfee0;
                c2 = (char) k;
            }
            if(c1 != c2)
                return false;
        }
        // Example: restr "Hi，World" with preindex 2 and word ",w" matches, because '，' maps to ','
        // and 'W' lowercases to 'w'.
        return true;
    }


}
