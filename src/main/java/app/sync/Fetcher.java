/*
 * Executes one OraRequest and returns its OraResponse directly, reporting client, server and I/O
 * failures through separate checked exceptions.
 */
package app.sync;

import exceptions.HttpClientException;
import exceptions.HttpServerException;
import http.OraRequest;
import http.OraResponse;

import java.io.IOException;

public interface Fetcher {

    OraResponse execute(
            OraRequest request)
            throws HttpClientException, HttpServerException, IOException;
}
