/*
 * Builds a multipart/form-data POST body in memory and sends it with HttpURLConnection. Each
 * addFormField or addFilePart call appends one part that opens with the boundary line. finish
 * appends the closing boundary, sets the headers gathered by addHeader, streams the buffered body
 * and returns the reply text line by line. Parts go out in the order they were added, and any
 * reply status other than 200 ends in an IOException.
 */
package com.torbedex.base;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts form fields and files as multipart/form-data. The body is built first, so headers may be
 * added at any time before finish().
 */
public class MultipartUploader {

    private static final String LINE_END = "\r\n";
    /**
     * The boundary separates the parts, and it is also sent in the Content-Type header so the
     * server can split the body.
     */
    private final String boundary = "----" + System.currentTimeMillis();
    private final String requestUrl;
    private final String charset;
    /**
     * LinkedHashMap keeps headers in the order they were added; adding the same name again
     * replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * The whole body, file bytes included, is held in memory until finish.
     */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartUploader(String requestUrl, String charset, Context context) {
        this.requestUrl = requestUrl;
        this.charset = charset;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END
                + "Content-Type: text/plain; charset=" + charset + LINE_END + LINE_END
                + value + LINE_END);
    }

    public void addFilePart(String fieldName, File file) throws IOException {
        write("--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                + "Content-Type: application/octet-stream" + LINE_END + LINE_END);
        // Copies the file in 4096-byte chunks straight into the body. The chunks go after the part
        // header and before the line end that closes the part.
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        in.close();
        write(LINE_END);
    }

    /**
     * Sends the request and returns the reply's lines.
     */
    public List<String> finish() throws IOException {
        // The closing delimiter is "--" plus the boundary plus a trailing "--", which marks the
        // last part.
        write("--" + boundary + "--" + LINE_END);
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // This is set before the custom headers, so a Content-Type given through addHeader
        // replaces it.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        OutputStream out = connection.getOutputStream();
        body.writeTo(out);
        out.close();
        // getResponseCode waits for the reply. Any status but 200, other 2xx codes included,
        // throws before the body is read.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server returned status " + status);
        }
        List<String> lines = new ArrayList<>();
        // The reply is decoded with the same charset the body was encoded with.
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        reader.close();
        connection.disconnect();
        return lines;
    }

    private void write(String text) throws IOException {
        body.write(text.getBytes(charset));
    }
}
