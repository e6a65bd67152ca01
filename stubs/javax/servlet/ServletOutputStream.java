/*
 * Stand-in for javax.servlet.ServletOutputStream of the Servlet 2.0 API.
 */
package javax.servlet;

public abstract class ServletOutputStream extends java.io.OutputStream {
}
