/*
 * Stand-in for javax.servlet.Servlet of the Servlet 2.0 API, the shape HIOP.HttpResourceManager
 * implements (the served servlet jars' newer API does not fit it).
 */
package javax.servlet;

import java.io.IOException;

public interface Servlet {
    void init(ServletConfig config) throws ServletException;

    ServletConfig getServletConfig();

    void service(ServletRequest request, ServletResponse response) throws ServletException, IOException;

    String getServletInfo();

    void destroy();
}
