/*
 * Keeps one process-wide PCM output track and one reusable byte buffer in static fields, so
 * callers pass only the sample format and the data. open has to run before write does anything,
 * and it replaces any track opened earlier; after close, write returns 1 again. getBuffer hands
 * back the shared array while it is big enough and allocates a larger one when it is not.
 */
package com.bramelia.wave;

public class wavePlayer {
    private static waveTrack wave = null;
    private static byte[] mbuffer = null;
    private static int Size = 0;

    public static int open(int Samplerate, int channels, int bits)
    {
        // The earlier track is released here, before its reference is replaced.
        if (wave != null) close();

        wave = new waveTrack(Samplerate, channels, bits);
        wave.init();
        return 0;
    }

    // returns 1 when no track is open, otherwise the track's write result
    public static int write(byte[] pbuffer, int offset, int len)
    {
        return (wave == null) ? 1 : wave.playAudioTrack(pbuffer, offset, len);
    }

    /**
     * Every value of nState, listed or not, returns 0 and changes nothing.
     */
    public static int stateChange(int nState)
    {
        int nRet = 0;
        switch(nState)
        {
        case 0:
            break;
        case 1:
            break;
        }

        return nRet;
    }

    // Release
    public static int close()
    {
        if (wave != null) {
            wave.release();
            wave = null;
        }
        return 0;
    }

    public static int getMinBufferSize()
    {
        return  (wave == null) ? 0 : wave.getMinBufferSize();
    }

    public static int initBuffer(int size)
    {
        // A resize drops the old array, so earlier contents are not carried into the new buffer.
        freeBuffer();
        mbuffer = new byte[size];
        Size = size;

        return 0;
    }

    public static int freeBuffer()
    {
        if (mbuffer != null) {
            mbuffer = null;
        }
        Size = 0;
        return 0;
    }

    public static byte[] getBuffer(int size)
    {
        // The buffer only grows: asking for 4096 bytes after 8192 returns the 8192-byte array, so
        // callers can get more than size bytes.
        if (Size < size) initBuffer(size);
        return mbuffer;
    }
}
