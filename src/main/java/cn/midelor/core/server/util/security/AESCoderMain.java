/*
 * Encrypts and decrypts short strings with AES and carries the cipher text as Base64. The UTF-8
 * bytes of the key string are used directly as the AES key, so the key must encode to 16, 24 or 32
 * bytes. main prints one line of cipher text per argument using the default key, which is the form
 * XmlConfig decrypts when isCipher is "1".
 */
package cn.midelor.core.server.util.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * <pre>
 * AES加解密：密文为AES密文的Base64；key为null时使用默认密钥(16个字符)。
 * main方法打印每个参数的密文，用于填写加密后的用户名与密码(isCipher=1)。
 * </pre>
 */
public class AESCoderMain
{
    private static final String DEFAULT_KEY = "midelor.core.key";

    private static final String ALGORITHM = "AES";

    public static String encrypt(String content, String key)
    {
        byte[] data = doFinal(Cipher.ENCRYPT_MODE, content.getBytes(StandardCharsets.UTF_8), key);
        return Base64.getEncoder().encodeToString(data);
    }

    public static String decrypt(String content, String key)
    {
        // trim drops whitespace around pasted cipher text before decoding; invalid Base64 throws
        // IllegalArgumentException from the decoder.
        byte[] data = doFinal(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(content.trim()), key);
        return new String(data, StandardCharsets.UTF_8);
    }

    private static byte[] doFinal(int mode, byte[] data, String key)
    {
        try
        {
            byte[] keyBytes = (null == key ? DEFAULT_KEY : key).getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(mode, new SecretKeySpec(keyBytes, ALGORITHM));
            return cipher.doFinal(data);
        }
        catch (GeneralSecurityException e)
        {
            // A key of the wrong length or cipher text that fails to decrypt ends up here and is
            // rethrown unchecked, keeping the cause.
            throw new IllegalArgumentException("AES failed: " + e.getMessage(), e);
        }
    }

    public static void main(String[] args)
    {
        for (String arg : args)
        {
            System.out.println(encrypt(arg, null));
        }
    }
}
