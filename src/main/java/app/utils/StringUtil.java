package app.utils;

import java.text.DecimalFormat;

/**
 * String utility class providing string comparison, file size formatting,
 * host extraction, and null/blank checks.
 */
public class StringUtil {

    /**
     * Checks whether two strings are the same reference or logically equal.
     *
     * @param first  the first string
     * @param second the second string
     * @return true if both strings reference the same object or are equal
     */
    public static boolean isSameString(String first, String second) {
        // Two nulls compare as equal through the reference check, while isEqualString on its own
        // would return false for them.
        return first == second || isEqualString(first, second);
    }

    /**
     * Checks whether the first string equals the second, returning false if the first is null.
     *
     * @param first  the first string
     * @param second the second string
     * @return true if the first string is non-null and equal to the second
     */
    public static boolean isEqualString(String first, String second) {
        // The check is asymmetric: a null first argument always gives false, but a null second
        // argument does not throw.
        return first != null && first.equals(second);
    }

    /**
     * Formats a file size in bytes into a human-readable string with unit suffix.
     *
     * @param size file size in bytes
     * @return formatted string (e.g., "123.45KB", "12.50MB", "1.20GB")
     */
    public static String formatFileSize(long size) {
        // With the "###.00" pattern, values under 1 lose their leading zero, so 0.5 shows as
        // ".50".
        DecimalFormat format = new DecimalFormat("###.00");

        if (size < 1024) {
            // Sizes under 1024 are returned whole and with no space; negative sizes fall into this
            // branch too.
            return size + "bytes";
        } else if (size < 1024 * 1024) {
            float f = (float) size / 1024;
            return format.format(f) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            float f = (float) size / 1024 / 1024;
            return format.format(f) + "MB";
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            float f = (float) size / 1024 / 1024 / 1024;
            return format.format(f) + "GB";
        } else {
            return "error";
        }
    }

    /**
     * Extracts the host portion from a URL string.
     * Returns the scheme prefix (if present) and the host, including
     * the first '/' after the host if there is one.
     *
     * @param original the full URL string
     * @return the extracted host URL
     */
    public static String extractHost(String original) {
        int start = original.indexOf("://");
        String prefix = "";
        if (start != -1) {
            start += 3;
            prefix = original.substring(0, start);
            original = original.substring(start);
        }
        int end = original.indexOf("/");
        if (end != -1) {
            original = original.substring(0, end + 1);
        }
        return prefix + original;
    }

    /**
     * Safely trims whitespace from a string, returning empty string if null.
     * Alias for trimOrEmpty.
     *
     * @param value the string to trim (may be null)
     * @return trimmed string or empty string if null
     */
    public static String safeTrim(String value) {
        return trimOrEmpty(value);
    }

    /**
     * Checks whether a string is blank (null, empty, or whitespace-only).
     *
     * @param value the string to check
     * @return true if the string is null, empty, or contains only whitespace
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Checks whether a string is null, empty, or "null" (case-insensitive).
     *
     * @param content the string to check
     * @return true if the string is null, empty, or a "null" literal
     */
    public static boolean isEmptyOrNull(String content) {
        // The literal text "null", in any case, also counts as empty; the later checks repeat the
        // length test.
        return (content == null || content.length() == 0
                || content.equalsIgnoreCase("null")
                || content.isEmpty()
                || content.equals(""));
    }

    /**
     * Trims whitespace from a string, returning empty string if null.
     *
     * @param value the string to trim (may be null)
     * @return trimmed string or empty string if null
     */
    public static String trimOrEmpty(String value) {
        if (value == null) {
            return "";
        }
        return value.trim();
    }

}
