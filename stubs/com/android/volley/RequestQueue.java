// Stand-in for VolleyPlus (dev.dworks.libs:volleyplus, not served here): com.android.volley.RequestQueue.
// One worker thread takes requests by priority, sends them with HttpURLConnection and posts each result
// or error to the main thread. The system property "medfit.backend" (e.g. http://127.0.0.1:8080), when
// set, replaces the scheme, host and port of every URL; path and query are kept.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each added request on one daemon thread in priority order and posts the parsed result or
 * the error to the main looper. Unlike Volley, it has no cache and no pool of network dispatchers,
 * and a timed-out connect or read is the only failure it tries again.
 */
public class RequestQueue
{
    private static final String tag = "Volley";
    private final PriorityBlockingQueue<Request<?>> queue = new PriorityBlockingQueue<Request<?>>();
    private final AtomicInteger sequence = new AtomicInteger();
    private Thread dispatcher;

    /**
     * A second call does nothing, whereas Volley's start stops the running dispatchers and starts
     * new ones.
     */
    public synchronized void start()
    {
        if (dispatcher != null)
            return;
        dispatcher = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    while (true)
                        process(queue.take());
                }
                catch (InterruptedException e)
                {
                    Log.e(tag, "Dispatcher stopped: " + e);
                }
            }
        }, "volley-dispatcher");
        dispatcher.setDaemon(true);
        dispatcher.start();
    }

    public <T> Request<T> add(Request<T> request)
    {
        request.setSequence(sequence.incrementAndGet());
        queue.add(request);
        return request;
    }

    private <T> void process(final Request<T> request)
    {
        VolleyError error;
        while (true)
        {
            try
            {
                NetworkResponse response = perform(request);
                // Every status outside 200 to 299 fails at once here, whereas Volley retries 401
                // and 403 under the retry policy.
                if (response.statusCode >= 200 && response.statusCode < 300)
                {
                    final T result = request.parseNetworkResponse(response).result;
                    deliver(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            request.deliverResponse(result);
                        }
                    });
                    return;
                }
                error = new VolleyError(response);
                break;
            }
            catch (SocketTimeoutException e)
            {
                try
                {
                    request.getRetryPolicy().retry(new VolleyError(e));
                }
                catch (VolleyError last)
                {
                    error = last;
                    break;
                }
            }
            catch (VolleyError e)
            {
                error = e;
                break;
            }
            catch (Exception e)
            {
                error = new VolleyError(e);
                break;
            }
        }
        Log.e(tag, request.getUrl() + ": " + error);
        final VolleyError failure = error;
        deliver(new Runnable()
        {
            @Override
            public void run()
            {
                request.deliverError(failure);
            }
        });
    }

    private static void deliver(Runnable delivery)
    {
        new Handler(Looper.getMainLooper()).post(delivery);
    }

    private static NetworkResponse perform(Request<?> request) throws IOException, VolleyError
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(target(request.getUrl())).openConnection();
        try
        {
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            boolean post = request.getMethod() == Request.Method.POST;
            connection.setRequestMethod(post ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            byte[] body = post ? request.getBody() : null;
            if (body != null)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null)
            {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    data.write(buffer, 0, n);
                in.close();
            }
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
                if (header.getKey() != null && !header.getValue().isEmpty())
                    headers.put(header.getKey(), header.getValue().get(0));
            return new NetworkResponse(status, data.toByteArray(), headers);
        }
        finally
        {
            connection.disconnect();
        }
    }

    /**
     * The URL as written, or, when "medfit.backend" is set, its path and query on that backend.
     */
    private static String target(String url)
    {
        String backend = System.getProperty("medfit.backend");
        int hostStart = url.indexOf("://");
        if (backend == null || backend.isEmpty() || hostStart < 0)
            return url;
        int hostEnd = hostStart + 3;
        while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0)
            hostEnd++;
        if (backend.endsWith("/"))
            backend = backend.substring(0, backend.length() - 1);
        return backend + url.substring(hostEnd);
    }
}
