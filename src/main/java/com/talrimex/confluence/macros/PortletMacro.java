/*
 * Renders a portlet in a Confluence page in one of two ways, chosen from the macro body. A body
 * without the marker comment is BeanShell source that must define service(req, resp).
 * handleRequest appends driver lines to it, evaluates it with console output captured, and returns
 * the response text, prefixed by any captured output as an error block. Otherwise the first
 * parameter names a Portlet class, which is initialized once, pooled in a static map and serviced
 * on each render. Wiki-typed output goes through the container's wiki renderer.
 */
package com.talrimex.confluence.macros;

import bsh.EvalError;
import bsh.Interpreter;

import bucket.container.ContainerManager;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.WikiStyleRenderer;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.Macro;
import com.atlassian.renderer.v2.macro.MacroException;
import com.opensymphony.util.TextUtils;
import com.talrimex.confluence.macros.portlet.Portlet;
import com.talrimex.confluence.macros.portlet.PortletConfig;
import com.talrimex.confluence.macros.portlet.PortletException;
import com.talrimex.confluence.macros.portlet.PortletRequest;
import com.talrimex.confluence.macros.portlet.PortletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PortletMacro implements Macro {
	/**
	 * Pool of initialized portlets keyed by fully qualified class name. It is static, so all macro
	 * instances share one portlet per class. The concurrent map lets renders read it while the
	 * synchronized initializePortlet adds entries.
	 */
	private static Map portletClasses = new ConcurrentHashMap();


	public PortletMacro() {
	}
	/**
	 * @see com.atlassian.renderer.v2.macro.BaseMacro#isInline()
	 */
	public boolean isInline() {
		return false;
	}
	/**
	 * @see com.atlassian.renderer.v2.macro.BaseMacro#hasBody()
	 */
	public boolean hasBody() {
		return true;
	}
	/**
	 * @see com.atlassian.renderer.v2.macro.BaseMacro#getBodyRenderMode()
	 */
	public RenderMode getBodyRenderMode() {
		return RenderMode.NO_RENDER;
	}
	/**
	 * @see com.atlassian.renderer.v2.macro.Macro#execute(java.util.Map, java.lang.String, com.atlassian.renderer.RenderContext)
	 */
	public String execute(Map parameters, String body, RenderContext ctx) throws MacroException {
		// Parameter "0" is the first unnamed macro argument, so {portlet:pkg.Clock} gives
		// "pkg.Clock", and a missing value becomes an empty string. The usage message appears only
		// when both this name and the body are empty, so a script body alone is enough.
		String className = TextUtils.noNull((String) parameters.get("0")).trim();
		if (className.length() <= 0 && TextUtils.noNull(body).length() <= 0)
			return error("Portlet usage: {portlet:<i>FullyQualifiedClassName</i>}");
		
		try {
			initializePortlet(className, body, parameters);
			return handleRequest(className, body, parameters, ctx);
		} catch (ClassNotFoundException e) {
			return error("Portlet ClassNotFoundException: " + e.getMessage());
		} catch (InstantiationException e) {
			return error("Portlet InstantiationException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			return error("Portlet: IllegalAccessException: " + e.getMessage());
		} catch (PortletException e) {
			return error("Portlet Exception: " + e.getMessage(), e);
		} catch (Throwable t) {
			t.printStackTrace();
			return error("Unexpected " + t.getClass().getName() + ": " + t.getMessage());
		}
	}

	private String handleRequest(String className, String scriptCode, Map parameters, RenderContext ctx) throws PortletException, IOException {
		if (scriptCode != null && scriptCode.length() > 0 && scriptCode.indexOf("/* PortletConfig */") == -1) {
			String code = new String();
			code += "import com.talrimex.confluence.macros.portlet.*;\n";
			code += scriptCode;
			code += "PortletRequest _req = new PortletRequest(renderContext);\n";
			code += "PortletResponse _resp = new PortletResponse();\n";
			code += "service(_req, _resp);\n";
			code += "_resp.getWriter().flush();\n";
			code += "String out = _resp.getPortletOutputStream().toString();\n";
			code += "int contentType = _resp.getContentType();\n";
			ByteArrayOutputStream outbaos = new ByteArrayOutputStream();
			PrintStream pout = new PrintStream(outbaos, true);
			// The interpreter's own output and error streams both go to outbaos, so print calls
			// inside the script land there as well.
			Interpreter i = new Interpreter(null, pout, pout, false);
			String out = null;
			int contentType = PortletResponse.CONTENT_TYPE_TEXT_HTML;
			
			// System.out and System.err are shared by every thread: hold them from saving to restoring
			synchronized (System.class) {
				PrintStream sout = System.out;
				PrintStream serr = System.err;

				try {
					i.set("macroParameter", parameters);
					i.set("renderContext", ctx);
					// Redirection starts only after the variables are bound and is undone right
					// after eval, before the buffer is read. The captured text is therefore what
					// the script printed while running.
					System.setOut(pout);
					System.setErr(pout);
					i.eval(code);
					System.setOut(sout);
					System.setErr(serr);
					pout.flush();
					out = (String) i.get("out");
					contentType = ((Integer) i.get("contentType")).intValue();
				} catch (EvalError e) {
					System.setOut(sout);
					System.setErr(serr);
					// On a script error the full generated source, including the appended driver
					// lines, is printed to the restored standard output before being rethrown as a
					// PortletException.
					System.out.println(code);

					e.printStackTrace();
					throw new PortletException("EvalError during interpreting: " + e.getMessage());
				} finally {
					System.setOut(sout);
					System.setErr(serr);
				}
			}
			String error = "";
			// Any text the script printed is treated as a failure report and put in an error div
			// ahead of the portlet output, which is still returned.
			if (outbaos.size() > 0) {
				error = "<div class=\"error\">Script Error: ";
				error += outbaos.toString();
				error += "</div\n>";
			}
			switch (contentType) {
				case PortletResponse.CONTENT_TYPE_TEXT_HTML:
					return error + out;
				case PortletResponse.CONTENT_TYPE_TEXT_WIKI:
					return error + wikiToXHtml(ctx, out);
				default:
					return error + out;
			}
		} else {
			// Reached when the body is empty or carries the marker. The instance was pooled by
			// initializePortlet in this execute call or an earlier one.
			if (portletClasses.containsKey(className)) {
				Portlet portlet = (Portlet) portletClasses.get(className);
				PortletRequest req = new PortletRequest(ctx);
				PortletResponse resp = new PortletResponse();
				portlet.service(req, resp);
				resp.getWriter().flush();
				if (resp.getContentType() == PortletResponse.CONTENT_TYPE_TEXT_WIKI)
					return wikiToXHtml(ctx, resp.getPortletOutputStream().toString());
				return resp.getPortletOutputStream().toString();
			}
		}
		return "This should not happen!";
	}

	/**
	 * Because this method is static and synchronized, the containsKey check, construction and init
	 * run as one step, and two concurrent first renders cannot both initialize a class. The first
	 * successful render's parameters become the PortletConfig, and later renders reuse that
	 * instance unchanged. If init fails nothing is pooled, so the next render retries.
	 */
	private static synchronized void initializePortlet(String className, String scriptCode, Map parameters) throws ClassNotFoundException, InstantiationException, IllegalAccessException, PortletException {
		if ((scriptCode == null || scriptCode.length() == 0 || scriptCode.indexOf("/* PortletConfig */") != -1) && !portletClasses.containsKey(className)) {
			Class clazz = Class.forName(className);
			Object object = clazz.newInstance();

			if (!(object instanceof Portlet))
				throw new PortletException(className + " is not of type AbstractPortlet!");

			Portlet portlet = (Portlet) object;
			try {
				PortletConfig pc = new PortletConfig(parameters);
				portlet.init(pc);

				// Remember portlet class and pool it!
				portletClasses.put(className, portlet);

			} catch (PortletException e) {
				e.printStackTrace();
				throw e;
			} catch (Throwable t) {
				t.printStackTrace();
				throw new PortletException("Portlet.init(): " + t.getMessage(), t);
			}
		}
	}

	private String wikiToXHtml(RenderContext ctx, String wikiText) {
		WikiStyleRenderer renderer = (WikiStyleRenderer) ContainerManager.getInstance().getContainerContext().getComponent("wikiStyleRenderer");
		return renderer.convertWikiToXHtml(ctx, wikiText);
	}

	private String error(String str) {
		return "<div class=\"error\">" + str + "</div>\n";
	}

	private String error(String str, PortletException e) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		e.printStackTrace(ps);
		ps.flush();
		return error(str + "<br><br>StackTrace<br>\n<pre>" + baos.toString() + "</pre>");
	}

	/**
	 * Make sure we clean up our portlet's resources on finalize!
	 */
	protected void finalize() throws Throwable {
		// Walks the shared static pool, so finalizing any one macro instance removes and destroys
		// the portlets of every instance. Each portlet is removed before destroy, and exceptions
		// from destroy are swallowed so the rest are still processed.
		for (Iterator iterator = portletClasses.keySet().iterator(); iterator.hasNext();) {
			String portletClassName = (String) iterator.next();
			Portlet portlet = (Portlet) portletClasses.get(portletClassName);
			iterator.remove();
			try {
				portlet.destroy();
			} catch (Throwable t) {
			}
		}
	}

}
