/*
 * Finds, lists and masks sensitive words loaded from the asset filter.txt, read as UTF-8 with one
 * word per line. init builds a character trie of nested HashMaps held in the static wordTrie.
 * Every query walks that trie from each text position through matchLength. Until a build succeeds,
 * wordTrie is null and every query finds nothing. Only init is synchronized; queries read wordTrie
 * without locking.
 */
package com.drararia.sy233.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SensitiveWordFilter {
    /**
     * 最小匹配规则
     */
    public static final int MATCH_SHORTEST = 1;
    /**
     * 最大匹配规则
     */
    public static final int MATCH_LONGEST = 2;
    /**
     * 敏感词汇树
     */
    public static HashMap wordTrie;

    public static synchronized void init(Context context) {
        try {
            // Any failure, such as a missing asset, is printed and swallowed, leaving wordTrie as
            // it was.
            buildTrie(context);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 从文件读取敏感词汇
     */
    public static Set<String> loadWords(Context context) throws Exception {
        InputStreamReader isr = new InputStreamReader(context.getResources().getAssets().open("filter.txt"), "UTF-8");
        try {
            Set<String> words = new HashSet<>();
            String line = null;
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                // Each line is stored as read, and the HashSet drops duplicates; an empty line
                // adds no trie nodes because its character loop never runs.
                words.add(line);
            }
            return words;
        } catch (final Exception ex) {
            throw ex;
        } finally {
            isr.close();
        }
    }

    /**
     * 构建敏感词汇树
     */
    @SuppressWarnings("unchecked")
    private static void buildTrie(Context context) throws Exception {
        Set<String> words = loadWords(context);
        //词汇不为空时重新建立词树
        if (words != null && words.size() > 0) {
            // Each node maps Character keys to child maps, plus an "isEnd" key of "0" or "1".
            // Example: the words "ab" and "abc" give a(isEnd 0) → b(isEnd 1) → c(isEnd 1). An
            // empty word set skips this and keeps the previous trie.
            wordTrie = new HashMap(words.size());
            for (String word : words) {

                Map node = wordTrie;
                Map nowMap = null;
                for (int i = 0; i < word.length(); i++) {
                    //获取指定位置字符
                    char c = word.charAt(i);
                    //返回指定键所映射的值,如果此映射不包含该键的映射关系，则返回 null
                    Object tmpNode = node.get(c);
                    // Existing nodes are reused, so shared prefixes share nodes. "0" is written
                    // only when a node is created, so a longer word never clears an end mark set
                    // by a shorter one.
                    if (tmpNode != null) {
                        nowMap = (Map) tmpNode;
                    } else {
                        nowMap = new HashMap();
                        //String中isEnd记录当前字符是否为词组最后一位
                        nowMap.put("isEnd", "0");
                        node.put(c, nowMap);
                    }
                    //如果当前字符为词组最后一位
                    if (i == word.length() - 1) {
                        nowMap.put("isEnd", "1");
                    }
                    //往下一层查找
                    node = nowMap;
                }
            }
        }
    }

    /**
     * 判断文字是否包含敏感字符
     *
     * @param txt       文字
     * @param matchType 匹配规则&nbsp;1：最小匹配规则，2：最大匹配规则
     * @return 若包含返回true，否则返回false
     */
    public static boolean containsWord(String txt, int matchType) {
        boolean flag = false;
        // Every start index is tried without stopping at the first hit; the result is true if any
        // index matches.
        for (int i = 0; i < txt.length(); i++) {
            //判断从i到length能不能找到敏感词汇
            int matchFlag = matchLength(txt, i, matchType);
            //大于0存在，标记为true
            if (matchFlag > 0) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 判断文字是否包含敏感字符,默认最大匹配规则
     *
     * @param txt 文字
     * @return 若包含返回true，否则返回false
     */
    public static boolean containsWord(String txt) {
        return containsWord(txt, MATCH_LONGEST);
    }

    /**
     * 获取文字中的敏感词
     *
     * @param txt       文字
     * @param matchType 匹配规则&nbsp;1：最小匹配规则，2：最大匹配规则
     */
    public static Set<String> findWords(String txt, int matchType) {
        //存放找到的敏感词
        Set<String> array = new HashSet<>();
        for (int i = 0; i < txt.length(); i++) {
            //判断从i到length能不能找到敏感词汇
            int length = matchLength(txt, i, matchType);
            //大于0存在
            if (length > 0) {
                //存在敏感词汇截取敏感词，放入array
                array.add(txt.substring(i, i + length));
                //截完敏感词后直接跳到敏感词后一位
                i = i + length - 1;
            }
        }

        return array;
    }

    /**
     * 获取文字中的敏感词，最大匹配规则
     *
     * @param txt 文字
     */
    public static Set<String> findWords(String txt) {
        return findWords(txt, MATCH_LONGEST);
    }

    /**
     * 替换敏感字字符
     *
     * @param txt         文本
     * @param replaceChar 替换的字符
     * @param matchType   匹配规则&nbsp;1：最小匹配规则，2：最大匹配规则
     * @return 替换后的文字
     */
    public static String maskWords(String txt, char replaceChar, int matchType) {
        String resultTxt = txt;
        //获取所有的敏感词
        Set<String> set = findWords(txt, matchType);
        Iterator<String> iterator = set.iterator();
        String word = null;
        String replaceString = null;
        while (iterator.hasNext()) {
            word = iterator.next();
            //*代表替换字符
            replaceString = repeatChar(replaceChar, word.length());
            //敏感词汇替换
            resultTxt = resultTxt.replace(word, replaceString);
        }

        return resultTxt;
    }

    /**
     * 替换敏感字字符,最大匹配规则
     *
     * @param txt         文本
     * @param replaceChar 替换的字符
     * @return 替换后的文字
     */
    public static String maskWords(String txt, char replaceChar) {
        return maskWords(txt, replaceChar, MATCH_LONGEST);
    }

    /**
     * 替换敏感字字符
     *
     * @param txt            文本
     * @param replaceStrings 替换的字符
     * @param matchType      匹配规则&nbsp;1：最小匹配规则，2：最大匹配规则
     * @return 替换后的文字
     */
    public static String replaceWords(String txt, String replaceStrings, int matchType) {
        String resultTxt = txt;
        //获取所有的敏感词
        Set<String> set = findWords(txt, matchType);
        Iterator<String> iterator = set.iterator();
        String word = null;

        while (iterator.hasNext()) {
            word = iterator.next();
            //敏感词汇替换
            resultTxt = resultTxt.replace(word, replaceStrings);
        }

        return resultTxt;
    }

    /**
     * 替换敏感字字符,最大匹配规则
     *
     * @param txt            文本
     * @param replaceStrings 替换的字符
     * @return 替换后的文字
     */
    public static String replaceWords(String txt, String replaceStrings) {
        return replaceWords(txt, replaceStrings, MATCH_LONGEST);
    }

    /**
     * 获取替换字符串
     */
    private static String repeatChar(char replaceChar, int len) {
        //*代表替换字符
        String replaceString = String.valueOf(replaceChar);
        // Appends copies of the character until the string has len characters, e.g. ('*', 3) gives
        // "***".
        for (int i = 1; i < len; i++) {
            replaceString += replaceChar;
        }

        return replaceString;
    }

    /**
     * 匹配敏感词库
     *
     * @param beginIndex 匹配初始下标
     * @param matchType  匹配规则&nbsp;1：最小匹配规则，2：最大匹配规则
     * @return 如果存在，则返回敏感词字符的长度，不存在返回0
     */
    private static int matchLength(String txt, int beginIndex, int matchType) {
        // tempMatchLength counts the characters walked, and endLength remembers that count at the
        // last node marked "1". MATCH_SHORTEST (1) stops at the first end mark, while any other
        // value keeps walking to the longest word. Example with "ab" and "abc" listed and text
        // "abcd": shortest gives 2 and longest gives 3. Text "abx" with only "abc" listed walks 2
        // characters but sees no end mark, so it returns 0.
        boolean flag = false;
        char word = 0;
        //记录有效敏感字总长度
        int tempMatchLength = 0;
        int endLength = 0;
        //当前位置的匹配语
        Map nowMap = null;
        if (wordTrie != null) {
            nowMap = wordTrie;
            for (int i = beginIndex; i < txt.length(); i++) {
                //获取指定位置字符
                word = txt.charAt(i);
                //获取指定key(char:word)的map
                nowMap = (Map) nowMap.get(word);
                if (nowMap != null) {
                    Log.e("dev","nowMap=="+nowMap.toString());

                    //敏感词长度自增1
                    tempMatchLength++;

                    //如果为词组的最后一个字
                    if ("1".equals(nowMap.get("isEnd"))) {
                        //结束标志位为true
                        flag = true;
                        endLength = tempMatchLength;
                        //如果匹配规则为最小原则，终止循环
                        if (1 == matchType) {
                            break;
                        }
                    }
                } else {
                    //敏感词结束遍历敏感词循环
                    break;
                }
            }
            if (tempMatchLength < 1 || !flag) {
                tempMatchLength = 0;
            } else {
                tempMatchLength = endLength;
            }
        }
        return tempMatchLength;
    }
}
