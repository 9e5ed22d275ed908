/*
 * Wraps a file stream so that write, flush and close never throw: any IOException instead sets
 * writeFailed on the shared WriteStatus, so callers check that one flag after their writes.
 * Nothing here ever clears the flag.
 */
package app.core;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

public final class ErrorFlagOutputStream extends FilterOutputStream
{
  public final WriteStatus status;

  public ErrorFlagOutputStream(WriteStatus status, FileOutputStream out)
  {
    super(out);

    this.status = status;
  }

  @Override
  public final void write(int b)
  {
    try
    {
      out.write(b);
    }
    catch (IOException e)
    {
      status.writeFailed = true;
    }
  }

  @Override
  public final void close()
  {
    try
    {
      out.close();
    }
    catch (IOException e)
    {
      status.writeFailed = true;
    }
  }

  @Override
  public final void flush()
  {
    try
    {
      out.flush();
    }
    catch (IOException e)
    {
      status.writeFailed = true;
    }
  }

  /**
   * Forwards the whole range in one call, rather than FilterOutputStream's default of one
   * write(int) per byte.
   */
  @Override
  public final void write(byte[] b, int off, int len)
  {
    try
    {
      out.write(b, off, len);
    }
    catch (IOException e)
    {
      status.writeFailed = true;
    }
  }
}
