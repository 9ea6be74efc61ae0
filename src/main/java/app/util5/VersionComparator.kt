/*
 * Compares dot-separated version strings segment by segment and returns only -1, 0 or 1. Numeric
 * segments compare as integers, and the local helper orders any segments that are not numbers.
 */
package app.util5

import kotlin.jvm.JvmStatic
import kotlin.math.min

object VersionComparator {

    @JvmStatic
    fun compareVersions(ver1InText: String?, ver2InText: String?): Int {
        // A null first argument sorts lower, even when both arguments are null.
        if (ver1InText == null) {
            return -1
        } else if (ver2InText == null) {
            return 1
        } else if (ver1InText == ver2InText) {
            return 0
        }

        // Two numeric segments compare by subtraction. A non-numeric first segment ranks below a
        // numeric one, two non-numeric segments compare lexically, and a numeric first segment
        // beats a non-numeric second one.
        fun intComparator(ver1ToInt: String, ver2ToInt: String): Int {
            val ver1Int: Int
            val ver2Int: Int
            try {
                ver1Int = ver1ToInt.toInt()
            } catch (npe: Exception) {
                return if (ver2ToInt.toIntOrNull() == null) ver1ToInt.compareTo(ver2ToInt) else -1
            }

            try {
                ver2Int = ver2ToInt.toInt()
            } catch (e: Exception) {
                return 1
            }

            return ver1Int - ver2Int
        }

        var split1 = ver1InText.split(".")
        var split2 = ver2InText.split(".")

        val split1Len = split1.size
        val split2Len = split2.size

        var result = 0
        val minLen = min(split1Len, split2Len)
        for (idx in 0 until minLen) {
            result = intComparator(split1[idx], split2[idx])
            if (result != 0) {
                break
            }
        }
        // When all shared segments tie, the longer version wins: "1.2.0" against "1.2" ties on two
        // segments and then returns 1.
        if (result == 0 && split1Len == split2Len) {
            return 0
        } else {
            return if (result > 0 || (result == 0 && split1Len > split2Len)) {
                1
            } else {
                -1
            }
        }
    }
}
