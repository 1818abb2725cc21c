/*
 * A thread that reads a URL's response body into a reused 1 KB buffer and throws the bytes away,
 * counting only how many were read so other threads can poll progress. The volatile fields carry
 * the running byte count and the stop flag between the reading thread and the pollers. setIsFinish
 * ends the read loop at its next check, and the loop sets the flag itself when the stream runs
 * out.
 */
package cn.com.prirarix.wifibox.common;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownFileThread extends Thread
{
	private static final int BUFFER_SIZE=1024;
 private URL url;
	private volatile int downLoadFileSize=0;
	private volatile boolean isFinish=false;
	
	public DownFileThread(URL url)
	{
	 this.url=url;
	}
	
	

	@Override
	public void run()
	{
	 try
  {
  	isFinish=false;
   URLConnection con = url.openConnection();
   byte buf[] = new byte[BUFFER_SIZE];
   con.setAllowUserInteraction(true);
   InputStream is = con.getInputStream();
   try
   {
   while (true)
   {
    int numRead = is.read(buf, 0, BUFFER_SIZE);
    // The stop flag is tested only after a read returns, so a stop request waits for the current
    // blocking read to finish.
    if (numRead == -1||isFinish)
    {
     break;
    }
    downLoadFileSize += numRead;
   }
   
   isFinish=true;
   } finally
   {
    is.close();
   }
  } catch (Exception ex)
  {
   // Exceptions are only printed. In that case isFinish stays false unless setIsFinish was called,
   // so a poller sees the count stop growing without seeing the thread finish.
   ex.printStackTrace();
  }
	}
	
	/**
	 * 获取现在下载到多大的文件
	 */
	public int getDownloadSize()
	{
	 return downLoadFileSize;
	}

 public boolean isFinish(){
  return isFinish;
 }
 
 public void setIsFinish(){
  isFinish=true;
 }
}
