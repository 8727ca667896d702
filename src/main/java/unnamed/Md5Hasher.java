/*
 * MD5 digest of a byte array, computed in Java over an Md5Context (CLDC has no MessageDigest).
 */
package unnamed;

public final class Md5Hasher {

	private static final int[] SHIFTS = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };
	/**
	 * Each entry is the integer part of |sin(i+1)|·2^32. Casting through long keeps the low 32
	 * bits, so values above 2^31 wrap into the sign bit; a direct double-to-int cast would clamp
	 * them.
	 */
	private static final int[] SINES = new int[64];

	static {
		for (int i = 0; i < 64; i++) {
			SINES[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
		}
	}

	private Md5Context context = new Md5Context();
	private byte[] data;

	public Md5Hasher(byte[] data) {
		this.data = data;
	}

	public byte[] digest() {
		// The work is done on a new context built from the field; the field itself is never passed
		// to update.
		Md5Context ctx = new Md5Context(context);
		update(ctx, data, data.length);
		// count counts bytes, so shifting by 3 gives the message length in bits, taken before
		// padding is added.
		long bits = ctx.count << 3;
		int fill = (int) (ctx.count & 63);
		// The padding brings the total to a multiple of 64 and ends in 8 length bytes. For 3
		// bytes, fill 3 needs 61 padding bytes (64 total); for fill 60, 68 padding bytes give 128.
		byte[] padding = new byte[fill < 56 ? 64 - fill : 128 - fill];
		padding[0] = (byte) 0x80;
		for (int i = 0; i < 8; i++) {
			padding[padding.length - 8 + i] = (byte) (bits >>> (8 * i));
		}
		update(ctx, padding, padding.length);
		byte[] result = new byte[16];
		for (int i = 0; i < 16; i++) {
			// Each state word is written low byte first: result byte i comes from word i>>2, byte
			// i&3.
			result[i] = (byte) (ctx.state[i >> 2] >>> (8 * (i & 3)));
		}
		return result;
	}

	private static void update(Md5Context ctx, byte[] input, int length) {
		for (int i = 0; i < length; i++) {
			int fill = (int) (ctx.count & 63);
			ctx.buffer[fill] = input[i];
			ctx.count++;
			// The block is transformed as soon as its 64th byte is written.
			if (fill == 63) {
				transform(ctx.state, ctx.buffer);
			}
		}
	}

	private static void transform(int[] state, byte[] block) {
		int[] x = new int[16];
		for (int i = 0; i < 16; i++) {
			x[i] = (block[i * 4] & 0xff) | ((block[i * 4 + 1] & 0xff) << 8)
					| ((block[i * 4 + 2] & 0xff) << 16) | ((block[i * 4 + 3] & 0xff) << 24);
		}
		int a = state[0], b = state[1], c = state[2], d = state[3];
		for (int i = 0; i < 64; i++) {
			int f, g;
			if (i < 16) {
				f = (b & c) | (~b & d);
				g = i;
			} else if (i < 32) {
				f = (d & b) | (~d & c);
				g = (5 * i + 1) & 15;
			} else if (i < 48) {
				f = b ^ c ^ d;
				g = (3 * i + 5) & 15;
			} else {
				f = c ^ (b | ~d);
				g = (7 * i) & 15;
			}
			// The shift cycles four values per group of 16 rounds; for example, i=17 gives
			// SHIFTS[5]=9.
			int shift = SHIFTS[(i >> 4) * 4 + (i & 3)];
			int sum = a + f + SINES[i] + x[g];
			a = d;
			d = c;
			c = b;
			b = b + ((sum << shift) | (sum >>> (32 - shift)));
		}
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	public static String toHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 15 undoes sign extension: byte 0xAB (−85) gives −85>>4 = −6, and −6&15
			// = 10 ('a'); −85&15 = 11 ('b').
			sb.append("0123456789abcdef".charAt((bytes[i] >> 4) & 15));
			sb.append("0123456789abcdef".charAt(bytes[i] & 15));
		}
		return sb.toString();
	}
}
