/*
 * Stand-in for javax.servlet.ServletConfig of the Servlet 2.0 API.
 */
package javax.servlet;

import java.util.Enumeration;

public interface ServletConfig {
    ServletContext getServletContext();

    String getInitParameter(String name);

    Enumeration getInitParameterNames();
}
