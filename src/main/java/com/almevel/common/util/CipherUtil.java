/*
 * Offers static SM3 digests plus per-instance symmetric and asymmetric encryption, signing and
 * verification, all through the Bouncy Castle provider that the static block registers. symInit
 * must run before encrypt or decrypt; it builds two ciphers that are then reused. asymInit sets
 * the algorithm fields and loads, parses or generates the key pair used by encryptAsy, decryptAsy,
 * signature and verify. Bad input formats throw BusinessException, and other failures go through
 * logError, which logs and throws ServiceException.
 */
package com.almevel.common.util;

import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加密解密、数据签名、验证
 */
public class CipherUtil {
    private static Logger log = LoggerFactory.getLogger(CipherUtil.class);

    /**
     * Every getInstance call in this class passes this name, which resolves because the static
     * block adds BouncyCastleProvider.
     */
    private static String PROVIDER = "BC";//安全提供者 Bouncy Castle
    /**
     * All string-to-byte conversions on both the encrypting and the decrypting side use this
     * charset, so the two sides agree.
     */
    private static String CHARSET = "UTF-8";

    //摘要算法
    private static String DIGEST_CRYPTO_ALGORITHM = "SM3";

    //对称密码算法
    //算法/模式/补码方式
    private static String SYMMETRIC_CRYPTO_ALGORITHM = "SM4/CBC/PKCS5Padding";
    //密钥长度为16位
    private static String SYMMETRIC_CRYPTO_KEY = "CHANGE_ME_16CHAR";
    //CBC模式初始向量偏移 ,16字节
    private static byte[] SYMMETRIC_CRYPTO_IV = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 6, 7, 8};

    //非对称密码算法
    private static String ASYMMETRIC_CRYPTO_ALGORITHM = "SM2";

    //签名类算法
    private static String ASYMMETRIC_SIGNATURE_ALGORITHM = "SHA256withECDSA";

    /**
     * 摘要:验证数据完整性
     */
    public static String digest(String plainText) {
        return digest(plainText, DIGEST_CRYPTO_ALGORITHM);
    }

    /**
     * Hashes the UTF-8 bytes and returns uppercase hex; with the default SM3, a 32-byte hash gives
     * 64 characters. Any failure, including a null input, ends in logError, which throws.
     */
    public static String digest(String plainText, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm, PROVIDER);
            byte[] barr = md.digest(plainText.getBytes(CHARSET));
            return StringUtil.bytesToHex(barr).toUpperCase();
        } catch (Exception e) {
            logError("生成摘要失败", e);
        }
        return null;
    }

    /**
     * 摘要校验:验证数据完整性
     */
    public static boolean digestverify(String plainText, String cipherText) {
        return digestverify(plainText, cipherText, DIGEST_CRYPTO_ALGORITHM);
    }

    /**
     * Recomputes the digest and compares exactly, so lowercase hex of the same hash gives false,
     * and a null cipherText throws NullPointerException.
     */
    public static boolean digestverify(String plainText, String cipherText, String algorithm) {
        String result = digest(plainText, algorithm);
        return cipherText.equals(result);
    }

    //////////对称密码加密解密///////////////////////////////////////////////////////////////////////////////
    private Cipher encryptCipher = null;
    /**
     * symInit builds and initialises both ciphers together; doFinal returns a JCE cipher to its
     * initialised state, so one object can encrypt or decrypt repeatedly with the same key and IV.
     */
    private Cipher decryptCipher = null;

    /**
     * 对称密码初始化(用于对象多次调用encrypt、decrypt方法)
     */
    public void symInit() {
        // Defaults: SM4 in CBC mode with PKCS5 padding, the class's 16-character key and 16-byte
        // IV.
        symInit(SYMMETRIC_CRYPTO_ALGORITHM, SYMMETRIC_CRYPTO_KEY, SYMMETRIC_CRYPTO_IV);
    }

    public void symInit(String algorithm, String key, byte[] iv) {
        try {
            // Needs exactly three parts: "SM4/CBC/PKCS5Padding" splits into SM4, CBC and
            // PKCS5Padding, while a bare "SM4" is rejected.
            String[] algArray = algorithm.split("/");
            if (algArray.length != 3)
                throw new BusinessException("算法[" + algorithm + "]格式错误");
            // The check counts characters, but the key bytes come from UTF-8 below, so a
            // 16-character ASCII key yields the 16 bytes SM4 takes.
            if (StringUtil.isEmpty(key) || key.length() != 16)
                throw new BusinessException("密钥格式错误");
            // Only CBC needs an IV; for other modes iv is not checked or used.
            if ("CBC".equals(algArray[1]) && (iv == null || iv.length != 16))
                throw new BusinessException("初始向量格式错误");

            // The first part of the transformation, such as SM4, names the key algorithm.
            Key deskey = new SecretKeySpec(key.getBytes(CHARSET), algArray[0]);
            encryptCipher = Cipher.getInstance(algorithm, PROVIDER);
            decryptCipher = Cipher.getInstance(algorithm, PROVIDER);
            if ("CBC".equals(algArray[1])) {
                IvParameterSpec ips = new IvParameterSpec(iv);
                encryptCipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
                decryptCipher.init(Cipher.DECRYPT_MODE, deskey, ips);
            } else {
                encryptCipher.init(Cipher.ENCRYPT_MODE, deskey);
                decryptCipher.init(Cipher.DECRYPT_MODE, deskey);
            }
        } catch (BusinessException be) {
            throw be;
        } catch (Exception e) {
            throw new ServiceException("对称密码算法初始化错误", e);
        }
    }

    /**
     * 对称密码加密
     */
    public String encrypt(String plainText) {
        // Output is Base64 of the ciphertext, which decrypt expects as its input.
        if (encryptCipher == null)
            throw new BusinessException("请先调用symInit方法进行初始化");
        try {
            byte[] bOut = encryptCipher.doFinal(plainText.getBytes(CHARSET));
            return StringUtil.bytesToBase64(bOut);
        } catch (Exception e) {
            logError("对称加密失败", e);
        }
        return null;
    }

    /**
     * 对称密码解密
     */
    public String decrypt(String cipherText) {
        if (decryptCipher == null)
            throw new BusinessException("请先调用symInit方法进行初始化");
        try {
            // Wrong key, IV or padding makes doFinal throw, which logError turns into
            // ServiceException.
            byte[] bOut = decryptCipher.doFinal(StringUtil.base64ToBytes(cipherText));
            return new String(bOut, CHARSET);
        } catch (Exception e) {
            logError("对称解密失败", e);
        }
        return null;
    }


    //////////非对称密码加密解密///////////////////////////////////////////////////////////////////////////////
    private String PUBLICKEY_FILENAME = "_public_key.pem";        //公钥文件名
    /**
     * The default asymInit prefixes the lowercased algorithm, giving "sm2_public_key.pem" and
     * "sm2_private_key.pem".
     */
    private String PRIVATEKEY_FILENAME = "_private_key.pem";    //私钥文件名

    /**
     * Set by asymInit from files, a key string or a newly generated pair, and read by every
     * asymmetric method below.
     */
    private PublicKey publicKey = null;
    private PrivateKey privateKey = null;
    /**
     * asymAlgorithm feeds Cipher.getInstance, asymKeyAlgorithm feeds KeyFactory and
     * KeyPairGenerator, and asymSignAlgorithm feeds Signature.
     */
    private String asymAlgorithm;        //公钥加解密算法
    private String asymKeyAlgorithm;    //密钥生成算法
    private String asymSignAlgorithm;    //签名/验证算法

    //添加安全提供者 Bouncy Castle
    static {
        // Runs at class load, before any method can ask for the "BC" provider.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 非对称密码初始化(用于对象多次调用encrypt、decrypt方法以及非对称签名验签)
     */
    public void asymInit() {
        // Uses SM2 keys from the web root path and SHA256withECDSA for signing.
        asymInit(ASYMMETRIC_CRYPTO_ALGORITHM, SystemUtil.getWebRootPath(), ASYMMETRIC_CRYPTO_ALGORITHM.toLowerCase() + PUBLICKEY_FILENAME,
                ASYMMETRIC_CRYPTO_ALGORITHM.toLowerCase() + PRIVATEKEY_FILENAME, ASYMMETRIC_SIGNATURE_ALGORITHM);
    }

    /**
     * 非对称密码初始化(用于对象多次调用encrypt、decrypt方法以及非对称签名验签)
     *
     * @param algorithm        非对称加密/解密算法
     * @param path             路径
     * @param pubKeyFileName   公钥文件
     * @param priKeyFileName   私钥文件
     * @param signAlgorithm    非对称签名算法
     */
    public void asymInit(String algorithm, String path, String pubKeyFileName, String priKeyFileName, String signAlgorithm) {
        try {
            asymAlgorithm = algorithm;
            asymKeyAlgorithm = getKeyAlgorithm(algorithm);
            asymSignAlgorithm = signAlgorithm;

            // Path and name are joined by plain concatenation, so path must end with a separator.
            File pubKeyFile = new File(path + pubKeyFileName);
            File priKeyFile = new File(path + priKeyFileName);
            // Keys load only when both files exist; if either is missing a new pair is generated
            // and both files are written, replacing the one present.
            if (pubKeyFile.exists() && priKeyFile.exists()) {
                String pubKeyFileContent = FileUtil.readFileToStr(pubKeyFile);
                String pubKeyStr = getKeyStr(pubKeyFileContent);

                String priKeyFileContent = FileUtil.readFileToStr(priKeyFile);
                String priKeyStr = getKeyStr(priKeyFileContent);

                analPEMKeyStr(asymKeyAlgorithm, pubKeyStr, priKeyStr);
            } else {
                // 密钥文件不存在时生成新密钥对并写出
                KeyPair keyPair = genKeyPair(asymKeyAlgorithm);
                publicKey = keyPair.getPublic();
                privateKey = keyPair.getPrivate();

                // Written as bare Base64 of the X.509 and PKCS#8 encodings without PEM markers;
                // getKeyStr returns such content unchanged on the next load.
                FileUtil.writeFileByStr(encodePublicKey(publicKey), path + pubKeyFileName);
                FileUtil.writeFileByStr(encodePrivateKey(privateKey), path + priKeyFileName);
            }
        } catch (Exception e) {
            logError("初始化非对称密钥失败", e);
        }
    }

    /**
     * 非对称密码初始化(用于对象多次调用encrypt、decrypt方法以及非对称签名验签)
     *
     * @param algorithm        非对称加密/解密算法
     * @param pubKeyStr        公钥字符串
     * @param signAlgorithm    非对称签名算法
     */
    public void asymInit(String algorithm, String pubKeyStr, String signAlgorithm) {
        // Loads only a public key from PEM text or bare Base64; privateKey is not touched.
        asymAlgorithm = algorithm;
        asymKeyAlgorithm = getKeyAlgorithm(algorithm);
        asymSignAlgorithm = signAlgorithm;

        analPEMKeyStr(asymKeyAlgorithm, getKeyStr(pubKeyStr), null);
    }

    /**
     * "ECIES" maps to "EC", "RSA/ECB/PKCS1Padding" to its first part "RSA", and "SM2" stays "SM2".
     */
    private String getKeyAlgorithm(String algorithm) {
        String keyAlgorithm;
        if ("ECIES".equals(algorithm)) {
            keyAlgorithm = "EC";
        } else if (algorithm.contains("/")) {
            keyAlgorithm = algorithm.substring(0, algorithm.indexOf("/"));
        } else {
            keyAlgorithm = algorithm;
        }
        return keyAlgorithm;
    }

    // 去掉PEM首尾标记行及换行
    private String getKeyStr(String fileContent) {
        // For "-----BEGIN PUBLIC KEY-----\nABC\nDEF\n-----END PUBLIC KEY-----", cutting before the
        // last "\n--" and after the last "--\n" leaves "ABC\nDEF", then newlines are removed to
        // give "ABCDEF". Text not starting with "--" is taken as bare Base64.
        if (fileContent.startsWith("--")) {
            return StringUtils.substringAfterLast(StringUtils.substringBeforeLast(fileContent, "\n--"), "--\n").replaceAll("\n", "");
        } else {
            return fileContent;
        }
    }

    // PEM密钥解读
    private void analPEMKeyStr(String keyAlgorithm, String pubKeyStr, String priKeyStr) {
        KeyFactory keyFactory = null;
        try {
            // SM2 keys are parsed by the EC key factory; other names are used as given.
            keyFactory = KeyFactory.getInstance("SM2".equals(keyAlgorithm) ? "EC" : keyAlgorithm, PROVIDER);
            // A null or empty string skips that key and leaves its field unchanged, which is how
            // the three-argument asymInit loads a public key alone.
            if (StringUtils.isNotEmpty(pubKeyStr))
                publicKey = decodePublicKey(keyAlgorithm, keyFactory, pubKeyStr);

            if (StringUtils.isNotEmpty(priKeyStr))
                privateKey = decodePrivateKey(keyFactory, priKeyStr);
        } catch (NoSuchAlgorithmException nae) {
            logError("不支持" + keyAlgorithm + "密钥算法", nae);
        } catch (NoSuchProviderException npe) {
            logError("不支持算法提供者" + PROVIDER, npe);
        }
    }

    // 公钥/私钥 生成
    private KeyPair genKeyPair(String keyAlgorithm) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator keyPairGenerator;

        // SM2 pairs come from the EC generator on the sm2p256v1 curve.
        if ("SM2".equals(keyAlgorithm)) {
            //国密 指定SM2椭圆曲线参数sm2p256v1
            keyPairGenerator = KeyPairGenerator.getInstance("EC", PROVIDER);
            ECGenParameterSpec sm2p256v1 = new ECGenParameterSpec("sm2p256v1");
            try {
                keyPairGenerator.initialize(sm2p256v1, new SecureRandom());
            } catch (InvalidAlgorithmParameterException e) {
                throw new BusinessException("不支持算法参数类型sm2p256v1", e);
            }
        } else {
            keyPairGenerator = KeyPairGenerator.getInstance(keyAlgorithm, PROVIDER);
            // ECIES使用256位密钥，其他算法使用2048位
            int keySize = 2048;
            if ("ECIES".equals(asymAlgorithm))
                keySize = 256;
            keyPairGenerator.initialize(keySize, new SecureRandom());
        }
        return keyPairGenerator.generateKeyPair();
    }

    // 公钥编码
    private String encodePublicKey(PublicKey publicKey) {
        return StringUtil.bytesToBase64(publicKey.getEncoded());
    }

    // 公钥解码
    private PublicKey decodePublicKey(String keyAlgorithm, KeyFactory keyFactory, String keyStr) throws NoSuchProviderException, NoSuchAlgorithmException {
        // The input may be a full X.509 encoding or 65 raw key bytes; getPubKeyTLV turns both into
        // X.509 bytes.
        byte[] keyBytes = getPubKeyTLV(keyAlgorithm, keyStr);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        try {
            return keyFactory.generatePublic(keySpec);
        } catch (InvalidKeySpecException e) {
            logError("无效的公钥字符串 [" + keyStr + "]", e);
        }
        return null;
    }

    // 65字节的裸公钥补上26字节的X509编码头，组成91字节
    private byte[] getPubKeyTLV(String keyAlgorithm, String keyStr) throws NoSuchAlgorithmException, NoSuchProviderException {
        // Invalid Base64 throws through logError before any decoding.
        if (!Base64.isBase64(keyStr))
            logError("非法的base64字符串:" + keyStr);
        byte[] keyBytes = Base64.decodeBase64(keyStr);

        // For 65 bytes, the first 26 bytes of an encoded key of the same algorithm are prepended,
        // from the loaded publicKey or else a freshly generated pair, giving 26 + 65 = 91 bytes.
        // Any other length passes through unchanged.
        if (keyBytes.length == 65) {
            PublicKey pk = null;
            if (publicKey == null) {
                KeyPair keyPair = genKeyPair(keyAlgorithm);
                pk = keyPair.getPublic();
            } else
                pk = publicKey;
            byte[] tlv = new byte[91];
            System.arraycopy(pk.getEncoded(), 0, tlv, 0, 26);
            System.arraycopy(keyBytes, 0, tlv, 26, 65);
            return tlv;
        }
        return keyBytes;
    }

    // 私钥编码
    private String encodePrivateKey(PrivateKey privateKey) {
        return StringUtil.bytesToBase64(privateKey.getEncoded());
    }

    // 私钥解码
    private PrivateKey decodePrivateKey(KeyFactory keyFactory, String keyStr) throws NoSuchProviderException, NoSuchAlgorithmException {
        if (!Base64.isBase64(keyStr))
            logError("非法的base64字符串");
        byte[] keyBytes = Base64.decodeBase64(keyStr);
        // Expects PKCS#8, the same encoding that encodePrivateKey writes.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        try {
            return keyFactory.generatePrivate(keySpec);
        } catch (InvalidKeySpecException e) {
            logError("无效的私钥", e);
        }
        return null;
    }

    // 非对称加密
    public String encryptAsy(String plainText) {
        // Encrypts with the public key; decryptAsy reverses it with the private key.
        return encryptAsy(plainText, publicKey);
    }

    /**
     * Encrypts with the private key; decryptAsyPublic reverses it with the public key.
     */
    public String encryptAsyPrivate(String plainText) {
        return encryptAsy(plainText, privateKey);
    }

    private String encryptAsy(String plainText, Key key) {
        try {
            // The cipher comes from asymAlgorithm, so asymInit must have set it; the output is
            // Base64.
            Cipher cipher = Cipher.getInstance(asymAlgorithm, PROVIDER);
            if (publicKey == null)
                asymInit();

            cipher.init(Cipher.ENCRYPT_MODE, key);

            return StringUtil.bytesToBase64(cipher.doFinal(plainText.getBytes(CHARSET)));
        } catch (Exception e) {
            logError("非对称加密失败", e);
        }
        return null;
    }

    // 非对称解密
    public String decryptAsy(String cipherText) {
        // Decrypts with the private key what encryptAsy produced.
        return decryptAsy(cipherText, privateKey);
    }

    /**
     * Decrypts with the public key what encryptAsyPrivate produced.
     */
    public String decryptAsyPublic(String cipherText) {
        return decryptAsy(cipherText, publicKey);
    }

    public String decryptAsy(String cipherText, Key key) {
        try {
            Cipher cipher = Cipher.getInstance(asymAlgorithm, PROVIDER);
            if (privateKey == null)
                asymInit();

            cipher.init(Cipher.DECRYPT_MODE, key);
            // Expects Base64 input and decodes the plaintext as UTF-8.
            return new String(cipher.doFinal(StringUtil.base64ToBytes(cipherText)), CHARSET);
        } catch (Exception e) {
            logError("非对称解密失败", e);
        }
        return null;
    }

    // 签名
    public String signature(String plainText) {
        try {
            // Signs the UTF-8 bytes with privateKey under asymSignAlgorithm, by default
            // SHA256withECDSA over the SM2 pair, and returns the signature in Base64.
            Signature signature = Signature.getInstance(asymSignAlgorithm, PROVIDER);
            if (privateKey == null)
                asymInit();

            signature.initSign(privateKey);
            signature.update(plainText.getBytes(CHARSET));
            return StringUtil.bytesToBase64(signature.sign());
        } catch (Exception e) {
            logError("签名失败", e);
        }
        return null;
    }

    // 验签
    public boolean verify(String plainText, String cipherText) {
        try {
            Signature signature = Signature.getInstance(asymSignAlgorithm, PROVIDER);
            if (publicKey == null)
                asymInit();

            // false comes only from the signature check itself, since errors such as bad Base64 go
            // to logError, which throws.
            signature.initVerify(publicKey);
            signature.update(plainText.getBytes(CHARSET));
            return signature.verify(StringUtil.base64ToBytes(cipherText));
        } catch (Exception e) {
            logError("验签失败", e);
        }
        return false;
    }

    /**
     * Logs the prefix joined with the cause's message, then always throws ServiceException
     * wrapping the cause, so each caller's catch block ends in an exception.
     */
    private static void logError(String str, Exception e) {
        String errMsg = str + ":" + e.getMessage();
        log.error(errMsg);
        throw new ServiceException(errMsg, e);
    }

    /**
     * Same as above without a cause; used by the Base64 checks.
     */
    private static void logError(String str) {
        log.error(str);
        throw new ServiceException(str);
    }

    /**
     * Runs the demos: digest, symmetric, SM2, then RSA with private-key encryption.
     */
    public static void main(String[] args) throws Exception {
        testDigest();
        testSync();
        testAsync();
        testGuanYuan();
    }

    private static void testDigest() {
        //密码加密、验证
        System.out.println("密码加密、验证");
        String plainText = "abc123";
        System.out.println(plainText);
        // digestverify on this output prints true.
        String secreteText = CipherUtil.digest(plainText);
        System.out.println(secreteText);
        Boolean isSame = CipherUtil.digestverify(plainText, secreteText);
        System.out.println(isSame);
    }

    private static void testSync() {
        System.out.println("对称密钥加解密");
        String plainText = "abc123";
        CipherUtil cu = new CipherUtil();
        // symInit must come before encrypt and decrypt.
        cu.symInit();
        String secreteText = cu.encrypt(plainText);
        System.out.println(secreteText);
        String result = cu.decrypt(secreteText);
        System.out.println(result);
    }

    private static void testAsync() {
        System.out.println("非对称密钥加解密");
        CipherUtil cu = new CipherUtil();
        // Loads the SM2 key files from the web root, or creates them on first run.
        cu.asymInit();
        String plainText = "abc123";
        String secreteText = cu.encryptAsy(plainText);
        System.out.println(secreteText);
        String result = cu.decryptAsy(secreteText);        //加密时候为公钥加密，解密时候为私钥解密
        System.out.println(result);

        String signText = cu.signature(plainText);
        System.out.println(signText);
        boolean res = cu.verify(plainText, signText);
        System.out.println(res);
    }

    private static void testGuanYuan() {
        System.out.println("非对称密钥加解密，指定填充方式，兼容java默认效果");
        CipherUtil cu = new CipherUtil();
        // getKeyAlgorithm yields "RSA", so if either file is missing a 2048-bit pair is generated
        // and written.
        cu.asymInit("RSA/ECB/PKCS1Padding", SystemUtil.getWebRootPath(), "rsa_public_key.pem", "rsa_private_key.pem", ASYMMETRIC_SIGNATURE_ALGORITHM);
        String plainText = "{\"domainId\":\"guanbi\",\"externalUserId\":\"admin@mail.example\"}";
        String secreteText = cu.encryptAsyPrivate(plainText);
        System.out.println(secreteText);
        String result = cu.decryptAsyPublic(secreteText);    //加密时候为私钥加密，解密时候为公钥解密
        System.out.println(result);
    }
}
