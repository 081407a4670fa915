package com.eh.android.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class IOHelper {
    
    /**
     * Used for both stream buffers and the copy chunk size.
     */
    public static final int BUFFER_SIZE = 8192;

    
    /**
     * Close streams/connections etc. And does NOT throw any exception  
     * @param closeables
     */
    public static void closeQuaitly(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable c : closeables) {
                try{
                    if (c != null) {
                     c.close();
                   }
                } catch(Exception e) {
                    //nothing to do
                }
            }
        }
    }

    /**
     * Copy binary data from one stream to another.
     * 
     * @param from - InputStream.
     * @param to - OutputStream. 
     * @throws IOException - if thrown 
     */
    public static void copyData(InputStream from, OutputStream to) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(from, BUFFER_SIZE);
        OutputStream bos = to instanceof BufferedOutputStream ? to : new BufferedOutputStream(to, BUFFER_SIZE);
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            int count;
            while ((count = from.read(buffer)) != -1) {
                to.write(buffer, 0, count);
            }
        } finally {
            // The output is flushed but left open for the caller, while closing bis also closes
            // the input stream.
            if (bos != null) {
                bos.flush();
            }
            IOHelper.closeQuaitly(bis);
        }
    }

    /**
     * Reads and returns list of strings line by line from the InputStream. 
     * 
     * @param is - InputStream containing the string data per line.
     * @return List of strings read line by line from the InputStream.
     * @throws IOException if thrown
     */
    public static List<String> inputStreamAsStringsList(InputStream is) throws IOException {
        // Lines are decoded with the platform default charset; only zero-length lines are dropped,
        // so whitespace-only lines are kept. Closing the reader closes the input stream.
        List<String> sql = new ArrayList<String>();
        BufferedReader br = null;
        
        String sCurrentLine;
        try {
             br = new BufferedReader(new InputStreamReader(is));
            
             while ((sCurrentLine = br.readLine()) != null) {
                 if (!sCurrentLine.isEmpty()) {
                     sql.add(sCurrentLine);
                 }
        
            } 
         } finally {
            IOHelper.closeQuaitly(br);
         }
       
        return sql;
    }
}
