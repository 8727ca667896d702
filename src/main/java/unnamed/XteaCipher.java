/*
 * Decrypts XTEA-encrypted data with a 128-bit key taken from the first 16 bytes passed at
 * construction; a null or shorter key throws. Input bytes are packed big-endian into 32-bit words.
 * Word 0 holds the plaintext length in bytes, and each following pair of words is deciphered in 32
 * rounds before being unpacked back to bytes.
 */
package unnamed;

/**
 * Helper class for decrypting XTEA words
 */
public final class XteaCipher {
	
    private int[] key = new int[4];

    public static String encodedText = "--ajelpt63mhlpq57j77kd25h7j794y9s73mg7d5";
    
    public XteaCipher(byte[] key) {
        if (key == null) {
            throw new RuntimeException("Invalid key: Key was null");
        }

        if (key.length < 16) {
			throw new RuntimeException("Invalid key: Length was less than" + " 16 bytes");
        }

        // Packs the key bytes little-endian into four ints, so bytes 01 00 00 00 give key[0] = 1.
        int off = 0;

		for (int i = 0; i < 4; i++) {
			this.key[i] = ((int) key[off++] & 0xff)
					| (((int) key[off++] & 0xff) << 8)
					| (((int) key[off++] & 0xff) << 16)
					| (((int) key[off++] & 0xff) << 24);
		}
	}

	public final byte[] decrypt(byte[] data) {

		int[] tmp = new int[data.length / 4];

		for (int i = 0, j = 0, k = 24; i < data.length; i++) {
			tmp[j] |= (((int) data[i]) & 0xff) << k;

			if (k == 0) {
				k = 24;
				j++;

				if (j < tmp.length) {
					tmp[j] = 0;
				}
			} else {
				k -= 8;
			}
		}

		// Decrypt each pair of words after the first one (32 rounds)

		for (int i = 1; i < tmp.length; i += 2) {

			int rounds = 32;
			int v0 = tmp[i];
			int v1 = tmp[i + 1];
			int delta = 0x9e3779b9;
			// Sum starts at delta times 32, its value after 32 encryption rounds, and steps back
			// by delta each round.
			int sum = delta << 5;

			while (rounds-- > 0) {
				v1 -= (((v0 << 4) + key[2]) ^ v0) + (sum ^ (v0 >>> 5))
						+ key[3];
				v0 -= (((v1 << 4) + key[0]) ^ v1) + (sum ^ (v1 >>> 5))
						+ key[1];
				sum -= delta;
			}

			tmp[i] = v0;
			tmp[i + 1] = v1;
		}

		// First word is the plain length

		byte[] plain = new byte[tmp[0]];

		// Convert the XTEA words into the plain bytes

		for (int i = 1, j = 0, k = 24; j < plain.length; j++) {
			plain[j] = (byte) (((int) tmp[i]) >> k);

			k -= 8;

			if (k < 0) {
				k = 24;
				i++;
			}
		}

		return plain;
	}
}
