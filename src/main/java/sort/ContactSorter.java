package sort;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import util.PinyinHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a member list for the index bar and its section titles. Items kept out of pinyin (the
 * owner and keepers) go first in their order, under their own target as the title; the others
 * follow by the letter of their target, A to Z and then "#", and by the target within a letter.
 */
public class ContactSorter {

    public void sort(List<? extends BaseIndexPinyinBean> items) {
        for (BaseIndexPinyinBean item : items) {
            if (item.isNeedToPinyin()) {
                String target = item.getTarget() == null ? "" : item.getTarget();
                item.setBaseIndexTag(PinyinHelper.indexLetterOf(target));
                item.setBaseIndexPinyin(pinyinOf(target));
            } else {
                item.setBaseIndexTag(item.getTarget());
            }
        }
        Collections.sort(items, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                if (!a.isNeedToPinyin() || !b.isNeedToPinyin()) {
                    return Boolean.compare(a.isNeedToPinyin(), b.isNeedToPinyin());
                }
                int byLetter = rank(a.getBaseIndexTag()) - rank(b.getBaseIndexTag());
                return byLetter != 0 ? byLetter : a.getBaseIndexPinyin().compareTo(b.getBaseIndexPinyin());
            }
        });
    }

    /** A to Z, then "#". */
    private static int rank(String letter) {
        return "#".equals(letter) ? 26 : letter.charAt(0) - 'A';
    }

    private static String pinyinOf(String text) {
        StringBuilder builder = new StringBuilder();
        for (PinyinHelper.Token token : PinyinHelper.getInstance().toTokens(text)) {
            builder.append(token.pinyin.toUpperCase());
        }
        return builder.toString();
    }
}
