package se.telrivio.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

public enum Error
{
	// Connection errors	
	CONNECTION_UNKNOWN_HOST,
	CONNECTION_TIMEOUT,
	// Http errors
	HTTP_BAD_REQUEST,
	HTTP_UNAUTHORIZED, // TODO maybe not in use
	HTTP_NOT_FOUND, // TODO merge with MEETING_NOT_SYNCED?
	HTTP_SERVER_ERROR,
	HTTP_UNKNOWN_ERROR, // TODO fix mapping, what if HTTP error indicate some other connectivity problem?
	// Meeting request errors
	MEETING_DECLINED,
	MEETING_NOT_SYNCED,
	MEETING_RESOURCE_LOCKED,
	MEETING_UNKNOWN_ERROR, // TODO confirmation dialog after scan QR code

	// TODO implement
	FILE_OPERATION,

	UNKNOWN_ERROR,
	NOT_IMPLEMENTED;

	/**
	 * Only 400, 401 and 404 get their own values. Any other code of 500 or more is a server error,
	 * and everything below, including 403 or even 200, is HTTP_UNKNOWN_ERROR. So 503 gives
	 * HTTP_SERVER_ERROR and 409 gives HTTP_UNKNOWN_ERROR.
	 */
	public static Error fromHttpCode(int httpCode)
	{
		Error error = null;
		switch (httpCode)
		{
			case HttpURLConnection.HTTP_BAD_REQUEST:
				error = HTTP_BAD_REQUEST;
				break;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				error = HTTP_UNAUTHORIZED;
				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				error = HTTP_NOT_FOUND;
				break;
			default:
				if (httpCode >= HttpURLConnection.HTTP_INTERNAL_ERROR)
				{
					error = HTTP_SERVER_ERROR;
				}
				else
				{
					// TODO Unsupported HTTP status codes
					// TODO   HTTP_ACCEPTED, HTTP_CONFLICT, HTTP_FORBIDDEN
					error = HTTP_UNKNOWN_ERROR;
				}
		}
		return error;
	}

	public static Error fromRequestError(Throwable error)
	{
		// UnknownHostException is an IOException, so it must be tested first. Any other
		// IOException, not only a timeout, maps to CONNECTION_TIMEOUT.
		if (error instanceof UnknownHostException)
		{
			return CONNECTION_UNKNOWN_HOST;
		}
		if (error instanceof IOException)
		{
			return CONNECTION_TIMEOUT;
		}
		return UNKNOWN_ERROR;
	}
}
