/*
 * Answers embedded HTTP server requests from the app's assets. A path ending in .xap that passes
 * isAssetPath is sent as a Silverlight package, and any other non-null path gets index.html.
 */
package tk.altelio.thirdeye;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import tk.altelio.http.HttpServer;
import tk.altelio.http.Response;
import tk.altelio.http.Session;
import tk.altelio.http.Status;

public class AssetRequestHandler extends HttpServer
{
	private Context context;

	public AssetRequestHandler(Context context, int port)
	{
		// Call superclass constructor.
		super(port);

		// Save context.
		this.context = context;
	}

	@Override
	public Response serve(Session session)
	{
		// Stays null when the URI is null or an asset cannot be opened, and that null is what
		// serve returns.
		Response response = null;
		String path = session.getUri();

		// If session path is set...
		try
		{
			if (path != null)
			{
				// If path refers to XAP file...
				if (path.endsWith(".xap") && isAssetPath(path))
				{
					// Return ThirdEye app file.
					InputStream input = context.getAssets().open(path.substring(1));
					// substring(1) drops the leading slash because asset names are relative, so
					// "/app.xap" opens the asset "app.xap".
					response = new Response(Status.OK, "application/x-silverlight-app", input);
				}
				else
				{
					// Return page.
					InputStream input = context.getAssets().open("index.html");
					response = new Response(Status.OK, "text/html", input);
				}
			}
		}
		catch (IOException ex)
		{
			// Assume no assets.
		}

		// Return response.
		return response;
	}

	/**
	 * Accepts only paths that start with a slash, contain no backslash, and have no empty, "." or
	 * ".." segment. For example, "/a/b.xap" passes, while "/a//b.xap" and "/../b.xap" fail.
	 */
	private static boolean isAssetPath(String path)
	{
		if (!path.startsWith("/") || path.indexOf('\\') >= 0) return false;
		// The limit of -1 keeps trailing empty strings, so "/a/" yields an empty last segment and
		// is rejected.
		for (String segment : path.substring(1).split("/", -1))
		{
			if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) return false;
		}
		return true;
	}
}
