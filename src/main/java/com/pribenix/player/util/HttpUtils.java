/*
 * Fetches HTTP resources and saves downloads to external storage. http_get retries a GET up to
 * three times and returns null when every attempt fails. loadImageFromUrl joins a host prefix with
 * a relative path, checks that the target stays inside external storage, then streams the body to
 * a file at that same relative path. The remaining helpers create directories and files, split
 * paths and extensions, and return fixed storage paths.
 */
package com.pribenix.player.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.httpclient.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP/HTTPS tool
 */
public class HttpUtils {
	
	private static final int RETRY_TIME = 3;

	/**
	 * Make GET request
	 * @param url 
	 * @return HttpResponse
	 */
	public static HttpResponse http_get(String url)
	{
		HttpClient httpclient=null;
		HttpResponse response=null;
		int retry_time = 0;
		// Each failed attempt raises retry_time and, unless it was the third, sleeps one second
		// before retrying; three failures in a row end the loop with response still null.
		do	
		{	
			try
			{	
				// A new client is built on every attempt rather than reused.
				httpclient = new DefaultHttpClient();		
				HttpGet httpget = new HttpGet();	
				URI uri = new URI(url);		
				httpget.setURI(uri);	
				response = httpclient.execute(httpget);
				Log.e("response", response.toString());
				break;	
			}
			catch(HttpException e)
			{	
				retry_time++;
				if (retry_time < RETRY_TIME)
				{	
					try
					{
						Thread.sleep(1000);
					}	
					catch (InterruptedException e1)
					{
						// The caller was cancelled: keep its interrupt and stop retrying.
						Thread.currentThread().interrupt();
						break;
					}	
				}
				else	
				{
					e.printStackTrace();  
				}
			}
			catch (IOException e)
			{
				retry_time++;
				if (retry_time < RETRY_TIME)
				{	
					try
					{
						Thread.sleep(1000);
					}	
					catch (InterruptedException e1)
					{
						// The caller was cancelled: keep its interrupt and stop retrying.
						Thread.currentThread().interrupt();
						break;
					}	
				}
				else	
				{
					e.printStackTrace();  
				}
			}  
			catch (URISyntaxException e)
			{
				retry_time++;
				if (retry_time < RETRY_TIME)
				{	
					try
					{
						Thread.sleep(1000);
					}	
					catch (InterruptedException e1)
					{
						// The caller was cancelled: keep its interrupt and stop retrying.
						Thread.currentThread().interrupt();
						break;
					}	
				}
				else	
				{
					e.printStackTrace();  
				}
			} 
		}while (retry_time < RETRY_TIME);	
		// Null when all attempts failed or the wait was interrupted, so callers must check before
		// use.
		return response;
	}
	
	public static void loadImageFromUrl(String url,String hostpath,Context context) throws Exception  
	{  
		// For url "covers/a.jpg", the file comes from hostpath + "covers/a.jpg" and is saved to
		// "<storage>/covers/a.jpg" inside the directory "<storage>/covers".
		String fileUrl = hostpath+url;
		String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+url;
		String dirPath = getDir(savePath);
		Log.e("localPath", dirPath);
		Log.e("localPath", savePath);
        InputStream i = null;  
        OutputStream o = null;  
        try {  
        	// Runs before any network or disk access; canonical paths resolve "..", so a url such
        	// as "../x" is rejected here.
        	if (!isInsideDir(Environment.getExternalStorageDirectory(), new File(savePath))) {
        		throw new IOException("Invalid file path: " + url);
        	}
        	i = getInputStreamFromUrl(fileUrl);
        	creatSDDir(dirPath);
            o = new FileOutputStream(new File(savePath));  
            byte buffer[] = new byte[4096];  
            int temp=-1;  
            // Copies in 4 KB chunks until read returns -1 (end of stream) or 0.
            while ((temp = i.read(buffer)) > 0) {  
            	o.write(buffer,0,temp);  
            }  
            o.flush();  
            Log.e("loadImageFromUrl", "文件下载完毕");
        } catch (Exception e) {  
            e.printStackTrace();  
            // The caller must not take a missing or partial file for the image.
            throw e;
        } finally {  
        	// Close failures are only logged, so they never replace an exception already being
        	// rethrown.
        	try {  
        		if (i != null)  
        			i.close();  
        		if (o != null)  
        			o.close();  
        	} catch (Exception e) { 
        		e.printStackTrace();  
        	}  
        }   
    }  
	
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The separator is appended so that a sibling such as "/sdcard2" does not match the base
		// "/sdcard"; the base directory itself therefore does not count as inside.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	/**
	 * @param pathName
	 * @description Obtain the parent directory of the given path
	 * @return 
	 */
	public static String getDir(String pathName) {
		// With no "/" in the path, lastIndexOf gives -1 and substring throws.
		int pathInt = pathName.lastIndexOf("/");
		return pathName.substring(0, pathInt);
	}
	
	/** 
     * 在SD卡上创建目录 
     */  
    public static File creatSDDir(String dirName) {  
        File dir = new File(dirName);  
        // The result of mkdirs is ignored; the File is returned whether or not the directories now
        // exist.
        dir.mkdirs();  
        return dir;  
    } 
	
    public static File creatSDFile(String fileName) throws IOException {  
        File file = new File(fileName);  

        // An existing file is returned untouched, not truncated.
        if (!file.exists()) {
			file.createNewFile();
		}
        return file;  
    } 
	public static String getExtensionName(String filename) {  
		if ((filename != null) && (filename.length() > 0)) {  
			// "a.mp3" gives ".mp3", keeping the dot; "a", "a." and empty or null input are
			// returned unchanged.
			int dot = filename.lastIndexOf('.');  
			if ((dot >-1) && (dot < (filename.length() - 1))) {  
				return filename.substring(dot);  
			}  
		}  
		return filename;  
	}  
	public static InputStream getInputStreamFromUrl(String urlStr)  
			throws MalformedURLException, IOException {  
		URL url = new URL(urlStr);  
		// The caller must close the returned stream; the connection is never disconnected here.
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();  
		urlConn.setAllowUserInteraction(true);
		return urlConn.getInputStream();  
	}  
	public static String getRootPath() {
		return "mnt/sdcard/DigLibForm";
	}  
	public static String getTempPath()  {
		return "mnt/sdcard/DigLibForm/Temp/";
	} 
}
