package com.dorvonia.suishenshang.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {
	  /**
     * <p>构造函数</p>
     */
	public StringUtil(){}
    /** 空字符串 */
    public static final String EMPTY = "";
    
   
    /**
     * <p>检查给定的字符串是否为空。</p>
     *
     * @param str 要检查的字符串
     *
     * @return 如果为空, 则返回<code>true</code>
     */
    public static boolean isEmpty(final String str) {
        // Whitespace-only strings such as " " count as not empty.
        return str == null || str.length() == 0;
    }

    /**
     * <p>检查给定的字符串是否不为空。</p>
     *
     * @param str 要检查的字符串
     *
     * @return 如果非空, 则返回<code>true</code>
     *
     */
    public static boolean isNotEmpty(final String str) {
        return !isEmpty(str);
    }

    /**
     * <p>获取在给定字符串中找到的字符串表达式之前的子字符串。
     * 
     * <strong>注意:</strong>调用<code>substringBefore("abc", "a") = ""</code>
     * 将会返回：<code>""</code>
     *  </p>
     *
     * @param str  请求的字符串
     * @param expr 需要查找的字符串边界
     * 
     * 
     * @return 子字符串；<code>null</code>, 给定字符串为null返回null
     *
     */
    public static String substringBefore(String str, String expr) {
        // A null expr returns str unchanged, but an empty expr returns "". If expr is absent, the
        // whole string comes back. Example: ("a.b", ".") gives "a".
        if (isEmpty(str) || expr == null) {
            return str;
        }
        if (expr.length() == 0) {
            return EMPTY;
        }
        int pos = str.indexOf(expr);
        if (pos == -1) {
            return str;
        }
        return str.substring(0, pos);
    }

    /**
     * <p>获取在给定字符串中找到的字符串边界之后的子字符串。
     * <strong>注意:</strong>调用
     * <code>substringAfter("abc", "a") = "bc"</code>
     * </p>
     *
     * @param str  请求的字符串
     * @param expr 需要查找的字符串边界
     *
     * @return 子字符串；<code>null</code>,给定字符串为 null 返回null
     */
    public static String substringAfter(String str, String expr) {
        // Unlike substringBefore, a null or absent expr yields "". An empty expr matches at index
        // 0 and returns the whole string.
        if (isEmpty(str)) {
            return str;
        }
        if (expr == null) {
            return EMPTY;
        }
        int pos = str.indexOf(expr);
        if (pos == -1) {
            return EMPTY;
        }
        return str.substring(pos + expr.length());
    }

    
    /**
     * <p>获取给定字符串中最后一个找到的边界字符串Expr 之前的子字符串。</p>
     *
     * <p>空或者空表达式为null将返回null</p>
     *
     * @param str  请求的字符串
     * @param expr 需要查找的字符串
     *
     * 
     * @return 子字符串；<code>null</code>,给定字符串为null返回null
     */
    public static String substringBeforeLast(String str, String expr) {
        // A null or empty expr, or no match, returns str unchanged. Example: ("foo.bar.vip", ".")
        // gives "foo.bar".
        if (isEmpty(str) || isEmpty(expr)) {
            return str;
        }
        int pos = str.lastIndexOf(expr);
        if (pos == -1) {
            return str;
        }
        return str.substring(0, pos);
    }

    /**
     * <p>获取给定字符串中最后一个找到的边界字符串Expr 之后的子字符串。</p>
     *
     * <p>空或者空表达式为null将返回空:</p>
     *
     * <pre>
     * StringUtils.substringAfterLast(null, *)      = null
     * StringUtils.substringAfterLast("", *)        = ""
     * StringUtils.substringAfterLast(*, null)      = ""
     * StringUtils.substringAfterLast("foo.bar", ".")              = "bar"
     * StringUtils.substringAfterLast("foo.bar.vip", ".")          = "vip"
     * </pre>
     *
     * @param str  请求的字符串
     * @param expr 需要查找的字符串
     * 
     * @return 子字符串；<code>null</code>,给定字符串为null返回null
     */
    public static String substringAfterLast(String str, String expr) {
        if (isEmpty(str)) {
            return str;
        }
        if (isEmpty(expr)) {
            return EMPTY;
        }
        int pos = str.lastIndexOf(expr);
        // A match at the very end also returns "", e.g. ("foo.", ".").
        if (pos == -1 || pos == (str.length() - expr.length())) {
            return EMPTY;
        }
        return str.substring(pos + expr.length());
    }

    
    /**
     * <p>将字符串转换成一维数组。</p>
     *
     * @param string 请求的字符串
     * @param expr 匹配表达式，可采用正则表达式
     *
     * @return 母字符串中的子字符串
     * 
     */
    public static String[] stringToArray(String string, String expr) {
        // expr is a regular expression, so "." or "|" must be escaped. String.split drops trailing
        // empty entries, and string must not be null.
        return string.split(expr);
    }
    
    /**
     * 将一个一维字符串数组拼接为一个字符串
     * @param strArray 字符串数组
     * @param separator 分隔符，常用
     * @return 将该字符串数组的每一个元素用 separator 分隔符拼接所得到的字符串
     */
    public static String stringArrayJoin(String[] strArray, String separator){
    	String str = "";
    	StringBuffer strbuf = new StringBuffer();
    	if(strArray == null || strArray.length<=0){
    		str = "";
    	}else{
    		// Each element gets the separator in front and single quotes around it, then the
    		// leading separator is removed. Example: {"a","b"} with "," gives "'a','b'".
    		if(strArray.length != 1){
    			for(int i =0 ; i <strArray.length;i++){
    		    	strbuf.append(separator).append("'"+strArray[i]+"'");
    		    }
    			str = strbuf.delete(0, separator.length()).toString();
    		}else{
    			str = "'"+strArray[0]+"'";
    		}
    	}
    	return str;
    }
    
    
    /**
     * 将字符串数组用分隔符拼接，元素不加引号
     */
    public static String stringArrayJoinNoChart(String[] strArray, String separator){
    	String str = "";
    	StringBuffer strbuf = new StringBuffer();
    	if(strArray == null || strArray.length<=0){
    		str = "";
    	}else{
    		if(strArray.length != 1){
    			for(int i =0 ; i <strArray.length;i++){
    		    	strbuf.append(separator).append(strArray[i]);
    		    }
    			str = strbuf.delete(0, separator.length()).toString();
    		}else{
    			str = strArray[0];
    		}
    	}
    	return str;
    }
    
    
    /**
     * 去除字符串中的空格并替换为"_"
     * @param str 原始字符串
     * @return 处理后字符串
     */
    public static String noSpace(String str){
    	// Trims the ends first, then every inner space becomes "_": "  a b " gives "a_b".
    	return str.trim().replace(" ", "_");
    }

    /**
     * 将date类型格式化为string类型
     * @param date 日期
     * @return 格式化后字符串
     */
    public static String dateToString(Date date){
    	// A new formatter on each call, since SimpleDateFormat is not thread-safe. It uses the
    	// default time zone.
    	SimpleDateFormat parseTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	return parseTime.format(date);
    }
    
    /***
     * 电压等级字符串表达形式
     * @param voltageLevel
     * @return
     */
    public static String getVoltageLevelString(int voltageLevel){
    	String result = "";
    	// Integer division truncates: 1500 gives "1kV", 999 gives "999V", and any negative value
    	// stays in volts.
    	if(voltageLevel/1000>0){
    		result = voltageLevel/1000+"kV";
    	}else{
    		result = voltageLevel+"V";
    	}
    	return result;
    }
    
    /***
     * 全角字符转换为半角字符
     * @param input
     * @return
     */
    public static String toDBC(String input) {
    	char c[]=null;
    	if(input!=null){
       c = input.toCharArray();
    	}else{
    		 // null input yields a single space.
    		 c = " ".toCharArray();
    	}
       try{
        for (int i = 0; i < c.length; i++) {

            // 12288 maps to 32. Characters 65281 to 65374 shift down by 65248, e.g. 65281 becomes
            // 33. All others are untouched.
            if (c[i] == 12288) {
                c[i] = (char) 32;

                continue;
            }if (c[i]>65280&& c[i]<65375)
               c[i] = (char) (c[i] - 65248);

        }
       }catch(Exception ex){
    	   ex.printStackTrace();
       }
       return new String(c);
      }
}
