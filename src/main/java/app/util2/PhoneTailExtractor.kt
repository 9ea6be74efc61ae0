/*
 * Returns the last four digits of a phone string, or all of its digits when there are fewer than
 * four; null gives an empty string.
 */
package app.util2

object PhoneTailExtractor {
    @JvmStatic
    fun getLastFourDigits(phone: String?): String {
        var start = 0
        if (phone == null) return ""
        var end = phone.length - 1
        // 去掉首尾的空白及控制字符
        var startFound = false
        // Trims the same way as Java's String.trim: characters at or below space are skipped first
        // from the start, then from the end.
        while (start <= end) {
            val indexToCheck = if (!startFound) start else end
            val isBlank = phone[indexToCheck] <= ' '
            if (!startFound) {
                if (!isBlank) {
                    startFound = true
                } else {
                    start++
                }
            } else {
                if (!isBlank) {
                    break
                }
                end--
            }
        }
        val trimmedPhone = phone.subSequence(start, end + 1).toString()

        // For example, " +1 (555) 010-9876 " becomes "15550109876", and the branch below returns
        // "9876".
        val purePhone = trimmedPhone.replace(Regex("\\D"), "")
        return if (purePhone.length >= 4) {
            purePhone.substring(purePhone.length - 4)
        } else {
            purePhone
        }
    }
}
