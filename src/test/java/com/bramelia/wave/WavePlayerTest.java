/*
 * Walks wavePlayer through its track lifecycle. Before open, a write returns 1 and the minimum
 * buffer size is 0. An open track takes a full write and returns its byte count, and after close a
 * write returns 1 again.
 */
package com.bramelia.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WavePlayerTest {
	@Test
	public void engineOpensWritesAndClosesThePcmTrack() {
		byte[] pcm = new byte[4096];
		assertEquals(1, wavePlayer.write(pcm, 0, pcm.length));
		assertEquals(0, wavePlayer.getMinBufferSize());

		assertEquals(0, wavePlayer.open(44100, 2, 16));
		assertTrue(wavePlayer.getMinBufferSize() > 0);
		byte[] buffer = wavePlayer.getBuffer(8192);
		assertEquals(8192, buffer.length);
		// Asking for fewer bytes returns the same 8192-byte array, so getBuffer keeps the larger
		// buffer.
		assertSame(buffer, wavePlayer.getBuffer(4096));
		assertEquals(pcm.length, wavePlayer.write(pcm, 0, pcm.length));
		assertEquals(0, wavePlayer.write(new byte[0], 0, 0));

		assertEquals(0, wavePlayer.close());
		assertEquals(1, wavePlayer.write(pcm, 0, pcm.length));
	}
}
