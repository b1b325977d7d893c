/*
 * Records mono 16-bit PCM from the microphone at 8000 Hz and encodes it into an AAC stream with
 * ADTS headers, written to a file. start creates two threads that share the queue. AudioRecorder
 * reads PCM chunks, updates volume as a decibel level and puts each chunk on the queue;
 * AudioEncoder takes chunks, feeds MediaCodec, prefixes each encoded frame with a 7-byte header
 * and writes it. stop clears both run flags. The recorder thread then releases AudioRecord, and
 * the encoder thread appends a fixed trailer, closes the stream and releases the codec. getVol
 * maps volume onto 0..1.
 */
package alib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class AudioRecordManager16
{
   private static AudioRecordManager16 instance;
   public static AudioRecordManager16 ins()
   {
       if(instance == null)
           instance = new AudioRecordManager16();
       return  instance;
   }

    /**
     * Must agree with freqIdx in writeAdtsHeader, which is set to the 8000 Hz index.
     */
    private final   int sampleRate = 8000  ;       //录音采样率
    private  final int bitRate =    96000;  //比特率
    private  final int bitsPerSample = 16;    //采样精度
    private  final int channels = 2;


   public   File  _file;
   /**
    * Written by the recorder thread after each read and read by getVol on the caller's thread.
    */
   private double volume;
   private long minDuration;
   private long startTime;
   /**
    * Created fresh by each start with room for 32768 chunks, so put blocks the recorder only if
    * the encoder falls that far behind.
    */
   private ArrayBlockingQueue queue;
   private AudioRecorder recorder;
   private AudioEncoder encoder;

   public  static  final  String MIMETYPE_AUDIO_AAC = "audio/mp4a-latm";
   
   public void cancel(){
       stop();
       if (_file ==null){
           return;
       }
       _file.delete();
       _file = null;
   }

    public double getVol(){

        // Clamped: 110 or more gives 1, below 0 gives 0, and for example 55 gives 0.5.
        if (volume > 110 )
        {
            return 1 ;
        } else if (volume <0)   {
            return  0;
        }
         else {
            return  volume / 110  ;
        }
    }

   public void start(File f, int type, long _minDuration)
   {
       // The encoder thread opens _file when it runs, so _file must be set before encoder.start.
       _file = f;
       minDuration = _minDuration;
       startTime =System.currentTimeMillis();
       queue = new ArrayBlockingQueue(16 * 2048);
       recorder = new AudioRecorder();
       encoder = new AudioEncoder();
       recorder.start();
       encoder.start();
   }

   /**
    * Clears the run flags and wakes the encoder from take; both threads then finish on their own.
    */
   public boolean stop(){
       if (recorder == null){
           return false;
       }
       recorder.stopRecording();
       encoder.stopEncoding();
       recorder = null;
       encoder = null;
       // True only when at least minDuration ms have passed since start, e.g. 1500 ms against 1000
       // gives true.
       return System.currentTimeMillis() - startTime >= minDuration;
   }
   
   
  
    /**
     * One PCM read: a direct buffer of bufferSize bytes and the byte count actually read, which
     * may be smaller.
     */
    private class AudioChunk{
        private ByteBuffer data;
        private  int length;
    }
   
   
   public class AudioRecorder  extends Thread{
        private  AudioRecord audioRecord;
        private  int bufferSize;
        /**
         * volatile so that stopRecording, called from another thread, is seen by the readLoop
         * condition.
         */
        private  volatile boolean recording = true;
        
        public AudioRecorder(){
            initRecord();
        }
       
       private void initRecord(){
           int sz = AudioRecord.getMinBufferSize(sampleRate,  AudioFormat.CHANNEL_IN_MONO,
                 bitsPerSample == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT) ;
           // Twice the platform minimum; every chunk allocates this many bytes.
           bufferSize =  sz * 2;
           audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate ,
                     AudioFormat.CHANNEL_IN_MONO,
                     bitsPerSample == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT,
                     bufferSize);
           if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
           {
               recording =false;
           }
       }

       private void releaseRecord(){
          if(audioRecord != null)
          {
              // stop is called only for an initialized record, but release is called in every
              // case.
              if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
              {
                 audioRecord.stop();
              }
              audioRecord.release();
          }
          audioRecord =null;
       }

       private void readLoop()
       {
           if(audioRecord == null)
               return  ;
           audioRecord.startRecording() ;
           while(recording){
               AudioChunk chunk =  new AudioChunk();
               chunk.data = ByteBuffer.allocateDirect(bufferSize);
               // Reading into a direct ByteBuffer returns the number of bytes read, or a negative
               // error code.
               int length =  audioRecord.read(chunk.data, bufferSize);
               chunk.length =length ;
               long v = 0 ;
               // Each little-endian 16-bit sample is rebuilt as its unsigned low byte plus the
               // signed high byte times 256, then squared and summed.
               for(int i = 0; i < length; i+=2) {
                   v += ((chunk.data.get(i) & 0xFF) + chunk.data.get(i + 1) * 256) * ((chunk.data.get(i) & 0xFF) + chunk.data.get(i + 1) * 256) ;
               }
               // There are length/2 samples, so v*2/length is the mean square; e.g. samples all of
               // amplitude 100 give 10000 and 10*log10 gives 40.
               volume = 10.0*Math.log10((double)v*2 / (double)length ) ;
               try {
                   // put blocks while the queue is full.
                   if(queue != null)
                    queue.put(chunk);
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
           // Runs after the loop ends, on this thread, so the AudioRecord is freed by the thread
           // that read from it.
           releaseRecord();
       }

       @Override
       public void run() {
           super.run();
           readLoop();
       }
       private  void stopRecording(){
           recording = false;
       }
        
    }
    
    public class AudioEncoder extends  Thread {
        private MediaCodec codec;
        private int bufferSize;
        private OutputStream outputStream;
        /**
         * volatile so the write from stopEncoding on another thread is seen by the encoding loop.
         */
        private volatile Boolean running;
        
        public AudioEncoder() {
        	running = true;
            initCodec();
        }

        /**
         * packetLen counts the whole frame, header included, and is spread over 13 bits in bytes 3
         * to 5; e.g. 207 gives 0 in byte 3's low bits, 207>>3 = 25 in byte 4, and (207&7)<<5 plus
         * 0x1F = 0xFF in byte 5.
         */
        private void writeAdtsHeader(byte[] packet, int packetLen) {
        	//AAC
        	int profile = 2; //AAC LC
        	int freqIdx = 11; // 8: 16000, 11 :8000
        	int chanCfg = 1; // MPEG-4 Audio Channel Configuration. 1 Channel front-center
        	packet[0] = (byte) 0xFF;
        	packet[1] = (byte) 0xF1;
        	packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        	packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        	packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        	packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        	packet[6] = (byte) 0xFC;
        }

        private void initCodec() {
        	try {
				bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, bitsPerSample == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);
				// Same doubled minimum as the recorder's chunk size; the max input size set below
				// is four times this, so a whole chunk fits one input buffer.
				bufferSize *= 2;
				codec = MediaCodec.createEncoderByType(MIMETYPE_AUDIO_AAC);
				MediaFormat format = MediaFormat.createAudioFormat(MIMETYPE_AUDIO_AAC, sampleRate, 1);
				format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
				format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
				format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize * 4);
				// If creating the encoder throws, codec stays null and startEncoding returns
				// without opening the file.
				codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        /**
         * take blocks until a chunk arrives; the interrupt from stopEncoding makes it throw, and
         * null is returned so the loop rechecks running.
         */
        public AudioChunk getAudioData() {
        	if (queue != null) {
        		try {
					return (AudioChunk) queue.take();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
            return null;
        }

        /**
         * Called from the finally block in startEncoding on the encoder thread, so the stream and
         * codec are freed even when encoding throws.
         */
        public void release() {
        	if (outputStream != null) {
        		try {
					outputStream.flush();
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
            if (codec != null) {
                codec.stop();
                codec.release();
            }
        }
        @Override
        public void run() {
            super.run();
            startEncoding();
        }
        
        public void startEncoding() {
            if (codec == null)
                return;
            try {
				codec.start();
				ByteBuffer[] inputBuffers = null;
				ByteBuffer[] outputBuffers = null;
				// Before API 21 the buffer arrays are fetched once and indexed; later versions
				// fetch each buffer by index.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					inputBuffers = codec.getInputBuffers();
					outputBuffers = codec.getOutputBuffers();
				}
				outputStream = new FileOutputStream(_file);
				int inputIndex;
				byte[] chunkOut;
				ByteBuffer inputBuffer;
				ByteBuffer outputBuffer;
				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

				while (running) {
					AudioChunk chunk = getAudioData();
					if (chunk == null) continue;
					// A timeout of -1 waits without limit for a free input buffer.
					inputIndex = codec.dequeueInputBuffer(-1);
					if (inputIndex >= 0) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
							inputBuffer = inputBuffers[inputIndex];
						} else {
							inputBuffer = codec.getInputBuffer(inputIndex);
						}
						inputBuffer.clear();
						// put copies from position 0 to the chunk buffer's limit, while
						// queueInputBuffer marks only the first chunk.length bytes as valid.
						inputBuffer.put(chunk.data);
						codec.queueInputBuffer(inputIndex, 0, chunk.length, System.nanoTime(), 0);
					}
					// A timeout of 0 polls without waiting; the inner loop writes every output
					// buffer that is ready, then goes back to feeding input.
					int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
					while (outputIndex >=0) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
							outputBuffer = outputBuffers[outputIndex];
						} else {
							outputBuffer = codec.getOutputBuffer(outputIndex);
						}
						// Each frame gets 7 header bytes in front; a 200-byte encoded frame
						// becomes 207 bytes with 207 as its ADTS length.
						// The codec config buffer is not an audio frame and is not written.
						if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
							chunkOut = new byte[bufferInfo.size + 7];
							writeAdtsHeader(chunkOut, chunkOut.length);
							outputBuffer.get(chunkOut, 7, bufferInfo.size);
							outputStream.write(chunkOut);
						}
						codec.releaseOutputBuffer(outputIndex, false);
						outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
					}
				}
				//补齐一些数据
				byte[] dataOut = { (byte)0xFF, (byte)0xF9, (byte)0x6C, (byte)0x40, (byte)0x02, (byte)0x3F, (byte)0xFC,
						(byte)0x01, (byte)0x50, (byte)0x98, (byte)0xD8, (byte)0x3D, (byte)0x0F, (byte)0x43, (byte)0xD0,
						(byte)0xF4, (byte)0x70};
				// Written once after the loop ends, just before the finally block closes the
				// stream.
				outputStream.write(dataOut);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				release();
			}
        }

        public void stopEncoding() {
			running = false;
			// The loop sees running only after take returns, so the interrupt is what wakes an
			// encoder waiting on an empty queue.
			interrupt();
        }
    }


}
