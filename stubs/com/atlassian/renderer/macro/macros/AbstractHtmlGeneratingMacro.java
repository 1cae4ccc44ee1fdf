/* Stand-in for Confluence (the host program): a Radeox macro that writes the HTML getHtml gives. */
package com.atlassian.renderer.macro.macros;

import java.io.IOException;
import java.io.Writer;

import org.radeox.macro.BaseMacro;
import org.radeox.macro.parameter.MacroParameter;

public abstract class AbstractHtmlGeneratingMacro extends BaseMacro {
    protected abstract String getHtml(MacroParameter parameter) throws IllegalArgumentException, IOException;

    public void execute(Writer writer, MacroParameter parameter) throws IllegalArgumentException, IOException {
        writer.write(getHtml(parameter));
    }
}
