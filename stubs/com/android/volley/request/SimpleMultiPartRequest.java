// Stand-in for VolleyPlus (dev.dworks.libs:volleyplus, not served here):
// com.android.volley.request.SimpleMultiPartRequest, a multipart/form-data upload of string fields and
// files whose text reply goes to the listener.
package com.android.volley.request;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SimpleMultiPartRequest extends StringRequest
{
    private final String boundary = "volley-" + UUID.randomUUID();
    private final Map<String, String> stringParams = new LinkedHashMap<String, String>();
    private final Map<String, String> files = new LinkedHashMap<String, String>();

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener)
    {
        super(method, url, listener, errorListener);
    }

    public void addStringParam(String name, String value)
    {
        stringParams.put(name, value);
    }

    /**
     * The file at filePath is read when the request is sent.
     */
    public void addFile(String name, String filePath)
    {
        files.put(name, filePath);
    }

    @Override
    public String getBodyContentType()
    {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * One part per string field, then one per file; a file that cannot be read fails the request.
     */
    @Override
    public byte[] getBody()
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try
        {
            for (Map.Entry<String, String> param : stringParams.entrySet())
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n");
            for (Map.Entry<String, String> file : files.entrySet())
            {
                File source = new File(file.getValue());
                String type = URLConnection.guessContentTypeFromName(source.getName());
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + source.getName() + "\"\r\nContent-Type: "
                        + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
                InputStream in = new FileInputStream(source);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    body.write(buffer, 0, n);
                in.close();
                write(body, "\r\n");
            }
            write(body, "--" + boundary + "--\r\n");
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Multipart body: " + e, e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream body, String text) throws IOException
    {
        body.write(text.getBytes("UTF-8"));
    }
}
