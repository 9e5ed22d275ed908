package app.core;

/**
 * Set by ErrorFlagOutputStream once a write, flush or close of its stream has failed.
 */
public final class WriteStatus
{
  public boolean writeFailed;
}
