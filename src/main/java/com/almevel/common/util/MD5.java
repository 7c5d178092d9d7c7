/*
 * Hashes a string with MD5 over its UTF-8 bytes, gives the result as upper-case hex, and checks
 * plain text against a stored hash. Both encrypt and verify go through encode, which does the
 * hashing.
 */
package com.almevel.common.util;

import com.almevel.common.exception.ServiceException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

/**
 * MD5加密，单向哈希<br>
 */
@Deprecated
public class MD5 {
	
	/**
	 * 使用MD5和UTF-8编码加密<br>
	 * 加密后返回字符串形式密文
	 * 
	 * @param origin
	 *          原文
	 * @return 用于存储与返回的密文
	 * 
	 * <pre>
	 *   返回已全部转为大写
	 * </pre>
	 */
	public static String encrypt(String origin) {
		String resultString = encode(origin, "UTF-8");
		// The case change runs only when the hex text is not blank.
		if (StringUtils.isNotBlank(resultString)) {
			resultString = resultString.toUpperCase();
		}
		return resultString;
	}
	
	/**
	 * 比对明文加密后与密文是否一致
	 * 
	 * @param origin
	 *          明文密码
	 * @param md5
	 *          密文
	 * @return 是否一致
	 */
	public static boolean verify(String origin, String md5) {
		String result = encrypt(origin);
		// The comparison is exact and case-sensitive, so the stored hash must be upper-case hex; a
		// null md5 throws NullPointerException.
		return md5.equals(result);
	}
	
	/**
	 * 使用MD5加密，可指定字符编码
	 * 
	 * @param origin
	 *          原文
	 * @param charsetname
	 *          编码
	 * @return 十六进制形式的密文
	 */
	private static String encode(String origin, String charsetname) {
		// A null origin throws NullPointerException here.
		String resultString = new String(origin);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// An empty charset name falls back to the platform default encoding.
			if (StringUtil.isEmpty(charsetname)) {
				resultString = StringUtil.bytesToHex(md.digest(resultString.getBytes()));
			} else {
				resultString = StringUtil.bytesToHex(md.digest(resultString.getBytes(charsetname)));
			}
		} catch (NoSuchAlgorithmException e) {
			throw new ServiceException("系统不支持[MD5]算法！", e);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException("系统不支持[" + charsetname + "]字符集！", e);
		}
		return resultString;
	}
}
