/*
 * Holds hashing state: four int words, a 64-bit count and a 64-byte buffer. The copy constructor
 * first builds fresh arrays through this() and then copies the source's buffer, state and count
 * into them, so the copy can advance on its own.
 */
package unnamed;

/* internal */
final class Md5Context {
	int[] state;
	long count;
	byte[] buffer = new byte[64];
	
	public Md5Context() {
		this.count = 0;
		this.state = new int[4];
		this.state[0] = 0x67452301;
		this.state[1] = 0xefcdab89;
		this.state[2] = 0x98badcfe;
		this.state[3] = 0x10325476;
	}
	
	public Md5Context(Md5Context ctx) {
		this();
		for(int i = 0; i < buffer.length; i++)
			buffer[i] = ctx.buffer[i];
		for(int i = 0; i < state.length; i++)
			state[i] = ctx.state[i];
		count = ctx.count;
	}
}
