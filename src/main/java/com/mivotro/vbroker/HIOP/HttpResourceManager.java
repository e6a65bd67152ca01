/*
 * Serves as the ServletContext for HTTP servlets, keeping a table that maps each servlet name to
 * either its Class, before first use, or its initialized Servlet instance. Servlet classes and the
 * document root come from property-manager keys under a given prefix. getServlet creates an
 * instance on first request, passes it the properties found under its own key prefix, initializes
 * it and then stores the instance in place of the Class. The root set by setRoot is what
 * translateDocPath and getRealPath build file paths from.
 */
package com.mivotro.vbroker.HIOP;

import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.StringFunctions;

import java.io.File;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class HttpResourceManager implements ServletContext
{
	ORB 			_orb;
	String			_root;
	Dictionary 		_servlets;
	PropertyManager	_pm;
	String			_prefix;

	static final String MIME_HIOP = "application/x-hiop";
	static final String MIME_REVERSE_HIOP = "application/x-reverse-hiop";
	static final String MIME_SSL_PLUGIN = "application/x-www-form-urlencoded";

	public HttpResourceManager(ORB orb, String prefix)
	{
		_orb = orb;
		_servlets = new Hashtable();
		_prefix = prefix;
		_pm = _orb.getPropertyManager();
		// Registers as an observer of the root and servletList keys under this prefix.
		_pm.registerObserver(this, _prefix + "root");
		_pm.registerObserver(this, _prefix + "servletList");
	}

	public String getRoot()
	{
		return _root;
	}

	/**
	 * A path that is not an existing directory falls back to "." plus the separator, and the
	 * stored root always ends with a separator, so "docs" becomes "docs/" on a Unix-style system
	 * when that directory exists.
	 */
	public void setRoot(String path)
	{
		if(!new File(path).isDirectory()) 
			path = "." + File.separator;

		if(!path.endsWith(File.separator))
			path += File.separator;

		_root = path;
	}

	public void setServletList(String servletList)
	{
		String[] servletNames = StringFunctions.toStringArray(servletList, ",");

		if(servletNames != null) {
			for(int i=0; i < servletNames.length; i++) {
				String servletName = servletNames[i];
				// Names already in the table are skipped, so calling this again with a longer list
				// adds only the new names.
				if(null == _servlets.get(servletName)) {               	
					String servletPrefix = _prefix + "servlet." + servletName;

					try {
						// For the name "orb" the class name is read from the key _prefix +
						// "servlet.orb.class".
						Class servletClass = Class.forName(_pm.getString(servletPrefix + ".class"));
						_servlets.put(servletName, servletClass);

						// When the matching ".load" key is true, the servlet is created and
						// initialized now instead of on its first request.
						if (_pm.getBoolean(servletPrefix + ".load", false)) {
							getServlet(servletName);
						}
					} catch(ClassNotFoundException e) {
						// A class that cannot be found is logged and no entry is stored for that
						// name.
						log(e, servletName);
					} catch(ServletException e) {
						log(e, servletName);
					}
				}
			}
		}
	}

	public String getServletList()
	{
		StringBuffer sb = new StringBuffer();
		for(Enumeration elements = _servlets.elements(); elements.hasMoreElements();) {
			Object obj = elements.nextElement();
			// Both unloaded entries (Class objects) and loaded ones (Servlet instances) are listed
			// by class name, and each one is followed by ", ", including the last.
			sb.append(obj instanceof Class ? ((Class)obj).getName() : obj.getClass().getName()).append(", ");
		}
		return sb.toString();
	}

	public Object getAttribute(String s)
	{
                // Only one attribute is answered: the document root, under the key _prefix +
                // "root".
                if (s != null && s.equals(_prefix + "root")) {
                        return _root;
                }
		return null;
	}

	public String getMimeType(String s)
	{
		return null;
	}

	public String getRealPath(String s)
	{
		if(s != null) {
			return translateDocPath(s);
		} else
			return s;
	}

	public String getServerInfo()
	{
		return "VisiBroker";
	}

	/**
	 * The name is trimmed and one leading "/" is removed, so " /orb " looks up "orb"; a name with
	 * no entry falls back to the "orb" entry.
	 */
	public Servlet getServlet(String s)
		throws ServletException 
	{
		// extra trailing spaces would cause servlet not found, remove them
		String servletName = s.trim(); 
		
		// Need to strip off leading "/" if necessary
		if(servletName.startsWith("/"))
			servletName = servletName.substring(1);

		Object obj = _servlets.get(servletName);

		if(obj == null) {
			// Assume default "orb" servlet
			servletName = "orb";
			obj = _servlets.get(servletName);
		}

		if(obj != null && obj instanceof Class) {
			try {
				Servlet servlet = (Servlet)((Class)obj).newInstance();
				Properties properties = new Properties();

				// Load servlet specific properties
				String prefix = _prefix + "servlet." + servletName;
				// The extra 1 also removes the dot, so a key equal to prefix + ".timeout" is
				// passed to the servlet as "timeout".
				int prefixLength = prefix.length() + 1; // to strip prefix and leading '.'
				for(Enumeration keys = _pm.propertyNames(prefix); keys.hasMoreElements();) {
					String key = (String)keys.nextElement();
					properties.put(key.substring(prefixLength), _pm.getString(key));
				}

				// The orb servlet also gets the document root and every vbroker.http.mime.* key
				// with its "vbroker.http." part removed, so vbroker.http.mime.html is passed as
				// mime.html.
				if(servletName.equals("orb")) {
					// Load general properties
					properties.put("root", _root);

					for(Enumeration keys = _pm.propertyNames("vbroker.http.mime."); keys.hasMoreElements();) {
						String key = (String)keys.nextElement();
						// strip "vbroker.http." and keep the "mime." part
						properties.put(key.substring("vbroker.http.".length()), _pm.getString(key));
					}
				}

				// Now initalize the servlet
				servlet.init(new HttpServletConfig(this, properties));
				// Replacing the Class with the instance makes later calls return the same servlet
				// without creating it again.
				_servlets.put(servletName, servlet);
				return servlet;
			} catch(Exception exp) {
				// Any failure during creation or init is logged and null is returned; the Class
				// entry stays, so the next call tries again.
				log(exp, "");
				return null;
			}
		}

		// Reached when the entry is already a Servlet, which is returned as is, or when neither
		// the name nor "orb" has an entry, which gives null.
		return (Servlet)obj;
	}

	public Enumeration getServletNames()
	{
		return _servlets.keys();
	}

	public Enumeration getServlets()
	{
		// Only entries that are already instantiated are returned, not names still mapped to a
		// Class.
		Vector v = new Vector();

		for(Enumeration en = _servlets.keys(); en.hasMoreElements();) {
			Object obj = _servlets.get(en.nextElement());
			if(obj instanceof Servlet)
				v.addElement(obj);
		}

		return v.elements();
	}

	public void log(Exception exp, String s)
	{
		exp.printStackTrace();
		log(s);
	}

	public void log(String s)
	{
		System.out.println(s);
	}

	// Translates a doc url to an actual file path
	String translateDocPath(String s)
	{
		// With root "/srv/" and "/a/b.html", the leading slash is dropped and each "/" becomes the
		// platform separator, giving "/srv/a/b.html" on a Unix-style system.
		int start = s.startsWith("/") ? 1 : 0;
		StringBuffer sb = new StringBuffer(_root);

		for(int i=start; i < s.length(); i++) {
			if(s.charAt(i) == '/')
				sb.append(File.separator);
			else
				sb.append(s.charAt(i));
		}

		return sb.toString();
	}

	String getResource(String s)
	{
		return s;
	}
};
