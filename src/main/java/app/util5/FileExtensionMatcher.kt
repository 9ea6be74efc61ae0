/*
 * Decides, case-insensitively, whether one extension equals another or ends with it after a dot.
 * Either input is rejected if it is null, empty, starts with a dot or ends with two dots.
 */
package app.util5

import java.util.Locale

/**
 * 专注于文件扩展名匹配的工具类
 */
object FileExtensionMatcher {

    /**
     * 判断两个扩展名是否匹配（大小写不敏感）。
     */
    fun matchesExtension(extension1: String?, extension2: String?): Boolean {
        extension1 ?: return false
        extension2 ?: return false

        if (extension1.isEmpty() || extension1.startsWith(".") || extension1.endsWith("..")) {
            return false
        }
        if (extension2.isEmpty() || extension2.startsWith(".") || extension2.endsWith("..")) {
            return false
        }

        // Locale.US keeps case rules the same on every device; for example "TAR.GZ" and "gz"
        // become "tar.gz" and "gz", which match through the dot-suffix check below.
        val extension1Lower = extension1.lowercase(Locale.US)
        val extension2Lower = extension2.lowercase(Locale.US)

        // 完全匹配
        if (extension1Lower == extension2Lower) {
            return true
        }

        // 以extension2为结尾匹配
        return extension1Lower.endsWith(".$extension2Lower")
    }
}
