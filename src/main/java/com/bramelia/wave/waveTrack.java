/*
 * Wraps an Android AudioTrack in streaming mode and maps a channel count and a sample width to
 * AudioFormat constants in the constructor. init builds and starts the track using the platform's
 * minimum buffer size, playAudioTrack streams bytes into it, and release stops and frees it. init
 * must run before any write.
 */
package com.bramelia.wave;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class waveTrack {
	AudioTrack mAudioTrack;
	int mMinBuffer = 0;
	int mFrequency;
	int mChannel;
	int mSampBit;
	
	public waveTrack(int Samplerate, int channel, int samplebit)
	{
		mFrequency = Samplerate;
		// A channel count other than 1 or 2, or a width other than 8 or 16, leaves that field at
		// 0.
		if (channel == 1)
			mChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		else if (channel == 2)
			mChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		
		if (samplebit == 8)
			mSampBit = AudioFormat.ENCODING_PCM_8BIT;
		else if(samplebit == 16)
			mSampBit = AudioFormat.ENCODING_PCM_16BIT;
	}
	
	public void init()
	{
		if (mAudioTrack != null) {
			release();
		}
		
		// The size is saved so that getMinBufferSize can report it without asking the platform
		// again.
		mMinBuffer = AudioTrack.getMinBufferSize(mFrequency, mChannel, mSampBit);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mFrequency, mChannel, 
				mSampBit, mMinBuffer, AudioTrack.MODE_STREAM);
		mAudioTrack.play();
	}
	
	public void release()
	{
		if (mAudioTrack != null) {
			// The track is paused, stopped and then released; nulling the reference makes a second
			// release do nothing.
			mAudioTrack.pause();
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
	
	public int playAudioTrack(byte[] pbuffer, int offset, int len)
	{
		int nResult = 0;
		// A null or empty buffer returns 0 without writing, and an exception from the write is
		// printed and also returns 0.
		if (pbuffer == null || pbuffer.length == 0) return nResult;
		try {
			nResult = mAudioTrack.write(pbuffer, offset, len);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return nResult;
	}
	
	public int getPrimePlaySize()
	{
		// The minimum is queried again here rather than read from mMinBuffer, and then doubled: a
		// minimum of 4000 bytes gives 8000.
		int bufSize = AudioTrack.getMinBufferSize(mFrequency, mChannel, mSampBit);
		return bufSize * 2;
	}
	
	public int getMinBufferSize()
	{
		return mMinBuffer;
	}
}
