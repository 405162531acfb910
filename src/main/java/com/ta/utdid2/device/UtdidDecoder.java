package com.ta.utdid2.device;

import com.landarix.feiji.StringDecoder;
import android.util.Base64;

import com.ta.utdid2.common.util.CryptoUtils;
import com.ta.utdid2.common.util.StringUtils;

public class UtdidDecoder {
	private String key = StringDecoder.decode("P10sFAwleGZXXVF5QRNBRE0bbF0rbQxQZiBmOn90LkINJ3YWX212WSlwIRNzHV5vV2MEfC8hUSREZ0NyDkM8F1MFcCpEai96TTV4HXITA19RZyc9XiUMD0RJFXA3LQJHADNEXzJBQDd7PnAnT18VTg8rYUdlNmxXEm8/DAFGRW1+ASxbOCFsAlAbZHotQAZVYQBFNFgCFB4fA2QUdwQBWCpfPA51P2YscGELXzRTchdbL2J9LWUCA1wReD1lZgtPJFxkPk4fVlEsQxEdVh9DNkN+JlI8HX8gRDxvXARuHyp3EWEoRno+XAwecTMNCGB5BmIeLXU4AmxZQCYZMCEHOg==");

	public UtdidDecoder() {

		this.key = Base64.encodeToString(key.getBytes(), 0);
	}

	public String decrypt(String arg) {

		return CryptoUtils.decrypt(this.key, arg);
	}

	public String decryptToString(String arg) {

		String decrypted = CryptoUtils.decrypt(this.key, arg);
		if (!StringUtils.isEmpty(decrypted)) {
			try {
				byte[] bytes = Base64.decode(decrypted, 0);
				return new String(bytes);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}
}
