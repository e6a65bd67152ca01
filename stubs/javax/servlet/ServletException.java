/*
 * Stand-in for javax.servlet.ServletException of the Servlet 2.0 API.
 */
package javax.servlet;

public class ServletException extends Exception {
    public ServletException() {
    }

    public ServletException(String message) {
        super(message);
    }
}
