/*
 * Runs the macro body as a BeanShell script and returns whatever it prints as the macro's HTML.
 * executeScript prepends imports for user, page and space types. Through setupEnvironment it binds
 * Confluence managers, the render context and the action context as script variables, then
 * captures standard output and error during evaluation. execute returns nothing for empty output
 * and passes the text through the wiki renderer when the output parameter is wiki.
 */
package com.talrimex.confluence.macros;

import bsh.EvalError;
import bsh.Interpreter;

import bucket.container.ComponentNotFoundException;
import bucket.container.ContainerManager;

import com.atlassian.confluence.core.persistence.ContentEntityObjectDao;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.WikiStyleRenderer;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.Macro;
import com.opensymphony.util.TextUtils;
import com.opensymphony.xwork.ActionContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Map;

public class ScriptMacro implements Macro {

    public ScriptMacro() {
        super();
    }

    /**
     * Runs a one-line sample script with no render context and prints the captured result.
     */
    public static void main(String[] args) {
        ScriptMacro s = new ScriptMacro();
        String c = new String();
        c += "System.out.println(\"Here we are!\");\n";
        System.out.println(s.executeScript(c, null));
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
     * @see com.atlassian.renderer.v2.macro.Macro#execute(java.util.Map,
     *      java.lang.String, com.atlassian.renderer.RenderContext)
     */
    public String execute(Map parameters, String body, RenderContext ctx) {
        String result = executeScript(body, ctx);
        // An empty capture yields an empty string, so a script that prints nothing leaves no trace
        // on the page.
        if (result == null || !TextUtils.stringSet(result))
            return "";

        // Only output=wiki, in any letter case, triggers wiki rendering. Anything else, including
        // no parameter, returns the text as raw HTML, and a script-error div is handled the same
        // way.
        String contentType = TextUtils.noNull((String) parameters.get("output")).trim();
        if (contentType.equalsIgnoreCase("wiki"))
            return wikiToXHtml(ctx, result);

        return result;
    }

    private String wikiToXHtml(RenderContext ctx, String wikiText) {
        WikiStyleRenderer renderer = (WikiStyleRenderer) ContainerManager.getInstance().getContainerContext().getComponent("wikiStyleRenderer");
        return renderer.convertWikiToXHtml(ctx, wikiText);
    }

    private String executeScript(String scriptCode, RenderContext ctx) {
        StringBuffer code = new StringBuffer();
        code.append("import com.opensymphony.user.User;\n");
        code.append("import com.atlassian.confluence.pages.Page;\n");
        code.append("import com.atlassian.confluence.spaces.Space;\n");
        code.append("\n");
        code.append(scriptCode);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream pout = new PrintStream(out, true);
        Interpreter i = new Interpreter(null, pout, pout, false);
        // Loose mode lets scripts use untyped variables and other BeanShell shortcuts.
        i.setStrictJava(false);
        // System.out and System.err are shared by every thread: hold them from saving to restoring
        synchronized (System.class) {
            PrintStream sout = System.out;
            PrintStream serr = System.err;

            try {
                setupEnvironment(i, ctx);
                // The streams are swapped only after setupEnvironment finishes and are restored
                // before the buffer is flushed and read. The finally block restores them again on
                // error paths.
                System.setOut(pout);
                System.setErr(pout);
                i.eval(new StringReader(code.toString()));
                System.setOut(sout);
                System.setErr(serr);
                pout.flush();
                return out.toString();
            } catch (EvalError e) {
                // An evaluation error becomes the macro's result instead of propagating, and any
                // output printed before the error is discarded.
                String error = "<div class=\"error\">Script Error: ";
                error += e.toString();
                error += "</div\n>";
                return error;
            } finally {
                System.setOut(sout);
                System.setErr(serr);
            }
        }
    }

    /**
     * Each call looks the components up afresh from the container. Scripts see them as
     * spaceManager, pageManager, renderContext, userAccessor, contentDao and actionContext; the
     * last is the current thread's XWork action context.
     */
    private void setupEnvironment(Interpreter i, RenderContext ctx) throws ComponentNotFoundException, EvalError {
        i.set("spaceManager", ((SpaceManager) ContainerManager.getInstance().getContainerContext().getComponent("spaceManager")));
        i.set("pageManager", ((PageManager) ContainerManager.getInstance().getContainerContext().getComponent("pageManager")));
        i.set("renderContext", ctx);
        i.set("userAccessor", ((UserAccessor) ContainerManager.getInstance().getContainerContext().getComponent("userAccessor")));
        i.set("contentDao", ((ContentEntityObjectDao) ContainerManager.getInstance().getContainerContext().getComponent("contentEntityObjectDao")));
        i.set("actionContext", ActionContext.getContext());
        
    }
}
