import java.io.File;
import java.io.IOException;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes the looping MIDI tunes of com.valvotia.sound.SoundManager: src/main/resources/bin/music0.mid
 * (main menu), music1.mid and music2.mid (the two stage tunes). Each is an 8-bar type 0 file whose end
 * of track falls on the last bar line, so a looping player restarts it in time.
 *
 * Run from the repository root: java tools/gen/GenSounds.java
 */
public class GenSounds {

	static final String OUT = "src/main/resources/bin/";
	/** Ticks per quarter note; notes are written in eighths. */
	static final int PPQ = 96;
	static final int EIGHTH = PPQ / 2;
	static final int BAR = 8 * EIGHTH;

	public static void main(String[] args) throws Exception {
		// Menu: A minor, calm vibraphone over a plucked bass.
		write("music0.mid", 92,
				new int[] { 11, 33 },
				"A4/2 C5/2 E5/2 C5/2 | F4/2 A4/2 C5/2 A4/2 | E4/2 G4/2 C5/2 G4/2 | D4/2 G4/2 B4/2 D5/2 |"
				+ " E5/4 D5/2 C5/2 | C5/4 A4/4 | G4/2 C5/2 E5/2 G5/2 | D5/6 B4/2",
				"A2 F2 C3 G2 A2 F2 C3 G2", "halves", false);
		// Stage tune 1: D minor, driving square lead, eighth-note bass and a rock beat.
		write("music1.mid", 132,
				new int[] { 80, 38 },
				"D5 F5 A5 F5 D5 F5 A5 F5 | D5 F5 A#5 F5 D5 F5 A#5 F5 | E5 G5 C6 G5 E5 G5 C6 G5 |"
				+ " C#5 E5 A5 E5 C#5 E5 A5 E5 | A5 A5 G5 F5 E5 F5 G5 A5 | F5 F5 D5 D5 A#4 D5 F5 D5 |"
				+ " E5 E5 G5 E5 C5 E5 G5 C6 | C#5 E5 A5 E5 C#5 E5 G5 E5",
				"D2 A#1 C2 A1 D2 A#1 C2 A1", "eighths", true);
		// Stage tune 2: E minor, syncopated lead over a galloping bass.
		write("music2.mid", 120,
				new int[] { 81, 34 },
				"E5/3 G5 B5/2 G5/2 | C5/3 E5 G5/2 E5/2 | D5/3 F#5 A5/2 F#5/2 | D#5/3 F#5 B5/4 |"
				+ " B5/2 A5/2 G5/2 F#5/2 | G5/2 E5/2 C5/4 | A5/2 F#5/2 D5/2 F#5/2 | F#5/4 D#5/4",
				"E2 C2 D2 B1 E2 C2 D2 B1", "gallop", true);
	}

	/**
	 * One tune: melody on channel 0, bass on channel 1 (programs[0], programs[1]), drums on channel 9.
	 * The melody is notes like "C#5/3" (length in eighths, default 1) or "R/2" for a rest, bars split
	 * by '|'; the bass has one root per bar.
	 */
	static void write(String name, int bpm, int[] programs, String melody, String roots, String bassStyle,
			boolean drums) throws InvalidMidiDataException, IOException {
		Sequence seq = new Sequence(Sequence.PPQ, PPQ);
		Track t = seq.createTrack();

		byte[] nameBytes = name.getBytes("US-ASCII");
		t.add(new MidiEvent(new MetaMessage(0x03, nameBytes, nameBytes.length), 0));
		int mpq = 60000000 / bpm;
		byte[] tempo = { (byte) (mpq >> 16), (byte) (mpq >> 8), (byte) mpq };
		t.add(new MidiEvent(new MetaMessage(0x51, tempo, 3), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, programs[0], 0), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 1, programs[1], 0), 0));

		long tick = 0;
		for (String token : melody.replace("|", " ").trim().split("\\s+")) {
			String[] parts = token.split("/");
			int len = parts.length > 1 ? Integer.parseInt(parts[1]) * EIGHTH : EIGHTH;
			if (!parts[0].equals("R")) {
				note(t, 0, pitch(parts[0]), 96, tick, len - 4);
			}
			tick += len;
		}
		long end = tick;

		String[] bass = roots.trim().split("\\s+");
		for (int bar = 0; bar < bass.length; bar++) {
			int root = pitch(bass[bar]);
			long start = (long) bar * BAR;
			if (bassStyle.equals("halves")) {
				note(t, 1, root, 80, start, 4 * EIGHTH - 4);
				note(t, 1, root + 7, 72, start + 4 * EIGHTH, 4 * EIGHTH - 4);
			} else if (bassStyle.equals("eighths")) {
				for (int i = 0; i < 8; i++) {
					note(t, 1, i % 4 == 3 ? root + 12 : root, i % 2 == 0 ? 100 : 80, start + i * EIGHTH, EIGHTH - 6);
				}
			} else {
				// Gallop: an eighth and two sixteenths per beat.
				int sixteenth = EIGHTH / 2;
				for (int beat = 0; beat < 4; beat++) {
					long b = start + beat * 2L * EIGHTH;
					note(t, 1, root, 100, b, EIGHTH - 4);
					note(t, 1, root, 80, b + EIGHTH, sixteenth - 3);
					note(t, 1, root + 7, 80, b + EIGHTH + sixteenth, sixteenth - 3);
				}
			}
			if (drums) {
				for (int i = 0; i < 8; i++) {
					long at = start + i * EIGHTH;
					note(t, 9, 42, 60, at, EIGHTH / 2);
					if (i == 0 || i == 4 || i == 5) {
						note(t, 9, 36, 110, at, EIGHTH / 2);
					}
					if (i == 2 || i == 6) {
						note(t, 9, 38, 100, at, EIGHTH / 2);
					}
				}
			}
		}
		end = Math.max(end, (long) bass.length * BAR);
		// The end of track sits on the last bar line, after every note off.
		t.add(new MidiEvent(new MetaMessage(0x2F, new byte[0], 0), end));

		File file = new File(OUT + name);
		MidiSystem.write(seq, 0, file);
		System.out.println(file + ": " + bpm + " bpm, " + (end / BAR) + " bars, " + file.length() + " bytes");
	}

	static void note(Track t, int channel, int pitch, int velocity, long tick, int length)
			throws InvalidMidiDataException {
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, channel, pitch, velocity), tick));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, channel, pitch, 0), tick + length));
	}

	/** "C4" is 60; a '#' after the letter raises a semitone. */
	static int pitch(String s) {
		int[] steps = { 9, 11, 0, 2, 4, 5, 7 };
		int p = steps[s.charAt(0) - 'A'];
		int i = 1;
		if (s.charAt(i) == '#') {
			p++;
			i++;
		}
		return 12 * (Integer.parseInt(s.substring(i)) + 1) + p;
	}
}
