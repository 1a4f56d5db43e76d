/*
 * Wraps PCM output for the audio player. start builds a streaming AudioTrack at 48 kHz, 16-bit,
 * two channels, sized to the platform's minimum buffer, and starts playing it. writeAudio and stop
 * use that track when it exists and fall back to the native write and uninit methods when it does
 * not.
 */
package garvalix.Common;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public class OpenSLAgent {

    private AudioTrack track = null;

    public int start() {
        String model = Build.MODEL;
        String decoder = "android_api";
        if (decoder.equals("native")) {
            // These models play through AudioTrack even in native mode
            if (model.equalsIgnoreCase("Nexus 5") || model.equalsIgnoreCase("XT1085")  || model.equalsIgnoreCase("M578C")) {
                int buflen  = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, buflen, AudioTrack.MODE_STREAM);
                track.play();
                return 0;
            }
            return init();
        }

        int buflen  = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, buflen, AudioTrack.MODE_STREAM);
        try {
            // An exception from play is ignored, so start still returns 0 and later writes go to
            // the created track.
            track.play();
        }
        catch (Exception e) {

        }
        return  0;
    }

    public int writeAudio(byte[] pcmData) {
        if (track != null) {
            // In streaming mode this write blocks until the bytes are accepted. This path always
            // returns 0, so the caller's -1 check matters only for the native path.
            track.write(pcmData, 0, pcmData.length);
            track.flush();
            return 0;
        }
        int ret = write(pcmData);

        return ret;
    }

    /**
     * Returns 0 after releasing the track, or the native uninit result when there is no track.
     */
    public int stop() {
        int ret = 0;
        if (track != null) {
            track.stop();
            track.release();
        }
        else {
            ret = uninit();
        }

        return ret;
    }

    private native int write(byte[] pcmData);

    private native int init();

    private native int uninit();
}
