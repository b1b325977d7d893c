/*
 * Singleton wrapper around one MediaRecorder that records microphone audio as AAC in an MPEG-4
 * container to a file the caller gives. start replaces any running recording. stop ends it and
 * reports whether it lasted at least the minimum duration. cancel stops and deletes the file, and
 * getVol scales the recorder's peak amplitude to roughly 0..1.
 */
package alib;

import android.media.MediaRecorder;

import java.io.File;

public class AudioRecordManager
{
    private static AudioRecordManager instance;
    public static AudioRecordManager ins()
    {
        if(instance == null)
            instance = new AudioRecordManager();
        return  instance;
    }
    private AudioRecordManager(){
    }
    private MediaRecorder recorder;
    public   File  _file;
    private long minDuration;
    private long startTime;
    
    public void cancel(){
        stop();
        if (_file ==null){
            return;
        }
        _file.delete();
        _file = null;
    }

    public double getVol(){
        // 32768 is 16-bit full scale, so a peak of 16384 gives 0.5; with no recorder the result is
        // 0.
        double i =(recorder!=null)  ?  recorder.getMaxAmplitude() :   0 ;
        return  i/32768;
    }

    public void start(File f ,int type , long _minDuration){
        if (recorder != null){
            // cancel runs while _file still names the old file, so the unfinished previous
            // recording is deleted.
            cancel();
        }
        _file = f;
        minDuration = _minDuration;
        startTime =System.currentTimeMillis();
        try{
            File folder = _file.getParentFile();
            if(!folder.exists()){
                folder.mkdirs();
            }
            recorder = new MediaRecorder();
            recorder.setOutputFile(_file.getAbsolutePath());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (type==1){
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.prepare();
            recorder.start();
        }
        catch (Exception e){
            // On failure recorder is left null, so a later stop returns false and getVol returns
            // 0.
            recorder = null ;
            e.printStackTrace();
        }
    }
    
    public boolean stop(){
        if (recorder == null){
            return false;
        }
        try{
            recorder.stop();
        }
        catch (Exception e)
        {
            // stop can throw, for example when no audio was captured yet; reset lets release still
            // run.
            recorder.reset();
        }
        recorder.release();
        recorder =null;
        // Example: with minDuration 1000, a stop 800 ms after start returns false.
        return System.currentTimeMillis()-startTime >= minDuration;
    }
}
