/*
 * Stand-in for javax.servlet.ServletContext of the Servlet 2.0 API, with just the members
 * HIOP.HttpResourceManager has.
 */
package javax.servlet;

import java.util.Enumeration;

public interface ServletContext {
    Servlet getServlet(String name) throws ServletException;

    Enumeration getServlets();

    Enumeration getServletNames();

    void log(String msg);

    void log(Exception exception, String msg);

    String getRealPath(String path);

    String getMimeType(String file);

    String getServerInfo();

    Object getAttribute(String name);
}
