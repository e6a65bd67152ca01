/*
 * The configuration HttpResourceManager gives each servlet it starts: the manager as the servlet
 * context and the servlet's properties as its init parameters.
 */
package com.mivotro.vbroker.HIOP;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class HttpServletConfig implements ServletConfig {
    private HttpResourceManager _manager;
    private Properties _properties;

    public HttpServletConfig(HttpResourceManager manager, Properties properties) {
        _manager = manager;
        _properties = properties;
    }

    public ServletContext getServletContext() {
        return _manager;
    }

    public String getInitParameter(String name) {
        return _properties.getProperty(name);
    }

    public Enumeration getInitParameterNames() {
        return _properties.keys();
    }
}
