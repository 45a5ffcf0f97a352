package app.util

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

/**
 * Pinyin of member names, for the index letter of member lists (pinyin4j underneath).
 */
object PinyinUtils {

    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_V
    }

    /**
     * Each Chinese character becomes its first pinyin reading, without tone; other characters are kept as they
     * are: "张三a" gives "zhangsana". Null gives "".
     */
    @JvmStatic
    fun toPinyin(text: String?): String {
        val builder = StringBuilder()
        text?.forEach { c ->
            val readings = PinyinHelper.toHanyuPinyinStringArray(c, format)
            if (readings.isNullOrEmpty()) builder.append(c) else builder.append(readings[0])
        }
        return builder.toString()
    }

    /**
     * Whether the (pinyin) text starts with a Latin letter, as the pinyin of a Chinese character does, so its
     * first letter can index it; digits, symbols and emoji give false.
     */
    @JvmStatic
    fun startsWithLetter(text: String?): Boolean {
        val first = text?.firstOrNull() ?: return false
        return first in 'a'..'z' || first in 'A'..'Z'
    }
}
