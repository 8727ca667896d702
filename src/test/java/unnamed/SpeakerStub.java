package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

/**
 * Test stand-in for the phone's MP3 decoder: the desktop JVM under MicroEmulator's JSR-135 reads only sampled
 * formats such as WAV, so an MP3 the program plays is counted here and read as a short silence.
 */
public class SpeakerStub extends AudioFileReader {

	/** How many MP3 sounds were opened. */
	public static int mp3Opened;

	private static final AudioFormat SILENCE = new AudioFormat(8000f, 16, 1, true, false);

	private static boolean isMp3(InputStream in) throws IOException {
		in.mark(4);
		int a = in.read(), b = in.read(), c = in.read();
		in.reset();
		return (a == 'I' && b == 'D' && c == '3') || (a == 0xFF && (b & 0xE0) == 0xE0);
	}

	public AudioFileFormat getAudioFileFormat(InputStream in) throws UnsupportedAudioFileException, IOException {
		if (!isMp3(in)) {
			throw new UnsupportedAudioFileException("not MP3");
		}
		return new AudioFileFormat(AudioFileFormat.Type.WAVE, SILENCE, 800);
	}

	public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException {
		throw new UnsupportedAudioFileException("streams only");
	}

	public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException {
		throw new UnsupportedAudioFileException("streams only");
	}

	public AudioInputStream getAudioInputStream(InputStream in) throws UnsupportedAudioFileException, IOException {
		if (!isMp3(in)) {
			throw new UnsupportedAudioFileException("not MP3");
		}
		mp3Opened++;
		return new AudioInputStream(new java.io.ByteArrayInputStream(new byte[1600]), SILENCE, 800);
	}

	public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException {
		throw new UnsupportedAudioFileException("streams only");
	}

	public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException {
		throw new UnsupportedAudioFileException("streams only");
	}
}
