/*
 * Writes a multipart HTTP entity through CountingOutputStream, a filter stream that keeps a
 * running total of the bytes passed through it. Each call to writeTo wraps the target stream in a
 * new counter that starts at zero and holds this entity's listener.
 */
package com.alibaba.almpush;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public final class MyMultipartEntity extends MultipartEntity
{
  private ProgressListener listener;

  @Override
  public final void writeTo(OutputStream outstream)
    throws IOException
  {
    // The counter is made per call, so every write of the entity counts from zero.
    super.writeTo(new CountingOutputStream(outstream, this.listener));
  }

  /**
   * Declares no methods.
   */
  public static abstract interface ProgressListener
  {
  }

  public static final class CountingOutputStream extends FilterOutputStream
  {
    private final MyMultipartEntity.ProgressListener listener;
    private long bytesWritten;

    public CountingOutputStream(OutputStream out, MyMultipartEntity.ProgressListener listener)
    {
      super(out);
      this.listener = listener;
      this.bytesWritten = 0L;
    }

    @Override
    public final void write(byte[] buffer, int offset, int length)
      throws IOException
    {
      // Writes straight to the wrapped stream. FilterOutputStream's own array write sends each
      // byte through write(int), which would count it a second time.
      this.out.write(buffer, offset, length);
      // Adds length, not the buffer size: write(buf, 10, 4) adds 4.
      this.bytesWritten += length;
      if (listener != null) {
    	  // progress is counted but not reported to the listener
    	  MyMultipartEntity.ProgressListener progressListener = this.listener;
    	  long transferred = this.bytesWritten;
      }
      
    }

    @Override
    public final void write(int oneByte)
      throws IOException
    {
      this.out.write(oneByte);
      // A single byte adds exactly 1 to the total.
      this.bytesWritten += 1L;
      
      MyMultipartEntity.ProgressListener progressListener = this.listener;
      long transferred = this.bytesWritten;
      
    }
  }
}
