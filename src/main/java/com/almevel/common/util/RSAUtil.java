/*
 * Wraps an RSA key pair for hex-string encryption and decryption and for Base64 MD5withRSA signing
 * and verification. The no-argument constructor reads two PEM files from the web root path, strips
 * their first and last lines, and parses them as X.509 public and PKCS#8 private keys; the
 * two-argument constructor parses only a public key. Encryption uses the public key and decryption
 * the private key, each splitting data into chunks handled by separate doFinal calls. Key-loading
 * errors are logged and rethrown as ServiceException, while cipher and signature errors are
 * printed and yield null or false.
 */
package com.almevel.common.util;

import com.almevel.common.exception.ServiceException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 功能描述：RSA加解密操作类
 * </p>
 */
public class RSAUtil {

	private static final Logger log = LoggerFactory.getLogger(RSAUtil.class);

	/**
	 * File names are appended directly to SystemUtil.getWebRootPath(), so that path must already
	 * end with a separator.
	 */
	public static final String keyPubFile = "rsa_public_key.pem";
	public static final String keyPriFile = "rsa_private_key.pem";
	/**
	 * Both keys stay null until a constructor parses them; the public-key constructor never sets
	 * privateKey, so signing and decryption need an instance built by the no-argument constructor.
	 */
	private PublicKey publicKey;
	private PrivateKey privateKey;

	public RSAUtil() {
		this.init();
	}

	/**
	 * 构造主用于接口调用的工具类，只有公钥文件
	 * 
	 * @param keyType
	 *            密钥类型
	 * @param pubKeyStr
	 *            公钥
	 */
	public RSAUtil(String keyType, String pubKeyStr) {
		// Any type other than PEM, compared case-insensitively, throws a ServiceException from
		// logError, so no instance is built.
		if ("PEM".equalsIgnoreCase(keyType)) {
			this.analPEMKeyStr(pubKeyStr, null);
		} else {
			this.logError("unsupported key type:" + keyType);
		}

	}

	private void init() {
		try {
			String path = SystemUtil.getWebRootPath();
			String pubKeyFileName = path + keyPubFile;
			File pubKeyFile = new File(pubKeyFileName);
			String priKeyFileName = path + keyPriFile;
			File priKeyFile = new File(priKeyFileName);
			// When either file is missing, logError throws and the catch below wraps it again, so
			// the caller sees "init RSA util error!:key file not exists!".
			if (pubKeyFile.exists() && priKeyFile.exists()) {
				String pubKeyFileContent = FileUtil.readFileToStr(pubKeyFile);
				String priKeyFileContent = FileUtil.readFileToStr(priKeyFile);

				String pubKeyStr = this.getKeyStr(pubKeyFileContent);
				String priKeyStr = this.getKeyStr(priKeyFileContent);
				this.analPEMKeyStr(pubKeyStr, priKeyStr);
			} else {
				this.logError("key file not exists!");
			}
		} catch (Exception e) {
			this.logError("init RSA util error!", e);
		}

	}

	public String getPublicKeyStr() {
		// Returns the DER encoding of the public key as lowercase hex, not the Base64 PEM body.
		return this.b2hex(this.publicKey.getEncoded());
	}

	public String encryText(String text) {
		return this.encryText(text, this.publicKey);
	}
	
	public String signText(String text) {
		try {
			// The signed bytes come from the platform default charset, the same conversion
			// verifyText applies, so signer and verifier need the same default for non-ASCII text.
			Signature signature = Signature.getInstance("MD5withRSA");
			signature.initSign(this.privateKey);
			signature.update(text.getBytes());
			return new String(Base64.encodeBase64(signature.sign()));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		}
		return null;
	}

