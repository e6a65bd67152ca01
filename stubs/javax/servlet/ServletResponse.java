/*
 * Stand-in for javax.servlet.ServletResponse of the Servlet 2.0 API: the members the HIOP listener
 * gives a servlet.
 */
package javax.servlet;

import java.io.IOException;

public interface ServletResponse {
    void setContentLength(int length);

    void setContentType(String type);

    ServletOutputStream getOutputStream() throws IOException;
}
