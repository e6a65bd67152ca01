/*
 * Stand-in for javax.servlet.ServletInputStream of the Servlet 2.0 API.
 */
package javax.servlet;

public abstract class ServletInputStream extends java.io.InputStream {
}
