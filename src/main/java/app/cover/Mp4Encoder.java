/*
 * Encodes WebView snapshots into an H.264 MP4 file, using a MediaCodec fed through an input
 * Surface and a MediaMuxer that writes its output. Calls must run start(), then drawFrame() once
 * per frame, then finish(); releaseAll() tears everything down after a failure. drawFrame paints
 * the view onto the Surface and pulls whatever output is ready through drainCodec. drainCodec
 * starts the muxer once the codec reports its output format and stamps each sample from a running
 * frame count. finish() signals end of input, drains until end of stream, and checks that every
 * submitted frame was written before stopping and releasing.
 */
package app.cover;

import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;
import android.webkit.WebView;

import kotlin.ResultKt;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class Mp4Encoder {
   public MediaCodec codec;
   public final int width;
   public Surface inputSurface;
   public MediaMuxer muxer;
   public final int height;
   /**
    * Track index returned by muxer.addTrack; stays -1 until the codec reports its output format.
    */
   public int videoTrack;
   public boolean muxerStarted;
   public final File outputFile;
   public final int frameRate;
   /**
    * Frames drawn onto the Surface; finish() compares this with framesWritten.
    */
   public long framesSubmitted;
   /**
    * Encoded samples written so far, which is also the frame index behind each sample's timestamp.
    */
   public long framesWritten;
   public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

   public Mp4Encoder(File outputFile, int width, int height, int frameRate) {
      this.outputFile = outputFile;
      this.width = width;
      this.height = height;
      this.frameRate = frameRate;
      this.videoTrack = -1;
   }

   public final void drainCodec(boolean endOfStream) {
      // Only the final drain waits for the end of stream, and at most 15 seconds
      long deadline = endOfStream ? System.nanoTime() + 15000000000L : Long.MAX_VALUE;
      while (true) {
         MediaCodec.BufferInfo info = this.bufferInfo;
         // Waits at most 10 ms (10000 µs) for an output buffer before reporting try-again.
         int index = this.codec.dequeueOutputBuffer(info, 10000L);
         // Mid-stream drains return as soon as the codec has nothing ready, so drawing the next
         // frame does not wait on output.
         if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (!endOfStream) {
               return;
            }

            if (System.nanoTime() >= deadline) {
               throw new IllegalStateException("等待视频编码器结束超时");
            }
            continue;
         }

         // The muxer can only be started once the codec's output format is known, so the track is
         // added and the muxer started on this event.
         if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            this.videoTrack = this.muxer.addTrack(this.codec.getOutputFormat());
            this.muxer.start();
            this.muxerStarted = true;
            continue;
         }

         if (index < 0) {
            continue;
         }

         ByteBuffer outputBuffer = this.codec.getOutputBuffer(index);
         if (outputBuffer == null) {
            return;
         }

         // Codec config data is not written as a sample
         if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            info.size = 0;
         }

         if (info.size > 0) {
            if (!this.muxerStarted) {
               throw new IllegalStateException("MP4 muxer 尚未启动");
            }

            ((Buffer) outputBuffer).position(info.offset);
            ((Buffer) outputBuffer).limit(info.offset + info.size);
            // Timestamps come from the written-frame count, not from the codec: at 30 fps the
            // sample with index 45 gets 45 * 1000000 / 30 = 1500000 µs.
            long frameIndex = this.framesWritten;
            if (frameIndex < 0L) {
               throw new IllegalArgumentException("frameIndex must be non-negative");
            }

            int fps = this.frameRate;
            if (fps <= 0) {
               throw new IllegalArgumentException("fps must be positive");
            }

            info.presentationTimeUs = frameIndex * 1000000L / fps;
            this.muxer.writeSampleData(this.videoTrack, outputBuffer, info);
            ++this.framesWritten;
         }

         // The buffer goes back to the codec even when nothing was written, as for config data.
         this.codec.releaseOutputBuffer(index, false);
         if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            return;
         }
      }
   }

   /**
    * Needs the input surface from start(); the view's width and height divide the scale, so it
    * must already be laid out.
    */
   public final void drawFrame(WebView view) {
      Canvas canvas = this.inputSurface.lockCanvas(null);

      try {
         // Opaque white, so transparent page areas do not encode as black.
         canvas.drawColor(Color.WHITE);
         // Stretches the view to the encoder size; for example, a 360x640 view drawn into a
         // 720x1280 frame is scaled 2x in both directions.
         canvas.scale((float) this.width / view.getWidth(), (float) this.height / view.getHeight());
         view.draw(canvas);
      } finally {
         this.inputSurface.unlockCanvasAndPost(canvas);
      }

      ++this.framesSubmitted;
      this.drainCodec(false);
   }

   /**
    * Call after the last drawFrame; the final drain waits for the end-of-stream flag before the
    * frame counts are compared.
    */
   public final void finish() {
      this.codec.signalEndOfInputStream();
      this.drainCodec(true);
      // A count mismatch throws before anything is released, so cleanup then falls to
      // releaseAll().
      if (this.framesWritten != this.framesSubmitted) {
         throw new IllegalStateException("编码帧数不完整：submitted=" + this.framesSubmitted + " written=" + this.framesWritten);
      }

      this.codec.stop();
      this.codec.release();
      this.inputSurface.release();
      if (this.muxerStarted) {
         this.muxer.stop();
      }

      this.muxer.release();
   }

   /**
    * Each step is tried on its own so that one failure does not skip the rest; every failure is
    * swallowed.
    */
   public final void releaseAll() {
      try {
         this.codec.stop();
      } catch (Throwable e) {
         ResultKt.createFailure(e);
      }

      try {
         this.codec.release();
      } catch (Throwable e) {
         ResultKt.createFailure(e);
      }

      try {
         this.inputSurface.release();
      } catch (Throwable e) {
         ResultKt.createFailure(e);
      }

      try {
         if (this.muxerStarted) {
            this.muxer.stop();
         }
      } catch (Throwable e) {
         ResultKt.createFailure(e);
      }

      try {
         this.muxer.release();
      } catch (Throwable e) {
         ResultKt.createFailure(e);
      }
   }

   /**
    * The input surface is created after configure and before start, which MediaCodec requires for
    * Surface input.
    */
   public final void start() {
      try {
         MediaFormat format = MediaFormat.createVideoFormat("video/avc", this.width, this.height);
         // Input frames come from a Surface
         format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
         // The bitrate is three bits per pixel, clamped to 1.2–6 Mbps: 1280x720 gives 2764800,
         // 640x360 rises to 1200000, and 1920x1080 falls to 6000000.
         format.setInteger("bitrate", Math.min(Math.max(this.width * this.height * 3, 1200000), 6000000));
         format.setInteger("frame-rate", this.frameRate);
         // Requests a key frame every second.
         format.setInteger("i-frame-interval", 1);
         MediaCodec encoder = MediaCodec.createEncoderByType("video/avc");
         this.codec = encoder;
         encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
         this.inputSurface = this.codec.createInputSurface();
         this.muxer = new MediaMuxer(this.outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
         this.codec.start();
      } catch (Throwable e) {
         // Checked exceptions, such as an IOException from the codec or muxer constructors, escape
         // without being wrapped.
         throw rethrow(e);
      }
   }

   // Rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
