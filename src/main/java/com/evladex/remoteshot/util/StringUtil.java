/*
 * Static string helpers for splitting e-mail addresses, file paths and URLs, decoding a fixed set
 * of HTML entities, and turning plain text into HTML with clickable links. They also truncate
 * text, test for a leading Hangul character and format a compact version code. Each method works
 * on its arguments alone. Most return null when given null, and the path, URL and HTML helpers
 * also return null for an empty string. setLinkedText is the one method that calls another method
 * of this class: it escapes text through getTextToHtmlType before wrapping links.
 */
package com.evladex.remoteshot.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	
	public static String getDomainExtractFromEmail(String strEmail)
	{
		String strReturn = null;
		
		if(strEmail == null )
		{
			strReturn = null;
		}
		else
		{
			String dupl = "@[0-9a-zA-Z]*";
			
			Pattern _pattern = Pattern.compile(dupl);
			Matcher _matcher = _pattern.matcher(strEmail);

			if(_matcher.find())
			{
				strReturn = _matcher.group().substring(1);
			}
		}
		
		return strReturn;
	}
	
	
	public static String getNameExtractFromEmail(String strEmail)
	{
		
		String strReturn = null;
		if(strEmail == null )
		{
			strReturn = null;
		}
		else
		{
			int iFind = strEmail.indexOf("@");
			
			if(iFind == -1)
			{
				// An address without "@" gives an empty string rather than null.
				strReturn = "";
			}
			else
			{
				strReturn = strEmail.substring(0, iFind);
			}
		}
		
		return strReturn;		
	}
	public static String getDomainURLExtractFromEmail(String strEmail)
	{
		
		String strReturn = null;
		if(strEmail == null )
		{
			strReturn = null;
		}
		else
		{
			int iFind = strEmail.indexOf("@");
			if( iFind == -1 )
			{
				strReturn = "";
			}
			else
			{
				strReturn = strEmail.substring(iFind,strEmail.length());
			}
		}
		
		return strReturn;		
	}
	
	public static String getFileNameExtractFromPath(String strPath)
	{
		String strReturn = null;
		if(strPath == null || strPath.equals(""))
		{
			strReturn = null;
		}
		else
		{
			int iFind = strPath.lastIndexOf("/");
			// With no '/' lastIndexOf is -1 and the whole string is returned; "/a/b.jpg" yields
			// "b.jpg".
			strReturn = strPath.substring(iFind+1,strPath.length());
		}
		
		return strReturn;
	}
	public static String getFileNameExtractFromURL(String strURL)
	{
		String strReturn = null;
		if(strURL == null || strURL.equals(""))
		{
			strReturn = null;
		}
		else
		{
			try{
				int iFind = strURL.lastIndexOf("/");
				strReturn = strURL.substring(iFind,strURL.length());
			}catch(StringIndexOutOfBoundsException e){
				LogWrite.e("StringUtil" , "getFileNameExtractFromURL url="+strURL+" "+e.getMessage()); 
			}
		}
		
		return strReturn;
	}	
	
	public static String getDirExtractFromPath(String strPath)
	{
		String strReturn = null;
		if(strPath == null || strPath.equals(""))
		{
			strReturn = null;
		}
		else
		{
			// "/a/b.jpg" yields "/a".
			int iFind = strPath.lastIndexOf("/");
			// With no '/' the path has no directory part, and "" is returned.
			strReturn = strPath.substring(0,Math.max(iFind, 0));
		}
		
		return strReturn;
	}
	
	public static String getLastDelimiterTailString(String _source, String _delimiter)
	{
		String strReturn = null;

		if (_source == null || _source.equals(""))
		{
			strReturn = null;
		}
		else
		{
			int iFind = _source.lastIndexOf(_delimiter);
			// Only one character past the match is skipped: "a/b" with "/" yields "b", "a::b" with
			// "::" yields ":b", and a missing delimiter returns the whole string.
			strReturn = _source.substring(iFind + 1, _source.length());
		}
		
		return strReturn;
	}
	
	public static String getUrlDecoder(String _url)
	{
		if(_url == null || _url.equals(""))
		{
			return null;
		}
		else
		{
			String result = _url;
			// The patterns are regular expressions, which works because these entities contain no
			// metacharacters; "&amp;" is decoded after "&lt;" and "&gt;", so "&amp;lt;" becomes
			// "&lt;" rather than "<".
			result= result.replaceAll("&lt;","<");
			result= result.replaceAll("&gt;",">");
			result= result.replaceAll("&amp;","&");
			result= result.replaceAll("&quot;","\"");
			result= result.replaceAll("&#39;","'");
			// In a replaceAll replacement a backslash escapes the next character, so the Java
			// literal "\\\\" inserts a single backslash.
			result= result.replaceAll("&#092;","\\\\");
			result= result.replaceAll("&#123;","{");
			result= result.replaceAll("&#125;","}");
			result= result.replaceAll("&#91;","[");
			result= result.replaceAll("&#93;","]");
			result= result.replaceAll("&#58;",":");
			
			return result;
		}
	}
	
	public static boolean containsHangul(String str)
	{
		char ch;
		Character.UnicodeBlock unicodeBlock;
		boolean containHangul = false;
		
		if(str == null||str.equals(""))
		{
			containHangul = false;
		}
		else
		{
			// Only the first character is tested, so a Latin letter followed by Hangul returns
			// false.
			ch = str.charAt(0);
			unicodeBlock = Character.UnicodeBlock.of(ch);
			
			if( Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicodeBlock) ||
		                Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(unicodeBlock)  ||
		                Character.UnicodeBlock.HANGUL_JAMO.equals(unicodeBlock))
			{
				containHangul = true;
			}
		}
		
		return containHangul;
	}
	
	public static String setLinkedText(String str)
	{	
		if(str == null||str.equals(""))
		{
			return null;
		}
		else
		{
			String s_str = null;
			// Escaping runs first so that a '<' in the input cannot form tags next to the anchors
			// added below.
			s_str = getTextToHtmlType(str);
			
			String pattern = "(https?|ftp)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(s_str);
			StringBuffer sb = new StringBuffer();
			
			while (m.find()) {
				if((m.group().contains("http://")) || (m.group().contains("https://")) || (m.group().contains("ftp://")))
				{
					m.appendReplacement(sb, "<a href='"+m.group()+"'>"+m.group()+"</a>");
				}
				else
				{
					m.appendReplacement(sb, "<a href='http://"+m.group()+"'>"+m.group()+"</a>");
				}
			}
			// appendTail copies the text after the last match, which would otherwise be dropped.
			m.appendTail(sb);
			
			return sb.toString();
		}
	}
	
	public static String getTextToHtmlType(String str)
	{
		if(str == null||str.equals(""))
		{
			return null;
		}
		else
		{
			String s_str = null;
			// '<' is escaped before newlines become "<br/>", so the inserted tags are not escaped
			// as well.
			s_str = str.replaceAll("<", "&#60");
			s_str = s_str.replaceAll("\n", "<br/>");
			
			return s_str;
		}
	}
	
	public static String elipSize(String strValue, int maxLength)
	{
		String strReturn = strValue;
		if(strReturn == null)
		{
		}
		else
		{
			// The result is maxLength characters plus "...": "abcdef" with 3 gives "abc...". A
			// negative maxLength makes substring throw.
			if(strValue.length()> maxLength)
			{
				strReturn = strValue.substring(0,maxLength) + "...";
			}
		}
		
		return strReturn;
	}
	
	public static String getServerVersionToVersionDesc(String _serverVersion)
	{
		String result = null;
		
		if(_serverVersion != null)
		{
			// Only the first four characters are read. "1203" gives "1.2.3" because
			// Integer.valueOf drops the leading zero of "03", and a non-digit pair there throws
			// NumberFormatException.
			if(_serverVersion.length() >= 4)
			{
				String major = _serverVersion.substring(0, 1);
				String minor = _serverVersion.substring(1, 2);
				String bugfix = _serverVersion.substring(2, 4);
				
				result = major + "." + minor + "." + Integer.valueOf(bugfix).toString();
			}
		}
		
		// Null or shorter input yields an empty string, never null.
		if(result == null) result = "";
		
		return result;
	}
}
