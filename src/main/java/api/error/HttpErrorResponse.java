/*
 * Builds an error response from a ServerResponse. Status code, status message and headers are
 * copied into a builder. For a failed response whose content type matches JSON UTF-8, it reads the
 * "error" member into an ErrorBody and uses its pretty form as details; otherwise the whole body
 * text is the detail. Details are appended to the message and stored as content. IOExceptions are
 * printed and swallowed, so parse always returns an object whose error may be null.
 */
package api.error;

import c7.CreateEditShotFragment;
import c7.ServerResponse;
import c7.VideoSource;

import f7.AppConfig;
import f7.CodecCreator;
import f7.RetryCallback;

import app.util2.ArgChecks;
import app.util2.StringChecks;
import app.util2.StringConstants;

import java.io.IOException;

public class HttpErrorResponse
    extends CreateEditShotFragment {
  /**
   * Marked transient, so it is left out of Java serialization; null when no error body was parsed.
   */
  private final transient ErrorBody error;

  public HttpErrorResponse(CreateEditShotFragment.Builder paramJsonHttpResponse, ErrorBody paramErrorBody) {
    super(paramJsonHttpResponse);
    this.error = paramErrorBody;
  }

  public static HttpErrorResponse parse(CodecCreator paramCodecCreator, ServerResponse paramHttpResponse) {
    CreateEditShotFragment.Builder localJsonHttpResponse = new CreateEditShotFragment.Builder(paramHttpResponse.getStatusCode(), paramHttpResponse.getStatusMessage(), paramHttpResponse.getHeaders());
    ArgChecks.checkNotNull(paramCodecCreator);
    ErrorBody localErrorBody = null;
    String localDetails = null;
    try
    {
      // All three conditions must hold for JSON parsing; a success status, another content type or
      // null content falls through to reading the body as a plain string.
      if ((!paramHttpResponse.isSuccessStatusCode()) && (VideoSource.isSameType("application/json; charset=UTF-8", paramHttpResponse.getContentType())) && (paramHttpResponse.getContent() != null))
      {
        AppConfig localParser = null;
        try
        {
          localParser = paramCodecCreator.createParser(paramHttpResponse.getContent());
          RetryCallback localToken = localParser.getCurrentToken();
          // If the parser has not yet advanced, step to the first token; empty content yields null
          // and nothing is parsed.
          if (localToken == null) {
            localToken = localParser.nextToken();
          }
          if (localToken != null)
          {
            localParser.skipToKey("error");
            // The error body is parsed only when the parser is not on END_OBJECT after skipping to
            // the "error" key.
            if (localParser.getCurrentToken() != RetryCallback.END_OBJECT)
            {
              localErrorBody = localParser.parseAndClose(ErrorBody.class);
              localDetails = localErrorBody.toPrettyString();
            }
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        finally
        {
          // without a parser the content is discarded; a parser that produced no error body is closed here
          if (localParser == null) {
            paramHttpResponse.ignore();
          } else if (localErrorBody == null) {
            localParser.close();
          }
        }
      }
      else
      {
        localDetails = paramHttpResponse.parseAsString();
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    StringBuilder localMessage = CreateEditShotFragment.buildMessage(paramHttpResponse);
    // Example: details "x" give the status-based message, then the line separator, then "x"; null
    // or empty details leave the base message and set no content.
    if (!StringChecks.isNullOrEmpty(localDetails))
    {
      localMessage.append(StringConstants.LINE_SEPARATOR);
      localMessage.append(localDetails);
      localJsonHttpResponse.setContent(localDetails);
    }
    localJsonHttpResponse.setMessage(localMessage.toString());

    return new HttpErrorResponse(localJsonHttpResponse, localErrorBody);
  }

  public final ErrorBody getError() {
    return this.error;
  }
}
