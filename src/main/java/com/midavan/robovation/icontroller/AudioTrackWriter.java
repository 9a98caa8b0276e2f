package com.midavan.robovation.icontroller;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Plays rendered samples on one streaming AudioTrack: music stream, 44100 Hz, mono, 16-bit PCM.
 * Samples go out as little-endian bytes.
 */
public final class AudioTrackWriter
{
    private final AudioTrack track;

    public AudioTrackWriter()
    {
        int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    /**
     * Writes the samples from 0 up to the buffer's position.
     */
    public void write(ShortBuffer samples)
    {
        byte[] bytes = new byte[samples.position() * 2];
        for (int i = 0; i < samples.position(); i++)
        {
            putSample(bytes, i, samples.get(i));
        }
        track.write(bytes, 0, bytes.length);
    }

    /**
     * Writes Float values in [-1, 1], scaled by 32767.
     */
    public void write(ArrayList samples)
    {
        byte[] bytes = new byte[samples.size() * 2];
        for (int i = 0; i < samples.size(); i++)
        {
            putSample(bytes, i, (short) (((Float) samples.get(i)).floatValue() * 32767.0F));
        }
        track.write(bytes, 0, bytes.length);
    }

    public void play()
    {
        track.play();
    }

    private static void putSample(byte[] bytes, int index, short sample)
    {
        bytes[2 * index] = (byte) sample;
        bytes[2 * index + 1] = (byte) (sample >> 8);
    }
}