	private String encryText(String text, Key pk) {
		try {
			// 加密数据内容
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, pk);

			// When the provider reports a block size of zero, chunks of 117 bytes are used; 300
			// UTF-8 bytes split into 117, 117 and 66, each encrypted by its own doFinal and
			// appended as hex.
			int block = cipher.getBlockSize();
			if (block == 0) {
				block = 117;
			}

			StringBuilder sb = new StringBuilder();

			byte[] targetData = text.getBytes("UTF-8");
			// Empty text runs no iterations and returns an empty string.
			for (int j = 0; targetData.length - j * block > 0; j++) {
				byte[] jmdata = cipher.doFinal(targetData, j * block, Math.min(targetData.length - j * block, block));
				sb.append(this.b2hex(jmdata));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 功能描述：使用私钥解密字符串
	 */
	public String decryText(String text) {
		return this.decryText(text, this.privateKey);
	}
	
	public Boolean verifyText(String plainText,String signText){
		try {
			Signature signature = Signature.getInstance("MD5withRSA");
			signature.initVerify(this.publicKey);
			signature.update(plainText.getBytes());
			return signature.verify(Base64.decodeBase64(signText.getBytes()));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		}
		// Key, algorithm and signature errors all end here, so callers cannot tell them apart from
		// a signature that does not match.
		return false;
	}

	private String decryText(String text, Key pk) {
		try {

			// 解密数据内容
			Cipher cipher = Cipher.getInstance("RSA");

			cipher.init(Cipher.DECRYPT_MODE, pk);
			// 需要进行解密的数据内容
			byte[] targetBuff = Hex.decodeHex(text.replace(" ", "").toCharArray());

			// Every doFinal reads exactly block bytes, so the decoded input must be a whole number
			// of ciphertext blocks; a shorter last piece makes the read run past the array and the
			// method returns null.
			int block = cipher.getBlockSize();
			if (block == 0) {
				block = 128;
			}

			// 各块明文字节拼接后再按UTF-8解码，跨块的多字节字符才完整
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			for (int j = 0; targetBuff.length - j * block > 0; j++) {
				byte[] jmdata = cipher.doFinal(targetBuff, j * block, block);
				bout.write(jmdata);
			}
			return new String(bout.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 功能描述：解密后逐块反转字符串，再进行URL解码
	 */
	public String decryTextByUrl(String text) {
		try {

			// 解密数据内容
			Cipher cipher = Cipher.getInstance("RSA");

			cipher.init(Cipher.DECRYPT_MODE, this.privateKey);
			// 需要进行解密的数据内容
			byte[] targetBuff = Hex.decodeHex(text.replace(" ", "").toCharArray());

			int block = cipher.getBlockSize();
			if (block == 0) {
				block = 128;
			}

			StringBuilder sb = new StringBuilder();
			for (int j = 0; targetBuff.length - j * block > 0; j++) {
				byte[] jmdata = cipher.doFinal(targetBuff, j * block, block);
				// Each block is decoded to text on its own and reversed before appending, so
				// blocks "cba" and "fed" give "abcdef"; the joined string is then URL-decoded,
				// turning %20 into a space.
				sb.append(new StringBuilder(new String(jmdata, "UTF-8")).reverse());
			}
			return URLDecoder.decode(sb.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public PublicKey createPubKey(byte[] exponent, byte[] modules) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// BigInteger reads each array as signed big-endian two's complement, so a modulus
			// whose first byte has its top bit set needs a leading zero byte to stay positive.
			RSAPublicKeySpec rsaKs = new RSAPublicKeySpec(new BigInteger(modules), new BigInteger(exponent));
			return keyFactory.generatePublic(rsaKs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public PrivateKey createPriKey(byte[] exponent, byte[] modules) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// Same signed reading as createPubKey; here the exponent is the private exponent.
			RSAPrivateKeySpec rsaKs = new RSAPrivateKeySpec(new BigInteger(modules), new BigInteger(exponent));
			return keyFactory.generatePrivate(rsaKs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析PEM密钥
	 * 
	 * @param pubKeyStr
	 * @param priKeyStr
	 */
	private void analPEMKeyStr(String pubKeyStr, String priKeyStr) {
		KeyFactory keyFactory = null;
		try {
			keyFactory = KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			// logError throws, so the null keyFactory is never used below.
			this.logError("no RSA algorithm", e);
		}
		try {
			if (StringUtils.isNotEmpty(pubKeyStr)) {
				// A non-Base64 string throws through logError before decoding is attempted.
				if (!Base64.isBase64(pubKeyStr)) {
					this.logError("this is not a base64 string:" + pubKeyStr);
				}
				// The decoded bytes must be an X.509 SubjectPublicKeyInfo encoding; any other form
				// raises InvalidKeySpecException, which is rethrown as ServiceException.
				this.publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(pubKeyStr)));
			}
		} catch (InvalidKeySpecException e) {
			this.logError("given public key [" + pubKeyStr + "] is invalid", e);
		}
		try {
			if (StringUtils.isNotEmpty(priKeyStr)) {
				if (!Base64.isBase64(priKeyStr)) {
					this.logError("private key is not a base64 string");
				}
				// The private key must be PKCS#8 encoded; another encoding fails here and is
				// rethrown.
				this.privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(priKeyStr)));
			}
		} catch (InvalidKeySpecException e) {
			this.logError("given private key is invalid", e);
		}
	}

	/**
	 * 功能描述：生成密钥对
	 */
	private void genNewKey(String pubKeyFileName, String priKeyFileName) {
		// 为RSA算法创建一个KeyPairGenerator对象
		KeyPairGenerator keyGen = null;
		try {
			keyGen = KeyPairGenerator.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			this.logError("get RSA generator error!", e);
		}

		// 利用上面的随机数据源初始化这个KeyPairGenerator对象
		SecureRandom random = new SecureRandom();
		random.setSeed(Calendar.getInstance().getTimeInMillis());
		keyGen.initialize(1024, random);

		// 生成密匙对
		KeyPair keyPair = keyGen.generateKeyPair();
		// The new keys replace the fields before the files are written, so the instance keeps them
		// even if writing fails.
		this.publicKey = keyPair.getPublic();
		this.privateKey = keyPair.getPrivate();

		ObjectOutputStream outPub = null;
		ObjectOutputStream outPri = null;
		try {
			// Keys are written as serialized Java objects, not in the PEM text form that init
			// reads.
			outPub = new ObjectOutputStream(new FileOutputStream(pubKeyFileName));
			outPub.writeObject(this.publicKey);
			outPri = new ObjectOutputStream(new FileOutputStream(priKeyFileName));
			outPri.writeObject(this.privateKey);
		} catch (Exception e) {
			this.logError("write key file error!", e);
		} finally {
			try {
				outPub.close();
				outPri.close();
			} catch (IOException e) {
				this.logError("write-close key file error!", e);
			}
		}
	}

	/**
	 * 功能描述：二进制字节数组转为HEX字符串描述
	 */
	private String b2hex(byte[] buff) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buff.length; i++) {
			// Bytes are signed, so adding 256 maps them to 0..255, and values below 16 get a
			// leading zero to keep two digits each: -1 becomes ff and 10 becomes 0a.
			int z = buff[i];
			if (z < 0) {
				z += 256;
			}
			if (z < 16)
				sb.append("0");
			sb.append(Integer.toHexString(z));
		}
		return sb.toString();
	}

	private String getKeyStr(String fileContent) {
		// Drops everything up to the first newline and from the last newline on, then joins the
		// remaining lines: "H\nAAA\nBBB\nF" becomes "AAABBB".
		return StringUtils.substringBeforeLast(StringUtils.substringAfter(fileContent, "\n"), "\n").replaceAll("\n", "");
	}

	private void logError(String msg, Exception e) {
		String errMsg = msg + ":" + e.getMessage();
		log.error(errMsg);
		// Always throws, so the code after any logError call runs only when no error was logged.
		throw new ServiceException(errMsg, e);
	}

	private void logError(String msg) {
		log.error(msg);
		throw new ServiceException(msg);
	}

	public static void main(String[] args) {
		// Needs both key files under the web root path, since this constructor throws otherwise.
		RSAUtil ru = new RSAUtil();
		String plainStr = "hello world!";
		String encStr = ru.encryText(plainStr);
		System.out.println("encrypted string is :" + encStr);
		System.out.println("dncrypted string is :" + ru.decryText(encStr));
		System.out.println("dncrypted string is :" + ru.decryText("5fb8832d307a66f15183ed4f6eeadd6be327f2e55cfce4efbb0e03cd8fe974fe8257371f507065eb04fc1bb52dd86373be4959676a8a9c7aeb573aa3ef26aff09a93bfba89dd5f824b1e69aeff7fa1ebf8261591be82c2b3a6ceff386203978d75381ca87b49ccbb06fbdcfe17fe6e148066b4eecd83f74d691edc577483c667"));
	}

}
