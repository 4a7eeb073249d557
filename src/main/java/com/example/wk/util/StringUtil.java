/*
 * Static text helpers: an emptiness test that getArr reuses, splitting text into fixed-length
 * groups, a check on the first letter, full-width to half-width conversion, and regex-based
 * extraction or removal of image URLs and img tags in HTML. No helper keeps state between calls.
 */
package com.example.wk.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * 判断字符串是否为空
	 * @param string 需要判断的字符串
	 * @return true 空
	 */
	 public static boolean isStringEmpty(String string){
		 // Only null and the exact empty string count as empty; a string of spaces is not empty.
		 if(string==null||"".equals(string)){
			 return true;
		 }
		 return false;
	 }
	 /**
	  * 把字符串切割成每组长度为_pageCount的字符串数组，最后一组可以更短
	  * @param str 需要切割的字符串
	  * @param _pageCount 每组的长度
	  * @return 切割后的数组，字符串为空或切割失败时为null
	  */
	 public static String[] getArr(String str,int _pageCount){
		 String[] strArray = null;
		 // Null or empty input skips the split and returns null. A group length of 0 makes the
		 // division throw, the catch swallows it, and null is returned as well.
		 if(!StringUtil.isStringEmpty(str)){
		  try {
		   //字符串长度
		   int strLength = str.length();
		   //计算可以把字符串分成几组
		   int count = strLength/_pageCount;
		   //当不能整分时，多放一个数组
		   if(str.length()%_pageCount!=0){
		    // Worked example: "abcdefg" with 3 gives 7/3 = 2, and the remainder 1 raises it to 3
		    // groups, "abc", "def" and "g".
		    count+=1;
		   }
		   strArray = new String[count];
		   for (int i = 0; i < strArray.length; i++) {
		    // Every group but the last takes exactly _pageCount characters. The last one runs to
		    // the end of the string, so it may be shorter.
		    if(i<strArray.length-1){
		     strArray[i] = str.substring(i*_pageCount, (i+1)*_pageCount);
		    }else{
		     strArray[i] = str.substring(i*_pageCount,strLength);
		    }
		    
		   }
		  } catch (Exception e) {
		  }
		 }
		 
		 return strArray;
	 }
	 //判断首字符是不是英文字符
	 @SuppressWarnings("static-access")
	public static boolean isEnWord(String word){
		 // A null or empty word throws here. Only ASCII A–Z (65–90) and a–z (97–122) return true.
		 int c=word.charAt(0);
		 if((c>=65&&c<=90)||(c>=97&&c<=122)){
			 return true;
		 }else{
			 return false;
		 }
		 
		 
	 }
	 
	 //提取图片文件
	public static List<String> getImgUrl(String htmlString){
		 String regex="http://.{0,}?.[jJpP][pPnN][gG]";
		 
		 Pattern p=Pattern.compile(regex);
		 
		 Matcher m=p.matcher(htmlString);
		 
		 List<String> list=new ArrayList<String>();
		 while(m.find()){
			 
			 list.add(m.group());
		 }
		 return list;
	 }
	 
	 //全角转半角
	 public static  String ToDBC(String input) { 
			     char[] c = input.toCharArray(); 
			     for (int i = 0; i< c.length; i++) { 
			       // The full-width space 12288 becomes the plain space 32. The continue skips the
			       // range check below.
			       if (c[i] == 12288) {                                
			          c[i] = (char) 32; 
			             
			         continue; 
			        }
			       // Characters from 65281 to 65374 shift down by 65248, so 65281 becomes 33. All
			       // other characters are kept as they are.
			       if (c[i]> 65280&& c[i]< 65375) 
			          c[i] = (char) (c[i] - 65248); 
			       } 
			     return new String(c); 
		  } 
	 
	 public static String replaceHtmlImg(){
		 return "";
	 }
	 
	 //    下面这个是删去所有的img标签
	 public static String removeImgTag(String inputStr) {
		     String regEx = "<img[^>]+>";
		    Pattern pat = Pattern.compile(regEx);
		     Matcher mat = pat.matcher(inputStr);
		     StringBuffer result = new StringBuffer(inputStr);
		     while (mat.find()) {
		         String imgTag = mat.group();
		        // Each tag that is found removes every copy of that text from result. The matcher
		        // still walks the original input, so a repeated tag is found again but removes
		        // nothing more.
		        result = new StringBuffer(result.toString().replace(imgTag, ""));
		     }
		    return result.toString();
		 }
	 

}
