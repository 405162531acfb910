package com.ta.utdid2.device;

import com.landarix.feiji.StringDecoder;
import android.util.Base64;

import com.ta.utdid2.common.util.CryptoUtils;

import java.util.Random;

public class UtdidCrypto {

	private static Random random = new Random();

	private String key = StringDecoder
			.decode("P10sFAwleGZXXVF5QRNBRE0bbF0rbQxQZiBmOn90LkINJ3YWX212WSlwIRNzHV5vV2MEfC8hUSREZ0NyDkM8F1MFcCpEai96TTV4HXITA19RZyc9XiUMD0RJFXA3LQJHADNEXzJBQDd7PnAnT18VTg8rYUdlNmxXEm8/DAFGRW1+ASxbOCFsAlAbZHotQAZVYQBFNFgCFB4fA2QUdwQBWCpfPA51P2YscGELXzRTchdbL2J9LWUCA1wReD1lZgtPJFxkPk4fVlEsQxEdVh9DNkN+JlI8HX8gRDxvXARuHyp3EWEoRno+XAwecTMNCGB5BmIeLXU4AmxZQCYZMCEHOg==");

	public UtdidCrypto() {
		this.key = Base64.encodeToString(this.key.getBytes(), 2);
	}

	public String encrypt(String str) {
		return CryptoUtils.encrypt(this.key, str);
	}

	public String decrypt(String str) {
		return CryptoUtils.decrypt(this.key, str);
	}

	public String encryptBytes(byte[] data) {
		String arg = Base64.encodeToString(data, 2);
		return CryptoUtils.encrypt(this.key, arg);
	}
}
