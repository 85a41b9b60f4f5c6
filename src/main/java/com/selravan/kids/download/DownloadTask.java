/*
 * Downloads one URL into a file on a background thread, resuming from a byte offset and reporting
 * state and progress changes to observers. start sets the state to running and spawns a thread
 * that runs run(). pause only changes the state, which the copy loop checks before each read. run
 * decides whether to resume, restart or skip the file, opens a GET connection with an optional
 * Range header, works out the total length, and then appends the body to the file.
 */
package com.selravan.kids.download;

import android.util.Log;

import com.selravan.kids.util.FileNameUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Observable;

public class DownloadTask extends Observable implements Runnable {
    
    private long totalLength;
    private long offset;
    private DownloadRequest info;
    // -1 initial, 0 running, 1 paused, 2 finished, 4 failed
    private int state;
    private DownloadManager manager;

    public DownloadTask(DownloadManager download,DownloadRequest info) {
    	this.manager = download;
    	// Resumes from the request's breakpoint. totalLength stays 0 until run() or setTotalLength
    	// sets it.
    	this.offset = info.breakpoint;
    	this.totalLength = 0;
    	this.state = -1;
    	this.info = info;
    	notifyStateChanged();
    }

    private void setFailed() {
        state = 4;
        notifyStateChanged();
    }

    private void startThread() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        OutputStream writer = null;
        InputStream is = null;
        if(info.listener != null) {
            info.listener.onDownBefore();
        }
        try {
            // A saved offset only holds if the partial file still exists. Otherwise the download
            // restarts from byte 0.
            if (offset != 0) {
                if (!FileNameUtils.exists(info.filePath)) {
                    offset = 0;
                }
            } else if (FileNameUtils.exists(info.filePath)) {
            	// The download is treated as already finished only when a length is known and the
            	// file has exactly that size. Any other file without an offset is deleted so that
            	// the append below starts from an empty file.
            	if(totalLength > 0 && totalLength == FileNameUtils.getFileSize(info.filePath)) {
            		offset = totalLength;
            		state = 2;
                    notifyStateChanged();
                    return;
            	}
                FileNameUtils.deleteFile(info.filePath);
            }
            
            connection = openConnection();
            // openConnection sets state 4 and returns null when setup throws, so this check stops
            // before the null connection is used.
            if (state >= 4) {
                return;
            }
            // Any non-2xx status fails the task, for example 404 or 416. Both 200 and 206 pass.
            if (connection.getResponseCode() / 100 != 2) {
                setFailed();
                return;
            }
            
            // Without a Content-Range header the server is sending the whole body from byte 0. The
            // partial file is removed and the offset reset so the full body is not appended after
            // an old prefix.
            String contentRange = connection.getHeaderField("Content-Range");
            if (contentRange == null || !contentRange.contains("/")) {
                offset = 0;
                if (FileNameUtils.exists(info.filePath)) {
                    FileNameUtils.deleteFile(info.filePath);
                }
            }
            
            // Content-Length counts only the bytes still to come, so the total is offset plus that
            // length. For example, offset 1000 and length 4000 give 5000. A length of 0 or less is
            // stored as-is and triggers the fallback below.
            setTotalLength(connection.getContentLength() > 0 ? offset + connection.getContentLength() : connection.getContentLength());
            if(totalLength <= 0) {
            	//重新获取容量大小
            	int tempLength = connection.getContentLength();
            	if(tempLength < 1) {
            		if (contentRange != null && contentRange.contains("/")) {
            			// Content-Range has the form "bytes start-end/total", so the text after
            			// the last slash is the full size. A non-numeric total such as "*" throws,
            			// and the catch marks the task failed.
            			tempLength = Integer.parseInt(contentRange.substring(contentRange.lastIndexOf("/") + 1));
            		}
            	}
            	if(tempLength < 1) {
            		setFailed();
            		return;
            	}
            	setTotalLength(tempLength);
            }
            
            // Append mode, so resumed bytes follow the existing partial file.
            writer = new FileOutputStream(info.filePath, true);
            is = connection.getInputStream();
            
            int len;
			byte[] buffer = new byte[8092];
            // The state check comes before each read, so after pause() the loop stops after at
            // most one more chunk. offset keeps the count of bytes written for a later resume.
            while (state == 0 && (len = is.read(buffer)) != -1) {
                writer.write(buffer, 0, len);
                offset += len;
                notifyStateChanged();
                // The 200 ms pause after each chunk of at most 8092 bytes caps the rate near 40 KB
                // per second.
                Thread.sleep(200L);
                if(offset == getTotalLength()) {
                	state = 2;
                }
            }
            // End of stream while still running also counts as finished, with offset reset to 0. A
            // pause leaves state 1 and the offset unchanged.
            if (state == 0) {
                offset = 0;
                state = 2;
            	}
            notifyStateChanged();
        } catch (Exception ioe) {
            // Any exception, including an InterruptedException from the sleep, ends in state 4.
            setFailed();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ioe) {}
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ioe) {}
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @SuppressWarnings("resource")
	private HttpURLConnection openConnection() {
        HttpURLConnection httpurlconnection = null;
        OutputStream output = null;
		try {
			Proxy proxy;
			if(manager.isWapNetwork()){
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
				httpurlconnection = (HttpURLConnection) new URL(info.url).openConnection(proxy);
			}else{
				httpurlconnection = (HttpURLConnection) new URL(info.url).openConnection();
			}
			httpurlconnection.setDoOutput(false);
			httpurlconnection.setRequestMethod("GET");
			httpurlconnection.setConnectTimeout(30000);
			httpurlconnection.setReadTimeout(30000);
			// Requests only the bytes from offset onward. For example, "bytes=1000-" resumes after
			// the first 1000 bytes.
			if (offset != 0) {
				httpurlconnection.setRequestProperty("RANGE","bytes=" + offset + "-");
			}
		} catch (Exception e) {
			Log.w("", e);
			setFailed();
		} finally {
			if(output != null){
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
        return httpurlconnection;
    }

    private void notifyStateChanged() {
        setChanged();
        notifyObservers();
    }

    public String getUrl() {
        return info.url;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getOffset() {
        return offset;
    }

    public String getSaveDir() {
        return info.saveDir;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public float getProgress() {
        // Gives a percentage of totalLength. While totalLength is 0, float division yields NaN or
        // infinity instead of throwing.
        return (float) offset / (float) totalLength * 100;
    }

    public int getState() {
        return state;
    }

    public void start() {
        // The state is set before the thread starts so that the loop condition in run() sees 0.
        state = 0;
        notifyStateChanged();
        startThread();
    }

    public void pause() {
        state = 1;
        notifyStateChanged();
    }
}
