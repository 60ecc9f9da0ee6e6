/*
 * Encodes bytes by putting a fixed marker in front, XOR-ing every byte with 7 and Base64-encoding
 * the whole; decoding reverses these steps. Both directions use the XOR-ed marker to recognize
 * already-encoded data. The String and File overloads convert to bytes with the default charset or
 * readBytes, then delegate.
 */
package com.soldaren.common.utils;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文本文件（包括json）加解密。
 */
public class TxtEncryptUtils {
	/**
	 * Ten ASCII characters, so the header is ten bytes.
	 */
	private static final String HEADER_MARKER = "&soldaren&";

	private static byte transformByte(byte b) {
		return xorByte(b);
	}

	private static byte xorByte(byte a) {
		return (byte) (a ^ 7);
	}


	/**
	 * Matches the raw XOR-ed form that exists before Base64 encoding, not Base64 text.
	 */
	private static boolean hasHeader(byte[] fileData) {
		if (fileData == null) {
			return false;
		}
		byte[] headerMarker = HEADER_MARKER.getBytes();
		if (fileData.length < headerMarker.length) {
			return false;
		} else {
			for (int i = 0; i < headerMarker.length; i++) {
				if (xorByte(headerMarker[i]) != fileData[i]) {
					return false;
				}
			}
		}

		return true;
	}

	@Nullable
	public static byte[] decrypt(byte[] encrypted) {
		if (encrypted == null)
			return null;

		byte[] realData;

		try {
			// Base64.decode throws IllegalArgumentException on malformed input; it is caught here,
			// and the input is returned unchanged.
			realData = Base64.decode(encrypted, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return encrypted; // 返回源信息
		}

		// Input that decodes but lacks the marker is returned in its original, undecoded form.
		if (!hasHeader(realData)) {
			return encrypted;
		}

		byte[] headerMarker = HEADER_MARKER.getBytes();
		// For example, 15 decoded bytes minus the 10-byte header leave 5. XOR with 7 is its own
		// inverse, so the loop below restores the plain bytes.
		byte[] result = new byte[realData.length - headerMarker.length];

		System.arraycopy(realData, headerMarker.length, result, 0, result.length);

		for (int i = 0; i < result.length; i++) {
			result[i] = transformByte(result[i]);
		}

		return result;
	}

	@Nullable
	public static byte[] decryptString(String content) {
		if (content == null)
			return null;
		return decrypt(content.getBytes());
	}

	@Nullable
	public static byte[] decryptFile(String filePath) {
		return decryptFile(new File(filePath));
	}

	@Nullable
	public static byte[] decryptFile(File file) {
		return decrypt(readBytes(file));
	}

	@Nullable
	public static byte[] encrypt(byte[] data) {
		// Null and empty input come back as given, so an empty file does not become a bare header.
		if (data == null || data.length == 0) {
			return data;
		}

		if (hasHeader(data)) {
			return data;
		}

		byte[] headerMarker = HEADER_MARKER.getBytes();
		// For example, 5 data bytes give 15: header at 0–9 and data at 10–14, each XOR-ed with 7.
		byte[] encrypted = new byte[headerMarker.length + data.length];

		for (int i = 0; i < encrypted.length; i++) {
			if (i < headerMarker.length) {
				encrypted[i] = xorByte(headerMarker[i]);
			} else {
				encrypted[i] = xorByte(data[i - headerMarker.length]);
			}
		}

		try {
			String temp = Base64.encodeToString(encrypted, Base64.DEFAULT);
			return temp.getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Nullable
	public static byte[] encryptString(String content) {
		if (content == null)
			return null;
		return encrypt(content.getBytes());
	}

	@Nullable
	public static byte[] encryptFile(String filePath) {
		return encryptFile(new File(filePath));
	}

	@Nullable
	public static byte[] encryptFile(File file) {
		return encrypt(readBytes(file));
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks. Any failure, such as a missing file,
	 * is printed and yields null, which encrypt and decrypt pass on.
	 */
	public static byte[] readBytes(File file) {
		FileInputStream in = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			in = new FileInputStream(file);
			byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			byteArrayOutputStream.flush();
			return byteArrayOutputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}
}
