package analytics3;

import android.text.TextUtils;

import exceptions.HttpClientException;
import exceptions.HttpServerException;
import http.OraRequest;
import http.OraResponse;
import app.sync.Fetcher;
import app.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Runs requests over HttpURLConnection. GET errors come back as responses, while POST errors are
 * thrown by status range.
 */
class HttpRequestHandler implements Fetcher {
	private final String LOG_TAG = "ORAHttpHandler";

	/**
	 * Sets the headers on a connection request.
	 * @param conn The HTTP(S) connection to apply headers to.
	 * @param headers Header parameters and their values to insert.
	 */
	private void applyHeaders(final HttpURLConnection conn,
                               final Map<String, String> headers) {
		if (headers == null || headers.size() == 0) {
			return;
		}
		Iterator<Map.Entry<String, String>> entries = headers.entrySet()
				.iterator();
		while (entries.hasNext()) {
			Map.Entry<String, String> header = entries.next();
			// A repeated key replaces the earlier value rather than adding a second header.
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
	}

    /**
     * Closes an input stream without throwing an exception.
     * @param is The input stream to close.
     */
    private void closeQuietly(final InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				AppLog.error(LOG_TAG, "Error while closing input streams: ", e);
			}
		}
	}

    /**
     * Executes an HTTP GET and returns the server response.
     * @param urlStr The HTTP URL of the endpoint to request.
     * @param headers Headers to apply to the connection.
     * @return An ORAResponse containing response data from the server.
     * @throws HttpClientException Thrown on an unexpected error.
     * @throws HttpServerException Thrown if reading from the connection fails.
     */
	private OraResponse doGet(final String urlStr,
                               final Map<String, String> headers)
			throws HttpClientException, HttpServerException {
		AppLog.debug(LOG_TAG, "Starting GET to: " + urlStr);
		HttpURLConnection conn = null;
		InputStream is = null;

		try {
			// open the connection
			URL url = new URL(urlStr);
			conn = openConnection(url, headers, "GET");
			int responseCode = conn.getResponseCode();
			final String respMsg = conn.getResponseMessage();

			// Only 301, 302 and 303 are followed. An empty Location falls through and returns the
			// redirect response itself.
			if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
					|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
				final String newUrl = conn.getHeaderField("Location");
				if (!TextUtils.isEmpty(newUrl)) {
					AppLog.debug(
							LOG_TAG,
							"Response code is " + responseCode
									+ ", Redirecting to " + newUrl);
					// Each hop opens a new connection with the same headers. The finally block
					// still closes this one after the recursive call returns.
					return doGet(newUrl, headers);
				}
			}

			AppLog.info(LOG_TAG, "Response code: " + responseCode);
			AppLog.info(LOG_TAG, "Response message: " + respMsg);

			is = getResponseStream(conn);
			String responseBody = is == null ? null : readStream(is);
			logResponseBody(responseBody);

			return new OraResponse(responseCode, respMsg, responseBody);
		} catch (IOException e) {
			AppLog.error(LOG_TAG, "Error getting data from: " + urlStr, e);
			// I/O failures map to the server exception, and every other failure maps to the client
			// exception.
			throw new HttpServerException(e);
		} catch (Exception e) {
			AppLog.error(LOG_TAG, "unknown exception", e);
			throw new HttpClientException(e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				AppLog.error(LOG_TAG,
						"Error while closing input stream: ", e);
			}
        }
	}

    /**
     * Creates and configures an http connection.
     * @param url The URL to use for the request.
     * @param headers Headers to apply to the connection.
     * @param method Type of connection to use (POST or GET)
     * @return An HTTPURLConnection object containing the connection parameters.
     * @throws IOException Thrown if there's an error opening the connection.
     */
    private HttpURLConnection openConnection(final URL url,
                                              final Map<String, String> headers,
                                              final String method)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url
                .openConnection();
        // Timeouts are read from settings on each call, so a change applies to the next request.
        conn.setConnectTimeout(ConfigSetting.HTTP_CONNECT_TIMEOUT_MILLIS.getCount());
        conn.setReadTimeout(ConfigSetting.HTTP_READ_TIMEOUT_MILLIS.getCount());
        conn.setDoInput(true);
        conn.setUseCaches(false);
        applyHeaders(conn, headers);
        // Must be set before the connection opens. Output is enabled only for POST so
        // getOutputStream can be called.
        conn.setRequestMethod(method);
        if (method.equals("POST")) {
            conn.setDoOutput(true);
        }

        return conn;
    }

    /**
     * Gets the input stream of the connection.
     * @param conn An HTTPURLConnection to pull the input stream from.
     * @return An InputStream object representing the response from the server.
     */
    private InputStream getResponseStream(final HttpURLConnection conn) {
        InputStream is = null;

        // getInputStream throws for error statuses, so the error stream is used instead; that may
        // be null when there is no body.
        try {
            is = conn.getInputStream();
        } catch (IOException e) {
            AppLog.error(LOG_TAG, "Error while getting input stream: ", e);
            is = conn.getErrorStream();
        }

        return is;
    }

	/**
	 * Reads the response from the server, throwing on client or server error codes.
	 * @param conn An HTTP(S) connection.
	 * @return ORAResponse object containing server response data.
	 */
	private OraResponse readResponse(final HttpURLConnection conn)
			throws HttpClientException, HttpServerException {
		int responseCode = 0;
		InputStream is = null;
		String responseBody = null;
		String err;

        try {
            responseCode = conn.getResponseCode();
            AppLog.info(LOG_TAG, "Response code: " + responseCode);

            // Statuses outside 2xx and outside 400–599 throw nothing and return a response with a
            // null body.
            if (!(200 <= responseCode && 299 >= responseCode)) {
                // the error stream is null when there is no error body
                if (conn.getErrorStream() == null) {
                    // Placeholder used only for logging.
                    err = "<none>";
                } else {
                    is = conn.getErrorStream();
                    err = readStream(is);
                }

                logResponseBody(err);

                // 4xx: the event is dropped, 5xx: reported as a server error
                if (400 <= responseCode && 499 >= responseCode) {
                    String errMsg = "http post responseCode: " + responseCode;
                    HttpClientException e = new HttpClientException(errMsg);
                    AppLog.error(LOG_TAG, "Client Error: ", e);
                    AppLog.error(LOG_TAG, "Event send data exception. Event dropped: ", e);
                    throw e;
                } else if (500 <= responseCode && 599 >= responseCode) {
                    String errMsg = "http post responseCode: " + responseCode;
                    HttpServerException e = new HttpServerException(errMsg);
                    AppLog.error(LOG_TAG, "Server Error: ", e);
                    throw e;
                }
            } else {
                is = conn.getInputStream();

                responseBody = readStream(is);
                logResponseBody(responseBody);
            }

            // the body serves as both message and body; it is null for non-2xx responses
            return new OraResponse(responseCode, responseBody,
                    responseBody);
        } catch (IOException e) {
            // If getResponseCode itself failed, responseCode is still 0 and a server exception is
            // thrown. A failure while reading a 2xx body becomes a client exception.
            if (200 <= responseCode && 299 >= responseCode) {
                AppLog.error(LOG_TAG, "Error with data " + e.getMessage());
                throw new HttpClientException(e);
            } else {
                AppLog.error(LOG_TAG,
                        "Error posting data to " + e.getMessage());
                throw new HttpServerException(e);
            }
        } finally {
			closeQuietly(is);
		}
	}

    /**
     * Used when gzipping data is necessary.
     * @param requestBody The request body to compress.
     * @return A byte array representing the compressed buffer.
     */
    private byte[] gzipCompress(final String requestBody) {
        // Encoded as UTF-8 before compression, so the server must decompress and then decode as
        // UTF-8.
        Charset charset = Charset.forName("UTF-8");
        byte[] postData = requestBody.getBytes(charset);

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        GZIPOutputStream gzipStream = null;
        try {
            gzipStream = new GZIPOutputStream(buffer);
            gzipStream.write(postData);
        } catch (IOException e) {
            AppLog.error(LOG_TAG, "IOException while compress bytes array: ", e);
        }

        // Closing finishes the gzip stream and writes its trailer, so the buffer is read only
        // after this.
        if (gzipStream != null) {
            try {
                gzipStream.close();
            } catch (IOException e) {
                AppLog.error(LOG_TAG, "IOException while close gzip output stream: ", e);
            }
        }

        // After a write failure, this returns whatever was buffered, which may be incomplete.
        return buffer.toByteArray();
    }

    /**
     * Logs a response body to the logcat output.
     * @param responseBody The response body to log.
     */
    private void logResponseBody(final String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            AppLog.info(LOG_TAG, "Response body is empty");
        } else {
            AppLog.info(LOG_TAG, "Response body: " + responseBody);
        }
    }

    /**
     * Executes an HTTP Post and returns the server response.
     * @param urlStr The HTTP URL of the endpoint to request.
     * @param headers Headers to apply to the connection.
     * @param requestBody Payload/content to post to the server.
     * @param needGzipCompression Specifies if GZIP compression should be used.
     * @return An ORAResponse containing response data from the server.
     * @throws HttpClientException Thrown if the connection returns a client error.
     * @throws HttpServerException Thrown if the connection returns a server error.
     */
    private OraResponse doPost(final String urlStr, final Map<String, String> headers,
                                final String requestBody, final boolean needGzipCompression)
            throws HttpClientException, HttpServerException, IOException {
        AppLog.info(LOG_TAG, "Starting POST to: " + urlStr);
        HttpURLConnection conn = null;
        OutputStream os = null;
        // A null body posts zero bytes.
        byte[] postData = new byte[0];

        if (requestBody != null) {
            if (needGzipCompression) {
                postData = gzipCompress(requestBody);
            } else {
                Charset charset = Charset.forName("UTF-8");
                postData = requestBody.getBytes(charset);
            }
        }

        // Records the uncompressed body before the connection is opened, so it is recorded even if
        // sending fails.
        EventNotifier.getInstance().notifyEvent(EventNotifier.EventType.HTTP_POST, requestBody);

        try {
            // open the connection
            URL url = new URL(urlStr);
            conn = openConnection(url, headers, "POST");
            // The declared length must match the bytes written exactly; with gzip that is the
            // compressed length.
            conn.setFixedLengthStreamingMode(postData.length);
            os = conn.getOutputStream();
            os.write(postData);
            os.flush();

            return readResponse(conn);
        } catch (IOException e) {
            // I/O errors are rethrown unchanged. A client exception raised by readResponse is
            // wrapped again as a client exception.
            throw e;
        } catch (HttpServerException e) {
            throw new HttpServerException(e);
        } catch (Exception e) {
            throw new HttpClientException(e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                AppLog.error(LOG_TAG, "Error while closing output streams: ", e);
            }
        }
    }

	/**
	 * Reads an input stream and returns the buffer as a string.
	 * @param is The input stream to read.
	 * @return The buffer as a string if successful.
	 * @throws IOException Thrown if writing to a stream fails.
	 */
	private String readStream(final InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];

		while (true) {
			// The loop ends only at end of stream; a read of 0 bytes just repeats.
			int chunk = is.read(buf, 0, buf.length);
			if (-1 == chunk) {
				break;
			}
			baos.write(buf, 0, chunk);
		}

		baos.flush();
		byte[] bufferBytes = baos.toByteArray();
		baos.close();
		// Always decoded as UTF-8, whatever charset the response declares.
		String body = new String(bufferBytes, Charset.forName("UTF-8"));

		return body;
	}

	/**
	 * Executes an ORARequest object and returns the server response.
	 * @param request An ORARequest object.
	 * @return An ORAResponse object.
	 * @throws HttpClientException Thrown if the connection returns a client error.
	 * @throws HttpServerException Thrown if the connection returns a server error.
     * @throws IOException Thrown if writing to a stream fails.
	 */
    @Override
    public OraResponse execute(OraRequest request) throws HttpClientException, HttpServerException, IOException {
        // request type 1 is a GET, anything else is posted
        if (request.getRequestType() == 1) {
            return doGet(request.getUrl(), request.getHeaders());
        }

        // The compress flag is used only here; GET never sends a body.
        return doPost(request.getUrl(), request.getHeaders(),
                request.getPayload(), request.isCompress());
    }
}
