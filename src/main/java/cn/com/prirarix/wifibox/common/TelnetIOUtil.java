/*
 * Bridges a Telnet session's remote streams to local ones with two threads: one copies local input
 * to the remote side byte by byte, and the other copies remote output to the local side. The
 * calling thread blocks until the remote-to-local copy ends and then interrupts the other thread,
 * which is a daemon so it cannot keep the process alive while blocked in a read.
 */
package cn.com.prirarix.wifibox.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.io.Util;

public class TelnetIOUtil {
    /**
     * 开启两个线程来处理Telnet终端的输入输出流。
     */
    public static final void readWrite(final InputStream remoteInput ,
                                       final OutputStream remoteOutput , final InputStream localInput,
                                       final OutputStream localOutput) {
        //管道线程
        Thread reader, writer;
        //处理输入流
        writer = new Thread() {
            public void run() {
                int ch;
                try {
                    // Flushing after each byte pushes it out as soon as it is read.
                    while (!interrupted() && (ch = localInput.read()) != -1) {
                        remoteOutput.write(ch);
                        remoteOutput.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        //处理输出流
        reader = new Thread() {
            public void run() {
                try {
                    // Blocks until the remote stream ends. A copy error ends the session the
                    // same way.
                    Util.copyStream(remoteInput , localOutput);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        reader.setPriority(Thread.currentThread().getPriority() + 1);

        reader.start();
        writer.setDaemon(true);
        writer.start();
        try {
            reader.join();
            writer.interrupt();
        } catch (InterruptedException e) {
        }
    }
}
