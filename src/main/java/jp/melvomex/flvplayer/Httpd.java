/*
 * Wraps NanoHTTPD's SimpleWebServer so that a new instance is already listening, with no host
 * given and the quiet flag set.
 */
package jp.melvomex.flvplayer;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

/** Serves the files under path on port, from the moment it is made. */
public class Httpd extends SimpleWebServer {
	public Httpd(int port, String path) throws IOException {
		super(null, port, new File(path), true);
		start();
	}
}
