package com.ss.android.socialbase.downloader.util;

import com.landarix.feiji.StringDecoder;

public class SqlBuilder {
    public static String buildNamedCall(String call, String param, String[] values) {
        StringBuilder sb = new StringBuilder(call);
        sb.append('"').append(param).append('"').append(StringDecoder.decode(""));
        appendQuotedValues(sb, values);
        sb.append(StringDecoder.decode(""));
        appendPlaceholders(sb, values.length);
        sb.append(')');
        return sb.toString();
    }


    public static String buildKeyedStatement(String groupkey, String[] values) {
        String key = "\"" + groupkey + "\"";
        StringBuilder sbSelect = new StringBuilder(StringDecoder.decode(""));
        sbSelect.append(key);

        if (values != null && values.length > 0) {
            sbSelect.append(StringDecoder.decode(""));
            appendColumnValues(sbSelect, key, values);
        }
        return sbSelect.toString();
    }

    public static String buildColumnStatement(String task, String[] tops, String[] images) {
        String key = "\"" + task + "\"";
        StringBuilder sbSelect = new StringBuilder(StringDecoder.decode(""));
        sbSelect.append(key).append(StringDecoder.decode(""));

        appendQuotedList(sbSelect, tops);

        if (images != null && images.length > 0) {
            sbSelect.append(StringDecoder.decode(""));
            appendColumnValues(sbSelect, key, images);
        }
        return sbSelect.toString();
    }

    public static StringBuilder appendPlaceholders(StringBuilder sb, int count) {
        for (int i = 0; i < count; i++) {
            if (i < count - 1) {
                sb.append(StringDecoder.decode(""));
            } else {
                sb.append('?');
            }
        }
        return sb;
    }

    public static StringBuilder appendQuoted(StringBuilder sb, String s) {
        return sb.append('"').append(s).append('"');
    }

    public static StringBuilder appendColumnValue(StringBuilder sb, String column, String s) {
        sb.append(column).append(StringDecoder.decode(""));
        return sb.append(s).append('"');
    }

    public static StringBuilder appendQuotedValues(StringBuilder sb, String[] values) {
        for (int i = 0, len = values.length; i < len; i++) {
            sb.append('"').append(values[i]).append('"');
            if (i < len - 1) {
                sb.append(',');
            }
        }
        return sb;
    }

    public static StringBuilder appendQuotedList(StringBuilder sb, String[] values) {
        for (int i = 0; i < values.length; i++) {
            appendQuoted(sb, values[i]).append(StringDecoder.decode(""));
            if (i < values.length - 1) {
                sb.append(',');
            }
        }
        return sb;
    }

    public static StringBuilder appendColumnValues(StringBuilder sb, String column, String[] values) {
        for (int i = 0; i < values.length; i++) {
            appendColumnValue(sb, column, values[i]).append(StringDecoder.decode(""));
            if (i < values.length - 1) {
                sb.append(',');
            }
        }
        return sb;
    }

}
