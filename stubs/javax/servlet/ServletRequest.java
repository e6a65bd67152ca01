/*
 * Stand-in for javax.servlet.ServletRequest of the Servlet 2.0 API: the members the HIOP listener
 * gives a servlet.
 */
package javax.servlet;

import java.io.IOException;

public interface ServletRequest {
    int getContentLength();

    String getContentType();

    ServletInputStream getInputStream() throws IOException;
}
